/*
 * Remote-capable contract for clearing, listing and switching a profiling manager's data.
 */
package com.telmezo.aop.shared;

import java.rmi.Remote;

public interface ContextManager extends Remote {

	public void clearData();

	public Context[] getCollection();

	public void setStatus(boolean status);
}
