/*
 * Each added level reuses the integer value of FINER, FINE or SEVERE, so JUL threshold checks
 * treat it exactly like that standard level.
 */
package com.valvotra.middleware.log.jul;

/**
 * @description: 日志级别, 在 JUL 级别之外加上 TRACE, DEBUG, ERROR
 */
public class Level extends java.util.logging.Level {

    public static final Level TRACE = new Level("TRACE", FINER.intValue());

    public static final Level DEBUG = new Level("DEBUG", FINE.intValue());

    public static final Level ERROR = new Level("ERROR", SEVERE.intValue());

    protected Level(String name, int value) {
        super(name, value);
    }
}
