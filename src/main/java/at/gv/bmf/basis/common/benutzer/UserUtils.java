package at.gv.bmf.basis.common.benutzer;

public final class UserUtils {
	
	private static final String EORI_PARAM_NAME = "OKZ";
	private static final String EORI_VALUE_PREFIX = "XERI-";
	
	private UserUtils() {
	}

	/**
	 * Returns the EORI-number the user is certificated with.
	 * @param user The current user to get the EORI-number from.
	 * @return The EORI-number the user is certificated with. Null if no PVP-role
	 * of the user carries an EORI parameter.
	 */
	public static String getEORI(User user) {
		// Roles are checked in the order getRoles returns them. The first PvpRole parameter named
		// OKZ whose value starts with XERI- is the one returned.
		for (Role role : user.getRoles()) {
			if (!(role instanceof PvpRole)) {
				continue;
			}
			for (PvpRole.Parameter parameter : ((PvpRole) role).getParameters()) {
				if (EORI_PARAM_NAME.equals(parameter.getName())) {
					String paramValue = parameter.getValue();
					if (paramValue.startsWith(EORI_VALUE_PREFIX)) {
						// Only the prefix is removed, so "XERI-AB12" gives "AB12". An OKZ value
						// without the prefix is skipped and the search goes on.
						return paramValue.substring(EORI_VALUE_PREFIX.length());
					}
				}
			}
		}
		return null;
	}
	
}
