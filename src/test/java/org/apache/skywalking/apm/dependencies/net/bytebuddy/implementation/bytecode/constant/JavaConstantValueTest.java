/*
 * Checks that JavaConstantValue loads a constant, here a method type, with a single ldc of its
 * constant pool value and reports a stack growth of one slot.
 */
package org.apache.skywalking.apm.dependencies.net.bytebuddy.implementation.bytecode.constant;

import org.apache.skywalking.apm.dependencies.net.bytebuddy.implementation.bytecode.StackManipulation;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.jar.asm.MethodVisitor;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.jar.asm.Opcodes;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.utility.JavaConstant;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class JavaConstantValueTest {

    @Test
    public void loadsThePoolValueWithOneLdc() {
        JavaConstant constant = JavaConstant.MethodType.of(void.class, String.class);
        List<Object> loaded = new ArrayList<>();
        // Only visitLdcInsn is overridden, so the list collects ldc operands and any other
        // instruction is ignored.
        MethodVisitor visitor = new MethodVisitor(Opcodes.ASM7) {
            @Override
            public void visitLdcInsn(Object value) {
                loaded.add(value);
            }
        };

        StackManipulation.Size size = new JavaConstantValue(constant).apply(visitor, null);

        assertEquals(1, loaded.size());
        assertEquals(constant.asConstantPoolValue(), loaded.get(0));
        // Impact 1 and maximal size 1: the loaded method type takes one operand stack slot.
        assertEquals(1, size.getSizeImpact());
        assertEquals(1, size.getMaximalSize());
    }
}
