/*
 * Stores and reads Tuxedo transaction timings and queue-polling snapshots through the jdbcTemplate
 * inherited from BaseSpringJDBCDao. Transaction rows in tux_entry point to a service row in
 * tux_service, which getService creates on demand, and to a log location in tux_log_location.
 * Count and timeline methods group those rows per service and per minute, and the chart methods
 * render the result as text. Queue monitors in tux_queue_monitor own polling rows in tux_qm_entry,
 * and each polling row owns per-queue rows in tux_queue_entry, so deletes always remove children
 * before parents. The "ByServers" variants first turn server names into log-location or monitor
 * ids and write those integer ids straight into an IN clause.
 */
package com.telmezo.tuxedo.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.tuxedo.domain.QueueMonitorInfo;
import com.telmezo.tuxedo.domain.TuxEntry;
import com.telmezo.tuxedo.domain.TuxQueuePollingStat;
import com.telmezo.tuxedo.domain.TuxQueueStats;
import com.telmezo.tuxedo.domain.TuxService;
import com.telmezo.tuxedo.domain.TuxSlaCalculation;
import com.telmezo.utils.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedSingleColumnRowMapper;

/**
 * Holds no fields of its own; all state lives in the database behind the inherited jdbcTemplate,
 * and every method builds its SQL and bind list fresh on each call.
 */
public class TuxedoDaoImpl extends BaseSpringJDBCDao implements TuxedoDao {

    public TuxedoDaoImpl() {

    }

    /**
     * Looks the service up by name and, when no row exists, inserts one with sla_max 0 and reads
     * it back. This way the caller gets the row with the id the database assigned, which
     * tux_entry.sid needs.
     */
    public TuxService getService(String service) {
        TuxService val = findService(service);
        if (val == null) {
            insert(service);
            val = findService(service);
        }
        return val;
    }

    /**
     * started_min is the minute bucket that every range filter, purge and per-minute grouping in
     * this class uses, while started keeps the full timestamp that getTransactions sorts on.
     */
    public void insert(TuxEntry e) {
        jdbcTemplate.update("insert into tux_entry (sid, log_id, duration, started, started_min)values(?,?,?,?,?)",
                new Object[] { e.getSid(), e.getLogId(), e.getDuration(), e.getStarted(), e.getStartedMin() });
    }

    /**
     * Queue entry rows go first, found through their parent's polled time. Once the tux_qm_entry
     * parents are deleted, the subquery could no longer find those children.
     */
    public void delete(Date date) {
        jdbcTemplate.update("delete from tux_entry where started_min < ?", new Object[] { date });
        jdbcTemplate.update("delete from tux_queue_entry where pid in (select id from tux_qm_entry where polled < ?) ", new Object[] { date });
        jdbcTemplate.update("delete from tux_qm_entry where polled < ?", new Object[] { date });
    }

    /**
     * Counts entries per service with started_min after the truncated start and optionally before
     * end, filtered by the log locations of the server and by service name. The result is keyed
     * by service in alphabetical order, with counts as decimal strings, for example
     * {"A"="12","B"="3"}.
     */
    public Map<String, String> getTxnCounts(Date _start, Date end, final String server, String txnName) {
        Calendar c = Calendar.getInstance();
        c.setTime(_start);
        // Zeroing seconds and milliseconds aligns start with the minute buckets. For example,
        // 10:05:42.300 becomes 10:05:00.000, and because the test is strict (>), entries in the
        // 10:05 bucket itself are excluded.
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        final Date start = c.getTime();
        // Values are added in the same order that their placeholders are appended to sql, since
        // binding is positional.
        final ArrayList<Object> params = new ArrayList<Object>();

        params.add(start);
        final Map<String, String> map = new LinkedHashMap<String, String>();
        String sql = "select u.service, count(e.id) val " + "from tux_entry e, tux_service u "
                + "where e.sid = u.id and e.started_min > ? ";
        if (end != null) {
            sql += "and e.started_min < ? ";
            params.add(end);
        }
        if (server != null) {
            sql += "and log_id in (select id from tux_log_location where server = ?) ";
            params.add(server);
        }
        if (txnName != null) {
            sql += "and u.service = ? ";
            params.add(txnName);
        }
        sql += "group by u.service order by u.service";

        // The RowMapper is used only for its side effect of filling map. It returns null, and the
        // list that query builds is discarded.
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                map.put(rs.getString("service"), rs.getLong("val") + "");
                return null;
            }
        });
        return map;
    }

    /**
     * Same counts as getTxnCounts, but the log filter is the set of log-location ids on the given
     * servers. When servers is null or empty, or matches no location, no IN clause is added and
     * entries from every location are counted.
     */
    public Map<String, String> getTxnCountsByServers(Date _start, Date end, List<String> servers, String txnName) {
        Calendar c = Calendar.getInstance();
        c.setTime(_start);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        final Date start = c.getTime();
        final ArrayList<Object> params = new ArrayList<Object>();

        params.add(start);
        final Map<String, String> map = new LinkedHashMap<String, String>();
        String sql = "select u.service, count(e.id) val " + "from tux_entry e, tux_service u "
                + "where e.sid = u.id and e.started_min > ? ";
        if (end != null) {
            sql += "and e.started_min < ? ";
            params.add(end);
        }
        if (txnName != null) {
            sql += "and u.service = ? ";
            params.add(txnName);
        }
        List<LogLocation> list = getLogLocationsFilterByLoggedInUser(servers);
        if (list != null && list.size() > 0) {
            sql += "and e.log_id IN (";
        }
        // Every id except the last gets a trailing comma, and the last one closes the list. For
        // example, ids 3, 7 and 9 give "and e.log_id IN (3,7,9) ".
        for (int x = 0; x < list.size() - 1; x++) {
            sql += list.get(x).getId() + ",";
        }
        if (list != null && list.size() > 0) {
            sql += list.get(list.size() - 1).getId() + ") ";
        }
        sql += "group by u.service order by u.service";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                map.put(rs.getString("service"), rs.getLong("val") + "");
                return null;
            }
        });
        return map;
    }
    
    /**
     * Wraps each name in single quotes and joins them with commas inside parentheses, so ["a","b"]
     * gives "('a','b')". A null or empty list gives "". The counter i only marks whether the first
     * element has been written.
     */
    public String prepareInStringValue(List<String> serverList){        
        String inString ="";
        if (serverList != null && serverList.size() > 0) {
            inString = "(";   
            int i=0;
            for (String s:serverList) {
                if(i==0){
                    i++;
                    inString += "'"+s+"'";
                }else{
                    inString += ",'"+s+"'";
                }
            }
            inString += ")";            
        }
        return inString;
    }
    

    /**
     * queryForObject throws IncorrectResultSizeDataAccessException when the row count is not
     * exactly one. Mapping that to null lets getService treat "not found" as the trigger to
     * insert.
     */
    private TuxService findService(String service) {
        try {
            return (TuxService) jdbcTemplate.queryForObject("select * from tux_service where service = ?", new Object[] { service }, new Mapper());
        } catch (IncorrectResultSizeDataAccessException e) {
            return null;
        }
    }

    /**
     * New services start with sla_max 0. The row's id is assigned by the database, which is why
     * getService reads the row back.
     */
    private void insert(String service) {
        jdbcTemplate.update("insert into tux_service(service, sla_max) values(?,0) ", new Object[] { service });
    }

    /**
     * Builds chart text. The first line lists the service names, comma-separated in alphabetical
     * order. Then one line per minute from start to end has the form "<epoch
     * millis>=<v1>,<v2>,...", where each value is that service's count, or its average duration
     * when type is "avg", and 0 where the service had no rows that minute.
     */
    public String getTimelineDataChart(Date _start, Date end, String txnName, String server, String type) {
        Calendar c = Calendar.getInstance();
        c.setTime(_start);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        final Date start = c.getTime();
        final ArrayList<Object> params = new ArrayList<Object>();
        params.add(start);
        final Map<String, Map<String, Long>> mainMap = new LinkedHashMap<String, Map<String, Long>>();
        String sql = "select e.started_min, u.service, ";
        // Only the exact string "avg" selects averages; null or any other value falls back to
        // counts.
        if ("avg".equals(type)) {
            sql += "avg(e.duration) val ";
        } else {
            sql += "count(e.id) val ";
        }
        sql += "from tux_entry e, tux_service u " + "where e.sid = u.id and started_min > ? ";
        if (end != null) {
            sql += "and started_min < ? ";
            params.add(end);
        }
        if (txnName != null) {
            sql += "and u.service = ? ";
            params.add(txnName);
        }
        if (server != null) {
            sql += "and e.log_id in (select id from tux_log_location where server = ?) ";
            params.add(server);
        }
        // Sorting by service makes the LinkedHashMap's insertion order, and so the column order,
        // alphabetical. Minutes need no order because each service's inner HashMap is keyed by the
        // formatted minute.
        sql += "group by e.started_min, u.service order by u.service";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            // The key pattern has minute precision and must match the one in getValueMap, or the
            // lookups when writing values would all miss and print 0.
            private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                String key = DATE_FORMAT.format(rs.getTimestamp("started_min"));
                String name = rs.getString("service");
                Map<String, Long> map = mainMap.get(name);

                if (map == null) {
                    map = new HashMap<String, Long>();
                    mainMap.put(name, map);
                }
                map.put(key, rs.getLong("val"));

                return null;
            }
        });
        // The header is written before any data lines, and every data line later writes its values
        // in this same keys order.
        String[] keys = mainMap.keySet().toArray(new String[0]);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String name = keys[i];
            if (i > 0) {
                sb.append(",");
            }
            sb.append(name);
        }
        sb.append("\n");

        // getValueMap supplies one key per minute in ascending order. The counter key advances
        // 60000 ms per entry in step with it, so the epoch value on each line is the minute whose
        // formatted key is looked up. For example, a 10:00 start gives 10:00's millis, then +60000
        // for 10:01.
        Map<String, Long> res = getValueMap(start, end);
        long key = start.getTime();
        for (Map.Entry<String, Long> e : res.entrySet()) {
            sb.append(key).append("=");
            for (int i = 0; i < keys.length; i++) {
                String name = keys[i];
                // mainMap.get(name) is never null here because keys was taken from mainMap's own
                // key set.
                Long val = mainMap.get(name).get(e.getKey());
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(val == null ? 0 : val);
            }
            sb.append("\n");
            key += 60000;
        }
        return sb.toString();
    }

    /**
     * Same chart text as getTimelineDataChart, but the log filter is the log-location ids on the
     * given servers. A null, empty or unmatched server list adds no log filter.
     */
    public String getTimelineDataChartByServers(Date _start, Date end, String txnName, List<String> servers, String type) {
        Calendar c = Calendar.getInstance();
        c.setTime(_start);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        final Date start = c.getTime();
        final ArrayList<Object> params = new ArrayList<Object>();
        params.add(start);
        final Map<String, Map<String, Long>> mainMap = new LinkedHashMap<String, Map<String, Long>>();
        String sql = "select e.started_min, u.service, ";
        if ("avg".equals(type)) {
            sql += "avg(e.duration) val ";
        } else {
            sql += "count(e.id) val ";
        }
        sql += "from tux_entry e, tux_service u " + "where e.sid = u.id and started_min > ? ";
        if (end != null) {
            sql += "and started_min < ? ";
            params.add(end);
        }
        if (txnName != null) {
            sql += "and u.service = ? ";
            params.add(txnName);
        }
        List<LogLocation> list = getLogLocationsFilterByLoggedInUser(servers);
        if (list != null && list.size() > 0) {
            sql += "and e.log_id IN (";
        }
        for (int x = 0; x < list.size() - 1; x++) {
            sql += list.get(x).getId() + ",";
        }
        if (list != null && list.size() > 0) {
            sql += list.get(list.size() - 1).getId() + ") ";
        }
        sql += "group by e.started_min, u.service order by u.service";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                String key = DATE_FORMAT.format(rs.getTimestamp("started_min"));
                String name = rs.getString("service");
                Map<String, Long> map = mainMap.get(name);

                if (map == null) {
                    map = new HashMap<String, Long>();
                    mainMap.put(name, map);
                }
                map.put(key, rs.getLong("val"));

                return null;
            }
        });
        String[] keys = mainMap.keySet().toArray(new String[0]);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String name = keys[i];
            if (i > 0) {
                sb.append(",");
            }
            sb.append(name);
        }
        sb.append("\n");

        Map<String, Long> res = getValueMap(start, end);
        long key = start.getTime();
        for (Map.Entry<String, Long> e : res.entrySet()) {
            sb.append(key).append("=");
            for (int i = 0; i < keys.length; i++) {
                String name = keys[i];
                Long val = mainMap.get(name).get(e.getKey());
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(val == null ? 0 : val);
            }
            sb.append("\n");
            key += 60000;
        }
        return sb.toString();

    }

    /**
     * Lists each minute from start, inclusive, up to end, exclusive, with a null end meaning the
     * current time. For example, start 10:00 and end 10:02:30 give 10:00, 10:01 and 10:02. The 0
     * values go unread; callers use only the keys and their order.
     */
    private Map<String, Long> getValueMap(Date start, Date _end) {
        Map<String, Long> map = new LinkedHashMap<String, Long>();
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        // The comparison is on raw millis, so a minute that begins before end is included even
        // when end falls partway through it.
        long end = _end == null ? System.currentTimeMillis() : _end.getTime();
        while (c.getTimeInMillis() < end) {
            map.put(DATE_FORMAT.format(c.getTime()), 0l);
            c.add(Calendar.MINUTE, 1);
        }
        return map;
    }

    /**
     * Returns each service name once, in whatever order the database gives.
     */
    public List<String> getServices() {
        return jdbcTemplate.queryForList("select distinct service from tux_service ", String.class);
    }

    /**
     * Uses one placeholder per server name from prepareInString, bound in list order. A null or
     * empty list returns an empty list without a query, and the ByServers callers rely on that
     * never being null.
     */
    public List<LogLocation> getLogLocationsFilterByLoggedInUser(List<String> serverNames) {
        if (serverNames != null && serverNames.size() > 0) {
            
            return jdbcTemplate.query(
                    "select * from tux_log_location where server IN "+prepareInString(serverNames.size()), serverNames.toArray(), new LocationMapper());
        } else {
            return new ArrayList<LogLocation>();
        }

    }

    public void deleteLogLocation(int id) {
        jdbcTemplate.update("delete from tux_log_location where id = ?", new Object[] { id });

    }

    /**
     * The id is not written here, so the database supplies it.
     */
    public void insertLogLocation(LogLocation l) {
        jdbcTemplate.update("insert into tux_log_location(name, path, server) values(?,?,?)",
                new Object[] { l.getName(), l.getPath(), l.getServer() });
    }

    public List<LogLocation> getLogLocations() {
        return jdbcTemplate.query("select * from tux_log_location", new LocationMapper());
    }

    /**
     * Reads the same tux_log_location rows as LocationMapper, but builds LogFile objects for one
     * server.
     */
    public List<LogFile> getLogFiles(String server) {
        return jdbcTemplate.query("select * from tux_log_location where server = ? ", new Object[] { server }, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                LogFile e = new LogFile();
                e.setName(rs.getString("name"));
                e.setServer(rs.getString("server"));
                e.setPath(rs.getString("path"));
                e.setId(rs.getInt("id"));
                return e;
            }
        });

    }

    /**
     * Returns the newest entries first, joined with their service name and log-location name and
     * filtered by whichever optional keys in params are non-null. "limit" goes into the SQL text
     * rather than being bound, and keys no clause reads are not bound either; the bound values fill
     * arr in the same order their clauses are appended and only those i values are passed.
     */
    public List<TuxEntry> getTransactions(final Map<String, Object> params) {
        String sql = "select e.started, e.duration, u.service, l.name from tux_entry e, tux_service u, tux_log_location l "
                + "where e.sid = u.id and e.log_id = l.id ";
        Object[] arr = new Object[params.size()];
        int i = 0;
        if (params.get("server_name") != null) {
            sql += "and e.log_id = ? ";
            arr[i++] = params.get("server_name");
        }
        if (params.get("txnname") != null) {
            sql += "and u.service = ? ";
            arr[i++] = params.get("txnname");
        }
        if (params.get("duration") != null) {
            sql += "and e.duration > ? ";
            // duration arrives as a String and is turned into an Integer, so a non-numeric value
            // throws NumberFormatException before any query runs.
            arr[i++] = new Integer((String) params.get("duration"));
        }
        if (params.get("startTime") != null) {
            sql += "and started_min > ? ";
            arr[i++] = params.get("startTime");
        }
        if (params.get("endTime") != null) {
            sql += "and started_min < ? ";
            arr[i++] = params.get("endTime");
        }
        sql += " order by started desc ";
        // The row cap is added per vendor. Derby gets "fetch first n rows only". Oracle wraps the
        // ordered query and filters on rownum outside it, so the cap applies after sorting. MySql,
        // matched ignoring case, gets "limit 0,n". Any other vendor gets no cap.
        String vendor = ApplicareProperties.get("applicare.dbVendor");
        if (vendor.equals("Derby")) {
            sql += "fetch first " + limitValue(params.get("limit")) + " rows only";
        } else if (vendor.equals("Oracle")) {
            sql = "select * from (" + sql + ") where rownum <= " + limitValue(params.get("limit"));
        } else if (vendor.equalsIgnoreCase("MySql")) {
            sql += "limit 0," + limitValue(params.get("limit"));
        }
        return jdbcTemplate.query(sql, Arrays.copyOf(arr, i), new RowMapper() {

            public Object mapRow(ResultSet rs, int count) throws SQLException {
                TuxEntry txn = new TuxEntry();
                txn.setLogServer(rs.getString("name"));
                txn.setService(rs.getString("service"));
                txn.setStarted(rs.getTimestamp("started"));
                txn.setDuration(rs.getInt("duration"));
                return txn;
            }
        });
    }

    /**
     * Like getTransactions, but the log filter is an inlined IN list of log-location ids resolved
     * from params "servers". Neither "servers" nor "limit" is bound; only the i values bound are
     * passed. A server list that resolves to nothing adds no log filter.
     */
    public List<TuxEntry> getTransactionsByServers(final Map<String, Object> params) {
        String sql = "select e.started, e.duration, u.service, l.name from tux_entry e, tux_service u, tux_log_location l "
                + "where e.sid = u.id and e.log_id = l.id ";
        Object[] arr = new Object[params.size()];
        int i = 0;
        List<LogLocation> list = getLogLocationsFilterByLoggedInUser((List<String>) params.get("servers"));
        if (list != null && list.size() > 0) {
            sql += "and e.log_id IN (";
        }
        for (int x = 0; x < list.size() - 1; x++) {
            sql += list.get(x).getId() + ",";
        }
        if (list != null && list.size() > 0) {
            sql += list.get(list.size() - 1).getId() + ") ";
        }
        if (params.get("txnname") != null) {
            sql += "and u.service = ? ";
            arr[i++] = params.get("txnname");
        }
        if (params.get("duration") != null) {
            sql += "and e.duration > ? ";
            arr[i++] = new Integer((String) params.get("duration"));
        }
        if (params.get("startTime") != null) {
            sql += "and started_min > ? ";
            arr[i++] = params.get("startTime");
        }
        if (params.get("endTime") != null) {
            sql += "and started_min < ? ";
            arr[i++] = params.get("endTime");
        }
        sql += " order by started desc ";
        String vendor = ApplicareProperties.get("applicare.dbVendor");
        if (vendor.equals("Derby")) {
            sql += "fetch first " + limitValue(params.get("limit")) + " rows only";
        } else if (vendor.equals("Oracle")) {
            sql = "select * from (" + sql + ") where rownum <= " + limitValue(params.get("limit"));
        } else if (vendor.equalsIgnoreCase("MySql")) {
            sql += "limit 0," + limitValue(params.get("limit"));
        }
        return jdbcTemplate.query(sql, Arrays.copyOf(arr, i), new RowMapper() {

            public Object mapRow(ResultSet rs, int count) throws SQLException {
                TuxEntry txn = new TuxEntry();
                txn.setLogServer(rs.getString("name"));
                txn.setService(rs.getString("service"));
                txn.setStarted(rs.getTimestamp("started"));
                txn.setDuration(rs.getInt("duration"));
                return txn;
            }
        });
    }

    public List<QueueMonitorInfo> getQueueMonitors() {
        return jdbcTemplate.query("select * from tux_queue_monitor", new QueueMonitorMapper());
    }

    /**
     * Monitors whose server is one of the given names, bound through placeholders. A null or empty
     * list returns an empty list without a query.
     */
    public List<QueueMonitorInfo> getQueueMonitorsFilterByLoggedInUser(List<String> serverNames) {
        if (serverNames != null && serverNames.size() > 0) {
            String inStr = prepareInString(serverNames.size());
            return jdbcTemplate.query("select * from tux_queue_monitor where server IN " + inStr, serverNames.toArray(), new QueueMonitorMapper());
        } else {
            return new ArrayList<QueueMonitorInfo>();
        }
    }

    /**
     * Both lists must be non-empty; otherwise an empty list comes back without a query. The bind
     * array must list server names before monitor names because the server IN clause comes first
     * in the SQL.
     */
    public List<QueueMonitorInfo> getQueueMonitors(List<String> names,List<String> serverNames) {
        if (serverNames != null && serverNames.size() > 0) {
            String inStr = prepareInString(serverNames.size());
            if (names != null && names.size() > 0) {
                String inStrName = prepareInString(names.size());
                // bind values: server names first, then monitor names
                List<Object> args = new ArrayList<Object>(serverNames);
                args.addAll(names);
                return jdbcTemplate.query("select * from tux_queue_monitor where server IN " + inStr + " and name IN " + inStrName, args.toArray(), new QueueMonitorMapper());
            }else{
                return new ArrayList<QueueMonitorInfo>();
            }           
        } else {
            return new ArrayList<QueueMonitorInfo>();
        }
    }
    
    /**
     * Filters log locations by server and by name, requiring both lists to be non-empty. The
     * argument order, servers then names, matches the order of the two IN clauses.
     */
    public List<LogLocation> getLogLocations(List<String> serviceNames,List<String> originalserverNameList) {
    	if (originalserverNameList != null && originalserverNameList.size() > 0) {
            String inStrName = prepareInString(originalserverNameList.size());
            if (serviceNames != null && serviceNames.size() > 0) {
                String inStr = prepareInString(serviceNames.size());
                // bind values: server names first, then log location names
                List<Object> args = new ArrayList<Object>(originalserverNameList);
                args.addAll(serviceNames);
                return jdbcTemplate.query("select * from tux_log_location where server IN " + inStrName + " and name IN " + inStr, args.toArray(), new LocationMapper());
            }else{
                return new ArrayList<LogLocation>();
            }           
        } else {
            return new ArrayList<LogLocation>();
        }
    }    
    
    /**
     * Builds one placeholder per bind value. For example, size 3 gives "(?,?,?)", and size 0 or
     * less gives "".
     */
    public String prepareInString(int size){
        String inString = "";
        if (size >0) {            
            inString += "(?";
            for(int i=1;i<size;i++){
                inString +=",?";
            }
            inString += ")";
            return inString;        
        }else{
            return inString;
        }
    }

    public List<QueueMonitorInfo> getQueueMonitors(String server) {
        return jdbcTemplate.query("select * from tux_queue_monitor where server = ? ", new Object[] { server }, new QueueMonitorMapper());
    }

    /**
     * Deletes run grandchildren first, then polls, then the monitor, so the subquery can still
     * find the monitor's polls and no child row is left pointing at a deleted parent.
     */
    public void deleteQueueMonitor(int id) {
        jdbcTemplate.update("delete from tux_queue_entry where pid in  (select id from tux_qm_entry where mid = ?)", new Object[] { id });
        jdbcTemplate.update("delete from tux_qm_entry where mid = ?", new Object[] { id });
        jdbcTemplate.update("delete from tux_queue_monitor where id = ?", new Object[] { id });
    }

    public void insertQueueMonitor(QueueMonitorInfo l) {
        jdbcTemplate.update("insert into tux_queue_monitor(name, owner, server) values(?,?,?)", new Object[] { l.getName(), l.getOwner(), l.getServer() });
    }

    /**
     * The poll gets its id from getUUID before anything is written, so every per-queue row can
     * carry it as pid. The child insert declares SQL types so that null lsp, lrp or rl_domain
     * values still bind with a known type.
     */
    public void insertQueueStats(TuxQueuePollingStat stat) {
        stat.setId(getUUID());
        jdbcTemplate.update("INSERT INTO tux_qm_entry(ID,MID,MESSAGES,MSIZE,POLLED) values(?,?,?,?,?)", new Object[] { stat.getId(), stat.getMid(),
                stat.getMessages(), stat.getSize(), stat.getPolled() });
        for (TuxQueueStats s : stat.getStats()) {
            jdbcTemplate
                    .update(
                            "INSERT INTO tux_queue_entry(PID,QID,MESSAGES,MSIZE,LSP,LRP,RL_DOMAIN) values (?,?,?,?,?,?,?)",
                            new Object[] { stat.getId(), s.getQid(), s.getMessages(), s.getSize(), s.getLsp(), s.getLrp(), s.getRlDomain() },
                            new int[] { Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.INTEGER });
        }
    }

    /**
     * Streams polls as text to out. Each monitor starts a block with an empty line and then its
     * name, followed by entries of the form "polledMillis:id:messages:msize,". A name that matches
     * no monitor adds no monitor filter, so every monitor is written.
     */
    public void getTimelineData(Date start, Date end, String name, String queueId, OutputStream out) {
        final PrintWriter writer = new PrintWriter(out);
        final ArrayList<Object> params = new ArrayList<Object>();
        final Map<Integer, String> idMap = new HashMap<Integer, String>();
        // The id-to-name map lets each block header show the monitor's name; a mid with no monitor
        // prints "null".
        final List<QueueMonitorInfo> list = getQueueMonitors();
        for (QueueMonitorInfo info : list) {
            idMap.put(info.getId(), info.getName());
        }
        String sql = "select * from tux_qm_entry where polled > ? ";
        params.add(start);
        if (end != null) {
            sql += "and polled < ? ";
            params.add(end);
        }
        if (name != null) {
            for (QueueMonitorInfo info : list) {
                if (info.getName().equals(name)) {
                    sql += "and mid = ? ";
                    params.add(info.getId());
                    break;
                }
            }
        }
        sql += "order by mid, polled";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            // lastMid carries over between rows. That only starts a new block when the monitor
            // changes because the SQL orders rows by mid first.
            int lastMid = -1;

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                int mid = rs.getInt("mid");
                if (mid != lastMid) {
                    lastMid = mid;
                    writer.println();
                    writer.println(idMap.get(mid));
                }
                writer.print(rs.getTimestamp("polled").getTime());
                writer.print(":");
                writer.print(rs.getString("id"));
                writer.print(":");
                writer.print(rs.getInt("messages"));
                writer.print(":");
                writer.print(rs.getInt("msize"));
                writer.print(",");
                return null;
            }
        });
        // Closing the writer flushes the buffered text and also closes the caller's stream.
        writer.close();
    }

    /**
     * Same output format as getTimelineData, but each entry comes from a per-queue row joined to
     * its poll, so messages and msize are that queue's figures. A queue id is trimmed and parsed;
     * a non-numeric one throws NumberFormatException before the query.
     */
    public void getTimelineDataByQueue(Date start, Date end, String queueId, OutputStream out) {
        final PrintWriter writer = new PrintWriter(out);
        final ArrayList<Object> params = new ArrayList<Object>();
        final Map<Integer, String> idMap = new HashMap<Integer, String>();
        final List<QueueMonitorInfo> list = getQueueMonitors();
        for (QueueMonitorInfo info : list) {
            idMap.put(info.getId(), info.getName());
        }
        String sql = "select tqe.mid,tqe.polled,tqe.id,tq.messages,tq.msize  from tux_qm_entry tqe, tux_queue_entry tq  where tq.pid = tqe.id and tqe.polled > ? ";
        params.add(start);
        if (end != null) {
            sql += "and tqe.polled < ? ";
            params.add(end);
        }

        if (queueId != null && queueId.length() > 0) {
            sql += " and tq.qid=? ";
            params.add(Integer.valueOf(queueId.trim()));
        }
        sql += "order by tqe.mid, tqe.polled";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            int lastMid = -1;

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                int mid = rs.getInt("mid");
                if (mid != lastMid) {
                    lastMid = mid;
                    writer.println();
                    writer.println(idMap.get(mid));
                }
                writer.print(rs.getTimestamp("polled").getTime());
                writer.print(":");
                writer.print(rs.getString("id"));
                writer.print(":");
                writer.print(rs.getInt("messages"));
                writer.print(":");
                writer.print(rs.getInt("msize"));
                writer.print(",");
                return null;
            }
        });
        writer.close();
    }

    /**
     * Writes one entry per poll with messages and msize summed over the poll's queue rows, limited
     * to one rl_domain when domainId is given. The sums have no alias, so they are read by
     * position, 4 and 5.
     */
    public void getTimelineDataByDomain(Date start, Date end, String domainId, OutputStream out) {
        final PrintWriter writer = new PrintWriter(out);
        final ArrayList<Object> params = new ArrayList<Object>();
        final Map<Integer, String> idMap = new HashMap<Integer, String>();
        final List<QueueMonitorInfo> list = getQueueMonitors();
        for (QueueMonitorInfo info : list) {
            idMap.put(info.getId(), info.getName());
        }
        String sql = "select tqe.mid,tqe.polled,tqe.id,sum(tq.messages),sum(tq.msize)  from tux_qm_entry tqe, tux_queue_entry tq  where tq.pid = tqe.id and tqe.polled > ? ";
        params.add(start);
        if (end != null) {
            sql += "and tqe.polled < ? ";
            params.add(end);
        }
        if (domainId != null && domainId.length() > 0) {
            sql += " and tq.rl_domain=? ";
            params.add(Integer.valueOf(domainId.trim()));
        }
        // Grouping by poll id, time and monitor folds each poll's queue rows into one line while
        // keeping the columns the writer prints.
        sql += "group by tqe.polled,tqe.mid,tqe.id ";
        sql += "order by tqe.mid, tqe.polled";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            int lastMid = -1;

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                int mid = rs.getInt("mid");
                if (mid != lastMid) {
                    lastMid = mid;
                    writer.println();
                    writer.println(idMap.get(mid));
                }
                writer.print(rs.getTimestamp("polled").getTime());
                writer.print(":");
                writer.print(rs.getString("id"));
                writer.print(":");
                writer.print(rs.getInt(4));
                writer.print(":");
                writer.print(rs.getInt(5));
                writer.print(",");
                return null;
            }
        });
        writer.close();
    }
    
    
    /**
     * Same output as getTimelineData, limited to monitors on the given servers with their ids
     * written inline into an IN clause. If no monitor matches, no mid filter is added and every
     * monitor's polls are written, some under a "null" header.
     */
    public void getTimelineDataByServers(Date start, Date end, List<String> servers, String queueId, OutputStream out) {
        final PrintWriter writer = new PrintWriter(out);
        final ArrayList<Object> params = new ArrayList<Object>();
        final Map<Integer, String> idMap = new HashMap<Integer, String>();
        final List<QueueMonitorInfo> list = getQueueMonitorsFilterByLoggedInUser(servers);
        String sql = "select * from tux_qm_entry where polled > ? ";
        params.add(start);
        if (end != null) {
            sql += "and polled < ? ";
            params.add(end);
        }
        for (QueueMonitorInfo info : list) {
            idMap.put(info.getId(), info.getName());
        }
        
        if (list != null && list.size() > 0) {
            sql += "and mid IN (";
        }
        for (int x = 0; x < list.size() - 1; x++) {
            sql += list.get(x).getId() + ",";
        }
        if (list != null && list.size() > 0) {
            sql += list.get(list.size() - 1).getId() + ") ";
        }

        sql += "order by mid, polled";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            int lastMid = -1;

            public Object mapRow(ResultSet rs, int c) throws SQLException {
                int mid = rs.getInt("mid");
                if (mid != lastMid) {
                    lastMid = mid;
                    writer.println();
                    writer.println(idMap.get(mid));
                }
                writer.print(rs.getTimestamp("polled").getTime());
                writer.print(":");
                writer.print(rs.getString("id"));
                writer.print(":");
                writer.print(rs.getInt("messages"));
                writer.print(":");
                writer.print(rs.getInt("msize"));
                writer.print(",");
                return null;
            }
        });
        writer.close();
    }

    /**
     * Returns the per-queue rows of one poll, with the largest message backlog first.
     */
    public List<TuxQueueStats> getQueueStats(String pid) {
        return jdbcTemplate.query("select * from tux_queue_entry where pid = ? order by messages desc", new Object[] { pid }, new QueueStatMapper());
    }

    /**
     * pid is parsed as a queue id, and arr[0] and arr[1] give the exclusive time window. Any
     * failure, such as a non-numeric id, a short array or a database error, is logged and an empty
     * list is returned. Poll times are shown as abbreviated month, day and 12-hour time.
     */
    public List<TuxQueueStats> getQueueStatsByQid(String pid, Date[] arr) {
        try {
            int queue = Integer.parseInt(pid);
            return jdbcTemplate
                    .query("select tqe.* , tq.polled from tux_queue_entry tqe , tux_qm_entry tq   where tqe.pid=tq.id and qid = ?  and polled > ? and polled < ?  order by tq.polled desc",
                            new Object[] { queue, arr[0], arr[1] }, new RowMapper() {

                                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                                    TuxQueueStats s = new TuxQueueStats();
                                    DateFormat f = new SimpleDateFormat("MMM d, h:mm a");
                                    s.setQid(rs.getInt("qid"));
                                    s.setMessages(rs.getInt("messages"));
                                    s.setSize(rs.getInt("msize"));
                                    s.setLrp(rs.getString("lrp"));
                                    s.setLsp(rs.getString("lsp"));
                                    s.setPollTime(f.format(rs.getTimestamp("polled")));
                                    return s;
                                }
                            });
        } catch (Exception e) {
            Log.printStacktrace(e);
            return new ArrayList<TuxQueueStats>();
        }
    }

    /**
     * pid is parsed as an rl_domain. With a non-blank pollId, the domain's rows of that single
     * poll are returned and the dates are ignored; otherwise the domain's rows inside the
     * arr[0]..arr[1] window are returned. Failures are logged and give an empty list.
     */
    public List<TuxQueueStats> getQueueStatsByDomainId(String pid, Date[] arr, String pollId) {
        if (pollId != null && pollId.trim().length() != 0) {
            try {
                int queue = Integer.parseInt(pid);
                return jdbcTemplate.query(
                        "select tqe.* , tq.polled from tux_queue_entry tqe , tux_qm_entry tq   where tqe.pid=tq.id and rl_domain = ? and tqe.pid=?  order by tq.polled desc",
                        new Object[] { queue, pollId }, new RowMapper() {

                            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                                TuxQueueStats s = new TuxQueueStats();
                                DateFormat f = new SimpleDateFormat("MMM d, h:mm a");
                                s.setQid(rs.getInt("qid"));
                                s.setMessages(rs.getInt("messages"));
                                s.setSize(rs.getInt("msize"));
                                s.setLrp(rs.getString("lrp"));
                                s.setLsp(rs.getString("lsp"));
                                s.setPollTime(f.format(rs.getTimestamp("polled")));
                                return s;
                            }
                        });
            } catch (Exception e) {
                Log.printStacktrace(e);
                return new ArrayList<TuxQueueStats>();
            }
        } else {
            try {
                int queue = Integer.parseInt(pid);
                return jdbcTemplate
                        .query("select tqe.* , tq.polled from tux_queue_entry tqe , tux_qm_entry tq   where tqe.pid=tq.id and rl_domain = ?  and polled > ? and polled < ?  order by tq.polled desc",
                                new Object[] { queue, arr[0], arr[1] }, new RowMapper() {

                                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                                        TuxQueueStats s = new TuxQueueStats();
                                        DateFormat f = new SimpleDateFormat("MMM d, h:mm a");
                                        s.setQid(rs.getInt("qid"));
                                        s.setMessages(rs.getInt("messages"));
                                        s.setSize(rs.getInt("msize"));
                                        s.setLrp(rs.getString("lrp"));
                                        s.setLsp(rs.getString("lsp"));
                                        s.setPollTime(f.format(rs.getTimestamp("polled")));
                                        return s;
                                    }
                                });
            } catch (Exception e) {
                Log.printStacktrace(e);
                return new ArrayList<TuxQueueStats>();
            }
        }
    }

    /**
     * arr[0] always holds the start time; "limit" is not bound, and only the i values bound are
     * passed. The value under "server_name" is compared with the mid column.
     */
    public List<TuxQueuePollingStat> getQueuePollingStats(Map<String, Object> params) {
        String sql = "select * from tux_qm_entry where polled > ? ";
        Object[] arr = new Object[params.size()];
        arr[0] = params.get("startTime");
        int i = 1;
        if (params.get("server_name") != null) {
            sql += "and mid = ? ";
            arr[i++] = params.get("server_name");
        }
        if (params.get("messages") != null) {
            sql += "and messages > ? ";
            arr[i++] = new Integer((String) params.get("messages"));
        }
        if (params.get("endTime") != null) {
            sql += "and polled < ? ";
            arr[i++] = params.get("endTime");
        }
        sql += " order by polled desc ";
        String vendor = ApplicareProperties.get("applicare.dbVendor");
        if (vendor.equals("Derby")) {
            sql += "fetch first " + limitValue(params.get("limit")) + " rows only";
        } else if (vendor.equals("Oracle")) {
            sql = "select * from (" + sql + ") where rownum <= " + limitValue(params.get("limit"));
        } else if (vendor.equalsIgnoreCase("MySql")) {
            sql += "limit 0," + limitValue(params.get("limit"));
        }

        return jdbcTemplate.query(sql, Arrays.copyOf(arr, i), new QueuePollingStatMapper());
    }

    /**
     * Accepts any object whose text is a number, for example " 100 " gives 100. A null limit
     * becomes "null" and throws NumberFormatException.
     */
    private static int limitValue(Object limit) {
        return Integer.parseInt(String.valueOf(limit).trim());
    }

    /**
     * Collects durations per service into TuxSlaCalculation objects in ascending sid order, each
     * receiving its durations in ascending order, then fills in names from tux_service. logId must
     * parse as an int.
     */
    public List<TuxSlaCalculation> getServiceSlas(final Date start, Date end, String logId) {
        final ArrayList<TuxSlaCalculation> list = new ArrayList<TuxSlaCalculation>();
        final ArrayList<Object> params = new ArrayList<Object>();
        params.add(start);
        String sql = "select sid, duration from tux_entry where started_min > ?  ";
        if (end != null) {
            sql += "and started_min < ? ";
            params.add(end);
        }
        if (logId != null) {
            sql += "and log_id = ? ";
            params.add(Integer.parseInt(logId));
        }
        sql += "order by sid, duration";
        jdbcTemplate.query(sql, params.toArray(), new RowMapper() {

            // The mapper keeps state across rows. Because rows arrive sorted by sid, a change of
            // sid marks the start of the next service's group.
            private int lastSid = -1;
            private TuxSlaCalculation stat;

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int sid = rs.getInt("sid");
                if (lastSid != sid) {
                    lastSid = sid;
                    stat = new TuxSlaCalculation();
                    stat.setSid(sid);
                    list.add(stat);
                }
                stat.addValue(rs.getInt("duration"));
                return null;
            }
        });
        // Names are fetched in a separate full read of tux_service and matched by id, rather than
        // joined into the first query.
        final HashMap<Integer, String> smap = new HashMap<Integer, String>();
        jdbcTemplate.query("select id, service from tux_service ", new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                smap.put(rs.getInt("id"), rs.getString("service"));
                return null;
            }
        });
        for (TuxSlaCalculation s : list) {
            s.setName(smap.get(s.getSid()));
        }

        return list;
    }

    /**
     * limit caps how many distinct services are collected, with 0 meaning no cap. For example,
     * with limit 2 and sids 4, 5 and 9, only 4 and 5 are kept. When a new sid arrives after the
     * cap, lastSid is left unchanged, so every later row is skipped too.
     */
    public List<TuxSlaCalculation> getServiceSlasByServers(Map<String, Object> params, final int limit) {
        final ArrayList<TuxSlaCalculation> list = new ArrayList<TuxSlaCalculation>();
        final ArrayList<Object> arr = new ArrayList<Object>();
        arr.add(params.get("startTime"));
        String sql = "select e.sid, e.duration from tux_entry e, tux_service u where e.sid = u.id and e.started_min > ?  ";
        if (params.get("endTime") != null) {
            sql += "and e.started_min < ? ";
            arr.add(params.get("endTime"));
        }
        if (params.get("txnname") != null) {
            sql += "and u.service = ? ";
            arr.add(params.get("txnname"));
        }
        // A missing "servers" key skips the log filter. A list that resolves to no locations also
        // adds no IN clause.
        if (params.get("servers") != null) {
                List<LogLocation> logList = getLogLocationsFilterByLoggedInUser((List<String>) params.get("servers"));
             if (logList != null && logList.size() > 0) {
    	        sql += "and e.log_id IN (";
             }
             for (int x = 0; x < logList.size() - 1; x++) {
    	        sql += logList.get(x).getId() + ",";
             }
             if (logList != null && logList.size() > 0) {
    	        sql += logList.get(logList.size() - 1).getId() + ") ";
             }
         }  
        
        sql += "order by e.sid, e.duration";
        jdbcTemplate.query(sql, arr.toArray(), new RowMapper() {

            private int lastSid = -1;
            private TuxSlaCalculation stat;

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int sid = rs.getInt("sid");
                if (lastSid != sid) {
                    if(limit!=0 && list.size()>=limit){
                        return null;
                    }
                    lastSid = sid;
                    stat = new TuxSlaCalculation();
                    stat.setSid(sid);
                    list.add(stat);
                }
                stat.addValue(rs.getInt("duration"));
                return null;
            }
        });
        final HashMap<Integer, String> smap = new HashMap<Integer, String>();
        String qry = "select id, service from tux_service ";
        jdbcTemplate.query(qry, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                smap.put(rs.getInt("id"), rs.getString("service"));
                return null;
            }
        });
        for (TuxSlaCalculation s : list) {
            s.setName(smap.get(s.getSid()));
        }

        return list;
    }

    /**
     * Maps a tux_service row, including its sla_max, to TuxService for findService.
     */
    private static class Mapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            TuxService e = new TuxService();
            e.setId(rs.getInt("id"));
            e.setService(rs.getString("service"));
            e.setSlaMax(rs.getLong("sla_max"));
            return e;
        }
    };

    /**
     * Shared by every query that returns LogLocation objects from tux_log_location.
     */
    private static class LocationMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            LogLocation l = new LogLocation();
            l.setId(rs.getInt("id"));
            l.setName(rs.getString("name"));
            l.setServer(rs.getString("server"));
            l.setPath(rs.getString("path"));
            return l;
        }
    };

    private static class QueueMonitorMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            QueueMonitorInfo l = new QueueMonitorInfo();
            l.setId(rs.getInt("id"));
            l.setName(rs.getString("name"));
            l.setServer(rs.getString("server"));
            l.setOwner(rs.getString("owner"));
            return l;
        }
    };

    /**
     * Unlike the inline mappers in the ByQid and ByDomainId methods, this one leaves pollTime
     * unset because its query does not join tux_qm_entry.
     */
    private static class QueueStatMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            TuxQueueStats s = new TuxQueueStats();
            s.setQid(rs.getInt("qid"));
            s.setMessages(rs.getInt("messages"));
            s.setSize(rs.getInt("msize"));
            s.setLrp(rs.getString("lrp"));
            s.setLsp(rs.getString("lsp"));
            return s;
        }
    };

    /**
     * Maps a poll row only; its per-queue stats are not loaded here.
     */
    private static class QueuePollingStatMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            TuxQueuePollingStat s = new TuxQueuePollingStat();
            s.setId(rs.getString("id"));
            s.setMessages(rs.getInt("messages"));
            s.setSize(rs.getInt("msize"));
            s.setMid(rs.getInt("mid"));
            s.setPolled(rs.getTimestamp("polled"));
            return s;
        }
    };

    /**
     * Returns each queue id that has ever been recorded, read as text.
     */
    public List<String> getQueueIds() {
        return jdbcTemplate.query("select distinct(qid) from tux_queue_entry",
                ParameterizedSingleColumnRowMapper.newInstance(String.class));
    }
}
