/*
 * At the exit of setStatus(int) on HttpServletResponse implementations, emits code that reads the
 * status back through getStatus. For codes of 400 and above it passes the response and the code to
 * HttpResponseManager.setRequest. canProfile and canProfileMethod choose the classes and the
 * single method, and onMethodExit repeats the method check before emitting.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class HTTPResponseAspects extends BaseAspect implements Opcodes {

	public HTTPResponseAspects(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new HTTPResponseAspects(mv);
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		if (mv.localName.startsWith("setStatus(int)")) {
			String owner = mv.className;
			owner = CollectionsAspect.replaceDot(owner);
			mv.visitVarInsn(ALOAD, 0);
			// getStatus runs on the receiver after the method body, so it sees the value just set;
			// the owner is the class name converted to slash form.
			mv.visitMethodInsn(INVOKEVIRTUAL, owner, "getStatus", "()I");
			// The status is stored in local slot 2 so it can be loaded for the comparison and
			// again as the argument.
			mv.visitVarInsn(ISTORE, 2);
			mv.visitVarInsn(ILOAD, 2);
			mv.visitIntInsn(SIPUSH, 400);
			Label l3 = new Label();
			// IF_ICMPLT jumps past the report when status < 400, so 404 is reported and 302 is
			// not.
			mv.visitJumpInsn(IF_ICMPLT, l3);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ILOAD, 2);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/HttpResponseManager", "setRequest", "(Ljava/lang/Object;I)V");
			mv.visitLabel(l3);
		}

	}

	@Override
	public void visitCode(ApplicareEnterExitAdviceAdapter mv) {
		// NA
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		// NA
	}

	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName,
			ApplicareEnterExitAdviceAdapter mv) {
		if (localName.startsWith("setStatus(int)"))
			return true;
		else
			return false;
	}

	@Override
	public boolean equals(Aspect a) {
		return a instanceof HTTPResponseAspects;
	}

	@Override
	public boolean canProfile(Class<?> c) {
		return InterfaceUtil.isImplements(c, "javax.servlet.http.HttpServletResponse");
	}

	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getHttpResponseContextManager().setStatus(status);
	}
}
