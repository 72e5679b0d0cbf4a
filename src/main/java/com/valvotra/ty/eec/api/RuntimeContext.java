/*
 * Getter and setter for a string-keyed runtime map, added to instrumented classes.
 */
package com.valvotra.ty.eec.api;

import java.util.Map;

public interface RuntimeContext {
    Map<String, Object> getRuntimeContext();
    void setRuntimeContext(Map<String, Object> runtimeContext);
}
