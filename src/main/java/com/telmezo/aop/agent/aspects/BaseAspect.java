/*
 * Common base of the aspects: holds the method adapter an instance is bound to (null for a
 * prototype), passes the class checks down from the loader- and bytes-aware forms to
 * canProfile(Class), and gives no-op advice for every callback an aspect does not use. The
 * helpers push, dup, box and arrayStore emit through the bound adapter.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.domain.AopConfig;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public abstract class BaseAspect implements Aspect, Opcodes {

	protected ApplicareEnterExitAdviceAdapter mv;

	public BaseAspect(ApplicareEnterExitAdviceAdapter mv) {
		this.mv = mv;
	}

	protected boolean isStatic(int access) {
		return (access & ACC_STATIC) != 0;
	}

	protected boolean isPublic(int access) {
		return (access & ACC_PUBLIC) != 0;
	}

	public boolean canProfile(Class<?> c, ClassLoader loader, AopConfig config) {
		return canProfile(c);
	}

	public boolean canProfile(Class<?> c, byte[] classBytes, ClassLoader loader, AopConfig config) {
		return canProfile(c, loader, config);
	}

	public void visitCode(ApplicareEnterExitAdviceAdapter mv) {
	}

	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
	}

	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
	}

	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
	}

	public void startVisitMethodInsn(int opcode, String owner, String name, String desc) {
	}

	public void endVisitMethodInsn(int opcode, String owner, String name, String desc) {
	}

	public void setStatus(boolean status) {
	}

	protected void push(int value) {
		mv.push(value);
	}

	protected void dup() {
		mv.dup();
	}

	protected void box(Type type) {
		mv.box(type);
	}

	protected void arrayStore(Type type) {
		mv.arrayStore(type);
	}
}
