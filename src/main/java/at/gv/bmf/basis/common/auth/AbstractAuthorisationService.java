/*
 * Base for authorisation services that keeps an application id and a system name as settable
 * properties, while subclasses supply authorize.
 */
package at.gv.bmf.basis.common.auth;

public abstract class AbstractAuthorisationService implements AuthorisationService {
	
	private String applId;
	
	private String system;

	public String getApplId() {
		return applId;
	}

	public void setApplId(String applId) {
		this.applId = applId;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

}
