/*
 * Stores and removes slow transaction ids in eum_report_slow through the inherited jdbcTemplate,
 * one statement per id.
 */
package com.telmezo.rem.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.util.HashSet;
import java.util.Iterator;

public class EUMSlowTransactionReportImpl extends BaseSpringJDBCDao implements EUMSlowTransactionReport{

	@Override
	public void insertSlowEntries(HashSet<String> slowEntries) {
		Iterator<String> iterator = slowEntries.iterator();
		while (iterator.hasNext()) {
			String transactionId = iterator.next();
			// Each id gets a fresh key from getUUID, so inserting the same id twice yields two
			// rows.
			jdbcTemplate.update("insert into eum_report_slow (id, transaction_id) values (?, ?)" , new Object[] {getUUID(), transactionId});
		}
	}

	@Override
	public void deleteSlowEntries(HashSet<String> slowEntries) {
		Iterator<String> iterator = slowEntries.iterator();
		while (iterator.hasNext()) {
			String transactionId = iterator.next();
			// Removes every row that holds this id.
			jdbcTemplate.update("delete from eum_report_slow where transaction_id = ?", new Object[] {transactionId});
		}
	}

}
