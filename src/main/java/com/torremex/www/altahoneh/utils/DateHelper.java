/*
 * Formats server timestamps such as "2018-03-05T13:19:53.307" for display, using formatters built
 * on each call with a locale from GlobalConstants.UserLanguage. Text is parsed after the T is
 * replaced by a space. convertDate renders milliseconds as "h:mm a" in the device's default time
 * zone.
 */
package com.torremex.www.altahoneh.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {


    public static String convertDate(long dateInMilliseconds) {
        return new SimpleDateFormat("h:mm a", new Locale(GlobalConstants.UserLanguage)).format(new Date(dateInMilliseconds));
    }

    public static String setCorrectDate(String myDate) {
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale(GlobalConstants.UserLanguage));
        SimpleDateFormat yyyyMMddSlash = new SimpleDateFormat("yyyy/MM/dd", new Locale(GlobalConstants.UserLanguage));

        String date = "";
        if (myDate != null) {
            date = myDate.replace("T", " ");

            try {
                // Parsing stops after the seconds, so ".307" is ignored and "2018-03-05
                // 13:19:53.307" becomes "2018/03/05". If parsing fails, the string is returned
                // with only the T replaced.
                date = yyyyMMddSlash.format(yyyyMMdd.parse(date.trim()));
            } catch (ParseException e) {
            }
        }

        return date;
    }

    /**
     * Treats the server time as UTC. It parses the time as local time, then adds the device's
     * offset; in a zone at +3 hours, 13:19 is shown as 4:19 PM. Null input gives an empty string.
     */
    public static String setCorrectTimeZone(String myDate) {

        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", new Locale(GlobalConstants.UserLanguage));

        long datetimestamp;

        TimeZone timeZone = TimeZone.getDefault();
        Date now = new Date();
        if (myDate != null) {
            myDate = myDate.replace("T", " ");
            //2018-03-05T13:19:53.307"  2018-03-05 13:19:53
            try {

                datetimestamp = yyyyMMdd.parse(myDate.trim()).getTime();
                // Whole hours only: integer division drops half-hour offsets. The offset is for
                // the current moment, not for the parsed date, so it can be an hour off across a
                // DST change.
                int offsetFromUtc = timeZone.getOffset(now.getTime()) / (60 * 60 * 1000);
                long offsetMillis = TimeUnit.HOURS.toMillis(offsetFromUtc);
                datetimestamp = datetimestamp + offsetMillis;

            } catch (ParseException e) {
                // Unparseable text shows the current time instead.
                datetimestamp = System.currentTimeMillis();
            }


        } else {
            return "";
        }

        return convertDate(datetimestamp);
    }

    /**
     * Same parsing, with no zone shift, so the time is shown as written. Unparseable text shows
     * the current time, and null gives an empty string.
     */
    public static String getDeliveryTime(String myDate) {

        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", new Locale(GlobalConstants.UserLanguage));

        long datetimestamp;

        if (myDate != null) {
        myDate = myDate.replace("T", " ");
            //2018-03-05T13:19:53.307"  2018-03-05 13:19:53
            try {

             datetimestamp = yyyyMMdd.parse(myDate.trim()).getTime();
            } catch (ParseException e) {
            datetimestamp = System.currentTimeMillis();
        }


    } else {
        return "";
    }

    return convertDate(datetimestamp);
}
}
