/*
 * Instruments the non-static send(javax.jms.Message) method of javax.jms.QueueSender and its
 * implementers. JMSManager.startMessage runs with the message on entry, and JMSManager.endMessage
 * runs with it on every exit. visitCode marks the start of the body with startFinally, and
 * onMethodEnter emits the start call. onMethodExit emits the end call before each normal return.
 * visitMaxs closes the body with a catch-all handler that emits the same end call and rethrows, so
 * visitCode must run before visitMaxs.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class JMSAspect extends BaseAspect implements Opcodes {

	// javax.jms.QueueSender.send(Message)
	private final static Object METHOD_QUEUE_SENDER=
		"send(javax.jms.Message)";

	public JMSAspect(ApplicareEnterExitAdviceAdapter aea) {
		super(aea);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter aea) {
		return new JMSAspect(aea);
	}
	

	private Label startFinally = new Label();
	
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter aea) {

		if(aea.localName.equals(METHOD_QUEUE_SENDER)){
			// Slot 1 holds the Message argument, because static methods are rejected and slot 0
			// holds this.
			aea.visitVarInsn(ALOAD,1);
			aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/JMSManager", "startMessage", "(Ljava/lang/Object;)V");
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
		// At handler entry the thrown exception is on the stack; onFinally pushes and consumes
		// only the message, so the exception is still there for the rethrow.
		onFinally(ATHROW,aea);
		//throw e;
		aea.visitInsn(ATHROW);
	
	}

	
	public void onMethodExit(ApplicareEnterExitAdviceAdapter aea,int opcode) {
		if (opcode != ATHROW) {
			onFinally(opcode,aea);
		}
	}

	
	private void onFinally(int opcode,ApplicareEnterExitAdviceAdapter aea) {
		
		if(aea.localName.equals(METHOD_QUEUE_SENDER))
		{
			aea.visitVarInsn(ALOAD,1);
			aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/JMSManager", "endMessage", "(Ljava/lang/Object;)V");			
		}
	}
	
	
	@Override
	public boolean canProfileMethod(int access, String name, String desc,String signature, String[] exceptions,String globalName, String localName,ApplicareEnterExitAdviceAdapter aea) {
		
		if(isStatic(access)){
			return false;
		}

		if (localName.equals(METHOD_QUEUE_SENDER)){
			return true;
		}
		return false;
	}

	
	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getJMSManager().setStatus(status);

	}
	
	@Override
	public boolean canProfile(Class<?> c) {
		if(!c.getName().equalsIgnoreCase("javax.jms.QueueSender")
				&& !InterfaceUtil.isImplements(c,"javax.jms.QueueSender")){
			return false;
		}

		return true;
	}


	@Override
	public boolean equals(Aspect a) {
		return a instanceof JMSAspect;
	}

	
}
