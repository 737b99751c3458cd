/*
 * Turns millisecond durations into clock text, and second-based timestamps into date strings.
 */
package com.renvafen.albums.selector.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeFormat {

    /**
     * 格式化时长(毫秒)
     */
    public static String formatDuration(int duration) {
        // Only durations strictly between zero and one day are formatted; zero, negative or
        // full-day values all yield the fixed text below.
        if (duration > 0 && duration < 86400000) {
            // Worked example: 3725000 ms gives 3725 s, hour 1, minute 62 % 60 = 2, second 5, so
            // "1:02:05"; 65000 ms has no hour and gives "01:05".
            int second = duration / 1000;
            int hour = second / 3600;
            int minute = second / 60 % 60;
            second = second % 60;

            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb, Locale.getDefault());
            if (hour > 0) {
                return formatter.format("%d:%02d:%02d", hour, minute, second).toString();
            } else {
                return formatter.format("%02d:%02d", minute, second).toString();
            }

        }
        return "24:00:00";
    }

    /**
     * 时间戳(秒)转日期
     */
    public static String formatDate(long timestamp) {
        if (timestamp <= 0) {
            return "1970-01-01";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The timestamp is in seconds and is scaled to milliseconds as a long, and the date is
        // formatted in the default time zone.
        return sdf.format(new Date(timestamp * 1000));
    }
}
