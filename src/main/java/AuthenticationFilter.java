/*
 * Lets a request through only when its session holds a "mail" attribute, which the login and
 * signup actions set. Any other request gets status 400 and goes no further down the filter chain.
 */
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticationFilter implements Filter {
	FilterConfig config;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.config = filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		// getSession() creates a session when none exists, so a first request still reaches this
		// check and fails it.
		if (req.getSession().getAttribute("mail") == null) {
			System.out.println("FilterCalled");
			resp.setStatus(400);
		} else {
			System.out.println(req.getSession().getAttribute("mail")==null);
			fc.doFilter(request, response);
		}

	}

	public void destroy() {

	}
}
