/*
 * Reads monitoring history (detector, blackbox, custom and persisted MBean data) from the
 * configured database for report screens, and deletes stored sessions. Most queries are built as
 * strings with one placeholder per bound value, and the parameter list is filled in the same order
 * the placeholders appear. Server lists are always cut down to servers that the
 * ServerRuntimeService reports and that also have rows in the queried table. The shared sql field
 * is overwritten by most calls, so it only ever holds the last statement built on this instance.
 */
package com.telmezo.reports.utils;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.MySQLUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class JMXDataSource
{
	/**
	 * Helper that runs every query and update; created once per instance and also used by the
	 * constructor to test the connection.
	 */
	MySQLUtils msu = new MySQLUtils();

	/**
	 * Holds the statement most recently built by methods that assign this.sql; methods declaring a
	 * local sql leave it untouched.
	 */
	String sql = null;

	/**
	 * Starts as a single space and is replaced in the constructor by the connection test result.
	 */
	String message = " ";

	/**
	 * Maps a report column label to its table column name, ignoring case; for example "cpu used"
	 * matches the CPU branch and returns "cpuusedpercent". A label matching no branch is returned
	 * unchanged, so callers may pass column names through directly.
	 */
	public String getColumnNameForQuery(String customField)
	{
		if (customField.equalsIgnoreCase("Heap Free")) {
			customField = "HEAP_FREE".toLowerCase();
		} else if (customField.equalsIgnoreCase("Heap Used")) {
			customField = "HEAP_USED".toLowerCase();
		} else if (customField.equalsIgnoreCase("Waiters Count")) {
			customField = "WAITERS_COUNT".toLowerCase();
		} else if (customField.equalsIgnoreCase("CPU Used")) {
			customField = "CPUUSEDPERCENT".toLowerCase();
		} else if (customField.equalsIgnoreCase("Throughput")) {
			customField = "THROUGHPUT".toLowerCase();
		} else if (customField.equalsIgnoreCase("Date")) {
			customField = "dt";
		} else if (customField.equalsIgnoreCase("Session Id")) {
			customField = "SESSION_ID".toLowerCase();
		} else if (customField.equalsIgnoreCase("Queue Size")) {
			customField = "QUEUE_SIZE".toLowerCase();
		} else if (customField.equalsIgnoreCase("Session ID")) {
			customField = "SESSION_ID".toLowerCase();
		} else if (customField.equalsIgnoreCase("Property Values")) {
			customField = "PROP_VALUE".toLowerCase();
		}
		return customField;
	}

	/**
	 * Returns, sorted, the servers that have detector rows and are among all servers known to the
	 * runtime service; a server matches when its ServerInfo toString equals a stored
	 * server_name_id.
	 */
	public Set getServersForDetectorSet()
	{
		String sql = "select server_name_id from detector";
		Set servers = new TreeSet();
		// The TreeSet created just above is replaced by whatever set the helper returns.
		servers = msu.getSingleColumnStringSet(sql);
		Set matchingServers = new TreeSet();
		Collection<ServerInfo> allServers = ServerRuntimeService.getInstance()
				.getAllServers();
		matchingServers = new TreeSet<String>();
		Iterator iter = allServers.iterator();
		while (iter.hasNext()) {
			String serverName = iter.next().toString();
			if (servers.contains(serverName)) {
				matchingServers.add(serverName);
			}
		}
		return matchingServers;
	}

	/**
	 * Lists MBean types with detector rows for one server at the given run times, without repeats,
	 * keeping first-seen order, which follows the query's descending c.RL order.
	 */
	public List getDetectorBeanTypeList(String server, List listForRuns)
	{
		String sql = "select a.mbean_type from runtime_mbean_types a,"
				+ "runtime_mbean_properties b, detector c where ";
		// The date condition comes first in the WHERE clause, so the run timestamps must be bound
		// before the server name.
		sql += prepareInStringForDates(dateString("dt"), listForRuns.size());
		sql += " and c.server_name_id=? and c.mbean_prop_rl=b.rl and b.mbean_type_rl = a.rl order by c.RL desc";
		DateParserUtil dateParserUtil = new DateParserUtil();
		List list = new ArrayList();
		if (listForRuns.size() > 0) {
			Iterator it = listForRuns.iterator();
			Timestamp tt = null;
			while (it.hasNext()) {
				String singleRun = (String) it.next();
				// Each run string must have at least 19 characters; only that leading date-time
				// part is parsed into a Timestamp.
				tt = dateParserUtil.parseTimestampString(singleRun
						.substring(0, 19));
				list.add(tt);
			}
		}
		// Server is bound last because its placeholder follows every date placeholder.
		list.add(server);
		List typeList = new ArrayList();
		typeList = msu.getSingleColumnStringList(sql, list);
		List newTypeList = new ArrayList();
		Iterator itr = typeList.iterator();
		while (itr.hasNext()) {
			String str = (String) itr.next();
			// contains on a list keeps only the first occurrence of each type, preserving query
			// order.
			if (!newTypeList.contains(str)) {
				newTypeList.add(str);
			}
		}
		return newTypeList;
	}

	/**
	 * Returns rows of mbean_name, property, property_value, trigger_type and dt for one server and
	 * MBean type at the given run times, newest detector row first.
	 */
	public List getDetectorAllBeansDataList(String server, String type,
			List listForRuns)
	{
		String sql = "select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt "
				+ "from detector a, runtime_mbean_properties b, runtime_mbean_types c where ";
		sql += prepareInStringForDates(dateString("dt"), listForRuns.size());
		sql += " and a.server_name_id=? and"
				+ " a.mbean_prop_rl=b.rl and b.mbean_type_rl = c.rl and c.mbean_type=? order by a.rl desc";
		DateParserUtil dateParserUtil = new DateParserUtil();
		List list = new ArrayList();
		if (listForRuns.size() > 0) {
			Iterator it = listForRuns.iterator();
			Timestamp tt = null;
			while (it.hasNext()) {
				String singleRun = (String) it.next();
				tt = dateParserUtil.parseTimestampString(singleRun
						.substring(0, 19));
				list.add(tt);
			}
		}
		// Bind order is run timestamps, then server, then type, matching the placeholder order in
		// the statement.
		list.add(server);
		list.add(type);
		return msu.getMultiColumnObjectList(sql, list);
	}

	/**
	 * Same as the all-beans query but also filters on one MBean name, bound after the type.
	 */
	public List getDetectorSelectedBeanDataList(String server, String type,
			String name, List listForRuns)
	{
		String sql = "select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt "
				+ "from detector a, runtime_mbean_properties b, runtime_mbean_types c where ";
		sql += prepareInStringForDates(dateString("dt"), listForRuns.size());
		sql += " and a.server_name_id=? and a.mbean_prop_rl=b.rl and  "
				+ "b.mbean_type_rl = c.rl and c.mbean_type=? and a.mbean_name=? order by a.rl desc";
		DateParserUtil dateParserUtil = new DateParserUtil();
		List list = new ArrayList();
		if (listForRuns.size() > 0) {
			Iterator it = listForRuns.iterator();
			Timestamp tt = null;
			while (it.hasNext()) {
				String singleRun = (String) it.next();
				tt = dateParserUtil.parseTimestampString(singleRun
						.substring(0, 19));
				list.add(tt);
			}
		}
		list.add(server);
		list.add(type);
		list.add(name);
		return msu.getMultiColumnObjectList(sql, list);
	}

	/**
	 * Builds an OR group of equality placeholders; for column "dt" and size 3 it returns "(dt=?or
	 * dt=?or dt=?)". With size 0 it returns a single space and the caller binds no date values.
	 */
	public String prepareInStringForDates(String column, int size)
	{
		String inString = " ";
		if (size > 0) {
			inString = "(" + column + "=?";
			for (int i = 1; i < size; i++) {
				inString += "or " + column + "=?";
			}
			inString += ")";
		} else {
			return inString;
		}
		return inString;
	}

	/**
	 * Returns the column name unchanged when the configured vendor is MySql, Oracle or Derby,
	 * matched ignoring case, and an empty string for any other vendor.
	 */
	public String dateString(String dat) {
		// The vendor property must be set: a null value would make the equalsIgnoreCase call
		// throw.
		String dbVendor = ApplicareProperties.get("applicare.dbVendor");
		String str = "";
		if (dbVendor.equalsIgnoreCase("MySql")) {
			str = dat;
		} else if (dbVendor.equalsIgnoreCase("Oracle")) {
			str = dat;
		} else if (dbVendor.equalsIgnoreCase("Derby")) {
			str = dat;
		}
		return str;
	}

	/**
	 * Returns every distinct MBean type, as whatever set the helper builds from the single-column
	 * result.
	 */
	public Set getAllTypeSet()
	{
		Set mBeanTypes = new TreeSet();
		this.sql = "Select distinct mbean_type from runtime_mbean_types";
		mBeanTypes = msu.getSingleColumnStringSet(this.sql);

		return mBeanTypes;
	}

	/**
	 * Returns the distinct properties of one MBean type whose numeric_val flag equals 1.
	 */
	public Set getNumericAttributeSet(String type)
	{
		Set attribs = new TreeSet();
		List list = new ArrayList();
		this.sql = "Select distinct a.property from runtime_mbean_properties a,runtime_mbean_types b where b.rl=a.mbean_type_rl and a.numeric_val=1 and b.mbean_type=?";
		list.add(type);
		attribs = msu.getSingleColumnStringSet(this.sql, list);

		return attribs;
	}

	/**
	 * Like the numeric query but without the numeric_val filter, so every property of the type is
	 * returned.
	 */
	public Set getAllAttributeSet(String type)
	{
		Set attribs = new TreeSet();
		List list = new ArrayList();
		this.sql = "Select distinct a.property from runtime_mbean_properties a,runtime_mbean_types b where b.rl=a.mbean_type_rl and b.mbean_type=?";
		list.add(type);
		attribs = msu.getSingleColumnStringSet(this.sql, list);
		return attribs;
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * Tests the database connection once at construction and keeps the helper's reply for
	 * getMessage.
	 */
	public JMXDataSource()
	{
		this.message = msu.testConnection();
	}

	/**
	 * Returns the server_name_id, session_id and dt rows of running blackbox servers, limited to
	 * the single latest dt among those servers.
	 */
	public Set getDefaultBlackboxDetails()
	{
		Set set = new HashSet();
		Vector servers = getServersForBlackbox();
		List list = new ArrayList();
		String serversInString = "('nothing')";
		if (servers.size() > 0) {
			serversInString = prepareInString(servers.size());
			// The server IN list appears twice in the statement, once in the outer query and once
			// in the MAX subquery, so the servers are bound twice in total.
			list.addAll(servers);
		}
		// With no servers the list is empty and both IN lists use the literal form, so no values
		// are bound.
		list.addAll(servers);
		this.sql = "select server_name_id, session_id,dt from blackbox where server_name_id IN "
				+ serversInString
				+ "  AND dt=(select MAX(DT) from blackbox where server_name_id IN "
				+ serversInString + " )";
		set = msu.getMultiColumnObjectSet(this.sql, list);
		return set;
	}

	/**
	 * Keeps running servers, in the order the runtime service gives them, that have at least one
	 * blackbox row.
	 */
	public Vector getServersForBlackbox() {
		this.sql = "select distinct server_name_id from blackbox";
		Vector servers = new Vector();
		servers = msu.getSingleColumnStringVector(this.sql);
		Vector allServers = new Vector();
		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();
		allServers.addAll(serverRuntimeService.getRunningServersNames());
		Vector matchingServers = new Vector();
		for (int i = 0; i < allServers.size(); i++) {
			if (servers.contains(allServers.get(i))) {
				matchingServers.add(allServers.get(i));
			}
		}
		return matchingServers;
	}

	/**
	 * Builds a placeholder list; size 3 gives "(?,?,?)". Size 0 gives a literal one-item list with
	 * no placeholders, so callers bind nothing for it.
	 */
	public String prepareInString(int size) {
		String inString = "('nothing')";
		if (size > 0) {
			inString = "(?";
			for (int i = 1; i < size; i++) {
				inString = inString + ",?";
			}
			inString = inString + ")";
		} else {
			return inString;
		}
		return inString;
	}

	/**
	 * Returns the distinct session ids stored for one server, in ascending order.
	 */
	public Vector getSessionIdForBlackBox(String server_name)
	{
		Vector v_session_id = new Vector();
		this.sql = "select distinct session_id from blackbox where server_name_id=? order by session_id";
		List list = new ArrayList();
		list.add(server_name);
		v_session_id = msu.getSingleColumnStringVector(this.sql, list);
		return v_session_id;
	}

	/**
	 * The session id string is parsed as a timestamp and bound in that form; if parsing yields
	 * null no query runs and an empty Vector is returned.
	 */
	public Vector getDateTimeForBlackBox(String server_name, String session_id)
	{
		Vector v_date_time = new Vector();
		Timestamp session_idTimestamp = null;
		DateParserUtil dateParserUtil = new DateParserUtil();
		session_idTimestamp = dateParserUtil.parseTimestampString(session_id);
		if (session_idTimestamp != null) {
			String dbVendor = ApplicareProperties.get("applicare.dbVendor");

			List list = new ArrayList();
			list.add(server_name);
			this.sql = "select distinct dt from blackbox where server_name_id=? and session_id=? order by dt";
			list.add(session_idTimestamp);

			v_date_time = msu.getSingleColumnStringVector(this.sql, list);
		}
		return v_date_time;
	}

	/**
	 * Deletes the blackbox rows of the given sessions for one server and returns the helper's
	 * update count.
	 */
	public int clearBlackbox(List sessions, String server)
	{
		int no = 0;
		DateParserUtil dateParserUtil = new DateParserUtil();
		this.sql = "delete from blackbox where (";
		// Writes one "session_id=? OR " per session except the last, whose placeholder closes the
		// group below; for 3 sessions that is three placeholders. The group always has at least
		// one placeholder, so sessions must not be empty.
		for (int i = 0; i < sessions.size() - 1; i++) {
			this.sql += "session_id=? OR ";
		}
		this.sql += "session_id=?) AND server_name_id=?";
		List list = new ArrayList();

		Iterator iter = sessions.iterator();
		while (iter.hasNext()) {
			String sess = (String) iter.next();
			// Sessions are bound as parsed timestamps, in list order, before the server.
			Timestamp timestamp = dateParserUtil.parseTimestampString(sess);
			list.add(timestamp);
		}

		list.add(server);
		no = msu.runExecuteUpdate(this.sql, list);
		return no;
	}

	/**
	 * Deletes stored custom-analyzer values for the given sessions on one server, then removes
	 * identifier rows that no longer have any values. Returns true only when neither update
	 * returns a negative count.
	 */
	public boolean clearCustomAnalyzer(List sessions, String server)
	{
		boolean flag = false;
		DateParserUtil dateParserUtil = new DateParserUtil();
		this.sql = "delete from mbean_property_values  where ";
		this.sql += prepareInStringForDates(dateString("session_id"),
				sessions.size());
		// The server limit is applied through the identifier table, because the value rows are
		// selected here only by session_id and mpi_rl.
		this.sql += " and mpi_rl in(select rl from mbean_prop_identifier where server_name_id=?)";

		List list = new ArrayList();

		Iterator iter = sessions.iterator();
		while (iter.hasNext()) {
			String sess = (String) iter.next();
			Timestamp timestamp = dateParserUtil.parseTimestampString(sess);
			list.add(timestamp);
		}

		list.add(server);
		int no = msu.runExecuteUpdate(this.sql, list);
		// The second delete runs only when the first one returned a count of zero or more.
		if (no >= 0) {
			// remove identifiers that no longer have any stored values
			String sql2 = "delete from mbean_prop_identifier where "
					+ " rl not in(select mpi_rl from mbean_property_values )";
			List sqlList = new ArrayList();
			sqlList.add(this.sql);
			sqlList.add(sql2);
			int no1 = msu.runExecuteUpdate(sql2, new ArrayList());
			if (no1 >= 0)
				flag = true;
			else
				flag = false;
		}
		else {
			flag = false;
		}

		return flag;
	}

	/**
	 * Deletes monitoring data for the given sessions in three steps, child rows first, and returns
	 * true only when every executed delete returns a non-negative count.
	 */
	public boolean clearWebLogicAnalyzer(List sessions, String server)
	{
		boolean flag = false;
		DateParserUtil dateParserUtil = new DateParserUtil();

		// Child rows in db_monitoring_data are found through their mdrl link to monitor_data rows,
		// so they must be deleted before those rows are gone.
		this.sql = "delete from db_monitoring_data where mdrl in (select rl from monitor_data where ";
		this.sql += prepareInStringForDates(dateString("session_id"),
				sessions.size()) + ")";
		String dbVendor = "";
		dbVendor = ApplicareProperties.get("applicare.dbVendor");

		Timestamp timestamp = null;
		List list = new ArrayList();

		Iterator iter = sessions.iterator();
		while (iter.hasNext()) {
			String sess = (String) iter.next();
			// Oracle gets each session bound as a parsed Timestamp; any other or missing vendor
			// gets the raw string. The same choice is repeated for each statement's list.
			if ((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))) {
				timestamp = dateParserUtil.parseTimestampString(sess);
				list.add(timestamp);
			} else {
				list.add(sess);
			}
		}

		// Neither of the first two deletes has a server condition; they match on session_id alone.
		int no = msu.runExecuteUpdate(this.sql, list);
		// monitor_data is cleared only after the dependent delete returned a count of zero or
		// more.
		if (no >= 0) {
			String sql2 = "delete from monitor_data where ";
			sql2 += prepareInStringForDates(dateString("session_id"),
					sessions.size());

			List list1 = new ArrayList();

			Iterator iter1 = sessions.iterator();
			while (iter1.hasNext()) {
				String sess = (String) iter1.next();
				if ((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))) {
					timestamp = dateParserUtil.parseTimestampString(sess);
					list1.add(timestamp);
				} else {
					list1.add(sess);
				}
			}

			// Its count is checked only together with the session_info delete, which runs even if
			// this one returns a negative count.
			int no1 = msu.runExecuteUpdate(sql2, list1);
			String sql3 = "delete from session_info where ";
			sql3 += prepareInStringForDates(dateString("session_id"),
					sessions.size());
			// The row with the highest rl for the server is always kept, even if its session is in
			// the list.
			sql3 += " and server_name=? and rl!=(select max(rl) from session_info where server_name=?)";

			List list2 = new ArrayList();

			Iterator iter2 = sessions.iterator();
			while (iter2.hasNext()) {
				String sess = (String) iter2.next();
				if ((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))) {
					timestamp = dateParserUtil.parseTimestampString(sess);
					list2.add(timestamp);
				} else {
					list2.add(sess);
				}
			}

			// Server is bound twice: once for the outer condition and once for the max(rl)
			// subquery.
			list2.add(server);
			list2.add(server);
			int no2 = msu.runExecuteUpdate(sql3, list2);
			if ((no1 >= 0) && (no2 >= 0))
				flag = true;
			else {
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * Fixed report sections, always returned in this order.
	 */
	public Vector getSection()
	{
		Vector v_section = new Vector();
		v_section.add("Advisor");
		v_section.add("Detector");
		v_section.add("Blackbox");
		v_section.add("ServerAnalyzer");
		return v_section;
	}

	/**
	 * Keeps running servers, in runtime-service order, that have rows in mbean_prop_identifier.
	 */
	public Vector getServersForCustomAnalyzer() {
		this.sql = "select distinct server_name_id from mbean_prop_identifier";
		Vector servers = new Vector();
		servers = msu.getSingleColumnStringVector(this.sql);
		Vector allServers = new Vector();
		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();
		allServers.addAll(serverRuntimeService.getRunningServersNames());
		Vector matchingServers = new Vector();
		for (int i = 0; i < allServers.size(); i++) {
			if (servers.contains(allServers.get(i))) {
				matchingServers.add(allServers.get(i));
			}
		}
		return matchingServers;
	}

	/**
	 * The value "All Servers", matched ignoring case, expands to every running server with
	 * detector rows; any other value is bound as one server id.
	 */
	public Vector getMBeanTypeForDetector(String server_name)
	{
		Vector v_Mbean_type = new Vector();
		List list = new ArrayList();
		if (server_name.equalsIgnoreCase("All Servers")) {
			Vector servers = getServersForDetector();
			String serversInString = "('nothing')";
			if (servers.size() > 0) {
				serversInString = prepareInString(servers.size());
				list.addAll(servers);
			}
			// With no such servers the literal IN list needs no bound values, and the list stays
			// empty.
			this.sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, detector d"
					+ " where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and d.server_name_id in "
					+ serversInString + " order by r.mbean_type";
		} else {
			this.sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, detector d"
					+ " where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and d.server_name_id=? order by r.mbean_type";
			list.add(server_name);
		}
		v_Mbean_type = msu.getSingleColumnStringVector(this.sql, list);
		return v_Mbean_type;
	}

	/**
	 * Keeps running servers, in runtime-service order, that have detector rows.
	 */
	public Vector getServersForDetector() {
		this.sql = "select distinct server_name_id from detector";
		Vector servers = new Vector();
		servers = msu.getSingleColumnStringVector(this.sql);
		Vector allServers = new Vector();
		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();
		allServers.addAll(serverRuntimeService.getRunningServersNames());
		Vector matchingServers = new Vector();
		for (int i = 0; i < allServers.size(); i++) {
			if (servers.contains(allServers.get(i))) {
				matchingServers.add(allServers.get(i));
			}
		}
		return matchingServers;
	}

	/**
	 * Resolves "All Servers" and "All Types" by expanding each to its list, giving four query
	 * shapes. Bound values always follow placeholder order: servers first, then types.
	 */
	public Vector getMbeanNameForDetector(String server_name, String mbean_type)
	{
		Vector v_m_bean_name = new Vector();
		List list = new ArrayList();
		if (server_name.equalsIgnoreCase("All Servers")) {
			Vector servers = getServersForDetector();
			String serversInString = "('nothing')";
			if (servers.size() > 0) {
				serversInString = prepareInString(servers.size());
				list.addAll(servers);
			}
			if (mbean_type.equalsIgnoreCase("All Types")) {
				// This nested call rebuilds the server list and overwrites this.sql, which is why
				// the statement is assigned only after it returns.
				Vector types = getMBeanTypeForDetector("All Servers");
				String typesInString = "('nothing')";
				if (types.size() > 0) {
					typesInString = prepareInString(types.size());
					list.addAll(types);
				}
				this.sql = "select  distinct d.mbean_name from detector d, "
						+ "runtime_mbean_properties r,runtime_mbean_types t where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl "
						+ "and d.server_name_id in "
						+ serversInString
						+ " and t.mbean_type in "
						+ typesInString
						+ " order by d.mbean_name";
			} else {
				this.sql = "select  distinct d.mbean_name from detector d, "
						+ "runtime_mbean_properties r,runtime_mbean_types t where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl "
						+ "and d.server_name_id in "
						+ serversInString
						+ " and t.mbean_type=? order by d.mbean_name";
				list.add(mbean_type);
			}
		} else if (mbean_type.equalsIgnoreCase("All Types")) {
			// The server is added before the types because its placeholder comes before the type
			// IN list.
			list.add(server_name);
			Vector types = getMBeanTypeForDetector(server_name);
			String typesInString = "('nothing')";
			if (types.size() > 0) {
				typesInString = prepareInString(types.size());
				list.addAll(types);
			}
			this.sql = "select  distinct d.mbean_name from detector d, "
					+ "runtime_mbean_properties r,runtime_mbean_types t where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl "
					+ "and d.server_name_id=? and t.mbean_type in "
					+ typesInString + " order by d.mbean_name";
		} else {
			// Only when both a specific server and a specific type are given are exactly two
			// values bound: server, then type.
			this.sql = "select  distinct d.mbean_name from detector d, "
					+ "runtime_mbean_properties r,runtime_mbean_types t where d.server_name_id=? and "
					+ "d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl  "
					+ "and t.mbean_type=? order by d.mbean_name";
			list.add(server_name);
			list.add(mbean_type);
		}
		v_m_bean_name = msu.getSingleColumnStringVector(this.sql, list);
		return v_m_bean_name;
	}

	/**
	 * Same shape as the detector type lookup, but reads persisted MBean properties instead of
	 * detector rows.
	 */
	public Vector getPersistedMBeanType(String server_name)
	{
		Vector v_Mbean_type = new Vector();
		List list = new ArrayList();
		if (server_name.equalsIgnoreCase("All Servers")) {
			Vector servers = getPersistedServersVector();
			String serversInString = "('nothing')";
			if (servers.size() > 0) {
				serversInString = prepareInString(servers.size());
				list.addAll(servers);
			}
			this.sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, mbean_prop_persisted m "
					+ " where r.rl=t.mbean_type_rl and t.rl=m.mbean_prop_rl  "
					+ "and m.server_name_id in "
					+ serversInString
					+ " order by r.mbean_type";
		} else {
			this.sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, mbean_prop_persisted m"
					+ " where r.rl=t.mbean_type_rl and t.rl=m.mbean_prop_rl and m.server_name_id=? order by r.mbean_type";
			list.add(server_name);
		}
		v_Mbean_type = msu.getSingleColumnStringVector(this.sql, list);
		return v_Mbean_type;
	}

	/**
	 * Keeps running servers, in runtime-service order, that have rows in mbean_prop_persisted.
	 */
	public Vector getPersistedServersVector() {
		this.sql = "select distinct server_name_id from mbean_prop_persisted";
		Vector servers = new Vector();
		servers = msu.getSingleColumnStringVector(this.sql);
		Vector allServers = new Vector();
		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();
		allServers.addAll(serverRuntimeService.getRunningServersNames());

		Vector matchingServers = new Vector();
		for (int i = 0; i < allServers.size(); i++) {
			if (servers.contains(allServers.get(i))) {
				matchingServers.add(allServers.get(i));
			}
		}
		return matchingServers;
	}

	/**
	 * Mirrors the detector name lookup over persisted rows, with the same four cases and the same
	 * bind order of servers then types.
	 */
	public Vector getPersistedMbeanName(String server_name, String mbean_type)
	{
		Vector v_m_bean_name = new Vector();
		List list = new ArrayList();
		if (server_name.equalsIgnoreCase("All Servers")) {
			Vector servers = getPersistedServersVector();
			String serversInString = "('nothing')";
			if (servers.size() > 0) {
				serversInString = prepareInString(servers.size());
				list.addAll(servers);
			}
			if (mbean_type.equalsIgnoreCase("All Types")) {
				// The nested type lookup overwrites this.sql, so the name statement is built after
				// it returns.
				Vector types = getPersistedMBeanType("All Servers");

				String typesInString = "('nothing')";
				if (types.size() > 0) {
					typesInString = prepareInString(types.size());
					list.addAll(types);
				}
				this.sql = "select  distinct m.mbean_name from mbean_prop_persisted m, "
						+ "runtime_mbean_properties r,runtime_mbean_types t where m.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl "
						+ "and m.server_name_id in "
						+ serversInString
						+ " and t.mbean_type in " + typesInString;
				this.sql += " order by m.mbean_name";
			} else {
				this.sql = "select  distinct m.mbean_name from mbean_prop_persisted m, "
						+ "runtime_mbean_properties r,runtime_mbean_types t where m.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl "
						+ "and m.server_name_id in "
						+ serversInString
						+ " and t.mbean_type=? order by m.mbean_name";
				list.add(mbean_type);
			}
		} else if (mbean_type.equalsIgnoreCase("All Types")) {
			list.add(server_name);
			Vector types = getPersistedMBeanType(server_name);
			String typesInString = "('nothing')";
			if (types.size() > 0) {
				typesInString = prepareInString(types.size());
				list.addAll(types);
			}
			this.sql = "select  distinct m.mbean_name from mbean_prop_persisted m, "
					+ "runtime_mbean_properties r,runtime_mbean_types t where m.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl "
					+ "and m.server_name_id=? and t.mbean_type in "
					+ typesInString;
			this.sql += " order by m.mbean_name";
		} else {
			this.sql = "select  distinct m.mbean_name from mbean_prop_persisted m, "
					+ "runtime_mbean_properties r,runtime_mbean_types t where m.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl "
					+ "and m.server_name_id=? and t.mbean_type=? order by m.mbean_name";

			list.add(server_name);
			list.add(mbean_type);
		}
		v_m_bean_name = msu.getSingleColumnStringVector(this.sql, list);
		return v_m_bean_name;
	}

	/**
	 * Returns the properties persisted for one MBean name, type and server, sorted by property
	 * name; there is no DISTINCT, so duplicate matching rows give repeated entries.
	 */
	public Vector getPersistedMbeanProperty(String server_name,
			String mbean_type, String mbean_name)
	{
		Vector v_m_bean_property = new Vector();
		this.sql = "select r.property from runtime_mbean_properties r, mbean_prop_persisted m, runtime_mbean_types t "
				+ "where r.rl=m.mbean_prop_rl and r.mbean_type_rl=t.rl and t.mbean_type=? and m.mbean_name=? and m.server_name_id=?"
				+ " order by r.property";
		List list = new ArrayList();
		// Bind order is type, name, server, matching the order of the placeholders in the WHERE
		// clause.
		list.add(mbean_type);
		list.add(mbean_name);
		list.add(server_name);
		v_m_bean_property = msu.getSingleColumnStringVector(this.sql, list);
		return v_m_bean_property;
	}
}
