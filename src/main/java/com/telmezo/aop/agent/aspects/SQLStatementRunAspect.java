/*
 * Instruments the execute, executeQuery and executeUpdate instance methods of java.sql.Statement
 * implementations so that SqlContextManager sees each SQL call begin and end. visitCode places a
 * start label at the top of the body, and visitMaxs closes a catch-all handler over that range, so
 * visitCode must run before visitMaxs and each method needs its own instance, which getInstance
 * provides. onMethodEnter passes the method's global name and SQL text to getContext.
 * endInvocation is called by onMethodExit on normal returns and by the handler on throws.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;

public class SQLStatementRunAspect extends BaseAspect
{
	/**
	 * Start of the catch-all range: placed by visitCode and read again by visitMaxs, so it is
	 * per-instance state that ties the two calls together.
	 */
	private Label startFinally = new Label();
	
	public SQLStatementRunAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
		super(mv);
	}

	public Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		return new SQLStatementRunAspect(mv);
	}

	public void visitCode(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		mv.visitLabel(this.startFinally);
	}

	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		Label endFinally = new Label();
		// A null type catches every Throwable, like a finally block, and the handler begins at
		// endFinally, right after the covered range.
		mv.visitTryCatchBlock(this.startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		
		// On entry to the handler the exception is on the stack; onFinally reports it and leaves
		// it there for the athrow (opcode 191) that rethrows it.
		onFinally(ATHROW, mv);
		
		mv.visitInsn(ATHROW);
	}

	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		if (isStatic(access))
		{
			return false;
		}
		
		// localName carries the parameter list, so each prefix matches every overload, e.g.
		// "executeQuery(java.lang.String)", while the open parenthesis keeps names such as
		// executeBatch from matching.
		if ((localName.startsWith("execute(")) || 
				(localName.startsWith("executeQuery(")) || 
				(localName.startsWith("executeUpdate(")))
		{
			// A matching method is accepted only when its throws list is non-empty.
			if ((exceptions != null) && (exceptions.length != 0))
			{
				String exception = exceptions[0];	
				
				if ("java/sql/SQLException".equals(exception)){	
					
				}else{

				}
				
				return true;
			}
		}

		return false;
	}

	public void onMethodEnter(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		// No-argument variants get their SQL text from ApplicareAopManager.getSql on this: the
		// stack goes name, manager, this, getSql leaves name and sql, and a second this completes
		// getContext's three arguments. Variants whose first argument is a String pass local 1 as
		// the SQL. Other descriptors get no enter call.
		if (mv.desc.startsWith("()"))	//PreparedStatement
		{
			mv.visitLdcInsn(mv.globalName);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/ApplicareAopManager", "getInstance", "()Lcom/telmezo/aop/shared/ApplicareAopManager;");
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "com/telmezo/aop/shared/ApplicareAopManager", "getSql", "(Ljava/sql/PreparedStatement;)Ljava/lang/String;");
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SqlContextManager", "getContext", "(Ljava/lang/String;Ljava/lang/String;Ljava/sql/PreparedStatement;)V");
		}else if (mv.desc.startsWith("(Ljava/lang/String;"))	//Statement
		{
			mv.visitLdcInsn(mv.globalName);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SqlContextManager", "getContext", "(Ljava/lang/String;Ljava/lang/String;Ljava/sql/Statement;)V");
		}
	}

	public void onMethodExit(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv, int opcode)
	{
		// Opcode 191 (athrow) exits are left to the handler built in visitMaxs, so skipping them
		// here avoids a second endInvocation.
		if (opcode != ATHROW)
		{
			onFinally(opcode, mv);
		}
	}

	private void onFinally(int opcode, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		if (opcode == ATHROW)
		{
			// Throw path stack trace: [ex], dup gives [ex, ex], the name gives [ex, ex, name],
			// swap gives [ex, name, ex]; endInvocation consumes the top two, leaving ex for the
			// rethrow.
			mv.dup();
			mv.visitLdcInsn(mv.globalName);
			mv.swap();
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SqlContextManager", "endInvocation", "(Ljava/lang/String;Ljava/lang/Object;)V");
		}
		else
		{
			// Normal returns report by name only, leaving any return value on the stack untouched.
			mv.visitLdcInsn(mv.globalName);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SqlContextManager", "endInvocation", "(Ljava/lang/String;)V");
		}
	}

	@Override
	public boolean canProfile(Class<?> c)
	{
		return InterfaceUtil.isImplements(c,"java.sql.Statement");
	}

	public void setStatus(boolean status)
	{
		// Toggles the shared SqlContextManager, not anything held by this instance.
		ApplicareAopManager.getInstance().getSqlContextManager().setStatus(status);
	}

	public boolean equals(Aspect a)
	{
		// Any two instances compare equal, whatever adapter they hold.
		return a instanceof SQLStatementRunAspect;
	}
}
