/*
 * Command-line tool that reads a text file of header lines, turns it into a User and prints that
 * user's fields. Each line is split at its first colon into a trimmed name and a trimmed value.
 * The map goes through PvpHeader.parseAsMap and then AuthorisationParameterServicePvp.authorize,
 * and a null result ends the run with a message. Otherwise it prints the user's data, one line per
 * IdBegriff value, one line per role and the EORI from UserUtils.
 */
package at.gv.bmf.basis.common.example;

import at.gv.bmf.basis.common.auth.PvpHeader;
import at.gv.bmf.basis.common.auth.service.impl.AuthorisationParameterServicePvp;
import at.gv.bmf.basis.common.benutzer.Role;
import at.gv.bmf.basis.common.benutzer.User;
import at.gv.bmf.basis.common.benutzer.User.IdBegriff;
import at.gv.bmf.basis.common.benutzer.UserUtils;
import at.gv.bmf.basis.common.util.CommonDateUtility;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads PVP headers as "Name: value" lines from the file named on the command line and prints the
 * user they authorise.
 */
public class PvpHeaderExample {

	public static void main(String[] args) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		// args[0] must name a file readable as UTF-8; with no argument the array access throws
		// ArrayIndexOutOfBoundsException.
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			int colon = line.indexOf(':');
			// colon > 0 skips lines with no colon and lines that start with one, so an empty name
			// never enters the map; a later line with the same name replaces the earlier value.
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		User user = new AuthorisationParameterServicePvp().authorize(PvpHeader.parseAsMap(headers));
		if (user == null) {
			System.out.println("no PVP header with a value found");
			return;
		}
		System.out.println("Id:           " + user.getId());
		System.out.println("Vorname:      " + user.getVorname());
		System.out.println("Nachname:     " + user.getNachname());
		System.out.println("Anzeigename:  " + user.getAnzeigename());
		// The birth date goes to the formatter only when it is set; otherwise null is printed.
		System.out.println("Geburtsdatum: " + (user.getGeburtsdatum() == null ? null
				: CommonDateUtility.dateToString(user.getGeburtsdatum(), CommonDateUtility.DATE_PATTERN)));
		System.out.println("Firmenname:   " + user.getFirmenname());
		System.out.println("Dienststelle: " + user.getDienststelle());
		System.out.println("Sprache:      " + user.getSprache());
		for (IdBegriff idBegriff : IdBegriff.values()) {
			System.out.println("IdBegriff " + idBegriff + ": " + user.getIdBegriff(idBegriff));
		}
		for (Role role : user.getRoles()) {
			System.out.println("Rolle:        " + role.toPlainString());
		}
		System.out.println("EORI:         " + UserUtils.getEORI(user));
	}
}
