/*
 * Extends Remote so it can be exported over RMI, to refresh one server's profiling definitions and
 * to list business transactions.
 */
package com.telmezo.profiling;

import com.telmezo.aop.shared.BusinessTxnContext;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface IApplicareProfilingManager extends Remote {
	public void updateProfilingDefs(int serverId) throws RemoteException;

	public List<BusinessTxnContext> getBusinessTransactions() throws RemoteException;
}
