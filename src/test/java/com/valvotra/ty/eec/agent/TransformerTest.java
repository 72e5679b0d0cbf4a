/*
 * Applies Transformer directly to a ByteBuddy subclass of an empty class, with no agent involved,
 * and checks that the two map accessors keep separate values.
 */
package com.valvotra.ty.eec.agent;

import com.valvotra.ty.eec.api.EECComponent;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.ByteBuddy;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertSame;

public class TransformerTest {

    public static class Plain {
    }

    @Test
    public void backsEachAccessorPairWithItsOwnField() throws Exception {
        Class<?> enhanced = new Transformer()
                .transform(new ByteBuddy().subclass(Plain.class), null, null, null)
                .make()
                .load(getClass().getClassLoader())
                .getLoaded();
        EECComponent component = (EECComponent) enhanced.getDeclaredConstructor().newInstance();
        Map<String, Object> ext = Collections.singletonMap("ext", "value");
        Map<String, Object> runtime = Collections.singletonMap("trace", "42");

        component.setExtField(ext);
        component.setRuntimeContext(runtime);

        // assertSame requires each getter to return the very map its setter received, and shows
        // that the second setter did not overwrite the first field.
        assertSame(ext, component.getExtField());
        assertSame(runtime, component.getRuntimeContext());
    }
}
