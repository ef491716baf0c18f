/*
 * Injects calls to RUMManager into servlet, JSP, response and writer methods using ASM, so
 * response content can be observed and rewritten while it is written. canProfile picks classes,
 * canProfileMethod picks non-static methods by signature string, and onMethodEnter emits
 * per-method entry code. visitCode and visitMaxs wrap the whole body in a catch-all handler that
 * calls onFinally and rethrows, while onMethodExit covers normal returns. The only state is the
 * startFinally label, so each instrumented method needs its own instance from getInstance, and
 * visitCode must run before visitMaxs.
 */
package com.telmezo.aop.agent.aspects;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARRAYLENGTH;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.ATHROW;
import static org.objectweb.asm.Opcodes.ICONST_0;
import static org.objectweb.asm.Opcodes.IF_ACMPEQ;
import static org.objectweb.asm.Opcodes.ILOAD;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.ISTORE;

import com.telmezo.aop.agent.Log;

import org.objectweb.asm.Label;

/*
 * By profiling ServletResponse.setContentType(), we ensure that RUMManager.setContentType
 * is called. Similarly by profiling the write(..) methods of the writers and output streams,
 * we ensure that RUMManager.write() is called.
 * 
 * Since the service method exits several times, we need to use a finally clause, else
 * RUMManager.endInvocation will not be called.
 */
public class WLRUMAspect extends BaseAspect {
	/**
	 * Read once at class load; only the exact string "true" turns it on, and it gates the output
	 * stream and chunk writer classes in canProfile.
	 */
	protected static final boolean enableServlets = "true".equals(System.getProperty("uem.servlets"));
	/**
	 * These strings are compared with mv.localName, the method name followed by its parameter
	 * types in parentheses.
	 */
	protected static final String METHOD_SERVICE = "service(javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)";
	protected static final String METHOD_SET_CONTENT_TYPE = "setContentType(java.lang.String)";
	protected static final String METHOD_WRITE = "write(byte[],java.lang.String)";
	protected static final String METHOD_WRITE_JSP = "write(java.lang.String)";

	//PrintWriter
	protected static final String METHOD_PRINT = "print(java.lang.String)";
	protected static final String METHOD_PRINT_LINE = "println(java.lang.String)";

	//ChunkWriter
	protected static final String METHOD_WRITE_BYTES = "write(byte[],int,int)";
	protected static final String METHOD_WRITE_CHARS = "write(char[],int,int)";
	protected static final String METHOD_WRITE_CHAR_ARRAY = "write(char[])";
	protected static final String METHOD_WRITE_INT = "write(int)";

	/**
	 * Marks the start of the range covered by the catch-all handler; visitMaxs ends the range, so
	 * both calls must use the same instance.
	 */
	private Label startFinally = new Label();
	public WLRUMAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}




	
	/**
	 * Placing the label at the very start of the body puts all original code and the entry advice
	 * inside the protected range.
	 */
	public void visitCode(
			ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
		mv.visitLabel(startFinally);
	}
	
	
	/**
	 * The handler catches any exception (null type) and starts where the range ends, so it does
	 * not cover itself. onFinally only pushes an argument and calls a void method, so the caught
	 * exception is still on top of the stack for ATHROW. maxStack and maxLocals are not used here.
	 */
	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv ) {
		Label endFinally = new Label();
		mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		onFinally(ATHROW, mv);
		mv.visitInsn(ATHROW);
	}

	
	public void onMethodEnter(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		//Servlets
		Log.print(2, "Local Name onMethodEnter: " + mv.localName + " className " + mv.className);
		// Service is matched ignoring case here, and any name containing _jspService also counts.
		if (mv.localName.toLowerCase().equals(METHOD_SERVICE.toLowerCase())
				|| mv.localName.contains("_jspService")){
			Log.print(2,"########Calling getContext for: " + mv.className );
			// Slot 0 is this, so slots 1 and 2 are the request and response; canProfileMethod
			// rejects static methods to keep this layout.
			mv.visitVarInsn(ALOAD, 1);//arg 0
			mv.visitVarInsn(ALOAD, 2);//arg1
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", 
					"getContext", "(Ljava/lang/Object;Ljava/lang/Object;)V");
			return;
		}

		if (mv.localName.equals(METHOD_SET_CONTENT_TYPE)){
			mv.visitVarInsn(ALOAD, 0); //this
			mv.visitVarInsn(ALOAD, 1); //the content type
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "setContentType", 
					"(Ljava/lang/Object;Ljava/lang/String;)V");
			
			return;
		}

		/*
		 * Strings, we need to use the string returned from RUMManager.write
		 */
		if (mv.localName.equals(METHOD_WRITE)){
			// Rewrites both arguments before the original body runs: the String RUMManager returns
			// replaces argument 2, and its encoding via getEncodedBytes replaces the byte[] in
			// slot 1. The body then writes the rewritten bytes.
			mv.visitVarInsn(ALOAD, 1); //byte[]
			mv.visitVarInsn(ALOAD, 2); //second arg String
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", 
					"write", "([BLjava/lang/String;)Ljava/lang/String;");
			mv.visitVarInsn(ASTORE, 2);

			//encode the returned String back into the first arg
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager",
					"getEncodedBytes", "(Ljava/lang/String;)[B");
			mv.visitVarInsn(ASTORE, 1);
			return;
		}

		if (mv.localName.equals(METHOD_WRITE_JSP) ){
			// The returned String overwrites the argument, so the original body writes whatever
			// RUMManager returns.
			mv.visitVarInsn(ALOAD, 1); //string
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", 
					"write", "(Ljava/lang/String;)Ljava/lang/String;");
			//store in the first arg
			mv.visitVarInsn(ASTORE, 1);
			return;
		}

		/*
		 * byte[]. write
		 * args: byte[]b, int off ,int len
		 * newByte[] = RUMManager.write(b, off, len);
		 * if newByte != b{
		 * 	b = newByte;
		 * 	len = newByte.length;
		 * 	offset = 0;
		 * }
		 */
		if (mv.localName.equals(METHOD_WRITE_BYTES) ){
			// Slot 4 is used as a new local after this, b, off and len. Only endIf is a jump
			// target; the other labels just mark positions.
			Label beginStart = new Label();
			mv.visitLabel(beginStart);
			mv.visitVarInsn(ALOAD, 1);//byte[]
			mv.visitVarInsn(ILOAD, 2);//offset
			mv.visitVarInsn(ILOAD, 3);//len
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write", "([BII)[B");
			//the new byte[] is stored in a new local var at 4
			mv.visitVarInsn(ASTORE, 4);
			Label startIf = new Label();
			mv.visitLabel(startIf);
			mv.visitVarInsn(ALOAD,4);
			mv.visitVarInsn(ALOAD, 1);
			Label endIf = new Label();
			// Reference comparison: when RUMManager returns the same array, the jump skips the
			// rewrite and off and len stay as given. Otherwise, with off 5, len 10 and a returned
			// array of length 40, the body gets the new array, off 0 and len 40.
			mv.visitJumpInsn(IF_ACMPEQ, endIf);

			Label beginIf = new Label();
			mv.visitLabel(beginIf);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitVarInsn(ASTORE, 1);

			Label setOff = new Label();
			mv.visitLabel(setOff);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 2);

			Label setLen = new Label();
			mv.visitLabel(setLen);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitVarInsn(ISTORE, 3);

			mv.visitLabel(endIf);

			return;
		}

		/*
		 * chars[] write
		 * same as above except for types
		 */
		if (mv.localName.equals(METHOD_WRITE_CHARS)){
			// Same pattern for char[]: slot 4 holds the returned array, and offset and length are
			// reset only when it is a different object.
			mv.visitVarInsn(ALOAD, 1); //char[]
			mv.visitVarInsn(ILOAD, 2);//offset
			mv.visitVarInsn(ILOAD, 3);//len
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", "write", "([CII)[C");
			//the new char[] is stored in a new local var at 4
			mv.visitVarInsn(ASTORE, 4);
			Label startIf = new Label();
			mv.visitLabel(startIf);
			mv.visitVarInsn(ALOAD,4);
			mv.visitVarInsn(ALOAD, 1);
			Label endIf = new Label();
			mv.visitJumpInsn(IF_ACMPEQ, endIf);

			Label beginIf = new Label();
			mv.visitLabel(beginIf);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitVarInsn(ASTORE, 1);

			Label setOff = new Label();
			mv.visitLabel(setOff);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 2);

			Label setLen = new Label();
			mv.visitLabel(setLen);
			mv.visitVarInsn(ALOAD, 4);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitVarInsn(ISTORE, 3);

			mv.visitLabel(endIf);
			return;
		}
	}

	
	/**
	 * Normal returns end the invocation through onFinally. An explicit throw only emits
	 * removeCflowAndTraceId.
	 */
	public void onMethodExit(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv , int opcode) {

		//Servlets
		Log.print(2,"####### OnMethodExit called for: " + mv.localName + "with code : " + opcode);
		if (opcode != ATHROW) {
			onFinally(opcode, mv);
		}else{
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager",
					"removeCflowAndTraceId", "()V");		
		}
	}

	
	/**
	 * Emits code only for service and _jspService, passing the response in slot 2; for other
	 * methods nothing is emitted, so the handler just rethrows. The opcode is used only for
	 * logging.
	 */
	private void onFinally(int opcode, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
		if (mv.localName.equals(METHOD_SERVICE)
				|| mv.localName.contains("_jspService")){
			Log.print(2,"####### OnFinally called for service: " + opcode);
			mv.visitVarInsn(ALOAD, 2);//arg1
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/RUMManager", 
					"endInvocation", "(Ljava/lang/Object;)V");
			return;
		}
	}


	public void setStatus(boolean status) {


	}

	/**
	 * A new instance per method gives each its own startFinally label.
	 */
	public Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		return new WLRUMAspect(mv);
	}
	
	/**
	 * A method of a class can be instrumented.
	 * -Only non-static service, _jspService, write and setContentType methods are instrumented.
	 * 
	 * @return True is the method can be instrumented.
	 * @param mv - The method visitor.
	 */

	public boolean canProfileMethod(int access, String name, String desc, 
			String signature, String[] exceptions, String globalName, String localName, 
			ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		// Static methods are rejected because the injected code loads this from slot 0 and
		// arguments from slot 1 onward.
		if(isStatic(access)) {
			return false;
		}
		// Only these signatures get advice. print, println, write(char[]) and write(int) are not
		// accepted here, so onMethodEnter never runs for them.
		if (
				localName.equals(METHOD_SERVICE) || 
				localName.equals(METHOD_WRITE_JSP) || 
				localName.equals(METHOD_WRITE) ||  
				localName.equals(METHOD_WRITE_BYTES) || 
				localName.equals(METHOD_WRITE_CHARS) ||
				localName.equals(METHOD_SET_CONTENT_TYPE) || 
				localName.contains("_jspService")){

			Log.print(2,"!!!!!!!!!!!!!!!!!!!!Found JSP method: " + 
					globalName + ", desc: " + desc);
			return true;
		}
		return false;
	}

	/**
	 * Check to see if we can profile this class.
	 * 
	 * @param c The class to check.
	 * @return True is we can profile, else false.
	 */
	@Override
	public boolean canProfile(Class<?> c) {
		Log.print(2,"###Found servlet class: " + c);
		//first capture servlets, responses and JSP/print writers
		boolean val = InterfaceUtil.isImplements(c, "javax.servlet.Servlet") || 
		InterfaceUtil.isImplements(c, "javax.servlet.ServletResponse") || 
		InterfaceUtil.isExtends(c, "javax.servlet.jsp.JspWriter") || 
		("java.io.PrintWriter").equals(c.getName()) ||
		InterfaceUtil.isExtends(c, "java.io.PrintWriter") ||
		InterfaceUtil.isExtends(c, "weblogic.servlet.jsp.ByteWriter");
		
		
		// Used only when none of the servlet, response or writer checks matched, and only when
		// uem.servlets is set.
		if (val == false && enableServlets) {
			/*
			* Output streams and chunk writers are only profiled when uem.servlets is enabled.
			*/
			 val = 
				(c.getName().equals("weblogic.servlet.internal.ServletOutputStreamImpl") ||
				c.getName().equals("weblogic.servlet.internal.ChunkWriter")); 
		}
		// weblogic.servlet.JSPServlet is always rejected. For every other class the result is val,
		// whatever telmezo.enable.weblogic.jsp.uem holds.
		if (c.getName().equals("weblogic.servlet.JSPServlet")) {
			return false;
		} else {
			String property = System.getProperty("telmezo.enable.weblogic.jsp.uem");
			if (property != null && "true".equals(property)) {
				return val;
			} else {
				if (c.getName().equals("weblogic.servlet.JSPServlet")) {
					return false;
				} else {
					return val;
				}
			}
		}
		
		
	}

	/**
	 * Any WLRUMAspect counts as equal, whichever method visitor it was built with.
	 */
	public boolean equals(Aspect a) {
		return (a instanceof WLRUMAspect);
	}

}
