/*
 * Checks that AuthorisationParameterServicePvp.authorize turns a parsed PVP header map into a
 * User. The first test covers names, the display name, birth date, firm, department, language,
 * every IdBegriff, and both role lists. The second test shows that authorize returns null when no
 * header carries a value. As soon as one header does, even one without a matching user field,
 * authorize returns a User whose other fields stay unset.
 */
package at.gv.bmf.basis.common.auth.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.gv.bmf.basis.common.auth.PvpHeader;
import at.gv.bmf.basis.common.benutzer.User;
import at.gv.bmf.basis.common.benutzer.User.IdBegriff;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AuthorisationParameterServicePvpTest {

	private final AuthorisationParameterServicePvp service = new AuthorisationParameterServicePvp();

	@Test
	void authorizeTurnsHeadersIntoUser() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-AUTHENTICATE-gvGid", "AT:B:1:42");
		headers.put("X-AUTHENTICATE-GivenName", "Anna");
		headers.put("X-AUTHENTICATE-FamilyName", "Berger");
		headers.put("X-AUTHENTICATE-cn", "Anna Berger");
		// Parsed as day.month.year, so the year comes out as 1990.
		headers.put("X-AUTHENTICATE-DateOfBirth", "01.02.1990");
		headers.put("X-AUTHENTICATE-Ou", "Berger GmbH");
		headers.put("X-AUTHENTICATE-gvOuId", "BMF-IV/1");
		// Each prefix fills its own IdBegriff: UI gives UID, ERI gives EORI, FB gives
		// FIRMENBUCHNUMMER and VR gives ZVR.
		headers.put("X-AUTHENTICATE-gvOuKeys", "UI#ATU1;ERI#ATEORI1;FB#FN1;VR#ZVR1");
		headers.put("X-AUTHENTICATE-gvBpk", "BF:abc");
		headers.put("X-AUTHENTICATE-UserID", "aberger");
		headers.put("X-AUTHENTICATE-participantId", "T-7");
		headers.put("X-Language", "de");
		// The upper-case name is still matched. Two Role objects result, and the unnamed parameter
		// is printed without "=", as in "Leser(Wien)".
		headers.put("X-AUTHORIZE-ROLES", "Leser(Wien);Admin");

		User user = service.authorize(PvpHeader.parseAsMap(headers));

		assertEquals("AT:B:1:42", user.getId());
		assertEquals("Anna", user.getVorname());
		assertEquals("Berger", user.getNachname());
		// The cn header supplies the display name inherited from Benutzer.
		assertEquals("Anna Berger", user.getAnzeigename());
		assertEquals(1990, user.getGeburtsdatum().get(Calendar.YEAR));
		assertEquals("Berger GmbH", user.getFirmenname());
		assertEquals("BMF-IV/1", user.getDienststelle());
		assertEquals("de", user.getSprache());
		assertEquals("ATU1", user.getIdBegriff(IdBegriff.UID));
		assertEquals("ATEORI1", user.getIdBegriff(IdBegriff.EORI));
		assertEquals("FN1", user.getIdBegriff(IdBegriff.FIRMENBUCHNUMMER));
		assertEquals("ZVR1", user.getIdBegriff(IdBegriff.ZVR));
		assertEquals("BF:abc", user.getIdBegriff(IdBegriff.VBPK));
		assertEquals("aberger", user.getIdBegriff(IdBegriff.BENUTZER_ID));
		assertEquals("T-7", user.getIdBegriff(IdBegriff.TEILNEHMER_ID));
		assertEquals(2, user.getRoles().size());
		assertTrue(user.getSimpleRoles().containsAll(Arrays.asList("Leser(Wien)", "Admin")));
	}

	@Test
	void noHeaderWithValueGivesNoUser() {
		Map<String, String> headers = new HashMap<>();
		// The only OU-key entry here is dropped, so no header has a value.
		headers.put("X-AUTHENTICATE-gvOuKeys", "XX#1");

		assertNull(service.authorize(PvpHeader.parseAsMap(headers)));

		// A transaction-id header alone is enough to make authorize build a User.
		headers.put("X-PVP-TXID", "tx-1");
		User user = service.authorize(PvpHeader.parseAsMap(headers));
		assertNull(user.getId());
		assertTrue(user.getRoles().isEmpty());
	}
}
