/*
 * Checks UserUtils.getEORI, which looks through the user's roles for a PvpRole parameter named OKZ
 * whose value carries the prefix "XERI-". It returns the rest of that value, or null when no such
 * parameter exists.
 */
package at.gv.bmf.basis.common.benutzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class UserUtilsTest {

	/**
	 * Builds a role with exactly one parameter. A null parameterName gives an unnamed parameter.
	 */
	private static PvpRole role(String name, String parameterName, String parameterValue) {
		PvpRole role = new PvpRole(name);
		role.getParameters().add(new PvpRole.Parameter(parameterName, parameterValue));
		return role;
	}

	@Test
	void getEoriFindsPrefixedOkzParameter() {
		User user = new User();
		// An unnamed parameter with the prefix and an OKZ value without it are both skipped, so
		// "XERI-ATEORI99" yields "ATEORI99".
		user.getRoles().add(role("Leser", null, "XERI-NONAME"));
		user.getRoles().add(role("Pruefer", "OKZ", "AT-12"));
		user.getRoles().add(role("Zoll", "OKZ", "XERI-ATEORI99"));

		assertEquals("ATEORI99", UserUtils.getEORI(user));
	}

	@Test
	void getEoriIsNullWithoutMatchingParameter() {
		User user = new User();
		assertNull(UserUtils.getEORI(user));

		user.getRoles().add(role("Pruefer", "OKZ", "AT-12"));
		// The lambda is a Role but not a PvpRole. Even though its plain string contains OKZ,
		// getEORI ignores it.
		user.getRoles().add(() -> "Fremd(OKZ=XERI-1)");
		assertNull(UserUtils.getEORI(user));
	}
}
