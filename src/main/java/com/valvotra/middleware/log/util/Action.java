/*
 * Callback that writes a deferred log entry, given its repeat count.
 */
package com.valvotra.middleware.log.util;

/**
 * @description: 延时日志的记录行为
 */
public interface Action {

    void log(int repeat);
}
