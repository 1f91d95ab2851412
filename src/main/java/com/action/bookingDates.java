/*
 * Returns the bookable dates for a city and movie as JSON. After checking both ids through
 * Validation, it rebuilds booking_date with createDate and reads the fresh rows back. A NotFound
 * answers 500 with its message, and any other exception answers 401.
 */
package com.action;

import com.connection.GetConnection;
import com.lordetia.Validation;

import exception.NotFound;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class bookingDates implements ServletRequestAware, ServletResponseAware {
    private HttpServletRequest req;
    private HttpServletResponse res;

    public bookingDates() {
    }

    public void execute() throws IOException {
        Connection con = null;
        try {
        	int city;
        	int movie;
        	// Both ids must be integers. A missing or non-numeric value is reported as NotFound,
        	// so it takes the 500 path below.
        	try {
         city = Integer.parseInt(req.getParameter("city"));
         movie = Integer.parseInt(req.getParameter("movie"));
        	}
        	catch(Exception e) {
        		throw new NotFound("INVALID MOVIE NAME");
        	}
            con = GetConnection.getConnection();
            Validation.getValidation().cityValidation(city);
            Validation.getValidation().movieValidation(city,movie);
            JSONArray arr = new JSONArray();
            
            // createFollowingDate is static synchronized on createDate.class, and the lock is
            // reentrant, so holding it here keeps the refill and the read below as one step. The
            // date lookups in addticket and addseat cannot run in between.
            synchronized (createDate.class) {
                createDate.createFollowingDate();
                PreparedStatement pst = con.prepareStatement("select * from booking_date");
                ResultSet rs = pst.executeQuery();

                while(rs.next()) {
                    JSONObject obj = new JSONObject();
                    obj.put("dateId", rs.getInt(1));
                    // Each entry carries its id twice, so row 2 becomes an object with "dateId" 2
                    // and its date text under the key "date2". A client reads the date under a key
                    // built from the id.
                    obj.put("date" + rs.getInt(1), rs.getString(2));
                    arr.add(obj);
                }
                pst.close();
            }

            res.setStatus(200);
            res.getWriter().print(arr);
        } catch (NotFound e) {
        	res.setStatus(500);
        	res.getWriter().print(e.getMessage());
        }
        catch (Exception e) {
            res.setStatus(401);
            res.getWriter().print(e.getMessage());
        }

    }

    public void setServletRequest(HttpServletRequest obj) {
        this.req = obj;
    }

    public void setServletResponse(HttpServletResponse obj) {
        this.res = obj;
    }
}
