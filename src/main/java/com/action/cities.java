/*
 * Lists every row of the city table as a JSON array of objects with cityId and city. execute
 * simply hands the request to doGet.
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

public class cities implements ServletRequestAware, ServletResponseAware {
    private HttpServletRequest req;
    private HttpServletResponse res;

    public void execute() throws IOException, SQLException {
        doGet();
    }

    public void setServletRequest(HttpServletRequest obj) {
        this.req = obj;
    }

    public void setServletResponse(HttpServletResponse obj) {
        this.res = obj;
    }

    protected void doGet() throws IOException, SQLException {
        Connection con = null;
        JSONArray city = new JSONArray();

        // Any failure while connecting or reading logs the exception and ends with status 500 and
        // an empty body. It returns before the success status is set.
        try {
            con = GetConnection.getConnection();
            PreparedStatement pst = con.prepareStatement("select * from city");
            ResultSet rs = pst.executeQuery();

            while(rs.next()) {
                JSONObject cityObj = new JSONObject();
                // Both columns are read with getString, so the JSON holds cityId as text.
                cityObj.put("cityId", rs.getString(1));
                cityObj.put("city", rs.getString(2));
                city.add(cityObj);
            }
            pst.close();
        } catch (Exception e) {
			System.out.println(e);
			res.setStatus(500);
			return;
		}	
        res.setStatus(200);
        // The same array is echoed to standard output before being written as the response body.
        System.out.println(city);
        res.getWriter().print(city);
    }
}
