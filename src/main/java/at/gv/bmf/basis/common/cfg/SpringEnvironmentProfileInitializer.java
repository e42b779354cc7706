package at.gv.bmf.basis.common.cfg;

import at.gv.bmf.basis.common.util.CommonUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Mechanismus zum initialisieren des spring environments. Es wird das
 * environment per JNDI (mit fallback) ermittelt, in ein spring profile
 * uebersetzt und dann als aktives profil gesetzt.
 * <p>
 * Die umsetzung erfolgt ueber das interface {@link ApplicationContextInitializer}, es
 * muss somit ein spring context parameter wie folgt gesetzt sein:
 * <pre>
 * &lt;context-param&gt;
 *     &lt;param-name&gt;contextInitializerClasses&lt;/param-name&gt;
 *     &lt;param-value&gt;at.gv.bmf.basis.common.cfg.SpringEnvironmentProfileInitializer&lt;/param-value&gt;
 * &lt;/context-param&gt;
 * </pre>
 */
public class SpringEnvironmentProfileInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	private final static Log LOG = LogFactory.getLog(SpringEnvironmentProfileInitializer.class);

	/**
	 * This list is static and shared by all instances; each constructor call appends both entries
	 * again. The lookup stops at the first location that resolves, so the name without a leading
	 * "/" is tried first.
	 */
	private static final List<String> PROFILE_INITIALIZIER_CLASSPATH_CONFIG_LOCATIONS = new ArrayList<String>();
	private static final String ENV_ENTRY_ACTIVE_PROFILES = "java:comp/env/at.gv.bmf.efsz.spring.ACTIVE_PROFILES";

	private String envEntryActiveProfiles;

	private String jndiNameConfiguration;

	public SpringEnvironmentProfileInitializer() {
		PROFILE_INITIALIZIER_CLASSPATH_CONFIG_LOCATIONS.add("springEnvironmentProfileInitializer.properties");
		PROFILE_INITIALIZIER_CLASSPATH_CONFIG_LOCATIONS.add("/springEnvironmentProfileInitializer.properties");

		// The defaults are set before the file is read, so a missing file or missing keys leave
		// them in place.
		this.envEntryActiveProfiles = ENV_ENTRY_ACTIVE_PROFILES;
		this.jndiNameConfiguration = "java:comp/env/at.gv.bmf.efsz.CONFIGURATION";

		final Properties properties = new Properties();

		// read configuration config from classpath
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream configInputStream = null;
		// The list comes from the overridable getter, so subclasses can change where to search.
		// Resources are loaded through the thread's context class loader.
		for (String profileInitializerConfigLocation : getProfileInitializerClasspathConfigLocations()) {
			configInputStream = classLoader.getResourceAsStream(profileInitializerConfigLocation);
			if (configInputStream != null) {
				break;
			}
		}

		if (configInputStream == null) {
			// Without a config file on the classpath, both default JNDI names stay in effect.
			return;
		}

		// Keys are copied only after load succeeds, so a read error leaves both defaults. The
		// stream is closed either way.
		try {
			properties.load(configInputStream);

			if (properties.containsKey("envEntryActiveProfiles")) {
				this.envEntryActiveProfiles = properties.getProperty("envEntryActiveProfiles");
			}

			if (properties.containsKey("jndiNameConfiguration")) {
				this.jndiNameConfiguration = properties.getProperty("jndiNameConfiguration");
			}
		}
		catch (IOException e) {
			// ignore..
		}
		finally {
			IOUtils.closeQuietly(configInputStream);
		}
	}

	/*
	 * fuegt/setzt die applikations relevanten spring profiles
	 *
	 * @param applicationContext
	 *            der aktive application context
	 */
	@Override
	public void initialize(final ConfigurableApplicationContext applicationContext) {
		final String environment = this.lookupEnvironment();

		// isEnvironmentValid accepts everything here. A subclass can override it and
		// invalidEnvironment, which by default throws and stops context startup.
		if (!isEnvironmentValid(environment)) {
			invalidEnvironment(environment);
		}

		// The extra-profiles entry is optional. If the lookup fails, the empty string adds no
		// profiles.
		String activeProfilesEnvEntry = "";
		try {
			InitialContext initialContext = new InitialContext();
			activeProfilesEnvEntry = (String) initialContext.lookup(this.envEntryActiveProfiles);
		} catch (NamingException namingException) {
			LOG.info(String.format("JNDI lookup for %s failed", this.envEntryActiveProfiles));
		}

		// A set merges the already active profiles, the environment and the extra profiles without
		// duplicates; their order is not kept.
		final Set<String> activeProfiles = new HashSet<String>();

		Collections.addAll(activeProfiles, applicationContext.getEnvironment().getActiveProfiles());

		activeProfiles.add(environment);

		// The entry is comma-separated: "a,,b" gives "a" and "b". Empty tokens are dropped, but
		// spaces are not trimmed.
		Collections.addAll(activeProfiles, StringUtils.split(activeProfilesEnvEntry, ','));

		// This replaces the active profiles. Those active before survive only because they were
		// added to the set above.
		applicationContext.getEnvironment().setActiveProfiles(activeProfiles.toArray(new String[0]));

		LOG.info(String.format("initializing the following spring profiles: %s", StringUtils.join(applicationContext.getEnvironment().getActiveProfiles(), ',')));
	}

	private String lookupEnvironment() {
		try {
			InitialContext initialContext = new InitialContext();
			return (String) initialContext.lookup(this.jndiNameConfiguration);
		} catch (NamingException namingException) {
			if (LOG.isWarnEnabled()) {
				LOG.warn(String.format("unable to retrieve environment via JNDI name %s - using fallback.", this.jndiNameConfiguration));
			}
			// Used when the JNDI name is not bound; the environment then comes from CommonUtility.
			return CommonUtility.getEnvironmentGracefully();
		}
	}

	protected boolean isEnvironmentValid(final String environment) {
		return true;
	}

	protected void invalidEnvironment(final String environment) throws RuntimeException {
		throw new RuntimeException(String.format("invalid environment: %s", environment));
	}

	/**
	 * returns a list of classpath config locations which are required for this
	 * initializer to work.
	 * <p>
	 * the list will be used in order for determing from where to load the
	 * properties file which configures this initializer.
	 *
	 * @return list with classpath config locations to lookup spring
	 * application context related config
	 */
	protected List<String> getProfileInitializerClasspathConfigLocations() {
		return PROFILE_INITIALIZIER_CLASSPATH_CONFIG_LOCATIONS;
	}
}
