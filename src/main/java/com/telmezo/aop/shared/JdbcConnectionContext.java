/*
 * Holds what is known about one reserved JDBC connection: its data source, the time it was
 * reserved, and an exception whose stack trace records the reserving call.
 */
package com.telmezo.aop.shared;

public class JdbcConnectionContext {

	private String dataSource;
	private Exception callStack;

	private long reservedTime;

	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public Exception getCallStack() {
		return callStack;
	}
	public void setCallStack(Exception callStack) {
		this.callStack = callStack;
	}
	public long getReservedTime() {
		return reservedTime;
	}
	public void setReservedTime(long reservedTime) {
		this.reservedTime = reservedTime;
	}

	// skips the first two frames of the recorded stack
	public String getCallStackAsString(){
		// callStack must be set first. Example: a stack of five frames yields frames 2, 3 and 4,
		// each followed by a newline.
		StringBuilder sb = new StringBuilder();
		StackTraceElement [] l = callStack.getStackTrace();

		for(int i=0;i<l.length;i++){
			if(i>1){
				sb.append(l[i]).append("\n");
			}
		}
		return sb.toString();
	}

}
