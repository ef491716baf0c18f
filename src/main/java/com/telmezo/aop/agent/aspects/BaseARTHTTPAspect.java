/*
 * Advice for the average response time (ART) of requests whose request and response are the first
 * two arguments: on entry HttpContextManager.getArtContext(request, response) opens the thread's
 * record, every return calls endArtInvocation(request, response), and a catch-all handler over the
 * body passes the method's global name and the exception to endWithError before rethrowing it.
 * Subclasses choose the classes and methods.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;

import org.objectweb.asm.Label;

public abstract class BaseARTHTTPAspect extends BaseAspect {

	private Label startFinally = new Label();

	public BaseARTHTTPAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
		mv.visitVarInsn(ALOAD, 1);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/HttpContextManager", "getArtContext",
				"(Ljava/lang/Object;Ljava/lang/Object;)V");
		mv.visitLabel(startFinally);
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// A throw is ended with its error by the handler.
		if (opcode != ATHROW) {
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/HttpContextManager", "endArtInvocation",
					"(Ljava/lang/Object;Ljava/lang/Object;)V");
		}
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		Label endFinally = new Label();
		mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		// stack: exception -> exception, name, exception
		mv.dup();
		mv.visitLdcInsn(mv.globalName);
		mv.swap();
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/HttpContextManager", "endWithError",
				"(Ljava/lang/String;Ljava/lang/Object;)V");
		mv.visitInsn(ATHROW);
	}
}
