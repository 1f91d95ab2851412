/*
 * Keeps booking_date holding three consecutive days starting today, as ids 1 to 3. Dates are
 * written as day/month/two-digit year without leading zeros. The bookingDates action calls it
 * before every listing, and addticket and addseat then look dates up by those ids.
 */
package com.action;

import com.connection.GetConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class createDate {

    /**
     * Empties booking_date and fills it again. It holds the lock of createDate.class, as do the
     * actions that read booking_date, so none of them sees the table half filled.
     */
    public static synchronized void createFollowingDate() throws SQLException, ClassNotFoundException {
        Connection con = GetConnection.getConnection();
        Statement st = con.createStatement();
        PreparedStatement pst = con.prepareStatement("insert into booking_date values(?,?)");
        Date d = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        String dat = formatter.format(d);
        // Today's date is formatted and split back into numbers, so a day of "05" parses as 5 and
        // the stored text loses the zero.
        String[] dateArray = dat.split("/");
        System.out.print(Arrays.toString(dateArray));
        // The truncate runs before any insert, so the three rows written below replace the
        // previous ones rather than adding to them.
        st.execute("truncate table booking_date");
        int year = Integer.parseInt(dateArray[2]);
        int month = Integer.parseInt(dateArray[1]);
        int date = Integer.parseInt(dateArray[0]);

        // Each pass stores the current day and then advances it by one, rolling to day 1 of the
        // next month after the month's last day.
        for(int i = 1;i<=3;++i) {
            System.out.print(date);
            System.out.print(month);
            System.out.print(year);
            String currDate = date+"/"+month+"/"+year;
            pst.setInt(1, i);
            pst.setString(2, currDate);
            pst.execute();
            // Here I need to check the 31th date and adj the month and the year;
            if(month == 2) {
                // A two-digit year divisible by 4 but not by 100, or divisible by 400, lets
                // February reach day 29. Otherwise day 28 rolls over to day 1 of month 3.
                if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
                    if (date == 29) {
                        date = 1;
                        month = month + 1;
                    }
                    else {
                        date = date + 1;
                    }
                }
                else {
                    if(date == 28) {
                        date = 1;
                        month = month + 1;
                    }
                    else {
                        date = date + 1;
                    }
                }
            }
            else {
                // Months 4, 6, 9 and 11 end at day 30, and every other month ends at 31.
                if(month == 4 || month==6 || month==9 || month==11) {
                    if(date == 30) {
                        date = 1;
                        month = month+1;
                    }
                    else {
                        date = date+1;
                    }
                }
                else {
                    if(date == 31) {
                        date = 1;
                        month = month+1;
                    }
                    else {
                        date = date+1;
                    }
                }
            }

            // Advancing past day 31 of month 12 yields month 13, which wraps to month 1 with the
            // year increased by one.
            if( month == 13) {
                month =1;
                year = year+1;
            }
        }
        pst.close();
        st.close();

    }
}
