/*
 * Existence checks run before data is served: a city, a movie offered in a city, a booking date, a
 * theatre showing a movie in a city, and a show of a movie at a theatre. Each check runs a
 * parameterized query and throws NotFound with a fixed message when no row comes back, returning
 * normally otherwise. One instance is shared through getValidation, and its methods are
 * synchronized so that only one check at a time uses the shared statement fields and the single
 * connection.
 */
package com.lordetia;

import com.connection.GetConnection;

import exception.NotFound;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Validation {
    /**
     * Initialized when the private constructor runs, so the first getValidation call also opens
     * the shared connection if none exists yet.
     */
    Connection con = GetConnection.getConnection();
    /**
     * pst and rs are shared by all checks, which run one at a time and close pst when they end.
     */
    PreparedStatement pst;
    ResultSet rs;
    static Validation validation=null;
    public synchronized void cityValidation(int cityId) throws SQLException, NotFound {
        try {
            String query = "Select * from city where city_id=?";
            pst = con.prepareStatement(query);
            pst.setInt(1, cityId);
            rs = pst.executeQuery();
            // Only whether a row exists matters; no column is read.
            if (!rs.next()) {
                throw new NotFound("CITY NOT FOUND");
            }
        }
        catch (NotFound nt){
            throw nt;
        }
        catch(Exception e){
            throw e;
        }
        finally {
            if (pst != null) {
                pst.close();
            }
        }
    }
    public synchronized void movieValidation(int cityId, int movieId) throws SQLException, NotFound {
        try {
            // The movie must be linked to the city through movie_city, not merely exist.
            String query = "select m.movie_id,m.movie_name from movie_city mc inner join movie m on m.movie_id=mc.movie_id where city_id=? and m.movie_id=?";
            pst = con.prepareStatement(query);
            pst.setInt(1, cityId);
            pst.setInt(2, movieId);
            rs = pst.executeQuery();
            if (!rs.next()) {
                throw new NotFound("MOVIE NOT FOUND");
            }
        }
        catch (NotFound nt){
            throw nt;
        }
        catch(Exception e){
            throw e;
        }
        finally {
            if (pst != null) {
                pst.close();
            }
        }
    }
    public synchronized void dateValidation(int dateId) throws SQLException, NotFound {
        try {
            String query = "Select * from booking_date where date_Id=?";
            pst = con.prepareStatement(query);
            pst.setInt(1, dateId);
            rs = pst.executeQuery();
            if (!rs.next()) {
                throw new NotFound("INVALID DATE");
            }
        }
        catch (NotFound nt){
            throw nt;
        }
        catch(Exception e){
            throw e;
        }
        finally {
            if (pst != null) {
                pst.close();
            }
        }
    }
    public synchronized void theatreValidation(int movieId,int cityId,int theatreId) throws SQLException, NotFound {
        try {
            // Same join as the theatre list, narrowed to one theatre id.
            String query = "select distinct(t.theatre_id), theatre_name from show s inner join theatre t on s.theatre_id=t.theatre_id inner join movie m on s.movie_id=m.movie_id where s.movie_id=? and city_id=? and t.theatre_id=?";
            pst = con.prepareStatement(query);
            pst.setInt(1,movieId);
            pst.setInt(2,cityId);
            pst.setInt(3,theatreId);
            rs = pst.executeQuery();
            if(!rs.next()){
                throw new NotFound("THEATRE NOT FOUND");
            }
        }
        catch (NotFound nt){
            throw nt;
        }
        catch(Exception e){
            throw e;
        }
        finally {
            if (pst != null) {
                pst.close();
            }
        }
    }
    public synchronized void showValidation(int movieId,int cityId, int theatreId, int showId) throws SQLException, NotFound {
        try {
            // cityId is accepted but not used; the query matches theatre, movie and show ids.
            String query="select s.show_id,st.show_time from  show s  inner join show_time st on s.show_time_id=st.show_time_id where theatre_id=? and movie_id=? and show_id=?";
            pst = con.prepareStatement(query);
            // Placeholders follow the SQL order of theatre, movie, show, not the argument order.
            pst.setInt(1,theatreId);
            pst.setInt(2,movieId);
            pst.setInt(3,showId);
            rs = pst.executeQuery();
            if(!rs.next()){
                throw new NotFound("SHOW NOT FOUND");
            }
        }
        catch (NotFound nt){
            throw nt;
        }
        catch(Exception e){
            throw e;
        }
        finally {
            if (pst != null) {
                pst.close();
            }
        }
    }
    /**
     * Creates the instance on the first call and returns it on every later call.
     */
    public static Validation getValidation() throws SQLException, ClassNotFoundException {
        if(validation==null){
            validation=new Validation();
        }
        return validation;
    }
    private Validation() throws SQLException, ClassNotFoundException {
    }
}
