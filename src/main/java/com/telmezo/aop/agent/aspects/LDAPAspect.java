/*
 * Tracks directory operations on DirContext implementations for the method names in METHOD_LIST.
 * Entry reports the receiver's myProps table, the operation name and the first argument to
 * LDAPManager.startLookup. Each normal exit calls endLookup with the operation name. An explicit
 * throw calls endWithException with globalName, the exception and the first argument. As in
 * JNDIAspect, visitCode marks the body start and visitMaxs adds a catch-all handler that ends the
 * operation and rethrows.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/* Instruments directory context operations for LDAP monitoring. */

public class LDAPAspect extends BaseAspect implements Opcodes {

	public LDAPAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}
	/**
	 * Each entry is matched as a prefix followed by "(". So "search" covers every search overload,
	 * and "getSchema(" never matches getSchemaClassDefinition.
	 */
	private static final String[] METHOD_LIST = {

	"bind",

	"createSubcontext",

	"getAttributes",

	"getSchema",
	        
	"getSchemaClassDefinition", 
			    
	"modifyAttributes",

	"rebind",

	"search"

	};

	private Label startFinally = new Label();

	@Override
	public Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		return new LDAPAspect(mv);
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		for (String s : METHOD_LIST) {
			if (mv.localName.startsWith(s + "(")) {

				Label l0 = new Label();

				Label l1 = new Label();

				Label l2 = new Label();

				// The startLookup call sits in its own Throwable handler. That handler discards the
				// caught object and falls through to l3, so a failure while reporting
				// lets the instrumented body run on.
				mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Throwable");

				mv.visitLabel(l0);

				mv.visitVarInsn(ALOAD, 0); // this

				mv.visitFieldInsn(GETFIELD, "javax/naming/InitialContext", "myProps", "Ljava/util/Hashtable;"); // push myProps on stack

				mv.visitLdcInsn(s); // push method name on stack

				mv.visitVarInsn(ALOAD, 1); // 1st parameter on stack

				mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/LDAPManager", "startLookup", "(Ljava/util/Hashtable;Ljava/lang/String;Ljava/lang/Object;)V");

				mv.visitLabel(l1);

				Label l3 = new Label();

				mv.visitJumpInsn(GOTO, l3);

				mv.visitLabel(l2);

				mv.visitInsn(POP);

				mv.visitLabel(l3);
			}
		}

	}

	@Override
	public void visitCode(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		mv.visitLabel(startFinally);
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		Label endFinally = new Label();
		mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		// The empty name makes onFinally resolve the operation from localName, since this handler
		// is emitted once per method, outside any loop over METHOD_LIST.
		onFinally(ATHROW, mv, "");
		mv.visitInsn(ATHROW);
	}

	@Override
	public void onMethodExit(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// Because every entry is matched together with "(", at most one entry can match a given
		// localName, so exit code is emitted at most once.
		for (String s : METHOD_LIST) {
			if (mv.localName.startsWith(s + "(")) {
				if (opcode != ATHROW) {
					onFinally(opcode, mv, s);
				} else {
					mv.dup();
					mv.visitLdcInsn(mv.globalName);
					mv.swap();
					mv.visitVarInsn(ALOAD, 1);
					mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/LDAPManager", "endWithException", "(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)V");
				}
			}
		}

	}

	private void onFinally(int opcode, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv, String methodName) {
		// resolve the method name when called without one
		if ("".equals(methodName)) {
			for (String s : METHOD_LIST) {
				if (mv.localName.startsWith(s + "(")) {
					methodName = s;
					break;
				}
			}
		}

		mv.visitLdcInsn(methodName);
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/LDAPManager", "endLookup", "(Ljava/lang/String;)V");
	}

	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		if (isStatic(access))
			return false;
		for (String s : METHOD_LIST) {
			if (mv.localName.startsWith(s + "(")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getLdapManager().setStatus(status);
	}

	@Override
	public boolean canProfile(Class<?> c) {
		if (InterfaceUtil.isImplements(c, "javax.naming.directory.DirContext")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Aspect a) {
		return a instanceof LDAPAspect;
	}
}
