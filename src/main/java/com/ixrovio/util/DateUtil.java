/*
 * Turns server timestamps in yyyyMMddHHmmss into display strings. Each public formatter goes
 * through str2Date and returns the input unchanged when it cannot be parsed. Relative labels come
 * from elapsed seconds. The today check uses daysBetween, which compares local midnights.
 */
package com.ixrovio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具. 服务器的时间格式为 yyyyMMddHHmmss (如 20160512093015)
 */
public class DateUtil {
    private static final String SERVER_FORMAT = "yyyyMMddHHmmss";
    private static final String[] CHINA_MONTHS = {"一", "二", "三", "四", "五", "六",
            "七", "八", "九", "十", "十一", "十二"};

    /** 服务器时间转为Date, 格式不对返回 null */
    public static Date str2Date(String str) {
        if (str == null) return null;
        try {
            return new SimpleDateFormat(SERVER_FORMAT).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 列表中显示的时间: 刚刚、N分钟前、N小时前、N天前, 再早显示日期
     */
    public static String getMapListTime(String time) {
        Date date = str2Date(time);
        if (date == null) return time;
        // Elapsed whole seconds; a time in the future gives a negative value and so falls into
        // "刚刚".
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) return "刚刚";
        if (diff < 3600) return diff / 60 + "分钟前";
        if (diff < 24 * 3600) return diff / 3600 + "小时前";
        // Example: 90000 s is at least 86400, so it gives 90000/86400 = 1, i.e. "1天前"; 604800 s (7
        // days) or more falls through to a date.
        if (diff < 7 * 24 * 3600) return diff / (24 * 3600) + "天前";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // The year is omitted only when it matches the current year.
        String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 服务器时间转为 yyyy-MM-dd HH:mm */
    public static String getStrToTime(String time) {
        Date date = str2Date(time);
        return date == null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /** 服务器时间转为 月日+时间: 今天只显示 HH:mm, 否则 MM月dd日 HH:mm */
    public static String getYRToTime(String time) {
        Date date = str2Date(time);
        if (date == null) return time;
        // "0" means the date falls on today's calendar day in the default time zone; the type
        // argument is not used.
        String pattern = daysBetween(new Date(), date, 0).equals("0") ? "HH:mm" : "MM月dd日 HH:mm";
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 两个时间相差的天数(按日历日计算, d1 - d2), 0: 同一天, 1: d2 是 d1 的前一天
     *
     * @param type 0: 天 (只用到天)
     */
    public static String daysBetween(Date d1, Date d2, int type) {
        // 四舍五入, 避免夏令时造成的误差
        long days = Math.round((startOfDay(d1) - startOfDay(d2)) / (24.0 * 3600 * 1000));
        return String.valueOf(days);
    }

    /**
     * Truncates to local midnight in the default time zone, so 23:59 yesterday against 00:01 today
     * differ by 1 day, while 00:01 and 23:59 on the same day differ by 0.
     */
    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 月份数字转中文, 如 "05" -> "五", 不是1到12返回 null */
    public static String getMonth2ChainMonth(String month) {
        try {
            int m = Integer.parseInt(month.trim());
            // m-1 maps 1..12 onto the array indexes; null input (trim throws), non-numeric text or
            // out-of-range values all end as null.
            return m >= 1 && m <= 12 ? CHINA_MONTHS[m - 1] : null;
        } catch (Exception e) {
            return null;
        }
    }
}
