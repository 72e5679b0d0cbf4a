/*
 * Key and value pair with package-private fields and no accessors.
 */
package com.valvotra.ty.eec.api.assist;

public class KV {
    String key;
    Object value;

    public KV(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
