package com.action;

import com.connection.GetConnection;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class addseat implements ServletRequestAware, ServletResponseAware {
	private  HttpServletRequest req;
	private HttpServletResponse res;

	public void execute() throws IOException {
		if (req.getMethod().equals("GET")) {
			res.setStatus(400);
			res.getWriter().write("MISMATCH REQUEST");
		} else {
			try {
				int dateId = Integer.parseInt(req.getParameter("date"));
				int theatreId = Integer.parseInt(req.getParameter("theatreId"));
				String bookedSeat = req.getParameter("bookedSeat");
				String[] bookedSeats = bookedSeat.split(",");
				int showId = Integer.parseInt(req.getParameter("showId"));
				String showDate = "";
				Connection con = GetConnection.getConnection();
				// created or getting the db connection;
				
				// One booking at a time, so no other booking takes a seat between its check and its insert.
				synchronized (addseat.class) {
					String query = "select seat_number from booked_show where show_id=? ";
					PreparedStatement pst = con.prepareStatement(query);
					pst.setInt(1, showId);
					ResultSet rs = pst.executeQuery();
					// Obtained the booked seat

					synchronized (createDate.class) {
						String dateQuery = "select * from booking_date";
						PreparedStatement pstDate = con.prepareStatement(dateQuery);
						ResultSet rsDate = pstDate.executeQuery();
						// I need to get the date value
						while (rsDate.next()) {
							if (--dateId == 0) {
								showDate = rsDate.getString(2);
							}
						}
						pstDate.close();
					}
					// got the date
					HashSet<Integer> storedBookedSeats = new HashSet<>();
					// storing the booked seats in the storedBookedSeats
					while (rs.next()) {
						storedBookedSeats.add(rs.getInt(1));
					}
					pst.close();
					// Adding the value into the hashset
					// Booking seat numbers are stored in the bookedSeats

					// checking the parameter are equals or not
					boolean contains = false;
					for (String i : bookedSeats) {

						if (storedBookedSeats.contains(Integer.parseInt(i)) || Character.isDigit(i.charAt(0))==false) {
							contains = true;
							res.setStatus(401);
							res.getWriter().print(i);
							break;
						}
					}
					// if seat already booked updating the contais to true;
					if (contains == false) {
						for (String i : bookedSeats) {
							int seatNum = Integer.parseInt(i);
							String query1 = "INSERT INTO booked_show(seat_number,show_id,date) values(?,?,?)";
							PreparedStatement pst1 = con.prepareStatement(query1);
							pst1.setInt(1, seatNum);
							pst1.setInt(2, showId);

							pst1.setString(3, showDate);
							pst1.execute();
							pst1.close();
						}

						res.setStatus(200);
					}
				}

			} catch (Exception e) {
				res.setStatus(401);
				res.getWriter().print(e.getMessage());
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
