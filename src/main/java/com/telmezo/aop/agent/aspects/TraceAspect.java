/*
 * Wraps every method except constructors and static initializers in DiagnosticContextManager.start
 * and end calls keyed by the method's global name, and end also runs from a catch-all handler when
 * the method throws. The canProfile overloads decide which classes qualify, in layers: package
 * rules first, then the configured application list matched against the class loader's text, then
 * a scan of the raw class bytes. The static tables are shared by all instances, while startFinally
 * is per instance and links visitCode to visitMaxs.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.util.ByteArrayKMP;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.Label;

public class TraceAspect extends BaseAspect
{
	/**
	 * Package prefixes whose classes are skipped unless a prefix in includes also matches.
	 */
	public static String[] excludes = {
		"javax.", "org.apache.commons.", "org.apache.struts", "com.bea.", "bea.", "jrockit.", "com.certicom.", "org.quartz.", 
		"com.telmezo.", "kodo.", "com.rsa.","org.omg.","com.octetstring.","com.google.","org.snmp4j.","org.nsclient4j.","com.tangosol.","weblogic."
	};
	
	public static Set<String> excludeSet = new HashSet<String>(Arrays.asList(excludes));
		
	/**
	 * Prefixes that override excludes; while empty, any excluded prefix rejects its class.
	 */
	public static String[] includes = new String[0];
	
	/**
	 * Exact package names, with no trailing dot, admitted by canProfile(String) before the prefix
	 * rules apply.
	 */
	public static String[] defaultWeblogicIncludes = {
		"weblogic.wsee.connection.soap","weblogic.wsee.jaxrpc","weblogic.wsee.ws","weblogic.jms.client",
		"javax.jms"
	};
	
	public static final Set<String> defaultWeblogicIncludeSet = new HashSet<String>(Arrays.asList(defaultWeblogicIncludes));
	
	// classes whose bytes contain this pattern are not instrumented
	private static ByteArrayKMP search = new ByteArrayKMP(new byte[] { 'd','/','D','i','a','g','n','o','s','t','i','c',    'C' });
	
	protected Label startFinally = new Label();
	
	public TraceAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		super(mv);
	}

	public Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		return new TraceAspect(mv);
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
		
		// Runs for thrown exceptions: end consumes only the name, so the exception stays on the
		// stack for the rethrow.
		onFinally(ATHROW, mv);
		
		mv.visitInsn(ATHROW);
	}

	public void onMethodEnter(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		mv.visitLdcInsn(mv.globalName);
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/DiagnosticContextManager", "start", "(Ljava/lang/String;)V");
	}

	private void onFinally(int opcode, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		mv.visitLdcInsn(mv.globalName);
		mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/DiagnosticContextManager", "end", "(Ljava/lang/String;)V");
	}

	public void onMethodExit(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv, int opcode)
	{
		// 191 (athrow) is covered by the handler, and calling end here as well would end the
		// method twice.
		if (opcode != ATHROW)
		{
			onFinally(opcode, mv);
		}
	}

	@Override
	public boolean canProfile(Class<?> c)
	{	
		return canProfile(c.getName());
	}
	
	@Override
	public boolean canProfile(Class<?> c, ClassLoader loader, AopConfig config)
	{
		boolean val = canProfile(c);
	
		if(c.getName().contains("javax.jms"))
		{
			System.out.println("name:"+c.getName()+",val:"+val);
		}
		
		 if(!val) return false;
		 
		 // With a non-empty list, a class qualifies only if its loader's toString contains "
		 // annotation: " + app + "@" for some app, e.g. app "shop" needs " annotation: shop@"; a
		 // null loader is rejected. An empty list admits every class that passed the name check.
		 if(config.getIntelliTraceApps().size() > 0)
		 {
			 if(loader == null) return false;
			 String lname = loader.toString();
			 
			 for(String app : config.getIntelliTraceApps())
			 {
				 if(lname.indexOf(app) > -1)
				 {
					 if(lname.indexOf(" annotation: " + app + "@") > -1)
					 {
						 return true;
					 }
				 }
			 }
		 
			 return false;
		 }
		 
		 return  true;
	}	
	
	@Override
	public boolean canProfile(Class<?> c, byte[] classBytes, ClassLoader loader, AopConfig config)
	{
		boolean val = canProfile(c, loader, config);
		
		if(!val) return false;
		
		// Reached only after the name and loader checks pass; a non-negative index means the
		// pattern occurs in the class bytes.
		int idx = search.search(classBytes);
		
		if(idx > -1)
		{
			return false;
		}
		
		return true;
	}
	
	public boolean canProfile(String name)
	{
		// Example: "weblogic.jms.client.JMSSession" has package "weblogic.jms.client", which is in
		// the default set, so it is accepted. "weblogic.jms.client.impl.X" misses the set and
		// falls through to the prefix rules, where "weblogic." rejects it.
		if(name.startsWith("weblogic.") || name.startsWith("javax.jms"))
		{
			String pkgName = name.substring(0,name.lastIndexOf("."));

			if(defaultWeblogicIncludeSet.contains(pkgName) && ! excludeSet.contains(pkgName))
			{			
				return true;
			}
		}
		
		return canProfilePackage(name);
	}
	
	private boolean canProfilePackage(String name)
	{
		// The label lets a matching include prefix leave both loops at once and accept the class
		// without testing the remaining excludes. For example, "org.apache.commons.io.IOUtils"
		// hits an exclude with no include, so false; a name matching no exclude returns true.
		cfor:for (String s : excludes)
		{
			if (name.startsWith(s))
			{
				for(String include : includes)
				{
					if(name.startsWith(include))
					{
						break cfor;
					}
				}
				return false;
			}
		}
		
		return true;
	}

	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions,
			String globalName, String localName, ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv)
	{
		// Static and instance methods are both accepted; only constructors and static initializers
		// are refused.
		if (!name.equals("<clinit>") && !name.equals("<init>"))
		{
			return true;
		}
		return false;
	}

	public void setStatus(boolean status)
	{
		// Toggles the shared DiagnosticContextManager, not this instance.
		ApplicareAopManager.getInstance().getDiagnosticContextManager().setStatus(status);
	}

	public boolean equals(Aspect a)
	{
		return a instanceof TraceAspect;
	}

}
