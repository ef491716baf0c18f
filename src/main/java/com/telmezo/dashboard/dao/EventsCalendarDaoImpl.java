/*
 * Keeps one events_cal row per day with counts of slow transactions, failed transactions and
 * alerts, plus a free-text note, and returns these rows as XML. replenishBizTrans creates today's
 * row if it is missing and fills it from txn and alert_queue. The private fetch helpers do not
 * return their results: they write them into static fields, and the caller reads dt, slow_trans,
 * failed_trans, alerts or di right after the matching fetch. A lock on the class guards the
 * refresh and setNote's check-then-insert, while getData and delNote run without it. Every public
 * method except the refresh ends by writing one <data> element to the given stream.
 */
package com.telmezo.dashboard.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;

public class EventsCalendarDaoImpl extends BaseHSQLDBDao implements EventsCalendarDao {
	
	/**
	 * These fields are shared by all instances: dt holds the last row count from
	 * fetchExistsEventsCal, and the other three hold the last counts from the txn and alert_queue
	 * queries.
	 */
	private static long dt = 0, slow_trans = 0, failed_trans = 0, alerts = 0;		
	/**
	 * This is the window start for later refreshes; fetchLastTs replaces it with the day's stored
	 * ts.
	 */
	private static java.util.Date di = new java.util.Date();
	
	public void replenishBizTrans() {
		// Locking on the class serialises refreshes with setNote, since both use the static fields
		// and may insert today's row.
		synchronized(EventsCalendarDaoImpl.class){
		try{
				// Reset counters
			slow_trans = 0;
			failed_trans = 0;
			alerts = 0;			
			java.util.Date jd = new java.util.Date();
			// The sql date of now keys the row by day; jd keeps the full time for ts and as the
			// end of the window.
			java.sql.Date sd = new java.sql.Date(jd.getTime());			 
			fetchExistsEventsCal(sd);
			// dt == 0 means today has no row yet, so the row is inserted and counted from local
			// midnight; otherwise counts start from the stored ts.
			if(dt == 0){
				createEventsCal(sd, jd);
				firstUpdateEventsCal(sd, jd);	
			}else{
				updateEventsCal(sd, jd);					
			}
		}catch(Exception e){
			// Any exception is printed and swallowed, so callers get no sign that a refresh
			// failed.
			e.printStackTrace();
		}	
		}
	}
	
	/**
	 * Writes one <i> element per row whose dt lies in the inclusive range, with ev, st, ft, al and
	 * nt attributes; an empty range still writes an empty <data> wrapper.
	 */
	public void getData(java.sql.Date sds, java.sql.Date sde, OutputStream os){
		final StringBuilder sb = new StringBuilder();
		String sql = "SELECT dt, slow_trans, failed_trans, alerts, notes FROM events_cal " +
					 "WHERE dt >= ? AND dt <= ?";
		
		jdbcTemplate.query(sql, new Object[] {sds,sde},
				new RowMapper(){
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {							
						// Rows are appended as a side effect; the mapper returns null, and the
						// list the query builds is thrown away.
						sb.append("<i ev=\"").append(rs.getDate("dt")).append("\" ");
						sb.append("st=\"").append(rs.getLong("slow_trans")).append("\" ");
						sb.append("ft=\"").append(rs.getLong("failed_trans")).append("\" ");
						sb.append("al=\"").append(rs.getLong("alerts")).append("\" ");
						// commons-lang escapeXml returns null for a null note, and StringBuilder
						// then appends the text null.
						sb.append("nt=\"").append(StringEscapeUtils.escapeXml(rs.getString("notes"))).append("\" ");
						sb.append("/>");												
						return null;
					}
		});
				
		flushWriter(sb, os);
	}
	
	/**
	 * Makes sure the date's row exists under the class lock, then sets its note outside the lock
	 * and reports success.
	 */
	public void setNote(String note, java.sql.Date sd, OutputStream os){		
		final StringBuilder sb = new StringBuilder();
		long l = sd.getTime();
		java.util.Date jd = new java.util.Date(l);
		synchronized(EventsCalendarDaoImpl.class){
		// The check reads the shared dt field, so it and the insert must stay inside the lock
		// together.
		fetchExistsEventsCal(sd);
		if(dt == 0){
			// A row created here has only dt and ts, with ts taken from the given date's time.
			createEventsCal(sd, jd);					
		}
		}
		
		String sql = "UPDATE events_cal SET notes = ? WHERE dt = ?";
		jdbcTemplate.update(sql, new Object[] {note,sd});
		// The reply is fixed and does not depend on how many rows the update changed.
		sb.append("<i ev=\"").append("notes").append("\" ");
		sb.append("st=\"").append("success").append("\" ");
		sb.append("/>");
		
		flushWriter(sb, os);		
	}

	public void delNote(java.sql.Date sd, OutputStream os){		
		final StringBuilder sb = new StringBuilder();
		
		// This clears the note rather than deleting the row, so the day's counts stay; a date with
		// no row changes nothing but still reports success.
		String sql = "UPDATE events_cal SET notes = '' WHERE dt = ?";
		jdbcTemplate.update(sql, new Object[] {sd});
		sb.append("<i ev=\"").append("notes").append("\" ");
		sb.append("st=\"").append("success").append("\" ");
		sb.append("/>");
		
		flushWriter(sb, os);		
	}
	
	/**
	 * The writer is flushed but not closed, so the caller still owns the stream; PrintWriter
	 * encodes with the platform default charset.
	 */
	private void flushWriter(StringBuilder sb, OutputStream os){		
		PrintWriter wr = new PrintWriter(os);
		wr.println("<data>");
    	wr.println(sb.toString());
    	wr.println("</data>");
    	wr.flush();		
	}
	
	/**
	 * Inserts only dt and ts; the counts and the note are filled by later updates.
	 */
	private void createEventsCal(java.sql.Date sd, java.util.Date jd) {
		String sql = "INSERT INTO events_cal (dt, ts) VALUES (?, ?)";
		jdbcTemplate.update(sql, new Object[] {sd, jd});						
	}
	
	/**
	 * Refreshes an existing day: it reads the stored ts into di, counts from di to now, and writes
	 * those counts and the new ts.
	 */
	private void updateEventsCal(java.sql.Date sd, java.util.Date jd) {
		Calendar cal = Calendar.getInstance();			
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY,0);	
		// This must run before the fetches below, because they use di as the window start.
		fetchLastTs(sd);			
		fetchSlowTrans(di, jd);
		fetchFailedTrans(di, jd);
		fetchAlerts(di, jd);
		// ts becomes now, so the next refresh's window starts from this moment.
		updateEventsCal(slow_trans, failed_trans, alerts, jd, sd); 
	}
	
	/**
	 * For a newly created row, the window runs from local midnight to now, e.g. a refresh at 14:30
	 * counts 00:00 through 14:30.
	 */
	private void firstUpdateEventsCal(java.sql.Date sd, java.util.Date jd) {
		Calendar cal = Calendar.getInstance();			
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY,0);
		
		java.util.Date td = cal.getTime();

		fetchSlowTrans(td, jd);
		fetchFailedTrans(td, jd);
		fetchAlerts(td, jd);
		updateEventsCal(slow_trans, failed_trans, alerts, jd, sd); 
	}

	/**
	 * The parameters shadow the static fields of the same name; the row is chosen by its day key
	 * sd.
	 */
	private void updateEventsCal(long slowTrans, long failedTrans, long alerts, java.util.Date jd, java.sql.Date sd) {
		String sql = "UPDATE events_cal SET slow_trans = ?, failed_trans = ?, alerts = ?, ts = ? WHERE dt = ?";
		jdbcTemplate.update(sql, new Object[] {slowTrans, failedTrans, alerts, jd,sd});					
	}


	/**
	 * If no row matches, the mapper never runs and di keeps its previous value.
	 */
	private void fetchLastTs(java.sql.Date sd) {
		String sql = "SELECT ts FROM events_cal WHERE dt = ?";
		 
	     jdbcTemplate.query(sql, new Object[] {sd},
	    		 new RowMapper(){
		 				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		 					 di = rs.getDate("ts");
		 					return null;
		 				}
		 			});				
	}

	private void fetchExistsEventsCal(java.sql.Date sd) {
		// COUNT always returns one row, so dt is set on every call, to 0 when the day has no row.
		String sql = "SELECT COUNT(dt) AS dt FROM events_cal WHERE dt = ?";
		 
	     jdbcTemplate.query(sql, new Object[] {sd},
	    		 new RowMapper(){
		 				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		 					dt = rs.getLong("dt");
		 					return null;
		 				}
		 			});				
	}
	
	
	private void fetchAlerts(java.util.Date td, java.util.Date jd) {
		// The window bounds are inclusive, and COUNT(definition_id) skips rows whose definition_id
		// is null.
		String sql = " select COUNT(definition_id) AS alerts " +
					 " FROM alert_queue WHERE created_time >= ? AND created_time <= ?";	
		jdbcTemplate.query(sql, new Object[] {td, jd},
			new RowMapper(){
 				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
 					alerts = rs.getLong("alerts");
 					return null;
 				}
 			});		
	}

	private void fetchFailedTrans(java.util.Date td, java.util.Date jd) {
		// Counts txn rows started inside the inclusive window whose success flag is 'N'.
		String sql = " select COUNT(success) AS failed_trans " +
					 " FROM txn WHERE started >= ? AND started <= ? AND success = 'N'";
		 jdbcTemplate.query(sql, new Object[] {td, jd},
     		 new RowMapper(){
 				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
 					failed_trans = rs.getLong("failed_trans");
 					return null;
 				}
 			});		
	}

	private void fetchSlowTrans(java.util.Date td, java.util.Date jd) {
		// Counts txn rows started inside the inclusive window whose is_slow flag is 'Y'.
		String sql = " select COUNT(is_slow) AS slow_trans " +
					 " FROM txn WHERE started >= ? AND started <= ? AND is_slow = 'Y'";
		 jdbcTemplate.query(sql, new Object[] {td, jd},
	     		 new RowMapper(){
	 				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	 					slow_trans = rs.getLong("slow_trans");
	 					return null;
	 				}
	 			});	
	}

	/**
	 * Builds the start of a SELECT that gives col to minute precision as column d: the first 16
	 * characters on Derby, TO_CHAR on Oracle, DATE_FORMAT on MySql; any other vendor name, matched
	 * case-sensitively, returns null.
	 */
	private String getDateFormat(String col){
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		String sql = null;
		
		if(vendor.equals("Derby"))		
			sql = new StringBuilder("SELECT ").append("substr(varchar(").append(col).append("),1,16)").append(" d, ").toString();
		else if(vendor.equals("Oracle"))
			sql = new StringBuilder("SELECT ").append("TO_CHAR(").append(col).append(", 'yyyy-MM-dd HH24:MI')").append(" d, ").toString();
		else if (vendor.equals("MySql"))
			sql = new StringBuilder("SELECT ").append("DATE_FORMAT(").append(col).append(", '%Y-%m-%d %H:%i')").append(" d, ").toString();
		
		return sql;
			
	}
}
