package com.valvotra.middleware.log.jul;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * @description: 基于 java.util.logging 的日志记录
 */
public abstract class BaseJulLogger extends LogBase {

    public BaseJulLogger(String fileNamePattern, String dirName) {
        super(fileNamePattern, dirName);
    }

    /**
     * Console or file handler by the output type; it is added to julLogger, which stops handing
     * records to its parent handlers.
     */
    protected Handler createLoggingHandler(java.util.logging.Logger julLogger) {
        try {
            Handler handler;
            if (LOG_OUTPUT_TYPE_CONSOLE.equalsIgnoreCase(getLogOutputType())) {
                handler = new ConsoleHandler();
            } else {
                String fileName = getFinalFileName();
                if (isLogNameUsePid()) {
                    fileName = fileName + "." + ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
                }
                handler = new FileHandler(fileName, getLimit(), getCount(), true);
            }
            handler.setEncoding(getLogCharset());
            handler.setLevel(java.util.logging.Level.ALL);
            handler.setFormatter(new LineFormatter());
            julLogger.setUseParentHandlers(false);
            julLogger.addHandler(handler);
            return handler;
        } catch (Exception e) {
            throw new RuntimeException("创建日志 handler 失败, 文件: " + getFinalFileName(), e);
        }
    }

    /**
     * The template stays the record's message and the arguments are its parameters; the JUL
     * logger's level and filter decide whether it is written.
     */
    protected void log(java.util.logging.Logger julLogger, Handler handler, java.util.logging.Level level,
                       String format, Object... arguments) {
        LogRecord record = newRecord(julLogger, handler, level, format);
        record.setParameters(arguments);
        julLogger.log(record);
    }

    protected void log(java.util.logging.Logger julLogger, Handler handler, java.util.logging.Level level,
                       String msg, Throwable e) {
        LogRecord record = newRecord(julLogger, handler, level, msg);
        record.setThrown(e);
        julLogger.log(record);
    }

    private LogRecord newRecord(java.util.logging.Logger julLogger, Handler handler, java.util.logging.Level level,
                                String msg) {
        // Another logger name on the same file shares the one handler.
        synchronized (julLogger) {
            if (!Arrays.asList(julLogger.getHandlers()).contains(handler)) {
                julLogger.setUseParentHandlers(false);
                julLogger.addHandler(handler);
            }
        }
        LogRecord record = new LogRecord(level, msg);
        record.setLoggerName(julLogger.getName());
        return record;
    }

    /**
     * One line a record: time, level, logger name and message, then the stack trace of a thrown.
     */
    private static class LineFormatter extends Formatter {

        @Override
        public String format(LogRecord record) {
            StringBuilder sb = new StringBuilder(String.format("%1$tF %1$tT.%1$tL %2$s [%3$s] %4$s%n",
                    record.getMillis(), record.getLevel().getName(), record.getLoggerName(),
                    formatMessage(record)));
            if (record.getThrown() != null) {
                StringWriter sw = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(sw));
                sb.append(sw);
            }
            return sb.toString();
        }

        /**
         * Replaces each {} by the next parameter; a {} with no parameter left stays as written.
         */
        @Override
        public String formatMessage(LogRecord record) {
            String template = record.getMessage();
            Object[] arguments = record.getParameters();
            if (template == null || arguments == null) {
                return template;
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int at;
            for (int i = 0; i < arguments.length && (at = template.indexOf("{}", from)) >= 0; i++) {
                sb.append(template, from, at).append(arguments[i]);
                from = at + 2;
            }
            return sb.append(template.substring(from)).toString();
        }
    }
}
