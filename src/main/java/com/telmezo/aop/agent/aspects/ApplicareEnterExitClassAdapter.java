/*
 * Class visitor that weaves aspects into the methods of one class. For each concrete method it
 * builds the method's readable names (localName "name(type,type)", globalName
 * "pkg.Class.name(type,type)"), asks every aspect prototype whether it applies, and wraps the
 * method in an ApplicareEnterExitAdviceAdapter holding a fresh instance of each aspect that does.
 * The adapter hands its enter, exit, code, maxs and call events on to those instances.
 * isTransformed tells whether any method was woven.
 */
package com.telmezo.aop.agent.aspects;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.JSRInlinerAdapter;

public class ApplicareEnterExitClassAdapter extends ClassVisitor {

	private final Aspect[] aspects;

	/**
	 * Dotted name of the visited class.
	 */
	private String className;

	private boolean transformed = false;

	public ApplicareEnterExitClassAdapter(ClassVisitor cv, Aspect[] aspects) {
		super(Opcodes.ASM9, cv);
		this.aspects = aspects;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		className = name.replace('/', '.');
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		if (mv == null || (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0) {
			return mv;
		}
		StringBuilder sb = new StringBuilder(name).append('(');
		Type[] args = Type.getArgumentTypes(desc);
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(args[i].getClassName());
		}
		String localName = sb.append(')').toString();
		String globalName = className + "." + localName;

		// The adapter exists before the aspects are asked, as some read its names while deciding.
		ApplicareEnterExitAdviceAdapter adapter = new ApplicareEnterExitAdviceAdapter(mv, access, name, desc,
				className, globalName, localName);
		List<Aspect> instances = new ArrayList<Aspect>();
		for (Aspect prototype : aspects) {
			if (prototype.canProfileMethod(access, name, desc, signature, exceptions, globalName, localName, adapter)) {
				instances.add(prototype.getInstance(adapter));
			}
		}
		// Frames are computed anew, which ASM cannot do over JSR/RET (old class files such as
		// mail 1.4.7's): each method body is inlined into plain jumps first.
		if (instances.isEmpty()) {
			return new JSRInlinerAdapter(mv, access, name, desc, signature, exceptions);
		}
		adapter.aspects = instances.toArray(new Aspect[instances.size()]);
		transformed = true;
		return new JSRInlinerAdapter(adapter, access, name, desc, signature, exceptions);
	}

	public boolean isTransformed() {
		return transformed;
	}

	/**
	 * Method adapter that emits the advice of its aspects. Entry advice follows the start of the
	 * body (in a constructor, the superclass constructor call), then the aspects' visitCode (the
	 * start of their handler ranges); exit advice precedes each return and throw, including the
	 * rethrows of the aspects' own handlers; the aspects' handlers are added, last aspect first,
	 * when the body ends. Calls in the body are bracketed by the aspects'
	 * start/endVisitMethodInsn; calls the advice itself emits are not.
	 */
	public static class ApplicareEnterExitAdviceAdapter extends AdviceAdapter {

		public String className;
		public String globalName;
		public String localName;
		public String desc;
		public int access;

		Aspect[] aspects = new Aspect[0];

		/**
		 * True while the aspects emit their advice, so the calls they add are not bracketed.
		 */
		private boolean inAdvice = false;

		public ApplicareEnterExitAdviceAdapter(MethodVisitor mv, int access, String name, String desc,
				String className, String globalName, String localName) {
			super(Opcodes.ASM9, mv, access, name, desc);
			this.className = className;
			this.globalName = globalName;
			this.localName = localName;
			this.desc = desc;
			this.access = access;
		}

		@Override
		protected void onMethodEnter() {
			boolean outer = inAdvice;
			inAdvice = true;
			try {
				for (Aspect aspect : aspects) {
					aspect.onMethodEnter(this);
				}
				// The aspects' handler ranges start after all entry advice, so the locals that
				// advice sets are set wherever a handler can be reached from.
				for (Aspect aspect : aspects) {
					aspect.visitCode(this);
				}
			} finally {
				inAdvice = outer;
			}
		}

		@Override
		protected void onMethodExit(int opcode) {
			boolean outer = inAdvice;
			inAdvice = true;
			try {
				for (Aspect aspect : aspects) {
					aspect.onMethodExit(this, opcode);
				}
			} finally {
				inAdvice = outer;
			}
		}

		@Override
		public void visitMaxs(int maxStack, int maxLocals) {
			boolean outer = inAdvice;
			inAdvice = true;
			try {
				// In reverse order, so each handler range closes before the handlers of the aspects
				// entered before it: their handler code is reachable from where this aspect's
				// locals are not set yet.
				for (int i = aspects.length - 1; i >= 0; i--) {
					aspects[i].visitMaxs(maxStack, maxLocals, this);
				}
			} finally {
				inAdvice = outer;
			}
			super.visitMaxs(maxStack, maxLocals);
		}

		@Override
		public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
			if (inAdvice) {
				super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
				return;
			}
			inAdvice = true;
			try {
				for (Aspect aspect : aspects) {
					aspect.startVisitMethodInsn(opcode, owner, name, descriptor);
				}
			} finally {
				inAdvice = false;
			}
			super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
			inAdvice = true;
			try {
				for (Aspect aspect : aspects) {
					aspect.endVisitMethodInsn(opcode, owner, name, descriptor);
				}
			} finally {
				inAdvice = false;
			}
		}
	}
}
