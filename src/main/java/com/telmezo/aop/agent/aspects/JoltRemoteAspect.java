/*
 * Instruments every non-static method whose local name starts with call( in the class named
 * exactly bea.jolt.JoltRemoteService, and passes the receiving object to JoltContextManager.
 * getContext runs on entry and endInvocation on exit. Normal returns get the one-argument
 * endInvocation. The catch-all handler that visitMaxs installs from the startFinally label placed
 * by visitCode gets the two-argument form carrying the exception, then rethrows.
 */
package com.telmezo.aop.agent.aspects;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ATHROW;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;

import org.objectweb.asm.Label;

public class JoltRemoteAspect extends BaseAspect {

	private Label startFinally = new Label();

	public JoltRemoteAspect(ApplicareEnterExitAdviceAdapter aea) {
		super(aea);
	}
	
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter aea) {
		return new JoltRemoteAspect(aea);
	}

	public void visitCode(ApplicareEnterExitAdviceAdapter aea) {
		aea.visitLabel(startFinally);
	}
	
	public void visitMaxs(int maxStack, int maxLocals,ApplicareEnterExitAdviceAdapter aea) {

		Label endFinally = new Label();
		//try { ... } finally { ... }
		aea.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		//finally -> { ... } throw e -> end profiling
		aea.visitLabel(endFinally);
		onFinally(ATHROW,aea);
		//throw e;
		aea.visitInsn(ATHROW);
	}

	public boolean canProfileMethod(int access, String name, String desc,
			String sign, String[] exceptions, String globalName,
			String localName,ApplicareEnterExitAdviceAdapter aea) {

		if(isStatic(access)){
			return false;
		}

		
		if(localName.startsWith("call(")){
			return true;
		}

		return false;
	}
	
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter aea) {
		// Slot 0 is this; no local-name check is made here because canProfileMethod already admits
		// only call( methods.
		aea.visitVarInsn(ALOAD, 0);
		aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/JoltContextManager", "getContext", "(Ljava/lang/Object;)V");
	}

	public void onMethodExit(ApplicareEnterExitAdviceAdapter aea,int opcode) {
		if(opcode!=ATHROW){
			onFinally(opcode,aea);
		}
	}

	private void onFinally(int opcode,ApplicareEnterExitAdviceAdapter aea) {
		if (opcode == ATHROW) {
			// With [e] on the stack: dup gives [e,e], loading this gives [e,e,this] and swap gives
			// [e,this,e]. endInvocation(this, e) consumes two and leaves e for the ATHROW.
			aea.dup();
			aea.visitVarInsn(ALOAD, 0);
			aea.swap();
			aea.visitMethodInsn(INVOKESTATIC,"com/telmezo/aop/shared/JoltContextManager", "endInvocation", "(Ljava/lang/Object;Ljava/lang/Object;)V");			
		}else{
			aea.visitVarInsn(ALOAD, 0);
			aea.visitMethodInsn(INVOKESTATIC,"com/telmezo/aop/shared/JoltContextManager", "endInvocation", "(Ljava/lang/Object;)V");
		}
	}

	@Override
	public boolean canProfile(Class<?> c) {
		// Exact, case-sensitive name match, so classes with any other name, subclasses included,
		// are not instrumented.
		return c.getName().equals("bea.jolt.JoltRemoteService");
	}

	public void setStatus(boolean status) {
		// jolt is not requiring status. 
	}

	public boolean equals(Aspect a) {
		return a instanceof JoltRemoteAspect;
	}

}
