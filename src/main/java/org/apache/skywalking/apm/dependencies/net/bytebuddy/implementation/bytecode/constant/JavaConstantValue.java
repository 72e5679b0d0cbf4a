/*
 * A Byte Buddy stack manipulation that loads one Java constant with a single LDC instruction. It
 * reports how much the operand stack grows, and its equality and hash depend only on the wrapped
 * constant.
 */
package org.apache.skywalking.apm.dependencies.net.bytebuddy.implementation.bytecode.constant;

import org.apache.skywalking.apm.dependencies.net.bytebuddy.build.HashCodeAndEqualsPlugin;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.implementation.Implementation;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.implementation.bytecode.StackManipulation;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.jar.asm.MethodVisitor;
import org.apache.skywalking.apm.dependencies.net.bytebuddy.utility.JavaConstant;

/**
 * A stack manipulation that loads a {@link JavaConstant} onto the operand stack.
 */
@HashCodeAndEqualsPlugin.Enhance
public class JavaConstantValue implements StackManipulation {

    /**
     * The represented Java constant.
     */
    private final JavaConstant javaConstant;

    /**
     * Creates a new Java constant value.
     *
     * @param javaConstant The represented Java constant.
     */
    public JavaConstantValue(JavaConstant javaConstant) {
        this.javaConstant = javaConstant;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValid() {
        // Every constant can be loaded this way, so there is no invalid case.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public Size apply(MethodVisitor methodVisitor, Implementation.Context implementationContext) {
        // asConstantPoolValue turns the constant into the form ASM accepts for LDC, such as a Type
        // or a Handle.
        methodVisitor.visitLdcInsn(javaConstant.asConstantPoolValue());
        // Long and double types take two stack slots and other types take one. toIncreasingSize
        // reports that growth, so a method type constant adds 1.
        return javaConstant.getType().getStackSize().toIncreasingSize();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // The class must match exactly, so a subclass holding the same constant is not equal.
        if (getClass() != other.getClass()) {
            return false;
        }
        return javaConstant.equals(((JavaConstantValue) other).javaConstant);
    }

    @Override
    public int hashCode() {
        // Keeps the usual 17/31 seed folded into a constant. For example, a constant with hash 5
        // gives 527 + 5 = 532.
        return 17 * 31 + javaConstant.hashCode();
    }
}
