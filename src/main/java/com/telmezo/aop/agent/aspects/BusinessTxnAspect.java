/*
 * Injects bytecode that reports business transactions. At method entry it passes the method's
 * global name and argument array to BusinessTxnContextManager.start. At every exit it reports the
 * return value, if there is one, and then calls end. Normal returns go through onMethodExit, while
 * exceptions go through a catch-all handler that visitCode and visitMaxs wrap around the whole
 * body, so each exit is reported once. getInstance makes a copy for each method adapter that
 * shares the matching expression and rules.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.agent.exp.Rule;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Opcodes;

public class BusinessTxnAspect extends MethodProfilingAspect {
	
	public BusinessTxnAspect(String expression) {
		super(expression);
	}
	
	public BusinessTxnAspect(String expression, Rule[] rules, ApplicareEnterExitAdviceAdapter mv) {
		super(expression, rules, mv);
	}
	
	@Override
	public boolean equals(Aspect a) {
		if(a instanceof BusinessTxnAspect) {
			BusinessTxnAspect m = (BusinessTxnAspect)a;
			// Two aspects match when they carry the same expression string; the rules and the
			// adapter are not compared.
			return m.expression.equals(this.expression);
		}
		return false;
	}
	
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		   // The per-method copy keeps this prototype's expression and rules and is bound to the
		   // given method adapter.
		   return new BusinessTxnAspect(this.expression, this.rules, mv);
	}
	

    @Override
    protected void onFinally(int opcode, ApplicareEnterExitAdviceAdapter mv) {
          // ATHROW is passed only by the handler in visitMaxs, where the caught throwable is on
          // top of the stack.
          if (opcode == Opcodes.ATHROW)
          {
              // on stack -> throwable
                mv.dup();
                // ldc followed by swap puts the name beneath the copy, so the stack reads
                // throwable, name, throwable, which is the argument order end(String, Object)
                // expects.
                mv.visitLdcInsn(mv.globalName);
                mv.swap();
                // if there was an exception thrown then it will now be on the stack twice,
                // once for the method call below and once to be rethrown at the end of this
                // method
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                            "com/telmezo/aop/shared/BusinessTxnContextManager",
                            "end",
                            "(Ljava/lang/String;Ljava/lang/Object;)V");
          }
          else
          {
                // Any return value is on top of the stack here, and each branch duplicates it
                // before reporting so the original return instruction still has its value.
                // Descriptors ending in ')V' have nothing to report.
                if (mv.desc.endsWith(")V"))
                {
                      //nothing
                }
                else if (mv.desc.endsWith(";"))
                {
                      // it's a reference, we don't care what type it is
                      // dup the reference off the top of the stack
                      // so that it is available to return
                      mv.dup();
                      mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                                "com/telmezo/aop/shared/BusinessTxnContextManager",
                                "returnValue",
                                "(Ljava/lang/Object;)V");
                      
                }
                else
                {
                      // it's a primitive
                      char returnTypeChar = mv.desc.charAt(mv.desc.length()-1);
                      char possibleArrayChar = mv.desc.charAt(mv.desc.length() - 2);
                      if (possibleArrayChar == '[')
                      {
                    	  // it's an aray object reference
                          mv.dup();
                          mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                                    "com/telmezo/aop/shared/BusinessTxnContextManager",
                                    "returnValue",
                                    "(Ljava/lang/Object;)V");
                      }
                      else
                      {
	                      // For example, desc (Ljava/lang/String;)J gives 'J' with ')' before it,
	                      // so the long is copied with dup2 and passed to returnLongValue.
	                      switch (returnTypeChar)
	                      {
	                         case 'Z':
	                        	mv.dup();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnBooleanValue",
	                                        "(Z)V");
	                            break;
	                         case 'C':
	                        	mv.dup();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnCharValue",
	                                        "(C)V");
	                            break;
	                         case 'B':
	                        	mv.dup();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnByteValue",
	                                        "(B)V");
	                            break;
	                         case 'S':
	                        	mv.dup();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnShortValue",
	                                        "(S)V");
	                            break;
	                         case 'I':
	                        	mv.dup();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnIntValue",
	                                        "(I)V");
	                            break;
	                         case 'F':
	                        	mv.dup();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnFloatValue",
	                                        "(F)V");
	                            break;
	                         case 'J':
	                        	// long and double take two stack slots, so dup2 is needed; a
	                        	// single dup would copy only half the value.
	                        	mv.dup2();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnLongValue",
	                                        "(J)V");
	                            break;
	                         case 'D':
	                        	mv.dup2();
	                            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	                                        "com/telmezo/aop/shared/BusinessTxnContextManager",
	                                        "returnDoubleValue",
	                                        "(D)V");
	                            break;
	                         // Any other letter reports no value, but end is still emitted below.
	                         default:
	                              break;
	                      }
	                }
	                
                }
                // Runs on every normal return after any value report and closes the transaction
                // named by globalName.
                mv.visitLdcInsn(mv.globalName);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                            "com/telmezo/aop/shared/BusinessTxnContextManager",
                            "end",
                            "(Ljava/lang/String;)V");
          }

    }
	
	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {

		// The stack becomes the name and then the argument array, matching start(String,
		// Object[]).
		mv.visitLdcInsn(mv.globalName);
		mv.loadArgArray();
	    mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                "com/telmezo/aop/shared/BusinessTxnContextManager",
                "start",
                "(Ljava/lang/String;[Ljava/lang/Object;)V");
		
	}

	@Override
	public void endVisitMethodInsn(int opcode, String owner, String name, String desc) {
		//NA
	}

	@Override
	public void startVisitMethodInsn(int opcode, String owner, String name, String desc) {
		//NA
	}
	
	@Override
	public void setStatus(boolean status) {
		// Status is not kept on the aspect; it is forwarded to the business transaction manager
		// obtained from ApplicareAopManager.
		ApplicareAopManager.getInstance().getBusinessTxnContextManager().setStatus(status);
		
	}
	
	@Override
		public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// Explicit throws lie inside the catch-all range, and the handler from visitMaxs reports
		// them; handling them here as well would emit end twice for one exit.
		if (opcode != Opcodes.ATHROW)
        {
            this.onFinally(opcode, mv);
        }
		}
	
	  @Override
	    public void visitCode(ApplicareEnterExitAdviceAdapter mv)
	    {
	          // Marks the start of the range covered by the handler in visitMaxs, so it must come
	          // before any body instruction.
	          mv.visitLabel(startFinally);
	    }
	
	  @Override
	    public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
	        	
	          // wrap the method body in a catch-all handler that runs onFinally and rethrows
	          org.objectweb.asm.Label endFinally = new org.objectweb.asm.Label();
	          // A null type catches every throwable. The range ends where the handler begins, so
	          // the handler's own rethrow is outside the protected range.
	          mv.visitTryCatchBlock(startFinally,  endFinally, endFinally, null);
	          mv.visitLabel(endFinally);
	          // The caught throwable is on the stack here, as the ATHROW branch of onFinally
	          // expects, and end is reported before the throwable is rethrown unchanged.
	          this.onFinally(Opcodes.ATHROW, mv);
	          mv.visitInsn(Opcodes.ATHROW);
	    }
	  
}
