/*
 * Builds the rows of a JasperReports detection report as DetectionBean objects, from two sources
 * in the monitoring database. The report engine sets the date parts, server, type and MBean
 * filters through the setters, then calls create, which runs getData. For each selected server and
 * type, getData first loads detector results in the requested date range through a vendor-specific
 * DeviceDAO. It then finds the matching custom-check runs with getDetectorRunsVector and appends
 * their rows from getDetectorCheckDataForDisplay. Each SQL string is paired with a parameter list
 * whose order must match its placeholders.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.DynamicAdvisorUtils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.reports.BeanClasses.DetectionBean;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DAOFactoryDerby;
import com.telmezo.reports.Daos.DAOFactoryMySql;
import com.telmezo.reports.Daos.DAOFactoryOracle;
import com.telmezo.reports.Daos.DataAccessException;
import com.telmezo.reports.Daos.DeviceDAO;
import com.telmezo.reports.utils.JMXDataSource;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.wltune.WLTuneEngine;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class DetectionDataSourceProvider extends JRAbstractBeanDataSourceProvider {
	String serverName = null;
	String beanType = null;
	String beanName = null;
	String fromDate = null;
	String toDate = null;
	String fromInMillis = null;
	String toInMillis = null;
	String yy_from = null;
	String mon_from = null;
	String dat_from = null;
	/**
	 * The time parts default to the whole day: the start is 00:00:00 and the end is 23:59:59,
	 * unless the report sets them. The millisecond fields are stored but never used when getData
	 * builds fromDate and toDate.
	 */
	String hour_from = "00";
	String min_from = "00";
	String second_from = "00";
	String millis_from = "0";
	String yy_to = null;
	String mon_to = null;
	String dat_to = null;
	String hour_to = "23";
	String min_to = "59";
	String second_to = "59";
	String millis_to = "0";
	String message = " ";
	/**
	 * Starts true and is set to false by create when no rows were found; nothing in this class
	 * sets it back to true.
	 */
	boolean flag = true;
	MySQLUtils msu = new MySQLUtils();
	String dbVendor = "";

	/**
	 * The bean class tells the parent provider which DetectionBean properties the report can use
	 * as fields. The connection test runs once, here, and its result is kept for getMessage.
	 */
	public DetectionDataSourceProvider() {
		super(DetectionBean.class);
		message = msu.testConnection();
	}

	public void setYy_from(String yy_from) {
		this.yy_from = yy_from;
	}

	public void setMon_from(String mon_from) {
		this.mon_from = mon_from;
	}

	public void setDat_from(String dat_from) {
		this.dat_from = dat_from;
	}

	public void setHour_from(String hour_from) {
		this.hour_from = hour_from;
	}

	public void setMin_from(String min_from) {
		this.min_from = min_from;
	}

	public void setSecond_from(String second_from) {
		this.second_from = second_from;
	}

	public void setMillis_from(String millis_from) {
		this.millis_from = millis_from;
	}

	public void setYy_to(String yy_to) {
		this.yy_to = yy_to;
	}

	public void setMon_to(String mon_to) {
		this.mon_to = mon_to;
	}

	public void setDat_to(String dat_to) {
		this.dat_to = dat_to;
	}

	public void setHour_to(String hour_to) {
		this.hour_to = hour_to;
	}

	public void setMin_to(String min_to) {
		this.min_to = min_to;
	}

	public void setSecond_to(String second_to) {
		this.second_to = second_to;
	}

	public void setMillis_to(String millis_to) {
		this.millis_to = millis_to;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setBeanType(String beanType) {
		this.beanType = beanType;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public boolean getFlagForCollection() {
		return this.flag;
	}

	/**
	 * getData always returns an ArrayList, so the cast holds. An empty result still gives a valid,
	 * empty data source, and only the flag records that it was empty.
	 */
	public JRDataSource create(JasperReport report) throws JRException {

		ArrayList collection = new ArrayList();
		collection = (ArrayList) this.getData();
		if (collection.size() == 0) {
			flag = false;
		}
		return new JRBeanCollectionDataSource(collection);
	}

	public void dispose(JRDataSource dataSource) throws JRException {
	}

	/**
	 * Builds a parenthesised list of JDBC placeholders for an SQL IN clause. For example, size 3
	 * gives "(?,?,?)". Size 0 or less gives the literal "('nothing')", which needs no parameters,
	 * so an empty filter list adds nothing to the parameter list.
	 */
	public String prepareInString(int size) {
		String inString = "('nothing')";
		if (size > 0) {
			inString = "(?";
		} else {
			return inString;
		}
		for (int i = 1; i < size; i++) {
			inString += ",?";
		}
		inString += ")";
		return inString;
	}

	/**
	 * Ignores its argument and always returns the column name "dat".
	 */
	public String dateString(String dat) {
		String column = "dat";
		return column;
	}

	/**
	 * Builds an OR chain of equality tests against one column, one placeholder per value. For
	 * example, var "dat" and size 2 give "(dat=?or dat=?)". Size 0 or less gives a single space,
	 * so callers should only use it when they have at least one value.
	 */
	public String prepareInStringForDates(String var, int size) {
		String inString = " ";
		if (size > 0) {
			inString = "(" + var + "=?";
		} else {
			return inString;
		}
		for (int i = 1; i < size; i++) {
			inString += "or " + var + "=?";
		}
		inString += ")";
		return inString;
	}

	/**
	 * Returns the distinct dt values of custom checks with checkflag '0' that match the filters,
	 * sorted by the TreeSet's natural order rather than the query's rl order. Each of the three
	 * filters is either a single value bound with =? or, when it is the matching "All …" choice,
	 * an IN list built from the servers, types or names vectors. Values are added to checkList in
	 * the same order as their placeholders: server, type, name, then the two session_id bounds
	 * parsed from fd and td.
	 */
	public Vector getDetectorRunsVector(String server_name, String mbean_type, String mbean_name, String fd, String td,
			Vector servers, Vector types, Vector names) {
		Vector vector = new Vector();
		List checkList = new ArrayList();
		String query = null;
		DateParserUtil dateParserUtil = new DateParserUtil();
		if (server_name.equalsIgnoreCase("All Servers")) {
			// An empty vector leaves the IN list as "('nothing')" and adds no parameters, so that
			// filter matches no real value.
			String serversInString = "('nothing')";
			if (servers.size() > 0) {
				serversInString = prepareInString(servers.size());
				checkList.addAll(servers);
			}
			if (mbean_type.equalsIgnoreCase("All Types")) {
				String typesInString = "('nothing')";
				if (types.size() > 0) {
					typesInString = prepareInString(types.size());
					checkList.addAll(types);
				}
				if (mbean_name.equalsIgnoreCase("All MBeans")) {
					String namesInString = "('nothing')";
					if (names.size() > 0) {
						namesInString = prepareInString(names.size());
						checkList.addAll(names);
					}
					query = "select dt from checks where server_name_id in " + serversInString + " and btype in "
							+ typesInString + " and bname in " + namesInString
							+ "  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));

				} else {
					query = "select dt from checks where server_name_id in " + serversInString + " and btype in "
							+ typesInString + " and bname =?  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(mbean_name);
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));
				}
			}

			else {
				if (mbean_name.equalsIgnoreCase("All MBeans")) {
					checkList.add(mbean_type);
					String namesInString = "('nothing')";
					if (names.size() > 0) {
						namesInString = prepareInString(names.size());
						checkList.addAll(names);
					}
					query = "select dt from checks where server_name_id in " + serversInString + " and btype =? and bname in  " + namesInString
							+ "  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));

				} else {
					query = "select dt from checks where server_name_id in " + serversInString + " and btype =? and bname =?  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(mbean_type);
					checkList.add(mbean_name);
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));
				}

			}
		} else {
			if (mbean_type.equalsIgnoreCase("All Types")) {
				checkList.add(server_name);
				String typesInString = "('nothing')";
				if (types.size() > 0) {
					typesInString = prepareInString(types.size());
					checkList.addAll(types);
				}
				if (mbean_name.equalsIgnoreCase("All MBeans")) {
					String namesInString = "('nothing')";
					if (names.size() > 0) {
						namesInString = prepareInString(names.size());
						checkList.addAll(names);
					}
					query = "select dt from checks where server_name_id =? and btype in " + typesInString + " and bname in " + namesInString
							+ "  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));

				} else {
					query = "select dt from checks where server_name_id =? and btype in " + typesInString + " and bname =?  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(mbean_name);
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));
				}

			}

			else {
				if (mbean_name.equalsIgnoreCase("All MBeans")) {
					checkList.add(server_name);
					checkList.add(mbean_type);
					String namesInString = "('nothing')";
					if (names.size() > 0) {
						namesInString = prepareInString(names.size());
						checkList.addAll(names);
					}
					query = "select dt from checks where server_name_id =? and btype =? and bname in " + namesInString
							+ "  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));

				} else {
					query = "select dt from checks where server_name_id =? and btype =? and bname =?  and session_id between ? and ? and checkflag='0' order by rl desc";
					checkList.add(server_name);
					checkList.add(mbean_type);
					checkList.add(mbean_name);
					checkList.add(dateParserUtil.parseTimestampString(fd));
					checkList.add(dateParserUtil.parseTimestampString(td));
				}

			}
		}
		// The vector is still empty at this point, so the TreeSet ends up holding only the query
		// results, with duplicates removed.
		TreeSet ts = new TreeSet();
		ts.addAll(vector);
		ts.addAll(msu.getSingleColumnStringVector(query, checkList));
		vector.clear();
		vector.addAll(ts);
		return vector;
	}

	/**
	 * Loads the display rows for the given check runs (dt values) from the checks table. The
	 * parameter list is filled in placeholder order: the server names, then btype and bname if
	 * they are not wildcards, then one parsed timestamp per run for the OR chain. listForRuns must
	 * not be empty, because an empty OR chain would leave " and  order by" in the SQL.
	 */
	public ArrayList getDetectorCheckDataForDisplay(String serverName, String beanType, String beanName,
			List listForRuns) {
		ArrayList checkResultList = new ArrayList();
		String sql = null;
		ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
		DateParserUtil dateParserUtil = new DateParserUtil();
		List list = new ArrayList();
		sql = "select topic, btype, bname, dt, recommendation, server_name_id  from checks where checkflag='0' and ";
		// "All Servers" expands to the servers that are running now, not to every server stored in
		// the table.
		if (serverName.equalsIgnoreCase("All Servers")) {
			list.addAll(serverRuntimeService.getRunningServersNames());

		} else {
			list.add(serverName);
		}
		String serversInString = prepareInString(list.size());
		sql = sql + "server_name_id in " + serversInString;

		if (!beanType.equalsIgnoreCase("All Types")) {
			list.add(beanType);
			sql = sql + " and btype=?";
		}
		if (!beanName.equalsIgnoreCase("All MBeans")) {
			list.add(beanName);
			sql = sql + " and bname=?";
		}
		sql = sql + " and " + prepareInStringForDates("dt", listForRuns.size())
				+ " order by dt, server_name_id, btype, bname, topic";
		if (listForRuns.size() > 0) {
			Iterator it = listForRuns.iterator();
			while (it.hasNext()) {
				String singleRun = (String) it.next();
				list.add(dateParserUtil.parseTimestampString(singleRun));
			}
		}
		List resultlist = msu.getMultiColumnObjectList(sql, list);
		List rowList = null;
		Iterator resultListIter = resultlist.listIterator();
		DynamicAdvisorUtils ap = new DynamicAdvisorUtils();
		String rec = null;
		String dtString = null;
		Timestamp ts2 = null;

		while (resultListIter.hasNext()) {
			rowList = (List) resultListIter.next();

			// Row columns follow the select list: 0 topic, 1 btype, 2 bname, 3 dt, 4
			// recommendation, 5 server_name_id.
			rec = rowList.get(4).toString();

			// dt is formatted as "yyyy-MM-dd HH:mm:ss"
			dtString = rowList.get(3).toString();
			// The deprecated Timestamp constructor takes the year minus 1900 and a zero-based
			// month, so characters 0–3 give the year less 1900 and characters 5–6 give the month
			// less 1. The remaining fields are read at their fixed offsets.
			ts2 = new Timestamp(Integer.parseInt(dtString.substring(0, 4)) - 1900,
					Integer.parseInt(dtString.substring(5, 7)) - 1, Integer.parseInt(dtString.substring(8, 10)),
					Integer.parseInt(dtString.substring(11, 13)), Integer.parseInt(dtString.substring(14, 16)),
					Integer.parseInt(dtString.substring(17, 19)), 0);

			// This only reassigns the local parameter; the bean below reads column 5 directly.
			serverName = rowList.get(5).toString();
			// The MBean property is left empty. The topic goes into the property-value slot and
			// the recommendation into the problem slot, labelled as a custom detection check.
			checkResultList.add(new DetectionBean(rowList.get(5).toString(), rowList.get(1).toString(),
					rowList.get(2).toString(), "", rowList.get(0).toString(), rec, ts2, "Custom Detection Check"));
		}
		return checkResultList;
	}

	/**
	 * Assembles the whole report. Detector results come first, for each server and type;
	 * custom-check rows for the same filters are appended after them.
	 */
	public Collection getData() {
		TreeSet set_MBeanName = new TreeSet();
		WLTuneEngine wltuneengine = WLTuneEngine.getInstance();
		dbVendor = ApplicareProperties.get("applicare.dbVendor");
		DAOFactory dbDao = null;
		DeviceDAO devDAO = null;
		JMXDataSource serverPopulator = new JMXDataSource();
		ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();

		// Joins the date parts as "yyyy-MM-dd HH:mm:ss" text, which DateParserUtil later parses
		// into the bounds that are bound to the queries.
		fromDate = (yy_from == null && mon_from == null && dat_from == null) ? null
				: yy_from + "-" + mon_from + "-" + dat_from + " " + hour_from + ":" + min_from + ":" + second_from;
		toDate = (yy_to == null && mon_to == null && dat_to == null) ? null
				: yy_to + "-" + mon_to + "-" + dat_to + " " + hour_to + ":" + min_to + ":" + second_to;

		// The vendor property is matched case-insensitively against MySql, Oracle and Derby to
		// pick the DAO factory. Any other value leaves dbDao null.
		if (dbVendor.equalsIgnoreCase("MySql")) {
			dbDao = new DAOFactoryMySql("MySql");
		} else if (dbVendor.equalsIgnoreCase("Oracle")) {
			dbDao = new DAOFactoryOracle("Oracle");
		} else if (dbVendor.equalsIgnoreCase("Derby")) {
			dbDao = new DAOFactoryDerby("Derby");
		}
		// A DataAccessException here and in the DAO calls below is only printed and not rethrown,
		// so processing goes on with whatever devDAO holds; a failed query skips that server or type.
		try {
			devDAO = dbDao.getDeviceDAO();
		} catch (DataAccessException e) {

			e.printStackTrace();
		}
		ResultSet rs = null;
		ArrayList collection = new ArrayList();
		List list = null;
		String sql = "";
		Set servers = new HashSet();
		Set types = null;
		// Unlike the other methods, this check is case-sensitive. It assumes
		// getRunningServersNames returns a Set, because the cast fails otherwise.
		if (serverName.equals("All Servers")) {
			servers = (Set) serverRuntimeService.getRunningServersNames();
		} else {
			servers.add(serverName);
		}
		Iterator iterator = servers.iterator();
		while (iterator.hasNext()) {
			String server = (String) iterator.next();
			types = new HashSet();
			// With "All Types", the types recorded for this server in the date range are read from
			// the database; otherwise the one requested type is used.
			if (beanType.equals("All Types")) {
				if ((fromDate == null) && (toDate == null)) {
					try {
						sql = devDAO.getMbeanTypeInCurrentSessionForDetector(new Long(wltuneengine.getSessionIdInLong()), server);
					} catch (DataAccessException e) {

						e.printStackTrace();
						continue;
					}
					list = new ArrayList();
					list.add(wltuneengine.getSessionID());
					list.add(server);
				} else {
					try {
						sql = devDAO.getMbeanTypeForDetector(server, yy_from, mon_from, dat_from, yy_to, mon_to, dat_to);
					} catch (DataAccessException e) {

						e.printStackTrace();
						continue;
					}
					// The parameters go in the order from, to, server, matching the order in which
					// they are passed to the DAO query.
					DateParserUtil dateParserUtil = new DateParserUtil();
					list = new ArrayList();
					list.add(dateParserUtil.parseTimestampString(fromDate));
					list.add(dateParserUtil.parseTimestampString(toDate));
					list.add(server);
				}
				types = msu.getSingleColumnStringSet(sql, list);
			}

			else {
				types.add(beanType);
			}
			Iterator it = types.iterator();
			while (it.hasNext()) {
				String type = (String) it.next();
				list = new ArrayList();
				if ((fromDate == null) && (toDate == null)) {
					try {
						sql = devDAO.getAllDataInCurrentSessionForDetector(server, type);
					} catch (DataAccessException e) {
						e.printStackTrace();
						continue;
					}
					list.add(wltuneengine.getSessionID());
					list.add(server);
					list.add(type);
				} else {
					// A specific MBean name adds a fifth parameter after from, to, server and
					// type; "All MBeans" leaves it out.
					if (beanName.equals("All MBeans")) {
						try {
							sql = devDAO.getAllDataForAllMbeanForDetector(server, type, yy_from, mon_from, dat_from, yy_to, mon_to, dat_to);
						} catch (DataAccessException e) {

							e.printStackTrace();
							continue;
						}
						DateParserUtil dateParserUtil = new DateParserUtil();
						list.add(dateParserUtil.parseTimestampString(fromDate));
						list.add(dateParserUtil.parseTimestampString(toDate));
						list.add(server);
						list.add(type);
					} else {
						try {
							sql = devDAO.getAllDataForAMbeanForDetector(server, type, beanName, yy_from, mon_from, dat_from, yy_to, mon_to, dat_to);
						} catch (DataAccessException e) {

							e.printStackTrace();
							continue;
						}
						DateParserUtil dateParserUtil = new DateParserUtil();
						list.add(dateParserUtil.parseTimestampString(fromDate));
						list.add(dateParserUtil.parseTimestampString(toDate));
						list.add(server);
						list.add(type);
						list.add(beanName);
					}
				}
				// Each row is read in order as MBean name, property, property value, a numeric
				// problem code and a timestamp string.
				Set set = msu.getMultiColumnObjectSet(sql, list);
				Iterator iter = set.iterator();
				while (iter.hasNext()) {
					ArrayList arr = (ArrayList) iter.next();
					int i = 0;
					Iterator itr = arr.iterator();
					String string = "";
					String mbeanname = "";
					String property = "";
					String property_value = "";
					String problem = "";
					String timestampString = "";
					mbeanname = (String) itr.next();

					property = (String) itr.next();
					property_value = (String) itr.next();
					string = (String) itr.next();

					// Code 1 gives VALUE HIGH, 0 gives VALUE LOW and 2 gives VALUE NOT IN DESIRED
					// RANGE. Any other number leaves problem empty, and a non-numeric code throws
					// NumberFormatException.
					if (Integer.parseInt(string) == 1) {
						problem = "VALUE HIGH";
					} else if (Integer.parseInt(string) == 0) {
						problem = "VALUE LOW";
					}

					else if (Integer.parseInt(string) == 2) {
						problem = "VALUE NOT IN DESIRED RANGE";
					}
					timestampString = (String) itr.next();
					// This uses the same fixed-offset "yyyy-MM-dd HH:mm:ss" decoding as the
					// custom-check rows, with the year offset by 1900 and the month made
					// zero-based.
					Timestamp ts2 = new Timestamp(Integer.parseInt(timestampString.substring(0, 4)) - 1900,
							Integer.parseInt(timestampString.substring(5, 7)) - 1,
							Integer.parseInt(timestampString.substring(8, 10)),
							Integer.parseInt(timestampString.substring(11, 13)),
							Integer.parseInt(timestampString.substring(14, 16)),
							Integer.parseInt(timestampString.substring(17, 19)), 0);
					set_MBeanName.add(mbeanname);
					collection.add(new DetectionBean(server, type, mbeanname, property, property_value, problem, ts2,
							"Detection Result"));
				}

			}

		}
		AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();

		// The candidate servers, types and names for the custom checks come from AdvisorDBUtils.
		// Each list is narrowed by the filters chosen before it and then serves as the IN list for
		// a wildcard filter.
		Vector vservers = advisorDBUtils.getServersForDetector();
		Vector vTypes = advisorDBUtils.getMBeanTypeForDetector(serverName, vservers);
		Vector vMBeanName = advisorDBUtils.getMbeanNameForDetector(serverName, beanType, vservers, vTypes);
		Vector vRuns = getDetectorRunsVector(serverName, beanType, beanName, fromDate, toDate, vservers, vTypes,
				vMBeanName);
		List listRuns = new ArrayList();
		if (vRuns != null) {
			listRuns.addAll(vRuns);
		}
		// Custom-check rows are loaded only when at least one run matched, which keeps the OR
		// chain of dates from being empty.
		if (listRuns != null && listRuns.size() != 0) {
			collection.addAll(getDetectorCheckDataForDisplay(serverName, beanType, beanName, listRuns));
		}
		return collection;
	}

	/**
	 * Returns the connection test result that was recorded when the provider was constructed.
	 */
	public String getMessage() {
		return this.message;
	}

}
