/*
 * Contract for adding and removing transaction ids in the SLA-average list.
 */
package com.telmezo.profiling.dao;

import java.util.HashSet;

public interface BusinessTransactionsSLAAVGReport {
	public void insertEntries(HashSet<String> slowEntries);
	public void deleteEntries(HashSet<String> slowEntries);
}
