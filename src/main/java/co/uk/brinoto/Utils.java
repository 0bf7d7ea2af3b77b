/*
 * Static helpers that turn server date strings and comma-separated durations into values or text
 * for display.
 */
package co.uk.brinoto;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {


    public static Date str2date(String date) {


        // Expects slashes (yyyy/MM/dd HH:mm:ss), not the dashes that dateTo accepts. A string that
        // does not parse returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Date mDate = null;

        try {
             mDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mDate;

    }


    // date input should be a mysql datetime (yyyy-MM-dd HH:mm:ss)
    public static String dateTo(final String date, final String outformat) {

        // A null date becomes the text "null" through String.valueOf, fails to parse and returns
        // an empty string like any other bad input. Output uses UK locale names.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate;

        try {
            Calendar c = Calendar.getInstance();
            mDate = inputFormat.parse(String.valueOf(date));
            c.setTime(mDate);
            SimpleDateFormat sdf = new SimpleDateFormat(outformat, Locale.UK);
            return sdf.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String niceDuration(String duration) {


        // Expects days,hours,minutes as integers: "1,2,0" gives "1 day, 2 hours" and "0,0,1" gives
        // "1 minute". All zeros give an empty string, and fewer than three parts or a non-number
        // throws.
        String[] timebits = duration.split(",");

        String d = "";

        if (Integer.parseInt(timebits[0]) > 0) {
            d = timebits[0] + " day" + ((Integer.parseInt(timebits[0]) > 1) ? "s" : "");
        }

        if (Integer.parseInt(timebits[1]) > 0) {
            // The comma separator is added only once an earlier part has been written.
            d = d + ((d == "") ? "" : ", ") + timebits[1] + " hour" + ((Integer.parseInt(timebits[1]) > 1) ? "s" : "");
        }

        if (Integer.parseInt(timebits[2]) > 0) {
            d = d + ((d == "") ? "" : ", ") + timebits[2] + " minute" + ((Integer.parseInt(timebits[2]) > 1) ? "s" : "");
        }

        return d;

    }


}
