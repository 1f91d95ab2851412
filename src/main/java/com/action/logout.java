/*
 * Ends the caller's session and redirects to /application1. Since getSession() creates a session
 * when none exists, a request without one still has a new session invalidated and gets the same
 * redirect.
 */
package com.action;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class logout implements ServletRequestAware, ServletResponseAware {
    private HttpServletRequest req;
    private HttpServletResponse res;

    public void execute() throws IOException {
        HttpSession session = req.getSession();
        session.invalidate();
        res.sendRedirect("/application1");
    }

    public void setServletRequest(HttpServletRequest obj) {
        this.req = obj;
    }

    public void setServletResponse(HttpServletResponse obj) {
        this.res = obj;
    }
}
