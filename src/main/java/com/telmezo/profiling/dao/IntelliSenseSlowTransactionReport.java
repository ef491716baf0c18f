/*
 * Declares bulk insert and delete of slow-transaction ids, each taking a HashSet of ids.
 */
package com.telmezo.profiling.dao;

import java.util.HashSet;

public interface IntelliSenseSlowTransactionReport {

	/**
	 * This method will insert slow transaction Ids into DB
	 * @param hashSet
	 */
	public void insertSlowEntries(HashSet<String> hashSet);
	
	/**
	 * This method deletes slow transaction Ids from DB
	 * @param hashSet
	 */
	public void deleteSlowEntries(HashSet<String> hashSet);
	
}
