/*
 * Wraps javax.naming.Context.lookup(String) in types that are or implement Context, and reports
 * the lookup name to JNDIManager. startLookup runs on entry, endLookup on a normal return, and
 * endWithException when onMethodExit sees ATHROW. visitCode places startFinally before the body.
 * visitMaxs adds a catch-all handler from there to the end that calls endLookup and rethrows, so
 * visitCode has to precede visitMaxs. getInstance gives each method a fresh aspect and thus a
 * fresh label.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class JNDIAspect extends BaseAspect implements Opcodes {

	// javax.naming.Context.lookup(String)
	private final static Object METHOD_LOOKUP_STRING=
		"lookup(java.lang.String)";

	public JNDIAspect(ApplicareEnterExitAdviceAdapter aea) {
		super(aea);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter aea) {
		return new JNDIAspect(aea);
	}
	

	private Label startFinally = new Label();
	

	public void onMethodEnter(ApplicareEnterExitAdviceAdapter aea) {

		if(aea.localName.equals(METHOD_LOOKUP_STRING)){
			// Slot 1 holds the String name, the first argument of an instance method.
			aea.visitVarInsn(ALOAD,1);
			aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/JNDIManager", "startLookup", "(Ljava/lang/String;)V");
		}
	}
	
public void visitCode(ApplicareEnterExitAdviceAdapter aea) {
		aea.visitLabel(startFinally);
	}
	
	public void visitMaxs(int maxStack, int maxLocals,ApplicareEnterExitAdviceAdapter aea) {

		Label endFinally = new Label();
		//try { ... } finally { ... }
		aea.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		//finally -> deploy { ... } throw e -> end profiling
		aea.visitLabel(endFinally);
		onFinally(ATHROW,aea);
		//throw e;
		aea.visitInsn(ATHROW);
	}

	
	public void onMethodExit(ApplicareEnterExitAdviceAdapter aea,int opcode) {
		
		if(aea.localName.equals(METHOD_LOOKUP_STRING)){
			
		if(opcode != ATHROW){
		//normal processing
			onFinally(opcode,aea);
		}else{
			//exception
			aea.dup();//duplicate exception
			aea.visitLdcInsn(aea.globalName);
			aea.swap();//exception on top of stack, next context name
			aea.visitVarInsn(ALOAD,1);
			aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/JNDIManager", "endWithException", "(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;)V");
		}
		}
	}

	
	private void onFinally(int opcode,ApplicareEnterExitAdviceAdapter aea) {
		if(aea.localName.equals(METHOD_LOOKUP_STRING)){
			aea.visitVarInsn(ALOAD,1);
			aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/JNDIManager", "endLookup", "(Ljava/lang/String;)V");
		}
	}
	
	
	@Override
	public boolean canProfileMethod(int access, String name, String desc,String signature, String[] exceptions,String globalName, String localName,ApplicareEnterExitAdviceAdapter aea) {
		
		
		if(isStatic(access)){
			return false;
		}

		
		if (localName.equals(METHOD_LOOKUP_STRING)){
			return true;
		}
		
		return false;
	}

	
	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getJNDIManager().setStatus(status);

	}
	
	@Override
	public boolean canProfile(Class<?> c) {
		// The name comparison ignores case; otherwise InterfaceUtil decides whether c implements
		// Context.
		if(!c.getName().equalsIgnoreCase("javax.naming.Context")
				&& !InterfaceUtil.isImplements(c,"javax.naming.Context")){
			return false;
		}

		return true;
	}


	@Override
	public boolean equals(Aspect a) {
		return a instanceof JNDIAspect;
	}

	
}
