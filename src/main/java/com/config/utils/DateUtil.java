/*
 * Formats the current moment, or the moment one day or one month ahead, with a caller-supplied
 * pattern, and parses text back into a Calendar. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads; all use the default locale and time zone.
 */
package com.config.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

    /**
     * 获取当前日期
     *
     * @param format
     * @return
     */
    public static String getCurrentDate(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * 获取明天日期
     *
     * @param format
     * @return
     */
    public static String getNextDayDate(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 获取一个月后日期
     *
     * @return
     */
    public static String getNextMonthDate(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day of month, so from a 31st into a 30-day month the result is
        // the 30th.
        calendar.add(Calendar.MONTH, 1);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static Calendar getDateFromString(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        try {
            // On a ParseException the error is printed and the Calendar still holds the current
            // time from getInstance.
            calendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

}
