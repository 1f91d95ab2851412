/*
 * Checks an email and password from the request parameters against the users table. On a match it
 * stores userId, mail and pass in the session, which AuthenticationFilter and addticket later
 * read. A wrong mail or password gets a message with status 400, and a database error gets status
 * 500.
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

public class login implements ServletRequestAware, ServletResponseAware {
	private HttpServletRequest req;
	private HttpServletResponse res;

	public void execute() throws IOException, SQLException, ClassNotFoundException {
		// Both parameters are trimmed, so surrounding spaces are ignored. An absent parameter
		// makes trim throw before any database work.
		String pass = req.getParameter("password").trim();
		String mail = req.getParameter("email").trim();
		String userPassword = "";
		int user_id = -1;

		Connection con = null;
		PreparedStatement pst = null;

		try {
			con = GetConnection.getConnection();

			String query = "select user_id,password from users where mail= ?";
			pst = con.prepareStatement(query);
			pst.setString(1, mail);

			ResultSet rs = pst.executeQuery();
			// If several rows matched, the last one read supplies the id and password.
			while (rs.next()) {
				user_id = rs.getInt(1);
				userPassword = rs.getString(2);
			}
			pst.close();

		} catch (Exception e) {
			System.out.println(e);
			res.setStatus(500);
			res.getWriter().print("INTERNAL SERVER ERROR ..  :( ");
			return;
		}

		// When no row matched the mail, userPassword keeps its starting value, so this branch
		// reports an unknown mail.
		if (userPassword.equals("")) {
			res.getWriter().print("INVALID MAILID");
			res.setStatus(400);
		} else if (!userPassword.equals(pass)) {
			res.getWriter().print("INVALID PASSWORD");
			res.setStatus(400);
		} else {
			HttpSession session = req.getSession();
			session.setAttribute("userId", user_id);
			session.setAttribute("mail",mail);
			session.setAttribute("pass",pass);
			res.setStatus(200);
		}
	}

	public void setServletRequest(HttpServletRequest obj) {
		this.req = obj;
	}

	public void setServletResponse(HttpServletResponse obj) {
		this.res = obj;
	}

}
