/*
 * Writes each message to standard output and to EECLog's info level.
 */
package com.valvotra.ty.eec.core;

import com.valvotra.ty.eec.core.log.EECLog;

public class SuperstitionPrinter {
    public static void superstition(String message) {
        System.out.println(message);
        EECLog.info(message);
    }
}
