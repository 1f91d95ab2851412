/*
 * Opens one PostgreSQL connection on the first request and returns that same object on every later
 * call. The private constructor loads the driver and stores the connection in the static field,
 * and getConnection constructs an instance only for that side effect.
 */
package com.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class GetConnection{
    private static Connection con = null;
    private GetConnection() throws SQLException, ClassNotFoundException {
        String className = "org.postgresql.Driver";
        String url = "jdbc:postgresql://localhost/project";
        String username = "appuser";
        String password = "YOUR_DB_PASSWORD";
        Class.forName(className);
        con = DriverManager.getConnection(url, username, password);
    }
    public static Connection getConnection() throws SQLException, ClassNotFoundException {
        if (con == null) {
            new GetConnection();
        }
        return con;
    }
}
