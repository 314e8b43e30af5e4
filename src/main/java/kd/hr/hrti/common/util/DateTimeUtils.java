/*
 * Date helpers for the talent forms: the user's date pattern and dates built from their parts.
 */
package kd.hr.hrti.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @desc 日期工具
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * 用户日期格式
     *
     * @return 新的日期格式对象（yyyy-MM-dd）
     */
    public static SimpleDateFormat getUserDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * 构造指定年月日零点的日期
     *
     * @param year 年
     * @param month 月（1-12）
     * @param day 日
     * @return 日期
     */
    public static Date userDefinedDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
