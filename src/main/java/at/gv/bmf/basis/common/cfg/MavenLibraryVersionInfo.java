/*
 * Reads the Maven version of each listed library from its POM properties through MavenUtility when
 * the bean is initialized. Results go into a map keyed by the "groupId:artifactId" string. If no
 * list was set, three default libraries are scanned.
 */
package at.gv.bmf.basis.common.cfg;

import at.gv.bmf.basis.common.util.MavenUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class MavenLibraryVersionInfo implements InitializingBean {

	private static final Log log = LogFactory.getLog(MavenLibraryVersionInfo.class);
	
	private List<String> projectsToScan;
	private Map<String, String> versionForProject = new HashMap<String, String>();
	
	@Override
	public void afterPropertiesSet() throws Exception {

		if (projectsToScan == null) {
			defaultFillProjectsToScan();
		}
		
		for (String projectToScan : projectsToScan) {
			// Each entry must have the form group:artifact, e.g. "at.gv.bmf.basis:basis-gui-jar"
			// splits into "at.gv.bmf.basis" and "basis-gui-jar". An entry without a colon ends
			// initialization with an ArrayIndexOutOfBoundsException.
			String[] projectId = projectToScan.split(":");

			try {
				String version = MavenUtility.readPomProperty("version", projectId[0], projectId[1]);
				versionForProject.put(projectToScan, version);
			} catch (IOException e) {
				if (log.isWarnEnabled()) {
					log.warn(String.format("unable to load version from maven metadata for library %s:%s - cause: %s: %s", projectId[0], projectId[1], e.getClass().getName(), e.getMessage()));  
				}
			}
		}
		
		if (log.isInfoEnabled()) {
			log.info(String.format("maven metadata: versionForProject = %s", versionForProject.toString()));
		}
	}
	
	protected void defaultFillProjectsToScan() {
		projectsToScan = new ArrayList<String>();
		projectsToScan.add("at.gv.bmf.basis:basis-commons-jar");
		projectsToScan.add("at.gv.bmf.basis:basis-gui-jar");
		projectsToScan.add("at.gv.bmf.basis:basis-gui-webflow-jar");
	}
	
	public Map<String, String> getVersionForProject() {
		return versionForProject;
	}
	
	public void setVersionForProject(Map<String, String> versionForProject) {
		this.versionForProject = versionForProject;
	}

	public void setProjectsToScan(List<String> projectsToScan) {
		this.projectsToScan = projectsToScan;
	}
	
}
