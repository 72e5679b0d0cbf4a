/*
 * Keeps the one static context holder that subclasses read and replace through setHolder.
 */
package com.valvotra.ty.eec.api.assist;

public class IgnoreBase {
    protected static EECContextHolder holder;

    protected static void setHolder(EECContextHolder contextHolder) {
        holder = contextHolder;
    }
}
