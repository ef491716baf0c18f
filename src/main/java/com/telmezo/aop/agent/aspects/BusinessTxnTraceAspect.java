/*
 * Injects trace markers around methods. Entry calls BusinessTxnContextManager.startTrace with the
 * method's global name, and every exit calls endTrace, adding the thrown object when the method
 * ends by an exception. As in BusinessTxnAspect, normal returns go through onMethodExit while
 * exceptions go through a catch-all handler built by visitCode and visitMaxs. No arguments or
 * return values are recorded.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.domain.AopConfig;

import org.objectweb.asm.Opcodes;

public class BusinessTxnTraceAspect extends TraceAspect { 
	
	public BusinessTxnTraceAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}
	
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		   return new BusinessTxnTraceAspect(mv);
	}
	
	
	@Override
	public void visitCode(ApplicareEnterExitAdviceAdapter mv)
	{
		mv.visitLabel(startFinally);
	}
	
	@Override
	  public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		
		// wrap the method body in a catch-all handler that runs onFinally and rethrows
        org.objectweb.asm.Label endFinally = new org.objectweb.asm.Label();
        mv.visitTryCatchBlock(startFinally,  endFinally, endFinally, null);
        mv.visitLabel(endFinally);
        
        this.onFinally(Opcodes.ATHROW, mv);
        
        mv.visitInsn(Opcodes.ATHROW);
	}
	
	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
		mv.visitLdcInsn(mv.globalName);
	    mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                "com/telmezo/aop/shared/BusinessTxnContextManager", "startTrace", "(Ljava/lang/String;)V");
		
	}
	
	private void onFinally(int opcode, ApplicareEnterExitAdviceAdapter mv) {
		if (opcode == Opcodes.ATHROW)
		{
			// dup, ldc and swap leave throwable, name, throwable; endTrace(String, Object)
			// consumes two of them and the handler rethrows the last.
			mv.dup();
			mv.visitLdcInsn(mv.globalName);
			mv.swap();
			mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/telmezo/aop/shared/BusinessTxnContextManager",
                    "endTrace",
                    "(Ljava/lang/String;Ljava/lang/Object;)V");
		}
		else
		{
			mv.visitLdcInsn(mv.globalName);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/telmezo/aop/shared/BusinessTxnContextManager",
                    "endTrace",
                    "(Ljava/lang/String;)V");
		}
	}
	
	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// Explicit throws are covered by the handler from visitMaxs, so skipping them here keeps
		// endTrace to one call per exit.
		if (opcode != Opcodes.ATHROW)
        {
            this.onFinally(opcode, mv);
        }
		
	}

	@Override
	public boolean canProfile(Class<?> c) {
		// Selection rests on the inherited name-based check; the wider overloads below only defer
		// to it.
		return this.canProfile(c.getName());
	}
	
	@Override
	public boolean canProfile(Class<?> c, ClassLoader loader, AopConfig config) {
		boolean val = this.canProfile(c);
		if (!val) return false;
		
		return true;	
	}
	
	@Override
	public boolean canProfile(Class<?> c, byte[] classBytes, ClassLoader loader, AopConfig config) {
		boolean val = this.canProfile(c, loader, config);
		if (!val) return false;
		
			
		return true;
			
		
	}
	
	/**
	 * Does nothing, so no manager status is switched for this aspect.
	 */
	@Override
	public void setStatus(boolean status) {
		
	}
	

	@Override
	public boolean equals(Aspect a) {
		return a instanceof BusinessTxnTraceAspect;
	}

}
