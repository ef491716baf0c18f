/*
 * ASM types the aspects use when they build arrays of boxed arguments.
 */
package com.telmezo.aop.agent;

import org.objectweb.asm.Type;

public class TypeUtils {

	public static final Type objectType = Type.getObjectType("java/lang/Object");
}
