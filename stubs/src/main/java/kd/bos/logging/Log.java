/* Stand-in for the form platform, not the platform: a logger; writes to stderr only (stdout carries the host runner's output). */
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);
}
