package com.ralvarix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time between two server date-times.
 */
public class DiffBtwnTwoDate {

    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns endDateTime minus serverTime in milliseconds, both in the server's
     * "yyyy-MM-dd HH:mm:ss" format, or 0 when either cannot be read.
     */
    public static long getDateDifferenceTambola(String endDateTime, String serverTime) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.US);
        try {
            Date end = format.parse(endDateTime);
            Date now = format.parse(serverTime);
            return end.getTime() - now.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
