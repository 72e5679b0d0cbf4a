/*
 * Adapts the Logger interface onto a java.util.logging logger looked up by name. Formatting and
 * output go through the inherited log method, along with a Handler shared by every adapter that
 * writes to the same directory and file pattern. The first adapter for a given key creates that
 * handler through createLoggingHandler and stores it in a static map, and later adapters reuse it.
 * Each logging method fetches the shared handler from the map at call time. A shutdown hook closes
 * every stored handler when the JVM exits.
 */
package com.valvotra.middleware.log;

import com.valvotra.middleware.log.jul.BaseJulLogger;
import com.valvotra.middleware.log.jul.Level;
import com.valvotra.middleware.log.util.LoggerLimiterFilter;
import com.valvotra.middleware.log.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;

class JavaLoggingAdapter extends BaseJulLogger implements Logger {

    /**
     * Serialises handler creation so that two constructors racing on the same key cannot both
     * create and store a handler.
     */
    private static final Object lock = new Object();
    /**
     * 数据结构, key = 日志文件全路径, value= 日志文件handler
     */
    private static Map<String, Handler> handlerMap = new ConcurrentHashMap<>();

    /**
     * Logger.getLogger returns one instance per name, so adapters with equal names share this
     * logger and its filter.
     */
    private final java.util.logging.Logger julLogger;

    /**
     * Log directory plus file name pattern; adapters that agree on both write through the same
     * handler.
     */
    private final String fileKey;

    private final String loggerName;

    static {
        // Registered once, when the class is initialised, so handlers created later are still
        // closed at JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (Handler value : handlerMap.values()) {
                value.close();
            }
        }));
    }

    public JavaLoggingAdapter(String loggerName, String fileNamePattern, String dirName) {
        this(loggerName, fileNamePattern, dirName, false);
    }

    public JavaLoggingAdapter(String loggerName, String fileNamePattern, String dirName, boolean enableLimit) {
        // The superclass constructor runs first, so its checks and setup happen before loggerName
        // is validated.
        super(fileNamePattern, dirName);
        if (StringUtil.isBlank(loggerName)) {
            throw new RuntimeException("loggerName 不能是空.");
        }
        this.loggerName = loggerName;
        julLogger = java.util.logging.Logger.getLogger(loggerName);
        if(enableLimit){
            // Replaces any filter already set on the shared JUL logger. The runtime class name
            // lets the filter find this adapter's frame in the stack and take the frame after it
            // as the caller.
            julLogger.setFilter(new LoggerLimiterFilter(julLogger, getClass().getCanonicalName()));
        }

        fileKey = getLogDir() + getFileNamePattern();
        // The unlocked check skips the lock once a handler exists, and the recheck under the lock
        // makes creation happen once per key; the handler is built with the first adapter's JUL
        // logger.
        if (!handlerMap.containsKey(fileKey)) {
            synchronized (lock) {
                if (!handlerMap.containsKey(fileKey)) {
                    handlerMap.put(fileKey, createLoggingHandler(julLogger));
                }
            }
        }
    }

    @Override
    public void info(String format, Object... arguments) {
        // The handler is looked up per call rather than cached in a field, so every adapter uses
        // whatever handler the map holds for its key.
        log(julLogger, handlerMap.get(fileKey), Level.INFO, format, arguments);
    }

    @Override
    public void info(String msg, Throwable e) {
        log(julLogger, handlerMap.get(fileKey), Level.INFO, msg, e);
    }

    @Override
    public void warn(String format, Object... arguments) {
        log(julLogger, handlerMap.get(fileKey), Level.WARNING, format, arguments);

    }

    @Override
    public void warn(String msg, Throwable e) {
        log(julLogger, handlerMap.get(fileKey), Level.WARNING, msg, e);
    }

    @Override
    public void trace(String format, Object... arguments) {
        log(julLogger, handlerMap.get(fileKey), Level.TRACE, format, arguments);
    }

    @Override
    public void trace(String msg, Throwable e) {
        log(julLogger, handlerMap.get(fileKey), Level.TRACE, msg, e);
    }

    @Override
    public void debug(String format, Object... arguments) {
        log(julLogger, handlerMap.get(fileKey), Level.DEBUG, format, arguments);
    }

    @Override
    public void debug(String msg, Throwable e) {
        log(julLogger, handlerMap.get(fileKey), Level.DEBUG, msg, e);
    }

    @Override
    public void error(String format, Object... arguments) {
        log(julLogger, handlerMap.get(fileKey), Level.ERROR, format, arguments);
    }

    @Override
    public void error(String msg, Throwable e) {
        log(julLogger, handlerMap.get(fileKey), Level.ERROR, msg, e);
    }

    @Override
    public String toString() {
        return "JavaLoggingAdapter{" +
                "loggerName ='" + loggerName + '\'' +
                '}';
    }
}
