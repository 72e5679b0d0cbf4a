/*
 * Prints diagnostic messages to stdout only while the DEBUG constant is true; as set, it prints
 * nothing.
 */
package com.valvotra.middleware.log.util;

/**
 * @description: 调试日志输出
 */
public class DebugLog {

    private static final boolean DEBUG = false;

    public static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf(fmt + "%n", args);
        }
    }
}
