package at.gv.bmf.basis.common.auth;

/**
 * Name of the authentication parameter.
 */
public interface AuthenticationParameter {
	
	/**
	 * Fixed parameter name. Every lookup using this constant changes with it.
	 */
	public static final String AUTHENTICATION_PARAMETER_NAME = "benutzer";

}
