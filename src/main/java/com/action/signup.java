/*
 * Creates an account from a JSON body in a non-GET request, then logs the new user in. It puts
 * userId, mail and pass into the session, the same attributes login sets. A repeated mail is
 * recognised from PostgreSQL's unique-violation state and answered with 400. Every other failure
 * gets 500 with a generic message.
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
import javax.servlet.http.HttpSession;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

public class signup implements ServletRequestAware, ServletResponseAware {
	private HttpServletRequest req;
	private HttpServletResponse res;

	public void execute() throws IOException, SQLException, ClassNotFoundException, ParseException {
		String mail = "";
		String pass = "";
		int userId = 0;
		if (req.getMethod().equals("GET")) {
			res.setStatus(400);
			res.getWriter().write("MISMATCH REQUEST ...    :)");
		} else {
			try {
				// Only the first line of the body is read, so the JSON object with "mail" and
				// "password" must arrive on one line.
				String userData = req.getReader().readLine();
				JSONParser parser = new JSONParser();
				JSONObject data = (JSONObject) parser.parse(userData);
				mail = (String) data.get("mail");
				pass = (String) data.get("password");

				Connection con = GetConnection.getConnection();
				String query = "insert into users(mail,password) values(?,?)";
				PreparedStatement pst = con.prepareStatement(query);
				pst.setString(1, mail);
				pst.setString(2, pass);
				// The finally closes the insert statement even when the insert throws, before the
				// exception reaches the catches below.
				try {
					pst.execute();
				} finally {
					pst.close();
				}
				// The new id is read back by mail after the insert, and if several rows came back
				// the last one read is kept.
				String query1 = "select user_id from users where mail= ?";
				PreparedStatement pst2 = con.prepareStatement(query1);
				pst2.setString(1, mail);
				ResultSet rs = pst2.executeQuery();
				while (rs.next()) {
					userId = rs.getInt(1);
				}
				pst2.close();
				addSession(userId, mail, pass);
				res.setStatus(200);
			} catch (PSQLException e) {
				// Only a unique-constraint failure counts as a taken mail; any other database
				// error gets the generic 500 message.
				if (PSQLState.UNIQUE_VIOLATION.getState().equals(e.getSQLState())) {
					res.setStatus(400);
					res.getWriter().print("MAIL ALREADY TAKEN... :( ");
				} else {
					res.setStatus(500);
					res.getWriter().print("INTERNAL SERVER ERROR ..  :( ");
				}
			} catch (Exception e) {
				res.setStatus(500);
				res.getWriter().print("INTERNAL SERVER ERROR ..  :( ");
			}
		}
	}

	public void setServletRequest(HttpServletRequest hsr) {
		this.req = hsr;
	}

	public void setServletResponse(HttpServletResponse hsr) {
		this.res = hsr;
	}

	private void addSession(int userId, String mail, String pass) {
		HttpSession session = req.getSession();
		session.setAttribute("userId", userId);
		session.setAttribute("mail", mail);
		session.setAttribute("pass", pass);
	}
}
