/*
 * Adds two private volatile Map fields to every type the agent builder hands over, and makes that
 * type implement EECComponent and RuntimeContext. Byte Buddy's FieldAccessor generates the
 * interface getters and setters, each reading or writing one of those fields.
 */
package com.valvotra.ty.eec.agent;

import com.valvotra.ty.eec.api.EECComponent;
import com.valvotra.ty.eec.api.RuntimeContext;
import com.valvotra.ty.eec.core.log.EECLog;

import java.util.Map;

import org.apache.skywalking.apm.dependencies.net.bytebuddy.agent.builder.AgentBuilder;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.description.type.TypeDescription;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.dynamic.DynamicType;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.implementation.FieldAccessor;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.jar.asm.Opcodes;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.utility.JavaModule;

public class Transformer implements AgentBuilder.Transformer {
    /**
     * The names of the generated fields; FieldAccessor.ofField looks them up by name, so each must
     * equal the name passed to defineField.
     */
    private static final String extField="extField";
    private static final String runtimeContext="runtimeContext";

    @Override
    public DynamicType.Builder<?> transform(DynamicType.Builder<?> builder, TypeDescription typeDescription, ClassLoader classLoader, JavaModule javaModule) {
        try {
            // Each implement is followed by its own intercept, so the accessors of EECComponent
            // bind to extField and those of RuntimeContext bind to runtimeContext. The field must
            // be defined before the intercept that names it.
            return builder.defineField(extField, Map.class, Opcodes.ACC_PRIVATE | Opcodes.ACC_VOLATILE)
                    .implement(EECComponent.class)
                    .intercept(FieldAccessor.ofField(extField))
                    .defineField(runtimeContext, Map.class, Opcodes.ACC_PRIVATE | Opcodes.ACC_VOLATILE)
                    .implement(RuntimeContext.class)
                    .intercept(FieldAccessor.ofField(runtimeContext));
        } catch (Exception e) {
            EECLog.error(e.getMessage(),e);
        }
        return null;
    }
}
