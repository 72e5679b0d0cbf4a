/*
 * Static wrappers pass info messages, and errors with their throwable, to one logger that is
 * obtained during class initialization and shared by every caller.
 */
package com.valvotra.ty.eec.core.log;

import com.valvotra.middleware.log.Logger;
import com.valvotra.middleware.log.MdwLoggerFactory;

/**
 * The agent's log: lines land under <baseDir>/eec/eec.log.
 */
public class EECLog {

    private static final Logger logger = MdwLoggerFactory.getLogger(EECLog.class, "eec.log", "eec");

    public static void info(String msg) {
        logger.info(msg);
    }

    public static void error(String msg, Throwable e) {
        logger.error(msg, e);
    }
}
