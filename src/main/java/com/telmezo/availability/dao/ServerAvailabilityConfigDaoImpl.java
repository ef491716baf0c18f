/*
 * Reads and writes server availability settings in server_availability_config and keeps an
 * availability history in server_availability_hist through the inherited jdbcTemplate.
 * Single-column lookups by server name swallow query errors and return a fallback value. Deleting
 * a config first records a history entry through insertServerAvailHist. That method compares the
 * entry with the newest history row from getServerAvailRecent and either inserts a transition row
 * or moves that row's current_dt forward. Several queries change their SQL or parameter types
 * according to the applicare.dbVendor property.
 */
package com.telmezo.availability.dao;

import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ServerAvailabilityConfigDaoImpl extends BaseSpringJDBCDao implements ServerAvailabilityConfigDao {
    public List<ServerAvailabilityConfig> getServerAvailability() {

        List<ServerAvailabilityConfig> configs = null;

        // Loads every config row with no filter, passing the host column as the address; an empty
        // table gives an empty list.
        configs = jdbcTemplate.query(
                " select id, host, server, port, alert, threshold, apps, server_id, cmd_id  " +
                        "from server_availability_config ", new Object[]{}, new RowMapper<ServerAvailabilityConfig>() {

                    public ServerAvailabilityConfig mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        ServerAvailabilityConfig config = new ServerAvailabilityConfig(rs.getString("id"), rs
                                .getString("host"), rs.getString("server"), rs
                                .getInt("port"), rs.getInt("alert"), rs.getInt("threshold"), rs.getString("apps"),
                                rs.getInt("server_id"), rs.getString("cmd_id"));
                        return config;
                    }
                });
        return configs;
    }

    public List<String> getServerAvailabilityServersByApp(String appName) {
        List<String> servers = null;

        // With a null appName both the WHERE clause and its parameter are left out, so all server
        // names are returned. Otherwise only rows whose apps equals appName exactly match, e.g.
        // "crm" binds ["crm"] to "where apps=?".
        servers = jdbcTemplate.query(
                new StringBuilder(" select server from server_availability_config ")
                        .append((appName == null) ? "" : "where apps=?")
                        .toString(), (appName == null) ? new Object[]{} : new Object[]{appName}, new RowMapper<String>() {

            public String mapRow(ResultSet rs, int rowNum)
                    throws SQLException {
                return rs.getString("server");
            }
        });
        return servers;
    }

    public int getThreshold(String server) {
        String sql = "select threshold  from server_availability_config where server = ?";
        Object[] arr = {server};
        int value = 0;
        // queryForObject throws when no row or several rows match, and a NULL threshold fails on
        // unboxing into int; either exception is swallowed and 0 is returned.
        try {
            value = jdbcTemplate.queryForObject(sql, arr, Integer.class);
        } catch (Exception e) {
        }
        return value;
    }

    public int getAlert(String server) {
        String sql = "select alert  from server_availability_config where server = ?";
        Object[] arr = {server};
        int alert = 0;
        try {
            // Same fallback as getThreshold: a missing, duplicated or NULL value gives 0.
            alert = jdbcTemplate.queryForObject(sql, arr, Integer.class);
        } catch (Exception e) {
        }
        return alert;
    }

    public String getProcessed(String server) {
        String sql = "select processed   from server_availability_config where server = ?";
        Object[] arr = {server};
        // The fallback "n" matches the value insertConfig stores in processed for new rows.
        String processed = "n";
        try {
            processed = jdbcTemplate.queryForObject(sql, arr, String.class);
        } catch (Exception e) {
        }
        return processed;
    }

    public String getConfigIdByServer(String server) {
        String sql = "select id from server_availability_config where server = ?";
        Object[] arr = {server};
        // The fallback "1" is returned when the lookup finds no row, finds several rows or fails.
        String id = "1";
        try {
            id = jdbcTemplate.queryForObject(sql, arr, String.class);
        } catch (Exception e) {
        }
        return id;
    }

    public String getConfigAppByServer(String server) {
        String sql = "select apps from server_availability_config where server = ?";
        Object[] arr = {server};
        // The fallback is the four-character string "null", not a null reference.
        String app = "null";
        try {
            app = jdbcTemplate.queryForObject(sql, arr, String.class);
        } catch (Exception e) {
        }
        return app;
    }

    public String getConfigAppByServerandID(String id) {
        // Both placeholders receive the same id, so a row matches when either alert id column
        // equals it; rows whose assigned_app is 'add_icon' are excluded. Zero or several matches
        // fall back to the string "null".
        String sql = "SELECT assigned_app FROM monitor_config WHERE assigned_app NOT LIKE 'add_icon' AND (failure_alert_id = ? OR sla_failure_alert_id = ? )";
        Object[] arr = {id, id};
        String app = "null";
        try {
            app = jdbcTemplate.queryForObject(sql, arr, String.class);
        } catch (Exception e) {
        }
        return app;
    }

    /**
     * Sets only the server field of each AlertQueue; getId and getServer use it.
     */
    private static class ServerRowMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            AlertQueue alert = new AlertQueue();
            alert.setServer(rs.getString("server"));

            return alert;
        }
    }

    private static class ServerRowMapperStringObj implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            String server = new String(rs.getString("server"));
            return server;
        }
    }

    /**
     * Returns one AlertQueue per config row whose server equals the argument, carrying only that
     * name; an unknown server gives an empty list.
     */
    public List<AlertQueue> getId(String server) {
        String sql = "select server from server_availability_config where server = ?";
        Object[] arr = {server};
        return (List<AlertQueue>) jdbcTemplate.query(sql, arr, new ServerRowMapper());
    }

    /**
     * The config rows of a server: each row's id with the application it was added for.
     */
    public Map<String, String> getIdsAndApps(String server) {
        final Map<String, String> map = new LinkedHashMap<String, String>();
        jdbcTemplate.query("select id, apps from server_availability_config where server = ?", new Object[] {server}, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                map.put(rs.getString("id"), rs.getString("apps"));
                return null;
            }
        });
        return map;
    }

    public List<AlertQueue> getServer(String app) {
        String sql = "select server from server_availability_config where apps = ?";
        Object[] arr = {app};
        return (List<AlertQueue>) jdbcTemplate.query(sql, arr, new ServerRowMapper());
    }

    public List<String> getServerByApp(String app) {
        String sql = "select server from server_availability_config where apps = ?";
        Object[] arr = {app};
        return (List<String>) jdbcTemplate.query(sql, arr, new ServerRowMapperStringObj());
    }

    public String getAlertID(String serverName, String subSystem) {
        try {
            String query = "select id from alert_definitions where server_name=? AND sub_system=?";
            Object[] arr = {serverName, subSystem};
            return jdbcTemplate.queryForObject(query, arr, String.class);
        } catch (Exception e) {
            // Any failure, including no matching definition, is logged at level 3 and turned into
            // null.
            Log.logMessage("Error at getAlertID by servera and subsystem: " + e.getMessage(), Log.ERROR);
            return null;
        }
    }

    public void insertServices() {
        String name = "Synthetic Alerts";
        String sql = "select name from alert_definitions where name = ?";
        Object[] arr = {name};
        String yes = "";
        try {
            yes = jdbcTemplate.queryForObject(sql, arr, String.class);
        } catch (Exception e) {
        }
    }

    public String insertConfig(Integer serverId, String server, String ip,
                               int port, boolean alert, int threshold, String app, String cmd_id) {

        // The generated id is the key returned to the caller and later accepted by deleteConfig.
        String id = getUUID();

        // processed is always written as 'n' and the alert flag as 1 or 0; update failures are not
        // caught and reach the caller.
        jdbcTemplate
                .update("insert into server_availability_config " +
                                "(id, server, host, port, alert, threshold, apps, processed , server_id ,cmd_id) " +
                                "values(? , ?, ? , ?, ?, ?, ?,'n', ?,?)",
                        new Object[]{id, server, ip, port, (alert ? 1 : 0),
                                threshold, app, serverId, cmd_id});

        return id;

    }

    public void deleteConfig(String id) {

        // The server name must be read before the delete, because the history is keyed by name and
        // the row is gone afterwards. If no row matches, value stays empty and the history entry
        // is written under that empty name.
        String sql = "select server from server_availability_config where id = ?";
        Object[] arr = {id};
        String value = "";
        try {
            value = jdbcTemplate.queryForObject(sql, arr, String.class);
        } catch (Exception e) {
        }

        // Records a history entry with last status 'C' and current status 'A', both stamped now;
        // insertServerAvailHist decides whether it inserts a row or extends the newest one.
        ServerAvailabilityHist sah = new ServerAvailabilityHist();
        sah.setServerName(value);
        sah.setLastAvail('C');
        sah.setLastTime(System.currentTimeMillis());
        sah.setCurrentAvail('A');
        sah.setCurrentTime(System.currentTimeMillis());
        insertServerAvailHist(sah);

        jdbcTemplate.update("delete from server_availability_config where id = ? ", new Object[]{id});

    }

    public void deleteConfigByServer(String server) {
        ServerAvailabilityHist sah = new ServerAvailabilityHist();
        sah.setServerName(server);
        sah.setLastAvail('C');
        sah.setLastTime(System.currentTimeMillis());
        sah.setCurrentAvail('A');
        sah.setCurrentTime(System.currentTimeMillis());
        insertServerAvailHist(sah);

        // Removes every config row with this name, after writing the same history entry
        // deleteConfig writes.
        jdbcTemplate.update("delete from server_availability_config where server = ? ", new Object[]{server});
    }

    public void updateCommand(String server, String cmd_id) {
        jdbcTemplate.update("update server_availability_config set cmd_id = ? where server = ?",
                new Object[]{cmd_id, server});
    }

    public String getHost(String server) {

        String sql = "select host  from server_availability_config where server = ?";
        Object[] arr = {server};
        String value = "";
        try {
            value = jdbcTemplate.queryForObject(sql, arr, String.class);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Builds a parenthesised list of quoted names for an IN clause, e.g. ["web1","o'k"] gives
     * "('web1','o''k')". A null or empty list gives "", and a null element becomes the text
     * 'null'. The counter only marks the first element, so later ones get a leading comma.
     */
    public String prepareInStringValue(List<String> serverList) {

        String inString = "";
        if (serverList != null && serverList.size() > 0) {
            int i = 0;
            inString = "(";

            for (String s : serverList) {
                // escape quotes so the names stay SQL string literals
                String escaped = String.valueOf(s).replace("'", "''");
                if (i == 0) {
                    i++;
                    inString += "'" + escaped + "'";
                } else {
                    inString += ",'" + escaped + "'";
                }
            }
            inString += ")";
        }
        return inString;
    }

    private static class ServerAvailHistRowMapper
            implements RowMapper {

        public Object mapRow(ResultSet rs,
                             int c)
                throws SQLException {
            ServerAvailabilityHist sah = new ServerAvailabilityHist();
            // Timestamps become epoch milliseconds, and only the first character of each status
            // column is kept.
            sah.setCurrentTime(rs.getTimestamp("current_dt").getTime());
            sah.setLastTime(rs.getTimestamp("last_dt").getTime());
            sah.setServerName(rs.getString("server_name"));
            sah.setCurrentAvail(rs.getString("current_avail").charAt(0));
            sah.setLastAvail(rs.getString("last_avail").charAt(0));
            return sah;
        }
    }

    public void insertServerAvailHist(ServerAvailabilityHist sah) {
        ServerAvailabilityHist recentSAH = getServerAvailRecent(sah.getServerName(), null);
        // A lastTime below 1 is replaced by a fixed constant before it can be bound to last_dt.
        long lastTime = sah.getLastTime() < 1 ? 157746600000L : sah.getLastTime();
        char lastAvail = sah.getLastAvail();

        ArrayList updateParams = new ArrayList();
        // A row is inserted when the server has no history or its newest status differs from
        // sah's. E.g. newest row 'C' at T1 and sah 'A' at T2 inserts (T2, T1, server, 'A', 'C').
        // With the same status, the else branch moves the newest row's current_dt forward to sah's
        // time instead.
        if (recentSAH == null || recentSAH.getCurrentAvail() != sah.getCurrentAvail()) {
            // When history exists, the previous state comes from the newest row, so sah's own
            // lastTime and lastAvail count only for a server's first entry.
            if (recentSAH != null) {
                lastTime = recentSAH.getCurrentTime();
                lastAvail = recentSAH.getCurrentAvail();
            }
            ArrayList params = new ArrayList();
            params.add(new Timestamp(sah.getCurrentTime()));
            params.add(new Timestamp(lastTime));
            params.add(sah.getServerName());
            String vendor = ApplicareProperties.get("applicare.dbVendor");
            // MySql gets the statuses bound as one-character Strings through String.valueOf (its
            // current driver binds no Character as CHAR), other vendors through a StringBuilder.
            if (vendor.equalsIgnoreCase("MySql")) {
                params.add(String.valueOf(sah.getCurrentAvail()));
                params.add(String.valueOf(lastAvail));
            } else {
                params.add(new StringBuilder().append(sah.getCurrentAvail()).toString());
                params.add(new StringBuilder().append(lastAvail).toString());
            }
            String sql = "insert into server_availability_hist (current_dt, last_dt, server_name,"
                    + " current_avail, last_avail) values(?,?,?,?,?)";
            try {
                // The type array lines up with params by position, so it must follow the order of
                // the add calls above. Failures are printed and swallowed, so callers are not told
                // that no row was written.
                jdbcTemplate.update(sql,
                        params.toArray(),
                        new int[]{Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.CHAR, Types.CHAR});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Parameters are the new current_dt, the server name and the newest row's current_dt,
            // in the order updateServerAvailHist's placeholders expect.
            updateParams.add(new Timestamp(sah.getCurrentTime()));
            updateParams.add(recentSAH.getServerName());
            updateParams.add(new Timestamp(recentSAH.getCurrentTime()));
            updateServerAvailHist(updateParams);
        }
    }

    private void updateServerAvailHist(ArrayList<Object> params) {
        try {
            String sql = "update server_availability_hist "
                    + "set current_dt = ? "
                    + "where server_name = ? "
                    + "and current_dt = ?";
            // The row is found by server name plus its exact current_dt, so that value must be the
            // one just read from the table; errors are printed and swallowed.
            jdbcTemplate.update(sql, params.toArray(), new int[]{Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the given availability status for the server. A most recent
     * entry with status 'C' is updated in place; otherwise a new history entry
     * is inserted when the status has changed.
     */
    public void updateSAHStatus(String server, char status, long time) {
        try {
            ServerAvailabilityHist sah = getServerAvailRecent(server, null);
            // No row is created here, so a server's first history entry must come from
            // insertServerAvailHist.
            if (sah == null) {
                // no history recorded for this server
                return;
            }
            // A newest status of 'C' is overwritten in place, keeping that row's time and ignoring
            // the time argument; e.g. newest (T1, 'C') with status 'A' becomes (T1, 'A').
            if (sah.getCurrentAvail() == 'C') {
                ArrayList params = new ArrayList();
                String vendor = ApplicareProperties.get("applicare.dbVendor");
                if (vendor.equalsIgnoreCase("MySql")) {
                    params.add(String.valueOf(status));
                } else {
                    params.add(new StringBuilder().append(status).toString());
                }
                params.add(server);
                params.add(new Timestamp(sah.getCurrentTime()));
                String sql = "update server_availability_hist "
                        + "set current_avail = ? "
                        + "where server_name = ? "
                        + "and current_dt = ?";

                jdbcTemplate.update(sql,
                        params.toArray(),
                        new int[]{Types.CHAR, Types.VARCHAR, Types.TIMESTAMP});

            } else if (sah.getCurrentAvail() != status) {
                // The newest row is shifted so its current state becomes the previous one.
                // insertServerAvailHist then re-reads that same newest row, finds a differing
                // status and inserts the transition. An unchanged status reaches neither branch,
                // so nothing is written.
                sah.setLastTime(sah.getCurrentTime());
                sah.setLastAvail(sah.getCurrentAvail());
                sah.setCurrentTime(time);
                sah.setCurrentAvail(status);
                insertServerAvailHist(sah);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, List<ServerAvailabilityHist>> getServerAvailHistry(final Date start,
                                                                          Date end,
                                                                          List<String> servers) {
        // LinkedHashMap keeps the server order produced by ORDER BY server_name.
        final Map<String, List<ServerAvailabilityHist>> mainMap = new LinkedHashMap<String, List<ServerAvailabilityHist>>();
        String sql = "";
        ArrayList params = new ArrayList();

        sql = "SELECT * FROM server_availability_hist "
                + "WHERE current_dt >= ?";
        params.add(start);

        if (end != null) {
            sql += " AND current_dt <= ?";
            params.add(end);
        }

        if (servers != null && servers.size() > 0) {
            // Server names are inlined as quoted literals through prepareInStringValue, not bound
            // as parameters.
            sql += " AND server_name IN " + prepareInStringValue(servers);
        }

        sql += " ORDER BY server_name, current_dt";

        // The row mapper fills mainMap as a side effect and returns null, so the list that query
        // returns is ignored. Each server's list ascends by current_dt, and servers with no rows
        // in range are absent from the map.
        jdbcTemplate.query(sql,
                params.toArray(),
                new RowMapper() {

                    public Object mapRow(ResultSet rs,
                                         int c)
                            throws SQLException {
                        ServerAvailabilityHist sah = new ServerAvailabilityHist();
                        sah.setCurrentTime(rs.getTimestamp("current_dt").getTime());
                        sah.setLastTime(rs.getTimestamp("last_dt").getTime());
                        sah.setServerName(rs.getString("server_name"));
                        sah.setCurrentAvail(rs.getString("current_avail").charAt(0));
                        sah.setLastAvail(rs.getString("last_avail").charAt(0));

                        String severName = sah.getServerName();

                        List<ServerAvailabilityHist> list = mainMap.get(severName);

                        if (list == null) {
                            list = new ArrayList<ServerAvailabilityHist>();

                            mainMap.put(severName, list);
                        }

                        list.add(sah);

                        return null;
                    }
                });
        return mainMap;
    }

    public ServerAvailabilityHist getServerAvailRecent(String serverName, Date end) {
        ArrayList params = new ArrayList();
        params.add(serverName);
        String sql = "SELECT * FROM server_availability_hist WHERE server_name = ?";

        if (end != null) {
            sql += " AND current_dt <= ?";
            params.add(end);
        }

        sql += " ORDER BY current_dt DESC ";

        // Derby and Oracle match the vendor name exactly, MySql ignores case; any other vendor
        // gets no limit, fetches every row and keeps the first.
        String vendor = ApplicareProperties.get("applicare.dbVendor");
        if (vendor.equals("Derby")) {
            sql += "fetch first 1 rows only";
        } else if (vendor.equals("Oracle")) {
            // Oracle applies rownum before ORDER BY at the same level, so the sorted query is
            // wrapped and the limit is applied outside it.
            sql = "SELECT * FROM (" + sql + ") WHERE rownum < 2";
        } else if (vendor.equalsIgnoreCase("MySql")) {
            sql += "LIMIT 0, 1";
        }

        List<ServerAvailabilityHist> recentSAH = jdbcTemplate.query(sql,
                params.toArray(),
                new ServerAvailHistRowMapper());
        if (recentSAH != null && recentSAH.size() > 0) {
            return recentSAH.get(0);
        }
        return null;
    }

    /**
     * Returns the oldest row strictly after start, or null when there is none; a null start gives
     * the server's very first row.
     */
    public ServerAvailabilityHist getServerAvailEarlier(String serverName, Date start) {
        ArrayList params = new ArrayList();
        params.add(serverName);
        String sql = "SELECT * FROM server_availability_hist WHERE server_name = ?";


        if (start != null) {
            // Strict > here against <= in getServerAvailRecent, so a row stamped exactly at start
            // is not returned.
            sql += " AND current_dt > ?";
            params.add(start);
        }

        sql += " ORDER BY current_dt ASC ";

        String vendor = ApplicareProperties.get("applicare.dbVendor");
        if (vendor.equals("Derby")) {
            sql += "fetch first 1 rows only";
        } else if (vendor.equals("Oracle")) {
            sql = "SELECT * FROM (" + sql + ") WHERE rownum < 2";
        } else if (vendor.equalsIgnoreCase("MySql")) {
            sql += "LIMIT 0, 1";
        }

        List<ServerAvailabilityHist> earlySAH = jdbcTemplate.query(sql,
                params.toArray(),
                new ServerAvailHistRowMapper());
        if (earlySAH != null && earlySAH.size() > 0) {
            return earlySAH.get(0);
        }
        return null;
    }
}
