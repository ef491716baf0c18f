/*
 * Holds a mutable set of tuning settings as Strings: a heap parameter, a thread pool size, and a
 * connection pool's name with its initial and maximum capacities. Unlike the report beans, it has
 * no constructor taking values, so it starts with every field null and is filled through setters.
 * The fields are package-private, so classes in this package can also read and write them
 * directly.
 */
package com.telmezo.reports.BeanClasses;

public class TuningState {
    String heapParam = null;
    String threadPoolSize = null;
    String connectionPoolInitialCapacity = null;
    String connectionPoolMaxCapacity = null;
    String connectionPoolName = null;
    
	public String getConnectionPoolInitialCapacity() {
		return connectionPoolInitialCapacity;
	}
	public void setConnectionPoolInitialCapacity(
			String connectionPoolInitialCapacity) {
		this.connectionPoolInitialCapacity = connectionPoolInitialCapacity;
	}
	public String getConnectionPoolMaxCapacity() {
		return connectionPoolMaxCapacity;
	}
	public void setConnectionPoolMaxCapacity(String connectionPoolMaxCapacity) {
		this.connectionPoolMaxCapacity = connectionPoolMaxCapacity;
	}
	public String getHeapParam() {
		return heapParam;
	}
	public void setHeapParam(String heapParam) {
		this.heapParam = heapParam;
	}
	public String getThreadPoolSize() {
		return threadPoolSize;
	}
	public void setThreadPoolSize(String threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}
	
	public String getConnectionPoolName() {
		return connectionPoolName;
	}
	public void setConnectionPoolName(String connectionPoolName) {
		this.connectionPoolName = connectionPoolName;
	}
	
}
