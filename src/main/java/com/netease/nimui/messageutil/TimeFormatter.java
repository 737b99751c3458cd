/*
 * Formats message timestamps for display with Chinese day labels. formatSessionTime picks a label
 * from local-midnight boundaries. When isSameWeek says the date shares the current week it uses
 * getWeekdayName, and otherwise it uses a yyyy-MM-dd date. It then either appends HH:mm or, for
 * today, swaps in formatTimeOfDay's period-of-day text. Every method except isWithinOneMinute
 * first defers to PatchProxy and returns a patch's result when one handles the call.
 */
package com.netease.nimui.messageutil;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static String formatSessionTime(long targetTimeInMs, boolean isHHmm) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Long(targetTimeInMs),new Byte(isHHmm ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 10438, new Class[]{Long.TYPE,Boolean.TYPE}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            Date targetDate = new Date(targetTimeInMs);
            Date nowTime = new Date();
            String result;
            Calendar cal = Calendar.getInstance();
            // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; zeroing
            // them gives the start of today in the default time zone.
            cal.set(11, 0);
            cal.set(12, 0);
            cal.set(13, 0);
            cal.set(14, 0);
            Date zeroToday = cal.getTime();
            // 86400000 ms is one day, so the two boundaries are midnight yesterday and midnight
            // the day before.
            Date zeroYestoday = new Date(zeroToday.getTime() - 86400000);
            Date zeroBeforYestoday = new Date(zeroYestoday.getTime() - 86400000);
            // Labels are today, yesterday and the day before yesterday. Only the lower bound is
            // checked, so timestamps later than now also count as today.
            if (!targetDate.before(zeroToday)) {
                result = "今天";
            } else if (!targetDate.before(zeroYestoday)) {
                result = "昨天";
            } else if (!targetDate.before(zeroBeforYestoday)) {
                result = "前天";
            } else if (isSameWeek(targetDate, nowTime)) {
                result = getWeekdayName(targetDate);
            } else {
                result = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(targetDate);
            }
            String HHmmStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(targetDate);
            // With isHHmm, today's times become only the time of day, such as "下午 03:30", and
            // older dates keep just their label. Without it, " HH:mm" is appended to the label,
            // such as "昨天 14:05".
            if (isHHmm) {
                // return only sendTime if the message is from today
                if (!targetDate.before(zeroToday)) {
                    result = formatTimeOfDay(targetDate);
                }
            } else {
                result += " " + HHmmStr;

            }
            return result;
        }
    }

    public static String formatTimeOfDay(Date date) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{date}, null, changeQuickRedirect, true, 10439, new Class[]{Date.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            String result = "";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            SimpleDateFormat sdf0To11 = new SimpleDateFormat("KK:mm", Locale.getDefault());
            SimpleDateFormat sdf1To12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
            // Hour of day runs 0 to 23. Hours 0–4 are early morning and 5–11 morning, both with KK
            // (00–11). Hours 12–17 are afternoon and 18–23 evening, both with hh (01–12). So 15:30
            // gives "下午 03:30" and 12:10 gives "下午 12:10".
            int hour = calendar.get(11);
            if (hour >= 0 && hour < 5) {
                result = "凌晨 " + sdf0To11.format(date);
            } else if (hour >= 5 && hour < 12) {
                result = "上午 " + sdf0To11.format(date);
            } else if (hour >= 12 && hour < 18) {
                result = "下午 " + sdf1To12.format(date);
            } else if (hour >= 18 && hour < 24) {
                result = "晚上 " + sdf1To12.format(date);
            }
            return result;
        }
    }


    /**
     * True when the two times are less than 60000 ms apart in either order; times exactly one
     * minute apart give false.
     */
    public static boolean isWithinOneMinute(long startTime, long endTime) {
        long between = endTime - startTime;
        if (between < 0) {
            between = -between;
        }
        return between < 1000 * 60;
    }

    public static boolean isSameWeek(Date date1, Date date2) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{date1,date2}, null, changeQuickRedirect, true, 10441, new Class[]{Date.class,Date.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        } else {
            boolean same = true;
            Calendar subCalendar = Calendar.getInstance();
            Calendar curCalendar = Calendar.getInstance();
            subCalendar.setTime(date1);
            curCalendar.setTime(date2);
            // Fields 1, 2 and 3 are YEAR, MONTH and WEEK_OF_YEAR. Dates in the same year compare
            // their week numbers directly.
            int subYear = subCalendar.get(1) - curCalendar.get(1);
            if (subYear == 0) {
                if (subCalendar.get(3) != curCalendar.get(3)) {
                    same = false;
                }
            } else if (1 == subYear && 11 == curCalendar.get(2)) {
                if (subCalendar.get(3) != curCalendar.get(3)) {
                    same = false;
                }
            } else if (-1 == subYear && 11 == subCalendar.get(2)) {
                if (subCalendar.get(3) != curCalendar.get(3)) {
                    same = false;
                }
            } else {
                same = false;
            }
            return same;
        }
    }

    public static String getWeekdayName(Date date) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{date}, null, changeQuickRedirect, true, 10440, new Class[]{Date.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            String[] randomString = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the
            // Sunday-first name array.
            int dayForWeek = calendar.get(7);
            return randomString[dayForWeek - 1];
        }
    }

}
