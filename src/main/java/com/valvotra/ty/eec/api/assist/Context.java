/*
 * Read view of the current context: an extension list and a runtime map.
 */
package com.valvotra.ty.eec.api.assist;

import java.util.List;
import java.util.Map;

public interface Context{
    <T> List<T> getExtObject();
    Map<String, Object> getRuntimeContext();
}
