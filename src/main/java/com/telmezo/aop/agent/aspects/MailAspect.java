/*
 * Instruments sendMessage(javax.mail.Message, javax.mail.Address[]) on classes that InterfaceUtil
 * reports as extending javax.mail.Transport. It hands the message and its address array to
 * MailMonitorManager: sendMessage on entry and endMessage on every exit. The exit call is emitted
 * before each normal return. It is emitted again in a catch-all handler that visitMaxs spans from
 * the startFinally label placed by visitCode, after which the exception is rethrown. Matching
 * classes and methods are also printed to standard output.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class MailAspect extends BaseAspect implements Opcodes {

	// javax.mail.Transport.sendMessage(Message, Address[])
	private final static Object METHOD_SMTP=
		"sendMessage(javax.mail.Message,javax.mail.Address[])";

	public MailAspect(ApplicareEnterExitAdviceAdapter aea) {
		super(aea);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter aea) {
		return new MailAspect(aea);
	}
	

	private Label startFinally = new Label();
	

	public void onMethodEnter(ApplicareEnterExitAdviceAdapter aea) {

		if(aea.localName.equals(METHOD_SMTP)){
			// Slots 1 and 2 hold the Message and the Address[] of the instance method; the array
			// is passed as Object[], which array covariance allows.
			aea.visitVarInsn(ALOAD,1);
			aea.visitVarInsn(ALOAD,2);
			aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/MailMonitorManager", "sendMessage", "(Ljava/lang/Object;[Ljava/lang/Object;)V");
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
		// The exception is on the stack at handler entry; onFinally pushes two values and the
		// static call consumes both, leaving the exception for ATHROW.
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
		
		if(aea.localName.equals(METHOD_SMTP))
		{
			aea.visitVarInsn(ALOAD,1);
			aea.visitVarInsn(ALOAD,2);
			aea.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/MailMonitorManager", "endMessage", "(Ljava/lang/Object;[Ljava/lang/Object;)V");			
		}
	}
	
	
	@Override
	public boolean canProfileMethod(int access, String name, String desc,String signature, String[] exceptions,String globalName, String localName,ApplicareEnterExitAdviceAdapter aea) {
		
		
		if(isStatic(access)){
			return false;
		}

		
		if (localName.equals(METHOD_SMTP)){
			
			String logLine = "method:"+localName;
			System.out.println(logLine);
			return true;
		}
		
		return false;
	}

	
	@Override
	public void setStatus(boolean status) {
		// The status goes to the shared MailMonitorManager rather than to this instance, so it
		// affects every MailAspect.
		ApplicareAopManager.getInstance().getMailMonitorManager().setStatus(status);

	}
	
	@Override
	public boolean canProfile(Class<?> c) {
		if(InterfaceUtil.isExtends(c, "javax.mail.Transport")){
			System.out.println("implements dir context smtp:"+c.getName());
			return true;
		}

		return false;
	}


	@Override
	public boolean equals(Aspect a) {
		return a instanceof MailAspect;
	}

	
}
