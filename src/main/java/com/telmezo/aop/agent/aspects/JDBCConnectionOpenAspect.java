/*
 * Records connections handed out by DataSource implementations. On each normal return from an
 * instance getConnection method that returns an object, the returned object and the data source
 * are passed to JdbcConnectionContextManger.addConnection.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Opcodes;

public class JDBCConnectionOpenAspect extends BaseAspect {

	public JDBCConnectionOpenAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}
	
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new JDBCConnectionOpenAspect(mv);
	}
	
	@Override
	public void visitCode(ApplicareEnterExitAdviceAdapter mv) {
		//NA
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		//NA
	}
	
	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName,
			ApplicareEnterExitAdviceAdapter mv) {
		if (isStatic(access)) return false; 
		// A desc containing ')L' means an object return type: ()Ljava/sql/Connection; matches,
		// while an array return starts with '[' and does not.
		if (localName.startsWith("getConnection(") && desc.contains(")L")){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// Only ARETURN exits report, so a thrown exception records nothing. dup keeps the
		// connection for the return, and the copy plus this become the two arguments.
		if (opcode == Opcodes.ARETURN) {
			mv.dup();
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC,
					"com/telmezo/aop/shared/JdbcConnectionContextManger", "addConnection",
					"(Ljava/lang/Object;Ljavax/sql/DataSource;)V");
		}
	}
	
	@Override
	public boolean canProfile(Class<?> c) {
		return InterfaceUtil.isImplements(c, "javax.sql.DataSource");
	}
	
	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getJdbcConnectionContextManger().setStatus(status);
		
	}

	@Override
	public boolean equals(Aspect a) {
		return a instanceof JDBCConnectionOpenAspect;
	}
}
