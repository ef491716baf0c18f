/*
 * Chooses where the HTTP instrumentation inherited from BaseHTTPAspect is applied: only the
 * instance method invoke(Request, Response) of org.apache.catalina.core.StandardWrapperValve.
 * Class and method are both matched by exact name, with the parameter types spelled out in
 * localName.
 */
package com.telmezo.aop.agent.aspects;

public class TCHTTPAspect extends BaseHTTPAspect
{
	public TCHTTPAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
		super(mv);
	}

	public Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		return new TCHTTPAspect(mv);
	}

	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		// Static methods are rejected before the name is checked.
		if (isStatic(access))
		{
			return false;
		}
		if(localName.equals("invoke(org.apache.catalina.connector.Request,org.apache.catalina.connector.Response)"))
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean canProfile(Class<?> c)
	{
		return c.getName().equals("org.apache.catalina.core.StandardWrapperValve");
	}

	public boolean equals(Aspect a)
	{
		return a instanceof TCHTTPAspect;
	}

}
