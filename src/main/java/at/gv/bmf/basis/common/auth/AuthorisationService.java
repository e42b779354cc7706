/*
 * Authorisation contract taking a string input and returning an untyped result.
 */
package at.gv.bmf.basis.common.auth;

public interface AuthorisationService {

	Object authorize(String input);

}
