/*
 * Defines a mutable record of deployment metadata: application, environment, host, version,
 * deployment time and build time, each a string with paired accessors.
 */
package at.gv.bmf.basis.common.about;

public interface ApplicationInfo {
	
	String getVersion();
	
	void setVersion(String version);

	String getEnvironment();

	void setEnvironment(String environment);

	String getHost();

	void setHost(String host);

	String getApplication();

	void setApplication(String application);

	String getDeploymentTime();
	
	void setDeploymentTime(String deploymentTime);

	String getBuildTime();

	void setBuildTime(String buildTime);

}
