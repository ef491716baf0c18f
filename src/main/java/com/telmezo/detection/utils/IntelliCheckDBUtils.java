/*
 * Reads stored detector results back from the database for the detector display: the available
 * servers and run timestamps, the MBean types and names per run, per-bean property rows, summed
 * counts, and recommendation rows. Most lookups combine two sources, the intelli_check table
 * (joined to MBean types through runtime_mbean_properties and runtime_mbean_types) and the checks
 * table, each limited to domain_info rows whose flag is '2'. The two results are merged into a
 * sorted TreeSet. Simple queries go through MySQLUtils with a list of bind values. The two-source
 * lookups open a separate JDBC connection for each query through getConnection and close it in a
 * finally block. Every query binds positionally, so values must be added to the parameter list in
 * the same order as the ? placeholders, including those DBUtils generates for IN lists and dates.
 */
package com.telmezo.detection.utils;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.AdviosrRecommendation;
import com.telmezo.advisor.dynamic.DynamicAdvisorUtils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.DBUtils;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;
import com.telmezo.wltune.WLTuneEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Instances carry the shared sql and message fields, so one instance reflects whichever method ran
 * last. Methods that accept the selections "All Servers", "All Types" or "All MBeans" (compared
 * case-insensitively) switch that filter to an IN list of the supplied values, or drop it.
 */
@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class IntelliCheckDBUtils {
    // Runs parametrised queries given as a SQL string plus a list of bind values, and returns the
    // rows as a list, set or vector depending on the method called.
    MySQLUtils msu = new MySQLUtils();
    // Produces the SQL fragments this class splices into queries: IN lists with one placeholder
    // per value, date comparisons over a set of runs, and the column wrapping used for date and
    // session comparisons.
    DBUtils dbUtils = new DBUtils();
    // Set to an error text by getConnection when a connection cannot be obtained; nothing in this
    // class resets it, so the text remains after later successful calls.
    String message = " ";
    // Shared by most methods, each of which assigns it before running its query, so after any call
    // it holds the last statement built rather than anything a caller should rely on.
    String sql;
    String dbVendor = ApplicareProperties.get("applicare.dbVendor");

    // Sums problem_count over the domain_info rows with flag '2' whose dt matches one of the given
    // runs, and returns the total as a decimal string.
    public String getDetectorProblemCount(List listOFRuns) {
        String problemCount = null;
        // The date condition receives one placeholder per run, so the number of runs given to
        // prepareInStringForDates must equal the number of timestamps bound below, in the same
        // order.
        String sql = new StringBuilder("select problem_count from domain_info where flag='2' and ").append(dbUtils.prepareInStringForDates(dbUtils.dateString("dt"), listOFRuns.size())).toString();
        List listrun = new ArrayList();
        DateParserUtil dateParserUtil = new DateParserUtil();
        // Each run is converted with toString and parsed into a timestamp, so any object whose
        // text is a parseable timestamp is accepted here.
        for (int i = 0; i < listOFRuns.size(); i++)
            listrun.add(dateParserUtil.parseTimestampString(listOFRuns.get(i).toString()));
        List resultlist = msu.getSingleColumnStringList(sql, listrun);
        int count = 0;
        // Each column value goes through Integer.parseInt, so a null or non-numeric value throws
        // NumberFormatException; for rows "3", "5" and "4" the count is 12.
        for (int i = 0; i < resultlist.size(); i++)
            count += Integer.parseInt(resultlist.get(i).toString());
        // If no rows match, count stays 0 and the method returns "0" rather than null.
        problemCount = new StringBuilder().append(count).toString();
        return problemCount;
    }

    // Same pattern as getDetectorProblemCount but sums the check_points column of the matching
    // domain_info rows; for rows "10" and "7" it returns "17".
    public String getIntelliCheckDetectorMBeanCheckPointCount(List listOFRuns){
        String mbeanCheckCount = null;
        String sql = new StringBuilder("select check_points from domain_info where flag='2' and ").append(dbUtils.prepareInStringForDates(dbUtils.dateString("dt"), listOFRuns.size())).toString();
        List listrun = new ArrayList();
        DateParserUtil dateParserUtil = new DateParserUtil();
        for (int i = 0; i < listOFRuns.size(); i++)
            listrun.add(dateParserUtil.parseTimestampString(listOFRuns.get(i).toString()));
        List resultlist = msu.getSingleColumnStringList(sql, listrun);
        int count = 0;
        for (int i = 0; i < resultlist.size(); i++)
            count += Integer.parseInt(resultlist.get(i).toString());
        mbeanCheckCount = Integer.toString(count);
        return mbeanCheckCount;
    }

    // Returns the property rows recorded for one named MBean of one type on one server during the
    // given runs. Each row holds mbean_name, property, property_value, trigger_type and dt, newest
    // intelli_check rows (highest rl) first.
    public List getIntelliCheckDetectorSelectedBeanDataList(String server, String type, String name, List listForRuns) {
        // The date placeholders come first in the WHERE clause, followed by server, MBean type and
        // MBean name; the bind list below is filled in exactly that order.
        sql = new StringBuilder("select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt from intelli_check a, runtime_mbean_properties b, runtime_mbean_types c where ")
                .append(dbUtils.prepareInStringForDates(dbUtils.dateString("dt"), listForRuns.size())).append(" and a.server_name_id=? and a.mbean_prop_rl=b.rl and  ").
                        append("b.mbean_type_rl = c.rl and c.mbean_type=? and a.mbean_name=? order by a.rl desc").toString();
        List list = new ArrayList();
        DateParserUtil dateParserUtil = new DateParserUtil();
        if (listForRuns.size() > 0) {
            Iterator it = listForRuns.iterator();
            while (it.hasNext()) {
                // Entries are cast to String here, so unlike the count methods this list must hold
                // strings, not other objects.
                String singleRun = (String) it.next();
                list.add(dateParserUtil.parseTimestampString(singleRun));
            }
        }
        // Appended after all run timestamps because the server, type and name placeholders follow
        // the date condition in the SQL.
        list.add(server);
        list.add(type);
        list.add(name);
        return msu.getMultiColumnObjectList(sql,list);
    }

    // Same as getIntelliCheckDetectorSelectedBeanDataList without the MBean name filter, so it
    // returns the rows for every MBean of the given type on the server in the given runs.
    public List getIntelliCheckDetectorAllBeansDataList(String server, String type, List listForRuns) {
        sql = new StringBuilder("select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt from intelli_check a, runtime_mbean_properties b, runtime_mbean_types c where ").
                append(dbUtils.prepareInStringForDates(dbUtils.dateString("dt"), listForRuns.size())).append(" and a.server_name_id=? and").
                        append(" a.mbean_prop_rl=b.rl and b.mbean_type_rl = c.rl and c.mbean_type=? order by a.rl desc").toString();
        List list = new ArrayList();
        DateParserUtil dateParserUtil = new DateParserUtil();
        if (listForRuns.size() > 0) {
            Iterator it = listForRuns.iterator();
            while (it.hasNext()) {
                String singleRun = (String) it.next();
                list.add(dateParserUtil.parseTimestampString(singleRun));
            }
        }
        // Bind order is the run timestamps, then server, then type, matching the placeholder order
        // of the query above.
        list.add(server);
        list.add(type);
        return msu.getMultiColumnObjectList(sql,list);
    }

    // Returns the distinct MBean types recorded in intelli_check for a server during the given
    // runs, ordered by the newest intelli_check row in which each type first appears.
    public List getIntelliCheckDetectorBeanTypeList(String server, List listForRuns) {
        List newTypeList = new ArrayList();
        // With no runs, the method skips the query and returns an empty list.
        if (listForRuns.size() > 0) {
            String sql = new StringBuilder("select a.mbean_type from runtime_mbean_types a,runtime_mbean_properties b, intelli_check c where ").append(dbUtils.prepareInStringForDates(dbUtils.dateString("dt"), listForRuns.size())).
                    append(" and c.server_name_id=? and c.mbean_prop_rl=b.rl and b.mbean_type_rl = a.rl order by c.RL desc").toString();
            List list = new ArrayList();
            if (listForRuns.size() > 0) {
                DateParserUtil dateParserUtil = new DateParserUtil();
                Iterator it = listForRuns.iterator();
                while (it.hasNext()) {
                    String singleRun = (String) it.next();
                    list.add(dateParserUtil.parseTimestampString(singleRun));
                }
            }
            list.add(server);
            List typeList = new ArrayList();
            typeList = msu.getSingleColumnStringList(sql,list);
            // Removes duplicates while keeping the query order; for rows typeA, typeB, typeA the
            // result is typeA, typeB. A linear contains check is used, so cost grows with the
            // square of the number of distinct types.
            Iterator itr = typeList.iterator();
            while (itr.hasNext()) {
                String str = (String) itr.next();
                if (!newTypeList.contains(str)) {
                    newTypeList.add(str);
                }
            }
            return newTypeList;
        }
        return newTypeList;

    }

    // Obtains a pooled connection from the DataSource that ServiceLocator holds. It returns null
    // when no DataSource is available or when getting a connection throws. Callers own the
    // returned connection and must close it.
    public Connection getConnection() {
        ServiceLocator sl = null;
        DataSource ds = null;
        String dbVendor = "";
        Connection conn = null;
        sl = ServiceLocator.getInstance();
        ds = sl.getDataSource();
        try {
            // A null DataSource leads to a null return without setting message or logging
            // anything.
            if (ds != null)
                conn = ds.getConnection();
        } catch (SQLException e) {
            // Failures are logged and stored in message instead of being rethrown, so callers only
            // see a null connection.
            message = "System is unable to establish the connection with database";
            Log.logMessage(new StringBuilder("Exception while getting Connection:").append(e.getMessage()).toString(), Log.DEBUG);
            e.printStackTrace();
        } catch (Exception e) {
            message = "System is unable to establish the connection with database";
            Log.logMessage(new StringBuilder("Exception while getting Connection:").append(e.getMessage()).toString(), Log.DEBUG);
            e.printStackTrace();
        }
        return conn;
    }

    // Returns the sorted names of currently running servers that have rows in intelli_check or in
    // checks for a domain_info entry with flag '2'. Returns an empty vector if no connection is
    // available.
    @SuppressWarnings("rawtypes")
    public Vector getServersForIntelliCheckDetector() {
        Vector v_server = new Vector();
        TreeSet serverSet = new TreeSet();
        Connection conn = null;
        conn = getConnection();
        if (conn != null) {
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            Vector allServers = new Vector();
            ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
            // Servers that are not currently running are dropped even if they have stored data.
            allServers.addAll(serverRuntimeService.getRunningServersNames());
            String serverName = null;
            try {
                // The first source is intelli_check joined to domain_info on dt.
                sql = "select distinct server_name_id from domain_info d,intelli_check ac where d.dt=ac.dt and d.flag=?";
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, "2");
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    serverName = rs.getString(1);
                    if (allServers.contains(serverName))
                        serverSet.add(serverName);
                }
                // Closed here because rs and pstmt are reassigned for the second query; the
                // finally block only closes whatever the variables hold at the end.
                rs.close();
                pstmt.close();
                // The second source is checks, joined the same way; its servers are added to the
                // same set.
                sql = "select distinct server_name_id from domain_info d,checks c where d.dt=c.dt and d.flag=?";
                pstmt = conn.prepareStatement(sql);
                pstmt. setString(1,"2");
                rs = pstmt.executeQuery();
                while(rs.next()) {
                    serverName=rs.getString(1);
                    // The TreeSet keeps one copy of each name and sorts them, so a server found in
                    // both tables appears once.
                    if(allServers.contains(serverName)&&!(serverSet.contains(serverName))) {
                        serverSet.add(serverName);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
        }
        // The vector gets the names in the TreeSet's natural String order.
        v_server.addAll(serverSet);
        return v_server;
    }

    // Builds the list of period choices. "Current Session" is added first, and only when the
    // current session already has stored rows; the four fixed choices always follow.
    public Vector getTimePeriodVectorForIntelliCheckDetector() {
        Vector vector = new Vector();
        boolean currentrun = isIntelliCheckDetectorHaveCurrentSession();
        if (currentrun)
            vector.add("Current Session");
        vector.add("Today");
        vector.add("Last One Week");
        vector.add("Last One Month");
        vector.add("All Data");
        return vector;
    }

    // Reports whether the current engine session has any row in intelli_check (matched by the
    // numeric session id) or any checks row with checkflag '0' (matched by the session id string).
    public boolean isIntelliCheckDetectorHaveCurrentSession() {
        boolean state = false;
        List list = new ArrayList();
        WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();
        sql = "select rl from intelli_check where session_id_num=?";
        // The numeric form of the session id is converted to text before binding, because
        // session_id_num is matched through a string parameter list.
        list.add(new StringBuilder().append(wlTuneEngine.getSessionIdInLong()).toString());
        Set set = msu.getSingleColumnStringSet(sql,list);
        String dbVendor = "";
        dbVendor = ApplicareProperties.get("applicare.dbVendor");
        // The checks table is matched on the other session id form that WLTuneEngine provides, not
        // the numeric one.
        sql = "select rl from checks where session_id=? and checkflag='0'";
        list.clear();
        list.add(wlTuneEngine.getSessionID());
        Set checkSet = null;
        checkSet = msu.getSingleColumnStringSet(sql,list);
        // The two result sets are merged only when both are non-null. The rl values from both
        // tables share one set, so equal rl values from the two tables count once, which does not
        // affect the non-empty test.
        if(checkSet!=null&&set!=null)
        set.addAll(checkSet);
        if (set.size() > 0)
            state = true;
        return state;
    }

    // Finds the earliest flag '2' run date stored for the selected server or servers in
    // intelli_check and in checks. It returns it as "MM/dd/yyyy", or null when neither table
    // yields a value.
    public String getMinDateForIntelliCheckDetector(String server_name, Vector servers) {
        List list = new ArrayList();
        // When "All Servers" is chosen with an empty server vector, the IN list stays the literal
        // ('nothing') and only the flag is bound.
        String serversInString = "('nothing')";
        if (server_name.equalsIgnoreCase("All Servers")) {
            if (servers.size() > 0) {
                serversInString = dbUtils.prepareInString(servers.size());
                list.addAll(servers);
            }
        } else {
            serversInString = dbUtils.prepareInString(1);
            list.add(server_name);
        }
        // Placeholder 1 is the flag; the server names fill placeholders 2 onward.
        String sql = new StringBuilder("select min(d.dt) from intelli_check d, domain_info di  where d.dt=di.dt and di.flag=? and server_name_id in ").append(serversInString).toString();
        String dates = null;
        Connection conn = null;
        conn = getConnection();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Timestamp ts1 = null;
        Timestamp ts2 = null;
        if (conn != null) {
            try {
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, "2");
                // With three servers the names are bound at indexes 2, 3 and 4, after the flag at
                // index 1.
                for (int i = 0; i < list.size(); i++)
                    pstmt.setString(i + 2, list.get(i).toString());
                rs = pstmt.executeQuery();
                // min() returns a single row, so the loop leaves ts1 holding that value, or null
                // when the table has no matching row.
                while (rs.next())
                    ts1 = rs.getTimestamp(1);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
            // The second query gets a fresh connection because the first was closed in the finally
            // block above.
            try {
                conn = getConnection();
                sql = new StringBuilder("select min(d.dt) from checks d, domain_info di  where d.dt=di.dt and di.flag=?  and server_name_id in ").append(serversInString).toString();
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, "2");
                for (int i = 0; i < list.size(); i++)
                    pstmt.setString(i + 2, list.get(i).toString());
                rs = pstmt.executeQuery();
                while (rs.next())
                    ts2 = rs.getTimestamp(1);
                // When both tables give a value, the earlier of the two minimum timestamps is kept:
                // if ts1 is earlier or equal, ts1 is used; if ts1 is later, status is positive and
                // ts2 is used.
                if (ts1 != null && ts2 != null) {
                    int status = ts1.compareTo(ts2);
                    if (status == 0)
                        dates = ts1.toString().substring(0, 19);
                    if (status < 0)
                        dates = ts1.toString().substring(0, 19);
                    if (status > 0)
                        dates = ts2.toString().substring(0, 19);
                } else if (ts1 != null)
                    dates = ts1.toString().substring(0, 19);
                else if (ts2 != null)
                    dates = ts2.toString().substring(0, 19);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
        }
        String d = null;
        // Turns "yyyy-MM-dd HH:mm:ss" into "MM/dd/yyyy"
        if (dates != null) {
            // Splitting on "-" yields the year, the month, and then "dd HH:mm:ss". A second
            // tokenizer with the default whitespace delimiters takes the day from that remainder.
            // The hasMoreTokens results are not checked, so the text must have this shape.
            StringTokenizer st = new StringTokenizer(dates, "-");
            st.hasMoreTokens();
            String yy = st.nextToken();
            st.hasMoreTokens();
            String mon = st.nextToken();
            st.hasMoreTokens();
            StringTokenizer st2 = new StringTokenizer(st.nextToken());
            st2.hasMoreTokens();
            String mdate = st2.nextToken();
            d = new StringBuilder(String.valueOf(mon)).append("/").append(mdate).append("/").append(yy).toString();
        }
        // Null when the connection was unavailable, both queries found nothing, or both failed.
        return d;
    }

    // Returns the distinct flag '2' run timestamps in intelli_check for the selected servers whose
    // session id matches the current engine session, in ascending order.
    public Vector getIntelliCheckDetectorRunsVectorForCurrentSession(String server_name, Vector v_server) {
        WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();
        Vector vector = new Vector();
        List list = new ArrayList();
        String serversInString = "('nothing')";
        // The IN list must be sized before the query text is built. When "All Servers" is chosen
        // with no servers, it stays ('nothing') and no server values are bound.
        if (server_name.equalsIgnoreCase("All Servers")) {
            if (v_server.size() > 0)
                serversInString = dbUtils.prepareInString(v_server.size());
        } else {
            serversInString = dbUtils.prepareInString(1);
        }
        String query = null;
        // session_id is wrapped by prepareDateString before the comparison, and its placeholder
        // comes after the server IN list.
        query =  new StringBuilder("select distinct d.dt from intelli_check d,domain_info di where d.dt=di.dt and di.flag='2' and d.server_name_id in ").append(serversInString)
                .append(" and ").append(dbUtils.prepareDateString("d.session_id")).append("=? order by d.dt").toString();
        // Server names are bound first and the session id last, matching the placeholder order in
        // the query.
        if (server_name.equalsIgnoreCase("All Servers")) {
            if (v_server.size() > 0)
                list.addAll(v_server);
        } else {
            list.add(server_name);
        }
        list.add(wlTuneEngine.getSessionID());
        vector = msu.getSingleColumnStringVector(query,list);
        return vector;
    }

    // Returns the distinct flag '2' run timestamps in intelli_check for the selected servers that
    // fall within a range of whole days, ascending. It returns an empty vector when either bound
    // is null or cannot be parsed.
    public Vector getIntelliCheckDetectorRunsVector(String server_name, Vector v_server, String fd, String td) {
        Vector vector = new Vector();
        DateParserUtil dateParserUtil = new DateParserUtil();
        Timestamp fdtimestamp = null;
        Timestamp tdtimestamp = null;
        // fd and td are read by fixed positions as "MM/dd/yyyy": month from characters 0 to 1, day
        // from 3 to 4, year from 6 to 9. A string shorter than 10 characters throws
        // StringIndexOutOfBoundsException.
        if (fd != null && td != null) {
            String mon_from = fd.substring(0, 2);
            String dat_from = fd.substring(3, 5);
            String yy_from = fd.substring(6, 10);
            String mon_to = td.substring(0, 2);
            String dat_to = td.substring(3, 5);
            String yy_to = td.substring(6, 10);
            // The lower bound is set to 00:00:00 of the from-day and the upper bound to 23:59:59
            // of the to-day, so both end days are included in full.
            fd = new StringBuilder(String.valueOf(yy_from)).append("-").append(mon_from).append("-").append(dat_from).append(" 00:00:00").toString();
            td = new StringBuilder(String.valueOf(yy_to)).append("-").append(mon_to).append("-").append(dat_to).append(" 23:59:59").toString();
            fdtimestamp = dateParserUtil.parseTimestampString(fd);
            tdtimestamp = dateParserUtil.parseTimestampString(td);
        }
        // Also covers the case where parseTimestampString returns null for a rebuilt string: no
        // query is run.
        if (fdtimestamp != null && tdtimestamp != null) {
            WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();
            List list = new ArrayList();
            String serversInString = "('nothing')";
            if (server_name.equalsIgnoreCase("All Servers")) {
                if (v_server.size() > 0)
                    serversInString = dbUtils.prepareInString(v_server.size());
            } else {
                serversInString = dbUtils.prepareInString(1);
            }
            String query = null;
            // BETWEEN includes both ends, and its two placeholders come before the server IN list.
            query =  new StringBuilder("select distinct d.dt from domain_info di, intelli_check d where di.dt= d.dt  and di.flag='2' and ").append(dbUtils.prepareDateString("d.dt")).
                    append(" between ? and ? and d.server_name_id in ").append(serversInString).append(" order by d.dt").toString();
            // Bind order is from, to, then the server names, matching the query.
            list.add(fdtimestamp);
            list.add(tdtimestamp);
            if (server_name.equalsIgnoreCase("All Servers")) {
                if (v_server.size() > 0)
                    list.addAll(v_server);
            } else {
                list.add(server_name);
            }
            vector = msu.getSingleColumnStringVector(query,list);
        }
        return vector;
    }

    // Returns the distinct run timestamps in intelli_check for the selected servers with no date
    // or session restriction, ascending.
    public Vector getIntelliCheckDetectorRunsVector(String server_name, Vector v_server) {
        WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();
        Vector vector = new Vector();
        List list = new ArrayList();
        String serversInString = "('nothing')";
        if (server_name.equalsIgnoreCase("All Servers")) {
            if (v_server.size() > 0)
                serversInString = dbUtils.prepareInString(v_server.size());
        } else {
            serversInString = dbUtils.prepareInString(1);
        }
        String query = null;
        query =  new StringBuilder("select distinct d.dt from domain_info di, intelli_check d where di.dt= d.dt and di.flag='2' and d.server_name_id in ").append(serversInString).
                append(" order by d.dt").toString();
        if (server_name.equalsIgnoreCase("All Servers")) {
            if (v_server.size() > 0)
                list.addAll(v_server);
        } else {
            list.add(server_name);
        }
        // Only server names are bound; the flag is written into the SQL as a literal.
        vector = msu.getSingleColumnStringVector(query,list);
        return vector;
    }

    // Lists the MBean types seen in one run for the selected servers, from intelli_check via the
    // property and type tables and from the btype column of checks rows with checkflag '0'. Both
    // results are merged into one sorted vector.
    public Vector getMBeanTypeForIntelliCheckDetector(String server_name, Vector servers, String detector_run) {
        TreeSet treeSetMBeanType = new TreeSet();
        Vector v_Mbean_type = new Vector();
        List list = new ArrayList();
        String query = null;
        DateParserUtil dateParserUtil = new DateParserUtil();
        Timestamp detector_runTimestamp = dateParserUtil.parseTimestampString(detector_run);
        // If the run string does not parse, no query runs and an empty vector is returned.
        if (detector_runTimestamp != null) {
            // Bind order shared by both queries: flag, run timestamp, then the server names (or
            // the single server).
            list.add("2");
            list.add(detector_runTimestamp);
            if (server_name.equalsIgnoreCase("All Servers")) {
                String serversInString = "('nothing')";
                if (servers.size() > 0) {
                    serversInString = dbUtils.prepareInString(servers.size());
                    list.addAll(servers);
                }
                // sql and query are built with the same placeholders in the same order, so the one
                // list serves both statements.
                sql = new StringBuilder("select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, intelli_check d, domain_info di  where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and di.dt=d.dt and di.flag=?  and ").
                        append(dbUtils.prepareDateString("di.dt")).
                        append("=?  and d.server_name_id in ").append(serversInString).append(" order by r.mbean_type").toString();
                query =  new StringBuilder("select distinct btype from checks c , domain_info di  where di.dt=c.dt and di.flag=?  and ").append(dbUtils.prepareDateString("di.dt")).
                        append("=? and server_name_id in ").append(serversInString).append(" and checkflag='0' order by btype").toString();
            } else {
                sql = new StringBuilder("select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, intelli_check d, domain_info di  where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and di.dt=d.dt and di.flag=? and ").
                        append(dbUtils.prepareDateString("di.dt")).append("=? and d.server_name_id =? order by r.mbean_type").toString();
                query =  new StringBuilder("select distinct btype from checks c , domain_info di  where di.dt=c.dt and di.flag=? and ").append(dbUtils.prepareDateString("di.dt")).append("=? and server_name_id =? and checkflag='0' order by btype").toString();
                // In the single-server branch the server is appended after the run timestamp,
                // matching its placeholder position.
                list.add(server_name);
            }
            Connection conn = null;
            conn = getConnection();
            if (conn != null) {
                PreparedStatement pstmt = null;
                ResultSet rs = null;
                try {
                    pstmt = conn.prepareStatement(sql);
                    for (int i = 0; i < list.size(); i++)
                        pstmt.setObject(i + 1, list.get(i));
                    rs = pstmt.executeQuery();
                    while (rs.next())
                        treeSetMBeanType.add(rs.getString(1));
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqlException) {
                            Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                        }
                    }
                    if (pstmt != null) {
                        try {
                            pstmt.close();
                        } catch (SQLException sqlException) {
                            Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                        }
                    }
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException sqlException) {
                            Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                        }
                    }
                }
                // A new connection is taken for the checks query because the first was closed in
                // the finally block above.
                try {
                    conn = getConnection();
                    pstmt = conn.prepareStatement(query);
                    for (int i = 0; i < list.size(); i++)
                        pstmt.setObject(i + 1, list.get(i));
                    rs = pstmt.executeQuery();
                    String mbeanType = null;
                    while (rs.next()) {
                        mbeanType = rs.getString(1);
                        // Names already found in intelli_check are skipped; the TreeSet would
                        // ignore them anyway.
                        if (!treeSetMBeanType.contains(mbeanType))
                            treeSetMBeanType.add(mbeanType);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException sqlException) {
                            Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                        }
                    }
                    if (pstmt != null) {
                        try {
                            pstmt.close();
                        } catch (SQLException sqlException) {
                            Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                        }
                    }
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException sqlException) {
                            Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                        }
                    }
                }
            }
            // Types come out in natural String order, without duplicates across the two tables.
            v_Mbean_type.addAll(treeSetMBeanType);
        }
        return v_Mbean_type;
    }

    // Lists the MBean names seen in one run for the selected servers and types, from intelli_check
    // and from the bname column of checks rows with checkflag '0', merged and sorted.
    public Vector getMbeanNameForIntelliCheckDetector(String server_name, String mbean_type, Vector servers, Vector types, String detector_run) {
        TreeSet treeSetMBeanName = new TreeSet();
        Vector v_m_bean_name = new Vector();
        List list = new ArrayList();
        String query = null;
        DateParserUtil dateParserUtil = new DateParserUtil();
        list.add("2");
        list.add(dateParserUtil.parseTimestampString(detector_run));
        // For "All Servers" the bind list becomes flag, run, servers, then either every type or
        // the single type, which follows the order server IN list then type filter in both
        // statements.
        if (server_name.equalsIgnoreCase("All Servers")) {
            String serversInString = "('nothing')";
            if (servers.size() > 0) {
                serversInString = dbUtils.prepareInString(servers.size());
                list.addAll(servers);
            }
            // "All Types" swaps the type equality for an IN list over the supplied types; an empty
            // types vector leaves ('nothing') with no type values bound.
            if (mbean_type.equalsIgnoreCase("All Types")) {
                String typesInString = "('nothing')";
                if (types.size() > 0) {
                    typesInString = dbUtils.prepareInString(types.size());
                    list.addAll(types);
                }
                sql = new StringBuilder("select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=?and ").
                        append(dbUtils.prepareDateString("di.dt")).append("=? and d.server_name_id in ").append(serversInString).append(" and t.mbean_type in ").append(typesInString).append(" order by d.mbean_name").toString();
                query = new StringBuilder("select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=? and ").append(dbUtils.prepareDateString("di.dt")).
                        append("=? and server_name_id in ").append(serversInString).append(" and btype in ").append(typesInString).append(" and checkflag='0' order by bname").toString();
            } else {
                sql = new StringBuilder("select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=? and ").append(dbUtils.prepareDateString("di.dt")).
                        append("=? and d.server_name_id in ").append(serversInString).append(" and t.mbean_type =? order by d.mbean_name").toString();
                query = new StringBuilder("select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=?  and ").append(dbUtils.prepareDateString("di.dt")).append("=? and server_name_id in ").
                        append(serversInString).append(" and btype =? and checkflag='0' order by bname").toString();
                // The single type is appended after the servers because its placeholder follows
                // the server IN list.
                list.add(mbean_type);
            }
        } else {
            // For one server the server is added before the types, since its placeholder precedes
            // the type IN list.
            if (mbean_type.equalsIgnoreCase("All Types")) {
                list.add(server_name);
                String typesInString = "('nothing')";
                if (types.size() > 0) {
                    typesInString = dbUtils.prepareInString(types.size());
                    list.addAll(types);
                }
                sql =  new StringBuilder("select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=? and ").
                        append(dbUtils.prepareDateString("di.dt")).append("=? and d.server_name_id =? and t.mbean_type in ").append(typesInString).append(" order by d.mbean_name").toString();
                query = new StringBuilder("select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=? and ").append(dbUtils.prepareDateString("di.dt")).
                        append("=? and server_name_id =? and btype in ").append(typesInString).append(" and checkflag='0' order by bname").toString();
            } else {
                sql = new StringBuilder("select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=? and ").append(dbUtils.prepareDateString("di.dt")).
                        append("=? and d.server_name_id =? and t.mbean_type =? order by d.mbean_name").toString();
                query = new StringBuilder("select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=? and ").append(dbUtils.prepareDateString("di.dt")).
                        append("=? and server_name_id =? and btype =? and checkflag='0' order by bname").toString();
                // Bind order here is flag, run, server, type.
                list.add(server_name);
                list.add(mbean_type);
            }
        }
        Connection conn = null;
        conn = getConnection();
        if (conn != null) {
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                pstmt = conn.prepareStatement(sql);
                // The same list is bound to both statements, which works only because sql and
                // query were given identical placeholder sequences in each branch.
                for (int i = 0; i < list.size(); i++)
                    pstmt.setObject(i + 1, list.get(i));
                rs = pstmt.executeQuery();
                while (rs.next())
                    treeSetMBeanName.add(rs.getString(1));
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
            // Second connection for the checks-based query; the first one was closed in the
            // finally block above.
            try {
                conn = getConnection();
                pstmt = conn.prepareStatement(query);
                for (int i = 0; i < list.size(); i++)
                    pstmt.setObject(i + 1, list.get(i));
                rs = pstmt.executeQuery();
                String mbeanName = null;
                while (rs.next()) {
                    mbeanName = rs.getString(1);
                    if (!treeSetMBeanName.contains(mbeanName))
                        treeSetMBeanName.add(mbeanName);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
        }
        // Names come out in natural String order, each once, whichever table they came from.
        v_m_bean_name.addAll(treeSetMBeanName);
        return v_m_bean_name;
    }

    // Returns, in sorted order, the running servers that have at least one row in intelli_check,
    // with no flag or date restriction.
    public Set getServersForIntelliCheckDetectorSet() {
        sql = "select server_name_id from intelli_check";
        Set servers = new TreeSet();
        // The set returned by MySQLUtils takes the place of the empty TreeSet created on the line
        // above.
        servers = msu.getSingleColumnStringSet(sql);
        Collection<String> allServers = new TreeSet<String>();
        allServers = ServerRuntimeService.getInstance().getRunningServersNames();
        Set serversWithData = new TreeSet();
        // Iterates over the running servers and keeps those present in intelli_check, so servers
        // found only in stored data are left out.
        Iterator iter = allServers.iterator();
        while (iter.hasNext()) {
            String serverName = iter.next().toString();
            if (servers.contains(serverName)) {
                serversWithData.add(serverName);
            }
        }
        return serversWithData;
    }
    // Loads the checks rows (checkflag '0', flag '2') for the chosen server or servers, optional
    // MBean type and name, and the given runs. Each row becomes an AdviosrRecommendation whose
    // recommendation text has been passed through getStringWithHyperlink.
    public ArrayList getIntelliCheckDetectorCheckDataForDisplay(String serverName, String beanType, String beanName, List listForRuns) {
        ArrayList checkResultList = new ArrayList();
        AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
        List list = new ArrayList();
        list.add("2");
        List chosenServers = new ArrayList();
        // The flag is the first bind value, added to list just above.
        sql = "select topic, btype, bname, c.dt, recommendation, server_name_id  from checks c,domain_info di where c.dt=di.dt and di.flag=? and  checkflag='0' and ";

        // For "All Servers" the server names come from AdvisorDBUtils.getServersForDetector, not
        // from a caller-supplied vector.
        if (serverName.equalsIgnoreCase("All Servers")) {
            chosenServers.addAll(advisorDBUtils.getServersForDetector());
            list.addAll(chosenServers);
        } else {
            chosenServers.add(serverName);
            list.add(serverName);
        }
        // chosenServers is kept apart from list only to count the servers; list also holds the flag, so
        // its size would overstate the IN placeholders by one.
        String serversInString = dbUtils.prepareInString(chosenServers.size());
        sql += "server_name_id in " + serversInString;

        // Type and name filters are added only when a specific value is chosen, and each value is
        // appended right when its placeholder is added, which keeps the bind order aligned.
        if (!beanType.equalsIgnoreCase("All Types")) {
            list.add(beanType);
            sql += " and btype=?";
        }

        if (!beanName.equalsIgnoreCase("All MBeans")) {
            list.add(beanName);
            sql += " and bname=?";
        }

        // The date condition is added last, so the run timestamps are bound last; results are
        // ordered by date, server, type, name and topic.
        sql += " and " + dbUtils.prepareInStringForDates(dbUtils.dateString("c.dt"), listForRuns.size()) + " order by c.dt, server_name_id, btype, bname, topic";
        DateParserUtil dateParserUtil = new DateParserUtil();
        if (listForRuns.size() > 0) {
            Iterator it = listForRuns.iterator();
            while (it.hasNext()) {
                String singleRun = (String) it.next();
                list.add(dateParserUtil.parseTimestampString(singleRun));
            }
        }
        Iterator itr2 = list.iterator();
        List resultlist = msu.getMultiColumnObjectList(sql,list);
        List rowList = null;
        Iterator resultListIter = resultlist.listIterator();
        Iterator rowListter = null;
        DynamicAdvisorUtils dynamicAdvisorUtils = new DynamicAdvisorUtils();
        String rec = null;
        while (resultListIter.hasNext()) {
            rowList = (List) resultListIter.next();
            // Column 4 is the recommendation text, which is rewritten by getStringWithHyperlink
            // before being stored.
            rec = rowList.get(4).toString();
            rec = dynamicAdvisorUtils.getStringWithHyperlink(rec);
            // Arguments are taken from server (5), btype (1), bname (2), the rewritten
            // recommendation, topic (0) and date (3), in that order.
            checkResultList.add(new AdviosrRecommendation(rowList.get(5).toString(), rowList.get(1).toString(), rowList.get(2).toString(), rec, rowList.get(0).toString(), rowList.get(3).toString()));
        }
        return checkResultList;
    }

    // Loads generalchecks rows (checkflag '0', flag '2') for the chosen server or servers and
    // runs, and turns each into an AdviosrRecommendation with a hyperlinked copy of its
    // recommendation text.
    public ArrayList getGeneralIentlliCheckDetectionCheckDataForDisplay(String serverName,List listForRuns,Vector v_server){
        ArrayList checkResultList = new ArrayList();
        List list = new ArrayList();
        // Flag and checkflag are literals in the SQL, so the bind list starts directly with the
        // server names.
        sql = "select topic, d.dt, recommendation, server_name_id  from domain_info d, generalchecks c where d.dt=c.dt and d.flag='2' and checkflag='0' and ";
        if(serverName.equalsIgnoreCase("All Servers")) {
            // For "All Servers" the caller's server vector supplies both the IN list size and its
            // values.
            list.addAll(v_server);
            String serversInString = dbUtils.prepareInString(v_server.size());
            sql += "server_name_id in "+serversInString;
        } else {
            list.add(serverName);
            sql += "server_name_id =? ";
        }
        // The run timestamps are bound after the servers, matching the date condition placed at
        // the end of the WHERE clause.
        sql += " and "+dbUtils.prepareInStringForDates(dbUtils.dateString("d.dt"),listForRuns.size())+" order by d.dt, server_name_id,  topic";
        DateParserUtil dateParserUtil = new DateParserUtil();
        if (listForRuns.size() > 0) {
            Iterator it = listForRuns.iterator();
            while (it.hasNext()) {
                String singleRun = (String) it.next();
                list.add(dateParserUtil.parseTimestampString(singleRun));
            }
        }
        Iterator itr2 = list.iterator();
        List resultlist = msu.getMultiColumnObjectList(sql,list);
        List rowList = null;
        Iterator resultListIter = resultlist.listIterator();
        Iterator rowListter = null;
        DynamicAdvisorUtils dynamicAdvisorUtils = new DynamicAdvisorUtils();
        String rec = null;
        // Each row holds topic (0), dt (1), recommendation (2) and server (3); the recommendation
        // is passed both as stored and after getStringWithHyperlink.
        while (resultListIter.hasNext()) {
            rowList = (List) resultListIter.next();
            rec = rowList.get(2).toString();
            rec = dynamicAdvisorUtils.getStringWithHyperlink(rec);
            checkResultList.add(new AdviosrRecommendation(rowList.get(3).toString(), rowList.get(1).toString(), rowList.get(2).toString(), rec, rowList.get(0).toString(), rowList.get(1).toString()));
    }
    return checkResultList;
}

    // Lists the MBean types from intelli_check and from checks (checkflag '0') across all flag '2'
    // runs for the selected servers, merged and sorted, with no run filter.
    public Vector getMBeanTypeForIntelliCheckDetector(String server_name, Vector servers) {
        TreeSet treeSetMBeanType = new TreeSet();
        Vector v_Mbean_type = new Vector();
        List list =new ArrayList();
        String query = null;
        // The flag comes first, then the server names or the single server; both statements use
        // that placeholder order.
        list.add("2");
        if (server_name.equalsIgnoreCase("All Servers")) {
            String serversInString = "('nothing')";
            if (servers.size() > 0) {
                serversInString = dbUtils.prepareInString(servers.size());
                list.addAll(servers);
            }
            sql =  new StringBuilder("select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, intelli_check d, domain_info di  where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and di.dt=d.dt and di.flag=? and d.server_name_id in ").
                    append(serversInString).append(" order by r.mbean_type").toString();
            query = new StringBuilder("select distinct btype from checks c , domain_info di  where di.dt=c.dt and di.flag=? and server_name_id in ").append(serversInString).
                    append(" and checkflag='0' order by btype").toString();
        } else {
            sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, intelli_check d, domain_info di  where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and di.dt=d.dt and di.flag=? and d.server_name_id =? order by r.mbean_type" ;
            query =  "select distinct btype from checks c , domain_info di  where di.dt=c.dt and di.flag=? and server_name_id =? and checkflag='0' order by btype";
            list.add(server_name);
        }
        Connection conn = null;
        conn = getConnection();
        if (conn != null) {
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                pstmt = conn.prepareStatement(sql);
                for(int i=0;i<list.size();i++)
                    pstmt.setString(i+1,list.get(i).toString());
                rs = pstmt.executeQuery();
                while (rs.next())
                    treeSetMBeanType.add(rs.getString(1));
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
            // Second connection for the checks query; values already in the set are skipped.
            try {
                conn = getConnection();
                pstmt = conn.prepareStatement(query);
                for (int i = 0; i <list.size(); i++)
                    pstmt.setString(i+1,list.get(i).toString());
                rs = pstmt.executeQuery();
                String mbeanType = null;
                while (rs.next()) {
                    mbeanType = rs.getString(1);
                    if (!treeSetMBeanType.contains(mbeanType))
                        treeSetMBeanType.add(mbeanType);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
        }
        // The result is sorted in natural String order, with duplicates from the two tables
        // removed.
        v_Mbean_type.addAll(treeSetMBeanType);
        return v_Mbean_type;
    }

    // Same as the run-specific getMbeanNameForIntelliCheckDetector but across all flag '2' runs:
    // it merges MBean names from intelli_check and from checks for the selected servers and types.
    public Vector getMbeanNameForIntelliCheckDetector(String server_name, String mbean_type, Vector servers, Vector types) {
        TreeSet treeSetMBeanName = new TreeSet();
        Vector v_m_bean_name = new Vector();
        List list = new ArrayList();
        String query = null;
        // The flag is bound first; there is no run placeholder, so server and type values follow
        // it directly.
        list.add("2");
        if (server_name.equalsIgnoreCase("All Servers")) {
            String serversInString = "('nothing')";
            if (servers.size() > 0) {
                serversInString = dbUtils.prepareInString(servers.size());
                list.addAll(servers);
            }
            if (mbean_type.equalsIgnoreCase("All Types")) {
                String typesInString = "('nothing')";
                if (types.size() > 0) {
                    typesInString = dbUtils.prepareInString(types.size());
                    list.addAll(types);
                }
                sql = new StringBuilder("select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=? and d.server_name_id in ").
                        append(serversInString).append(" and t.mbean_type in ").append(typesInString).append(" order by d.mbean_name").toString();
                query = new StringBuilder("select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=? and server_name_id in ").append(serversInString).
                        append(" and btype in ").append(typesInString).append(" and checkflag='0' order by bname").toString();
            } else {
                sql =  new StringBuilder("select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=? and d.server_name_id in ").
                        append(serversInString).append(" and t.mbean_type =? order by d.mbean_name").toString();
                query = new StringBuilder("select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=? and server_name_id in ").append(serversInString).
                        append(" and btype =? and checkflag='0' order by bname").toString();
                list.add(mbean_type);
            }
        } else {
            if (mbean_type.equalsIgnoreCase("All Types")) {
                // For one server with "All Types", the server goes before the types because the
                // server equality precedes the type IN list.
                list.add(server_name);
                String typesInString = "('nothing')";
                if (types.size() > 0) {
                    typesInString = dbUtils.prepareInString(types.size());
                    list.addAll(types);
                }
                sql = new StringBuilder("select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=? and d.server_name_id =? and t.mbean_type in ").
                        append(typesInString).append(" order by d.mbean_name").toString();
                query = new StringBuilder("select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=? and server_name_id =? and btype in ").append(typesInString).
                        append(" and checkflag='0' order by bname").toString();
            } else {
                sql = "select  distinct d.mbean_name from intelli_check d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=? and d.server_name_id =? and t.mbean_type =? order by d.mbean_name";
                query =  "select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=? and server_name_id =? and btype =? and checkflag='0' order by bname";
                // Bind order is flag, server, type for both statements.
                list.add(server_name);
                list.add(mbean_type);
            }
        }
        Connection conn = null;
        conn = getConnection();
        if (conn != null) {
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                pstmt = conn.prepareStatement(sql);
                // Every value is bound with setString, so the types vector's elements are
                // converted with toString.
                for(int i=0;i<list.size();i++){
                    pstmt.setString(i+1,list.get(i).toString());
                }
                rs = pstmt.executeQuery();
                while (rs.next())
                    treeSetMBeanName.add(rs.getString(1));
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
            try {
                conn = getConnection();
                pstmt = conn.prepareStatement(query);
                for(int i=0;i<list.size();i++)
                    pstmt.setString(i+1,list.get(i).toString());
                rs = pstmt.executeQuery();
                String mbeanName = null;
                while (rs.next()) {
                    mbeanName = rs.getString(1);
                    if (!treeSetMBeanName.contains(mbeanName))
                        treeSetMBeanName.add(mbeanName);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
                    }
                }
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException sqlException) {
                        Log.logMessage(new StringBuilder("Exception while closing the connection ").append(sqlException.getMessage()).toString());
                    }
                }
            }
        }
        // Returns the union of both tables' names in sorted order, or an empty vector if no
        // connection was obtained.
        v_m_bean_name.addAll(treeSetMBeanName);
        return v_m_bean_name;
    }


}
