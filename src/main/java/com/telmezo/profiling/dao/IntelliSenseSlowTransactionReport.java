/*
 * Declares bulk insert and delete of slow-transaction ids, each taking a HashSet of ids.
 */
package com.telmezo.profiling.dao;

import java.util.HashSet;

public interface IntelliSenseSlowTransactionReport {

	/**
	 * This method will insert slow transaction Ids into DB
	 * @param slowEntries
	 */
	public void insertSlowEntries(HashSet<String> slowEntries);
	
	/**
	 * This method deletes slow transaction Ids from DB
	 * @param slowEntries
	 */
	public void deleteSlowEntries(HashSet<String> slowEntries);
	
}
