/*
 * Tests the holder that IgnoreBase subclasses install. Without one, getContext still gives a
 * context with a runtime map, and added names are not kept. With one, names passed to EECUtil.add
 * are collected without duplicates.
 */
package com.valvotra.ty.eec.api;

import com.valvotra.ty.eec.api.assist.Context;
import com.valvotra.ty.eec.api.assist.EECContextHolder;
import com.valvotra.ty.eec.api.assist.EECUtil;
import com.valvotra.ty.eec.api.assist.IgnoreBase;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EECContextAccessorTest {

    /** Hands a holder in, as a caller of the library does. */
    static class Caller extends IgnoreBase {
        static void install(EECContextHolder contextHolder) {
            setHolder(contextHolder);
        }
    }

    @After
    public void removeHolder() {
        Caller.install(null);
    }

    @Test
    public void withoutAHolderThereIsAlwaysAContext() {
        assertNotNull(EECContextAccessor.getContext().getRuntimeContext());
        EECUtil.add("a");
        assertTrue(EECUtil.set().isEmpty());
    }

    @Test
    public void withAHolderNamesAreCollected() {
        Map<String, Object> runtime = new HashMap<>();
        // Every Context this holder returns shares the same runtime map, created before the holder
        // is installed.
        Caller.install(() -> new Context() {
            @Override
            public <T> List<T> getExtObject() {
                return new ArrayList<>();
            }

            @Override
            public Map<String, Object> getRuntimeContext() {
                return runtime;
            }
        });

        EECUtil.add("a", "b");
        EECUtil.add("a");

        // "a" was added twice but appears once in the expected set.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), EECUtil.set());
    }
}
