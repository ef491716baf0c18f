/*
 * Times calls to methods chosen by a profiling expression, treating them as remote calls. Their
 * start and end are reported to RemoteCallContextManager under this aspect's name. Entry code
 * passes the global method name, the name and the boxed arguments. visitCode and visitMaxs wrap
 * the body in a catch-all handler, using the inherited startFinally label. The end call is
 * therefore emitted before normal returns and also on the exception path, before the throwable is
 * rethrown.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.agent.exp.Rule;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;

public class RemoteCallAspect extends MethodProfilingAspect {
	private String name;

	public RemoteCallAspect(String expression, String name) {
		super(expression);
		this.name = name;
	}

	public RemoteCallAspect(String expression, String name, Rule[] rules, ApplicareEnterExitAdviceAdapter mv) {
		super(expression, rules, mv);
		this.name = name;
	}

	@Override
	public boolean equals(Aspect aspect) {
		if (aspect instanceof RemoteCallAspect) {
			RemoteCallAspect other = (RemoteCallAspect) aspect;
			// Only the expression is compared, so two aspects with the same expression but
			// different names count as equal.
			return other.expression.equals(this.expression);
		}
		return false;
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		// Carries the expression, name and rules over into the per-method instance.
		return new RemoteCallAspect(this.expression, this.name, this.rules, mv);
	}

	@Override
	protected void onFinally(int opcode, ApplicareEnterExitAdviceAdapter mv) {
		// Both exit paths emit the same one-argument end call, and no throwable is passed. On the
		// exception path the exception stays on the stack for the ATHROW that follows.
		mv.visitLdcInsn(mv.globalName);
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RemoteCallContextManager", "end",
				"(Ljava/lang/String;)V");
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
		mv.visitLdcInsn(mv.globalName);
		mv.visitLdcInsn(this.name);
		mv.loadArgArray();
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RemoteCallContextManager", "start",
				"(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V");
	}

	@Override
	public void endVisitMethodInsn(int opcode, String owner, String name, String desc) {
	}

	@Override
	public void startVisitMethodInsn(int opcode, String owner, String name, String desc) {
	}

	@Override
	public void setStatus(boolean status) {
		// Status goes to the business transaction context manager, not to
		// RemoteCallContextManager.
		ApplicareAopManager.getInstance().getBusinessTxnContextManager().setStatus(status);
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		if (opcode != ATHROW) {
			onFinally(opcode, mv);
		}
	}

	@Override
	public void visitCode(ApplicareEnterExitAdviceAdapter mv) {
		mv.visitLabel(startFinally);
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		Label endFinally = new Label();
		mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		onFinally(ATHROW, mv);
		mv.visitInsn(ATHROW);
	}
}
