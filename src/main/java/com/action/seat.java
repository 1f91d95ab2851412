/*
 * For a non-GET request, checks that the city, movie, theatre and show ids in the parameters
 * belong together, answering 200 with no body when they do. Any failure, whether a bad number or a
 * rejected id, answers 401 with the exception message.
 */
package com.action;

import com.lordetia.Validation;

import exception.NotFound;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class seat implements ServletRequestAware, ServletResponseAware {
    private HttpServletRequest req;
    private HttpServletResponse res;

    public seat() {
    }

    public void execute() throws IOException, SQLException, ClassNotFoundException {
        if (req.getMethod().equals("GET")) {
            this.res.setStatus(400);
            this.res.getWriter().write("MISMATCH REQUEST");
        } else {
            try {
                int cityId;
                int movieId;
                int theatreId;
                int showId;
                // All four parameters must parse as integers. One bad value reports the whole show
                // as not found, so a theatreId of "abc" gives "SHOW NOT FOUND".
                try{
                	cityId = Integer.parseInt(req.getParameter("city"));
                	movieId = Integer.parseInt(req.getParameter("movie"));
                	theatreId = Integer.parseInt(req.getParameter("theatreId"));
                	showId = Integer.parseInt(req.getParameter("showId"));
                }
                catch(Exception e){
                throw new NotFound("SHOW NOT FOUND");
                }
                // The checks run from city down to show, and each call takes the ids that the
                // earlier calls check.
                Validation.getValidation().cityValidation(cityId);
                Validation.getValidation().movieValidation(cityId, movieId);
                Validation.getValidation().theatreValidation(movieId, cityId, theatreId);
                Validation.getValidation().showValidation(movieId, cityId, theatreId, showId);
                res.setStatus(200);
            } catch (Exception e) {
            	res.setStatus(401);
            	res.getWriter().print(e.getMessage());
            }
        }

    }

    public void setServletRequest(HttpServletRequest hsr) {
        this.req = hsr;
    }

    public void setServletResponse(HttpServletResponse hsr) {
        this.res = hsr;
    }
}
