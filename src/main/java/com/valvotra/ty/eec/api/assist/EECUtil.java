/*
 * Keeps a set of extension field names in the runtime map of the current context, under one fixed
 * key. Both add and set create the set lazily.
 */
package com.valvotra.ty.eec.api.assist;

import com.valvotra.ty.eec.api.EECComponent;
import com.valvotra.ty.eec.api.EECContextAccessor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EECUtil {
    /**
     * The key of that set in the runtime map; any other value stored under it fails with a
     * ClassCastException when read as a set.
     */
    public static final String RETURN_VALUE_EXT_FIELD_SET="return-value.ext.field.set";

    public static void add(String... ext) {
        Map<String, Object> eecContext = EECContextAccessor.getContext().getRuntimeContext();
        // The unchecked cast returns null when the key is missing, and that starts a new HashSet.
        Set<String> set = ofT(eecContext.get(RETURN_VALUE_EXT_FIELD_SET));
        if (set == null) {
            set = new HashSet<>();
            eecContext.put(RETURN_VALUE_EXT_FIELD_SET, set);
        }
        // Duplicates are dropped. For example, add("a","b") followed by add("b") leaves {a, b}.
        set.addAll(Arrays.asList(ext));
    }

    public static Set<String> set() {
        Set<String> set = ofT(EECContextAccessor.getContext().getRuntimeContext().get(RETURN_VALUE_EXT_FIELD_SET));
        if (set == null) {
            set = new HashSet<>();
            EECContextAccessor.getContext().getRuntimeContext().put(RETURN_VALUE_EXT_FIELD_SET, set);
        }
        return set;
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the caller uses the result.
     */
    public static <T> T ofT(Object obj) {
        return (T) obj;
    }

    public static EECComponent of(Object obj) {
        return (EECComponent) obj;
    }
}
