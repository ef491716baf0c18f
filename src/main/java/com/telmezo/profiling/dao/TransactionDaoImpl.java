/*
 * Reads and writes recorded business transactions in the txn, txn_slow, txn_rmt, txn_count,
 * slow_txn, http_errors and txn_report tables through the inherited jdbcTemplate, turning stored
 * protobuf trace blobs back into TransactionProto objects. Each query is built as a string, and
 * the applicare.dbVendor property (Derby, Oracle or MySql) decides the row limit, paging and index
 * hint clauses. Server filters are written into the SQL as quoted IN lists by
 * prepareInStringValue, while other filter values are bound positionally, so each value array must
 * be filled in the same order as its clauses are appended. The per-minute rows in txn_count are
 * filled either by rescanning txn with updateTxnCounts(Long) or by adding precomputed deltas with
 * updateTxnCounts(Map), and the count, failure and timeline readers sum those rows. Results come
 * back as BusinessTransaction objects, maps whose values are "total,success" strings, or
 * BTxnCountDetails holders.
 */
package com.telmezo.profiling.dao;

import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.aop.proto.TransactionDef.Parameter;
import com.telmezo.aop.proto.TransactionDef.TransactionProto;
import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.shared.domain.AspectConfig;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.profiling.domain.SlowTranactions;
import com.telmezo.profiling.job.TxnCountComputer;
import com.telmezo.utils.Log;
import com.google.protobuf.InvalidProtocolBufferException;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.ParameterizedSingleColumnRowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

/**
 * Every query runs on the jdbcTemplate from BaseHSQLDBDao, and no instance field changes between
 * calls, so each method builds its own SQL text and parameter array from scratch.
 */
public class TransactionDaoImpl extends BaseHSQLDBDao implements TransactionDao {

	/**
	 * Width in minutes of each window summarised by updateTxnCounts(Long); with 1, every pass of
	 * its loop aggregates one minute of txn rows into the txn_count row stamped with that minute's
	 * start.
	 */
	private static final int TXN_COUNT_STEP = 1;
	private static AlertQueueDao  alertQueueDao = new AlertQueueDaoImpl();

	/**
	 * Loads one stored trace by id and pairs it with its server name; the slow flag switches the
	 * table from txn to txn_slow, and both tables must therefore share the trace and server_name
	 * columns.
	 */
	public BusinessTransaction getTransaction(String id,boolean slow) {

		List<BusinessTransaction> list = jdbcTemplate.query(
				"select trace, server_name from txn"+(slow?"_slow":"")
						+ " where id = ?",
				new Object[] { id },
				new ParameterizedRowMapper<BusinessTransaction>() {

					@Override
					public BusinessTransaction mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						TransactionProto p;
						try {
							// JDBC Blob positions start at 1, so getBytes(1, length) reads the
							// whole stored protobuf; the length is cast to int, which limits a
							// readable trace to Integer.MAX_VALUE bytes.
							Blob b = rs.getBlob("trace");
							p = TransactionProto.parseFrom(b.getBytes(1,
									(int) b.length()));
						} catch (InvalidProtocolBufferException e) {
							// A blob that is not a valid TransactionProto aborts the whole query
							// with an unchecked exception instead of skipping the row.
							throw new RuntimeException(e);
						}
						return new BusinessTransaction(rs.getString("server_name"), p);
					}
				});
		// When several rows share the id only the first is returned, and when none match the
		// result is null, so callers must check for null.
		if (list.size() > 0) {
			return list.get(0);
		}

		return null;
	}
	
	/**
	 * <p>
	 * For getting the number of count there is having the conditions for specific name, particular time duration.
	 * Check with success and overall count<br>
	 * First check the records are available or not for the success count
	 * 			if available then return 0<br>
	 * Then check the records for the overall count
	 * </p>	 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Long getTransactionCount(long startTime, long endTime,
			String txnName, long checkVal) {
		String totalTimeCol = "";
		// Counts txn rows of txnName started in the closed range [startTime, endTime] whose
		// duration is below checkVal; the millisecond bounds are wrapped in Timestamps so they
		// compare against the started column.
		String sql = "select count(*) val" 
				+ " from txn where started >=  ? and started <= ? and name = ? and duration < ? ";		
		
		// Final so the anonymous row mappers can write into it; it carries the fast-row count
		// under "isExist" and the slow-row count under "count" back out of the callbacks.
		final Map<String,Long> map =new LinkedHashMap<String, Long>();
		
		try{
				jdbcTemplate.query(sql, new Object[] {new Timestamp(startTime), new Timestamp(endTime),txnName,checkVal},
						new RowMapper() {
							@Override public Object mapRow(ResultSet rs, int count) throws SQLException {
								map.put("isExist",rs.getLong("val"));
								return null;
							}
				});
				
				// count(*) always yields one row, so isExist is set once the first query ran; only
				// a zero count of fast rows leads on to counting the slow ones. Example: 0 rows
				// under checkVal and 4 above returns 4, while 3 rows under returns 0 whatever lies
				// above.
				if((map.get("isExist")!=null && map.get("isExist")<=0)){
					// Rows whose duration equals checkVal match neither the < query nor the >
					// query, so they are never counted by this method.
					sql = "select count(*) val" 
							+ " from txn where started >=  ? and started <= ? and name = ? and duration > ? ";
										
					jdbcTemplate.query(sql, new Object[] {new Timestamp(startTime), new Timestamp(endTime),txnName,checkVal},
							new RowMapper() {
								@Override public Object mapRow(ResultSet rs, int count) throws SQLException {
									map.put("count",rs.getLong("val"));
									return null;
					}});
					return map.get("count") != null ?  map.get("count") : 0l;
				}
				else{
					return 0l;
				}
	 	}catch(Exception e){
	 		e.printStackTrace();
	 		Log.error("Failed to execute getTransactionCount",e);
	 	}
	 	return 0l;
	}
	
		
	/**
	 * Matches a remote call stored in txn_rmt to the local txn rows it most likely produced: it
	 * finds the transaction name configured for the remote label, loads that name's transactions
	 * from a one-second window, scores them by shared parameter values and keeps the best-scoring
	 * group.
	 */
	@Override
	public List<BusinessTransaction> getRmtTransaction(String id) {

		HashMap<Integer, List<BusinessTransaction>> result = new HashMap<Integer, List<BusinessTransaction>>();
		HashMap<String, Object> map;
		try {
			 // queryForObject demands exactly one row, so zero or several txn_rmt rows with this
			 // id raise IncorrectResultSizeDataAccessException, which is answered with an empty
			 // list.
			 map = (HashMap<String, Object>) jdbcTemplate.queryForObject(
					"select started, trace, name from txn_rmt where id = ? ",
					new Object[] {id},
					new RowMapper() {
						@Override
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("started", rs.getTimestamp("started"));
							map.put("name",rs.getString("name"));
							Blob b = rs.getBlob("trace");
							try {
								TransactionProto p = TransactionProto.parseFrom(b
										.getBytes(1, (int) b.length()));
								map.put("proto",p);
							} catch (InvalidProtocolBufferException e) {
								throw new RuntimeException(e);
							}
							
							return map;
						}
					});
		} catch (IncorrectResultSizeDataAccessException e1) {
			return new ArrayList<BusinessTransaction>();
		}

		// Start of the remote call; it anchors both the search window below and the later choice
		// between candidates that began before or after it.
		Timestamp rmtStart = (Timestamp) map.get("started");


		//Look up the transaction name configured for the remote label
		String txnName = "";
		// Walks the cached AOP configuration for RemoteAspect entries whose "label" data equals
		// the remote row's name and takes its "transaction" value as the local name to look for.
		AopConfig aopConfig  = ApplicareAopConfigManager.getInstance().getCachedConfiguration();
		for(AspectConfig c:aopConfig.getAspects()){
			if(c.getName().equals("RemoteAspect")){
				// If several RemoteAspect entries carry the same label, the last one in the list
				// wins; if none matches, txnName stays empty and the query below searches for an
				// empty name.
				if(map.get("name").equals(c.getData().get("label"))){
					txnName = c.getData().get("transaction");
				}
			}
		}

		// Candidates are rows of that name started in [rmtStart, rmtStart + 1000 ms), in ascending
		// start order, so later code can treat the last element of a group as the latest.
		List<BusinessTransaction> list = jdbcTemplate.query(
				"select server_name, trace from txn where started >= ? and started < ? and name = ? order by started asc",
				new Object[] { rmtStart,new Timestamp(rmtStart.getTime()+1000),  txnName},
				new ParameterizedRowMapper<BusinessTransaction>() {

					@Override
					public BusinessTransaction mapRow(ResultSet rs, int rowNum)
							throws SQLException {
							TransactionProto p;
							try {
								Blob b = rs.getBlob("trace");
								p = TransactionProto.parseFrom(b.getBytes(1,
										(int) b.length()));
							} catch (InvalidProtocolBufferException e) {
								throw new RuntimeException(e);
							}
							return new BusinessTransaction(rs.getString("server_name"), p);
						}
				});
		//Get transaction with paramValues that match request
		
		TransactionProto req = (TransactionProto) map.get("proto");

		// Parameters of the remote request; only their values are compared, never their types or
		// positions.
		List<TransactionDef.Parameter> params = req.getParamsList();
		
		// Each candidate is scored by how many request parameter values appear among its own
		// values, and candidates are bucketed by score. Example: request values {a, b, c},
		// candidate X holds {a, c} and Y holds {a}; result becomes {2: [X], 1: [Y]} and maxMatches
		// ends at 2.
		int maxMatches = 0;
		for (BusinessTransaction btm : list) {
			TransactionProto proto = btm.getProto();
			int matches = 0;
			for(Parameter p1:params) {
				for(Parameter p2:proto.getParamsList()){
					if(p1.getValue().equals(p2.getValue())){
						matches++;
						// Stops at the first equal value, so each request parameter adds at most
						// one to the score even when the candidate repeats that value.
						break;
					}
				}
			}
			// Candidates sharing no value at all are dropped and never returned.
			if(matches > 0){
				List<BusinessTransaction> l = result.get(matches);
				if(l == null){
					l = new ArrayList<BusinessTransaction>();
					result.put(matches, l);
					// maxMatches only needs updating when a new score bucket appears, because a
					// bucket that already exists had its score weighed when it was created.
					maxMatches = Math.max(matches, maxMatches);
				}
				l.add(btm);
			}
		}
		
		// No candidate shared any parameter value with the request, so nothing is returned.
		if(maxMatches == 0)
			return new ArrayList<BusinessTransaction>();
		else {
			List<BusinessTransaction> l = result.get(maxMatches);
			// A single best-scoring candidate is returned on its own without looking at start
			// times.
			if( l.size() == 1){
				return l;
			}
			else if(l.get(l.size()-1).getStartTime() > rmtStart.getTime())
			{
				//Find list of transactions that are after the request
				List<BusinessTransaction> newList = new ArrayList<BusinessTransaction>();
				// Keeps the best candidates that started at or after the remote call, in ascending
				// order, dropping those that started earlier.
				for(BusinessTransaction transaction: l){
					if(transaction.getStartTime() < rmtStart.getTime()){
						continue;
					}
					else{
						newList.add(transaction);
						// The size check runs after the add, so the loop stops once the fifth
						// transaction is in the list and at most five are returned.
						if(newList.size() > 4){
							break;
						}
					}
				}
				return newList;
			}
			else {
				// The bucket kept ascending order, so the last element not being later than
				// rmtStart means no candidate started after the call, and the whole bucket is
				// returned.
				return l;
			}
		}
		
		
	}  	
	
	/**
	 * Loads all txn rows of one server started in [start, end) and keeps those carrying a
	 * parameter of type "_ap_txn_hash" whose value equals id, preserving ascending start order.
	 */
	@Override
	public List<BusinessTransaction> getRmtTransactionByHash(String id,
			String server,
			Date start,
			Date end) {
		
		List<BusinessTransaction> result  = new ArrayList<BusinessTransaction>();
		List<BusinessTransaction> list = jdbcTemplate.query(
				"select server_name, trace from txn where started >= ? and started < ? and server_name = ? order by started asc",
				new Object[] { start,end, server },
				new ParameterizedRowMapper<BusinessTransaction>() {

					@Override
					public BusinessTransaction mapRow(ResultSet rs, int rowNum)
							throws SQLException {
							TransactionProto p;
							try {
								Blob b = rs.getBlob("trace");
								p = TransactionProto.parseFrom(b.getBytes(1,
										(int) b.length()));
							} catch (InvalidProtocolBufferException e) {
								throw new RuntimeException(e);
							}
							return new BusinessTransaction(rs.getString("server_name"), p);
						}
				});
		//Keep transactions whose hash parameter matches the id
		
		
		for (BusinessTransaction btm : list) {
			TransactionProto proto = btm.getProto();
			
			for(Parameter p:proto.getParamsList()) {
				// Both type and value must match; the break adds each transaction once even if it
				// holds several matching hash parameters.
				if(p.getType().equals("_ap_txn_hash") && p.getValue().equals(id)){
					result.add(btm);
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Lists recent transactions for a filter map: the failed, slow, sla_avg and sla_max flags are
	 * ORed inside parentheses, the remaining filters are ANDed after them, and the result is
	 * sorted newest first and cut to params.get("limit") rows.
	 */
	@Override
	public List<BusinessTransaction> getTransactions(Map<String, Object> params) {

		String sql = "select id, server_name, name, started, duration, trace_available, "
				+ "meeting_slamax, meeting_slaavg, success, is_slow from txn ";
		
		// The vendor name is compared exactly here, so a value other than Derby, Oracle or MySql
		// gets no index override and no row limit.
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		// Derby reads a "-- DERBY-PROPERTIES" comment as an optimizer override forcing the
		// STARTED_DESC index; the trailing carriage return ends that SQL comment so the rest of
		// the statement is not swallowed by it.
		if(vendor.equals("Derby")){
			sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
		}
		
		// Sized for every key but one to bind exactly one value, the exception being the row
		// limit, which is written into the SQL instead; the caller's map therefore has to hold
		// limit plus only filter keys for the array length to match the placeholders.
		Object[] arr = new Object[params.size() - 1];
		ArrayList<String> sqlMod = new ArrayList<String>();

		int i = 0;
		// More than one key means at least one filter besides the limit, which is when a WHERE
		// clause is needed.
		if (params.size() > 1) {
			sql += " where ";
		}

		// Flag filters bind constant values: failed binds "N" for success, slow binds "Y" for
		// is_slow, and each SLA flag binds 1, meaning the transaction is counted as meeting that
		// SLA column's value 1.
		if (params.get("failed") != null) {
			sqlMod.add(" success = ? ");
			arr[i++] = "N";
		}

		if (params.get("slow") != null) {
			sqlMod.add(" is_slow = ? ");
			arr[i++] = "Y";
		}

		if (params.get("sla_avg") != null) {
			sqlMod.add(" meeting_slaavg = ? ");
			arr[i++] = 1;
		}
		if (params.get("sla_max") != null) {
			sqlMod.add(" meeting_slamax = ? ");
			arr[i++] = 1;
		}

		// Joins the collected flag clauses with OR inside one pair of parentheses. Example: failed
		// and slow give "( success = ? or is_slow = ? )" with arr starting ["N", "Y"].
		int len = sqlMod.size();
		int fin = len - 1;

		if (len != 0)
			sql += " ( ";

		for (int j = 0; j < len; j++) {
			if (j != fin)
				sql += sqlMod.get(j) + " or ";
			else
				sql += sqlMod.get(j);
		}

		if (len != 0)
			sql += " ) ";

		// i counts values bound so far, so an AND is written only when an earlier clause exists;
		// "started" arrives as epoch milliseconds in text form and is parsed into a Timestamp
		// upper bound.
		if (params.get("started") != null) {
			if (i > 0) {
				sql += " and ";
			}
			sql += "started < ? ";
			Timestamp timestamp = new Timestamp(Long.parseLong(params.get(
					"started").toString()));
			arr[i++] = timestamp;
		}
		
		// startTime and endTime must be java.util.Date objects and form an open interval; both can
		// be combined with "started", producing two upper bounds on the same column.
		if (params.get("startTime") != null) {
			if (i > 0) {
				sql += " and ";
			}
			sql += "started > ? ";
			Timestamp timestamp = new Timestamp(((Date) params.get("startTime"))
					.getTime());
			arr[i++] = timestamp;
		}
		
		
		if (params.get("endTime") != null) {
			if (i > 0) {
				sql += " and ";
			}
			sql += "started < ? ";
			Timestamp timestamp = new Timestamp(((Date) params.get("endTime"))
					.getTime());
			arr[i++] = timestamp;
		}
		
		

		if (params.get("clientId") != null) {
			if (i > 0) {
				sql += " and ";
			}
			sql += "client_id = ? ";
			arr[i++] = params.get("clientId");
		}

		if (params.get("server_name") != null) {
			if (i > 0) {
				sql += " and ";
			}
			sql += "server_name = ? ";
			arr[i++] = params.get("server_name");
		}

		if (params.get("txnname") != null) {
			if (i > 0) {
				sql += " and ";
			}
			sql += "name = ? ";
			arr[i++] = params.get("txnname");
		}

		// Newest first, so the vendor-specific limit below keeps the most recent rows.
		sql += " order by started desc ";
		
		// Derby appends FETCH FIRST, Oracle wraps the query and filters on ROWNUM after the inner
		// ORDER BY, and MySql appends LIMIT 0,n; toRowLimit makes sure only a parsed number is
		// written into the text.
		if(vendor.equals("Derby")){
			sql += "fetch first "+toRowLimit(params.get("limit"))+" rows only";
		}else if(vendor.equals("Oracle")){
			sql="select * from ("+sql+") where rownum <= "+toRowLimit(params.get("limit"));
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql+="limit 0,"+toRowLimit(params.get("limit"));
		}

		// Rows are mapped without the trace blob, so the returned objects carry summary columns
		// only and have no proto attached by this method.
		return jdbcTemplate.query(sql, arr,
				new RowMapper<BusinessTransaction>() {

					@Override
					public BusinessTransaction mapRow(ResultSet rs, int count)
							throws SQLException {
						BusinessTransaction txn = new BusinessTransaction();
						txn.setId(rs.getString("id"));
						txn.setServer(rs.getString("server_name"));
						txn.setName(rs.getString("name"));
						txn.setStartTime(rs.getTimestamp("started").getTime());
						txn.setDuration(rs.getLong("duration"));
						txn.setTraceAvailable("Y".equals(rs
								.getString("trace_available")));
						// The SLA columns are read as strings and parsed with Byte.parseByte, so
						// any value outside -128..127 or non-numeric fails the mapping with
						// NumberFormatException.
						txn.setMeetingSlaMax(Byte.parseByte(rs.getString("meeting_slamax")));
						txn.setMeetingSlaAvg(Byte.parseByte(rs.getString("meeting_slaavg")));
						txn.setSuccess("Y".equals(rs.getString("success")));
						txn.setSlow("Y".equals(rs.getString("is_slow")));
						return txn;
					}
				});

	}

	/**
	 * Counts the rows that getPagedTransactions would page through for the same filters, using the
	 * same clause order, plus an optional server IN list; any exception is printed and reported as
	 * 0.
	 */
	@Override
	public int getPagedTransactionsCount(Map<String, Object> params, List<String> serverList) {

		try {
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			String sql = "select "+(vendor.equalsIgnoreCase("Oracle")?
							(params.get("failed")==null && params.get("slow")==null?
							(params.get("sla_avg")==null && params.get("sla_max")==null?
							"/*+ INDEX(txn started_desc) */":"/*+ INDEX(txn started_desc_sla) */"):
							"/*+ INDEX(txn started_desc_slow) */"):"")+" count(id) rl from txn ";

			if(vendor.equals("Derby")){
				sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			// MySql receives the same three-way index choice as a USE INDEX clause placed right
			// after the table name.
			if(vendor.equalsIgnoreCase("MySql")){
				sql+=(params.get("failed")==null && params.get("slow")==null?
						(params.get("sla_avg")==null && params.get("sla_max")==null?
						"use index (started_desc)":"use index (started_desc_sla)"):
						"use index (started_desc_slow)");
			}
			
			// Same sizing rule as getTransactions: every key but one must bind exactly one value.
			Object[] arr = new Object[params.size() - 1];
			ArrayList<String> sqlMod = new ArrayList<String>();

			int i = 0;
			if (params.size() > 1) {
				sql += " where ";
			}

			if (params.get("failed") != null) {
				sqlMod.add(" success = ? ");
				arr[i++] = "N";
			}

			if (params.get("slow") != null) {
				sqlMod.add(" is_slow = ? ");
				arr[i++] = "Y";
			}

			if (params.get("sla_avg") != null) {
				sqlMod.add(" meeting_slaavg = ? ");
				arr[i++] = 1;
			}

			if (params.get("sla_max") != null) {
				sqlMod.add(" meeting_slamax = ? ");
				arr[i++] = 1;
			}

			int len = sqlMod.size();
			int fin = len - 1;

			if (len != 0)
				sql += " ( ";

			for (int j = 0; j < len; j++) {
				if (j != fin)
					sql += sqlMod.get(j) + " or ";
				else
					sql += sqlMod.get(j);
			}

			if (len != 0)
				sql += " ) ";

			if (params.get("started") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "started < ? ";
				Timestamp timestamp = new Timestamp(Long.parseLong(params.get(
						"started").toString()));
				arr[i++] = timestamp;
			}
			
			if (params.get("startTime") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "started > ? ";
				Timestamp timestamp = new Timestamp(((Date) params.get("startTime"))
						.getTime());
				arr[i++] = timestamp;
			}
			
			
			if (params.get("endTime") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "started < ? ";
				Timestamp timestamp = new Timestamp(((Date) params.get("endTime"))
						.getTime());
				arr[i++] = timestamp;
			}
			

			if (params.get("clientId") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "client_id = ? ";
				arr[i++] = params.get("clientId");
			}
			
			// The server list is inlined as quoted literals and binds nothing, so it does not
			// advance i.
			if (serverList != null && serverList.size() > 0) {
				String inString = prepareInStringValue(serverList);
				if (i > 0) {
					sql += " AND ";
				}
				sql += "server_name IN "+inString+" ";
			}
			
			if (params.get("txnname") != null) {
				if (i > 0 || (serverList != null && serverList.size() > 0)) {
					sql += " and ";
				}
				sql += "name = ? ";
				arr[i++] = params.get("txnname");
			}

			// count(id) returns a single row, so get(0) is the total matching rows.
			return jdbcTemplate.query(sql, arr,ParameterizedSingleColumnRowMapper.newInstance(Integer.class)).get(0);

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns one page of transactions, newest first, for the same filters as
	 * getPagedTransactionsCount; startVal is the number of rows skipped and limit the page size.
	 */
	@Override
	public List<BusinessTransaction> getPagedTransactions(
		Map<String, Object> params, int startVal, int limit,List<String> serverList) {

		try {
			String sql = "select id, server_name, name, started, duration, trace_available, "
					+ "meeting_slamax, meeting_slaavg, success, ip, is_slow from txn ";

			String vendor = ApplicareProperties.get("applicare.dbVendor");
			if(vendor.equalsIgnoreCase("Derby")){
				sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			// MySql is always pointed at started_desc here, unlike the count query, which picks
			// the index by filter kind.
			if(vendor.equalsIgnoreCase("MySql")){
				sql+=" use index (started_desc) \r";
			}
			
			Object[] arr = new Object[params.size() - 1];
			ArrayList<String> sqlMod = new ArrayList<String>();

			int i = 0;
			if (params.size() > 1) {
				sql += " where ";
			}

			if (params.get("failed") != null) {
				sqlMod.add(" success = ? ");
				arr[i++] = "N";
			}

			if (params.get("slow") != null) {
				sqlMod.add(" is_slow = ? ");
				arr[i++] = "Y";
			}

			if (params.get("sla_avg") != null) {
				sqlMod.add(" meeting_slaavg = ? ");
				arr[i++] = 1;
			}
			if (params.get("sla_max") != null) {
				sqlMod.add(" meeting_slamax = ? ");
				arr[i++] = 1;
			}

			int len = sqlMod.size();
			int fin = len - 1;

			if (len != 0)
				sql += " ( ";

			for (int j = 0; j < len; j++) {
				if (j != fin)
					sql += sqlMod.get(j) + " or ";
				else
					sql += sqlMod.get(j);
			}

			if (len != 0)
				sql += " ) ";

			if (params.get("started") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "started < ? ";
				Timestamp timestamp = new Timestamp(Long.parseLong(params.get(
						"started").toString()));
				arr[i++] = timestamp;
			}
			
			if (params.get("startTime") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "started > ? ";
				Timestamp timestamp = new Timestamp(((Date) params.get("startTime"))
						.getTime());
				arr[i++] = timestamp;
			}
			
			
			if (params.get("endTime") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "started < ? ";
				Timestamp timestamp = new Timestamp(((Date) params.get("endTime"))
						.getTime());
				arr[i++] = timestamp;
			}
			

			if (params.get("clientId") != null) {
				if (i > 0) {
					sql += " and ";
				}
				sql += "client_id = ? ";
				arr[i++] = params.get("clientId");
			}
			
			if (serverList != null && serverList.size() > 0) {
				String inString = prepareInStringValue(serverList);
				if (i > 0) {
					sql += " and ";
				}
				sql += "server_name IN "+inString+" ";
			}
			
			if (params.get("txnname") != null) {
				if (i > 0 || (serverList != null && serverList.size() > 0)) {
					sql += " and ";
				}
				sql += "name = ? ";
				arr[i++] = params.get("txnname");
			}

			sql += " order by started desc ";
			// Exclusive end of the page in row numbers, used only by the Oracle ROWNUM wrapper.
			int offset = (startVal + limit);
			
			if(vendor.equals("Derby")){
				sql += "offset "+startVal+" rows fetch first "+ limit+" rows only";
			}else if(vendor.equals("Oracle")){
				// The inner query keeps rows with ROWNUM <= startVal + limit and the outer one
				// drops the first startVal. Example: startVal 20 and limit 10 keep rnum 21 to 30.
				sql = "select * from (select a.*, rownum rnum from ("+sql+") a "
						+ "where rownum <= "+offset+") "
						+ "where rnum > "+startVal;
			}else if(vendor.equalsIgnoreCase("MySql")){
				sql+="limit "+startVal+"," + limit;
			}

			// Unlike getTransactions this mapper also reads the ip column.
			List<BusinessTransaction> query = jdbcTemplate.query(sql, arr,
					new RowMapper<BusinessTransaction>() {
						@Override
						public BusinessTransaction mapRow(ResultSet rs,
								int count) throws SQLException {
							BusinessTransaction txn = new BusinessTransaction();
							txn.setId(rs.getString("id"));
							txn.setServer(rs.getString("server_name"));
							txn.setName(rs.getString("name"));
							txn.setStartTime(rs.getTimestamp("started")
									.getTime());
							txn.setDuration(rs.getLong("duration"));
							txn.setTraceAvailable("Y"
									.equals(rs.getString("trace_available")));
							txn.setMeetingSlaMax(Byte.parseByte(rs
									.getString("meeting_slamax")));
							txn.setMeetingSlaAvg(Byte.parseByte(rs
									.getString("meeting_slaavg")));
							txn.setSuccess("Y".equals(rs.getString("success")));
							txn.setSlow("Y".equals(rs.getString("is_slow")));
							txn.setIp(rs.getString("ip"));
							return txn;
						}
					});

			return query;
		} catch (NumberFormatException e1) {
			return null;
		}

	}  	
	
	

	/**
	 * Stores one transaction with its trace as a protobuf BLOB; flags are written as 'Y'/'N'
	 * characters and the SLA values as their decimal text, matching how the readers above parse
	 * them back.
	 */
	@Override
	public void insert(BusinessTransaction txn) {
		// Names longer than 99 characters are cut to the first 99, and the caller's object is
		// changed as well, not just the stored copy.
		if(txn.getName().length() > 99){
			txn.setName(txn.getName().substring(0, 99));
		}
		// The types array lines up one-to-one with the 13 placeholders, so adding a column means
		// changing the column list, the values and the types together.
		jdbcTemplate.update("insert into txn (id, client_id, server_name, name, started, "
				+ "duration, trace_available, meeting_slamax, meeting_slaavg, "
				+ "success, is_slow, trace, ip) "
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { txn.getId(), txn.getClientId(), txn.getServer(),
						txn.getName(), new Timestamp(txn.getStartTime()),
						txn.getDuration(),
						txn.isTraceAvailable() ? "Y" : "N",

						txn.getMeetingSlaMax() + "", txn.getMeetingSlaAvg()
								+ "", txn.isSuccess() ? "Y" : "N",
						txn.isSlow() ? "Y" : "N",
						new SqlLobValue(txn.getProto().toByteArray()),
						txn.getIp()},
				new int[] {

				Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
						Types.TIMESTAMP, Types.NUMERIC, Types.CHAR,
						Types.VARCHAR, Types.VARCHAR, Types.CHAR,
						Types.CHAR, Types.BLOB ,Types.VARCHAR});
	}
	
	/**
	 * Deletes rows started before date from txn and txn_slow only; txn_rmt, txn_count and slow_txn
	 * keep their older rows.
	 */
	public void delete(Date date) {
		jdbcTemplate.update("delete from txn where started < ?", new Object[] {date});
		jdbcTemplate.update("delete from txn_slow where started < ?", new Object[] {date});
	}
	
	
	/**
	 * Wraps a single server in a list; a null server gives an empty list, which the delegate
	 * treats as no server filter.
	 */
	@Override
	public Map<String, String> getTxnCounts(Date _start,Date end, String server, int clientId) {
	
		List<String> serverList = new ArrayList<String>();
		if(server!=null){
			serverList.add(server);
		}
		return getTxnCountsBasedOnUserAccess(_start,end, serverList, clientId);
	}
	
	@Override
	public Map<String, String> getTxnCountsBasedOnUserAccess(Date _start,Date end, List<String> serverList, int clientId) {
		
		// The start is rounded down to a whole minute so it lines up with the minute stamps of
		// txn_count rows.
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		Date ref= end==null?new Date():end;
		
		long milliseconds = ref.getTime() - _start.getTime();
		int minutes = (int) (milliseconds / (1000*60));
		
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);
		params.add(clientId);
		
		final Map<String,String> map =new LinkedHashMap<String, String>();
		
		// Sums the precomputed txn_count totals per transaction name for one client; the result
		// maps name to "total,success". Example: success 8 and fail 2 give "10,8".
		String sql = "select name, sum(total_success) success, sum(total_fail) fail"
				+ " from txn_count where started >= ? and client_id = ? ";
		
		if (end !=null){
			//Buffer endTime by a minute to account to cover the minutes (end=00:04 includes 00:04)
			end =  new Date(end.getTime() + 60000L);
			sql += "and started < ? ";
			params.add(end);
		}
		
		if (serverList != null && serverList.size() > 0) {
			sql +="and server_name IN "+this.prepareInStringValue(serverList)+" ";
		}
		
		sql += "group by name order by name";
		// The map is a LinkedHashMap, so entries keep the ORDER BY name ordering of the query.
		jdbcTemplate.query(sql, params.toArray(),
				new RowMapper<Object>() {
					@Override
					public Object mapRow(ResultSet rs,int c) throws SQLException {
						long success = rs.getLong("success");
						long fail =  rs.getLong("fail");
						map.put(rs.getString("name"),
								new StringBuilder().append(fail+success).append(",").append(success).toString());
						return null;
					}
				});
		return map;
	}
	
	
	/**
	 * Same summing as getTxnCountsBasedOnUserAccess but over all clients and grouped by minute,
	 * giving minute start to "total,success" in time order.
	 */
	@Override
	public Map<Date, String> getTxnCountsBasedOnApp(Date _start, Date end,List<String> serverList) {
		
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);
		
		final Map<Date,String> map =new LinkedHashMap<Date, String>();
		
		// No client_id filter is applied, so every client's rows for the selected servers are
		// summed together.
		String sql = "select started, sum(total_success) success, sum(total_fail) fail"
				+ " from txn_count where started >= ? ";
		
		if (end !=null){
			end =  new Date(end.getTime() + 60000L);
			sql += "and started < ? ";
			params.add(end);
		}
		
		if (serverList != null && serverList.size() > 0) {
			sql +="and server_name IN "+this.prepareInStringValue(serverList)+" ";
		}
		
		sql += "group by started order by started";
		jdbcTemplate.query(sql, params.toArray(),
				new RowMapper<Object>() {
					@Override
					public Object mapRow(ResultSet rs,int c) throws SQLException {
						
						long success = rs.getLong("success");
						long fail =  rs.getLong("fail");
						
						// Each key is copied into a plain java.util.Date so callers do not hold
						// the driver's Timestamp.
						map.put(new Date(rs.getTimestamp("started").getTime()),
								new StringBuilder().append(fail+success).append(",").append(success).toString());
						return null;
					}
				});
		return map;
	}
	

	/**
	 * Counts straight from raw txn rows instead of txn_count, giving name to "total,success" for
	 * one client; success counts only rows whose success column is 'Y'.
	 */
	@Override
	public Map<String, String> getDetailedTxnCountsBasedOnUserAccess(Date _start,Date end, List<String> serverList, int clientId) {
		
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);
		params.add(clientId);
		
		final Map<String,String> map =new LinkedHashMap<String, String>();
		
		String sql = "select name, count(*) val" 
				+ ", sum(case when success='Y' THEN 1 ELSE 0 END) success"
				+ " from txn where started > ? and client_id = ? ";
		
		// Unlike the txn_count readers, the end here is not widened by a minute, because raw rows
		// carry exact start times.
		if (end !=null){
			sql += "and started < ? ";
			params.add(end);
		}
		
		if (serverList != null && serverList.size() > 0) {
			sql +="and server_name IN "+this.prepareInStringValue(serverList)+" ";
		}
		
		sql += "group by name order by name";
		jdbcTemplate.query(sql, params.toArray(),
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs,int c) throws SQLException {
						map.put(rs.getString("name"),
								new StringBuilder().append(rs.getLong("val")).append(",").append(rs.getLong("success")).toString());
						return null;
					}
				});
		return map;
	}

	/**
	 * Same as getDetailedTxnCountsBasedOnUserAccess but with no client filter.
	 */
	@Override
	public Map<String, String> getDetailedTxnCounts(Date _start,Date end, List<String> serverList) {
		
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);
		
		final Map<String,String> map =new LinkedHashMap<String, String>();
		
		String sql = "select name, count(*) val" 
				+ ", sum(case when success='Y' THEN 1 ELSE 0 END) success"
				+ " from txn where started > ? ";
		
		if (end !=null){
			sql += "and started < ? ";
			params.add(end);
		}
		
		if (serverList != null && serverList.size() > 0) {
			sql +="and server_name IN "+this.prepareInStringValue(serverList)+" ";
		}
		
		sql += "group by name order by name";
		jdbcTemplate.query(sql, params.toArray(),
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs,int c) throws SQLException {
						map.put(rs.getString("name"),
								new StringBuilder().append(rs.getLong("val")).append(",").append(rs.getLong("success")).toString());
						return null;
					}
				});
		return map;
	}
	
	/**
	 * Method used to find if at least one transaction for given criteria has
	 * failed. We are only interested in maximum of two items which also can be
	 * extracted from the resultset. Because no transactions have failed, we do
	 * not have to retrieve all the data and build again into objects which will
	 * be thorwn away
	 * @return  List<String>
	 */
	public List<String> getTransactionFailure(String serverName, String transactionName, int clientId) {
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(transactionName);
		
		// Any success value other than 'Y' is treated as a failure; only the name column is read,
		// since callers only test whether the list is empty.
		String sql = "SELECT NAME FROM txn WHERE NAME = ? AND success!='Y' ";
		
		if(serverName!=null){
			sql+= " AND server_name = ? ";
			params.add(serverName);
		}
		
		// The limits differ by vendor: Derby returns up to two rows while Oracle (ROWNUM < 2) and
		// MySql (LIMIT 0, 1) return at most one, so callers should rely only on emptiness, not on
		// the size.
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equals("Derby")){
			sql += "fetch first 2 rows only";
		}else if(vendor.equals("Oracle")){
			sql = "SELECT * FROM ("+sql+") WHERE rownum < 2";
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql+= "LIMIT 0, 1";
		}
		
		return jdbcTemplate.queryForList(sql,params.toArray(),String.class);
		
	}   // end of the method getTransactionFailure()
	
	/**
	 * Method used to find if at least one transaction for given criteria has
	 * failed. We are only interested in maximum of two items which also can be
	 * extracted from the resultset. Because no transactions have failed, we do
	 * not have to retrieve all the data and build again into objects which will
	 * be thorwn away
	 * @return  List<String>
	 */
	public List<String> getTransactionFailureBasedOnUserAccess(List<String> servers, String transactionName, int clientId) {
		
		// Same failure probe as getTransactionFailure, restricted to a set of servers inlined as
		// quoted literals; only the transaction name is bound.
		String sql = "SELECT NAME FROM txn WHERE NAME = ? AND success!='Y' ";
		Object[] param = null;
		
		if (servers != null && servers.size() > 0) {
			String inString = prepareInString(servers.size());
			sql += "AND server_name IN "+prepareInStringValue(servers)+" ";
		}
		
		param = new Object[] {transactionName};
		
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equals("Derby")){
			sql += "fetch first 2 rows only";
		}else if(vendor.equals("Oracle")){
			sql = "SELECT * FROM ("+sql+") WHERE rownum < 2";
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql+= "LIMIT 0, 1";
		}
		
		return jdbcTemplate.queryForList(sql,param,String.class);
		
	}   // end of the method getTransactionFailureBasedOnUserAccess()
	
	/**
	 * Method used to find if at least one transaction for given criteria has
	 * failed. We are only interested in maximum of two items which also can be
	 * extracted from the resultset. Because no transactions have failed, we do
	 * not have to retrieve all the data and build again into objects which will
	 * be thorwn away.
	 * Included time constraint
	 * @return  List<String>
	 */
	public List<String> getTransactionFailureByTime(
			String serverName,
			String transactionName,
			int clientId,
			Date _start,
			Date end) {
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(transactionName);
		params.add(new Timestamp(_start.getTime()));
		
		// The start bound is inclusive and the optional end bound exclusive, so consecutive
		// windows never count the same row twice.
		String sql = "SELECT NAME FROM txn WHERE NAME = ? AND success!='Y' AND started >= ? ";
		
		if (end !=null){
			sql += "AND started < ? ";
			params.add(new Timestamp(end.getTime()));
		}
			
		if(serverName!=null){
			sql+="AND server_name = ? ";
			params.add(serverName);
		}
	
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equals("Derby")){
			sql += "fetch first 2 rows only";
		}else if(vendor.equals("Oracle")){
			sql = "SELECT * FROM ("+sql+") WHERE rownum < 2";
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql+= "LIMIT 0, 1";
		}
		
		return jdbcTemplate.queryForList(sql,params.toArray(),String.class);
		
	}   // end of the method getTransactionFailureByTime()
	
	/**
	 * Method used to find if at least one transaction for given criteria has
	 * failed. We are only interested in maximum of two items which also can be
	 * extracted from the resultset. Because no transactions have failed, we do
	 * not have to retrieve all the data and build again into objects which will
	 * be thorwn away.
	 * Included time constraint
	 * @return  List<String>
	 */
	public List<String> getTransactionFailureBasedOnUserAccessByTime(
			List<String> servers,
			String transactionName,
			int clientId,
			Date _start, 
			Date end) {
		
		// Bound values are added in the same order as their clauses: name, start, optional end;
		// the server list is inlined and binds nothing.
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(transactionName);
		params.add(new Timestamp(_start.getTime()));
		
		String sql = "SELECT NAME FROM txn WHERE NAME = ? AND success!='Y' AND started >= ? ";
		
		if (end !=null){
			sql += "AND started < ? ";
			params.add(new Timestamp(end.getTime()));
		}
		
		if (servers != null && servers.size() > 0) {
			prepareInString(servers.size());
			sql +="AND server_name IN "+this.prepareInStringValue(servers)+" ";
		}
		
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equals("Derby")){
			sql += "fetch first 2 rows only";
		}else if(vendor.equals("Oracle")){
			sql = "SELECT * FROM ("+sql+") WHERE rownum < 2";
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql+= "LIMIT 0, 1";
		}
		
		return jdbcTemplate.queryForList(sql,params.toArray(),String.class);
		
	}   // end of the method getTransactionFailureBasedOnUserAccessByTime()
	
	/**
	 * Counts the transactions of the given name and client started within
	 * the given time range.
	 */
	@Override
	public int getTransactionsCount(String transactionName,
			int clientId, Date _start, Date end) {
 
		try{
			
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(transactionName);
			params.add(clientId);
			params.add(new Timestamp(_start.getTime()));
			
			// Counts transactions of one name and client in [start, end), steering each vendor to
			// the started_desc index through an Oracle hint, a Derby override comment or a MySql
			// USE INDEX clause.
			String sql = "select "+(vendor.equalsIgnoreCase("Oracle")?"/*+ INDEX(txn started_desc) */":"")+" count(id) rl from txn ";	
			
			if(vendor.equals("Derby")){
				sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			if(vendor.equalsIgnoreCase("MySql")){
				sql+="use index (started_desc)";
			}
			// The leading space keeps WHERE apart from the MySql index clause appended just before
			// it.
			sql+= " WHERE name = ? and client_id = ? and started >= ? ";	
	
			if (end !=null){
				sql += "AND started < ? ";
				params.add(new Timestamp(end.getTime()));
			}
			// count(id) yields one row, so get(0) is the count; any exception is logged at level 3
			// and reported as 0.
			return jdbcTemplate.query(sql,
				params.toArray(),ParameterizedSingleColumnRowMapper
				.newInstance(Integer.class)).get(0);
			
		}catch(Exception e){
			Log.logMessage("Failed to get txnCounts Details ", Log.ERROR);
	 	}
	
		return 0;
	}	

	/**
	 * Returns per-name totals, successes and failures for one transaction over a server set; since
	 * name is fixed in the WHERE clause, the map holds at most one entry.
	 */
	@Override
	public Map<String,BTxnCountDetails> getTransactionsCountByServerList(
			String transactionName, int clientId, Date _start, Date end,List<String> servers) { 
		 
		try{
			
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			Map<String,BTxnCountDetails> map = new LinkedHashMap<String,BTxnCountDetails>();
			
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(transactionName);
			params.add(clientId);
			params.add(new Timestamp(_start.getTime()));
			
			String sql = "select "+(vendor.equalsIgnoreCase("Oracle")?"/*+ INDEX(txn started_desc) */":"")+
					 	" name, COUNT(*) val, "
						+ "SUM(CASE WHEN success='Y' THEN 1 ELSE 0 END) success"
						+ " from txn ";
			
			if(vendor.equals("Derby")){
				sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			if(vendor.equalsIgnoreCase("MySql")){
				sql+="use index (started_desc)";
			}
			sql+= " WHERE name = ? and client_id = ? and started >= ? ";

			if (end !=null){
				sql += "AND started < ? ";
				params.add(new Timestamp(end.getTime()));
			}
			
			if (servers != null && servers.size() > 0) {
				String inString = prepareInString(servers.size());
				sql +="AND server_name IN "+this.prepareInStringValue(servers)+" ";
			}
			 
			// Grouping by name alone sums across all the selected servers into one row.
			sql +="group by name";
			
			// Logs the query parameters at level 0, including the inlined server list, before the
			// query runs.
			Log.logMessage("Txn > "+transactionName+" Started > "+new Timestamp(_start.getTime())+" End > "+end+" Server > "+prepareInStringValue(servers), Log.DEBUG);
			jdbcTemplate.query(sql,params.toArray(),	
					new RowMapper() {						
							@Override
							public Object mapRow(ResultSet rs,int c) throws SQLException {
								BTxnCountDetails btd = new BTxnCountDetails();
								btd.setKey(rs.getString("name"));
								btd.setTotal(rs.getLong("val"));
								btd.setSucess(rs.getLong("success"));
								// Failures are derived as total minus successes. Example: 12 rows
								// with 9 successes give failure 3.
								long failure = (btd.getTotal()-btd.getSucess());
								btd.setFailure(failure);								
								map.put(btd.getKey(),btd);
								return null;
							}							
					});			
			return map;
			
		}catch(Exception e){
			Log.logMessage("Failed to get getTransactionsCountByServerList Details ", Log.ERROR);
 		}
			
		// Reached only after an exception; null, not an empty map, signals the failure to callers.
		return null;
	}	
	
	/**
	 * Like getTransactionsCountByServerList but split per server and with an SLA count, returning
	 * name to a list of per-server details in the order the database returned them.
	 */
	@Override
	public Map<String,List<BTxnCountDetails>> getTransactionsCountByServerListBasedonSLA(
			String transactionName, int clientId, Date _start, Date end,List<String> servers) { 
		 
		try{
			
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			Map<String,List<BTxnCountDetails>> map = new LinkedHashMap<String,List<BTxnCountDetails>>();
			
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(transactionName);
			params.add(clientId);
			params.add(new Timestamp(_start.getTime()));
			
			// sla_status counts rows where either meeting_slamax or meeting_slaavg equals '1'.
			// Example: rows with (1,0), (0,1) and (0,0) give 2.
			String sql = "select "+(vendor.equalsIgnoreCase("Oracle")?"/*+ INDEX(txn started_desc) */":"")+
					 	" name, server_name, COUNT(*) val, "
						+ "SUM(CASE WHEN success='Y' THEN 1 ELSE 0 END) success, "
						+ "SUM(CASE WHEN (meeting_slamax = '1' OR meeting_slaavg = '1') THEN 1 ELSE 0 END) sla_status"
						+ " from txn ";
			
			if(vendor.equals("Derby")){
				sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			if(vendor.equalsIgnoreCase("MySql")){
				sql+="use index (started_desc)";
			}
			sql+= " WHERE name = ? and client_id = ? and started >= ? ";

			if (end !=null){
				sql += "AND started < ? ";
				params.add(new Timestamp(end.getTime()));
			}
			
			if (servers != null && servers.size() > 0) {
				String inString = prepareInString(servers.size());
				sql +="AND server_name IN "+this.prepareInStringValue(servers)+" ";
			}
			 
			sql +="group by name, server_name";
			
			Log.logMessage("Txn > "+transactionName+" Started > "+new Timestamp(_start.getTime())+" End > "+end+" Server > "+prepareInStringValue(servers), Log.DEBUG);
			jdbcTemplate.query(sql,params.toArray(),	
					new RowMapper() {						
							@Override
							public Object mapRow(ResultSet rs,int c) throws SQLException {
								BTxnCountDetails btd = new BTxnCountDetails();
								btd.setKey(rs.getString("name"));
								btd.setTotal(rs.getLong("val"));
								btd.setSucess(rs.getLong("success"));
								long failure = (btd.getTotal()-btd.getSucess());
								btd.setFailure(failure);
								btd.setSla_status(rs.getLong("sla_status"));
								btd.setServerName(rs.getString("server_name"));
								
								// The first row for a name creates its list and later rows append,
								// so every server's row is kept.
								if(map.containsKey(btd.getKey())){
									List<BTxnCountDetails> valList = map.get(btd.getKey());
									valList.add(btd);
								}else{
									List<BTxnCountDetails> valList = new ArrayList<BTxnCountDetails>();
									valList.add(btd);
									map.put(btd.getKey(),valList);
								}
								
								return null;
							}							
					});			
			return map;
			
		}catch(Exception e){
			Log.logMessage("Failed to get getTransactionsCountByServerListBasedonSLA Details ", Log.ERROR);
 		}
			
		return null;
	}	

	/**
	 * Single-server form of getTransactionsCountByServerList; a null or empty server adds no
	 * filter and sums over all servers.
	 */
	@Override
	public Map<String,BTxnCountDetails> getTransactionsCountByServer(
			String transactionName, int clientId, Date _start, Date end,String server) { 
		 
		try{
			
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			Map<String,BTxnCountDetails> map = new LinkedHashMap<String,BTxnCountDetails>();
			
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(transactionName);
			params.add(clientId);
			params.add(new Timestamp(_start.getTime()));
			
			String sql = "select "+(vendor.equalsIgnoreCase("Oracle")?"/*+ INDEX(txn started_desc) */":"")+
					 	" name, COUNT(*) val, "
						+ "SUM(CASE WHEN success='Y' THEN 1 ELSE 0 END) success"
						+ " from txn ";
			
			if(vendor.equals("Derby")){
				sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			if(vendor.equalsIgnoreCase("MySql")){
				sql+="use index (started_desc)";
			}
			sql+= " WHERE name = ? and client_id = ? and started >= ? ";

			if (end !=null){
				sql += "AND started < ? ";
				params.add(new Timestamp(end.getTime()));
			}
			
			// The server name is bound as a parameter here rather than inlined.
			if (server != null && server.length()>0){
				sql +="AND server_name = ? ";
				params.add(server);
			}
			 
			sql +="group by name";
			
			Log.logMessage("Txn > "+transactionName+" Started > "+new Timestamp(_start.getTime())+" End > "+end+" Server > "+server, Log.DEBUG);
			jdbcTemplate.query(sql,params.toArray(),	
					new RowMapper() {						
							@Override
							public Object mapRow(ResultSet rs,int c) throws SQLException {
								BTxnCountDetails btd = new BTxnCountDetails();
								btd.setKey(rs.getString("name"));
								btd.setTotal(rs.getLong("val"));
								btd.setSucess(rs.getLong("success"));
								long failure = (btd.getTotal()-btd.getSucess());
								btd.setFailure(failure);								
								map.put(btd.getKey(),btd);
								return null;
							}							
					});			
			return map;
			
		}catch(Exception e){
			Log.logMessage("Failed to get getTransactionsCountByServer Details ", Log.ERROR);
 		}
			
		return null;
	}	
	
	/**
	 * Single-server form of the SLA query; results are keyed by name only, so with no server
	 * filter and several servers matching, the map keeps the row read last.
	 */
	@Override
	public Map<String,BTxnCountDetails> getTransactionsCountByServerBasedonSLA(
			String transactionName, int clientId, Date _start, Date end,String server) { 
		 
		try{
			
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			Map<String,BTxnCountDetails> map = new LinkedHashMap<String,BTxnCountDetails>();
			
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(transactionName);
			params.add(clientId);
			params.add(new Timestamp(_start.getTime()));
			
			String sql = "select "+(vendor.equalsIgnoreCase("Oracle")?"/*+ INDEX(txn started_desc) */":"")+
					 	" name, server_name, COUNT(*) val, "
						+ "SUM(CASE WHEN success='Y' THEN 1 ELSE 0 END) success, "
						+ "SUM(CASE WHEN (meeting_slamax = '1' OR meeting_slaavg = '1') THEN 1 ELSE 0 END) sla_status"
						+ " from txn ";
			
			if(vendor.equals("Derby")){
				sql+="-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			if(vendor.equalsIgnoreCase("MySql")){
				sql+="use index (started_desc)";
			}
			sql+= " WHERE name = ? and client_id = ? and started >= ? ";

			if (end !=null){
				sql += "AND started < ? ";
				params.add(new Timestamp(end.getTime()));
			}
			
			if (server != null && server.length()>0){
				sql +="AND server_name = ? ";
				params.add(server);
			}
			 
			sql +="group by name, server_name";
			
			Log.logMessage("Txn > "+transactionName+" Started > "+new Timestamp(_start.getTime())+" End > "+end+" Server > "+server, Log.DEBUG);
			jdbcTemplate.query(sql,params.toArray(),	
					new RowMapper() {						
							@Override
							public Object mapRow(ResultSet rs,int c) throws SQLException {
								BTxnCountDetails btd = new BTxnCountDetails();
								btd.setKey(rs.getString("name"));
								btd.setTotal(rs.getLong("val"));
								btd.setSucess(rs.getLong("success"));
								long failure = (btd.getTotal()-btd.getSucess());
								btd.setFailure(failure);
								btd.setSla_status(rs.getLong("sla_status"));
								btd.setServerName(rs.getString("server_name"));
								
								map.put(btd.getKey(), btd);
								
								return null;
							}							
					});			
			return map;
			
		}catch(Exception e){
			Log.logMessage("Failed to get getTransactionsCountByServerBasedonSLA Details ", Log.ERROR);
 		}
			
		return null;
	}	
	
	/**
	 * Parses the limit as a long and prints it back, so only digits and an optional minus sign
	 * reach the SQL text. Example: " 25 " gives "25", while null or "abc" throws
	 * NumberFormatException.
	 */
	private String toRowLimit(Object limit){
		return String.valueOf(Long.parseLong(String.valueOf(limit).trim()));
	}
	
	/**
	 * Builds a placeholder list with one ? per element. Example: 3 gives "(?,?,?)"; 0 or less
	 * gives an empty string.
	 */
	public String prepareInString(int size){
		String inString = "";
		// Construct in string for elements more than one
		if (size > 0) {
			inString = "(?";
			for (int i = 1; i < size; i++) {
				inString+=",?";
			}
			inString+=")";
		}
		return inString;
	}	
	
	/**
	 * Builds a literal IN list. Example: ["a", "b"] gives "('a','b')", and a null element becomes
	 * 'null'; a null or empty list gives an empty string, so callers must add the IN clause only
	 * for a non-empty list.
	 */
	public String prepareInStringValue(List<String> serverList){
		String inString = "";
		// Construct in string for elements more than one
		if (serverList != null && serverList.size() > 0) {
			inString = "(";
			int i=0;
			for(String s:serverList){
				// Quotes are doubled so a value cannot end the SQL literal
				String value = String.valueOf(s).replace("'", "''");
				if(i==0){
					i++;
					inString+="'"+value+"'";
					continue;
				}else{
					inString+=",'"+value+"'";
				}
			}
			inString+=")"; 
		}
		return inString;
	}	
	
	/**
	 * Same quoting as prepareInStringValue but as ORed equalities. Example: ["a", "b"] gives
	 * "(server_name='a' or server_name='b')".
	 */
	public String getOrStringValue(List<String> serverList){
		String inString = "";
		// Construct in string for elements more than one
		if (serverList != null && serverList.size() > 0) {
			inString = "(";
			int i=0;
			for(String s:serverList){
				// Quotes are doubled so a value cannot end the SQL literal
				String value = String.valueOf(s).replace("'", "''");
				if(i==0){
					i++;
					inString+="server_name='"+value+"'";
					continue;
				}else{
					inString+=" or server_name='"+value+"'";
				}
			}
			inString+=")"; 
		}
		return inString;
	}	
	
	
	/**
	 * Wraps a single server in a list for the multi-server version; null means all servers.
	 */
	@Override
	public String getTimelineData(Date _start,Date end, String txnName, String server,
			final String type, int clientId) {
		List<String> list  = new ArrayList<String>();
		if(server!=null){
			list.add(server);
		}
		return getTimelineDataBasedOnUserAccess(_start,end,txnName,list,type,clientId);
	}	

	/**
	 * Renders a per-minute timeline as text: the first line lists transaction names separated by
	 * commas, and each following line is "epochMillis=v1,v2,..." with one value per name in the
	 * same order and 0 where a minute has no row.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getTimelineDataBasedOnUserAccess(Date _start,Date end,
			String txnName, List<String> serverList,final String type, int clientId) {
	
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(clientId);
		params.add(start);
		
		
		//map<String,map<String,Long>>
		//outer map is keyed by transaction name
		//inner map is keyed by minute
		final Map<String,Map<String,Long>> mainMap =new LinkedHashMap<String,Map<String,Long>>();
		Date ref = end == null ? new Date(System.currentTimeMillis()+60000L):new Date(end.getTime()+60000L);
		String tableName;
		long milliseconds = ref.getTime() - _start.getTime();
		int minutes = (int) (milliseconds / (1000*60));
		// Always true here, so the timeline is always read from the per-minute txn_count rows and
		// the raw txn branches are not used.
		boolean useCounts = true;
		
		if(useCounts){
			tableName = "txn_count";
		}else{
			tableName = "txn";
		}
		
		String sql = null;
		// Each vendor renders started as "yyyy-MM-dd HH:mm" text so the keys line up with the
		// SimpleDateFormat keys made by getValueMap.
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equals("Derby")){
			sql = "select substr(varchar(started),1,16) d, name, ";
		}else if(vendor.equals("Oracle")){
			sql = "select TO_CHAR(started,'yyyy-MM-dd HH24:MI') d, name, ";
		}else if(vendor.equals("MySql")){
			sql = "select DATE_FORMAT(started, '%Y-%m-%d %H:%i') d, name, ";
		}

		// For "avg" each row contributes total_duration divided by total_success, or 0 when there
		// were no successes, and rows in the same minute are averaged; any other type sums
		// successes and failures.
		if("avg".equals(type)){
			sql+= useCounts?" avg(case when total_success=0 then 0 else total_duration / (total_success ) end) val ":" avg(duration) val ";
		}	else{
			sql+= useCounts?" (sum(total_success) + sum(total_fail) ) val ":" count(*) val ";
		}
		// The start bound is inclusive and, after the one-minute buffer below, so is the end
		// bound.
		sql+=  "from "+tableName+" where client_id = ? and started >= ? ";
		 
		if (end !=null){
			//Buffer end date by a minute
			end =  new Date(end.getTime() + 60000L);  
			sql += "and started <= ? ";
			params.add(end);
		}
		
		if(txnName != null){
			sql+="and name = ? ";
			params.add(txnName);
		}
		
		if (serverList != null && serverList.size() > 0) {
			String inString = prepareInStringValue(serverList);
			sql +="and server_name IN "+inString+" ";
		}
		
		if(vendor.equals("Derby")){
			sql += "group by substr(varchar(started),1,16), name order by name";
		}else if(vendor.equals("Oracle")){
			sql += "group by TO_CHAR(started,'yyyy-MM-dd HH24:MI'), name order by name";
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql += "group by DATE_FORMAT(started, '%Y-%m-%d %H:%i'), name order by name";
		}

		
		
		// mainMap receives names in ORDER BY name order; each inner map goes from the minute text
		// to that minute's value.
		jdbcTemplate.query(sql,params.toArray(),
				new RowMapper<Object>() {
					@Override
					public Object mapRow(ResultSet rs,int c) throws SQLException {
						String key =  rs.getString("d");
						String name = rs.getString("name");
						
						Map<String,Long> map = mainMap.get(name);
						if( map == null ){
							map = new HashMap<String, Long>(); 
							mainMap.put(name, map);
						}
						map.put(key,rs.getLong("val"));
						return null;
					}
				});
	
		// Receives the already widened end, which getValueMap narrows by one minute again, so the
		// last sample falls before the caller's end plus one minute.
		Map<String,Long> res = getValueMap(start, end);
		String[] keys = mainMap.keySet().toArray(new String[0]);
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < keys.length; i++){
			String name = keys[i];
			if( i>0){ sb.append(",");}
			sb.append(name);
		}
		sb.append("\n");
		// One output line per sample point; a point's value is looked up by its minute text, so
		// minutes that fall between sample points do not appear in the output.
		for( Entry<String,Long> e:res.entrySet() ){
			sb.append(e.getValue()).append("=");
			for(int i = 0; i < keys.length; i++){
				String name = keys[i];
				// Never null, because keys was taken from mainMap's own key set.
				Long val=mainMap.get(name).get(e.getKey());
				if( i>0){ sb.append(",");}
				sb.append( val == null ? 0 : val.longValue() );
			}
			sb.append("\n");
		}
		return sb.toString();
	}	
	
	
	/**
	 * Builds the ordered sample points of a timeline, mapping "yyyy-MM-dd HH:mm" text to epoch
	 * milliseconds; the step is the span divided by 1440 but never less than one minute, which
	 * caps the output near 1440 points.
	 */
	private Map<String, Long>  getValueMap(Date start, Date _end) {
		Map<String,Long> map =new LinkedHashMap<String, Long>();
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		long end = _end == null ? System.currentTimeMillis() : _end.getTime();
		// Drops the final minute from the span before the step is computed. Example: start 10:00
		// and _end 10:06 give end 10:05, a step of one minute and points 10:00 to 10:04.
		end -=60000L; 
		long diffMillis = end - start.getTime();
		// accept only 1440 points max
		diffMillis = diffMillis/1440L;
		// Example for a longer span: two days is 2880 minutes, divided by 1440 gives a step of two
		// minutes, so only every other minute is sampled.
		if( diffMillis < 60000L){
			diffMillis  = 60000L;
		}
		
		// An end at or before start gives an empty map, and the timeline then has only its header
		// line.
		while(c.getTimeInMillis() < end){
			map.put(DATE_FORMAT.format(c.getTime()), c.getTimeInMillis());
			c.add(Calendar.MILLISECOND, (int) diffMillis);
		}
		return map;
		
	}

	/**
	 * Stores a slow trace with its description in txn_slow; as in insert, names over 99 characters
	 * are cut in the caller's object too.
	 */
	@Override
	public void insertSlowTrace(BusinessTransaction txn) {
		if(txn.getName().length() > 99){
			txn.setName(txn.getName().substring(0, 99));
		}
		jdbcTemplate.update("insert into txn_slow (id, client_id, server_name, name, started, "
				+ "duration, trace, slow_desc) values(?,?,?,?,?,?,?,?)",
				new Object[] { txn.getId(), txn.getClientId(), txn.getServer(),
						txn.getName(), new Timestamp(txn.getStartTime()),
						txn.getDuration(),
						new SqlLobValue(txn.getProto().toByteArray()),
						txn.getSlowDesc() },
				new int[] {

				Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
						Types.TIMESTAMP, Types.NUMERIC,
						Types.BLOB ,Types.VARCHAR });
	}

	/**
	 * Stores a remote call for later matching by getRmtTransaction; success is always written as
	 * 'Y' whatever the transaction holds.
	 */
	@Override
	public void insertRemoteTxn(BusinessTransaction txn) {
		if(txn.getName().length() > 99){
			txn.setName(txn.getName().substring(0, 99));
		}
		jdbcTemplate.update("insert into txn_rmt (id, server_name, name, started, duration, "
				+ "success, trace) values(?,?,?,?,?,?,?)",
				new Object[] { txn.getId(), txn.getServer(), txn.getName(),
						new Timestamp(txn.getStartTime()), txn.getDuration(),
						"Y", new SqlLobValue(txn.getProto().toByteArray()) },
				new int[] {

				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP,
						Types.NUMERIC, Types.CHAR, Types.BLOB });
	}
	
	/**
	 * Lists slow traces newest first from txn_slow for a filter map, without loading trace blobs;
	 * the servers and name entries are written into the SQL rather than bound.
	 */
	@Override
	public List<BusinessTransaction> getSlowTransactions(Map<String, Object> params) {

		String sql = "SELECT id, client_id, server_name, name, started, duration FROM txn_slow ";
		
		List<String> serverList = (List<String>)params.get("servers");
		String name = (String)params.get("name");
		
		// Keys that bind nothing are servers, name and the row limit, so the array is shrunk by
		// one for the limit plus one for each of servers and name present.
		Object[] arr;
		if((serverList != null) && (name != null)) {
			arr = new Object[params.size() - 3];
		} else if((serverList == null) && (name == null)) {
			arr = new Object[params.size() - 1];
		} else {
			arr = new Object[params.size() - 2];
		}
		
		int i = 0;
		Calendar today = Calendar.getInstance();

		

		Calendar cal = Calendar.getInstance();
		String vendor =ApplicareProperties.get("applicare.dbVendor");

		// WHERE is added when the map holds more than one key, on the assumption that the limit is
		// always one of them.
		if (params.size() > 1) {
			sql += " WHERE ";
		}
		if (params.get("clientId") != null) {
			if (i > 0){
				sql +=" AND ";
			}
			sql+="client_id = ? ";
			// clientId, durationeq, durationgt and durationlt are parsed with Integer.parseInt, so
			// non-numeric text throws NumberFormatException before any query runs.
			arr[i++] = Integer.parseInt(params.get("clientId").toString());
		}


		if (params.get("started") != null) {
			if (i > 0) {
				sql +=" AND ";
			}
			sql += "started < ? ";
			arr[i++] = new Date(Long.parseLong(params.get("started").toString()));
		}
		
		if (params.get("fromdate") != null) {
			if (i > 0) {
				sql +=" AND ";
			}
			sql += "started > ? ";
			arr[i++] = params.get("fromdate");
		}
		if (params.get("todate") != null) {
			if (i > 0) {
				sql +=" AND ";
			}
			sql += "started < ? ";
			arr[i++] = params.get("todate");
		}

		if (params.get("durationeq") != null) {
			int durationeq = Integer.parseInt(params.get("durationeq").toString());
			if (i > 0) {
				sql +=" AND ";
			}
			sql +="duration = ? ";
			arr[i++] = durationeq;
		}

		if (params.get("durationgt") != null) {
			int durationgt = Integer.parseInt(params.get("durationgt").toString());
			if (i > 0) {
				sql +=" AND ";
			}
			sql +="duration > ? ";
			arr[i++] = durationgt;
		}

		if (params.get("durationlt") != null) {
			int durationlt = Integer.parseInt(params.get("durationlt").toString());
			if (i > 0) {
				sql +=" AND ";
			}
			sql +="duration < ? ";
			arr[i++] = durationlt;
		}
		
		if (serverList != null && serverList.size() > 0) {
			String inString = prepareInStringValue(serverList);
			if (i > 0) {
				sql +=" AND ";
			}
			sql +="server_name IN "+inString+" ";
		}

		// The name is inlined with its quotes doubled and prefixed by AND when another clause
		// precedes it.
		if (params.get("name") != null) {
			sql +=(i > 0 || (serverList != null && serverList.size() > 0) ? " AND " : "")+"name = '"+name.replace("'", "''")+"'";
		}

		sql+= " ORDER BY started DESC ";
		
		// A missing limit or the text "NaN" falls back to 10 rows; any other value passes through
		// toRowLimit.
		Object rowLimit = params.get("limit")!=null&&!"NaN".equals(params.get("limit").toString())?toRowLimit(params.get("limit")):10;
		if(vendor.equals("Derby")){
			sql+="fetch first "+rowLimit+" rows only";
		}else if(vendor.equals("Oracle")){
			sql="SELECT * FROM ("+sql+") WHERE rownum <= "+rowLimit;
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql+="LIMIT 0, "+rowLimit;
		}
		return jdbcTemplate.query(sql, arr,
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs,
							int count) throws SQLException {
						BusinessTransaction txn = new BusinessTransaction();
						txn.setId(rs.getString("id"));
						txn.setServer(rs.getString("server_name"));
						txn.setName(rs.getString("name"));
						txn.setStartTime(rs.getTimestamp("started")
								.getTime());
						txn.setDuration(rs.getLong("duration"));
						return txn;
					}
				});

	}

	
	/**
	 * Counts the slow traces matching the filters used by getPagedSlowTransactionsData; any
	 * failure is logged and reported as 0.
	 */
	@Override
	public int getPagedSlowTransactionsCount(Map<String, Object> params) {

		try {
			ArrayList<Object> param = new ArrayList<Object>();
			List<String> serverList = (List<String>)params.get("servers");
			String vendor =ApplicareProperties.get("applicare.dbVendor");
			String sql = "SELECT count(*) rl FROM txn_slow";
			
			// Every clause after fromdate begins with "and", so fromdate is expected whenever any
			// later filter is given.
			if (params.size() > 1) {
				sql += " WHERE";
			}
			
			if (params.get("fromdate") != null) {
				sql += " started > ?";
				param.add(params.get("fromdate"));
			}
			
			if (params.get("todate") != null) {
				sql += " and started < ?";
				param.add(params.get("todate"));
			}
			
			if (params.get("started") != null) {
				sql += " and started < ?";
				param.add(new Date(Long.parseLong(params.get("started").toString())));
			}
			
			if (params.get("clientId") != null) {
				sql += " and client_id = ?";
				int clientID = Integer.parseInt(params.get("clientId").toString());
				param.add(clientID);
			}

			if (params.get("durationeq") != null) {
				int durationeq = Integer.parseInt(params.get("durationeq").toString());
				sql += " and duration = ?";
				param.add(durationeq);
			}

			if (params.get("durationgt") != null) {
				int durationgt = Integer.parseInt(params.get("durationgt").toString());
				sql += " and duration > ?";
				param.add(durationgt);
			}

			if (params.get("durationlt") != null) {
				int durationlt = Integer.parseInt(params.get("durationlt").toString());
				sql += " and duration < ?";
				param.add(durationlt);
			}
			
			if (serverList != null && serverList.size() > 0) {
				String inString = prepareInStringValue(serverList);
				sql +=" and server_name IN "+inString+" ";
			}

			
			Object[] arr = param.toArray(new Object[param.size()]);
			// count(*) returns one row, so get(0) is the number of matching slow traces.
			return jdbcTemplate.query(sql,
			arr,ParameterizedSingleColumnRowMapper
					.newInstance(Integer.class)).get(0);
			
		} catch (Exception e) {
			Log.error(
					"Failed to parse BTM definition xml", e);
			return 0;
		}
	}
	
	
	/**
	 * Returns one page of slow traces newest first, with slow_desc, for the same filters as
	 * getPagedSlowTransactionsCount; startVal rows are skipped and at most limit are returned.
	 */
	@Override
	public List<BusinessTransaction> getPagedSlowTransactionsData(
			Map<String, Object> params,int startVal, final int limit) {

		try {
			ArrayList<Object> param = new ArrayList<Object>();
			List<String> serverList = (List<String>)params.get("servers");
			final String vendor =ApplicareProperties.get("applicare.dbVendor");
			String sql = "SELECT id, client_id, server_name, name, started, duration, slow_desc FROM txn_slow";
			
			if (params.size() > 1) {
				sql += " WHERE";
			}
			
			if (params.get("fromdate") != null) {
				sql += " started > ?";
				param.add(params.get("fromdate"));
			}
			
			if (params.get("todate") != null) {
				sql += " and started < ?";
				param.add(params.get("todate"));
			}
			
			if (params.get("started") != null) {
				sql += " and started < ?";
				param.add(new Date(Long.parseLong(params.get("started").toString())));
			}
			
			if (params.get("clientId") != null) {
				sql += " and client_id = ?";
				int clientID = Integer.parseInt(params.get("clientId").toString());
				param.add(clientID);
			}
			
			if (params.get("durationeq") != null) {
				int durationeq = Integer.parseInt(params.get("durationeq").toString());
				sql += " and duration = ?";
				param.add(durationeq);
			}

			if (params.get("durationgt") != null) {
				int durationgt = Integer.parseInt(params.get("durationgt").toString());
				sql += " and duration > ?";
				param.add(durationgt);
			}

			if (params.get("durationlt") != null) {
				int durationlt = Integer.parseInt(params.get("durationlt").toString());
				sql += " and duration < ?";
				param.add(durationlt);
			}
			
			if (serverList != null && serverList.size() > 0) {
				String inString = prepareInStringValue(serverList);
				sql +=" and server_name IN "+inString+" ";
			}
			
			sql+=" ORDER BY started DESC ";
		
			if(vendor.equals("Derby")){
				sql += "offset "+startVal+" rows fetch first "+ limit+" rows only";
			}else if(vendor.equals("Oracle")){
				// Same ROWNUM window as getPagedTransactions. Example: startVal 0 and limit 25
				// keep rnum 1 to 25.
				int offset = (startVal +limit);
				sql = "SELECT * FROM (SELECT a.*, rownum rnum FROM ("+sql+") a "
						+ "WHERE rownum <= "+offset+") "
						+ "WHERE rnum > "+startVal;
			}else if(vendor.equalsIgnoreCase("MySql")){
				sql+="LIMIT "+startVal+"," + limit;
			}
		
			Object[] arr = param.toArray(new Object[param.size()]);
			// Any exception is logged and the method returns null rather than an empty list.
			return jdbcTemplate.query(sql, arr,
					new RowMapper() {
						@Override
						public Object mapRow(ResultSet rs,
								int count) throws SQLException {
							BusinessTransaction txn = new BusinessTransaction();
							txn.setId(rs.getString("id"));
							txn.setServer(rs.getString("server_name"));
							txn.setName(rs.getString("name"));
							txn.setStartTime(rs.getTimestamp("started").getTime());
							txn.setDuration(rs.getLong("duration"));
							txn.setSlowDesc(rs.getString("slow_desc"));
							return txn;
						}
					});
			
		} catch (Exception e) {
			Log.error(
					"Failed to parse BTM definition xml", e);
		}
		return null;
	}

	/**
	 * Records an HTTP error, storing the transaction name as the URI and the proto's exception
	 * text as the message.
	 */
	@Override
	public void insertError(BusinessTransaction txn) {
		try{
			jdbcTemplate.update("insert into http_errors (server_name, uri, started, "
					+ "exception_msg) values(?,?,?,?)",
					new Object[] { txn.getServer(), txn.getName(),
							new Timestamp(txn.getStartTime()),
							txn.getProto().getException() },
					new int[] {Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP,
							Types.VARCHAR });
		}catch(Throwable t){
			// Every Throwable, including errors, is logged and swallowed, so recording an error
			// never interrupts the caller.
			Log.error("Error while inserting http error details",t);
		}
	}
	
	/**
	 * Rebuilds txn_count minute by minute from raw txn rows, from an aligned start up to the
	 * current time, overwriting the totals of each minute it visits.
	 */
	@Override
	public void updateTxnCounts(Long oldestTransaction) {
		
		//Only compute from scratch when txn_count is empty, starting one month back
		if( oldestTransaction == null){
			// A non-zero row count means the summary table was already built, so a null start
			// never triggers a second full rebuild.
			int rowCount = jdbcTemplate.query("select count(*) from txn_count ", ParameterizedSingleColumnRowMapper.newInstance(Integer.class)).get(0);
			if( rowCount != 0){
				return;
			}
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -1);
			oldestTransaction = c.getTimeInMillis(); 
		}
		
		// Seconds and milliseconds are cleared so every window and every txn_count stamp falls on
		// a whole minute.
		Calendar oldest = Calendar.getInstance();
		oldest.setTimeInMillis(oldestTransaction);
		oldest.set(Calendar.MILLISECOND, 0);
		oldest.set(Calendar.SECOND, 0);
		
		
		while(true){
			// Align to the previous 15 minute boundary
			if(oldest.get(Calendar.MINUTE)%15 > 0 ){
				// Steps back one minute at a time until the minute is a multiple of 15. Example:
				// 10:37 becomes 10:30 after seven steps, and 10:45 stays as it is.
				oldest.add(Calendar.MINUTE, -1);
				continue;
			}else{
				break;
			}
		}
		
		// now is read once, so rows that arrive while the loop runs are picked up only by a later
		// call.
		Calendar now = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(oldest.getTimeInMillis());
		end.add(Calendar.MINUTE, TXN_COUNT_STEP);

		// Each pass covers the window from oldest (inclusive) to end (exclusive), then moves both
		// forward by TXN_COUNT_STEP minutes.
		while (oldest.before(now)) {
			
			String sql = "select server_name,client_id , name, count(*) val"
					+ ", sum(case when success='Y' THEN 1 ELSE 0 END) success , sum(duration) duration"
					+ " from txn where started >= ? and started < ?";
			sql += "group by name,server_name,client_id order by name";
			// startRef refers to the same Calendar as oldest; the mapper runs inside query, before
			// oldest is advanced, so it sees the current window's start.
			final Calendar startRef = oldest;
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(oldest.getTime());
			params.add(end.getTime());			
			
			jdbcTemplate.query(sql,params.toArray(),	
					new RowMapper<Object>() {						
							@Override
							public Object mapRow(ResultSet rs,int c) throws SQLException {
								String name =  rs.getString("name");
								String server_name =  rs.getString("server_name");
								// Groups are per name, server and client, matching the key columns
								// used to find the txn_count row.
								int clientId =   rs.getInt("client_id");
								long val = rs.getLong("val");
								long success =  rs.getLong("success");
								long duration =  rs.getLong("duration");
								// Insert an empty row if none exists, then overwrite its totals
								Object[] parameters = new Object[]{ server_name,name,clientId,startRef};
								List<Integer> rls = jdbcTemplate.query("select rl from txn_count where server_name=? and name=? and client_id=? and started=?",parameters,ParameterizedSingleColumnRowMapper.newInstance(Integer.class));
								if( rls.size() == 0 ){
									jdbcTemplate.update("insert into txn_count(server_name,name,client_id,started,total_success,total_fail,total_duration) values(?,?,?,?,0,0,0)", parameters);
									rls = jdbcTemplate.query("select rl from txn_count where server_name=? and name=? and client_id=? and started=?",parameters,ParameterizedSingleColumnRowMapper.newInstance(Integer.class));
								}
								if( rls.size() > 0 ){
									// Failures are derived as val minus success. Example: val 10
									// and success 7 store total_success 7 and total_fail 3, and
									// running the same window again writes the same values.
									parameters = new Object[]{success,val-success,duration,rls.get(0)};
									jdbcTemplate.update("update txn_count set total_success= ? , total_fail= ? , total_duration =  ? where rl = ? ",parameters);
								}
								return null;
							}							
					});

			// oldest and end move together, keeping the window exactly TXN_COUNT_STEP minutes
			// wide.
			oldest.add(Calendar.MINUTE, TXN_COUNT_STEP);
			end.add(Calendar.MINUTE, TXN_COUNT_STEP);
		}

	
	}

	/**
	 * Merges counts computed in memory into txn_count, adding them to any existing row for the
	 * same server, name, client and minute rather than replacing it.
	 */
	@Override
	public void updateTxnCounts(Map<TxnCountComputer.TxnCountEntry, TxnCountComputer.TxnCountValue> txnCounts) {
		
		// Add the computed counts to existing txn_count rows, inserting rows that are missing
		Iterator<Entry<TxnCountComputer.TxnCountEntry, TxnCountComputer.TxnCountValue>> it = txnCounts.entrySet().iterator();
		while(it.hasNext()){
			TxnCountComputer.TxnCountEntry entry = it.next().getKey();
			String name = entry.getName();
			String server_name = entry.getServerName();
			int clientId = entry.getClient_id();
			Date started = new Date(entry.getStarted());
			Object[] parameters = new Object[]{ server_name,name,clientId,started};
			// Reads the stored totals and the row key rl; if several rows share the key, only the
			// first is used below.
			List<TxnCountComputer.TxnCountValue> values = jdbcTemplate.query("select total_success , total_fail , total_duration , rl from txn_count where server_name=? and name=? and client_id=? and started=?",parameters,
					new RowMapper<TxnCountComputer.TxnCountValue>() {
							@Override
							public TxnCountComputer.TxnCountValue mapRow(ResultSet rs,int rowNum) throws SQLException {
								TxnCountComputer.TxnCountValue value = new TxnCountComputer.TxnCountValue(rs.getLong(1), rs.getLong(2), rs.getLong(3));
								value.setRl(rs.getInt(4));
								return value;
							}
					});
			// A null value for an entry means there is nothing to add, and the entry is skipped.
			TxnCountComputer.TxnCountValue txnCountValue = txnCounts.get(entry);
			if(txnCountValue == null){
				continue;
			}
			// No stored row yet, so the deltas become the row's first totals.
			if( values.size() == 0 ){
				Object[] insertParameters = new Object[]{ server_name,name,clientId,started,txnCountValue.getTotalSuccess(),
						txnCountValue.getTotalFail(),txnCountValue.getTotalDuration()};
				jdbcTemplate.update("insert into txn_count(server_name,name,client_id,started,total_success,total_fail,total_duration) values(?,?,?,?,?,?,?)", insertParameters);
				continue;
			}
			TxnCountComputer.TxnCountValue oldCountValue = values.get(0);
			if(oldCountValue != null){
				// Example: stored 5 successes, 1 failure and duration 300, plus deltas 2, 0 and
				// 100, give 7, 1 and 400.
				parameters = new Object[]{oldCountValue.getTotalSuccess()+txnCountValue.getTotalSuccess(),
						oldCountValue.getTotalFail()+txnCountValue.getTotalFail(),
						oldCountValue.getTotalDuration()+txnCountValue.getTotalDuration(),oldCountValue.getRl()};
				jdbcTemplate.update("update txn_count set total_success= ? , total_fail= ? , total_duration =  ? where rl = ? ",parameters);
			}
		}
	}

	/**
	 * Counts slow_txn rows for a server; without toDate the start is exclusive, while with toDate
	 * BETWEEN includes both ends. count(is_slow) skips rows whose is_slow is null.
	 */
	@Override
	public long getSlowTransactionsCount(String serverName, Date fromDate, Date toDate) {
		if(toDate == null) {
			return jdbcTemplate.query("select count(is_slow) from slow_txn where server_name = ? and started > ?", new Object[] {serverName,fromDate}, ParameterizedSingleColumnRowMapper
				.newInstance(Long.class)).get(0);
		}
			return jdbcTemplate.query("select count(is_slow) from slow_txn where server_name = ? and (started between ? and ?)", new Object[] {serverName,fromDate,toDate}, ParameterizedSingleColumnRowMapper
					.newInstance(Long.class)).get(0);
	}
	
	/**
	 * Same count as getSlowTransactionsCount wrapped in a SlowTranactions object; any exception is
	 * logged and null is returned.
	 */
	@Override
	public SlowTranactions getTransactionsCount(String serverName, Date fromDate, Date toDate) {
		try{
			final SlowTranactions slowtrans=new SlowTranactions();
			ArrayList<Object> params = new ArrayList<Object>();
			String q="";
			if(toDate == null) {
				q="select count(is_slow) slowCount from slow_txn where server_name = ? and started > ?";
				params.add(serverName);
				params.add(fromDate);
			}else{
				q="select count(is_slow) slowCount from slow_txn where server_name = ? and (started between ? and ?)";
				params.add(serverName);
				params.add(fromDate);
				params.add(toDate);
			}
			jdbcTemplate.query(q,	
					params.toArray(),	
					new RowMapper() {						
						@Override
						public Object mapRow(ResultSet rs,int c) throws SQLException {
								slowtrans.setSlowCount(rs.getLong("slowCount"));								
							return null;
						}
		
				});
			return slowtrans;
	}catch(Exception e){
	Log.logMessage("Error At getTransactionsCount", Log.ERROR);
	return null;
	}
	}
	
	/**
	 * Sums total_fail in txn_count for a server since fromDate, or between fromDate and toDate
	 * inclusive; Derby is additionally steered to the STARTED_COUNT_DESC index by an override
	 * comment ended with a carriage return.
	 */
	@Override
	public long getFailedTransactionsCount(String serverName, Date fromDate, Date toDate) {
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equals("Derby")){
			if(toDate == null){
				List<Long> query = jdbcTemplate.query("select sum(total_fail) from txn_count -- DERBY-PROPERTIES index = STARTED_COUNT_DESC \r where server_name = ? and started > ?", new Object[] {serverName,fromDate}, ParameterizedSingleColumnRowMapper
						.newInstance(Long.class));
				if(query.size() > 0){
					// SUM over no rows is SQL NULL, which maps to a null Long and is reported here
					// as 0.
					return query.get(0) == null ? 0 : query.get(0).longValue();
				}
					
			}else{
			List<Long> query =jdbcTemplate.query("select sum(total_fail) from txn_count -- DERBY-PROPERTIES index = STARTED_COUNT_DESC \r where server_name = ? and started between ? and ?", new Object[] {serverName,fromDate,toDate}, ParameterizedSingleColumnRowMapper
					.newInstance(Long.class));
			if(query.size() > 0){
				return query.get(0) == null ? 0 : query.get(0).longValue();
			}
			}
		}else{
			if(toDate == null){
				List<Long> query = jdbcTemplate.query("select sum(total_fail) from txn_count where server_name = ? and started > ?", new Object[] {serverName,fromDate}, ParameterizedSingleColumnRowMapper
						.newInstance(Long.class));
				if(query.size() > 0){
					return query.get(0) == null ? 0 : query.get(0).longValue();
				}
			}else{
	 				
				List<Long> query =jdbcTemplate.query("select sum(total_fail) from txn_count where server_name = ? and started between ? and ?", new Object[] {serverName,fromDate,toDate}, ParameterizedSingleColumnRowMapper
						.newInstance(Long.class));
				if(query.size() > 0){
					return query.get(0) == null ? 0 : query.get(0).longValue();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Method is used to get/filter the transactions from database as per user selection/selected options. Additional options
	 * which are get from method arguments are failed,slow,slamax,slaavg, whether need trace details or not and maximum limit
	 * to show result set.
	 * 
	 * @param start
	 * @param end
	 * @param serverNameList
	 * @param failed
	 * @param slow
	 * @param slamax
	 * @param slaavg
	 * @param trace
	 * @param limitVal
	 * @return Map<String, TransactionProto> 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Map<String, TransactionProto> filterTxnReportData(Timestamp start, Timestamp end,List<String> serverNameList, String failed, String slow, String slamax, String slaavg, String trace, int limitVal) {
		
		// Keyed by transaction id; a HashMap keeps no order, and a repeated id keeps the last row
		// read.
		final Map<String,TransactionProto> resultMap = new HashMap<String,TransactionProto>();
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);
		params.add(end);
		
		// The trace blob is selected only when trace is non-null; otherwise the map values stay
		// null and only the ids matter.
		String sql = "select id "+(trace != null ? ",trace ":"")+"from txn where started >= ? and started <= ?";
		sql+=" and server_name in "+prepareInStringValue(serverNameList);
		
		String filterString = "";
		
		// Selected flags are ORed inside one pair of parentheses with constant values. Example:
		// failed and slamax give " and ( success = 'N'  or  meeting_slamax = '1' )".
		if(failed != null || slow != null || slamax != null || slaavg != null ){
			sql += " and (";
			if(failed != null){
				filterString+=" success = 'N' ";		
			}
			if(slow != null){
				filterString+= (filterString.length() >0 ?" or ":"")+ " is_slow = 'Y' "; 
			}
			if(slamax != null){
				filterString += (filterString.length() >0 ?" or ":"")+ " meeting_slamax = '1' ";
			}
			if(slaavg != null){
				filterString +=(filterString.length() >0 ?" or ":"" ) + " meeting_slaavg = '1' ";
			}
			sql +=filterString+")";
		}
		
		// No ORDER BY is applied, so which rows fall within limitVal is left to the database.
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equals("Derby")){
			sql += "fetch first "+limitVal+" rows only";
		}else if(vendor.equals("Oracle")){
			sql = "SELECT * FROM ("+sql+") WHERE rownum <= "+limitVal;
		}else if(vendor.equalsIgnoreCase("MySql")){
			sql+= "LIMIT 0, "+limitVal;
		}
		
		try{
			jdbcTemplate.query(sql,params.toArray(),	
					new RowMapper() {						
					@Override
					public Object mapRow(ResultSet rs,int rowNum) throws SQLException {
						// Without a requested trace the row contributes its id only, and no blob
						// is read.
						if(trace == null){
							resultMap.put(rs.getString("id"), null);
							return null;
						}
						TransactionProto p;
						try {
							Blob b = rs.getBlob("trace");							
							p = TransactionProto.parseFrom(b.getBytes(1,(int) b.length()));							
						} catch (InvalidProtocolBufferException e) {
							throw new RuntimeException(e);
						}				
						resultMap.put(rs.getString("id"), p);
						return null;
					}							
				});
		}catch(Exception e){
			//nothing to catch here
		}
		// Errors are swallowed above, so an empty or partial map can mean either no matching rows
		// or a failed query.
		return resultMap;
	}
	
	/**
	 * Adds one report line for a user; deleteTxnReportData removes all of that user's lines at
	 * once.
	 */
	@Override
	public void insertTxnReportData(String userId, String txnId, String trace) {		
		jdbcTemplate.update("insert into txn_report(user_id, txn_id, trace_string) values(?,?,?)",new Object[] { userId, txnId, trace });
	}

	/**
	 * Adds one report line staged for a report run; the session key lets deleteTxnReportData
	 * remove the run's lines.
	 */
	@Override
	public void insertTxnReportData(String userId, String txnId, String trace, String session) {
		jdbcTemplate.update("insert into txn_report(user_id, txn_id, trace_string, session_id) values(?,?,?,?)",new Object[] { userId, txnId, trace, session });
	}

	@Override
	public void deleteTxnReportData(String userId) {	
		jdbcTemplate.update("delete from txn_report where user_id = ? or session_id = ?",new Object[] { userId, userId});
	}

	/**
	 * Stages the chart rows of a report run (per time or per city), each under its own session.
	 */
	@Override
	public void insertTxnReportChartData(List<TxnReportChart> list) {
		for (TxnReportChart chart : list) {
			jdbcTemplate.update("insert into txn_report_chart(session_id, dt, success_count, error_count, slow_count, city) values(?,?,?,?,?,?)",
					new Object[] { chart.getSession(), chart.getDt() == null ? null : new Timestamp(chart.getDt().getTime()),
							chart.getSuccessCont(), chart.getErrorcount(), chart.getSlowCount(), chart.getCity() });
		}
	}

	/**
	 * Stages one pie slice of a report run: a transaction name with its counts and share of all.
	 */
	@Override
	public void insertTxnReportPieChartData(String session, String name, int success, int error, double percentage) {
		jdbcTemplate.update("insert into txn_report_pie_chart(session_id, name, success_count, error_count, percentage) values(?,?,?,?,?)",
				new Object[] { session, name, success, error, percentage });
	}

	@Override
	public void deleteTxnReportChartData(List<String> sessions) {
		for (String session : sessions) {
			jdbcTemplate.update("delete from txn_report_chart where session_id = ?", new Object[] { session });
			jdbcTemplate.update("delete from txn_report_pie_chart where session_id = ?", new Object[] { session });
		}
	}

	/**
	 * Copies every txn row flagged is_slow = 'Y' into slow_txn in one statement; updateSlowTxn
	 * calls it only when slow_txn is empty.
	 */
	@Override
	public void insertSlowTxn() {
		 try{
			 String query = "INSERT INTO slow_txn (id, client_id, server_name, NAME, started, is_slow) SELECT " +
		 								"id, client_id, server_name, NAME, started, is_slow FROM txn WHERE is_slow = 'Y'";
			 jdbcTemplate.update(query,new Object[] {});
		 }catch(Exception e2){
				Log.logMessage("Error At insertSlowTxn", Log.ERROR);
		 }
	}
	
	@Override
	public void updateSlowTxn(BusinessTransaction txn) {
		try{
			// An empty slow_txn is seeded from txn in bulk instead of receiving this single row;
			// otherwise only this transaction is inserted, with its name cut to 99 characters.
			if(this.isSlowTxnEmpty()){
				this.insertSlowTxn();
			}else{
				if(txn.getName().length() > 99){
					txn.setName(txn.getName().substring(0, 99));
				}
				jdbcTemplate.update("insert into slow_txn (id, client_id, server_name, name, started, "
						+ "is_slow) values(?,?,?,?,?,?)",
						new Object[] { txn.getId(), txn.getClientId(), txn.getServer(),
								txn.getName(), new Timestamp(txn.getStartTime()),	txn.isSlow() ? "Y" : "N"},
						new int[] {
							Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
									Types.TIMESTAMP,  Types.CHAR });
			}
		}catch(Exception e){
			Log.logMessage("Error At updateSlowTxn", Log.ERROR);
		}
	 }
	/**
	 * Returns true only when slow_txn holds no rows; a failing query is logged and reported as
	 * false, so updateSlowTxn then falls back to the single-row insert.
	 */
	@Override 
	public boolean isSlowTxnEmpty(){
		boolean empty = false ;
		int rowCount = 0;
		try{
			String sql="select count(id) from slow_txn"; 
			
			rowCount = jdbcTemplate.queryForInt(sql,new Object[] {});
			if(rowCount==0){
				empty = true;
			}else{
				empty = false;
			}
		}catch(Exception e){
			Log.logMessage("Error At isSlowTxnEmpty", Log.ERROR);
		}
		return empty ;
	}
	
	
	
	/**
	 * Plain holder for one grouped count row: key holds the transaction name, failure is computed
	 * by callers as total minus sucess, and sla_status and serverName are filled only by the SLA
	 * query variants.
	 */
	public static class BTxnCountDetails{
		
		private String key;
		private long failure;
		private long sucess;
		private long total;
		/**
		 * Number of rows in the group meeting either SLA column, as computed by the sla_status
		 * expression in the SLA queries.
		 */
		private long sla_status;
		private String serverName;
		
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public long getFailure() {
			return failure;
		}
		public void setFailure(long failure) {
			this.failure = failure;
		}
		public long getSucess() {
			return sucess;
		}
		public void setSucess(long sucess) {
			this.sucess = sucess;
		}
		public long getTotal() {
			return total;
		}
		public void setTotal(long total) {
			this.total = total;
		}
		public long getSla_status() {
			return sla_status;
		}
		public void setSla_status(long sla_status) {
			this.sla_status = sla_status;
		}
		public String getServerName() {
			return serverName;
		}
		public void setServerName(String serverName) {
			this.serverName = serverName;
		}
	}


	/**
	 * Counts the business transactions started between from and to (now when null) whose name contains the search
	 * text, on the given servers (all servers when null).
	 */
	public long searchRows(Date from, Date to, List<String> servers, String search) {
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT COUNT(*) FROM txn WHERE started >= ? AND started <= ? AND (name LIKE ?) ";
		args.add(from);
		args.add(to == null ? new Date() : to);
		args.add("%" + search + "%");
		if (servers != null) {
			if (servers.isEmpty()) {
				return 0;
			}
			sql += " AND server_name IN " + prepareInStringValue(servers);
		}
		return jdbcTemplate.queryForLong(sql, args.toArray());
	}
}
