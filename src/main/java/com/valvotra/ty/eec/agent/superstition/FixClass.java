/*
 * Holds three fully qualified class names as a shared constant array.
 */
package com.valvotra.ty.eec.agent.superstition;

public class FixClass {
    public static final String[] clazz_array = new String[]{
            "cn.esign.ka.base.core.handling.UnifiedServiceHandle",
            "cn.esign.ka.base.core.handling.UnifiedRequest",
            "cn.esign.ka.base.core.handling.UnifiedOpenApiHandle"
    };
}
