/*
 * Writes and removes rows in btx_sla_avg, one statement per transaction id in the given set,
 * through the inherited jdbcTemplate, so an empty set issues nothing.
 */
package com.telmezo.profiling.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.util.HashSet;
import java.util.Iterator;

public class BusinessTransactionsSLAAVGReportImpl extends BaseSpringJDBCDao implements BusinessTransactionsSLAAVGReport {

	@Override
	public void insertEntries(HashSet<String> slowEntries) {
		Iterator<String> iterator = slowEntries.iterator();
		while (iterator.hasNext()) {
			String transactionId = iterator.next();
			// Each inserted row gets a fresh key from getUUID.
			jdbcTemplate.update("insert into btx_sla_avg (id, transaction_id) values (?, ?)", new Object[]{getUUID(),transactionId});
		}		
	}

	@Override
	public void deleteEntries(HashSet<String> slowEntries) {
		Iterator<String> iterator = slowEntries.iterator();
		while (iterator.hasNext()) {
			String transactionId = iterator.next();
			// Removes every row holding this id, however many inserts added it.
			jdbcTemplate.update("delete from btx_sla_avg where transaction_id = ?", new Object[]{transactionId});
		}
	}

}
