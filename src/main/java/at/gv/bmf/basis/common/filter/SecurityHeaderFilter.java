/*
 * Builds a fixed set of security headers once in init and writes all of them to each response
 * before it passes the request down the chain. The Feature-Policy value is assembled from a list
 * of feature names, each disabled with 'none'. doFilter relies on init having run, because
 * otherwise the map is empty.
 */
package at.gv.bmf.basis.common.filter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A Servlet {@link Filter} implementation that adds various security related
 * headers to all responses.
 */
public class SecurityHeaderFilter implements Filter {
	
	/**
	 * Filled only in init. Later requests read it but never change it.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.headers.put("Strict-Transport-Security", "max-age=31536000; includeSubDomains; preload");
		
		this.headers.put("X-XSS-Protection", "1; mode=block");
		
		this.headers.put("X-Content-Type-Options", "nosniff");
		
		// Each feature in the list gets this value, which disables it.
		final String feature = "'none'";
	    final List<String> features = Arrays.asList(
            "accelerometer",
            "ambient-light-sensor",
            "autoplay",
            "battery",
            "camera",
            "display-capture",
            "geolocation",
            "gyroscope",
            "layout-animations",
            "magnetometer",
            "microphone",
            "midi",
            "payment",
            "picture-in-picture",
            "usb",
            "vr",
            "wake-lock",
            "screen-wake-lock",
            "xr-spatial-tracking"
        );

        // Result: "accelerometer 'none'; ambient-light-sensor 'none'; ... xr-spatial-tracking
        // 'none'", with no separator after the last entry.
        StringBuilder featurePolicyValue = new StringBuilder();
        
        for (final String featureKeyword : features) {
            featurePolicyValue.append(featureKeyword);    
            featurePolicyValue.append(" ");
            featurePolicyValue.append(feature);
            
            // The last entry is found by value. If that name also appeared earlier in the list,
            // the earlier one would lose its "; " too.
            if(!featureKeyword.equals(features.get(features.size() - 1))){
            	featurePolicyValue.append("; ");
            }
            
        }
        this.headers.put("Feature-Policy", featurePolicyValue.toString());

		this.headers.put("Referrer-Policy", "no-referrer, strict-origin-when-cross-origin");
	}
	
	@Override
	public void doFilter(
			ServletRequest request, ServletResponse response, FilterChain chain)
					throws IOException, ServletException {
		
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		
		// HashMap order is unspecified, so the order of these headers can differ. setHeader
		// replaces any earlier value with the same name.
		for (String headerName : this.headers.keySet()) {
			httpServletResponse.setHeader(headerName, this.headers.get(headerName));
		}
		
		chain.doFilter(request, response);
	}
	
	@Override
	public void destroy() {
		// nothing to do here
	}

}
