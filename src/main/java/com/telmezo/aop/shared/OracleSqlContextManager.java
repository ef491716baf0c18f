/*
 * Polls a MySQL or Oracle server on a background daemon thread for statements that are running
 * now, and adds their elapsed times to the SQL statement cache inherited from SqlContextManager.
 * setOracleOptions supplies URL, credentials, poll delay and the enabled flag. The loop reads
 * these fields on every pass, so options set after start take effect on the next cycle. Each cycle
 * loads a driver chosen by URL substring, opens a fresh connection, runs the matching metric query
 * and closes statement and connection. Connection or other failures wait MILLIS_TEN_MINUTES
 * milliseconds before the next try.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Context manager. 
 * Gets oracle and mysql SQL metrics.
 *
 */
public class OracleSqlContextManager extends SqlContextManager{

	private static final int MILLIS_TEN_MINUTES = 600000;
	private volatile int delay = 1;
	private String oracleUrl = "";
	private String oracleVersion = "";
	private String login = "";
	private String password = "";
	private boolean enabled = false;
	
	
	
	public void start(){
		Thread t  =  new Thread(new Runnable(){
			public void run() {
				while (true){
					try {
						try{
							// delay is in seconds; each pass first sleeps this long, even when
							// polling is disabled.
							Thread.sleep(delay * 1000);
						}catch (InterruptedException e) {}
						String url;
						String user;
						String pass;
						boolean on;
						synchronized (OracleSqlContextManager.this) {
							url = oracleUrl;
							user = login;
							pass = password;
							on = enabled;
						}
						// Disabled or unconfigured polling waits the long interval instead of the
						// short delay.
						if (!on || "".equals(url)) {
							waitTenMinutes();
							continue;
						}
						
						Log.print(2,"updating oracle queries");
						try {
							// The driver is chosen by whether the URL contains oracle or mysql;
							// for any other URL no driver is loaded here and DriverManager must
							// already know one.
							if (url.contains("oracle")) {
								Class.forName("oracle.jdbc.OracleDriver");
							} else if (url.contains("mysql")) {
								Class.forName("com.mysql.jdbc.Driver");
							}
						} catch (ClassNotFoundException e){
							e.printStackTrace();
						}
						Connection connection = null;
						Statement stmt = null;
						try {
							connection = DriverManager.getConnection(url,user,pass);
						} catch (SQLException e) {
							Log.logError("error while connecting to oracle server");//$NON-NLS-1$
							waitTenMinutes();
							continue;
						} catch (Exception e) {
							Log.logError("error while connecting to oracle server");//$NON-NLS-1$
							waitTenMinutes();
							continue;
						}
						
						try{
							// URLs without oracle use the processlist query; the returned
							// statement is closed in finally, which also closes its result set.
							stmt =url.contains("oracle") ? getOracleMetric(connection): getMysqlMetric(connection);
						} catch (SQLException e) {
							Log.print(1,"Error in OracleSqlContextManager: ",e);
						}finally{
							if (stmt != null)
								try {
									stmt.close();
								} catch (SQLException e) {
									Log.print(1,"Error in OracleSqlContextManager: ",e);
								}
							if (connection != null)
								try {
									connection.close();
								} catch (SQLException e) {
									Log.print(1,"Error in OracleSqlContextManager: ",e);
								}
						}
					} catch (Exception e) {
						Log.logError("error while getting oracle data");//$NON-NLS-1$
						waitTenMinutes();
					}
				}
			}

			private void waitTenMinutes() {
				try{
					Thread.sleep(MILLIS_TEN_MINUTES);
				}catch (InterruptedException e) {}
			}

		});
		t.setDaemon(true);
		t.start();
	}

	public Statement getMysqlMetric(Connection connection) throws SQLException {
		String query = "show full processlist";
		
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery(query);
		
        while (rs.next()) {

        	// Time is reported in seconds and scaled to milliseconds; rows with zero seconds, no
        	// State, no Info or in performance_schema are skipped.
        	long time = rs.getLong("Time") * 1000;
        	

			if (time == 0)
				continue;
			String state = rs.getString("State");
					
			if (state == null || state.trim().length() == 0)
				continue;
			
			String db = rs.getString("db");
			if ("performance_schema".equals(db)) {
				continue;
			}
			String sql = rs.getString("Info");
			
			if (sql == null || sql.trim().length() == 0)
				continue;
			
			// A statement still running on later polls is added again each time, with its larger
			// elapsed time.
			SqlContext context = (SqlContext) cache.get(sql);
			if (context == null) {
				context = (SqlContext) cache.get(sql);
				if (context == null) {
					context = new SqlContext(sql);
					cache.put(sql, context);
				}
			}
			context.addInvocation(time);
			context.setDatabaseName(db);
			
		}
        
		return stmt;
	}
	
	public Statement getOracleMetric(Connection connection) throws SQLException {
		// Each row is one piece of a statement's text with newlines removed, so a long statement
		// yields several rows and several cache keys; LAST_CALL_ET is seconds since the session's
		// last call, and the polling session itself is excluded.
		String query = "SELECT nvl(ses.username,'ORACLE PROC')||' ('||ses.sid||')' USERNAME, "+ 
			    " SID, "+
			    "   MACHINE,"+
			    " REPLACE(SQL.SQL_TEXT,CHR(10),'') STMT,"+
			    " LAST_CALL_ET    RUNT "+ 
			    " FROM V$SESSION SES,   "+
			    " V$SQLtext_with_newlines SQL "+
			    " where SES.STATUS = 'ACTIVE' and SES.USERNAME is not null and SES.SQL_ADDRESS    = SQL.ADDRESS "+ 
			    " and SES.SQL_HASH_VALUE = SQL.HASH_VALUE "+
			    " and Ses.AUDSID <> userenv('SESSIONID') "+ 
			    " order by runt desc, 1,sql.piece ";
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery(query);
		
        while (rs.next()) {

        	long time = rs.getLong("RUNT") * 1000;

			if (time == 0)
				continue;
			
			String sql = rs.getString("STMT");
			// Pieces that contain no statement keyword are dropped.
			if (!isValidSql(sql))
				continue;
			
			SqlContext context = (SqlContext) cache.get(sql);
			if (context == null) {
				context = (SqlContext) cache.get(sql);
				if (context == null) {
					context = new SqlContext(sql);
					cache.put(sql, context);
				}
			}
			context.addInvocation(time);
			String machine = rs.getString("MACHINE");
			// The client machine name goes into the database name field.
			context.setDatabaseName(machine);
			
		}
        
        
		return stmt;
	}

	private boolean isValidSql(String sql) {
		// Substring test on the lowercased text, so any piece containing e.g. selected or created
		// also passes.
		String lCaseSqlQuery = sql.toLowerCase();
		if (lCaseSqlQuery.contains("select"))
			return true;
		if (lCaseSqlQuery.contains("update"))
			return true;
		if (lCaseSqlQuery.contains("delete"))
			return true;
		if (lCaseSqlQuery.contains("insert"))
			return true;
		if (lCaseSqlQuery.contains("drop"))
			return true;
		if (lCaseSqlQuery.contains("create"))
			return true;
		if (lCaseSqlQuery.contains("alter"))
			return true;
		return false;
	}

	public synchronized void setOracleOptions(String oracleUrl, String oracleVersion, String oracleLogin,String oraclePassword, int delay, boolean enabled) {
		this.oracleUrl = oracleUrl;
		this.oracleVersion = oracleVersion;
		this.login = oracleLogin;
		this.password = oraclePassword;
		this.delay = delay;
		this.enabled = enabled;
	}



}
