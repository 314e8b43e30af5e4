/* Stand-in for the form platform, not the platform: date helpers in the system time zone.
   The system maximum date is 2999-12-31 (an end date on or after it means "still running"). */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class HRDateTimeUtils {
    /** Whole units from start to end; unit "d" (calendar days) only. */
    public static long dateDiff(String unit, Date start, Date end) {
        if (!"d".equals(unit)) {
            throw new IllegalArgumentException("dateDiff unit " + unit);
        }
        return ChronoUnit.DAYS.between(day(start), day(end));
    }

    /** null for a null date. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date getSysMaxDate() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    /** The date at 00:00:00. */
    public static Date truncateDate(Date date) {
        return date == null ? null : toDate(day(date));
    }

    /** Whether the day of a is before the day of b (dates). */
    public static boolean dayBefore(Object a, Object b) {
        return day((Date) a).isBefore(day((Date) b));
    }

    /** Whether the day of a is after the day of b (dates). */
    public static boolean dayAfter(Object a, Object b) {
        return day((Date) a).isAfter(day((Date) b));
    }

    private static LocalDate day(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
