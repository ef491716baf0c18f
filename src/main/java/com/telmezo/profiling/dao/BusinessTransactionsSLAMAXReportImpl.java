/*
 * Mirrors the average writer against btx_sla_max: one insert per transaction id, keyed by getUUID,
 * and one delete per id that removes all of its rows. Statements run one by one through the
 * inherited jdbcTemplate, so an empty set touches nothing.
 */
package com.telmezo.profiling.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.util.HashSet;
import java.util.Iterator;

public class BusinessTransactionsSLAMAXReportImpl extends BaseSpringJDBCDao implements BusinessTransactionsSLAMAXReport {

	@Override
	public void insertEntries(HashSet<String> slowEntries) {
		Iterator<String> iterator = slowEntries.iterator();
		while (iterator.hasNext()) {
			String transactionId = iterator.next();
			jdbcTemplate.update("insert into btx_sla_max (id, transaction_id) values (?, ?)", new Object[]{getUUID(),transactionId});
		}
		
	}

	@Override
	public void deleteEntries(HashSet<String> slowEntries) {
		Iterator<String> iterator = slowEntries.iterator();
		while (iterator.hasNext()) {
			String transactionId = iterator.next();
			jdbcTemplate.update("delete from btx_sla_max where transaction_id = ?", new Object[]{transactionId});
		}		
	}

}
