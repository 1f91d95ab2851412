/*
 * Lists the shows of a movie in a theatre as JSON, each with its id, its time from show_time and
 * the seat numbers already in booked_show. The ids come from request parameters and pass through
 * Validation from city down to theatre before the query runs. A NotFound is answered with 401 and
 * its message; other exceptions leave execute uncaught.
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

public class shows implements ServletRequestAware, ServletResponseAware {
    private HttpServletRequest req;
    private HttpServletResponse res;

    public shows() {

    }

    /**
     * Appends one object to movies keyed "MOVIE" plus i, so i of 3 gives "MOVIE3". The increment
     * changes only the parameter copy, so the caller's counter stays the same.
     */
    public void addMovies(int i, JSONArray movies, String movie) {
        JSONObject obj = new JSONObject();
        obj.put("MOVIE" + i++, movie);
        movies.add(obj);
    }

    public void execute() throws IOException, SQLException, ClassNotFoundException {
        try {
            JSONArray showList = new JSONArray();
            int cityId;
            int movieId;
            int theatreId;
            // A missing or non-numeric city, movie or theatre id is reported as "THEATRE NOT
            // FOUND".
            try {
                cityId = Integer.parseInt(req.getParameter("city"));
                movieId = Integer.parseInt(req.getParameter("movie"));
                theatreId = Integer.parseInt(req.getParameter("theatreId"));
            } catch (Exception e) {
                throw new NotFound("THEATRE NOT FOUND");
            }

            Connection con = GetConnection.getConnection();

            Validation.getValidation().cityValidation(cityId);
            Validation.getValidation().movieValidation(cityId, movieId);
            Validation.getValidation().theatreValidation(movieId, cityId, theatreId);

            // The theatre and movie ids filter the show rows, and each show's time comes from
            // joining show_time on show_time_id.
            String query = "select s.show_id,st.show_time from  show s  inner join show_time st on s.show_time_id=st.show_time_id where theatre_id=? and movie_id=? ";
            PreparedStatement pst = con.prepareStatement(query);
            pst.setInt(1, theatreId);
            pst.setInt(2, movieId);

            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                JSONObject obj = new JSONObject();
                int showId = rs.getInt(1);
                obj.put("showId", showId);
                obj.put("showTime", rs.getString(2));

                // Booked seats are fetched with one extra query per show, so a theatre with n
                // shows costs n+1 queries. A show with no bookings gets an empty array.
                JSONArray booked = new JSONArray();
                PreparedStatement pst2 = con.prepareStatement("select seat_number from booked_show where show_id=?");
                pst2.setInt(1, showId);
                ResultSet currBookedSeat = pst2.executeQuery();

                while (currBookedSeat.next()) {
                    booked.add(currBookedSeat.getInt(1));
                }
                pst2.close();

                obj.put("bookedSeat", booked);
                showList.add(obj);
            }
            pst.close();

            res.setStatus(200);
            res.getWriter().print(showList);
        } catch (NotFound e) {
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
