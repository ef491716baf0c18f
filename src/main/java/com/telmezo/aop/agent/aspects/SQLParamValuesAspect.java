/*
 * Captures the values bound to a JDBC PreparedStatement by calling ApplicareAopManager.setSqlParam
 * on entry to each parameter setter. The call receives the statement plus all arguments boxed into
 * an array. No exit code and no handler range are added.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;

public class SQLParamValuesAspect extends BaseAspect {

	public SQLParamValuesAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new SQLParamValuesAspect(mv);
	}

	@Override
	public void visitCode(ApplicareEnterExitAdviceAdapter mv) {
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
	}

	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions,
			String globalName, String localName, ApplicareEnterExitAdviceAdapter mv) {
		if (!isPublic(access)) {
			return false;
		}
		if (isStatic(access)) {
			return false;
		}
		// Accepts public void setters whose signature contains (int, followed by a further
		// parameter. Example: setString(int,java.lang.String) qualifies, but a setter taking only
		// an int does not.
		if(localName.startsWith("set") && localName.indexOf("(int,") > -1 && desc.endsWith(")V")) {
			return true;
		}
		return false;
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
		// The stack before the call is [manager, this, args]. this can be passed as a
		// PreparedStatement because canProfile admits only implementors of that interface.
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/ApplicareAopManager", "getInstance",
				"()Lcom/telmezo/aop/shared/ApplicareAopManager;");
		mv.visitVarInsn(ALOAD, 0);
		mv.loadArgArray();
		mv.visitMethodInsn(INVOKEVIRTUAL, "com/telmezo/aop/shared/ApplicareAopManager", "setSqlParam",
				"(Ljava/sql/PreparedStatement;[Ljava/lang/Object;)V");
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
	}

	@Override
	public boolean canProfile(Class<?> c) {
		return InterfaceUtil.isImplements(c, "java.sql.PreparedStatement");
	}

	@Override
	public void setStatus(boolean status) {
	}

	@Override
	public boolean equals(Aspect aspect) {
		return aspect instanceof SQLParamValuesAspect;
	}
}
