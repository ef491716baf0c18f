/*
 * Reads tune-session figures through the DataSource supplied by ServiceLocator.
 * getLoadStartAndEndTime fetches a session's load window from tune_sessions, and avgThroughPut
 * uses that window to limit which monitor_data rows it averages. The connection, statement and
 * result set live in instance fields that both methods reuse and close in their finally blocks.
 * avgThroughPut's nested call therefore finishes and closes its own resources before avgThroughPut
 * overwrites the fields.
 */
package com.telmezo.jfreetunecharts;

import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.sql.DataSource;

public class ChartDBUtils {
    // database connection instance
    private Connection conn = null;
    /**
     * These fields hold only the resources of the call in progress; each method reopens them and
     * closes them in finally without resetting them to null.
     */
    private Statement stmt = null;
    private PreparedStatement pstmt = null;
    private ResultSet rs = null;
    DataSource ds = null;
    ServiceLocator sl = null;

    /**
     * Each method fetches the ServiceLocator and the DataSource again, so the value set here is
     * replaced on every call.
     */
    public ChartDBUtils() {
        sl = ServiceLocator.getInstance();
    }

    /**
     * Reads the load start and end time of a tune session.
     *
     * @param session_id the session id as a timestamp string
     * @return the load times, or null if the session was not found
     */
    public TuneStartAndEndLoadTimeBean getLoadStartAndEndTime(String session_id) {

        String query = null;
        TuneStartAndEndLoadTimeBean tuneStartAndEndLoadTimeBean = null;

        // session_id is bound as a SQL timestamp, so the string must be in a form that
        // DateParserUtil.parseTimestampString accepts.
        query = "select load_start_time," + "load_end_time " + "from tune_sessions where session_id=?";
        sl = ServiceLocator.getInstance();
        try {
            ds = sl.getDataSource();
        } catch (Exception e1) {
            Log.logMessage("Exception in getting Data Source: " + e1, Log.FATAL);
            Log.logMessage("Error Message      :  " + e1.getMessage(), Log.FATAL);
            Log.logMessage("Fatal Error in getting Data Source in Applicare Engine. Applicare can't proceed.", Log.FATAL);
            return tuneStartAndEndLoadTimeBean;
        }
        try {
            conn = ds.getConnection();
            DateParserUtil dateParserUtil = new DateParserUtil();
            pstmt = conn.prepareStatement(query);
            pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(session_id));
            rs = pstmt.executeQuery();

            // Only the first matching row is used. No row leaves the result null, which
            // avgThroughPut treats as an unknown window.
            if (rs.next()) {
                tuneStartAndEndLoadTimeBean = new TuneStartAndEndLoadTimeBean(rs.getTimestamp(1), rs.getTimestamp(2));
            }

        } catch (SQLException e) {
            // SQL errors are printed, and the method returns null, the same as for a missing
            // session.
            e.printStackTrace();
        } finally {
            // Resources close in reverse order of opening, each in its own try, so one failed
            // close does not keep the others open.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                    Log.logMessage("Exception while closing the ResultSet " + se.getMessage());
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException se) {
                    Log.logMessage("Exception while closing the preparedStatement " + se.getMessage());
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException se) {
                    Log.logMessage("Exception while closing the connection " + se.getMessage());
                }
            }
        }
        return tuneStartAndEndLoadTimeBean;
    }

    /**
     * this method returns the average throughput of the details present in
     * monitor_data table with respect to a session
     *
     * @param session_id the session id as a timestamp string
     * @return the average throughput
     */
    public float avgThroughPut(String session_id) {
        String query = null;
        float thput = 0;
        // If the session has no recorded load window, both bounds stay null and the unrestricted
        // query below is used.
        TuneStartAndEndLoadTimeBean tuneStartAndEndLoadTimeBean = getLoadStartAndEndTime(session_id);
        java.sql.Timestamp startLoadTime = tuneStartAndEndLoadTimeBean != null ? tuneStartAndEndLoadTimeBean.getStartLoadTime() : null;
        java.sql.Timestamp endLoadTime = tuneStartAndEndLoadTimeBean != null ? tuneStartAndEndLoadTimeBean.getEndLoadTime() : null;
        sl = ServiceLocator.getInstance();
        try {
            ds = sl.getDataSource();
        } catch (Exception e1) {
            Log.logMessage("Exception in getting Data Source: " + e1, Log.FATAL);
            Log.logMessage("Error Message      :  " + e1.getMessage(), Log.FATAL);
            Log.logMessage("Fatal Error in getting Data Source in Applicare Engine. Applicare can't proceed.", Log.FATAL);
            return thput;
        }
        try {
            conn = ds.getConnection();
            DateParserUtil dateParserUtil = new DateParserUtil();

            // Both bounds are required. BETWEEN is inclusive, so rows stamped exactly at load
            // start or load end are counted.
            if ((startLoadTime != null) && (endLoadTime != null)) {
                query = "select throughput " + "from monitor_data where session_id=? and dt between ? and ? ";

                pstmt = conn.prepareStatement(query);
                pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(session_id));
                pstmt.setTimestamp(2, startLoadTime);
                pstmt.setTimestamp(3, endLoadTime);
            } else {
                query = "select throughput " + "from monitor_data where session_id=?";
                pstmt = conn.prepareStatement(query);
                pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(session_id));
            }

            rs = pstmt.executeQuery();

            // The result is a plain mean of the returned rows: throughputs 10, 20 and 30 give 60 /
            // 3 = 20.0.
            int count = 0;
            while (rs.next()) {
                thput = thput + rs.getFloat(1);
                count = count + 1;
            }

            // With no rows the division is skipped, and 0 is returned rather than NaN.
            if (count > 0) {
                thput = thput / count;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            thput = 0;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                    Log.logMessage("Exception while closing the ResultSet " + se.getMessage());
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException se) {
                    Log.logMessage("Exception while closing the preparedStatement " + se.getMessage());
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException se) {
                    Log.logMessage("Exception while closing the connection " + se.getMessage());
                }
            }
        }
        return thput;
    }
}
