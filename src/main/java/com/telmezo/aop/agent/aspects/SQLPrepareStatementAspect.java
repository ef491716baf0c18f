/*
 * Links each statement created by a JDBC Connection's prepareStatement or prepareCall to the SQL
 * text it was built from. It does so by calling ApplicareAopManager.setSql as the creating method
 * returns normally. No entry code or handler range is added.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

public class SQLPrepareStatementAspect extends BaseAspect {

	public SQLPrepareStatementAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new SQLPrepareStatementAspect(mv);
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
		if (isStatic(access)) {
			return false;
		}
		// The first parameter must be the SQL String, which lets onMethodExit load it from slot 1.
		// The return type must be a statement to fit the setSql descriptor.
		if ((localName.startsWith("prepareStatement(java.lang.String") || 
				localName.startsWith("prepareCall(java.lang.String")) && (desc.endsWith(")Ljava/sql/PreparedStatement;") || desc.endsWith(")Ljava/sql/CallableStatement;"))) {
			return true;
		}
		return false;
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// Only object returns are handled, so a method that throws records nothing.
		if (opcode == ARETURN) {
			// Stack trace starting from [stmt]. dup gives [stmt, stmt]. getInstance gives [stmt,
			// stmt, mgr]. swap gives [stmt, mgr, stmt]. Loading the SQL gives [stmt, mgr, stmt,
			// sql]. setSql consumes the top three, which leaves the returned statement.
			mv.dup();
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/ApplicareAopManager", "getInstance",
					"()Lcom/telmezo/aop/shared/ApplicareAopManager;");
			mv.swap();
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "com/telmezo/aop/shared/ApplicareAopManager", "setSql",
					"(Ljava/sql/PreparedStatement;Ljava/lang/String;)V");
			mv.dup();
		}
	}

	@Override
	public boolean canProfile(Class<?> c) {
		return InterfaceUtil.isImplements(c, "java.sql.Connection");
	}

	@Override
	public void setStatus(boolean status) {
		// Switches the status of the SQL context manager.
		ApplicareAopManager.getInstance().getSqlContextManager().setStatus(status);
	}

	@Override
	public boolean equals(Aspect aspect) {
		return aspect instanceof SQLPrepareStatementAspect;
	}
}
