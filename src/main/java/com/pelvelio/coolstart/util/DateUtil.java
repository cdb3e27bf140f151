/*
 * Static helpers that reformat date strings from the dash form into slash or Chinese
 * year-month-day forms, count the days between two dates, and format the current time. Each call
 * builds its own SimpleDateFormat in the default locale and time zone. The reformatting methods
 * print a parse failure and return null instead of throwing.
 */
package com.pelvelio.coolstart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String stringToDate(String dateString) {
        String dateText = null;
        try {
            // Single-letter M and d accept one- or two-digit fields and print without leading
            // zeros. The default parser is lenient, so out-of-range fields roll over rather than
            // fail.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            java.util.Date d = sdf.parse(dateString);
            sdf=new SimpleDateFormat("yyyy年M月d日");
            dateText = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateText;
    }

    public static String formatDate(String dateString) {
        String dateText = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            java.util.Date d = sdf.parse(dateString);
            sdf=new SimpleDateFormat("yyyy/M/d");
            dateText = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateText;
    }

    public static String StringToDateTime(String dateString) {
        String dateText = null;
        try {
            // The input needs the time part as well; a date-only string fails to parse and yields
            // null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
            java.util.Date d = sdf.parse(dateString);
            sdf=new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
            dateText = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateText;
    }
    //获取两个日期之间的天数
    public static int dateLeft(String startDate,String endDate) throws ParseException{

        // Unlike the other parsers, this one passes ParseException on to the caller.
        SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar c=java.util.Calendar.getInstance();
        c.setTime(myFmt.parse(startDate));//设置日期
        long startTime=c.getTimeInMillis();
        c.setTime(myFmt.parse(endDate));//设置日期
        long endTime=c.getTimeInMillis();

        // Gives whole days from startDate to endDate, truncated toward zero. Inputs ten days apart
        // give 10, and an endDate earlier than startDate gives a negative count.
        long between_days=(endTime-startTime)/(1000*3600*24);

        // Going through a string makes a count outside int range throw NumberFormatException.
        return  Integer.parseInt(String.valueOf(between_days));
    }

    public static  String getCurTime(){
        // Month and day are zero-padded here, unlike the single-letter patterns used elsewhere in
        // this class.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date   date   =   new   Date();
        return sdf.format(date);
    }
    //获取当前精确到时间具体到秒
    public static  String getCurrDatetime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
        Date   date   =   new   Date();
        return sdf.format(date);
    }
}
