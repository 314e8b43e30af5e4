/* Stand-in for the form platform, not the platform: makes loggers; warn/error go to stderr, info only with -Dhost.log=true. */
package kd.bos.logging;

/**
 * A Throwable argument is appended only as its toString text, with no stack trace, unlike the
 * platform's logger.
 */
public class LogFactory {
    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            public void info(String msg, Object... args) {
                if (Boolean.getBoolean("host.log")) {
                    print("INFO", msg, args);
                }
            }

            public void warn(String msg, Object... args) {
                print("WARN", msg, args);
            }

            public void error(String msg, Object... args) {
                print("ERROR", msg, args);
            }

            private void print(String level, String msg, Object[] args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ").append(msg);
                for (Object arg : args) {
                    int at = arg instanceof Throwable ? -1 : sb.indexOf("{}");
                    if (at < 0) {
                        sb.append(' ').append(arg);
                    } else {
                        sb.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println(sb);
            }
        };
    }
}
