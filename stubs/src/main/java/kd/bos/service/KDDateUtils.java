/* Stand-in for the form platform, not the platform: the system time zone is the JVM's default. */
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {
    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
