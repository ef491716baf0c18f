/*
 * An aspect weaves advice into the methods of the classes it selects. A prototype (built with no
 * adapter) decides which classes (canProfile) and methods (canProfileMethod) it applies to;
 * getInstance then gives a fresh instance bound to one method's adapter, which receives the
 * adapter's callbacks while that method is rewritten: visitCode at the start of the body,
 * onMethodEnter after it, onMethodExit before each return or throw, visitMaxs after the body,
 * and start/endVisitMethodInsn around each call the body makes. setStatus switches the manager
 * that the woven code feeds; equals(Aspect) tells whether two prototypes weave the same thing.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.domain.AopConfig;

public interface Aspect {

	Aspect getInstance(ApplicareEnterExitAdviceAdapter mv);

	boolean canProfile(Class<?> c);

	boolean canProfile(Class<?> c, ClassLoader loader, AopConfig config);

	boolean canProfile(Class<?> c, byte[] classBytes, ClassLoader loader, AopConfig config);

	boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions,
			String globalName, String localName, ApplicareEnterExitAdviceAdapter mv);

	void visitCode(ApplicareEnterExitAdviceAdapter mv);

	void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv);

	void onMethodEnter(ApplicareEnterExitAdviceAdapter mv);

	void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode);

	void startVisitMethodInsn(int opcode, String owner, String name, String desc);

	void endVisitMethodInsn(int opcode, String owner, String name, String desc);

	void setStatus(boolean status);

	boolean equals(Aspect a);
}
