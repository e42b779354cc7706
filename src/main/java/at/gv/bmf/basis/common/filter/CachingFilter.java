/*
 * Sets HTTP caching headers per request path. Paths under "resources/" or "javax.faces.resource/"
 * get an ETag (Base64 of a version string) and can be answered with 304. Every other path gets
 * headers that forbid caching. The constructor reads system properties once to fix the ETag and
 * the Last-Modified time. If the filter is switched off there, no ETag is built and cachable paths
 * pass through with no cache headers. The setters can replace those values after construction.
 */
package at.gv.bmf.basis.common.filter;

import at.gv.bmf.basis.common.gui.CacheHeaderPreservingHttpResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Base64Utils;

/**
 * This class adds cache support to compliant resources.<br/>
 * It uses the ETag and / or last modified header. <br/>
 * <br/>
 * If-Modified-Since requests are supported as well.
 */
public class CachingFilter implements Filter {

	/**
	 * System property that switches the filter: absent or "true" (any case) keeps it on, any other
	 * value turns it off.
	 */
	private static final String DEFAULT_CACHING_FILTER_ACTIVE_PROPERTY = "at.gv.bmf.basis.common.filter.caching.active";
	/**
	 * System property whose value becomes the ETag source when no identificator is set.
	 */
	private static final String DEFAULT_IDENTIFICATOR = "project.version";

	/**
	 * HTTP date format, for example "Mon, 05 Jan 2015 10:00:00 GMT" once the constructor sets the
	 * GMT zone.
	 */
	private SimpleDateFormat lastModifiedFormat = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	private String lastModifiedString = "";
	private String identificator = null;
	private boolean sendEtag = true;
	private boolean sendLastModified = false;

	private Log logger = LogFactory.getLog(getClass());

	private String etag;

	/**
	 * Strips every leading slash, then matches prefixes. "//resources/a.css" becomes
	 * "resources/a.css", which gives true. "/apidoc" gives false because it starts with "api".
	 * Anything else gives false.
	 */
	protected boolean isCachableResource(String requestTarget) {

		// Cut off if request target starts with a slash
		while (requestTarget.startsWith("/"))
			requestTarget = requestTarget.substring(1);

		// Don't cache when suitable for api
		if (requestTarget.startsWith("api"))
			return false;

		if (requestTarget.startsWith("resources/"))
			return true;

		if (requestTarget.startsWith("javax.faces.resource/"))
			return true;

		return false;
	}

	public CachingFilter() {
		if (!isDefaultCachingFilterActive()) {
			logger.info("Caching Filter is not active!");
			return;
		}

		// Last-Modified is the construction time in GMT, as HTTP requires, so it changes on every restart.
		lastModifiedFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Gives the same value to every request until restart or setLastModifiedString.
		lastModifiedString = lastModifiedFormat.format(new Date());
		// Set the project version as default identificator
		if (identificator == null)
			identificator = getIdentificator();
		//If identificator is still null, set it to the last modified string 
		if (identificator == null)
			identificator = lastModifiedString;

		// ETag is the Base64 of the identificator's bytes in the platform default charset.
		etag = new String(Base64Utils.encode(identificator.getBytes()));
	}

	private String getEtag() {
		return etag;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {

		if (servletResponse instanceof HttpServletResponse) {

			HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
			HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;

			// Takes the path after the context path. URI "/app/resources/x.js" with context "/app"
			// gives "/resources/x.js".
			String requestPath = httpServletRequest.getRequestURI().substring(
					httpServletRequest.getContextPath().length());
			if (isCachableResource(requestPath)) {

				String reqEtag = httpServletRequest
						.getHeader("If-None-Match");

				String ifModifiedSince = httpServletRequest
						.getHeader("If-Modified-Since");

				// Compared as plain strings. A header listing several tags, or one with quotes,
				// does not match.
				if (reqEtag != null && reqEtag.equals(getEtag())) {
					logger.debug("ETag " + reqEtag + " matched");
					httpServletResponse.sendError(HttpServletResponse.SC_NOT_MODIFIED,
							"Not Modified");
					return;
				}
				
				// The date is not parsed. Only a header equal to lastModifiedString character for
				// character gives 304.
				if (ifModifiedSince != null && ifModifiedSince.equals(lastModifiedString)) {
					logger.debug("Date " + ifModifiedSince + " matched");
					httpServletResponse.sendError(HttpServletResponse.SC_NOT_MODIFIED,
							"Not Modified");
					return;
				}
				

				// If you made it here, then there is no cache hit on client
				// side.
				if (getEtag() != null) {
					// Reached only when an ETag exists. If it is null, control drops through to
					// the chain call below with no cache headers set.
					if (sendEtag) {
						httpServletResponse.setHeader("ETag", getEtag());
						httpServletResponse.setHeader("Debug-ETag", getEtag());
					}
					if (sendLastModified) {
						httpServletResponse.setHeader("Last-Modified", lastModifiedString);
						httpServletResponse.setHeader("Debug-Last-Modified", lastModifiedString);
					}
					
					httpServletResponse.setHeader(
							"Cache-Control", "must-revalidate");
					httpServletResponse.setHeader(
							"Debug-Cache-Control", "must-revalidate");
					
					// "-1" is not a valid date, so clients treat the response as already expired
					// and revalidate.
					httpServletResponse.setHeader("Expires", "-1");
					httpServletResponse.setHeader("Debug-Expires", "-1");
					
					filterChain.doFilter(servletRequest,
							new CacheHeaderPreservingHttpResponse(httpServletResponse));
					return;
				}
			} else {
				// Non-cachable paths: forbid storing in both HTTP/1.1 and HTTP/1.0 caches.
				httpServletResponse.setHeader(
						"Cache-Control", "no-cache, no-store, must-revalidate");
				httpServletResponse.setHeader("Pragma", "no-cache");
				httpServletResponse.setHeader("Expires", "0");
			}

			// Runs for non-cachable paths, and for cachable paths when no ETag was built.
			filterChain.doFilter(servletRequest,
					new CacheHeaderPreservingHttpResponse(httpServletResponse));
		} else {
			// Non-HTTP responses pass through with no headers added.
			filterChain.doFilter(servletRequest, servletResponse);
		}

	}

	@Override
	public void destroy() {

	}
	
	protected String getIdentificator() {
		return System.getProperty(DEFAULT_IDENTIFICATOR);
	}
	
	protected String getDefaultCachingFilterActiveProperty() {
		return System.getProperty(DEFAULT_CACHING_FILTER_ACTIVE_PROPERTY);
	}

	/**
	 * True when the property is missing or equals "true" ignoring case.
	 */
	protected boolean isDefaultCachingFilterActive() {
		return getDefaultCachingFilterActiveProperty() == null
				|| "TRUE".equalsIgnoreCase(getDefaultCachingFilterActiveProperty());
	}

	/**
	 * Rebuilds the ETag right away. A null argument throws NullPointerException.
	 */
	public void setIdentificator(String identificator) {
		this.identificator = identificator;
		this.etag = new String(Base64Utils.encode(identificator.getBytes()));
	}

	/**
	 * The value is sent as Last-Modified and must match If-Modified-Since exactly, so it should
	 * use the HTTP date format.
	 */
	public void setLastModifiedString(String lastModifiedString) {
		this.lastModifiedString = lastModifiedString;
	}

	public void setSendEtag(boolean sendEtag) {
		this.sendEtag = sendEtag;
	}

	public void setSendLastModified(boolean sendLastModified) {
		this.sendLastModified = sendLastModified;
	}
	
}
