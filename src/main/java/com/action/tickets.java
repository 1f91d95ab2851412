/*
 * Lists every ticket booked by the session's user as a JSON array, each joined with its show's
 * city, theatre, movie and show time. Ticket rows are read first, then one show lookup runs per
 * ticket using the show id from that ticket row. Columns are read by position, so the ticket
 * table's column order matters.
 */
package com.action;

import com.connection.GetConnection;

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

public class tickets implements ServletRequestAware, ServletResponseAware {
    private HttpServletRequest req;
    private HttpServletResponse res;
    public void execute() throws IOException, SQLException, ClassNotFoundException {
        JSONArray ticket = new JSONArray();
        try {
            String city = "", movie = "", theatre = "", showTime = "";
            Connection con = GetConnection.getConnection();
            String ticketQuery="select * from ticket where user_id='"+req.getSession().getAttribute("userId")+"'";
            String query="select city_name,theatre_name,movie_name,show_time from show s inner join theatre t on s.theatre_id=t.theatre_id inner join city c on c.city_id=t.city_id inner join movie m on m.movie_id = s.movie_id inner join show_time st on st.show_time_id=s.show_time_id where show_id=?";
            PreparedStatement pstTicket = con.prepareStatement(ticketQuery);
            ResultSet rs= pstTicket.executeQuery();
            while(rs.next()){
                PreparedStatement pst = con.prepareStatement(query);
                // Column 3 of the ticket row is the show id; columns 4, 5 and 6 below give the
                // booked date, the show date and the seat.
                pst.setInt(1,rs.getInt(3));
                ResultSet rss = pst.executeQuery();
                while(rss.next()) {
                    JSONObject obj = new JSONObject();
                    city = rss.getString(1);
                    theatre = rss.getString(2);
                    movie = rss.getString(3);
                    showTime=rss.getString(4);
                    obj.put("city", city);
                    obj.put("movie", movie);
                    obj.put("theatre", theatre);
                    obj.put("fare", 0);
                    obj.put("bookedDate", rs.getString(4));
                    obj.put("showTime", showTime);
                    obj.put("date", rs.getString(5));
                    obj.put("seat", rs.getString(6));
                    // Inserting at index 0 reverses the ticket query's row order, e.g. rows A, B,
                    // C yield [C, B, A].
                    ticket.add(0,obj);
                }
                // Each per-ticket statement is closed before the next ticket row is read.
                pst.close();
            }
            pstTicket.close();
            res.setStatus(200);
            res.getWriter().print(ticket);
        } catch (NullPointerException e) {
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
