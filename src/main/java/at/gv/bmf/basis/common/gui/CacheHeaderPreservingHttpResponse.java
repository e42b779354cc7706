/*
 * Wraps an HttpServletResponse and forwards every call to it unchanged, except that the header
 * setters and adders silently drop any header whose name matches one of four caching-related
 * names, ignoring case. Because those calls never reach the wrapped response, caching headers
 * already set on it are not replaced or added to through this wrapper. Getters, status, output
 * streams, buffering and redirects all act on the wrapped response directly, so what code reads
 * back reflects the wrapped response's real state.
 */
package at.gv.bmf.basis.common.gui;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class CacheHeaderPreservingHttpResponse implements HttpServletResponse
{

	/**
	 * The response every call is delegated to; set once in the constructor and never replaced.
	 */
	private final HttpServletResponse originalHttpServletResponse;
	/**
	 * Static and shared by all instances; filled once by the static block below and only read
	 * afterwards.
	 */
	private static final List<String> prohibitedHeaderNames = new ArrayList<String>();


	static {
		prohibitedHeaderNames.add("Expires");
		prohibitedHeaderNames.add("Cache-Control");
		prohibitedHeaderNames.add("Last-Modified");
		prohibitedHeaderNames.add("ETag");
	}

	public CacheHeaderPreservingHttpResponse(HttpServletResponse originalHttpServletResponse)
	{
		this.originalHttpServletResponse = originalHttpServletResponse;
	}

	/**
	 * Linear scan using equalsIgnoreCase, so "cache-control" matches "Cache-Control" and yields
	 * true. A null name matches no entry, because equalsIgnoreCase(null) is false, so the call is
	 * forwarded.
	 */
	private boolean isProhibitedHeader(String headerName) {
		boolean prohibited = false;
		for (String prohibitedHeaderName : prohibitedHeaderNames) {
			if(prohibitedHeaderName.equalsIgnoreCase(headerName)) {
				prohibited = true;
				break;
			}
		}
		return prohibited;
	}

	@Override
	public void addCookie(Cookie cookie)
	{
		originalHttpServletResponse.addCookie(cookie);
	}

	@Override
	public boolean containsHeader(String name)
	{
		return originalHttpServletResponse.containsHeader(name);
	}

	@Override
	public String encodeURL(String url)
	{
		return originalHttpServletResponse.encodeURL(url);
	}

	@Override
	public String encodeRedirectURL(String url)
	{
		return originalHttpServletResponse.encodeRedirectURL(url);
	}

	/**
	 * This spelling of the Servlet API method is routed to encodeURL, so both spellings give the
	 * same result.
	 */
	public String encodeUrl(String url)
	{
		return originalHttpServletResponse.encodeURL(url);
	}

	/**
	 * Routed to encodeRedirectURL, so both spellings give the same result.
	 */
	public String encodeRedirectUrl(String url)
	{
		return originalHttpServletResponse.encodeRedirectURL(url);
	}

	@Override
	public void sendError(int statusCode, String message) throws IOException
	{
		originalHttpServletResponse.sendError(statusCode, message);
	}

	@Override
	public void sendError(int statusCode) throws IOException
	{
		originalHttpServletResponse.sendError(statusCode);
	}

	@Override
	public void sendRedirect(String location) throws IOException
	{
		originalHttpServletResponse.sendRedirect(location);
	}

	@Override
	public void setDateHeader(String name, long date)
	{
		// For example, setDateHeader("Expires", 0) is dropped, while setDateHeader("Date", ...) is
		// forwarded.
		if (!isProhibitedHeader(name)) {
			originalHttpServletResponse.setDateHeader(name, date);
		}
	}

	@Override
	public void addDateHeader(String name, long date)
	{
		if (!isProhibitedHeader(name)) {
			originalHttpServletResponse.addDateHeader(name, date);	
		}	
	}

	@Override
	public void setHeader(String name, String value)
	{
		// A blocked header is skipped without an exception or return value, so the caller cannot
		// tell that it was ignored.
		if (!isProhibitedHeader(name)) {
			originalHttpServletResponse.setHeader(name, value);
		}	
	}

	@Override
	public void addHeader(String name, String value)
	{
		if (!isProhibitedHeader(name)) {
			originalHttpServletResponse.addHeader(name, value);
		}	
	}

	/**
	 * Filtered the same way as the other setters, so int-valued caching headers are dropped too.
	 */
	public void setIntHeader(String name, int value)
	{
		if (!isProhibitedHeader(name)) {
			originalHttpServletResponse.setIntHeader(name, value);
		}	
	}

	@Override
	public void addIntHeader(String name, int value)
	{
		if (!isProhibitedHeader(name)) {		
			originalHttpServletResponse.addIntHeader(name, value);
		}	
	}

	@Override
	public void setStatus(int status)
	{
		originalHttpServletResponse.setStatus(status);
	}

	@Override
	public void setStatus(int status, String message)
	{
		originalHttpServletResponse.setStatus(status, message);
	}

	@Override
	public int getStatus()
	{
		return originalHttpServletResponse.getStatus();
	}

	/**
	 * Reads from the wrapped response, so it returns any blocked header that was set on that
	 * response directly before or outside this wrapper.
	 */
	@Override
	public String getHeader(String name)
	{
		return originalHttpServletResponse.getHeader(name);
	}

	@Override
	public Collection<String> getHeaders(String name)
	{
		return originalHttpServletResponse.getHeaders(name);
	}

	@Override
	public Collection<String> getHeaderNames()
	{
		return originalHttpServletResponse.getHeaderNames();
	}

	@Override
	public String getCharacterEncoding()
	{
		return originalHttpServletResponse.getCharacterEncoding();
	}

	@Override
	public String getContentType()
	{
		return originalHttpServletResponse.getContentType();
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException
	{
		return originalHttpServletResponse.getOutputStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException
	{
		return originalHttpServletResponse.getWriter();
	}

	@Override
	public void setCharacterEncoding(String charset)
	{
		originalHttpServletResponse.setCharacterEncoding(charset);
	}

	@Override
	public void setContentLength(int len)
	{
		originalHttpServletResponse.setContentLength(len);
	}

	@Override
	public void setContentLengthLong(long len)
	{
		originalHttpServletResponse.setContentLengthLong(len);
	}

	@Override
	public void setContentType(String type)
	{
		originalHttpServletResponse.setContentType(type);
	}

	@Override
	public void setBufferSize(int size)
	{
		originalHttpServletResponse.setBufferSize(size);
	}

	@Override
	public int getBufferSize()
	{
		return originalHttpServletResponse.getBufferSize();
	}

	@Override
	public void flushBuffer() throws IOException
	{
		originalHttpServletResponse.flushBuffer();
	}

	@Override
	public void resetBuffer()
	{
		originalHttpServletResponse.resetBuffer();
	}

	@Override
	public boolean isCommitted()
	{
		return originalHttpServletResponse.isCommitted();
	}

	/**
	 * Delegated unfiltered, so the wrapped response clears its headers, caching ones included, and
	 * they cannot be set again through this wrapper.
	 */
	@Override
	public void reset()
	{
		originalHttpServletResponse.reset();
	}

	@Override
	public void setLocale(Locale loc)
	{
		originalHttpServletResponse.setLocale(loc);
	}

	@Override
	public Locale getLocale()
	{
		return originalHttpServletResponse.getLocale();
	}

	
}
