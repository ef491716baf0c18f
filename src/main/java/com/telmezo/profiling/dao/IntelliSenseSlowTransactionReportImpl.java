/*
 * Stores and removes slow-transaction ids one statement per id, through the JdbcTemplate of
 * BaseSpringJDBCDao.
 */
package com.telmezo.profiling.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.util.HashSet;
import java.util.Iterator;

public class IntelliSenseSlowTransactionReportImpl extends BaseSpringJDBCDao implements IntelliSenseSlowTransactionReport {

	@Override
	public void insertSlowEntries(HashSet<String> slowEntries) {
		// Each id gets its own insert with a fresh getUUID() primary key. An empty set issues no
		// statements.
		Iterator<String> itr = slowEntries.iterator();
		while(itr.hasNext()) {
			String id = itr.next();
			jdbcTemplate.update("insert into txn_report_slow (id, transaction_id) values (?, ?)", 
					new Object[] {getUUID(), id});
		}

	}
	
	@Override
	public void deleteSlowEntries(HashSet<String> slowEntries) {
		// Issues one delete per id, matching on transaction_id. An empty set does nothing.
		Iterator<String> itr = slowEntries.iterator();
		while(itr.hasNext()) {
			String id = itr.next();
			jdbcTemplate.update("delete from txn_report_slow where transaction_id = ?", 
					new Object[] {id});
		}
	}

}
