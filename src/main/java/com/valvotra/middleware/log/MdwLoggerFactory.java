/*
 * Hands out Logger instances, caching one JavaLoggingAdapter per combination of file pattern,
 * directory, logger name and limit flag. The Class overloads use the class's canonical name as the
 * logger name, and the overloads without a flag pass false.
 */
package com.valvotra.middleware.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 日志记录器工厂类
 */
public class MdwLoggerFactory {

    /**
     * Keyed by file pattern, directory, name and limit flag joined with "$"; entries are never
     * removed.
     */
    private static Map<String, Logger> loggerCache = new ConcurrentHashMap<>();

    /**
     * 返回一个 logger 记录器
     * @param loggerName logger 名称
     * @param fileNamePattern 输出的文件名称
     * @param dirName 日志输出的目录名称
     * @param enableLimit 是否启用日志限流
     * @return logger
     */
    public static Logger getLogger(String loggerName, String fileNamePattern, String dirName, boolean enableLimit) {
        // Example: pattern "rpc.log", dir "rpc", name "com.a.Foo", no limit gives
        // "rpc.log$rpc$com.a.Foo$false".
        String key = fileNamePattern + "$" + dirName + "$" + loggerName + "$" + enableLimit;
        Logger logger = loggerCache.get(key);
        if (logger == null) {
            // The recheck under the class lock makes the adapter constructor run once per key,
            // even when several threads miss the cache together.
            synchronized (MdwLoggerFactory.class) {
                logger = loggerCache.get(key);
                if (logger == null) {
                    logger = new JavaLoggingAdapter(loggerName, fileNamePattern, dirName, enableLimit);
                    loggerCache.put(key, logger);
                }
            }
        }
        return logger;
    }

    public static Logger getLogger(Class<?> loggerClass, String fileNamePattern, String dirName, boolean enableLimit){
        return getLogger(loggerClass.getCanonicalName(), fileNamePattern, dirName, enableLimit);
    }

    public static Logger getLogger(String loggerName, String fileNamePattern, String dirName) {
        return getLogger(loggerName, fileNamePattern, dirName, false);
    }

    public static Logger getLogger(Class<?> loggerClass, String fileNamePattern, String dirName) {
        return getLogger(loggerClass.getCanonicalName(), fileNamePattern, dirName, false);
    }
}
