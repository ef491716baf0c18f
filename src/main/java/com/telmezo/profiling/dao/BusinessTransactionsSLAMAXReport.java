/*
 * Contract for adding and removing transaction ids in the SLA-max list.
 */
package com.telmezo.profiling.dao;

import java.util.HashSet;

public interface BusinessTransactionsSLAMAXReport {
	public void insertEntries(HashSet<String> slowEntries);
	public void deleteEntries(HashSet<String> slowEntries);
}
