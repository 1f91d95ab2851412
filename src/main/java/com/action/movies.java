/*
 * Answers a GET with the movies playing in a city as a JSON array of objects with movieId and
 * movie; other methods get 405. execute routes to getMovies and turns a NotFound into 401 with its
 * message. Any other exception is logged and answered with 500 and no body.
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

public class movies implements ServletRequestAware, ServletResponseAware {
	private HttpServletRequest req;
	private HttpServletResponse res;

	public void execute() throws IOException {
		try {
			if (req.getMethod().equals("GET")) {
				getMovies();
			} else {
				res.setStatus(405);
				res.getWriter().print("MISMATCH SERVICE");
			}
		} catch (NotFound e) {
			res.setStatus(401);
			res.getWriter().print(e.getMessage());
		} catch (Exception e) {
			res.setStatus(500);
			System.out.println(e);
		}

	}

	private void getMovies() throws NotFound, SQLException, ClassNotFoundException, IOException {

		Connection con = null;
		int cityId;
		// A missing or non-numeric cityId is reported as NotFound, so it reaches the 401 branch.
		try {
			cityId = Integer.parseInt(req.getParameter("cityId"));
		} catch (Exception e) {
			throw new NotFound("CITY NOT FOUND");
		}
		JSONArray movies = new JSONArray();

		con = GetConnection.getConnection();
	    Validation.getValidation().cityValidation(cityId);

		// The join keeps only movies linked to the city through movie_city and takes each name
		// from the movie table.
		String query = " select m.movie_id,m.movie_name from movie_city mc inner join movie m on m.movie_id=mc.movie_id  where city_id=?";
		PreparedStatement pst = con.prepareStatement(query);
		pst.setInt(1, cityId);

		ResultSet rs = pst.executeQuery();
		boolean hasValues = false;
		while (rs.next()) {
			JSONObject movieObj = new JSONObject();

			movieObj.put("movieId", rs.getInt(1));
			movieObj.put("movie", rs.getString(2));
			movies.add(movieObj);
			hasValues = true;
		}
		pst.close();
		// hasValues separates an empty result, answered 204 with a text message, from a non-empty
		// list, answered 200 with the JSON array.
		if (!hasValues) {
			res.setStatus(204);
			res.getWriter().print("NO MOVIES FOUND");
		} else {
			res.setStatus(200);
			res.getWriter().print(movies);
		}

	}

	public void setServletRequest(HttpServletRequest obj) {
		this.req = obj;
	}

	public void setServletResponse(HttpServletResponse obj) {
		this.res = obj;
	}

}
