/*
 * Checks that SecurityHeaderFilter passes a bare mock request down the chain and sets fixed
 * security headers on the response. The Feature-Policy value is split on "; " into entries of the
 * form name 'none'. The test expects 19 entries, each with a distinct name.
 */
package at.gv.bmf.basis.common.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SecurityHeaderFilterTest {

	@Test
	void everyResponseGetsSecurityHeaders() throws Exception {
		SecurityHeaderFilter filter = new SecurityHeaderFilter();
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();

		filter.init(new MockFilterConfig());
		filter.doFilter(new MockHttpServletRequest(), response, chain);

		// A non-null chain request shows the filter called the chain and did not end the response
		// itself.
		assertNotNull(chain.getRequest());
		assertEquals("max-age=31536000; includeSubDomains; preload", response.getHeader("Strict-Transport-Security"));
		assertEquals("1; mode=block", response.getHeader("X-XSS-Protection"));
		assertEquals("nosniff", response.getHeader("X-Content-Type-Options"));
		assertEquals("no-referrer, strict-origin-when-cross-origin", response.getHeader("Referrer-Policy"));
		String[] features = response.getHeader("Feature-Policy").split("; ");
		Set<String> names = new HashSet<>();
		for (String feature : features) {
			assertTrue(feature.endsWith(" 'none'"), feature);
			// The name is the text before the first space, for example camera from camera 'none';
			// a repeated name would make the set smaller than the array.
			names.add(feature.substring(0, feature.indexOf(' ')));
		}
		assertEquals(19, features.length);
		assertEquals(features.length, names.size());
		assertTrue(names.contains("camera") && names.contains("xr-spatial-tracking"));
	}
}
