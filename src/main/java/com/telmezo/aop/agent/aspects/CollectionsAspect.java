/*
 * Instruments add and put methods of Collection and Map implementations. At method exit it emits
 * code that reads the receiver's size() and, when the size exceeds a configurable threshold, posts
 * the size, the class name, the identity hash and a weak reference to the receiver to
 * CollectionsContextManager.postSize. canProfile picks classes by interface and canProfileMethod
 * picks methods by name. The emitted check runs inside a try block, so an Exception from size() or
 * postSize does not escape.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;
import com.telmezo.aop.shared.ApplicareAopManager;

import java.lang.management.ManagementFactory;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class CollectionsAspect extends BaseAspect implements Opcodes {
	

	public CollectionsAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new CollectionsAspect(mv);
	}
	
	private static final String EXCEPTION = "java/lang/Exception";
	
	 @Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv)
	   {
	}

	@Override
	public void onMethodExit(ApplicareEnterExitAdviceAdapter mv, int opcode) {
		String owner = mv.className;
		owner = replaceDot(owner);
		
		// The threshold comes from the Collections.Threshold property; a missing or non-numeric
		// value leaves the default of 1000.
		String property = Config.getApplicareProperty("Collections.Threshold");
		
		int threshold=1000;
		
		try {
			threshold = property == null ? 1000 : Integer.parseInt(property);
		} catch (NumberFormatException  e) {
			
		}
		
		// The value being returned or thrown is kept in a local meanwhile: a handler starts with
		// an empty stack, so it cannot stay on the stack across the try block.
		Type kept = opcode == ATHROW ? Type.getType(Throwable.class) : Type.getReturnType(mv.desc);
		int keptLocal = kept.getSort() == Type.VOID ? -1 : mv.newLocal(kept);
		if (keptLocal != -1) {
			mv.storeLocal(keptLocal);
		}
		Label tryStart = new Label();
		Label tryEnd = new Label();
		Label handler = new Label();
		//catch exception when size() is called 
		mv.visitTryCatchBlock(tryStart, tryEnd, handler, EXCEPTION);
		
		mv.visitLabel(tryStart);
		
		//call size()
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		// The owner of a method call must be in slash form, which is why replaceDot is applied to
		// the class name.
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, owner, "size", "()I");
			
	
		// The size is kept in local slot 2 so it can be loaded once for the comparison and again
		// as the posted argument.
		mv.visitVarInsn(Opcodes.ISTORE,2);
		mv.visitVarInsn(Opcodes.ILOAD,2);
		// post the size only when it exceeds the threshold
		mv.visitLdcInsn(Integer.valueOf(threshold));
		Label l1 = new Label();
		mv.visitJumpInsn(Opcodes.IF_ICMPLE, l1);
		
		mv.visitVarInsn(ILOAD, 2);
		mv.visitLdcInsn(mv.className);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESTATIC, "java/lang/System", "identityHashCode", "(Ljava/lang/Object;)I");
		// The receiver is wrapped in a WeakReference, which does not keep it from being garbage
		// collected.
		mv.visitTypeInsn(Opcodes.NEW, "java/lang/ref/WeakReference");
		mv.visitInsn(Opcodes.DUP);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/ref/WeakReference", "<init>", "(Ljava/lang/Object;)V");
		
		mv.visitMethodInsn(Opcodes.INVOKESTATIC,
				"com/telmezo/aop/shared/CollectionsContextManager", "postSize", "(ILjava/lang/String;ILjava/lang/ref/WeakReference;)V");
		

		mv.visitLabel(tryEnd);
		mv.visitJumpInsn(GOTO, l1);
		
		// An Exception thrown from size() or postSize lands here and joins the normal path at l1,
		// so the method's own return still runs.
		mv.visitLabel(handler); //Catch size exception
		mv.visitInsn(POP);
		
		mv.visitLabel(l1);
		if (keptLocal != -1) {
			mv.loadLocal(keptLocal);
		}
	}
	
	public static String replaceDot(String s)
    {
          // Example: java.util.ArrayList becomes java/util/ArrayList.
          StringBuilder sb = new StringBuilder(s);
          for (int i = 0; i < s.length(); i++)
          {
                if (s.charAt(i) == '.')
                {
                      sb.setCharAt(i, '/');
                }
          }
          return sb.toString();
    }

	@Override
	public void visitCode(ApplicareEnterExitAdviceAdapter mv) {
		// NA
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitAdviceAdapter mv) {
		// NA
	}

	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName,
			ApplicareEnterExitAdviceAdapter mv) {
		// Returns false for every method when the VM vendor string contains the checked name.
		if (ManagementFactory.getRuntimeMXBean().getVmVendor().contains("IBM")) return false; 
		
		if((access & ACC_STATIC) == 0 && (localName.startsWith("add(") || localName.startsWith("put(")))
			return true;
		else 
			return false;
	}

	@Override
	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getCollectionsContextManager().setStatus(status);
		
	}
	

	@Override
	public boolean equals(Aspect a) {
		return false;
	}
	
	@Override
	public boolean canProfile(Class<?> c) {
		// InterfaceUtil follows interfaces transitively, so a class implementing List matches
		// through Collection.
		if(!InterfaceUtil.isImplements(c, "java.util.Collection") && !InterfaceUtil.isImplements(c, "java.util.Map")) {
			return false;
		} else {
			return true;
		}
	}
}
