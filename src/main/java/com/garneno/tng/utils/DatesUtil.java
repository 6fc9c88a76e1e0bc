/*
 * Date arithmetic in the device's default time zone: raw millisecond gaps, whole calendar-day
 * counts, and the first and last instant of the current day.
 */
package com.garneno.tng.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DatesUtil {

    /**
     * ms from first to second
     */
    public static long dateDiff(Date first, Date second) {
        return second.getTime() - first.getTime();
    }

    /**
     * Whole days from first to second, local time, floored (negative when second is earlier).
     */
    public static long getDiffDays(Date first, Date second) {
        TimeZone tz = TimeZone.getDefault();
        // Adds the change in zone offset so daylight saving does not skew the count. For example,
        // midnight to the next midnight across a spring-forward is 23 h raw, plus 1 h of offset,
        // giving 24 h and therefore 1 day.
        long diff = dateDiff(first, second) + tz.getOffset(second.getTime()) - tz.getOffset(first.getTime());
        // Floor rather than truncation, so a gap of -1 ms gives -1, not 0.
        return (long) Math.floor(diff / (24.0 * 60 * 60 * 1000));
    }

    /**
     * today 00:00:00.000
     */
    public static Date getDayBegin() {
        return today(0, 0, 0, 0);
    }

    /**
     * today 23:59:59.999
     */
    public static Date getDayEnd() {
        return today(23, 59, 59, 999);
    }

    private static Date today(int h, int m, int s, int ms) {
        // Current date in the default zone; only the time fields are replaced.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTime();
    }
}
