/*
 * Holds the two user-type names as shared string constants.
 */
package at.gv.bmf.basis.common.auth;

public interface BenutzerTypen {
	
	public static final String EFSZ_BENUTZER = "EfszBenutzer";
	
	public static final String FON_BENUTZER = "FonBenutzer";

}
