/*
 * Holds the log location and output settings used by the JUL-based loggers. A static initializer
 * reads the configuration from LogConfigLoader once and resolves the base directory, which
 * defaults to logs/middleware under the user's home. It also validates the output type and reads
 * the charset, pid flag, size limit in megabytes and file count, printing each to stdout. Each
 * instance joins base directory, directory name and file pattern into a file path and creates the
 * directory, failing the constructor if that fails. It prints the path the first time that path is
 * seen in the process.
 */
package com.valvotra.middleware.log.jul;

import com.valvotra.middleware.log.util.LogConfigLoader;
import com.valvotra.middleware.log.util.StringUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * @description: 日志记录基础类
 */
class LogBase {

    /**
     * Configuration key for the base directory; a configured value gets a trailing separator added
     * if it lacks one.
     */
    public static final String LOG_BASE_DIR = "com.valvotra.middleware.log.baseDir";

    public static final String LOG_NAME_USE_PID = "com.valvotra.middleware.log.use.pid";

    public static final String LOG_OUTPUT_TYPE = "com.valvotra.middleware.log.output.type";

    public static final String LOG_CHARSET = "com.valvotra.middleware.log.charset";

    /**
     * Configuration key for the per-file size limit, in megabytes.
     */
    public static final String LOG_LIMIT = "com.valvotra.middleware.log.limit";

    /**
     * Configuration key read for the number of log files.
     */
    public static final String LOG_COUNT = "com.valvotra.middleware.log.charset.count";

    public static final String LOG_OUTPUT_TYPE_FILE = "file";

    public static final String LOG_OUTPUT_TYPE_CONSOLE = "console";

    public static final String LOG_CHARSET_UTF8 = "utf-8";

    /**
     * Always ends with a separator, since loadProperties passes it through addSeparator.
     */
    private static String logBaseDir;

    private static final String user_home = "user.home";

    private static final String default_logBaseDir = "logs/middleware";

    private static boolean logNameUsePid;

    private static String logOutputType;

    private static String logCharSet;

    /**
     * Megabytes; kept unless the configuration sets the limit key. getLimit converts it to bytes.
     */
    private static int limit = 500;

    /**
     * Kept unless the configuration sets the count key.
     */
    private static int count = 10;

    /**
     * 已经输出过提示的日志文件
     */
    static Set<String> announcedFileSet = new HashSet<>();

    /**
     * Base directory plus dirName plus a separator, so a file pattern can be appended directly.
     */
    private String logDirName;

    private String fileNamePattern;

    /**
     * 带路径的文件名称
     */
    private String finalFileName;

    static {
        // Runs once, before any instance exists, so every instance sees the same settings.
        loadProperties();
    }

    public LogBase(String fileNamePattern, String dirName) {
        if (StringUtil.isBlank(fileNamePattern) || StringUtil.isBlank(dirName)) {
            throw new RuntimeException(String.format("参数不能是 null, fileNamePattern = %s, logDirName = %s",
                    fileNamePattern, dirName));
        }
        // Example: base "/home/u/logs/middleware/" and dirName "rpc" give
        // "/home/u/logs/middleware/rpc/".
        this.logDirName = logBaseDir + dirName + File.separator;
        this.fileNamePattern = fileNamePattern;
        tryCreateDir();
        this.finalFileName = (this.logDirName + this.fileNamePattern);
        // Prints the announcement once per full file path, however many loggers share that file.
        if (!announcedFileSet.contains(finalFileName)) {
            announcedFileSet.add(finalFileName);
            System.out.println(String.format("INFO: ================= 日志文件: %s ================== ", finalFileName));
        }
    }

    private void tryCreateDir() {
        File file = new File(logDirName);
        if (!file.exists()) {
            boolean mkSuccess = file.mkdirs();
            if (!mkSuccess) {
                throw new RuntimeException("创建日志目录失败, 目录名称: " + logDirName);
            }
        }
    }

    /**
     * Each setting falls back to its default when its key is absent, and the result is printed.
     */
    private static void loadProperties() {
        Properties properties = LogConfigLoader.getProperties();
        // Example: with no configured value and home "/home/u", this yields
        // "/home/u/logs/middleware/".
        logBaseDir = addSeparator(properties
                .getProperty(LOG_BASE_DIR, addSeparator(System.getProperty(user_home)) + default_logBaseDir + File.separator));
        File dir = new File(logBaseDir);
        // Unlike tryCreateDir, a failure here only prints to stderr, so class initialisation still
        // completes.
        if (!dir.exists()) {
            boolean mkSuccess = dir.mkdirs();
            if (!mkSuccess) {
                System.err.println("ERROR: static create middleware log base directory error: " + logBaseDir);
            }
        }
        System.out.println("INFO: static middleware log base directory is: " + logBaseDir);

        logOutputType = properties.getProperty(LOG_OUTPUT_TYPE, LOG_OUTPUT_TYPE_FILE);

        // Any value other than file or console, compared without case, falls back to file; a
        // matching value keeps its original case.
        if (!LOG_OUTPUT_TYPE_FILE.equalsIgnoreCase(logOutputType)
                && !LOG_OUTPUT_TYPE_CONSOLE.equalsIgnoreCase(logOutputType)) {
            logOutputType = LOG_OUTPUT_TYPE_FILE;
        }
        System.out.println("INFO: static middleware log output type is: " + logOutputType);

        logCharSet = properties.getProperty(LOG_CHARSET, LOG_CHARSET_UTF8);
        System.out.println("INFO: static middleware log charset is: " + logCharSet);
        String usePid = properties.getProperty(LOG_NAME_USE_PID, "false");
        // Only "true", in any case, enables the flag; a missing key or any other value leaves it
        // false.
        logNameUsePid = "true".equalsIgnoreCase(usePid);
        System.out.println("INFO: static middleware log name use pid is: " + logNameUsePid);
        // A value that is not an integer makes parseInt throw inside the static initializer, so
        // class initialisation fails. The same holds for the count below.
        limit = properties.getProperty(LOG_LIMIT) == null ? limit : Integer.parseInt(properties.getProperty(LOG_LIMIT));
        System.out.println("INFO: static middleware log limit is : " + limit + "MB");
        count = properties.getProperty(LOG_COUNT) == null ? count : Integer.parseInt(properties.getProperty(LOG_COUNT));
        System.out.println("INFO: static middleware log count is : " + count);
    }

    /**
     * Example: "/tmp/logs" becomes "/tmp/logs/", and a path already ending in the separator is
     * returned unchanged.
     */
    public static String addSeparator(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        return dir;
    }

    public boolean isLogNameUsePid() {
        return logNameUsePid;
    }

    public String getLogDir() {
        return logDirName;
    }

    public String getFileNamePattern() {
        return fileNamePattern;
    }

    public String getFinalFileName() {
        return finalFileName;
    }

    public String getLogOutputType() {
        return logOutputType;
    }

    public static String getLogCharset() {
        return logCharSet;
    }

    /**
     * Megabytes to bytes: the default 500 gives 524,288,000. Limits of 2048 or more give
     * Integer.MAX_VALUE, the most a FileHandler takes.
     */
    public static int getLimit() {
        // The 1024L operand makes the product a long, so it is computed without int overflow
        // before the clamp.
        return (int) Math.min(limit * 1024L * 1024, Integer.MAX_VALUE);
    }

    public static int getCount() {
        return count;
    }
}
