/*
 * Reads tuning report data (capacity ids, tune ids with their loads, tuning sessions and
 * connection-pool names) from the database and returns each list as a Vector of strings for a
 * report page. Every query method opens its own connection through getConnection, runs one query,
 * and closes the result set, statement and connection in its finally block, so no connection is
 * held between calls. The only state kept across calls is the message field, which getConnection
 * sets when no connection can be made. Empty query results come back as a one-element list holding
 * a single space.
 */
package com.telmezo.reports.dataclass;

import com.telmezo.reports.dataclass.dao.DAOFactory;
import com.telmezo.reports.dataclass.dao.DAOFactoryDerby;
import com.telmezo.reports.dataclass.dao.DAOFactoryMySql;
import com.telmezo.reports.dataclass.dao.DAOFactoryOracle;
import com.telmezo.reports.dataclass.dao.DataAccessException;
import com.telmezo.reports.dataclass.dao.DeviceDAO;
import com.telmezo.reports.utils.TuningUtils;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.sql.DataSource;

public class Get_TuneId_TuneData {

	/**
	 * Set on each getConnection call; ds stays null if the service locator fails, and that makes
	 * getConnection return null.
	 */
	ServiceLocator sl = null;
	DataSource ds = null;

	/**
	 * Starts as a single space and is overwritten only on connection failure, so once set it stays
	 * set for later calls on the same instance.
	 */
	String message = " ";

	/** Method to obtain the database connection */
	public Connection getConnection() {
		// Stays null unless a data source is found and hands out a connection; callers check for
		// null rather than catching an exception.
		Connection con = null;
		/**To get the instance of Service Locator class */
		sl = ServiceLocator.getInstance();

		try {
			/**To get the DataSource */
			ds = sl.getDataSource();

		} catch (Exception e) {
			message = "System is unable to establish the connection with database";
			Log.logMessage("Exception while getting dataSource:" + e.getMessage(), Log.DEBUG);
			e.printStackTrace();
		}
		// Runs even when the lookup above failed; the ds null check then skips the connection
		// attempt.
		try {
			/**To get the connection with database */
			if (ds != null) {

				con = ds.getConnection();
			}
		} catch (SQLException se) {

			Log.logMessage("Exception while getting connection:" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
			message = "System is unable to establish the connection with database";
		} catch (Exception se) {

			Log.logMessage("Exception while getting connection:" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
			message = "System is unable to establish the connection with database";
		}

		// Null here means the failure was already logged and message was set.
		return con;
	}

	/** This method is used to get the tune ids and load of particular capacity id */
	public Vector getTuneIdAndLoad(String cap_ID) {

		// v_tune_id and v_load are filled row by row in step, so the same index in both refers to
		// one capacity_tune row.
		Vector v_tune_id = new Vector();
		Vector v_load = new Vector();
		Vector v_tuneId_load = new Vector();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// conn is always null at this point, so a new connection is always taken.
			if (conn == null) {
				/** To get the connection from getConnection method */
				conn = getConnection();
			}
			/** To declare the SQL query */
			String sql = "";
			// Only rows whose results column is 0 are returned, and distinct removes repeated
			// tune_id/load_size pairs.
			sql = "select distinct tune_id,load_size,results from capacity_tune where cap_id=? and results=0";

			if (conn != null) {
				DateParserUtil dateParserUtil = new DateParserUtil();
				pstmt = conn.prepareStatement(sql);
				// The capacity id is parsed into a timestamp before binding, so cap_ID must be in
				// the form DateParserUtil accepts.
				pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(cap_ID));

				/** To execute the SQL query and storing the result in resultset object */
				rs = pstmt.executeQuery();
				/**
				 * To iterate through each rows of the resultset object and storing the values into vector object
				 */
				while (rs.next()) {
					// Concatenating with an empty string turns a SQL NULL into the text "null"
					// rather than a Java null.
					v_tune_id.add("" + rs.getString(1));
					v_load.add("" + rs.getString(2));
				}
				// A single space is added to both lists so they keep the same size; for example,
				// no matching rows gives [[" "], [" "]].
				if (v_tune_id.size() == 0) {
					v_tune_id.add(" ");
					v_load.add(" ");
				}
			}
		} catch (SQLException se) {
			Log.logMessage("SQLException while getting tuneId and Load in : getTuneIdAndLoad method of Get_TuneId_TuneData.java" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
		} catch (Exception se) {
			Log.logMessage("Exception while getting tuneId and Load in : getTuneIdAndLoad method of Get_TuneId_TuneData.java" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
		} finally {
			// Each close has its own try block, so a failure closing the result set does not stop
			// the statement and connection from closing.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the ResultSet " + sqlException.getMessage()));
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the preaparedStatement " + sqlException.getMessage()));
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					Log.logMessage(("SQL Exception while closing the connection. " + e.getMessage()));
				}
			}
		}

		// Index 0 holds the tune ids and index 1 the loads; if no connection was made, both inner
		// vectors are empty rather than holding the placeholder.
		v_tuneId_load.add(v_tune_id);
		v_tuneId_load.add(v_load);
		return v_tuneId_load;
	}

	/**
	 * This method returns the vector consisting of tuning page chart types
	 */
	public Vector getChartType() {
		// A fixed list built fresh on every call; the order shown is the order the caller
		// receives.
		Vector v_chart_type = new Vector();

		v_chart_type.add("Heap Used");
		v_chart_type.add("Queue Size");
		v_chart_type.add("Throughput");
		v_chart_type.add("Waiters Count");

		return v_chart_type;
	}
	/** This method returns the vector consisting of tuning result page chart type */
	public Vector getChartTypeTuneResult() {
		Vector v_chart_type = new Vector();

		// A subset of the list from getChartType, without heap and throughput.
		v_chart_type.add("Queue Size");
		v_chart_type.add("Waiters Count");

		return v_chart_type;
	}
	/** This method is used to get the list of CapIds */
	public Vector getCapID() {

		Vector v_capId = new Vector();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			/** To declare the SQL query to get the CapIDs */
			String sql = "";
			if (conn == null) {
				conn = getConnection();
			}
			// Newest capacity ids come first because of the descending sort.
			sql = "select distinct cap_id from  capacity_tune order by cap_id desc";
			if (conn != null) {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					v_capId.add(rs.getString(1));
				}
				// When the table is empty, callers get one space instead of an empty list.
				if (v_capId.size() == 0) {
					v_capId.add(" ");
				}
			}
		} catch (SQLException se) {
			Log.logMessage("SQLException in   getCapID() method of Get_TuneId_TuneData.java" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
		} catch (Exception se) {
			Log.logMessage("Exception in   getCapID() method of Get_TuneId_TuneData.java" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the ResultSet " + sqlException.getMessage()));
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the preaparedStatement " + sqlException.getMessage()));
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					Log.logMessage(("SQL Exception while closing the connection. " + e.getMessage()));
				}
			}
		}
		return v_capId;
	}

	/** This method is used to get session information */
	public Vector getTuningSession(String tune_id, String tuningType) {
		Vector v_session = new Vector();
		String sql = "";

		// dbVendor is fixed to Derby here, so only the Derby factory branch ever runs and the DAO
		// supplies the Derby form of the session query.
		String dbVendor = "Derby";
		DAOFactory dbDao = null;
		if (dbVendor.equalsIgnoreCase("MySql")) {
			dbDao = new DAOFactoryMySql("MySql");
		} else if (dbVendor.equalsIgnoreCase("Oracle")) {
			dbDao = new DAOFactoryOracle("Oracle");
		} else if (dbVendor.equalsIgnoreCase("Derby")) {
			dbDao = new DAOFactoryDerby("Derby");
		}

		DeviceDAO devDAO = null;
		// If the DAO lookup fails, the error is printed and an empty list is returned.
		try {
			/** getting the device dao */
			devDAO = dbDao.getDeviceDAO();
		} catch (DataAccessException e) {
			e.printStackTrace();
			return v_session;
		}
		// The query text comes from the DAO and must take three parameters: a timestamp, an int
		// flag and a tuning type string.
		try {

			/** getting the query for getting the tuning sessions */
			sql = devDAO.getTuningSessionQuery();
		} catch (DataAccessException e1) {
			e1.printStackTrace();
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			DateParserUtil dateParserUtil = new DateParserUtil();
			if (conn == null) {
				/** To get the connection from getConnection method */
				conn = getConnection();
			}
			if (conn != null) {
				pstmt = conn.prepareStatement(sql);
				// Parameter 1 is the tune id parsed as a timestamp, and parameter 2 is the
				// constant 1 that the query compares to its validity flag.
				pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(tune_id));
				pstmt.setInt(2, 1);
				/** getting tuning index */
				TuningUtils tuningUtils = new TuningUtils();
				// The tuning type name is replaced by the index string from TuningUtils before it
				// is bound as parameter 3.
				tuningType = tuningUtils.getTuningTypeIndex(tuningType);
				/** setting the tuning type */
				pstmt.setString(3, tuningType);
				rs = pstmt.executeQuery();
				// Only the first column of each row is kept, as text.
				while (rs.next()) {
					v_session.add("" + rs.getString(1));
				}
				if (v_session.size() == 0) {
					v_session.add(" ");
				}
			}
		} catch (SQLException se) {
			// Only SQLException is caught in this method; other exceptions reach the caller after
			// the finally block closes the resources.
			Log.logMessage("SQLException while getting tuneId and Load in : getTuneIdAndLoad method of Get_TuneId_TuneData.java" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the ResultSet " + sqlException.getMessage()));
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the preaparedStatement " + sqlException.getMessage()));
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					Log.logMessage(("SQL Exception while closing the connection. " + e.getMessage()));
				}
			}
		}
		return v_session;
	}
	/** This method is used to get the names of the data connection pools */
	public Vector getConnectionPoolName(String tune_id) {
		Vector v_CP = new Vector();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			String sql = "";
			DateParserUtil dateParserUtil = new DateParserUtil();
			if (conn == null) {
				/** To get the connection from getConnection method */
				conn = getConnection();
			}
			// Joins data_source_info to session_info_cp on rl = mdrl, then to tune_sessions on
			// session_id, and keeps pool names for the given tune id whose session is flagged
			// valid.
			sql = "select distinct data_source_name" + " from data_source_info,session_info_cp,tune_sessions" + " where data_source_info.rl=session_info_cp.mdrl" + " and session_info_cp.session_id=tune_sessions.session_id and tune_sessions.tune_id=?" + " and tune_sessions.valid_tuning_session=?";
			if (conn != null) {
				pstmt = conn.prepareStatement(sql);
				pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(tune_id));
				// 1 selects only rows with valid_tuning_session = 1.
				pstmt.setInt(2, 1);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					String str = "" + rs.getString(1);
					v_CP.add(str);
				}
				// As in the other lookups, an empty result becomes a one-element list with a
				// single space.
				if (v_CP.size() == 0) {
					v_CP.add(" ");
				}
			}
		} catch (SQLException se) {
			Log.logMessage("SQLException in   getConnectionPoolName() method of Get_TuneId_TuneData.java" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
		} catch (Exception se) {
			Log.logMessage("Exception in   getConnectionPoolName() method of Get_TuneId_TuneData.java" + se.getMessage(), Log.DEBUG);
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the ResultSet " + sqlException.getMessage()));
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqlException) {
				Log.logMessage(("Exception while closing the preaparedStatement " + sqlException.getMessage()));
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return v_CP;
	}
	/** Method to get the message */
	public String getMessage() {
		// Returns " " unless an earlier getConnection call on this instance failed.
		return message;
	}

}
