/*
 * Reports each listed query or update call on com.mongodb.DBCollection instance methods to
 * SqlContextManager, marking where the call starts and where it ends. canProfile picks the class
 * and canProfileMethod picks the methods. onMethodEnter then emits a getMongoDBContext call that
 * carries the operation name. visitCode and visitMaxs wrap the original body in a catch-all
 * handler. The end call is emitted before each normal return through onMethodExit, and again on
 * the exception path, where the throwable is passed along and then rethrown.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;

import org.objectweb.asm.Label;

public class NoSQLStatementRunAspect extends BaseAspect {
	/**
	 * Marks the start of the catch-all range. Each instance made by getInstance carries a fresh
	 * label, since an ASM label may be placed only once.
	 */
	private Label startFinally = new Label();

	public NoSQLStatementRunAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new NoSQLStatementRunAspect(mv);
	}

	@Override
	public void visitCode(ApplicareEnterExitAdviceAdapter mv) {
		// Placed at the very start of the body so that the handler range closed in visitMaxs
		// covers every original instruction.
		mv.visitLabel(startFinally);
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		Label endFinally = new Label();
		// A null type makes this a handler for any Throwable. It starts exactly where the covered
		// range ends, so the handler code lies outside its own range. Because it is emitted in
		// visitMaxs, it follows the method's original instructions.
		mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		onFinally(ATHROW, mv);
		mv.visitInsn(ATHROW);
	}

	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions,
			String globalName, String localName, ApplicareEnterExitAdviceAdapter mv) {
		// Static methods are refused because the entry code loads local 0 as the collection
		// instance.
		if (isStatic(access)) {
			return false;
		}
		if (globalName.startsWith("com.mongodb.DBCollection.")) {
			/* 
			 * only the listed query and update methods are profiled
			 */
			if(localName.startsWith("find(") || localName.startsWith("findOne(") || localName.startsWith("findAndModify(") || localName.startsWith("findAndRemove(")|| localName.startsWith("insert(") 
					|| localName.startsWith("update(") || localName.startsWith("updateMulti(")
					|| localName.startsWith("save(") || localName.startsWith("update(") || localName.startsWith("updateMulti(") 
					|| localName.startsWith("remove(") || localName.startsWith("count(") || localName.startsWith("getCount(")
					|| localName.startsWith("distinct(")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
		// Pushes the three getMongoDBContext arguments in order: the global method name, the
		// collection name (from getName called non-virtually on this), and an operation suffix.
		mv.visitLdcInsn(mv.globalName);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL, "com/mongodb/DBCollection", "getName", "()Ljava/lang/String;");
		// The checks include the opening parenthesis, so find( does not match findOne(...). That
		// call falls through to its own branch and pushes .findOne.
		if(mv.localName.startsWith("find(")) {
			mv.visitLdcInsn(".find");
		}  else if(mv.localName.startsWith("findOne(")) {
			mv.visitLdcInsn(".findOne");
		}  else if(mv.localName.startsWith("findAndModify(")) {
			mv.visitLdcInsn(".findAndModify");
		}  else if(mv.localName.startsWith("findAndRemove(")) {
			mv.visitLdcInsn(".findAndRemove");
		}  else if(mv.localName.startsWith("insert")) { // matches on the "insert" prefix only, without the opening parenthesis
			mv.visitLdcInsn(".insert");
		} else if(mv.localName.startsWith("update(")) {
			mv.visitLdcInsn(".update");
		}  else if(mv.localName.startsWith("updateMulti(")) {
			mv.visitLdcInsn(".updateMulti");
		}  else if(mv.localName.startsWith("remove(")) {
			mv.visitLdcInsn(".remove");
		}  else if(mv.localName.startsWith("count(")) {
			mv.visitLdcInsn(".count");
		}  else if(mv.localName.startsWith("getCount(")) {
			mv.visitLdcInsn(".getCount");
		}  else if(mv.localName.startsWith("distinct(")) {
			mv.visitLdcInsn(".distinct");
		}  else if(mv.localName.startsWith("save(")) {
			mv.visitLdcInsn(".save");
		}  else if(mv.localName.startsWith("drop(")) {
			mv.visitLdcInsn(".drop");
		} else
			mv.visitLdcInsn("");
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SqlContextManager", "getMongoDBContext",
				"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		// Throws are skipped here because the handler from visitMaxs catches them and emits the
		// end call itself.
		if (opcode != ATHROW) {
			onFinally(opcode, mv);
		}
	}

	private void onFinally(int opcode, ApplicareEnterExitAdviceAdapter mv) {
		// Stack trace of the exception path, starting from [ex]. dup gives [ex, ex]. Loading the
		// name gives [ex, ex, name]. swap gives [ex, name, ex]. The call consumes the top two,
		// which leaves [ex] for the ATHROW that follows.
		if (opcode == ATHROW) {
			mv.dup();
			mv.visitLdcInsn(mv.globalName);
			mv.swap();
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SqlContextManager", "endMongoDBInvocation",
					"(Ljava/lang/String;Ljava/lang/Object;)V");
		} else {
			mv.visitLdcInsn(mv.globalName);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SqlContextManager", "endMongoDBInvocation",
					"(Ljava/lang/String;)V");
		}
	}

	@Override
	public boolean canProfile(Class<?> c) {
		boolean val = false;
		// Matches the exact class name only, so subclasses of DBCollection are not instrumented.
		if (c.getName().equals("com.mongodb.DBCollection"))
			val = true;
		return val;
	}
	
	@Override
	public void setStatus(boolean status) {}

	@Override
	public boolean equals(Aspect aspect) {
		return aspect instanceof NoSQLStatementRunAspect;
	}
}
