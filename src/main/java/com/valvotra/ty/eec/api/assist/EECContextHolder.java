/*
 * Supplies the Context that EECContextAccessor returns once a holder is registered.
 */
package com.valvotra.ty.eec.api.assist;

public interface EECContextHolder{
    Context getContext();
}
