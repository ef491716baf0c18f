/*
 * Declares batch insert and delete of slow transaction ids.
 */
package com.telmezo.rem.dao;

import java.util.HashSet;

public interface EUMSlowTransactionReport {

	void insertSlowEntries(HashSet<String> slowEntries);
	
	void deleteSlowEntries(HashSet<String> slowEntries);
}
