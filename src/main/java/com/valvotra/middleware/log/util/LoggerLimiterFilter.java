/*
 * A JUL Filter that rate-limits records through a LoggerLimiter of its own. For each record it
 * first sets the source class and method from the stack frame just above the adapter class. It
 * then hashes message, thread id, source class and method. The first record with a given hash in a
 * window passes and repeats are dropped. When the window slides, the deferred action logs a copy
 * whose message is prefixed with the repeat count. Copies are LogRecordExt instances, which the
 * filter always passes, so summaries are not limited again. Window capacity and shift come from
 * configuration, defaulting to 100 and 1.
 */
package com.valvotra.middleware.log.util;

import java.util.Objects;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * @description: Log limiter
 */
public class LoggerLimiterFilter implements Filter {

    /**
     * One per filter, so each filter has its own windows and scheduler thread.
     */
    private final LoggerLimiter limiter;

    /**
     * Summaries are sent back through this logger, so they pass through isLoggable again.
     */
    private final Logger logger;

    /**
     * Class name searched for in the stack; the frame after its first match is taken as the
     * caller.
     */
    private final String fqcn;


    /**
     * A shift of 1 gives 2-second windows.
     */
    private static final int DEFAULT_INTERVAL_SHIFT = 1;

    private static final int DEFAULT_LIMITER_SIZE = 100;

    private static final String PROP_INTERVAL_SHIFT = "com.valvotra.middleware.log.limiter.shift";

    private static final String PROP_LIMITER_SIZE = "com.valvotra.middleware.log.limiter.size";

    public LoggerLimiterFilter(Logger logger, String fqcn) {
        this.logger = logger;
        this.fqcn = fqcn;
        this.limiter = initLimiter();
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        // Summary copies pass unconditionally, so they are neither limited nor counted as repeats.
        if (record instanceof LogRecordExt) {
            return true;
        }
        // Done before hashing, so the hash and the output name the code that called the adapter
        // rather than the logging internals.
        decorate(record);
        // Parameters and any thrown exception are not hashed, and the thread id is, so equal
        // messages from different threads are limited separately.
        int hashcode = Objects.hash(record.getMessage(),
                record.getThreadID(),
                record.getSourceClassName(),
                record.getSourceMethodName()
        );
        DebugLog.log("message: %s, hashcode: %d", record.getMessage(), hashcode);
        // deferLog returns true for a repeat, which must be dropped; the action holds this record
        // until its window slides.
        return !limiter.deferLog(hashcode, (repeat) -> {
            LogRecord lr = decorate(repeat, record);
            logger.log(lr);
            DebugLog.log("defer log: %d", lr.hashCode());
        });
    }

    private LoggerLimiter initLimiter() {
        int limiterSize = getInteger(PROP_LIMITER_SIZE, DEFAULT_LIMITER_SIZE);
        int intervalShift = getInteger(PROP_INTERVAL_SHIFT, DEFAULT_INTERVAL_SHIFT);
        return new LoggerLimiter(limiterSize, intervalShift);
    }

    private int getInteger(String key, int defaultValue) {
        Properties properties = LogConfigLoader.getProperties();
        String value = properties.getProperty(key);
        // A missing key gives the default; a non-integer value prints an error and also gives the
        // default.
        if (null == value) return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            System.err.println("ERROR: config properties error. parse int for " + value);
        }
        return defaultValue;
    }

    private LogRecord decorate(int repeat, LogRecord record) {
        LogRecordExt ext = new LogRecordExt(record);
        // Example: a message "timeout" repeated 3 times becomes "(3) timeout".
        ext.setMessage("(" + repeat + ") " + record.getMessage());
        return ext;
    }

    /**
     * Marker type that isLoggable recognises as a summary copy.
     */
    private static class LogRecordExt extends LogRecord {

        public LogRecordExt(LogRecord record) {
            // Only the listed fields are copied; the time is not, so the copy carries the time it
            // was built, when the window slid.
            super(record.getLevel(), record.getMessage());
            setLoggerName(record.getLoggerName());
            setSourceClassName(record.getSourceClassName());
            setParameters(record.getParameters());
            setSequenceNumber(record.getSequenceNumber());
            setThreadID(record.getThreadID());
            setThrown(record.getThrown());
            setResourceBundle(record.getResourceBundle());
            setResourceBundleName(record.getResourceBundleName());
            setSourceMethodName(record.getSourceMethodName());
        }
    }

    private void decorate(LogRecord lr) {
        StackTraceElement trace = calcLocation(fqcn);
        // When the adapter class is not on the stack, the record keeps its source fields.
        if (null == trace) return;
        lr.setSourceClassName(trace.getClassName());
        lr.setSourceMethodName(trace.getMethodName());
    }

    private static StackTraceElement calcLocation(final String fqcn) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();

        String className;
        int found = 2; // we start at 2 because we know that 0 contains this method and further down the stack
        // we need to find the outer class, which means we need to go *up* the stack trace until
        // we find FQCN.
        for (; found < stackTrace.length; ++found) {
            className = stackTrace[found].getClassName();
            // Stops at the first frame belonging to fqcn, which is the adapter's logging method.
            if (fqcn.equals(className)) {
                break;
            }
        }
        // we need to get to the class after the FQCN in the stack trace
        if (found+1 < stackTrace.length) {
            return stackTrace[found+1];
        }
        return null;
    }
}
