/*
 * Static helpers that parse, format and shift java.util.Date values, all built on SimpleDateFormat
 * and Calendar with Locale.CHINA. Each call creates its own SimpleDateFormat, so no formatter
 * state is shared between calls or threads. Strings go in and come out in the patterns of FORMATS,
 * while dateFormat(String) turns a timestamp into a relative description through inputDate. Each
 * method handles parse failures in its own way: some throw, some print the trace and return null
 * or false, and inputDate returns an empty string. The two standard-current-date methods change
 * the JVM default time zone as a side effect, and all later formatting in the process sees that
 * change.
 */
package com.pelvelio.coolstart.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {
    
    /**
     * getDateStrByOffsetDay falls back to index 0, and the current-timestamp methods use index 2.
     * The six patterns have distinct lengths (10, 16, 19, 5, 8, 7), which parseToDate(String)
     * relies on to pick exactly one of them.
     */
    public static final String[] FORMATS = {
        "yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss",
        "HH:mm", "HH:mm:ss", "yyyy-MM"};
    /**
     * 日期格式化为相对时间，较早的日期格式化为yyyy年MM月dd日
     * @param time
     * @return
     */
    public static String dateFormat(String time) throws RuntimeException{
        // Parses time as yyyy-MM-dd HH:mm:ss, padding a bare date with midnight. The yyyy年MM月dd日
        // pattern is used only for times 360 or more days old. Despite the declared exception,
        // this never throws: bad input yields an empty string.
        return inputDate("yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss", time);
    }
    
    /**
     * 转换时间格式
     * @param time
     * @param format
     * @return
     * @throws Exception
     */
    public static String dateFormat(String time, String format) throws Exception{
        // The input must match yyyy-MM-dd HH:mm:ss; a ParseException propagates to the caller
        // instead of being swallowed.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
        Date tempDate = sf.parse(time);
        SimpleDateFormat outFormat = new SimpleDateFormat(format, Locale.CHINA);
        return outFormat.format(tempDate);
    }
    
    /**
     * 比较时间加一天是否比系统时间大
     * @param time
     * @return  true: 大于 false:小于
     */
    public static Boolean dataCompare(String time){
        return getDataCompareDate(time);
    }
    /**
     * 比较时间加一天是否比系统时间大
     * @param time
     * @return  true: 大于 false:小于
     */
    private static Boolean getDataCompareDate(String time) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        Date sysdate;
        Boolean b;
        try {
            // Formatting now and parsing it back drops the time of day, giving today's midnight so
            // only calendar days are compared.
            sysdate = df.parse(df.format(new Date()));
            // DateFormat.parse(String) reads only the leading yyyy-MM-dd, so any trailing time
            // text in the input is ignored.
            Date comparedate = df.parse(time);
            // Adding one day and requiring strictly greater makes today or any later date true and
            // yesterday false, because yesterday's midnight plus 24 hours equals today's midnight.
            b = (comparedate.getTime() + 1000*60*60*24) > sysdate.getTime() ?  true : false;
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparsable input is reported as false after the stack trace is printed.
            b = false;
        }
        return b;
    }
    
    /**
     * 传入一个时间进行格式化，按距今的天数返回相对时间描述，解析失败时返回空字符串
     */
    private static String inputDate(String originalFormat, String format, String time) {
        String message = "";
        try {
            String s = time;
            // The reference length is 19 characters; shorter input, such as a bare 10-character
            // date, gets midnight appended so it matches the parse pattern.
            if(time.length() < "yyyy-MM-dd HH:MM:ss".length()) {
                s += " 00:00:00";
            }
            Date beginTime = new SimpleDateFormat(format, Locale.CHINA).parse(s);
            // Whole days elapsed, truncated toward zero: 47 hours gives 1, and anything under a
            // day on either side of now, including slightly future times, gives 0.
            long day = (System.currentTimeMillis() - beginTime.getTime()) / 1000 / 86400;
            // Buckets by elapsed days: 0 shows the clock time, 1 to 6 a day count, 7 to 13 one
            // week, 14 to 29 two weeks, 30 to 59 one month, 60 to 359 a yy/MM/dd date. Everything
            // else, including negative values for times more than a day ahead, uses
            // originalFormat.
            if (day == 0) {
                Calendar beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(beginTime);
                Calendar calendar = Calendar.getInstance();
                message = new SimpleDateFormat("HH:mm", Locale.CHINA).format(beginTime);
                // Under a day old but on a different day of the month means the previous calendar
                // day, e.g. 23:00 seen at 08:00 the next morning gets the yesterday prefix.
                if (beginCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
                    message = "昨天" + message;
                }
            } else if (day > 0 && day < 7) {
                message = day + "天前";
            } else if (day >= 7 && day < 14) {
                message = "一周前";
            } else if (day >= 14 && day < 30) {
                message = "两周前";
            } else if (day >= 30 && day < 60) {
                message = "一个月前";
            } else if (day >= 60 && day < 360) {
                message = new SimpleDateFormat("yy/MM/dd", Locale.CHINA).format(beginTime);
            } else {
                // originalFormat is the output pattern here, while format served only to parse the
                // input.
                message = new SimpleDateFormat(originalFormat, Locale.CHINA).format(beginTime);
            }
        } catch (Exception e) {
        }
        // Any failure, including a null time or unparsable text, leaves message empty, so callers
        // get an empty string rather than an exception.
        return message;
    }
    
    public static String messageTime(Long time) {
        return "";
    }
    
    /**
     * 根据某个日期的偏移量，返回指定格式的日期字符串 当format为空或者"" 则转为format=FORMATS[0],即形如xxxx-xx-xx的日期字符串
     * 
     * @param curDate 当前日期
     * @param offSet 日期的偏移量
     * @param format 日期显示格式
     * @return String
     */
    public static String getDateStrByOffsetDay(Date curDate, int offSet, String format) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(curDate);
        // Calendar.add rolls over month and year boundaries, so adding 1 to a month's last day
        // yields the next month's first day; a negative offset moves backward.
        ca.add(Calendar.DATE, offSet);
        SimpleDateFormat sdf;
        // A null or blank format falls back to FORMATS[0], giving a date without a time part.
        if (null == format || "".equals(format.trim()))
            sdf = new SimpleDateFormat(FORMATS[0], Locale.CHINA);
        else
            sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(ca.getTime());
    }
    
    /**
     * 根据某个日期的偏移量，返回Date
     * 
     * @param curDate 当前日期
     * @param offSet 日期的偏移量（天）
     * @return Date
     */
    public static Date getDateByOffsetDay(Date curDate, int offSet) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(curDate);
        ca.add(Calendar.DATE, offSet);
        // curDate itself is left unchanged; a new Date holding the shifted instant is returned.
        return ca.getTime();
    }
    
    /**
     * 根据某个时间的偏移量（小时），返回Date
     * 
     * @param curDate 当前日期
     * @param offSet 日期的偏移量(小时)
     * @return Date
     */
    public static Date getDateByOffsetHour(Date curDate, int offSet) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(curDate);
        // Calendar.add with HOUR shifts by whole hours, carrying into the date when midnight is
        // crossed.
        ca.add(Calendar.HOUR, offSet);
        return ca.getTime();
    }

    /**
     * 根据某个时间的偏移量（分钟），返回Date
     * 
     * @param curDate 偏移时间
     * @param offSet 时间偏移量（分钟）
     * @return DateTime
     */
    public static Date getDateByOffsetMinute(Date curDate, int offSet) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(curDate);
        ca.add(Calendar.MINUTE, offSet);
        return ca.getTime();
    }

    /**
     * 获取java Date 格式的当前日期，利用Calendar
     * 
     * @return 获取当前日期
     */
    public static Date getNow() {
        // Same instant as new Date(); the Calendar's zone does not change the returned value.
        return Calendar.getInstance().getTime();
    }

    /**
     * 获取标准的当前日期字符串
     * <p>
     * '2010-04-10 12:00:01'
     * </p>
     * 
     * @return 获取标准的当前日期字符串
     */
    public static String getStandardCurrentDateStr() {
        // Sets the JVM-wide default zone to GMT+8 before the formatter is built, because
        // SimpleDateFormat takes the default zone when constructed; the change stays in effect for
        // all later code.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATS[2], Locale.CHINA);
        return sdf.format(getStandardCurrentDate());
    }
    /**
     * 获取标准的当前日期（GMT+8）
     * 
     * @return 获取标准的当前日期
     */
    public static Date getStandardCurrentDate() {
        // The returned Date is an instant and is not shifted by the zone; only the default-zone
        // change persists.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    /**
     * 获取当前的时间字符串，字符串格式有format参数决定
     * 
     * @param format 日期显示格式指定
     * @return 字符串形式的当前时间
     */
    public static String getCurrentDateStr(String format) {
        // format must be a valid SimpleDateFormat pattern; an invalid one throws
        // IllegalArgumentException here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * 获取当前日期时间字符串
     * <p>
     * 获取的格式为 yyyy-MM-dd HH:mm:ss
     * 
     * @return 获取当前日期时间字符串
     */
    public static String getCurrentDateTimeStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMATS[2], Locale.CHINA);
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * 获取日期
     * @param dateString 字符型的日期
     * @param format 字符型的日期格式(yyyy-MM-dd/yyyy-MM-dd HH:mm/yyyy-MM-dd HH:mm:ss/HH:mm/HH:mm:ss/yyyy-MM)
     * @return Date 日期
     */
    public static Date parseToDate(String dateString, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date date = null;
        try {
            // Returns null when the text does not match the pattern; a null dateString throws from
            // trim() rather than returning null.
            date = simpleDateFormat.parse(dateString.trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
  
         
        return date;
    }
    
    /**
     * 获取日期
     * @param dateString 字符型的日期
     * @return Date 日期
     */
    public static Date parseToDate(String dateString) {
        String format = "";
        // Picks the pattern whose length equals the trimmed input's length; for example, a
        // 16-character input selects yyyy-MM-dd HH:mm and a 5-character one selects HH:mm.
        for(String formats : FORMATS) {
            if(dateString.trim().length() == formats.length()) {
                format = formats;
            }
        }
        
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date date = null;
        try {
            // A mismatch leaves date null after the stack trace is printed.
            date = simpleDateFormat.parse(dateString.trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
  
         
        return date;
    }
    
    /**
     * 获取时间间隔，根据类型不同，获取的时间间隔亦不同
     * 
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param diffType 间隔类型(时间类型：<br>
     *                 2=分钟<br>
     *                 3=小时<br>
     *                 4=天<br>
     *                 其他=秒<br>)
     * @return 时间间隔，开始时间晚于结束时间时返回-1
     */
    public static long getDateDiff(Date startDate, Date endDate, int diffType) {
        long diffVal = -1;
        // A start after the end returns -1 without any computing; equal dates give 0.
        if (startDate.after(endDate)) {
            return diffVal;
        }
        Calendar firstDay = Calendar.getInstance();
        Calendar lastDay = Calendar.getInstance();
        firstDay.setTime(startDate);
        lastDay.setTime(endDate);
        long fact = 1000;
        // fact is the unit's size in milliseconds: 1000 for seconds by default, times 60 for
        // minutes, 3600 for hours, 86400 for days.
        switch (diffType) {
            case 2:
                fact = fact * 60;
                break;
            case 3:
                fact = fact * 60 * 60;
                break;
            case 4:
                fact = fact * 24 * 60 * 60;
                break;
            default:
                break;
        }
        // Integer division truncates, so with diffType 3 two times 90 minutes apart give 5,400,000
        // / 3,600,000 = 1.
        diffVal = (lastDay.getTimeInMillis() - firstDay.getTimeInMillis()) / fact;
        return diffVal;
    }
    
    
    /**
     * 日期格式化
     * @param date
     * @param format
     * @return
     */
    public static String formatDate(Date date, String format){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        return simpleDateFormat.format(date);
    }
}
