/*
 * Holds a method name; the static end hook takes a method and its parameters and does nothing.
 */
package com.telmezo.aop.shared;

public class MethodTraceContext {
	private String methodName; 
	private long time;
	
	private void test() {
		Object params[] = null;
		end("", params);
	}
	
	public MethodTraceContext(String methodName) {
		this.methodName = methodName;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public static void end(String method, Object[] params) {
	}
	
}
