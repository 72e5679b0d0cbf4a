/*
 * Adds an extension map to the runtime context map of instrumented objects.
 */
package com.valvotra.ty.eec.api;

import java.util.Map;

public interface EECComponent extends RuntimeContext {
    Map<String, Object> getExtField();
    void setExtField(Map<String, Object> extField);
}
