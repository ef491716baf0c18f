/*
 * Replaces the streams returned by Socket.getInputStream() and getOutputStream() with the ones
 * SocketManager.wrapInputStream and wrapOutputStream return, so callers receive the wrapped
 * stream. visitCode and visitMaxs frame the body in a catch-all handler, but on throws onFinally
 * emits nothing and the handler only rethrows. All the work happens on normal returns, through
 * onMethodExit.
 */
package com.telmezo.aop.agent.aspects;

import org.objectweb.asm.Label;

public class SocketAspect extends BaseAspect
{
	/**
	 * Per-instance start label; getInstance gives each instrumented method a fresh one.
	 */
	private  Label startFinally = new Label();
	
	public SocketAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
		super(mv);
	}

	public Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		return new SocketAspect(mv);
	}

	public void visitCode(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		mv.visitLabel(this.startFinally);
	}

	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		Label endFinally = new Label();
		mv.visitTryCatchBlock(this.startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		
		onFinally(ATHROW, mv);
		
		mv.visitInsn(ATHROW);
	}

	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions,
			String globalName, String localName, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		if (isStatic(access))
		{
			return false;
		}
		
		// Kept only for getInputStream() with an InputStream descriptor or getOutputStream() with
		// an OutputStream descriptor; every other method returns false.
		if (!((localName.equals("getInputStream()")) && (desc.equals("()Ljava/io/InputStream;"))))
		{
			if (!((localName.equals("getOutputStream()")) && (desc.equals("()Ljava/io/OutputStream;"))))
			{
				return false;
			}
		}

		return true;
	}

	public void onMethodEnter(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
	}

	public void onMethodExit(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv, int opcode)
	{
		if (opcode != ATHROW)
		{
			onFinally(opcode, mv);
		}
	}

	private void onFinally(int opcode, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		// 191 arrives only from the handler in visitMaxs, and for it nothing is emitted.
		if (opcode != ATHROW)
		{
			// The return descriptor picks the wrapper: "()Ljava/io/InputStream;" ends with
			// "InputStream;".
			if (mv.desc.endsWith("InputStream;"))
			{
				// Stack: [stream], loading this gives [stream, this], and swap gives [this,
				// stream] to match (Socket, InputStream); the wrapper's result replaces the stream
				// and becomes the return value.
				mv.visitVarInsn(ALOAD, 0);
				mv.swap();
				mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SocketManager", "wrapInputStream", "(Ljava/net/Socket;Ljava/io/InputStream;)Ljava/io/InputStream;");
			}
			else if (mv.desc.endsWith("OutputStream;"))
			{
				mv.visitVarInsn(ALOAD, 0);
				mv.swap();
				mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SocketManager", "wrapOutputStream", "(Ljava/net/Socket;Ljava/io/OutputStream;)Ljava/io/OutputStream;");
			}
		}
	}

	@Override
	public boolean canProfile(Class<?> c)
	{
		// Exact name match, so subclasses of Socket are not instrumented here.
		if(c.getName().equals("java.net.Socket"))
		{
			return true;
		}
		return false;
	}

	public void setStatus(boolean status)
	{
	}

	public boolean equals(Aspect a)
	{
		return a instanceof SocketAspect;
	}
}
