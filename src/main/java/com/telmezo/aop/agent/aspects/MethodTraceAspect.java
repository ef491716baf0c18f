/*
 * Keeps the rule matching, call bracketing and catch-all handler of MethodProfilingAspect but
 * emits nothing on entry. Its onFinally passes the global name plus a boxed Object[] of the
 * method's arguments to MethodTraceContext.end on every exit.
 */
package com.telmezo.aop.agent.aspects;

import static org.objectweb.asm.Opcodes.ACC_STATIC;
import static org.objectweb.asm.Opcodes.ANEWARRAY;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;

import com.telmezo.aop.agent.TypeUtils;
import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.agent.exp.Rule;
import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class MethodTraceAspect extends MethodProfilingAspect  {

	/**
	 * Parameter types in declaration order; they size the array and pick each load opcode and
	 * slot.
	 */
	private Type[] argumentTypes; 
	
	public MethodTraceAspect(String expression) {
		super(expression);
	}

	public MethodTraceAspect(String expression, Rule[] rules,
			ApplicareEnterExitAdviceAdapter aea) {
		super(expression, rules, aea);
		argumentTypes = Type.getArgumentTypes(aea.desc);
	}
	

	@Override
	public boolean equals(Aspect a) {
		if(a instanceof MethodTraceAspect) {
			MethodTraceAspect m = (MethodTraceAspect)a;
			return m.expression.equals(this.expression);
		}
		return false;
	}
	
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter aea) {
		return new MethodTraceAspect(expression, rules, aea);
	}
	
	@Override
	protected void onFinally(int opcode,ApplicareEnterExitAdviceAdapter aea) {

		aea.visitLdcInsn(aea.globalName);
		loadArgumentArray();
		aea.visitMethodInsn(INVOKESTATIC,
				"com/telmezo/aop/shared/MethodTraceContext", "end",
				"(Ljava/lang/String;[Ljava/lang/Object;)V");
	}
	
	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter aea) {
	}

	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getBusinessTxnContextManager().setStatus(status);

	}
	
	
	public int loadArgumentArray() {
		int count = argumentTypes.length;
		// create object[]
		push(count);
		mv.visitTypeInsn(ANEWARRAY, TypeUtils.objectType.getInternalName());
		for (int i = 0; i < argumentTypes.length; i++) {
			// Stack per element: [arr], then [arr,arr] after dup, [arr,arr,i] after the index,
			// [arr,arr,i,v] after the argument, [arr,arr,i,obj] after boxing and [arr] after the
			// store. One array reference remains after the loop.
			dup();
			push(i);

			loadArgument(i);
			box(argumentTypes[i]);
			arrayStore(TypeUtils.objectType);
		}
		return count;
	}
	
	public void loadArgument(int arg) {
		loadLocal(argumentTypes[arg], getArgumentIndex(arg));
	}
	
	private int getArgumentIndex(int arg) {
		// Slot 0 is this for instance methods, and long and double occupy two slots. For an
		// instance method (long, String), argument 1 sits at 1 + 2 = 3.
		int index = ((mv.access & ACC_STATIC) == 0) ? 1 : 0;
		for (int i = 0; i < arg; i++) {
			index += argumentTypes[i].getSize();
		}
		return index;
	}
	
	public void loadLocal(Type type, int index) {
		// Type.getOpcode turns ILOAD into the matching load for the type, such as LLOAD for long
		// or ALOAD for references.
		mv.visitVarInsn(type.getOpcode(Opcodes.ILOAD), index);
	}
}
