/*
 * Exercises PvpHeader parsing. Parsing takes a servlet request, or a map from header names to a
 * string or a list, and turns each header into a MappedHeader with a typed value: a String, a
 * Calendar, a map keyed by OuKey, or a collection of PvpRole. The tests cover case-insensitive
 * header names, charset handling, role and OU-key entries that are dropped, the different results
 * for absent headers, and malformed values that throw.
 */
package at.gv.bmf.basis.common.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.gv.bmf.basis.common.auth.PvpHeader.MapUtils;
import at.gv.bmf.basis.common.auth.PvpHeader.MappedHeader;
import at.gv.bmf.basis.common.auth.PvpHeader.OuKey;
import at.gv.bmf.basis.common.benutzer.PvpRole;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class PvpHeaderTest {

	/**
	 * Reads the UTF-8 bytes back as ISO-8859-1, as a container that decodes header bytes as
	 * Latin-1 would. The assertion below shows that parsing recovers the umlaut.
	 */
	private static String asIsoHeader(String value) {
		return new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	@Test
	void parsesTypedValuesFromRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("X-AUTHENTICATE-GivenName", asIsoHeader("Jürgen"));
		// This header name is all lower case, yet it is still found, so the lookup ignores case.
		request.addHeader("x-authenticate-familyname", "Huber");
		request.addHeader("X-AUTHENTICATE-DateOfBirth", "24.12.1980");
		// The XX prefix matches no OuKey and is dropped, so only the UI and FB entries remain.
		// They map to UID and FIRMENBUCHNUMMER, giving a size of 2.
		request.addHeader("X-AUTHENTICATE-gvOuKeys", "UI#ATU123;FB#FN456;XX#1");
		// Roles are split at ';'. The first role has a named parameter OKZ and an unnamed one, and
		// the second role has no parameters.
		request.addHeader("X-AUTHORIZE-roles", "Pruefer(OKZ=XERI-AT99,Wien);Leser");

		Map<PvpHeader, MappedHeader<? extends Serializable>> headers = PvpHeader.parseAsMap(request);

		assertEquals("Jürgen", headers.get(PvpHeader.VORNAME).getMappedValue());
		assertEquals("Huber", headers.get(PvpHeader.NACHNAME).getMappedValue());
		// From a request, an absent header still yields a MappedHeader, one that reports itself as
		// empty.
		assertTrue(headers.get(PvpHeader.MAIL).isEmpty());
		Calendar geburtsdatum = (Calendar) headers.get(PvpHeader.DATE_OF_BIRTH).getMappedValue();
		assertEquals(1980, geburtsdatum.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, geburtsdatum.get(Calendar.MONTH));
		assertEquals(24, geburtsdatum.get(Calendar.DAY_OF_MONTH));
		Map<?, ?> ouKeys = (Map<?, ?>) headers.get(PvpHeader.GV_OU_KEYS).getMappedValue();
		assertEquals(2, ouKeys.size());
		assertEquals("ATU123", ouKeys.get(OuKey.UID));
		assertEquals("FN456", ouKeys.get(OuKey.FIRMENBUCHNUMMER));
		Collection<?> roles = (Collection<?>) headers.get(PvpHeader.ROLES).getMappedValue();
		assertEquals(2, roles.size());
		// The assertions do not rely on any role order, so each role is matched by its name prefix
		// instead.
		for (Object role : roles) {
			PvpRole pvpRole = (PvpRole) role;
			if (pvpRole.toPlainString().startsWith("Pruefer")) {
				assertEquals("Pruefer(OKZ=XERI-AT99,Wien)", pvpRole.toPlainString());
				assertEquals("OKZ", pvpRole.getParameters().get(0).getName());
				assertEquals("XERI-AT99", pvpRole.getParameters().get(0).getValue());
				assertNull(pvpRole.getParameters().get(1).getName());
				assertEquals("Wien", pvpRole.getParameters().get(1).getValue());
			} else {
				assertEquals("Leser", pvpRole.toPlainString());
			}
		}
	}

	@Test
	void rawHeaderValueKeepsBytesOfGivenEncodingAndMissingHeaderIsNull() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("X-AUTHENTICATE-cn", "M\u00fcller");

		// Without an encoding, the ü comes back as the replacement character; with "UTF-8" given,
		// it is kept.
		assertEquals("M\uFFFDller", PvpHeader.CN.rawHeaderValue(request));
		assertEquals("M\u00fcller", PvpHeader.CN.rawHeaderValue(request, "UTF-8"));
		// An absent header gives null from rawHeaderValue but an empty MappedHeader from
		// headerValue.
		assertNull(PvpHeader.MAIL.rawHeaderValue(request));
		assertTrue(PvpHeader.MAIL.headerValue(request).isEmpty());
	}

	@Test
	void rolesThatDoNotMatchAreDropped() {
		Map<String, String> headers = new HashMap<>();
		// This splits into "Leser", " Pruefer" and "Bad Role(x)". Only "Leser" is kept, because
		// the entries with a leading space or an inner space do not match.
		headers.put("x-authorize-roles", "Leser; Pruefer;Bad Role(x)");

		MappedHeader<? extends Serializable> roles = PvpHeader.ROLES.headerValue(headers);

		assertFalse(roles.isEmpty());
		assertEquals(1, ((Collection<?>) roles.getMappedValue()).size());
		// A lone role with a leading space is dropped, which leaves an empty collection, but the
		// header itself still counts as present.
		headers.put("x-authorize-roles", " Leser");
		assertTrue(((Collection<?>) PvpHeader.ROLES.headerValue(headers).getMappedValue()).isEmpty());
		// An empty header value makes the whole MappedHeader empty.
		headers.put("x-authorize-roles", "");
		assertTrue(PvpHeader.ROLES.headerValue(headers).isEmpty());
	}

	@Test
	void parseAsMapFlattensListsAndLeavesMissingHeadersNull() {
		Map<String, Object> headers = new HashMap<>();
		// When a header value is a list, only its first element is used, so "Anna" wins here.
		headers.put("X-AUTHENTICATE-GivenName", Arrays.asList("Anna", "Berta"));
		headers.put("X-AUTHENTICATE-gvOuKeys", Arrays.asList("XX#1"));

		Map<PvpHeader, MappedHeader<? extends Serializable>> parsed = PvpHeader.parseAsMap(headers);

		// The result holds an entry for every PvpHeader. Headers missing from a plain map have
		// null there, unlike the empty MappedHeader that a request gives.
		assertEquals(PvpHeader.values().length, parsed.size());
		assertEquals("Anna", parsed.get(PvpHeader.VORNAME).getMappedValue());
		assertTrue(parsed.get(PvpHeader.GV_OU_KEYS).isEmpty());
		assertNull(parsed.get(PvpHeader.NACHNAME));
		assertTrue(MapUtils.asFlatMap(null).isEmpty());
	}

	@Test
	void malformedValuesThrow() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-AUTHENTICATE-DateOfBirth", "1980-12-24");

		assertThrows(RuntimeException.class, () -> PvpHeader.DATE_OF_BIRTH.headerValue(headers));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> OuKey.fromHeader("UI"));
		// A later entry of the same kind replaces an earlier one, and only the part between the
		// first and second '#' is kept, so "ERI#2#3" gives "2".
		assertEquals("2", OuKey.fromHeader("ERI#1;ERI#2#3").get(OuKey.EORI));
	}
}
