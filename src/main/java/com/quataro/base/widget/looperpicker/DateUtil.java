/*
 * Small date helpers using the device clock and default calendar. getDateForString parses each
 * dash-separated part as an integer, so "07" gives 7 and a non-numeric part throws
 * NumberFormatException.
 */
package com.quataro.base.widget.looperpicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

    /**
     * "yyyy-MM-dd" as [year, month, day].
     */
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<>();
        for (String part : date.split("-")) {
            list.add(Integer.parseInt(part.trim()));
        }
        return list;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getToday() {
        // A fixed locale keeps the output independent of the device's locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
