/*
 * Holds deployment metadata as a Spring bean. The constructor fills environment and host from a
 * utility and deployment time from a JNDI lookup. The container then injects the remaining values
 * through setters, and afterPropertiesSet logs all six at info level. Any value that nothing sets
 * stays null.
 */
package at.gv.bmf.basis.common.about;

import at.gv.bmf.basis.common.util.CommonUtility;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class ApplicationInfoImpl implements ApplicationInfo, InitializingBean {
	
	private static final Log LOG = LogFactory.getLog(ApplicationInfoImpl.class);
	
	/**
	 * The no-argument constructor looks up deployment time under this JNDI name; the second
	 * constructor accepts another name.
	 */
	public static final String DEFAULT_INSTALL_TIME_JNDI_NAME = "java:comp/env/at.gv.bmf.efsz.DEPLOYMENT_TIME";

	private String application;
	private String environment;
	private String host;
	private String version;
	private String deploymentTime;
	private String buildTime;
	
	public ApplicationInfoImpl() {
		this(DEFAULT_INSTALL_TIME_JNDI_NAME);
	}
	
	/**
	 * Looks up deploymentTime under the given JNDI name. A NamingException is only logged, which
	 * leaves deploymentTime null until setDeploymentTime is called.
	 */
	public ApplicationInfoImpl(String deploymentTimeJndiName) {
		setEnvironment(CommonUtility.getEnvironment());
		setHost(CommonUtility.getHostName());
		try {
			final InitialContext initialContext = new InitialContext();
			// The cast expects the bound value to be a String; any other type throws
			// ClassCastException, which this catch does not handle.
			deploymentTime = (String) initialContext.lookup(deploymentTimeJndiName);
		} catch (NamingException namingException) {
			if (LOG.isInfoEnabled()) {
				LOG.info(String.format("unable to retrieve the deploymentTime: %s", namingException.getMessage()));
			}
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format(
					"initialized applicationInfo: application=%s, environment=%s, host=%s, version=%s, installationTime=%s, buildTime=%s", 
					getApplication(),
					getEnvironment(),
					getHost(),
					getVersion(),
					getDeploymentTime(),
					getBuildTime()));
		}
	}

	@Override
	public String getApplication() {
		return application;
	}

	@Override
	public void setApplication(String application) {
		this.application = application;
	}

	@Override
	public String getEnvironment() {
		return environment;
	}

	@Override
	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getDeploymentTime() {
		return deploymentTime;
	}

	@Override
	public void setDeploymentTime(String deploymentTime) {
		this.deploymentTime = deploymentTime;
	}

	@Override
	public String getBuildTime() {
		return buildTime;
	}

	@Override
	public void setBuildTime(String buildTime) {
		this.buildTime = buildTime;
	}

}
