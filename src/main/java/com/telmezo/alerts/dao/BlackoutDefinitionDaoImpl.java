/*
 * Stores blackout definitions (rows of the blackout_definitions table) and decides whether an
 * alert should be suppressed because a blackout window is open now. Writes, lookups and deletes go
 * through the inherited jdbcTemplate, and every row read back is built by BDMapper. The main
 * check, isBlackout(def), reads the distinct frequency values and then tries four tests in turn: a
 * blackout with no specific target, a match by alert, a match by application, and a match by
 * server. Each targeted test fetches the rows whose window includes the database's current time.
 * It then filters them in Java by time of day, for Weekly rows also by whole weeks from the start
 * date and for Monthly rows by day of month, using TimeTest, DateTest, compare and compareDate.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Has no state of its own apart from the inherited jdbcTemplate. Each call runs its own queries,
 * and the only value shared between methods is the frequency list that isBlackout passes to the
 * three targeted checks.
 */
public class BlackoutDefinitionDaoImpl extends BaseSpringJDBCDao implements
        BlackoutDefinitionDao {

    /**
     * Inserts when the definition's id is 0 and otherwise updates the row with that id. A failed
     * insert or update is logged and rethrown.
     */
    public void insert(BlackoutDefinition def) {
        // An id of 0 marks a definition that has never been saved.
        if (def.getId() == 0) {
            new ApplicareProperties();
            // The vendor setting picks the insert statement. A missing setting makes vendor.equals
            // throw, and the catch below then logs and rethrows that exception.
            String vendor = ApplicareProperties.get("applicare.dbVendor");
            try {
                if (vendor.equals("Oracle")) {
                    // For Oracle the ID column is filled from getId(), the current maximum id plus
                    // one. The NAME column holds the selected alert and SERVER_NAME holds the
                    // server list.
                    jdbcTemplate.update("INSERT INTO blackout_definitions (  ID, DESCRIPTION, FREQUENCY, START_DATE, END_DATE, APPS, SERVER_NAME, NAME)  VALUES (?, ?,?,?,?,?,?,? )", new Object[] {
                            getId(), def.getDescription(), def.getFrequency(), def.getStart_date(),
                            def.getEnd_date(), def.getApps(), def.getServers(), def.getSelectedAlert() });
                } else {
                    // For other vendors ID is left out, so the table itself has to assign it.
                    jdbcTemplate.update("INSERT INTO blackout_definitions (  DESCRIPTION, FREQUENCY, START_DATE, END_DATE, APPS, SERVER_NAME, NAME)  VALUES (?,?,?,?,?,?,? )", new Object[] {
                            def.getDescription(), def.getFrequency(), def.getStart_date(),
                            def.getEnd_date(), def.getApps(), def.getServers(), def.getSelectedAlert() });
                }
            } catch (Exception e) {
                // Logged and rethrown so the caller learns the definition was not saved.
                Log.printStacktrace(e);
                throw new RuntimeException(e);
            }
        } else {
            try {
                // The id is the last bound parameter because it fills the WHERE clause, after the
                // seven SET values in the same order the insert uses.
                jdbcTemplate.update("update blackout_definitions set DESCRIPTION = ?, FREQUENCY = ?, START_DATE = ?, END_DATE = ?, APPS = ?, SERVER_NAME = ?, NAME = ? where id = ?", new Object[] {
                        def.getDescription(), def.getFrequency(), def.getStart_date(),
                        def.getEnd_date(), def.getApps(), def.getServers(), def.getSelectedAlert(),
                        def.getId() });
            } catch (Exception e) {
                Log.printStacktrace(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns one more than the largest stored id. It is used as the new key in the Oracle branch
     * of insert.
     */
    public int getId() {
        String sql = "select max(id) from blackout_definitions";
        boolean blackout = false;
        // On an empty table max(id) is SQL NULL, which queryForInt returns as 0, so the first id
        // handed out is 1.
        int i = jdbcTemplate.queryForInt(sql, new Object[] {});
        return i + 1;
    }

    /**
     * Changes only START_DATE of the row with the definition's id. The other columns are left as
     * they are.
     */
    public void updateStartDate(BlackoutDefinition def) {
        jdbcTemplate.update("update blackout_definitions set START_DATE = ? where id = ?",
                new Object[] { def.getStart_date(), def.getId() });
    }

    /**
     * Newest rows come first. Mapping each row also runs one isBlackoutActive query for that row.
     */
    public List<BlackoutDefinition> getAll() {
        return (jdbcTemplate.query("select * from blackout_definitions order by id DESC", new BDMapper()));
    }

    /**
     * Rows whose start_date..end_date window overlaps [from, to], newest first.
     */
    public List<BlackoutDefinition> getAll(Timestamp from, Timestamp to) {
        return (jdbcTemplate.query("select * from blackout_definitions where start_date <= ? and end_date >= ? order by id DESC",
                new Object[] { to, from }, new BDMapper()));
    }

    /**
     * Returns the mapped row, or null when the query does not yield exactly one row.
     */
    public BlackoutDefinition getDefById(int id) {
        BlackoutDefinition def = null;
        try {
            def = (BlackoutDefinition) jdbcTemplate.queryForObject("select * from blackout_definitions where id = ? ",
                    new Object[] { id }, new BDMapper());
        } catch (IncorrectResultSizeDataAccessException e) {
        }
        return def;
    }

    /**
     * True when the row with this id has a window that includes the database's current time. A
     * missing row or a row whose window is not open gives false.
     */
    public boolean isBlackoutActive(int id) {
        try {
            String sql = "select id from blackout_definitions "
                    + " where  start_date <= current_timestamp and end_date >= current_timestamp  and id = ? ";
            // The query selects the id itself, so a matching row returns its positive id. No
            // matching row raises the size exception caught below.
            int i = jdbcTemplate.queryForInt(sql, new Object[] { id });
            if (i <= 0)
                return false;
            return true;
        } catch (IncorrectResultSizeDataAccessException e) {
            return false;
        }
    }

    /**
     * Tests in a fixed order and stops at the first test that returns true. The frequency list
     * read here is passed to the alert, application and server checks so that each knows which
     * frequency branches to run.
     */
    public boolean isBlackout(BlackoutDefinition def) {
        List frequency = getFrequence();

        // With no rows at all there is nothing to check, so the targeted queries are skipped.
        if (frequency == null || frequency.size() == 0) {
            Log.logMessage("no blackout defined", Log.INFO);
            return false;
        }
        // A blackout that targets nothing specific wins before any per-alert, per-application or
        // per-server test runs.
        if (isTotalBlackout()) {
            Log.info("isTotalBlackout true");
            return true;
        }
        // Passes the definition's server list as the value matched against
        // alert_definitions.server_name.
        if (isAlertBlackout(def.getServers(), frequency)) {
            Log.info("isAlertBlackout is true");
            return true;
        }
        try {
            // The application check is skipped when apps is null or is the literal text "null",
            // which is what a null value becomes once it is turned into a string.
            if ((def.getApps() != null && !def.getApps().equals("null"))
                    && isAppBlackout_serverAvai_alert(def.getApps(), frequency)) {
                Log.info("isAppBlackout_serverAvai_alert is true");
                return true;
            }
        } catch (Exception e) {
            // A failure in the application check is only logged, and the server check still runs.
            Log.logMessage("Error at isAppBlackout_serverAvai_alert " + e.getMessage(), Log.ERROR);
        }
        // Last chance: it matches server_name in blackout_definitions directly.
        if (isServerBlackout(def.getServers(), frequency)) {
            Log.info("isServerBlackout is true");
            return true;
        }
        return false;
    }

    /**
     * True when any row that is open now still holds the placeholder text in all three target
     * columns (name, server_name and apps), meaning no particular alert, server or application was
     * chosen.
     */
    public boolean isTotalBlackout() {
        try {
            // Summing ids turns "any matching row" into one number. No match gives SQL NULL, which
            // queryForInt returns as 0 and so gives false.
            String sql = "select sum(id) from blackout_definitions "
                    + " where start_date <= current_timestamp and end_date >=current_timestamp  and ( "
                    + "name = 'Select Alert' " + "and server_name = 'Select Server' "
                    + "and apps = 'Application name...')";
            boolean blackout = false;
            // Any failure, including a missing table, is logged and treated as no blackout.
            int i = jdbcTemplate.queryForInt(sql);
            if (i <= 0)
                return false;
            else
                return true;
        } catch (Throwable e) {
            Log.logMessage("Exception from isTotalBlackout.Message : " + e.getMessage(), Log.INFO);
            Log.printStacktrace(e);
        }

        return false;
    }

    /**
     * Joins blackout rows to alert_definitions by alert name and keeps alerts whose server_name
     * lists the given server as one entry. The first row that passes its frequency's Java-side time test
     * returns true at once.
     */
    public boolean isAlertBlackout(String server, List frequence) {
        boolean isBlacktout = false;
        try {
            for (int i = 0; i < frequence.size(); i++) {
                String freq = (String) frequence.get(i);

                // Each branch runs only if this frequency string appears in the list. Values other
                // than the four names are ignored.
                if (freq.equals("Once")) {
                    // The date-window filter in SQL uses the database's own current_timestamp.
                    String sql = "select bd.* from blackout_definitions bd , alert_definitions ad where bd.frequency = 'Once' "
                            + "and bd.start_date <= current_timestamp and bd.end_date >= current_timestamp "
                            + "and ad.name=bd.name " + "and " + listEntryMatch("ad.server_name");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        // The server must be one whole comma-separated entry of server_name, so
                        // "app1" does not match "app10,app2".
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        // A null list ends the whole method with false, and no later frequency
                        // branch runs.
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        // Once rows need no time-of-day test: the SQL already limited them to their
                        // whole window, which may span several days.
                        if (bdList.size() > 0) {
                            isBlacktout = true;
                            return isBlacktout;
                        }
                    } catch (Exception e) {
                        Log.logMessage("Exception from isAlertBlackout Once: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }
                }

                // Same steps as the Once branch, run against Everyday rows.
                if (freq.equals("Everyday")) {

                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select bd.* from blackout_definitions bd , alert_definitions ad where bd.frequency = 'Everyday' "
                            + "and bd.start_date <= current_timestamp and bd.end_date >= current_timestamp "
                            + "and ad.name=bd.name " + "and " + listEntryMatch("ad.server_name");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);

                            // do time comparison

                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            if (compare(sd, ed, cd)) {
                                isBlacktout = true;
                                return isBlacktout;
                            }

                        }

                    } catch (Exception e) {
                        Log.logMessage("Exception from isAlertBlackout Everyday: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }

                // Weekly rows must also fall on the start day or a whole number of weeks after it,
                // checked with compareDate.
                if (freq.equals("Weekly")) {

                    SimpleDateFormat dtFormatDate = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    // DateTest reads year, month and day from this string, and compareDate
                    // compares them.
                    String current_timestampDate = dtFormatDate.format(new Date());
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select bd.* from blackout_definitions bd , alert_definitions ad where bd.frequency = 'Weekly' "
                            + "and bd.start_date <= current_timestamp and bd.end_date >= current_timestamp "
                            + "and ad.name=bd.name " + "and " + listEntryMatch("ad.server_name");
                    List<BlackoutDefinition> bdList = null;

                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);

                            // do date comparison
                            DateTest sdt = new DateTest((" " + db.getStart_date()));
                            // The leading space is skipped by the tokenizer, so DateTest still
                            // reads the date part before the time.
                            DateTest edt = new DateTest((" " + db.getEnd_date()));
                            DateTest cdt = new DateTest(current_timestampDate);

                            // do time comparison
                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            // Both tests must hold. For example, a start day of 3 with a current
                            // day of 17 passes compareDate as 3, 10, 17.
                            if (compareDate(sdt, edt, cdt) && compare(sd, ed, cd)) {
                                isBlacktout = true;
                                return isBlacktout;
                            }

                        }
                    } catch (Exception e) {
                        Log.logMessage("Exception from isAlertBlackout Weekly: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
                // Monthly rows match when the day field equals the start's day field and the
                // time-of-day test passes.
                if (freq.equals("Monthly")) {

                    SimpleDateFormat dtFormatDate = new SimpleDateFormat("yy-mm-dd");
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestampDate = dtFormatDate.format(new Date());
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select bd.* from blackout_definitions bd , alert_definitions ad where bd.frequency = 'Monthly' "
                            + "and bd.start_date <= current_timestamp and bd.end_date >= current_timestamp "
                            + "and ad.name=bd.name " + "and " + listEntryMatch("ad.server_name");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);

                            // do date comparison
                            DateTest sdt = new DateTest((" " + db.getStart_date()));
                            DateTest edt = new DateTest((" " + db.getEnd_date()));
                            DateTest cdt = new DateTest(current_timestampDate);

                            // do time comparison

                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            // edt is built but only the start's day is compared with today's. For
                            // example, start day 15 matches only when the current day field is 15.
                            if ((sdt.getDay() == cdt.getDay()) && compare(sd, ed, cd)) {
                                isBlacktout = true;
                                return isBlacktout;
                            }

                        }
                    } catch (Exception e) {
                        Log.logMessage("Exception from isAlertBlackout Monthly: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
            }
        } catch (Throwable e) {
            // Throwable is caught here, so even errors thrown outside the per-branch catches end
            // with the current flag value rather than an exception.
            Log.logMessage("Exception from isAlertBlackout: " + e.getMessage(), Log.ERROR);
        }
        // False unless some branch found a matching row.
        return isBlacktout;
    }

    /**
     * Same frequency branches as isAlertBlackout, but it reads blackout_definitions alone and
     * matches rows whose apps column lists the given application text as one entry.
     */
    public boolean isAppBlackout_serverAvai_alert(String app, List frequence) {
        boolean isBlacktout = false;
        try {
            for (int i = 0; i < frequence.size(); i++) {
                String freq = (String) frequence.get(i);
                if (freq.equals("Once")) {
                    List<BlackoutDefinition> bdList = null;
                    try {
                        // Filtering on whole comma-separated entries of apps keeps a shorter
                        // application name from matching inside a longer one.
                        String sql = "select * from blackout_definitions where frequency='Once' and start_date <= current_timestamp "
                                + "and end_date >= current_timestamp and " + listEntryMatch("apps");
                        bdList = jdbcTemplate.query(sql, listEntryParams(app), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        // Once rows need no time-of-day test: the SQL already limited them to
                        // their whole window, which may span several days.
                        if (bdList.size() > 0) {
                            isBlacktout = true;
                        }

                    } catch (Exception e) {
                        Log.logMessage("Exception from isAppBlackout_serverAvai_alert Once: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
                if (freq.equals("Everyday")) {
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select * from blackout_definitions "
                            + "where frequency='Everyday' and start_date <= current_timestamp "
                            + "and end_date >=current_timestamp and " + listEntryMatch("apps");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(app), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }

                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);

                            // do time comparison

                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            if (compare(sd, ed, cd)) {
                                isBlacktout = true;

                            }

                        }

                    } catch (Exception e) {
                        Log.logMessage("Exception from isAppBlackout_serverAvai_alert Everyday: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
                // Weekly works as in isAlertBlackout: the day must line up in whole weeks from the
                // start and the time of day must be inside the window.
                if (freq.equals("Weekly")) {
                    SimpleDateFormat dtFormatDate = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestampDate = dtFormatDate.format(new Date());
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select * from blackout_definitions "
                            + "where frequency='Weekly' and start_date <= current_timestamp "
                            + "and end_date >=current_timestamp and " + listEntryMatch("apps");
                    List<BlackoutDefinition> bdList = null;

                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(app), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);
                            // do date comparison
                            DateTest sdt = new DateTest((" " + db.getStart_date()));
                            DateTest edt = new DateTest((" " + db.getEnd_date()));
                            DateTest cdt = new DateTest(current_timestampDate);
                            // do time comparison
                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            // Weekly and Monthly return at the first match, unlike the Once and
                            // Everyday branches above.
                            if (compareDate(sdt, edt, cdt) && compare(sd, ed, cd)) {
                                isBlacktout = true;
                                return isBlacktout;
                            }
                        }
                    } catch (Exception e) {
                        Log.logMessage("Exception from isAppBlackout_serverAvai_alert Weekly: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
                if (freq.equals("Monthly")) {

                    SimpleDateFormat dtFormatDate = new SimpleDateFormat("yy-mm-dd");
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestampDate = dtFormatDate.format(new Date());
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select * from blackout_definitions "
                            + "where frequency='Monthly' and start_date <= current_timestamp "
                            + "and end_date >=current_timestamp and " + listEntryMatch("apps");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(app), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);

                            // do date comparison
                            DateTest sdt = new DateTest((" " + db.getStart_date()));
                            DateTest edt = new DateTest((" " + db.getEnd_date()));
                            DateTest cdt = new DateTest(current_timestampDate);

                            // do time comparison
                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            // The day fields must be equal, so a row whose start day is 31 can
                            // pass only when the current day field is also 31.
                            if ((sdt.getDay() == cdt.getDay()) && compare(sd, ed, cd)) {
                                isBlacktout = true;
                                return isBlacktout;
                            }

                        }
                    } catch (Exception e) {
                        Log.logMessage("Exception from isAppBlackout_serverAvai_alert Monthly: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
            }
        } catch (Exception e) {
            // Any exception that escapes the branches, such as a non-string entry in the frequency
            // list, is logged and the flag gathered so far is returned.
            Log.logMessage("Exception message from isAppBlackout_serverAvai_alert: " + e.getMessage(), Log.INFO);
            Log.printStacktrace(e);
        }
        // True if any branch set the flag before the loop ended.
        return isBlacktout;
    }

    /**
     * Same frequency branches again, matching rows whose server_name lists the given server
     * text as one entry.
     */
    public boolean isServerBlackout(String server, List frequence) {
        boolean isBlacktout = false;
        try {
            for (int i = 0; i < frequence.size(); i++) {
                String freq = (String) frequence.get(i);
                if (freq.equals("Once")) {
                    List<BlackoutDefinition> bdList = null;
                    try {
                        // Uses the database clock for the date window.
                        String sql = "select * from blackout_definitions where frequency='Once' and start_date <= current_timestamp "
                                + "and end_date >=current_timestamp and " + listEntryMatch("server_name");
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        // Once rows need no time-of-day test: the SQL already limited them to
                        // their whole window, which may span several days.
                        if (bdList.size() > 0) {
                            isBlacktout = true;
                        }

                    } catch (Exception e) {
                        Log.logMessage("Exception from isServerBlackout Once: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }

                if (freq.equals("Everyday")) {
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select * from blackout_definitions where frequency='Everyday' and start_date <= current_timestamp "
                            + "and end_date >=current_timestamp and " + listEntryMatch("server_name");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }

                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);
                            // do time comparison
                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            if (compare(sd, ed, cd)) {
                                isBlacktout = true;

                            }
                        }

                    } catch (Exception e) {
                        Log.logMessage("Exception from isServerBlackout Everyday: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
                if (freq.equals("Weekly")) {
                    SimpleDateFormat dtFormatDate = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestampDate = dtFormatDate.format(new Date());
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select * from blackout_definitions where frequency='Weekly' and start_date <= current_timestamp "
                            + "and end_date >=current_timestamp and " + listEntryMatch("server_name");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);

                            // do date comparison
                            DateTest sdt = new DateTest((" " + db.getStart_date()));
                            DateTest edt = new DateTest((" " + db.getEnd_date()));
                            DateTest cdt = new DateTest(current_timestampDate);
                            // do time comparison
                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            // compareDate checks the day pattern and compare checks the hours,
                            // both against the same current moment.
                            if (compareDate(sdt, edt, cdt) && compare(sd, ed, cd)) {
                                isBlacktout = true;
                                return isBlacktout;
                            }

                        }
                    } catch (Exception e) {
                        Log.logMessage("Exception from isServerBlackout Weekly: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
                if (freq.equals("Monthly")) {
                    SimpleDateFormat dtFormatDate = new SimpleDateFormat("yy-mm-dd");
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yy-mm-dd HH:mm:ss");
                    String current_timestampDate = dtFormatDate.format(new Date());
                    String current_timestamp = dtFormat.format(new Date());
                    String sql = "select * from blackout_definitions where frequency='Monthly' and start_date <= current_timestamp "
                            + "and end_date >=current_timestamp and " + listEntryMatch("server_name");
                    List<BlackoutDefinition> bdList = null;
                    try {
                        bdList = jdbcTemplate.query(sql, listEntryParams(server), new BDMapper());
                        if (bdList == null) {
                            isBlacktout = false;
                            return isBlacktout;
                        }
                        for (int jj = 0; jj < bdList.size(); jj++) {
                            BlackoutDefinition db = bdList.get(jj);

                            // do date comparison
                            DateTest sdt = new DateTest((" " + db.getStart_date()));
                            DateTest edt = new DateTest((" " + db.getEnd_date()));
                            DateTest cdt = new DateTest(current_timestampDate);

                            // do time comparison
                            TimeTest sd = new TimeTest(db.getStart_date());
                            TimeTest ed = new TimeTest(db.getEnd_date());
                            TimeTest cd = new TimeTest(current_timestamp);
                            // Monthly matching uses the same day field and the same time test as
                            // the other two checks.
                            if ((sdt.getDay() == cdt.getDay()) && compare(sd, ed, cd)) {
                                isBlacktout = true;
                                return isBlacktout;
                            }

                        }
                    } catch (Exception e) {
                        Log.logMessage("Exception from isServerBlackout Monthly: " + e.getMessage(), Log.ERROR);
                        Log.printStacktrace(e);
                    }

                }
            }
        } catch (Exception e) {
            Log.logMessage("Exception message from isServerBlackout method.Message : " + e.getMessage(), Log.INFO);
            Log.printStacktrace(e);
        }
        // Returns false when no frequency branch matched.
        return isBlacktout;
    }

    /**
     * Joins to the server table on an exact apps value and looks up the server by its name. True
     * when any such row is open now.
     */
    public boolean isAppBlackout(String server) {
        try {
            // sum(id) over the join becomes 0 through queryForInt when nothing matches, so an
            // unknown server gives false.
            String sql = "select sum(id) from blackout_definitions bd , server s "
                    + "where bd.start_date <= current_timestamp and bd.end_date >=current_timestamp "
                    + "and s.apps=bd.apps and s.name=?";
            boolean blackout = false;
            int i = jdbcTemplate.queryForInt(sql, new Object[] { server });
            if (i <= 0)
                return false;
            else
                return true;
        } catch (Throwable e) {
            Log.logMessage("Exception from isAppBlackout method.Message: " + e.getMessage(), Log.INFO);
        }
        return false;
    }

    // return true if the current day is the start day or a whole number of weeks after it.
    public boolean compareDate(DateTest sd, DateTest ed, DateTest cd) {
        // Counts whole calendar days from sd's date to cd's date, so the count stays right across
        // month and year ends. For a start on the 28th of a 31-day month, the 4th of the next
        // month is 7 days later and returns true.
        boolean isBlackout = false;
        long days = dayNumber(cd) - dayNumber(sd);
        if (days >= 0 && days % 7 == 0) {
            isBlackout = true;
        }

        return isBlackout;
    }

    // Days since the epoch for the year, month and day held by d.
    private static long dayNumber(DateTest d) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(d.getYear(), d.getMonth() - 1, d.getDay());
        return cal.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

    // Condition that is true when column lists the value as one whole comma-separated entry.
    private static String listEntryMatch(String column) {
        return "(" + column + " = ? or " + column + " like ? or " + column + " like ? or "
                + column + " like ?)";
    }

    // Parameters for listEntryMatch: the whole value, first entry, last entry, middle entry.
    private static Object[] listEntryParams(String value) {
        return new Object[] { value, value + ",%", "%," + value, "%," + value + ",%" };
    }

    // return true if cd(current time) lies with in sd and ed(start and end).
    public boolean compare(TimeTest sd, TimeTest ed, TimeTest cd) {
        boolean isBlackout = false;
        // Times are compared in minutes of the day, start inclusive and end exclusive. With a
        // start of 09:50 and an end of 17:30, 09:10 and 17:30 are outside. A start later than the
        // end means the window crosses midnight.
        int start = sd.getHr() * 60 + sd.getMin();
        int end = ed.getHr() * 60 + ed.getMin();
        int now = cd.getHr() * 60 + cd.getMin();
        if (start <= end) {
            isBlackout = start <= now && now < end;
        } else {
            isBlackout = now >= start || now < end;
        }

        return isBlackout;
    }

    /**
     * True when any row's date window contains the database's current time, whatever its target.
     * This method does not catch errors, unlike the other checks.
     */
    public boolean isBlackout() {

        String sql = "select sum(id) from blackout_definitions "
                + " where start_date <= current_timestamp and end_date >=current_timestamp";
        boolean blackout = false;
        // No matching rows gives SQL NULL, which queryForInt returns as 0, so the result is false.
        int i = jdbcTemplate.queryForInt(sql);
        if (i > 0)
            return true;
        else
            return false;

    }

    /**
     * Reads only alert_definitions: it is true when an alert with exactly this name and server
     * exists and the sum of its ids is positive. Blackout rows are not consulted.
     */
    public boolean isAlertBlackout(String alert, String server) {

        String sql = "select sum(id) from alert_definitions  where   NAME= ? and SERVER_NAME= ?";
        boolean blackout = false;
        int i = jdbcTemplate.queryForInt(sql, new Object[] { alert, server });
        if (i > 0)
            return true;
        else
            return false;

    }

    /**
     * True when a row for this exact alert name is open now. Failures are logged and treated as no
     * blackout.
     */
    public boolean isPerAlertBlackout(String alertName) {
        try {
            String sql = "select sum(bd.id) from blackout_definitions bd "
                    + " where bd.start_date <= current_timestamp and bd.end_date >=current_timestamp and bd.name = ?";
            boolean blackout = false;
            int i = jdbcTemplate.queryForInt(sql, new Object[] { alertName });
            if (i <= 0)
                return false;
            else
                return true;
        } catch (Throwable e) {
            Log.logMessage("Exception from isAlertBlackout method.Message: " + e.getMessage(), Log.INFO);
            Log.printStacktrace(e);
        }

        return false;
    }

    /**
     * Maps each row to its frequency column as a plain String. This is why the callers can cast
     * list entries to String.
     */
    private static class Frequency implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

            String frequency = rs.getString("frequency");

            return frequency;
        }

    }

    /**
     * Not distinct, so one frequency can appear once per matching row, and the server is matched
     * as a substring.
     */
    private List<String> getFrequence(String server) {
        return jdbcTemplate.query(
                "SELECT frequency from blackout_definitions where server_name like ?",
                new Object[] { "%" + server + "%" }, new Frequency());

    }

    /**
     * Gives each stored frequency value once. This is the list that isBlackout passes to the
     * targeted checks.
     */
    private List<String> getFrequence() {
        return jdbcTemplate.query("SELECT distinct(frequency) FROM blackout_definitions",
                new Frequency());

    }

    /**
     * Public wrapper around the server-filtered frequency query.
     */
    public List<String> getFrequenceByServer(String server) {
        return getFrequence(server);
    }

    /**
     * Builds a BlackoutDefinition from one row of blackout_definitions. It fills both the string
     * and the Date form of each bound, works out the type and display list, and sets the active
     * flag.
     */
    private static class BDMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            // A separate DAO instance is made for every row only so that isBlackoutActive can be
            // called on it below.
            BlackoutDefinitionDaoImpl db = new BlackoutDefinitionDaoImpl();

            BlackoutDefinition def = new BlackoutDefinition();
            def.setId(rs.getInt("id"));

            def.setDescription(rs.getString("description"));
            def.setFrequency(rs.getString("frequency"));
            // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f", and a whole-second value ends in
            // ".0". Removing it leaves "... 10:30:00", the form that TimeTest and DateTest parse.
            def.setStart_date(("" + rs.getTimestamp("start_date")).replace(".0", ""));
            // A NULL start_date has already turned into the text "null" in the line above, and
            // makes getTime throw here, so the row cannot be mapped.
            def.setStartDate(new Date(rs.getTimestamp("start_date").getTime()));
            def.setEnd_date(("" + rs.getTimestamp("end_date")).replace(".0", ""));
            def.setEndDate(new Date(rs.getTimestamp("end_date").getTime()));
            def.setApps(rs.getString("apps"));
            def.setSelectedAlert(rs.getString("name"));
            def.setServers(rs.getString("server_name"));

            // The placeholder text in apps means the blackout targets servers, so the display list
            // comes from server_name. Any other value, including null, makes it an application
            // blackout listed from apps.
            if (def.getApps() != null && def.getApps().equals("Application name...")) {
                def.setType("Server");
                def.setList(makePerfectList(rs.getString("server_name")));
            } else {
                def.setType("Application");
                def.setList(makePerfectList(rs.getString("apps")));
            }

            // Issues one more query per mapped row, so getAll costs one query plus one per row.
            def.setBlackoutActive(db.isBlackoutActive(def.getId()));

            return def;

        }

        /**
         * Puts a space after every comma: "a,b,c" becomes "a, b, c". Null gives an empty string,
         * and a value with no commas comes back unchanged.
         */
        private String makePerfectList(String list) {
            if (list != null) {
                String[] contentArray = list.split(",");
                String spacedList = "";
                for (int i = 0; i < contentArray.length; i++) {
                    // The last element gets no trailing separator.
                    if ((contentArray.length - 1) == i) {
                        spacedList += contentArray[i];
                    } else {
                        spacedList += contentArray[i] + ", ";
                    }
                }
                return spacedList;
            }
            return "";
        }
    }

    /**
     * Deletes by id. An id with no row deletes nothing and raises no error.
     */
    public void delete(int id) {
        jdbcTemplate.update("delete from blackout_definitions where id = ? ", new Object[] { id });
    }

    /**
     * Holds the hour, minute and second parsed from the time part of a "date hh:mm:ss" string.
     * Every field stays 0 if the time part is empty.
     */
    static class TimeTest {

        int hr, min, sec;

        TimeTest(String date) {

            // Keeps only the last space-separated token. For "yyyy-mm-dd 10:30:00" that is
            // "10:30:00", and a string with no space is used as a whole.
            StringTokenizer st = new StringTokenizer(date, " ");
            while (st.hasMoreElements()) {
                date = st.nextElement().toString();

            }
            // Each pass reads three fields, giving hr 10, min 30 and sec 0 for "10:30:00". Fewer
            // than three fields makes nextElement throw NoSuchElementException.
            StringTokenizer stringTokenizer = new StringTokenizer(date, ":");
            while (stringTokenizer.hasMoreElements()) {
                // Integer.parseInt throws NumberFormatException on non-numeric text, for example
                // when the input was the string "null".
                hr = Integer.parseInt(stringTokenizer.nextElement().toString());
                min = Integer.parseInt(stringTokenizer.nextElement().toString());
                sec = Integer.parseInt(stringTokenizer.nextElement().toString());
            }

        }

        public int getHr() {
            return hr;
        }

        public int getMin() {
            return min;
        }

        public int getSec() {
            return sec;
        }
    }

    /**
     * Holds three numbers from the dash-separated date part of a string. compareDate reads all
     * three and the Monthly checks read only the third one, day.
     */
    static class DateTest {

        int year, month, day;

        DateTest(String date) {

            // Takes the first space-separated token, skipping any leading spaces, so " yyyy-mm-dd
            // hh:mm:ss" gives the date part only.
            StringTokenizer st = new StringTokenizer(date, " ");
            date = st.nextElement().toString();

            // Splits the date part on dashes in order year, month, day. A token with fewer than
            // three parts throws NoSuchElementException.
            StringTokenizer stringTokenizer = new StringTokenizer(date, "-");
            while (stringTokenizer.hasMoreElements()) {
                // The Weekly checks pass a four-digit year and a real month, which compareDate
                // needs; the Monthly checks read only day.
                year = Integer.parseInt(stringTokenizer.nextElement().toString());
                month = Integer.parseInt(stringTokenizer.nextElement().toString());
                day = Integer.parseInt(stringTokenizer.nextElement().toString());
            }

        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

    }

}
