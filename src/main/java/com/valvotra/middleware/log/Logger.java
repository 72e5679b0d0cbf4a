/*
 * Logging contract: each of five levels has a variant taking a format and arguments and a variant
 * taking a message and a Throwable. MdwLoggerFactory returns JavaLoggingAdapter instances of it.
 */
package com.valvotra.middleware.log;

/**
 * @description: 日志记录器
 */
public interface Logger {

    void info(final String format, final Object... arguments);

    void info(final String msg, Throwable e);

    void warn(final String format, final Object... arguments);

    void warn(final String msg, Throwable e);

    void trace(final String format, final Object... arguments);

    void trace(final String msg, Throwable e);

    void debug(final String format, final Object... arguments);

    void debug(final String msg, Throwable e);

    void error(final String format, final Object... arguments);

    void error(final String msg, Throwable e);
}
