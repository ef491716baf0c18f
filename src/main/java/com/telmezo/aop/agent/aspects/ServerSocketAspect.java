/*
 * Reports each socket returned by ServerSocket.accept() to SocketManager.serverSocket. Only normal
 * returns are hooked, so no entry code or catch-all handler is emitted and visitCode and visitMaxs
 * stay empty.
 */
package com.telmezo.aop.agent.aspects;

public class ServerSocketAspect extends BaseAspect
{

	public ServerSocketAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
		super(mv);
	}

	public Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		return new ServerSocketAspect(mv);
	}

	public void visitCode(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
	}

	public void visitMaxs(int maxStack, int maxLocals, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
	}

	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions,
			String globalName, String localName, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		// Both the rendered name and the exact descriptor must match, so an accept variant with
		// another return type is rejected.
		if (!localName.equals("accept()"))
		{
			return false;
		}
		if (!desc.equals("()Ljava/net/Socket;"))
		{
			return false;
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
			// The returned Socket is duplicated so serverSocket consumes the copy and the original
			// is still returned to the caller.
			mv.dup();
			mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/SocketManager", "serverSocket",
					"(Ljava/net/Socket;)V");
		}
	}

	@Override
	public boolean canProfile(Class<?> c)
	{
		// Exact name comparison, so subclasses of ServerSocket are not matched.
		if(c.getName().equals("java.net.ServerSocket"))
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
		return a instanceof ServerSocketAspect;
	}
}
