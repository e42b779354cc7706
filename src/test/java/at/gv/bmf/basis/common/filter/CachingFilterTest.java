/*
 * Drives CachingFilter with mock GET requests under the context path /app and checks the headers
 * and status it sets. The filter helper resets the shared chain, adds at most one request header,
 * calls init and then doFilter, so chain.getRequest() afterwards shows whether the request was
 * passed on. Resource paths get an ETag and revalidation headers, and other paths get no-cache
 * headers. The test for the active property clears it in a finally block so later tests see it
 * unset.
 */
package at.gv.bmf.basis.common.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class CachingFilterTest {

	/**
	 * When this system property is set to false before the filter is built and initialised, the
	 * resource caching headers are not sent.
	 */
	private static final String ACTIVE_PROPERTY = "at.gv.bmf.basis.common.filter.caching.active";

	/**
	 * One chain serves every call in a test; the helper resets it first, so getRequest reflects
	 * only the latest doFilter.
	 */
	private final MockFilterChain chain = new MockFilterChain();

	private MockHttpServletResponse filter(CachingFilter filter, String path, String header, String value)
			throws IOException, ServletException {
		chain.reset();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + path);
		request.setContextPath("/app");
		if (header != null) {
			request.addHeader(header, value);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// init runs before doFilter, the order a servlet container uses.
		filter.init(new MockFilterConfig());
		filter.doFilter(request, response, chain);
		return response;
	}

	@Test
	void resourceGetsEtagWhichDownstreamCannotOverwrite() throws Exception {
		CachingFilter filter = new CachingFilter();
		filter.setIdentificator("1.0");

		MockHttpServletResponse response = filter(filter, "/resources/app.js", null, null);
		((HttpServletResponse) chain.getResponse()).setHeader("Cache-Control", "no-store");
		((HttpServletResponse) chain.getResponse()).setHeader("X-Frame-Options", "DENY");

		// The ETag is the value the filter derives from identificator 1.0. The Cache-Control that
		// the downstream chain set does not replace the filter's, while X-Frame-Options, which the
		// filter does not set, gets through.
		assertEquals("MS4w", response.getHeader("ETag"));
		assertEquals("must-revalidate", response.getHeader("Cache-Control"));
		assertEquals("-1", response.getHeader("Expires"));
		assertEquals("DENY", response.getHeader("X-Frame-Options"));
	}

	@Test
	void matchingValidatorsGetNotModified() throws Exception {
		CachingFilter filter = new CachingFilter();
		filter.setIdentificator("1.0");
		filter.setLastModifiedString("Mon, 01 Jan 2024 00:00:00 GMT");

		// A bare If-None-Match equal to the ETag, or an If-Modified-Since equal to
		// lastModifiedString, yields 304; the faces resource path counts as a resource even with
		// its leading double slash.
		assertEquals(304, filter(filter, "/resources/app.js", "If-None-Match", "MS4w").getStatus());
		assertEquals(304, filter(filter, "//javax.faces.resource/a.css", "If-Modified-Since", "Mon, 01 Jan 2024 00:00:00 GMT").getStatus());
		// After the 304 the chain holds no request, so a not-modified response is not passed down
		// the chain.
		assertNull(chain.getRequest());
		// The quoted form of the same tag does not match, so the request continues with status
		// 200.
		assertEquals(200, filter(filter, "/resources/app.js", "If-None-Match", "\"MS4w\"").getStatus());
	}

	@Test
	void otherPathsGetNoCache() throws Exception {
		CachingFilter filter = new CachingFilter();

		// /api/resources/x still gets no-cache headers, so the word resources somewhere in the
		// path is not enough to count as a resource.
		for (String path : new String[] { "/page.xhtml", "/api/resources/x" }) {
			MockHttpServletResponse response = filter(filter, path, null, null);
			assertEquals("no-cache, no-store, must-revalidate", response.getHeader("Cache-Control"));
			assertEquals("no-cache", response.getHeader("Pragma"));
			assertNull(response.getHeader("ETag"));
		}
	}

	@Test
	void inactiveFilterSendsNoCacheHeadersForResources() throws Exception {
		System.setProperty(ACTIVE_PROPERTY, "false");
		try {
			MockHttpServletResponse response = filter(new CachingFilter(), "/resources/app.js", null, null);

			assertNull(response.getHeader("ETag"));
			assertNull(response.getHeader("Cache-Control"));
			assertNotNull(chain.getRequest());
		} finally {
			System.clearProperty(ACTIVE_PROPERTY);
		}
	}
}
