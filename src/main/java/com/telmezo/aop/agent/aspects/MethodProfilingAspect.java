/*
 * Brackets methods chosen by a rule expression, and the calls they make, with MethodContextManager
 * calls. The String constructor parses the expression into Rule tokens once; getInstance then
 * copies the expression and rules into a per-method instance bound to an adapter. start and end
 * bracket each body with the global name, and end also runs in a catch-all handler before the
 * rethrow. startCall and endCall bracket each eligible call instruction inside the body with a
 * readable callee name.
 */
package com.telmezo.aop.agent.aspects;

import static org.objectweb.asm.Opcodes.ATHROW;
import static org.objectweb.asm.Opcodes.INVOKEINTERFACE;
import static org.objectweb.asm.Opcodes.INVOKESPECIAL;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.INVOKEVIRTUAL;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.agent.exp.Rule;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.objectweb.asm.Label;
import org.objectweb.asm.Type;

public class MethodProfilingAspect extends BaseAspect {

	protected String expression;
	
	protected Rule[] rules;
	
	protected Label startFinally = new Label();

	/**
	 * Keys are fresh owner.name+descriptor strings, so the weakly held entries can be cleared once
	 * unreferenced and are then rebuilt; the synchronized wrapper lets all instances share the
	 * map.
	 */
	private static Map<String, String> nestedMethodNameCache = Collections
			.synchronizedMap(new WeakHashMap<String, String>());

	public MethodProfilingAspect(String expression) {
		// No adapter: this instance only holds the parsed rules for getInstance to copy.
		super(null);
		this.expression = expression;

		int i = 0;
		String rest = expression;
		List<Rule> exps = new ArrayList<Rule>();
		while (i > -1) {
			
			// Splits at the earlier of " ||" and " && ", and the operator stays at the front of
			// the remaining text. For "a.* || b.* && c.*" the tokens are "a.*", "|| b.*" and "&&
			// c.*".
			i = rest.indexOf(" ||");
			if (i == -1) {
				i = rest.indexOf(" && ");
			} else if (rest.indexOf(" && ") == -1) {

			} else {

				i = Math.min(i, rest.indexOf(" && "));
			}

			String token = "";
			if (i == -1) {
				token = rest;
			} else {
				token = rest.substring(0, i);
				rest = rest.substring(i, rest.length()).trim();
			}

			exps.add(new Rule(token));
		}

		rules = exps.toArray(new Rule[0]);
	}

	public MethodProfilingAspect(String expression, Rule[] rules,
			ApplicareEnterExitAdviceAdapter aea) {
		super(aea);
		this.expression = expression;
		this.rules = rules;
	}
	
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter aea) {
		return new MethodProfilingAspect(expression, rules, aea);
	}

	public void visitCode(ApplicareEnterExitAdviceAdapter aea) {
		aea.visitLabel(startFinally);
	}
	
	public void visitMaxs(int maxStack, int maxLocals,
			ApplicareEnterExitAdviceAdapter aea) {
		Label endFinally = new Label();
		aea.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		aea.visitLabel(endFinally);
		onFinally(ATHROW,aea);
		aea.visitInsn(ATHROW);

	}
	
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter aea) {
		aea.visitLdcInsn(aea.globalName);
		aea.visitMethodInsn(INVOKESTATIC,"com/telmezo/aop/shared/MethodContextManager", "start", "(Ljava/lang/String;)V");

	}


	public void onMethodExit(ApplicareEnterExitAdviceAdapter aea,int opcode) {
		if (opcode != ATHROW) {	
			onFinally(opcode,aea);
		}else{
		}
	}

	protected void onFinally(int opcode,ApplicareEnterExitAdviceAdapter aea) {
		
		aea.visitLdcInsn(aea.globalName);
		aea.visitMethodInsn(INVOKESTATIC,
				"com/telmezo/aop/shared/MethodContextManager", "end",
				"(Ljava/lang/String;)V");

	}
	
	@Override
	public void startVisitMethodInsn(int opcode, String owner, String name,String desc) {
		if (isCall(opcode,owner,name))  {
			// get the nested method name
			mv.visitLdcInsn(getNestedMethodName(owner, name, desc));
			// startCall consumes the pushed name constant, so the operand stack is left as it was
			// found.
			mv.visitMethodInsn(INVOKESTATIC,"com/telmezo/aop/shared/MethodContextManager", "startCall", "(Ljava/lang/String;)V");
		}
	}

	@Override
	public void endVisitMethodInsn(int opcode, String owner, String name,String desc) {
		if (isCall(opcode,owner,name)) {						
			// get the nested method name
			mv.visitLdcInsn(getNestedMethodName(owner, name, desc));
			mv.visitMethodInsn(INVOKESTATIC,"com/telmezo/aop/shared/MethodContextManager", "endCall", "(Ljava/lang/String;)V");
		}
	}
	
	/**
	 * Example: owner org/foo/Bar, name run and desc (ILjava/lang/String;)V yield
	 * org.foo.Bar.run(int,java.lang.String); the return type is dropped.
	 */
	private String getNestedMethodName(String owner, String name, String desc) {
		String key = owner + "." + name + desc;
		String s = nestedMethodNameCache.get(key);

		if (s != null) {
			return s;
		}

		StringBuilder sbMethod = new StringBuilder();
		sbMethod.append(owner.replace('/', '.')).append(".").append(name);
		sbMethod.append("(");
		boolean comma = false;
		for (Type pt : Type.getArgumentTypes(desc)) {
			if (comma){
				sbMethod.append(",");
			}
			comma = true;
			sbMethod.append(pt.getClassName());
		}

		sbMethod.append(")");

		s = sbMethod.toString();
		nestedMethodNameCache.put(key, s);
		return s;
	}
	
	
	
	/**
	 * Only the four invoke opcodes count. Constructor and initializer names begin with <, and
	 * owners under java/ or com/telmezo/ are skipped, which also covers the MethodContextManager
	 * calls this class injects.
	 */
	private static boolean isCall(int opcode, String owner, String name) {
		if (opcode == INVOKEVIRTUAL || opcode == INVOKESTATIC
				|| opcode == INVOKESPECIAL || opcode == INVOKEINTERFACE) {
			if (name.startsWith("<") || owner.startsWith("java/")
					|| owner.startsWith("com/telmezo/")) {
				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}
	}
	
	
	@Override
	public boolean canProfile(Class<?> c) {
		try {
			String name = c.getName();
			int result = -1;
			for (Rule r : rules) {
				// A false result followed by an && rule stays false, and that rule's own match is
				// skipped; evaluation goes on with the rules that come after it.
				if (result == 0 && r.isAnd()) {
					continue;
				}
				boolean accept = r.isMatchingClass(name);
				if (result > -1) {
					
					// An || rule returns true as soon as the result so far or its own match is
					// true; otherwise, and for every && rule, the result becomes the AND of both.
					// With tokens a.*, || b.* and && c.* and a class matching only c, the result
					// is 0, then 0, then stays 0 at the && rule, so false is returned.
					if(r.isAnd() || (!accept && result==0)){
						result= (accept&&result==1)?1:0;
					}else{
						return true;
					}
					
				} else {
					result = accept ? 1 : 0;
				}
			}

			if (result == 1) {
				return true;
			}
			return false;
		} catch (Throwable e) {
			Logger.log("", e);
			return false;
		}
	}
	
	@Override
	public boolean canProfileMethod(int access, String name, String desc,
			String signature, String[] exceptions, String globalName,
			String localName,ApplicareEnterExitAdviceAdapter aea) {
		try {
			// Class and instance initializers are never profiled, whatever the rules say.
			if (name.equals("<clinit>") || name.equals("<init>")) {
				return false;
			}

			int result = -1;
			for (Rule r : rules) {
				if (result == 0 && r.isAnd()) {
					continue;
				}
				boolean accept = r.isMatchingMethod(name, access, desc,
						aea.className);
				if (result > -1) {
					if(r.isAnd() || (!accept && result==0)){
						result= (accept&&result==1)?1:0;
					}else{
						return true;
					}
				} else {
					result = accept ? 1 : 0;
				}
			}

			if (result == 1) {
				return true;
			}

			return false;
		} catch (Throwable e) {
			Logger.log("", e);
			return false;
		}
	}
	
	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getMethodContextManager().setStatus(status);
	}

	@Override
	public boolean equals(Aspect a) {
		if(a instanceof MethodProfilingAspect) {
			MethodProfilingAspect m = (MethodProfilingAspect)a;
			// Two instances are equal when they were built from the same expression text, whatever
			// their adapters.
			return m.expression.equals(this.expression);
		}
		return false;
	}
}
