/*
 * Answers a request for the theatres showing one movie in one city with a JSON array of theatreId
 * and theatreName objects. The city, movie and date parameters are parsed as integers and checked
 * in turn through the shared Validation instance before the query runs. A parse failure or a
 * failed check ends in status 401 with a plain-text message.
 */
package com.action;

import com.connection.GetConnection;
import com.lordetia.Validation;

import exception.NotFound;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class theatres implements ServletRequestAware, ServletResponseAware {
    private HttpServletRequest req;
    private HttpServletResponse res;
    public void execute() throws IOException, SQLException, ClassNotFoundException {
        try {
            JSONArray theatre = new JSONArray();
            int cityId, movieId, dateId;
            try {
                // A missing or non-numeric value in any of the three parameters lands in the catch
                // below, so each one reports INVALID DATE, not only the date.
                cityId = Integer.parseInt(req.getParameter("city"));
                movieId = Integer.parseInt(req.getParameter("movie"));
                dateId = Integer.parseInt(req.getParameter("date"));
            } catch (Exception e) {
                res.setStatus(401);
                throw new NotFound("INVALID DATE");
            }
            Connection con = GetConnection.getConnection();
            Validation.getValidation().cityValidation(cityId);
            Validation.getValidation().movieValidation(cityId, movieId);
            // The date is only checked to exist; the theatre query below does not filter by it.
            Validation.getValidation().dateValidation(dateId);
            // distinct lists a theatre with several shows of the movie only once.
            String query = "select distinct(t.theatre_id), theatre_name from show s inner join theatre t on s.theatre_id=t.theatre_id inner join movie m on s.movie_id=m.movie_id where s.movie_id=? and city_id=?";
            PreparedStatement pst = con.prepareStatement(query);
            pst.setInt(1, movieId);
            pst.setInt(2, cityId);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                JSONObject obj = new JSONObject();
                obj.put("theatreId", rs.getInt(1));
                obj.put("theatreName", rs.getString(2));
                theatre.add(obj);
            }
            pst.close();
            res.setStatus(200);
            res.getWriter().print(theatre);
        } catch (NotFound e) {
            res.setStatus(401);
            res.getWriter().print(e.getMessage());
        }
    }
    public void setServletRequest(HttpServletRequest request) {
        this.req = request;
    }
    public void setServletResponse(HttpServletResponse response) {
        this.res = response;
    }
}
