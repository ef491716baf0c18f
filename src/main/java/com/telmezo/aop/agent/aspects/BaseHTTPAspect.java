/*
 * Advice for request-handling methods whose request and response are the first two arguments
 * (servlet service, a valve's invoke): on entry a new Object is kept in a local as this call's
 * reference and HttpContextManager.getContext(request, response, reference) opens the timing; every
 * return calls endInvocation with the same three values, and a catch-all handler over the body
 * does the same before rethrowing, so a failed request does not leave its context open on the
 * thread. Subclasses choose the classes and methods.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;
import org.objectweb.asm.Type;

public abstract class BaseHTTPAspect extends BaseAspect {

	private static final Type OBJECT_TYPE = Type.getType(Object.class);

	/**
	 * Start of the range the handler covers; placed after the entry advice, once the reference
	 * local holds its value.
	 */
	private Label startFinally = new Label();

	/**
	 * The local holding this call's reference object.
	 */
	private int refLocal;

	public BaseHTTPAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
		refLocal = mv.newLocal(OBJECT_TYPE);
		mv.visitTypeInsn(NEW, "java/lang/Object");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
		mv.storeLocal(refLocal);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitVarInsn(ALOAD, 2);
		mv.loadLocal(refLocal);
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/HttpContextManager", "getContext",
				"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");
		mv.visitLabel(startFinally);
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// A throw is ended by the handler, which covers every throw in the body.
		if (opcode != ATHROW) {
			endInvocation(mv);
		}
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		Label endFinally = new Label();
		mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		endInvocation(mv);
		mv.visitInsn(ATHROW);
	}

	private void endInvocation(ApplicareEnterExitAdviceAdapter mv) {
		mv.visitVarInsn(ALOAD, 1);
		mv.visitVarInsn(ALOAD, 2);
		mv.loadLocal(refLocal);
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/HttpContextManager", "endInvocation",
				"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");
	}

	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getHttpContextManager().setStatus(status);
	}
}
