/*
 * Adds entry code to servlet, response, writer and output-stream methods so that page output
 * passes through RUMManager before the original method writes it. canProfile chooses the classes
 * and canProfileMethod chooses the exact signatures. onMethodEnter then emits code of two kinds.
 * Some code hands the request, response, content type or Thymeleaf arguments to RUMManager. Other
 * code replaces the method's output arguments with whatever RUMManager.write returns. Arguments
 * are addressed by local slot, with slot 0 holding this, which is why static methods are refused.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;

import org.objectweb.asm.Label;

public class RUMAspect extends WLRUMAspect {
	/**
	 * Compared with localName through equals. This works on the String value even though the field
	 * is typed Object.
	 */
	private static final Object METHOD_THYMELEAF = "writeElement(org.thymeleaf.Arguments,java.io.Writer,org.thymeleaf.dom.Element)";

	public RUMAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new RUMAspect(mv);
	}

	@Override
	public void onMethodEnter(ApplicareEnterExitAdviceAdapter mv) {
		if (mv.localName.equals("service(javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)")) {
			// Passes the request (slot 1) and the response (slot 2) to getContext before the
			// servlet body runs.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "getContext",
					"(Ljava/lang/Object;Ljava/lang/Object;)V");
		} else if (mv.localName.equals("setContentType(java.lang.String)")) {
			// Passes the response itself along with the new content type.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "setContentType",
					"(Ljava/lang/Object;Ljava/lang/String;)V");
		} else if (mv.localName.equals("write(java.lang.String)")) {
			// Overwrites the String argument with RUMManager's result, so the original body writes
			// the returned text instead.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write",
					"(Ljava/lang/String;)Ljava/lang/String;");
			mv.visitVarInsn(ASTORE, 1);			
		} else if (mv.localName.equals("write(byte[],int,int)")) {
			Label startBlock = new Label();
			mv.visitLabel(startBlock);
			// Slots 0 to 3 hold this, the array, the offset and the length, so the returned array
			// is kept in the next slot, 4.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ILOAD, 2);
			mv.visitVarInsn(ILOAD, 3);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write", "([BII)[B");
			mv.visitVarInsn(ASTORE, 4);
			Label afterStore = new Label();
			mv.visitLabel(afterStore);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitVarInsn(ALOAD, 1);
			Label skipAssign = new Label();
			// If RUMManager returns the same array reference, the buffer, offset and length stay
			// as they were. Otherwise the body is pointed at the whole new array. Example:
			// write(buf, 10, 5) answered with a new 20-element array becomes a write of that array
			// from index 0 with length 20.
			mv.visitJumpInsn(IF_ACMPEQ, skipAssign);
			Label thenStart = new Label();
			mv.visitLabel(thenStart);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitVarInsn(ASTORE, 1);
			Label beforeCount = new Label();
			mv.visitLabel(beforeCount);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 2);
			Label afterCount = new Label();
			mv.visitLabel(afterCount);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitVarInsn(ISTORE, 3);
			mv.visitLabel(skipAssign);
		} else if (mv.localName.equals("write(char[])")) {
			// The result passes through slot 2, the first slot after this and the array, before it
			// replaces the argument.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write", "([C)[C");
			mv.visitVarInsn(ASTORE, 2);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitVarInsn(ASTORE, 1);
		} else if ((mv.localName.equals("print(java.lang.String)") || mv.localName.equals("println(java.lang.String)")) && "ServletOutputStream".equalsIgnoreCase(mv.className)) {
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write",
					"(Ljava/lang/String;)Ljava/lang/String;");
			mv.visitVarInsn(ASTORE, 1);				
		} else if (mv.localName.equals("write(char[],int,int)")) {
			// Uses the same replacement scheme as write(byte[],int,int), applied to chars, with
			// the result kept in slot 4.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ILOAD, 2);
			mv.visitVarInsn(ILOAD, 3);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write", "([CII)[C");
			mv.visitVarInsn(ASTORE, 4);
			Label afterStore = new Label();
			mv.visitLabel(afterStore);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitVarInsn(ALOAD, 1);
			Label skipAssign = new Label();
			mv.visitJumpInsn(IF_ACMPEQ, skipAssign);
			Label thenStart = new Label();
			mv.visitLabel(thenStart);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitVarInsn(ASTORE, 1);
			Label beforeCount = new Label();
			mv.visitLabel(beforeCount);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 2);
			Label afterCount = new Label();
			mv.visitLabel(afterCount);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitVarInsn(ISTORE, 3);
			mv.visitLabel(skipAssign);			
		} else if (mv.localName.equals(METHOD_THYMELEAF)) {
			// Hands all three writeElement arguments to RUMManager without changing them.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "writeElement","(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");
		} else if (mv.localName.equals("write(int)")) {
			// The returned int replaces the single value being written.
			mv.visitVarInsn(ILOAD, 1);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write", "(I)I");
			mv.visitVarInsn(ISTORE, 1);
		}
	}
	
	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions,
			String globalName, String localName, ApplicareEnterExitAdviceAdapter mv) {
		if (isStatic(access)) {
			return false;
		}
		if (localName.equals("service(javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)")
				|| localName.equals("write(java.lang.String)") || localName.equals("write(byte[],int,int)")
				|| localName.equals("write(char[])") || localName.equals("setContentType(java.lang.String)")
				|| (localName.equals("print(java.lang.String)") || localName.equals("println(java.lang.String)")) || localName.equals("write(int)")
				|| localName.equals("write(char[],int,int)") || localName.equals(METHOD_THYMELEAF))
			return true;
		return false;
	}

	@Override
	public boolean canProfile(Class<?> c) {
		// Servlet and response types match through InterfaceUtil.isImplements. JspWriter and
		// PrintWriter match either by exact name or by extension.
		boolean val = InterfaceUtil.isImplements(c, "javax.servlet.Servlet")
				|| InterfaceUtil.isImplements(c, "javax.servlet.ServletResponse")
				|| ("javax.servlet.jsp.JspWriter".equals(c.getName()))
				|| (InterfaceUtil.isExtends(c, "javax.servlet.jsp.JspWriter"))
				|| "java.io.PrintWriter".equals(c.getName())
				|| InterfaceUtil.isExtends(c, "java.io.PrintWriter")
				|| InterfaceUtil.isExtends(c, "javax.servlet.ServletOutputStream")
				|| c.getName().equals("org.thymeleaf.templatewriter.AbstractGeneralTemplateWriter");
		if(!val && enableServlets) { // container-specific stream classes are only profiled when servlets are enabled
			val = c.getName().equals("org.apache.catalina.connector.CoyoteOutputStream")
					|| c.getName().equals("org.apache.catalina.connector.CoyoteWriter")
					|| c.getName().equals("com.ibm.wsspi.webcontainer.util.BufferedServletOutputStream");
		}
		return val;
	}
	
	@Override
	public boolean equals(Aspect aspect) {
		return aspect instanceof RUMAspect;
	}

}
