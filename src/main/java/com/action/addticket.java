/*
 * Records a ticket for the logged-in user. It reads the seat list, show and date choice from a
 * non-GET request and turns the date choice into a date string from booking_date. It then inserts
 * one ticket row stamped with today's date in dd/MM/yy form. Errors of any kind come back as
 * status 401 with the exception text.
 */
package com.action;

import com.connection.GetConnection;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class addticket implements ServletRequestAware, ServletResponseAware {
	private HttpServletRequest req;
	private HttpServletResponse res;

	public void execute() throws IOException, SQLException, ClassNotFoundException {
		if (req.getMethod().equals("GET")) {
			res.setStatus(400);
			res.getWriter().write("MISMATCH REQUEST");
		} else {
			try {
				String seatNums = req.getParameter("bookedSeat");
				int dateId = Integer.parseInt(req.getParameter("dateId"));
				String showDate = "";
				int showId = Integer.parseInt(req.getParameter("showId"));
				// The id comes from the session that login or signup filled. With no "userId"
				// attribute the unboxing throws, and the catch below turns that into a 401.
				int userId = (Integer) req.getSession().getAttribute("userId");
				Date d = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
				String currDate = formatter.format(d);
				Connection con = GetConnection.getConnection();
				// Holds the lock that createDate.createFollowingDate uses, so the rows are not
				// read while that method truncates and refills the table.
				synchronized (createDate.class) {
					String dateQuery = "select * from booking_date";
					PreparedStatement pstDate = con.prepareStatement(dateQuery);
					ResultSet rsDate = pstDate.executeQuery();
					// dateId counts down once per row, and the row where it reaches zero supplies
					// the date. For example, dateId 2 skips row one and takes row two. A value
					// below 1 or beyond the row count leaves showDate unchanged.
					while (rsDate.next()) {
						if (--dateId == 0) {
							showDate = rsDate.getString(2);
						}
					}
					pstDate.close();
				}
				String query = "insert into ticket(user_id,show_id,show_date,booked_date,seat_numbers) values(?,?,?,?,?)";
				PreparedStatement pst = con.prepareStatement(query);
				pst.setInt(1, userId);
				pst.setInt(2, showId);
				pst.setString(3, showDate);
				pst.setString(4, currDate);
				// seatNums is stored exactly as sent, without being parsed or checked against
				// booked_show.
				pst.setString(5, seatNums);
				pst.execute();
				pst.close();
				res.setStatus(200);

			} catch (Exception e) {
				res.setStatus(401);
				res.getWriter().print(e);
			}
		}

	}

	public void setServletRequest(HttpServletRequest obj) {
		this.req = obj;
	}

	public void setServletResponse(HttpServletResponse obj) {
		this.res = obj;
	}

}
