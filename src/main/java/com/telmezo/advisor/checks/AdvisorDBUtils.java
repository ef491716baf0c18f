/*
 * Serves the advisor and detector screens by reading and writing their result tables over JDBC.
 * Most lookups take a fresh connection from getConnection, run one prepared statement per table
 * (autoclean_recomm, checks, generalchecks, detector), merge the rows into a TreeSet for sorted,
 * unique output and close everything in a finally block before the next table is queried. Advisor
 * rows are selected by binding domain_info.flag to "1" and detector rows by binding it to "0".
 * Server lists are cut down to the names ServerRuntimeService reports. The sentinels "All
 * Servers", "All Types" and "All MBeans" switch a filter from one bound value to an IN list built
 * by prepareInString. The instance field sql holds the statement text of whichever method last
 * ran.
 */
package com.telmezo.advisor.checks;

import com.telmezo.advisor.dynamic.beans.RecommendationDetail;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Has no constructor and no setup step: any method can be called on a new instance, because each
 * one that needs the database fetches its own connection.
 */
public class AdvisorDBUtils {
	/**
	 * Filled in by getConnection, and also by getServersForAdvisor(String), on every call, so it
	 * holds the locator from the most recent lookup rather than one fixed at construction.
	 */
	ServiceLocator sl = null;
	/**
	 * Kept between calls: if a later ServiceLocator lookup throws, getConnection still draws
	 * connections from the data source stored by the last lookup that succeeded.
	 */
	DataSource ds = null;
	/**
	 * Shared scratch slot for statement text. Many methods assign it just before preparing it, so
	 * its value between calls means nothing and must not be relied on.
	 */
	String sql = null;
	/**
	 * Helper that the one-shot query and update methods share; it takes a SQL string and a list of
	 * bind values and returns a Vector, List or Set of results, or an update count.
	 */
	MySQLUtils msu = new MySQLUtils();

	/**
	 * Stores MBean check results as one batch insert into checks. Each element of
	 * custRecommendationsList must hold the eight bind values in column order: topic, btype,
	 * bname, session_id, dt, recommendation, server_name_id, checkflag. checkArea is not read.
	 */
	public int getAllMBeanChecksRecommendations(String checkArea,
			List custRecommendationsList) {

		// A local helper is created here, so this insert does not go through the msu field.
		MySQLUtils msu = new MySQLUtils();
		String sql = "insert into checks(topic,btype,bname,session_id,dt,recommendation,server_name_id,checkflag)"
				+ "values(?,?,?,?,?,?,?,?)";
		msu.runExecuteBatchUpdateForMultipleParams(sql, custRecommendationsList);
		// Returns the number of rows handed in, not a count the database reports: a list of 5
		// gives 5 whatever the batch does.
		return custRecommendationsList.size();

	}

	/**
	 * Same as the MBean variant but for rows with no MBean type or name: each element carries six
	 * values in the order topic, session_id, dt, recommendation, server_name_id, checkflag. The
	 * return value is again just the input size.
	 */
	public int getAllGeneralChecksRecommendations(String checkArea,
			List recommendations) {

		MySQLUtils msu = new MySQLUtils();
		String sql = "insert into generalchecks(topic,session_id,dt,recommendation,server_name_id,checkflag)"
				+ "values(?,?,?,?,?,?)";

		msu.runExecuteBatchUpdateForMultipleParams(sql, recommendations);
		return recommendations.size();

	}

	/**
	 * Collects every server that has advisor results in checks, generalchecks or autoclean_recomm
	 * for flag "1" runs, with no date filter, and keeps only servers that are running now. The
	 * three queries run one after another, each on its own connection.
	 */
	public Vector getServersForAdvisor() {

		Vector serverVector = new Vector();
		TreeSet serverSet = new TreeSet();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String serverName = null;

		Vector allServers = new Vector();

		// Fetched before the running-server list is read; if it is null, the first query is
		// skipped and the method goes on to the next table.
		conn = getConnection();

		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();
		// Servers that are stored but not running at this moment are dropped by the contains
		// checks below, so a stopped server's old results do not appear.
		allServers.addAll(serverRuntimeService.getRunningServersNames());

		if (conn != null) {
			try {

				// Joining on dt ties each result row to its domain_info run, and the flag keeps
				// only advisor runs.
				String sql = "select distinct server_name_id from domain_info d,checks c where d.dt=c.dt and d.flag=?";

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "1");
				rs = pstmt.executeQuery();

				while (rs.next()) {
					serverName = rs.getString(1);
					// A name is added only if it is a running server; TreeSet ignores repeats, so
					// a server listed in all three tables appears once.
					if (allServers.contains(serverName))
						serverSet.add(serverName);
				}

			} catch (SQLException e) {
				// A failed query is printed and not rethrown, so the method goes on to the next
				// table and returns whatever names it has gathered.
				e.printStackTrace();
			} finally {
				// Closes the result set, then the statement, then the connection, each in its own
				// try, so a failure closing one still lets the others close.
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}
		}

		// A new connection is needed because the one above was closed in its finally block.
		conn = getConnection();

		if (conn != null) {
			try {

				String sql1 = "select distinct server_name_id from domain_info d,generalchecks c where d.dt=c.dt and d.flag=? ";

				pstmt = conn.prepareStatement(sql1);
				pstmt.setString(1, "1");
				rs = pstmt.executeQuery();
				while (rs.next()) {
					serverName = rs.getString(1);
					if (allServers.contains(serverName))
						serverSet.add(serverName);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}
		// The third query follows the same pattern and adds names from autoclean_recomm to the
		// same sorted set.
		conn = getConnection();

		if (conn != null) {
			try {

				String sql2 = "select distinct server_name_id from domain_info d,autoclean_recomm c where d.dt=c.dt and d.flag=?";

				pstmt = conn.prepareStatement(sql2);
				pstmt.setString(1, "1");
				rs = pstmt.executeQuery();
				while (rs.next()) {
					serverName = rs.getString(1);
					if (allServers.contains(serverName))
						serverSet.add(serverName);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		Log.debug("Server Name set " + serverSet);
		// The TreeSet sorts names in natural String order, so the returned Vector is alphabetical
		// with no duplicates.
		serverVector.addAll(serverSet);
		return serverVector;

	}

	/**
	 * Same server lookup limited to a single run: only rows whose dt equals the parsed currentRun
	 * are counted. Returns an empty Vector when currentRun is null or too short.
	 */
	public Vector getServersForAdvisor(String currentRun) {

		Vector serverVector = new Vector();

		// At least 19 characters after trimming, the length of a timestamp shaped "yyyy-MM-dd
		// HH:mm:ss"; a shorter string skips every query and yields an empty result.
		if (currentRun != null && currentRun.trim().length() > 18) {
			TreeSet serverSet = new TreeSet();

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			String serverName = null;

			Vector allServers = new Vector();

			ServerRuntimeService serverRuntimeService = ServerRuntimeService
					.getInstance();
			allServers.addAll(serverRuntimeService.getRunningServersNames());

			DateParserUtil dateParserUtil = new DateParserUtil();
			// Parsed once and bound into all three statements, so each table is matched against
			// the same instant.
			Timestamp currentRuntimestamp = dateParserUtil
					.parseTimestampString(currentRun);

			// getConnection repeats this lookup on every call, so these two assignments only
			// refresh the same fields earlier.
			sl = ServiceLocator.getInstance();
			ds = sl.getDataSource();

			conn = getConnection();

			if (conn != null) {
				try {
					// prepareDateString gives back "ac.dt" unchanged, so the raw column is
					// compared with the bound Timestamp.
					String sql = "select distinct server_name_id from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag=? and "
							+ prepareDateString("ac.dt") + " =?";

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, "1");
					// Parameter 1 is the advisor flag and parameter 2 the run instant, in the
					// order the placeholders appear in the statement.
					pstmt.setTimestamp(2, currentRuntimestamp);
					rs = pstmt.executeQuery();

					while (rs.next()) {
						serverName = rs.getString(1);
						if (allServers.contains(serverName))
							serverSet.add(serverName);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}
			}

			conn = getConnection();

			if (conn != null) {
				try {
					String sql1 = "select distinct server_name_id from domain_info d,checks c where d.dt=c.dt and d.flag=? and "
							+ prepareDateString("c.dt") + "=?";

					pstmt = conn.prepareStatement(sql1);
					pstmt.setString(1, "1");
					pstmt.setTimestamp(2, currentRuntimestamp);
					rs = pstmt.executeQuery();

					while (rs.next()) {
						serverName = rs.getString(1);
						if (allServers.contains(serverName)
								&& !serverSet.contains(serverName))
							serverSet.add(serverName);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}

			}

			conn = getConnection();

			if (conn != null) {
				try {

					String sql = "select distinct server_name_id from domain_info d,generalchecks c where d.dt=c.dt and d.flag=? and "
							+ prepareDateString("c.dt") + "=?";

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, "1");
					pstmt.setTimestamp(2, currentRuntimestamp);
					rs = pstmt.executeQuery();

					while (rs.next()) {
						serverName = rs.getString(1);
						if (allServers.contains(serverName)
								&& !serverSet.contains(serverName))
							serverSet.add(serverName);

					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}

			}

			// Only running servers with rows for this exact run reach the result, sorted by name.
			serverVector.addAll(serverSet);

		}
		return serverVector;
	}

	/**
	 * Lists the MBean types (btype) with advisor results for one server in one run, merged from
	 * autoclean_recomm and checks. Returns an empty Vector when currentRun is null or shorter than
	 * 19 characters.
	 */
	public Vector getMBeanTypeForAdvisor(String currentRun, String server_name) {

		TreeSet treeSetMBeanType = new TreeSet();
		Vector v_Mbean_type = new Vector();

		if (currentRun != null && currentRun.trim().length() > 18) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			DateParserUtil dateParserUtil = new DateParserUtil();
			Timestamp currentruntimestamp = dateParserUtil
					.parseTimestampString(currentRun);

			conn = getConnection();

			if (conn != null) {
				try {

					// Stored in the shared sql field. The statement is prepared straight after
					// being assigned, so the value is used only for this step.
					sql = "select distinct btype from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag=?   and server_name_id =? and "
							+ prepareDateString("ac.dt") + "=? order by btype";

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, "1");
					pstmt.setString(2, server_name);
					pstmt.setTimestamp(3, currentruntimestamp);
					// Three parameters in placeholder order: flag "1", the server name, then the
					// run Timestamp.
					rs = pstmt.executeQuery();

					while (rs.next()) {
						treeSetMBeanType.add(rs.getString(1));
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}
			}

			conn = getConnection();

			if (conn != null) {
				try {

					// The checks table is queried with the same three bind values, and its types
					// join the autoclean_recomm types in the set.
					sql = "select distinct btype from domain_info d,checks ac where d.dt=ac.dt and d.flag=?   and server_name_id =? and "
							+ prepareDateString("ac.dt") + "=? order by btype";
					String mBeanType = null;

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, "1");
					pstmt.setString(2, server_name);
					pstmt.setTimestamp(3, currentruntimestamp);
					rs = pstmt.executeQuery();

					while (rs.next()) {

						mBeanType = rs.getString(1);
						if (!treeSetMBeanType.contains(mBeanType))
							treeSetMBeanType.add(mBeanType);

					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}
			}

			// The SQL order by btype is replaced by the TreeSet's own order, which for Strings is
			// the same kind of sort.
			v_Mbean_type.addAll(treeSetMBeanType);

		}
		return v_Mbean_type;
	}

	/**
	 * Lists MBean names for one server, type and run from autoclean_recomm and checks. Both
	 * statements take the same three values, so they are built once in list and bound by position.
	 */
	public Vector getMbeanNameForAdvisor(String currentRun, String server_name,
			String mbean_type) {

		Vector v_mBeanName = new Vector();
		TreeSet treeSetMBeanName = new TreeSet();

		if (currentRun != null && currentRun.trim().length() > 18) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			String query = null;
			sql = null;
			List list = new ArrayList();

			DateParserUtil dateParserUtil = new DateParserUtil();
			Timestamp currentRuntimestamp = dateParserUtil
					.parseTimestampString(currentRun);

			// The flag is written into the SQL text as '1' rather than bound, so the list starts
			// with the server name and not a flag value.
			sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and  "
					+ prepareDateString("ac.dt")
					+ "=? order by bname";
			query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and "
					+ prepareDateString("ac.dt") + "=?  order by bname";

			// Order must match the placeholders: server_name_id, btype, then the dt comparison.
			list.add(server_name);
			list.add(mbean_type);
			list.add(currentRuntimestamp);

			conn = getConnection();

			if (conn != null) {

				try {

					pstmt = conn.prepareStatement(sql);
					for (int i = 0; i < list.size(); i++) {
						// setObject lets each value bind by its own Java type, so the Timestamp at
						// index 2 is sent as a timestamp and the names as strings.
						pstmt.setObject(i + 1, list.get(i));
					}
					rs = pstmt.executeQuery();

					while (rs.next()) {
						treeSetMBeanName.add(rs.getString(1));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}
			}

			conn = getConnection();

			if (conn != null) {

				try {

					String mbeanName = null;

					// The same list fills the checks query, because its placeholders come in the
					// same order.
					pstmt = conn.prepareStatement(query);
					for (int i = 0; i < list.size(); i++) {
						pstmt.setObject(i + 1, list.get(i));
					}
					rs = pstmt.executeQuery();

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
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}

			}

			v_mBeanName.addAll(treeSetMBeanName);

		}
		return v_mBeanName;

	}

	/**
	 * Returns topic and recommendation pairs from autoclean_recomm for one server, type, MBean and
	 * run, leaving out the rows that getCRRecommendationMbean returns. Returns an empty list if
	 * currentRun does not parse.
	 */
	public ArrayList getRecommendationMbean(String currentRun,
			String server_name, String mbean_type, String mbean_name) {

		ArrayList recarrayList = new ArrayList();

		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentRuntimestamp = dateParserUtil
				.parseTimestampString(currentRun);

		// A run string that does not parse gives a null Timestamp here, and then no query runs.
		if (currentRuntimestamp != null) {

			RecommendationDetail red = null;

			String query = null;

			// distinct works on the topic and recommendation pair, so one topic with two different
			// texts gives two entries.
			sql = "select distinct topic,recommendation from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and bname =? and  "
					+ prepareDateString("ac.dt")
					+ "=?  order by topic";
			query = "select distinct topic,recommendation from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and  bname =?  and "
					+ prepareDateString("ac.dt") + "=?  order by topic";

			Connection conn = getConnection();

			if (conn != null) {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try {

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, server_name);
					pstmt.setString(2, mbean_type);
					pstmt.setString(3, mbean_name);
					pstmt.setTimestamp(4, currentRuntimestamp);

					rs = pstmt.executeQuery();
					String rec = null;
					while (rs.next()) {
						rec = rs.getString(2);
						// A row is left out only if it has both markers. The "CR" test is
						// case-sensitive, while "recommended" is found in any case after
						// toLowerCase, so "Recommended" counts but "cr" does not.
						if (rec.indexOf("CR") >= 0
								&& rec.toLowerCase().indexOf("recommended") >= 0) {
							// CR recommendations are returned by getCRRecommendationMbean
						} else {
							red = new RecommendationDetail();
							red.setTopic(rs.getString(1));
							red.setRecommendation(rec);
							recarrayList.add(red);

						}
					}

				} catch (SQLException e) {

					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}

			}

		}
		return recarrayList;

	}

	/**
	 * Returns only autoclean_recomm recommendations that contain "CR" and the word "recommended",
	 * the rows that getRecommendationMbean leaves out. Together the two methods split that table's
	 * rows for a given MBean and run.
	 */
	public ArrayList getCRRecommendationMbean(String currentRun,
			String server_name, String mbean_type, String mbean_name) {

		ArrayList recarrayList = new ArrayList();

		RecommendationDetail red = null;

		String query = null;

		// The SQL LIKE '%CR%' narrows the rows in the database. The Java test below still needs
		// "recommended", so a row with "CR" alone is read but not returned.
		sql = "select distinct topic,recommendation from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and bname =? and "
				+ prepareDateString("ac.dt")
				+ "=? and   recommendation  like '%CR%' order by topic";
		query = "select distinct topic,recommendation from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and  bname =? and "
				+ prepareDateString("ac.dt")
				+ "=?  and   recommendation  like '%CR%' order by topic";

		Connection conn = getConnection();

		if (conn != null) {
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			DateParserUtil dateParserUtil = new DateParserUtil();
			// Unlike the sibling methods, the run is parsed only after a connection is obtained,
			// and a null result is bound as is.
			Timestamp currentRuntimestamp = dateParserUtil
					.parseTimestampString(currentRun);

			try {

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, server_name);
				pstmt.setString(2, mbean_type);
				pstmt.setString(3, mbean_name);
				pstmt.setTimestamp(4, currentRuntimestamp);

				rs = pstmt.executeQuery();
				String rec = null;
				while (rs.next()) {
					rec = rs.getString(2);
					// Keeps exactly the rows that the matching condition in getRecommendationMbean
					// leaves out, so none is lost or returned twice.
					if (rec.indexOf("CR") >= 0
							&& rec.toLowerCase().indexOf("recommended") >= 0) {
						red = new RecommendationDetail();
						red.setTopic(rs.getString(1));
						red.setRecommendation(rec);
						recarrayList.add(red);
					}
				}

			} catch (SQLException e) {

				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log.logMessage("Exception while closing the ResultSet "
								+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log.logMessage("Exception while closing the connection "
								+ sqlException.getMessage());

					}

				}

			}

		}
		return recarrayList;

	}

	/**
	 * Returns every topic and recommendation for one MBean and run, read from the checks table
	 * only and with no "CR" filter. The result is empty when currentRun does not parse or no
	 * connection is available.
	 */
	public ArrayList getCustomCheckMBeanRecommendationMbean(String currentRun,
			String server_name, String mbean_type, String mbean_name) {

		ArrayList recarrayList = new ArrayList();

		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentRuntimestamp = dateParserUtil
				.parseTimestampString(currentRun);

		if (currentRuntimestamp != null) {

			RecommendationDetail red = null;

			String query = null;

			// Only checks is queried; autoclean_recomm rows for the same MBean are not included.
			query = "select distinct topic,recommendation from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and  bname =? and "
					+ prepareDateString("ac.dt") + "=?  order by topic";

			Connection conn = getConnection();

			if (conn != null) {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try {

					pstmt = conn.prepareStatement(query);
					pstmt.setString(1, server_name);
					pstmt.setString(2, mbean_type);
					pstmt.setString(3, mbean_name);
					pstmt.setTimestamp(4, currentRuntimestamp);

					rs = pstmt.executeQuery();
					while (rs.next()) {
						red = new RecommendationDetail();
						red.setTopic(rs.getString(1));
						red.setRecommendation(rs.getString(2));

						recarrayList.add(red);

					}

				} catch (SQLException e) {

					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}

			}

		}
		return recarrayList;

	}

	/**
	 * Returns general (non-MBean) advisor results from generalchecks for one server and run,
	 * limited to rows whose checkflag is '1'.
	 */
	public ArrayList getCustomNonMbeanCheckMBeanRecommendationMbean(
			String currentRun, String server_name) {

		ArrayList recarrayList = new ArrayList();

		// Here the run is matched on d.dt, the domain_info side, and not on the result table's dt;
		// the join makes the two equal anyway.
		sql = "select c.topic, d.dt, c.recommendation, c.server_name_id  from domain_info d, generalchecks c "
				+ "where d.dt=c.dt and d.flag='1' and checkflag='1' and server_name_id =? and "
				+ prepareDateString("d.dt") + "=? order by d.dt, c.server_name_id, c.topic";

		Connection conn = getConnection();

		if (conn != null) {
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			DateParserUtil dateParserUtil = new DateParserUtil();
			Timestamp currentRuntimestamp = dateParserUtil
					.parseTimestampString(currentRun);

			try {

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, server_name);
				pstmt.setTimestamp(2, currentRuntimestamp);

				rs = pstmt.executeQuery();
				RecommendationDetail red = null;
				while (rs.next()) {
					red = new RecommendationDetail();
					red.setTopic(rs.getString(1));
					// Column 2 (dt) and column 4 (server_name_id) are selected but never read; the
					// recommendation is in column 3.
					red.setRecommendation(rs.getString(3));

					recarrayList.add(red);

				}

			} catch (SQLException e) {

				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log.logMessage("Exception while closing the ResultSet "
								+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log.logMessage("Exception while closing the connection "
								+ sqlException.getMessage());

					}

				}

			}

		}
		return recarrayList;

	}

	/**
	 * Detector counterpart of getServersForAdvisor(): the flag is bound to "0", and names come
	 * from detector, checks and generalchecks, limited to running servers, sorted and unique.
	 */
	public Vector getServersForDetector() {

		Vector v_server = new Vector();
		TreeSet serverSet = new TreeSet();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String serverName = null;

		Vector allServers = new Vector();

		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();

		allServers.addAll(serverRuntimeService.getRunningServersNames());

		conn = getConnection();
		if (conn != null) {
			try {
				sql = "select distinct server_name_id from domain_info d,detector ac where d.dt=ac.dt and d.flag=?";
				pstmt = conn.prepareStatement(sql);
				// The value "0" picks out detector runs in domain_info, where the advisor queries
				// bind "1".
				pstmt.setString(1, "0");
				rs = pstmt.executeQuery();

				while (rs.next()) {

					serverName = rs.getString(1);
					if (allServers.contains(serverName))
						serverSet.add(serverName);

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		conn = getConnection();

		if (conn != null) {

			try {
				sql = "select distinct server_name_id from domain_info d,checks c where d.dt=c.dt and d.flag=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "0");
				rs = pstmt.executeQuery();

				while (rs.next()) {

					serverName = rs.getString(1);
					if (allServers.contains(serverName)
							&& !serverSet.contains(serverName))
						serverSet.add(serverName);

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		conn = getConnection();
		if (conn != null) {

			try {
				sql = "select distinct server_name_id from domain_info d, generalchecks gc where d.dt=gc.dt and d.flag=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "0");
				rs = pstmt.executeQuery();

				while (rs.next()) {

					serverName = rs.getString(1);
					if (allServers.contains(serverName))
						serverSet.add(serverName);

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		// Servers with detector data that are not running now have already been dropped by the
		// contains checks.
		v_server.addAll(serverSet);
		return v_server;

	}

	/**
	 * Returns running servers that have generalchecks rows from detector runs (flag "0"). The
	 * running-server list is fetched only after a connection is obtained, so without a connection
	 * the result is empty.
	 */
	public Vector getServersForGeneralDetection() {

		Vector v_server = new Vector();
		sql = null;
		TreeSet serverSet = new TreeSet();
		Connection conn = null;

		conn = getConnection();

		if (conn != null) {
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try {
				Vector allServers = new Vector();

				ServerRuntimeService serverRuntimeService = ServerRuntimeService
						.getInstance();

				allServers.addAll(serverRuntimeService.getRunningServersNames());

				String serverName = null;

				sql = "select distinct server_name_id from domain_info d,generalchecks c where d.dt=c.dt and d.flag=? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "0");
				rs = pstmt.executeQuery();

				while (rs.next()) {

					serverName = rs.getString(1);
					if (allServers.contains(serverName))
						serverSet.add(serverName);

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		v_server.addAll(serverSet);
		return v_server;

	}

	/**
	 * Lists detector MBean types for one server, or for every server in servers when server_name
	 * is "All Servers" (any case). Types come from the detector join chain and from checks rows
	 * with checkflag '0'.
	 */
	public Vector getMBeanTypeForDetector(String server_name, Vector servers) {

		TreeSet<String> treeSetMBeanType = new TreeSet<String>();

		Vector v_Mbean_type = new Vector();
		List list = new ArrayList();
		String query = null;
		// The flag value goes first because di.flag=? is the first placeholder in both statements;
		// server values follow it.
		list.add("0");

		// equalsIgnoreCase means a null server_name throws here; the sentinel is matched in any
		// case.
		if (server_name.equalsIgnoreCase("All Servers")) {
			// With no servers given, the IN list is the literal ('nothing'), which matches only a
			// server id spelled exactly that way, so normally no rows come back.
			String serversInString = "('nothing')";
			if (servers.size() > 0) {

				serversInString = prepareInString(servers.size());
				list.addAll(servers);

			}
			// Detector rows store only a property link: detector.mbean_prop_rl points to
			// runtime_mbean_properties.rl, which points through mbean_type_rl to
			// runtime_mbean_types.rl, where the type name is stored.
			sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, detector d, domain_info di  where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and di.dt=d.dt and di.flag=?  and d.server_name_id in "
					+ serversInString + " order by r.mbean_type";

			// checkflag='0' keeps only the checks rows written by the detector side; advisor-side
			// rows carry '1'.
			query = "select distinct btype from checks c , domain_info di  where di.dt=c.dt and di.flag=?  and server_name_id in "
					+ serversInString + " and checkflag='0' order by btype";

		} else {

			sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, detector d, domain_info di  where r.rl=t.mbean_type_rl and t.rl=d.mbean_prop_rl and di.dt=d.dt and di.flag=?  and d.server_name_id =? order by r.mbean_type";

			query = "select distinct btype from checks c , domain_info di  where di.dt=c.dt and di.flag=?  and server_name_id =? and checkflag='0' order by btype";

			list.add(server_name);

		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		conn = getConnection();
		if (conn != null) {

			try {

				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 1, list.get(i).toString());
				rs = pstmt.executeQuery();

				while (rs.next()) {

					treeSetMBeanType.add(rs.getString(1));

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}
		conn = getConnection();
		if (conn != null) {

			try {

				// The same values fill the checks query, because its placeholders follow the same
				// order: flag, then servers.
				pstmt = conn.prepareStatement(query);
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 1, list.get(i).toString());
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
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		// Types from both sources are merged, and the TreeSet sorts them and drops repeats.
		v_Mbean_type.addAll(treeSetMBeanType);

		return v_Mbean_type;

	}

	/**
	 * Lists detector MBean names filtered by server and type, where "All Servers" and "All Types"
	 * switch each filter to an IN list over servers or types. Names are merged from the detector
	 * join and from checks rows with checkflag '0'.
	 */
	public Vector getMbeanNameForDetector(String server_name, String mbean_type,
			Vector servers, Vector types) {

		TreeSet treeSetMBeanName = new TreeSet();

		Vector v_m_bean_name = new Vector();
		List list = new ArrayList();
		String query = null;
		list.add("0");

		if (server_name.equalsIgnoreCase("All Servers")) {
			String serversInString = "('nothing')";
			if (servers.size() > 0) {

				serversInString = prepareInString(servers.size());
				list.addAll(servers);

			}

			// In this branch the bind list is "0", the servers, then the types, following the
			// order in which the two IN lists appear in the SQL.
			if (mbean_type.equalsIgnoreCase("All Types")) {
				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());

					list.addAll(types);

				}

				sql = "select  distinct d.mbean_name from detector d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  "
						+ "where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=?  and d.server_name_id in "
						+ serversInString
						+ " and t.mbean_type in "
						+ typesInString
						+ " order by d.mbean_name";

				query = "select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=?  and server_name_id in "
						+ serversInString
						+ " and btype in "
						+ typesInString
						+ " and checkflag='0' order by bname";

			} else {

				sql = "select  distinct d.mbean_name from detector d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  "
						+ "where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=?  and d.server_name_id in "
						+ serversInString
						+ " and t.mbean_type =? order by d.mbean_name";

				query = "select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=?  and server_name_id in "
						+ serversInString
						+ " and btype =? and checkflag='0' order by bname";

				list.add(mbean_type);

			}

		} else {

			if (mbean_type.equalsIgnoreCase("All Types")) {

				// server_name is added before the types because server_name_id =? comes before the
				// btype IN list in both statements.
				list.add(server_name);
				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());
					list.addAll(types);

				}
				sql = "select  distinct d.mbean_name from detector d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  "
						+ "where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=?  and d.server_name_id =? and t.mbean_type in "
						+ typesInString + " order by d.mbean_name";

				query = "select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=?  and server_name_id =? and btype in "
						+ typesInString + " and checkflag='0' order by bname";
			} else {

				sql = "select  distinct d.mbean_name from detector d, runtime_mbean_properties r,runtime_mbean_types t, domain_info di  "
						+ "where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and di.dt=d.dt and di.flag=?  and d.server_name_id =? and t.mbean_type =? order by d.mbean_name";

				query = "select distinct bname from checks c,domain_info di where di.dt=c.dt and di.flag=?  and server_name_id =? and btype =? and checkflag='0' order by bname";

				list.add(server_name);
				list.add(mbean_type);

			}

		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		conn = getConnection();
		if (conn != null) {

			try {

				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 1, list.get(i).toString());
				rs = pstmt.executeQuery();

				while (rs.next()) {

					treeSetMBeanName.add(rs.getString(1));

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}
		conn = getConnection();

		if (conn != null) {

			try {

				pstmt = conn.prepareStatement(query);
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 1, list.get(i).toString());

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
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		v_m_bean_name.addAll(treeSetMBeanName);

		return v_m_bean_name;

	}

	/**
	 * Looks up the data source again and opens a new connection on every call. Returns null on any
	 * failure, and callers check for null and skip their query, so a database outage shows up as
	 * empty results rather than an exception.
	 */
	public Connection getConnection() {

		Connection conn = null;

		try {
			// A failure here is only logged; ds keeps the data source from the previous lookup, if
			// any, and it is still used below.
			sl = ServiceLocator.getInstance();
			ds = sl.getDataSource();
		} catch (Exception e) {

			Log.logMessage("Exception while getting dataSource:"
					+ e.getMessage(), Log.DEBUG);
			e.printStackTrace();
		}

		try {

			// On the first call, if the lookup failed, ds is null and the method returns null
			// without trying to connect.
			if (ds != null)
				conn = ds.getConnection();

		} catch (java.sql.SQLException e) {
			Log.logMessage("Exception while getting Connection:"
					+ e.getMessage(), Log.DEBUG);
			e.printStackTrace();
		}

		catch (Exception e) {
			Log.logMessage("Exception while getting Connection:"
					+ e.getMessage(), Log.DEBUG);
			e.printStackTrace();
		}
		// The caller owns the returned connection and must close it; every caller here does so in
		// a finally block.
		return conn;

	}

	/**
	 * Returns the column expression unchanged, or null for null input, so "ac.dt" is spliced into
	 * the SQL as "ac.dt" and compared directly with the bound value.
	 */
	public String prepareDateString(String dateVarible) {

		String DateString = null;
		if (dateVarible != null)

			DateString = "" + dateVarible;
		return DateString;
	}

	/**
	 * Builds the placeholder list for an IN clause with one "?" for each value; for example 3
	 * gives "(?,?,?)". Zero or less gives the literal ('nothing'), the same value the callers use
	 * when a list is empty.
	 */
	public String prepareInString(int size) {

		String inString = "('nothing')";
		if (size > 0) {
			inString = "(?";

			// Starts at 1 because the opening "(?" already holds the first placeholder; for size 1
			// the loop does not run and the result is "(?)".
			for (int i = 1; i < size; i++)
				inString += ",?";

			inString += ")";
			return inString;

		} else
			return inString;

	}

	/**
	 * Lists advisor run times (domain_info.dt with flag '1') that fall within a day range. fd and
	 * td must be shaped MM/dd/yyyy, at least 10 characters each, or the substring calls throw.
	 */
	public Vector getCurrentSessionAdvisorRunsVector(String fd, String td) {

		Vector vector = new Vector();

		Timestamp fdtimestamp = null;
		Timestamp tdtimestamp = null;
		if (fd != null && td != null) {

			// Positions 0–2, 3–5 and 6–10 read month, day and year, skipping the separators at 2
			// and 5; any single-character separator works.
			String mon_from = fd.substring(0, 2);
			String dat_from = fd.substring(3, 5);
			String yy_from = fd.substring(6, 10);
			String mon_to = td.substring(0, 2);
			String dat_to = td.substring(3, 5);
			String yy_to = td.substring(6, 10);

			// The start is set to the first second of its day and the end to the last second, so
			// both days are fully inside the BETWEEN range.
			fd = yy_from + "-" + mon_from + "-" + dat_from + " 00:00:00";
			td = yy_to + "-" + mon_to + "-" + dat_to + " 23:59:59";

			DateParserUtil dateParserUtil = new DateParserUtil();
			fdtimestamp = dateParserUtil.parseTimestampString(fd);
			tdtimestamp = dateParserUtil.parseTimestampString(td);

		}
		if (fdtimestamp != null && tdtimestamp != null) {
			WLTuneEngine.getInstance();
			List list = new ArrayList();

			String query = null;

			// BETWEEN includes both ends, so a run at exactly 23:59:59 on the last day is listed.
			query = "select distinct dt from domain_info where flag='1' and "
					+ prepareDateString("dt") + " between ? and ? order by dt";

			list.add(fdtimestamp);
			list.add(tdtimestamp);

			// The helper fills the placeholders from the two Timestamps in list order and returns
			// the dt column as strings.
			vector = msu.getSingleColumnStringVector(query, list);
		}
		return vector;
	}

	/**
	 * Lists advisor run times that belong to one session, matching domain_info.session_id against
	 * the parsed timestamp. Returns an empty Vector when currentSession does not parse.
	 */
	public Vector getCurrentSessionAdvisorRunsVector(String currentSession) {

		Vector vector = new Vector();

		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentSessiontimestamp = dateParserUtil
				.parseTimestampString(currentSession);

		if (currentSessiontimestamp != null) {
			WLTuneEngine.getInstance();
			List list = new ArrayList();

			String query = null;

			// Matches session_id, not dt, so every run recorded in that session is returned,
			// ordered by dt.
			query = "select distinct dt from domain_info where flag='1' and "
					+ prepareDateString("session_id") + "=? order by dt";

			list.add(currentSessiontimestamp);

			vector = msu.getSingleColumnStringVector(query, list);
		}
		return vector;

	}

	/**
	 * Finds the earliest advisor result date for the given servers in autoclean_recomm and in
	 * checks, and returns the earlier of the two as MM/dd/yyyy, the same shape that the range methods
	 * take in. Returns null when neither table has a match.
	 */
	public String getMinDateForAdvisor(Vector servers) {

		List list = new ArrayList();
		String serversInString = "('nothing')";

		if (servers.size() > 0) {

			serversInString = prepareInString(servers.size());
			list.addAll(servers);

		}

		// This local sql hides the instance field for the whole method, so the assignment further
		// down also changes only the local.
		String sql = "select min(d.dt) from autoclean_recomm d, domain_info di  where d.dt=di.dt and di.flag=?  and server_name_id in "
				+ serversInString;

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
				pstmt.setString(1, "1");
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 2, list.get(i).toString());
				rs = pstmt.executeQuery();

				// min() with no GROUP BY returns one row, which is SQL NULL when nothing matches,
				// so getTimestamp gives null and ts1 stays null.
				while (rs.next())
					ts1 = rs.getTimestamp(1);

			} catch (SQLException sqlException) {

				// getStackTrace() returns an array, so this logs the array object's default
				// toString and not the trace frames.
				Log
						.logMessage("SQL Exception"
								+ sqlException.getMessage());

				Log.logMessage("Stack Trace: " + sqlException.getStackTrace());

			} catch (Exception e) {

				Log.logMessage("Exception" + e.getMessage());
				Log.logMessage("Stack Trace: " + e.getStackTrace());

			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}
		conn = getConnection();
		if (conn != null) {

			try {

				// Same query against checks, reusing the same IN list and bind values, and the
				// result goes into ts2.
				sql = "select min(d.dt) from checks d, domain_info di  where d.dt=di.dt and di.flag=?  and server_name_id in "
						+ serversInString;

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "1");
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 2, list.get(i).toString());
				rs = pstmt.executeQuery();

				while (rs.next())

					ts2 = rs.getTimestamp(1);

			} catch (SQLException sqlException) {

				Log
						.logMessage("SQL Exception"
								+ sqlException.getMessage());

				Log.logMessage("Stack Trace: " + sqlException.getStackTrace());

			} catch (Exception e) {

				Log.logMessage("Exception" + e.getMessage());
				Log.logMessage("Stack Trace: " + e.getStackTrace());

			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}
		// When both tables have a minimum, the earlier of the two is kept: status < 0 means ts1 is
		// earlier, so ts1 is chosen, and otherwise ts2.
		if (ts1 != null && ts2 != null) {
			int status = ts1.compareTo(ts2);

			if (status == 0)
				dates = ts1.toString().substring(0, 19);
			if (status < 0)
				dates = ts1.toString().substring(0, 19);
			if (status > 0)
				dates = ts2.toString().substring(0, 19);
		} else {
			if (ts1 != null)
				dates = ts1.toString().substring(0, 19);
			else if (ts2 != null)
				dates = ts2.toString().substring(0, 19);
		}

		String d = null;

		if (dates != null) {
			// Splitting on "-" gives the year, the month, then "dd hh:mm:ss" as the third token;
			// the hasMoreTokens calls do not change what nextToken returns.
			StringTokenizer st = new StringTokenizer(dates, "-");
			st.hasMoreTokens();
			String yy = st.nextToken();
			st.hasMoreTokens();
			String mon = st.nextToken();
			st.hasMoreTokens();

			// The default tokenizer splits on whitespace, so the first token of "dd hh:mm:ss" is
			// the day.
			StringTokenizer st2 = new StringTokenizer(st.nextToken());

			st2.hasMoreTokens();
			String mdate = st2.nextToken();

			// Reorders the parts into month/day/year, which is the form
			// getCurrentSessionAdvisorRunsVector(fd, td) and the detector range methods parse.
			d = mon + "/" + mdate + "/" + yy;
		}
		return d;

	}

	/**
	 * Lists advisor MBean names across all runs, with no date or session filter, for a server or
	 * "All Servers" and a type or "All Types". Names come from autoclean_recomm and checks and are
	 * merged into one sorted set.
	 */
	public Vector getMbeanNameForAdvisor(String server_name, String mbean_type,
			Vector servers, Vector types) {

		Vector v_mBeanName = new Vector();
		TreeSet treeSetMBeanName = new TreeSet();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = null;
		sql = null;
		List list = new ArrayList();

		// The flag is written into the SQL as '1', so unlike the detector versions the bind list
		// starts straight with the server values.
		if (server_name.equalsIgnoreCase("All Servers")) {
			String serversInString = "('nothing')";
			if (servers.size() > 0) {

				serversInString = prepareInString(servers.size());
				list.addAll(servers);

			}

			if (mbean_type.equalsIgnoreCase("All Types")) {
				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());
					list.addAll(types);

				}

				// Both IN lists are spliced into the text, so the list holds the servers, then the
				// types, in that order.
				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString
						+ " and btype in "
						+ typesInString + " order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString
						+ " and btype in "
						+ typesInString + " order by bname";

			} else {

				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString + " and btype =? order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString + " and btype =? order by bname";

				list.add(mbean_type);

			}

		} else {

			if (mbean_type.equalsIgnoreCase("All Types")) {
				// server_name is put first because server_name_id =? comes before the btype IN
				// list.
				list.add(server_name);
				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());

					list.addAll(types);

				}
				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype in "
						+ typesInString + " order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype in "
						+ typesInString + " order by bname";

			} else {

				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? order by bname";

				list.add(server_name);
				list.add(mbean_type);

			}

		}

		conn = getConnection();
		if (conn != null) {

			try {

				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 1, list.get(i).toString());
				rs = pstmt.executeQuery();

				while (rs.next())

				{

					treeSetMBeanName.add(rs.getString(1));

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		conn = getConnection();

		if (conn != null) {

			try {

				String mbeanName = null;

				pstmt = conn.prepareStatement(query);
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 1, list.get(i).toString());
				rs = pstmt.executeQuery();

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
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		v_mBeanName.addAll(treeSetMBeanName);

		return v_mBeanName;

	}

	/**
	 * Same as the broader name lookup but limited to one session, with session_id compared to the
	 * parsed currentSession timestamp. The Timestamp is always the last bind value because the
	 * session test comes last in every statement.
	 */
	public Vector getCurrentSessionMbeanNameForAdvisor(String server_name,
			String mbean_type, Vector servers, Vector types,
			String currentSession) {
		Vector v_mBeanName = new Vector();
		TreeSet treeSetMBeanName = new TreeSet();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = null;
		sql = null;
		List list = new ArrayList();

		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentSessiontimestamp = dateParserUtil
				.parseTimestampString(currentSession);

		if (server_name.equalsIgnoreCase("All Servers")) {
			String serversInString = "('nothing')";
			if (servers.size() > 0) {

				serversInString = prepareInString(servers.size());
				list.addAll(servers);

			}

			if (mbean_type.equalsIgnoreCase("All Types")) {
				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());

					list.addAll(types);

				}

				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString
						+ " and btype in "
						+ typesInString
						+ " and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString
						+ " and btype in "
						+ typesInString
						+ " and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				// If currentSession does not parse, a null is bound here with setObject.
				list.add(currentSessiontimestamp);

			} else {

				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString
						+ " and btype =? and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id in "
						+ serversInString
						+ " and btype =? and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				list.add(mbean_type);
				list.add(currentSessiontimestamp);

			}

		} else {

			if (mbean_type.equalsIgnoreCase("All Types")) {
				list.add(server_name);
				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());

					list.addAll(types);

				}
				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype in "
						+ typesInString
						+ " and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype in "
						+ typesInString
						+ " and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				// Bind order in this branch is server, types, session, matching server_name_id =?,
				// the btype IN list, then the session test.
				list.add(currentSessiontimestamp);

			} else {

				sql = "select distinct bname from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				query = "select distinct bname from domain_info d,checks ac where d.dt=ac.dt and d.flag='1'and server_name_id =? and btype =? and "
						+ prepareDateString("ac.session_id")
						+ "=? order by bname";

				list.add(server_name);
				list.add(mbean_type);
				list.add(currentSessiontimestamp);

			}

		}

		conn = getConnection();
		if (conn != null) {

			try {

				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < list.size(); i++)
					pstmt.setObject(i + 1, list.get(i));
				rs = pstmt.executeQuery();

				while (rs.next())

				{

					treeSetMBeanName.add(rs.getString(1));

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		conn = getConnection();

		if (conn != null) {

			try {

				String mbeanName = null;

				pstmt = conn.prepareStatement(query);
				for (int i = 0; i < list.size(); i++)
					pstmt.setObject(i + 1, list.get(i));
				rs = pstmt.executeQuery();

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
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		v_mBeanName.addAll(treeSetMBeanName);

		return v_mBeanName;
	}

	/**
	 * Lists advisor MBean types for one session across a server or "All Servers", merged from
	 * autoclean_recomm and checks. Placeholders are set one by one rather than from a list, so
	 * their indexes depend on how many servers were given.
	 */
	public Vector getCurrentSessionMBeanTypeForAdvisor(String server_name,
			Vector servers, String currentSession) {

		TreeSet treeSetMBeanType = new TreeSet();
		Vector v_Mbean_type = new Vector();

		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentSessiontimestamp = dateParserUtil
				.parseTimestampString(currentSession);

		if (server_name.equalsIgnoreCase("All Servers")) {
			String serversInString = "('nothing')";
			if (servers.size() > 0)
				serversInString = prepareInString(servers.size());

			// The session test comes after the IN list, so its index shifts with the number of
			// servers.
			sql = "select distinct btype from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag=?  and server_name_id in "
					+ serversInString
					+ " and ac.session_id=? order by btype";

		} else {

			sql = "select distinct btype from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag=?and server_name_id =? and ac.session_id=? order by btype";

		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		conn = getConnection();
		if (conn != null) {

			try {

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "1");
				// With "All Servers" and, for example, 3 servers, the servers bind to 2, 3 and 4,
				// and the loop leaves i at 3, so the session binds to 3 + 2 = 5.
				if (server_name.equalsIgnoreCase("All Servers")
						&& servers.size() > 0) {
					int i = 0;
					for (i = 0; i < servers.size(); i++)
						pstmt.setString(i + 2, (String) servers.get(i));

					// i is declared outside the loop so its final value, the server count, can
					// place the session parameter just after the last server.
					pstmt.setTimestamp(i + 2, currentSessiontimestamp);

				} else {
					pstmt.setString(2, server_name);
					pstmt.setTimestamp(3, currentSessiontimestamp);
				}

				rs = pstmt.executeQuery();

				while (rs.next()) {

					treeSetMBeanType.add(rs.getString(1));

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		conn = getConnection();
		if (conn != null) {

			try {

				// The statement is rebuilt for checks, and the same index rules apply to its bind
				// values.
				if (server_name.equalsIgnoreCase("All Servers")) {
					String serversInString = "('nothing')";
					if (servers.size() > 0)
						serversInString = prepareInString(servers.size());

					sql = "select distinct btype from domain_info d,checks ac where d.dt=ac.dt and d.flag=? and server_name_id in "
							+ serversInString + " and ac.session_id=? order by btype";

				} else {

					sql = "select distinct btype from domain_info d,checks ac where d.dt=ac.dt and d.flag=? and server_name_id =? and ac.session_id=? order by btype";

				}

				String mBeanType = null;

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "1");
				if (server_name.equalsIgnoreCase("All Servers")
						&& servers.size() > 0) {
					int i = 0;
					for (i = 0; i < servers.size(); i++)
						pstmt.setString(i + 2, (String) servers.get(i));

					pstmt.setTimestamp(i + 2, currentSessiontimestamp);
				} else {

					pstmt.setString(2, server_name);
					pstmt.setTimestamp(3, currentSessiontimestamp);
				}

				rs = pstmt.executeQuery();

				while (rs.next()) {

					mBeanType = rs.getString(1);
					if (!treeSetMBeanType.contains(mBeanType))
						treeSetMBeanType.add(mBeanType);

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		v_Mbean_type.addAll(treeSetMBeanType);

		return v_Mbean_type;

	}

	/**
	 * Lists running servers that have advisor results for one session in autoclean_recomm, checks
	 * or generalchecks. Returns an empty Vector when currentSession does not parse.
	 */
	public Vector getCurrentSessionServersForAdvisor(String currentSession) {

		Vector serverVector = new Vector();

		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentSessiontimestamp = dateParserUtil
				.parseTimestampString(currentSession);

		if (currentSessiontimestamp != null) {
			TreeSet serverSet = new TreeSet();

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			String serverName = null;

			Vector allServers = new Vector();

			ServerRuntimeService serverRuntimeService = ServerRuntimeService
					.getInstance();
			allServers.addAll(serverRuntimeService.getRunningServersNames());

			conn = getConnection();

			if (conn != null) {
				try {
					// Filters on the result table's session_id; the join to domain_info only
					// enforces the advisor flag.
					sql = "select distinct server_name_id from domain_info d"
							+ ",autoclean_recomm ac where d.dt=ac.dt and d.flag=? and ac.session_id=?";

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, "1");
					pstmt.setTimestamp(2, currentSessiontimestamp);

					rs = pstmt.executeQuery();

					while (rs.next()) {
						serverName = rs.getString(1);
						if (allServers.contains(serverName))
							serverSet.add(serverName);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}
			}

			conn = getConnection();

			if (conn != null) {
				try {
					sql = "select distinct server_name_id from domain_info d,checks c "
							+ "where d.dt=c.dt and d.flag=? and c.session_id=?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, "1");
					pstmt.setTimestamp(2, currentSessiontimestamp);

					rs = pstmt.executeQuery();

					while (rs.next()) {
						serverName = rs.getString(1);
						if (allServers.contains(serverName)
								&& !serverSet.contains(serverName))
							serverSet.add(serverName);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}

			}
			conn = getConnection();

			if (conn != null) {
				try {
					sql = "select distinct server_name_id from domain_info d,generalchecks c where d.dt=c.dt and d.flag=? and c.session_id=?";

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, "1");
					pstmt.setTimestamp(2, currentSessiontimestamp);

					rs = pstmt.executeQuery();

					while (rs.next()) {
						serverName = rs.getString(1);
						if (allServers.contains(serverName)
								&& !serverSet.contains(serverName))
							serverSet.add(serverName);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the ResultSet "
											+ sqlException.getMessage());

						}
					}
					if (pstmt != null) {

						try {
							pstmt.close();
						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the preparedStatement "
											+ sqlException.getMessage());

						}

					}
					if (conn != null) {
						try {
							conn.close();

						} catch (SQLException sqlException) {
							Log
									.logMessage("Exception while closing the connection "
											+ sqlException.getMessage());

						}

					}

				}

			}

			serverVector.addAll(serverSet);

		}
		return serverVector;

	}

	/**
	 * Lists advisor MBean types across all runs for a server or "All Servers", merged from
	 * autoclean_recomm and checks, with no session or date filter.
	 */
	public Vector getMBeanTypeForAdvisor(String server_name, Vector servers) {

		TreeSet treeSetMBeanType = new TreeSet();
		Vector v_Mbean_type = new Vector();

		if (server_name.equalsIgnoreCase("All Servers")) {
			String serversInString = "('nothing')";
			if (servers.size() > 0)
				serversInString = prepareInString(servers.size());

			sql = "select distinct btype from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag=?"
					+ "and server_name_id in "
					+ serversInString
					+ " order by btype";

		} else {

			sql = "select distinct btype from domain_info d,autoclean_recomm ac where d.dt=ac.dt and d.flag=?"
					+ "and server_name_id =? order by btype";

		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		conn = getConnection();
		if (conn != null) {

			try {

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "1");
				// With "All Servers" and servers present, servers fill parameters 2 onward;
				// otherwise server_name goes to 2, which is the only placeholder left in the
				// single-server form.
				if (server_name.equalsIgnoreCase("All Servers")
						&& servers.size() > 0)
					for (int i = 0; i < servers.size(); i++)
						pstmt.setString(i + 2, (String) servers.get(i));

				else

					pstmt.setString(2, server_name);

				rs = pstmt.executeQuery();

				while (rs.next()) {

					treeSetMBeanType.add(rs.getString(1));

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		conn = getConnection();
		if (conn != null) {

			try {

				if (server_name.equalsIgnoreCase("All Servers")) {
					String serversInString = "('nothing')";
					if (servers.size() > 0)
						serversInString = prepareInString(servers.size());

					sql = "select distinct btype from domain_info d,checks ac where d.dt=ac.dt and d.flag=?"
							+ "and server_name_id in "
							+ serversInString
							+ " order by btype";

				} else {

					sql = "select distinct btype from domain_info d,checks ac where d.dt=ac.dt and d.flag=?"
							+ " and server_name_id =? order by btype";

				}

				String mBeanType = null;

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "1");
				if (server_name.equalsIgnoreCase("All Servers")
						&& servers.size() > 0)
					for (int i = 0; i < servers.size(); i++)
						pstmt.setString(i + 2, (String) servers.get(i));

				else

					pstmt.setString(2, server_name);

				rs = pstmt.executeQuery();

				while (rs.next()) {

					mBeanType = rs.getString(1);
					if (!treeSetMBeanType.contains(mBeanType))
						treeSetMBeanType.add(mBeanType);

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}

		v_Mbean_type.addAll(treeSetMBeanType);

		return v_Mbean_type;

	}

	/**
	 * Builds the period labels for the advisor time selector. "Current Session" is put first only
	 * when the running session already has advisor rows, and the other four labels are always
	 * added in a fixed order.
	 */
	public Vector getTimePeriodVectorForAdvisor() {
		Vector vector = new Vector();

		boolean currentrun = isAdvisorHaveCurrentSession();

		// Checking first keeps the choice from showing when the current session has nothing to
		// display.
		if (currentrun)
			vector.add("Current Session");

		vector.add("Today");
		vector.add("Last One Week");
		vector.add("Last One Month");
		vector.add("All Data");

		return vector;
	}

	/**
	 * Tells whether autoclean_recomm has any row whose session_id_num equals the engine's current
	 * session number. Rows in checks and generalchecks are not looked at.
	 */
	public boolean isAdvisorHaveCurrentSession() {
		boolean state = false;
		List list = new ArrayList();

		WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();

		sql = "select rl from autoclean_recomm where session_id_num=?";

		// The long session id is turned into its decimal text, for example 42 becomes "42",
		// because the helper takes bind values as a list.
		list.add(wlTuneEngine.getSessionIdInLong() + "");

		Set set = msu.getSingleColumnStringSet(sql, list);

		if (set.size() > 0)
			state = true;

		return state;

	}

	/**
	 * Detector version of the period labels, which shows "Current Session" only when
	 * isDetectorHaveCurrentSession finds rows.
	 */
	public Vector getTimePeriodVectorForDetector() {
		Vector vector = new Vector();

		boolean currentrun = isDetectorHaveCurrentSession();

		if (currentrun)
			vector.add("Current Session");

		vector.add("Today");
		vector.add("Last One Week");
		vector.add("Last One Month");
		vector.add("All Data");

		return vector;
	}

	/**
	 * Tells whether the current session has detector rows or detector-side checks rows (checkflag
	 * '0'), by joining two result sets and testing that the union is not empty.
	 */
	public boolean isDetectorHaveCurrentSession() {
		boolean state = false;
		List list = new ArrayList();

		WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();

		// detector is keyed by the numeric session_id_num, while checks below is keyed by
		// session_id, so the two queries take different session values from the engine.
		sql = "select rl from detector where session_id_num=?";
		list.add(wlTuneEngine.getSessionIdInLong() + "");

		Set set = msu.getSingleColumnStringSet(sql, list);

		// The bind list is cleared and refilled because the same list object would otherwise pass
		// the numeric id to this query as well.
		sql = "select rl from checks where session_id=? and checkflag='0'";
		list.clear();
		list.add(wlTuneEngine.getSessionID());

		Set checkSet = null;
		checkSet = msu.getSingleColumnStringSet(sql, list);

		// The checks ids are added into the set returned for detector, so either source alone is
		// enough to make the result true.
		if (checkSet != null && set != null)
			set.addAll(checkSet);

		if (set.size() > 0)
			state = true;

		return state;

	}

	/**
	 * Detector counterpart of getMinDateForAdvisor: the flag is bound to "0", and minimums are
	 * taken from detector and checks. The earlier of the two minimums is turned into MM/dd/yyyy in
	 * the same way.
	 */
	public String getMinDateForDetector(Vector servers) {

		List list = new ArrayList();
		String serversInString = "('nothing')";

		if (servers.size() > 0) {

			serversInString = prepareInString(servers.size());
			list.addAll(servers);

		}

		String sql = "select min(d.dt) from detector d, domain_info di  where d.dt=di.dt and di.flag=? and server_name_id in "
				+ serversInString;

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
				// The string "0" selects detector runs; servers bind from parameter 2, as in the
				// advisor version.
				pstmt.setString(1, "0");
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 2, list.get(i).toString());
				rs = pstmt.executeQuery();

				while (rs.next())
					ts1 = rs.getTimestamp(1);

			} catch (SQLException sqlException) {

				Log
						.logMessage("SQL Exception"
								+ sqlException.getMessage());

				Log.logMessage("Stack Trace: " + sqlException.getStackTrace());

			} catch (Exception e) {

				Log.logMessage("Exception" + e.getMessage());
				Log.logMessage("Stack Trace: " + e.getStackTrace());

			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}
		conn = getConnection();
		if (conn != null) {

			try {

				sql = "select min(d.dt) from checks d, domain_info di  where d.dt=di.dt and di.flag=? and server_name_id in "
						+ serversInString;

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "0");
				for (int i = 0; i < list.size(); i++)
					pstmt.setString(i + 2, list.get(i).toString());
				rs = pstmt.executeQuery();

				while (rs.next())

					ts2 = rs.getTimestamp(1);

			} catch (SQLException sqlException) {

				Log
						.logMessage("SQL Exception"
								+ sqlException.getMessage());

				Log.logMessage("Stack Trace: " + sqlException.getStackTrace());

			} catch (Exception e) {

				Log.logMessage("Exception" + e.getMessage());
				Log.logMessage("Stack Trace: " + e.getStackTrace());

			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}
				if (conn != null) {
					try {
						conn.close();

					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the connection "
										+ sqlException.getMessage());

					}

				}

			}

		}
		// As in the advisor version, a negative compareTo makes ts1, the earlier minimum, the one
		// kept.
		if (ts1 != null && ts2 != null) {
			int status = ts1.compareTo(ts2);

			if (status == 0)
				dates = ts1.toString().substring(0, 19);
			if (status < 0)
				dates = ts1.toString().substring(0, 19);
			if (status > 0)
				dates = ts2.toString().substring(0, 19);
		} else {
			if (ts1 != null)
				dates = ts1.toString().substring(0, 19);
			else if (ts2 != null)
				dates = ts2.toString().substring(0, 19);
		}

		String d = null;

		if (dates != null) {
			StringTokenizer st = new StringTokenizer(dates, "-");
			st.hasMoreTokens();
			String yy = st.nextToken();
			st.hasMoreTokens();
			String mon = st.nextToken();
			st.hasMoreTokens();

			StringTokenizer st2 = new StringTokenizer(st.nextToken());

			st2.hasMoreTokens();
			String mdate = st2.nextToken();

			d = mon + "/" + mdate + "/" + yy;
		}
		return d;

	}

	/**
	 * Lists detector run times (flag '0') recorded under the engine's current session, matched on
	 * domain_info.session_id.
	 */
	public Vector getDetectorRunsVectorForCurrentSession() {
		WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();
		Vector vector = new Vector();
		List list = new ArrayList();

		String query = null;

		query = "select distinct dt from domain_info where flag='0' and "
				+ prepareDateString("session_id") + "=? order by dt";

		// getSessionID is bound here, not the long form, because domain_info.session_id is matched
		// in the same way as checks.session_id elsewhere.
		list.add(wlTuneEngine.getSessionID());

		vector = msu.getSingleColumnStringVector(query, list);

		return vector;
	}

	/**
	 * Lists detector run times within a day range. fd and td must be MM/dd/yyyy and are widened to
	 * 00:00:00 and 23:59:59 as in the advisor range method.
	 */
	public Vector getDetectorRunsVector(String fd, String td) {

		Vector vector = new Vector();

		if (fd != null && td != null) {

			String mon_from = fd.substring(0, 2);
			String dat_from = fd.substring(3, 5);
			String yy_from = fd.substring(6, 10);
			String mon_to = td.substring(0, 2);
			String dat_to = td.substring(3, 5);
			String yy_to = td.substring(6, 10);

			fd = yy_from + "-" + mon_from + "-" + dat_from + " 00:00:00";
			td = yy_to + "-" + mon_to + "-" + dat_to + " 23:59:59";
			WLTuneEngine.getInstance();
			List list = new ArrayList();

			DateParserUtil dateParserUtil = new DateParserUtil();
			Timestamp fdtimestamp = dateParserUtil.parseTimestampString(fd);
			Timestamp tdtimestamp = dateParserUtil.parseTimestampString(td);

			String query = null;

			query = "select distinct dt from domain_info where flag='0' and "
					+ prepareDateString("dt") + " between ? and ? order by dt";
			list.add(fdtimestamp);
			list.add(tdtimestamp);
			vector = msu.getSingleColumnStringVector(query, list);
		}

		return vector;

	}

	/**
	 * Lists detector run times in the current session for any mix of server, type and MBean
	 * filters, where each "All ..." sentinel switches its filter to an IN list. Results from
	 * detector and checks are merged. Two bind lists are kept because the session is a Long for
	 * detector and the engine's session id for checks.
	 */
	public Vector getDetectorRunsVector(String server_name, String mbean_type,
			String mbean_name, Vector servers, Vector types, Vector names) {
		WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();
		Vector vector = new Vector();
		List list = new ArrayList();
		List checkList = new ArrayList();
		// Both lists start with the flag "0" and then get the same filter values in the same
		// order; only their last element differs.
		list.add("0");
		checkList.add("0");

		String query = null;

		// Each of the eight sentinel branches adds values in the order their placeholders appear:
		// server(s), type(s), name(s), session.
		if (server_name.equalsIgnoreCase("All Servers")) {
			String serversInString = "('nothing')";

			if (servers.size() > 0) {

				serversInString = prepareInString(servers.size());
				list.addAll(servers);
				checkList.addAll(servers);

			}

			if (mbean_type.equalsIgnoreCase("All Types")) {

				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());
					list.addAll(types);
					checkList.addAll(types);

				}

				if (mbean_name.equalsIgnoreCase("All MBeans")) {

					String namesInString = "('nothing')";
					if (names.size() > 0) {

						namesInString = prepareInString(names.size());
						list.addAll(names);
						checkList.addAll(names);

					}

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id in "
							+ serversInString
							+ " and t.mbean_type in "
							+ typesInString
							+ " and d.mbean_name in "
							+ namesInString
							+ " and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=?  and "
							+ " server_name_id in "
							+ serversInString
							+ " and btype in "
							+ typesInString
							+ " and bname in "
							+ namesInString
							+ "  and c.session_id=? and checkflag='0' order by c.dt desc";

					// detector is filtered on session_id_num, so a Long is bound, while checkList
					// gets the session id that matches checks.session_id.
					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(wlTuneEngine.getSessionID());

				} else {

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=?  and d.server_name_id in "
							+ serversInString
							+ " and t.mbean_type in "
							+ typesInString
							+ " and d.mbean_name =? and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=?  and "
							+ " server_name_id in "
							+ serversInString
							+ " and btype in "
							+ typesInString
							+ " and bname =?  and c.session_id=? and checkflag='0' order by c.dt desc";

					list.add(mbean_name);
					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(mbean_name);
					checkList.add(wlTuneEngine.getSessionID());
				}

			} else {

				if (mbean_name.equalsIgnoreCase("All MBeans")) {

					list.add(mbean_type);
					checkList.add(mbean_type);
					String namesInString = "('nothing')";
					if (names.size() > 0) {

						namesInString = prepareInString(names.size());
						list.addAll(names);
						checkList.addAll(names);

					}

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=?  and d.server_name_id in "
							+ serversInString
							+ " and t.mbean_type =? and d.mbean_name in "
							+ namesInString
							+ " and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=?  and"
							+ "  server_name_id in "
							+ serversInString
							+ " and btype =? and bname in "
							+ namesInString
							+ "  and c.session_id=? and checkflag='0' order by c.dt desc";

					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(wlTuneEngine.getSessionID());

				} else {

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=?  and d.server_name_id in "
							+ serversInString
							+ " and t.mbean_type =? and d.mbean_name =? and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=?  and"
							+ "  server_name_id in "
							+ serversInString
							+ " and btype =? and bname =?  and c.session_id=? and checkflag='0' order by c.dt desc";

					list.add(mbean_type);
					checkList.add(mbean_type);
					list.add(mbean_name);
					checkList.add(mbean_name);
					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(wlTuneEngine.getSessionID());
				}
			}

		}

		else {

			if (mbean_type.equalsIgnoreCase("All Types")) {

				list.add(server_name);
				checkList.add(server_name);

				String typesInString = "('nothing')";
				if (types.size() > 0) {

					typesInString = prepareInString(types.size());
					list.addAll(types);
					checkList.addAll(types);
				}

				if (mbean_name.equalsIgnoreCase("All MBeans")) {

					String namesInString = "('nothing')";
					if (names.size() > 0) {

						namesInString = prepareInString(names.size());
						list.addAll(names);
						checkList.addAll(names);
					}

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=?  and d.server_name_id =? and t.mbean_type in "
							+ typesInString
							+ " and d.mbean_name in "
							+ namesInString
							+ " and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=?  and"
							+ "  server_name_id =? and btype in "
							+ typesInString
							+ " and bname in "
							+ namesInString
							+ "  and c.session_id=? and checkflag='0' order by c.dt desc";

					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(wlTuneEngine.getSessionID());

				} else {

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=?  and d.server_name_id =? and t.mbean_type in "
							+ typesInString
							+ " and d.mbean_name =? and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and"
							+ "  server_name_id =? and btype in "
							+ typesInString
							+ " and bname =?  and c.session_id=? and checkflag='0' order by c.dt desc";

					list.add(mbean_name);
					checkList.add(mbean_name);
					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(wlTuneEngine.getSessionID());
				}
			} else {

				if (mbean_name.equalsIgnoreCase("All MBeans")) {

					list.add(server_name);
					checkList.add(server_name);
					list.add(mbean_type);
					checkList.add(mbean_type);

					String namesInString = "('nothing')";
					if (names.size() > 0) {

						namesInString = prepareInString(names.size());
						list.addAll(names);
						checkList.addAll(names);
					}

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=?  and d.server_name_id =? and t.mbean_type =? and d.mbean_name in "
							+ namesInString
							+ " and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and"
							+ "  server_name_id =? and btype =? and bname in "
							+ namesInString
							+ "  and c.session_id=? and checkflag='0' order by c.dt desc";

					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(wlTuneEngine.getSessionID());

				} else {

					sql = "select distinct d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t, domain_info di"
							+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id =? and t.mbean_type =? and d.mbean_name =? and d.session_id_num=? order by d.dt desc";

					query = "select distinct c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and"
							+ "  server_name_id =? and btype =? and bname =?  and c.session_id=? and checkflag='0' order by c.dt desc";

					list.add(server_name);
					checkList.add(server_name);
					list.add(mbean_type);
					checkList.add(mbean_type);
					list.add(mbean_name);
					checkList.add(mbean_name);
					list.add(new Long(wlTuneEngine.getSessionIdInLong()));
					checkList.add(wlTuneEngine.getSessionID());

				}

			}
		}

		// The helper binds list in order against sql, the detector statement, and returns dt
		// values as strings.
		vector = msu.getSingleColumnStringVector(sql, list);

		// Merging through a TreeSet drops runs found in both tables and sorts the result
		// ascending, so the SQL "order by ... desc" does not carry through to the result.
		TreeSet ts = new TreeSet();
		ts.addAll(vector);

		ts.addAll(msu.getSingleColumnStringVector(query, checkList));

		vector.clear();
		vector.addAll(ts);

		return vector;

	}

	/**
	 * Like the session form but over a range: detector rows are limited by session_id_num between
	 * from and to, and checks rows by session_id between the two day-range timestamps built from
	 * fd and td. Returns an empty Vector when either date does not parse.
	 */
	public Vector getDetectorRunsVector(String server_name, String mbean_type,
			String mbean_name, long from, long to, String fd, String td,
			Vector servers, Vector types, Vector names) {

		Vector vector = new Vector();

		Timestamp fdtimestamp = null;
		Timestamp tdtimestamp = null;

		if (fd != null && td != null) {

			String mon_from = fd.substring(0, 2);
			String dat_from = fd.substring(3, 5);
			String yy_from = fd.substring(6, 10);
			String mon_to = td.substring(0, 2);
			String dat_to = td.substring(3, 5);
			String yy_to = td.substring(6, 10);

			fd = yy_from + "-" + mon_from + "-" + dat_from + " 00:00:00";
			td = yy_to + "-" + mon_to + "-" + dat_to + " 23:59:59";

			DateParserUtil dateParserUtil = new DateParserUtil();
			fdtimestamp = dateParserUtil.parseTimestampString(fd);
			tdtimestamp = dateParserUtil.parseTimestampString(td);

		}

		// Both dates must parse, since the checks statement always ends with a BETWEEN on them.
		if (fdtimestamp != null && tdtimestamp != null) {

			List list = new ArrayList();
			List checkList = new ArrayList();
			list.add("0");
			checkList.add("0");

			String query = null;

			if (server_name.equalsIgnoreCase("All Servers")) {
				String serversInString = "('nothing')";

				if (servers.size() > 0) {

					serversInString = prepareInString(servers.size());
					list.addAll(servers);
					checkList.addAll(servers);

				}

				if (mbean_type.equalsIgnoreCase("All Types")) {

					String typesInString = "('nothing')";
					if (types.size() > 0) {

						typesInString = prepareInString(types.size());
						list.addAll(types);
						checkList.addAll(types);

					}

					if (mbean_name.equalsIgnoreCase("All MBeans")) {

						String namesInString = "('nothing')";
						if (names.size() > 0) {

							namesInString = prepareInString(names.size());
							list.addAll(names);
							checkList.addAll(names);

						}

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id in "
								+ serversInString
								+ " and t.mbean_type in "
								+ typesInString
								+ " and d.mbean_name in "
								+ namesInString
								+ " and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=?  and server_name_id in "
								+ serversInString
								+ " and btype in "
								+ typesInString
								+ " and bname in "
								+ namesInString
								+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						// from and to bound as Longs close the detector statement, and the two
						// Timestamps close the checks statement; the other values are the same in
						// both lists.
						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);
					}

					else {

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id in "
								+ serversInString
								+ " and t.mbean_type in "
								+ typesInString
								+ " and d.mbean_name =? and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and server_name_id in "
								+ serversInString
								+ " and btype in "
								+ typesInString
								+ " and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						list.add(mbean_name);
						checkList.add(mbean_name);
						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);

					}

				} else {

					if (mbean_name.equalsIgnoreCase("All MBeans")) {

						list.add(mbean_type);
						checkList.add(mbean_type);
						String namesInString = "('nothing')";

						if (names.size() > 0) {

							namesInString = prepareInString(names.size());
							list.addAll(names);
							checkList.addAll(names);

						}

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id in "
								+ serversInString
								+ " and t.mbean_type =? and d.mbean_name in "
								+ namesInString
								+ " and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and server_name_id in "
								+ serversInString
								+ " and btype =? and bname in "
								+ namesInString
								+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);

					} else {

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id in "
								+ serversInString
								+ " and t.mbean_type =? and d.mbean_name =? and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and server_name_id in "
								+ serversInString
								+ " and btype =? and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						list.add(mbean_type);
						checkList.add(mbean_type);
						list.add(mbean_name);
						checkList.add(mbean_name);
						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);

					}
				}

			}

			else {

				if (mbean_type.equalsIgnoreCase("All Types")) {

					list.add(server_name);
					checkList.add(server_name);
					String typesInString = "('nothing')";
					if (types.size() > 0) {

						typesInString = prepareInString(types.size());
						list.addAll(types);
						checkList.addAll(types);

					}

					if (mbean_name.equalsIgnoreCase("All MBeans")) {
						String namesInString = "('nothing')";

						if (names.size() > 0) {

							namesInString = prepareInString(names.size());
							list.addAll(names);
							checkList.addAll(names);

						}

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id =? and t.mbean_type in "
								+ typesInString
								+ " and d.mbean_name in "
								+ namesInString
								+ " and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and server_name_id =? and btype in "
								+ typesInString
								+ " and bname in "
								+ namesInString
								+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);

					} else {

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id =? and t.mbean_type in "
								+ typesInString
								+ " and d.mbean_name =? and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and server_name_id =? and btype in "
								+ typesInString
								+ " and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						list.add(mbean_name);
						checkList.add(mbean_name);
						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);

					}
				} else {

					if (mbean_name.equalsIgnoreCase("All MBeans")) {

						list.add(server_name);
						checkList.add(server_name);
						list.add(mbean_type);
						checkList.add(mbean_type);

						String namesInString = "('nothing')";

						if (names.size() > 0) {

							namesInString = prepareInString(names.size());
							list.addAll(names);
							checkList.addAll(names);

						}

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id =? and t.mbean_type =? and d.mbean_name in "
								+ namesInString
								+ " and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and server_name_id =? and btype =? and bname in "
								+ namesInString
								+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);

					}

					else {

						sql = "select d.dt from detector d,runtime_mbean_properties r,runtime_mbean_types t,domain_info di"
								+ " where d.mbean_prop_rl=r.rl and r.mbean_type_rl=t.rl and d.dt=di.dt and di.flag=? and d.server_name_id =? and t.mbean_type =? and d.mbean_name =? and d.session_id_num between ? and ? order by d.dt desc";

						query = "select c.dt from checks c, domain_info di  where c.dt=di.dt and di.flag=? and server_name_id =? and btype =? and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";

						list.add(server_name);
						checkList.add(server_name);
						list.add(mbean_type);
						checkList.add(mbean_type);
						list.add(mbean_name);
						checkList.add(mbean_name);
						list.add(new Long(from));
						list.add(new Long(to));
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);

					}

				}
			}

			// These statements have no distinct, so a time repeated across property rows comes
			// back many times; the TreeSet below keeps one copy of each.
			vector = msu.getSingleColumnStringVector(sql, list);

			TreeSet ts = new TreeSet();
			ts.addAll(vector);

			ts.addAll(msu.getSingleColumnStringVector(query, checkList));

			vector.clear();
			vector.addAll(ts);

		}

		return vector;

	}

	/**
	 * Adds up domain_info.check_points over the given detector runs and returns the total as text;
	 * for example runs storing 4 and 6 give "10", and no matching rows give "0".
	 */
	public String getDetectorMBeanCheckPointCount(List listOFRuns) {

		String mbeanCheckCount = null;

		// Builds one "dt=?" test per run joined by "or"; for two runs the clause is "(dt=?or
		// dt=?)".
		String sql = "select check_points from domain_info where flag='0' and "
				+ prepareInStringForDates(dateString("dt"), listOFRuns.size());

		DateParserUtil dateParserUtil = new DateParserUtil();

		List listrun = new ArrayList();
		for (int i = 0; i < listOFRuns.size(); i++) {
			// Each run string is cut to its first 19 characters, "yyyy-MM-dd HH:mm:ss", which
			// drops fractional seconds before parsing, so every entry must be at least that long.
			listrun.add(dateParserUtil.parseTimestampString(listOFRuns.get(i)
					.toString().substring(0, 19)));
		}

		List resultlist = msu.getSingleColumnStringList(sql, listrun);

		int count = 0;
		// Each check_points value must be integer text, or parseInt throws and the method ends
		// with no count.
		for (int i = 0; i < resultlist.size(); i++) {

			count += Integer.parseInt(resultlist.get(i).toString());

		}

		mbeanCheckCount = count + "";

		return mbeanCheckCount;

	}

	/**
	 * Returns the configured servers, running or not, that have at least one detector row, as a
	 * sorted set of names.
	 */
	public Set getServersForDetectorSet() {
		String sql = "select server_name_id from detector";
		Set servers = new TreeSet();

		servers = msu.getSingleColumnStringSet(sql);

		Collection<ServerInfo> serversn = new TreeSet<ServerInfo>();

		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();

		// Every configured server is listed, not only the running ones, so stopped servers that
		// have detector data are included.
		serversn = serverRuntimeService.getAllServers();

		Set serversWithData = new TreeSet();

		Iterator iter = serversn.iterator();

		while (iter.hasNext()) {
			// A server is matched by its toString, which must therefore equal the server_name_id
			// stored in detector.
			String serverName = iter.next().toString();
			if (servers.contains(serverName))
				serversWithData.add(serverName);
		}

		return serversWithData;
	}

	/**
	 * Returns its argument unchanged; the callers pass a column name through it before building
	 * the date tests.
	 */
	public String dateString(String dat) {
		String str = "";
		str = dat;
		return str;
	}

	/**
	 * Builds a parenthesised OR of equality tests on var with one placeholder each; for example
	 * ("dt", 3) gives "(dt=?or dt=?or dt=?)". A size of zero or less gives a single space.
	 */
	public String prepareInStringForDates(String var, int size) {

		String inString = " ";
		if (size > 0) {
			// The first test comes without "or" and the loop starts at 1, so size n gives exactly
			// n placeholders.
			inString = "(" + var + "=?";

			for (int i = 1; i < size; i++)
				inString += "or " + var + "=?";

			inString += ")";
			return inString;

		} else
			return inString;

	}

	/**
	 * Lists the detector MBean types recorded for one server in the given runs, newest detector
	 * row first and with repeats removed. The run dates bind first and the server last, following
	 * the order of the clauses.
	 */
	public List getDetectorBeanTypeList(String server, List listForRuns) {
		String sql = "select a.mbean_type from runtime_mbean_types a,"
				+ "runtime_mbean_properties b, detector c where "
				+ prepareInStringForDates(dateString("dt"), listForRuns.size())
				+ " and c.server_name_id=? and c.mbean_prop_rl=b.rl and "
				+ "b.mbean_type_rl = a.rl order by c.RL desc";

		DateParserUtil dateParserUtil = new DateParserUtil();
		List list = new ArrayList();

		// Run strings are cast to String and cut to 19 characters before parsing, so listForRuns
		// must hold strings at least that long.
		if (listForRuns.size() > 0) {
			Iterator it = listForRuns.iterator();
			while (it.hasNext()) {
				String singleRun = (String) it.next();
				list.add(dateParserUtil.parseTimestampString(singleRun
						.substring(0, 19)));
			}
		}
		// The server goes after all the dates because c.server_name_id=? comes after the OR group
		// in the SQL.
		list.add(server);

		List typeList = new ArrayList();
		typeList = msu.getSingleColumnStringList(sql, list);

		List newTypeList = new ArrayList();

		Iterator itr = typeList.iterator();

		// Keeps the first time each type appears, so the "order by c.RL desc" order carries
		// through, unlike in the TreeSet-based methods.
		while (itr.hasNext()) {
			String str = (String) itr.next();
			if (!newTypeList.contains(str))
				newTypeList.add(str);
		}
		return newTypeList;

	}

	/**
	 * Returns detector rows for one server and type across the given runs: MBean name, property,
	 * value, trigger type and dt, newest first. Bind order is the run dates, then server, then
	 * type.
	 */
	public List getDetectorAllBeansDataList(String server, String type,
			List listForRuns) {

		String sql = "select  a.mbean_name,b.property,a.property_value,"
				+ "a.trigger_type,a.dt from detector a, runtime_mbean_properties b,"
				+ " runtime_mbean_types c where "
				+ prepareInStringForDates(dateString("dt"), listForRuns.size())
				+ " and a.server_name_id=? and"
				+ " a.mbean_prop_rl=b.rl and b.mbean_type_rl = c.rl and "
				+ "c.mbean_type=? order by a.rl desc";

		DateParserUtil dateParserUtil = new DateParserUtil();

		List list = new ArrayList();

		if (listForRuns.size() > 0) {
			Iterator it = listForRuns.iterator();
			while (it.hasNext()) {
				String singleRun = (String) it.next();
				list.add(dateParserUtil.parseTimestampString(singleRun
						.substring(0, 19)));
			}
		}
		list.add(server);
		list.add(type);

		// The helper returns one entry per row holding the five selected columns in select order.
		return msu.getMultiColumnObjectList(sql, list);

	}

	/**
	 * Same as getDetectorAllBeansDataList with an added MBean name filter, bound last after server
	 * and type.
	 */
	public List getDetectorSelectedBeanDataList(String server, String type,
			String name, List listForRuns) {

		String sql = "select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt from detector a,"
				+ " runtime_mbean_properties b, runtime_mbean_types c where "
				+ prepareInStringForDates(dateString("dt"), listForRuns.size())
				+ " and a.server_name_id=? and a.mbean_prop_rl=b.rl and  "
				+ "b.mbean_type_rl = c.rl and c.mbean_type=? and a.mbean_name=? "
				+ "order by a.rl desc";

		DateParserUtil dateParserUtil = new DateParserUtil();

		List list = new ArrayList();

		if (listForRuns.size() > 0) {
			Iterator it = listForRuns.iterator();
			while (it.hasNext()) {
				String singleRun = (String) it.next();
				list.add(dateParserUtil.parseTimestampString(singleRun
						.substring(0, 19)));
			}
		}
		list.add(server);
		list.add(type);
		list.add(name);

		return msu.getMultiColumnObjectList(sql, list);

	}

	/**
	 * Deletes advisor results for the given sessions: every matching autoclean_recomm row, plus
	 * checks and generalchecks rows with checkflag '1'. Returns the sum of the three update
	 * counts.
	 */
	public int clearAdvisor(List sessions) {

		int no = 0;
		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentSessiontimestamp = null;
		sql = "delete from autoclean_recomm where ";
		// Adds one "session_id=? OR " for each session but the last, and then the final test;
		// three sessions give three placeholders joined by OR.
		for (int i = 0; i < sessions.size() - 1; i++)
			sql += "session_id=? OR ";
		sql += "session_id=?";

		List list = new ArrayList();
		Iterator iter = sessions.iterator();
		while (iter.hasNext()) {

			String sess = (String) iter.next();
			currentSessiontimestamp = dateParserUtil
					.parseTimestampString(sess);

			list.add(currentSessiontimestamp);
		}
		no = msu.runExecuteUpdate(sql, list);

		int no2 = 0;
		// The OR group is parenthesised so that "and checkflag='1'" applies to all of it, leaving
		// detector-side rows (checkflag '0') in place.
		sql = "delete from checks where (";
		for (int i = 0; i < sessions.size() - 1; i++)
			sql += "session_id=? OR ";
		sql += "session_id=?) and checkflag='1'";

		list = new ArrayList();
		Iterator iter1 = sessions.iterator();
		while (iter1.hasNext()) {

			String sess = (String) iter1.next();
			currentSessiontimestamp = dateParserUtil
					.parseTimestampString(sess);

			list.add(currentSessiontimestamp);
		}
		no2 = msu.runExecuteUpdate(sql, list);

		int no3 = 0;
		sql = "delete from generalchecks where (";
		for (int i = 0; i < sessions.size() - 1; i++)
			sql += "session_id=? OR ";
		sql += "session_id=?) and checkflag='1'";

		list = new ArrayList();
		Iterator iter2 = sessions.iterator();
		while (iter2.hasNext()) {

			String sess = (String) iter2.next();
			currentSessiontimestamp = dateParserUtil
					.parseTimestampString(sess);

			list.add(currentSessiontimestamp);
		}
		no3 = msu.runExecuteUpdate(sql, list);

		// For example 4 autoclean_recomm rows, 2 checks rows and 0 generalchecks rows make 6.
		no += no2 + no3;

		return no;

	}

	/**
	 * Deletes detector results for the given sessions on one server: detector rows, plus checks
	 * and generalchecks rows with checkflag '0'. Returns the total number of rows deleted.
	 */
	public int clearDetector(List sessions, String server) {

		int no = 0;
		int no2 = 0;
		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentSessiontimestamp = null;
		sql = "delete from detector where (";
		for (int i = 0; i < sessions.size() - 1; i++)
			sql += "session_id=? OR ";
		// The server placeholder comes after the session group, which is why server is added to
		// each list after the timestamps.
		sql += "session_id=?) AND server_name_id=?";

		List list = new ArrayList();
		Iterator iter = sessions.iterator();
		while (iter.hasNext()) {

			String sess = (String) iter.next();
			currentSessiontimestamp = dateParserUtil
					.parseTimestampString(sess);

			list.add(currentSessiontimestamp);
		}
		list.add(server);
		no = msu.runExecuteUpdate(sql, list);

		sql = "delete from checks where (";
		for (int i = 0; i < sessions.size() - 1; i++)
			sql += "session_id=? OR ";
		// checkflag='0' keeps advisor-side checks rows from being removed by a detector clear.
		sql += "session_id=?) AND server_name_id=? and checkflag='0'";

		list = new ArrayList();
		Iterator iter1 = sessions.iterator();
		while (iter1.hasNext()) {

			String sess = (String) iter1.next();
			currentSessiontimestamp = dateParserUtil
					.parseTimestampString(sess);

			list.add(currentSessiontimestamp);
		}
		list.add(server);
		no2 = msu.runExecuteUpdate(sql, list);

		int no3 = 0;
		sql = "delete from generalchecks where (";
		for (int i = 0; i < sessions.size() - 1; i++)
			sql += "session_id=? OR ";
		sql += "session_id=?) AND server_name_id=? and checkflag='0'";

		list = new ArrayList();
		Iterator iter2 = sessions.iterator();
		while (iter2.hasNext()) {

			String sess = (String) iter2.next();
			currentSessiontimestamp = dateParserUtil
					.parseTimestampString(sess);

			list.add(currentSessiontimestamp);
		}
		list.add(server);
		no3 = msu.runExecuteUpdate(sql, list);

		no += no2 + no3;

		return no;

	}

	/**
	 * Deletes intelli_check rows for the given sessions on one server, binding the session
	 * timestamps in order and the server last, and returns the update count.
	 */
	public int clearIntelliCheck(List sessions, String server) {

		int no = 0;
		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp currentSessiontimestamp = null;
		sql = "delete from intelli_check where (";
		for (int i = 0; i < sessions.size() - 1; i++)
			sql += "session_id=? OR ";
		sql += "session_id=?) AND server_name_id=?";

		List list = new ArrayList();
		Iterator iter = sessions.iterator();
		while (iter.hasNext()) {

			String sess = (String) iter.next();
			currentSessiontimestamp = dateParserUtil
					.parseTimestampString(sess);

			list.add(currentSessiontimestamp);
		}
		list.add(server);
		no = msu.runExecuteUpdate(sql, list);

		return no;

	}

	/**
	 * Collects the session ids that have advisor results in any of the three advisor tables;
	 * checks and generalchecks count only rows with checkflag '1'.
	 */
	public Set getAllSessionsForAdvisor() {
		sql = "select distinct c.session_id from autoclean_recomm c, domain_info d where d.dt=c.dt and d.flag='1'";
		Set sessions = msu.getSingleColumnStringSet(sql);
		sql = "select distinct c.session_id from checks c, domain_info d  "
				+ "where d.dt=c.dt and d.flag='1' and c.checkflag='1'";
		Set checkSessions = msu.getSingleColumnStringSet(sql);
		sql = "select distinct c.session_id from generalchecks c, domain_info d  "
				+ "where d.dt=c.dt and d.flag='1' and c.checkflag='1'";
		Set gcheckSessions = msu.getSingleColumnStringSet(sql);
		// Merges into the set from the first query, so the returned set is the one the helper
		// produced for autoclean_recomm with the other ids added.
		sessions.addAll(checkSessions);
		sessions.addAll(gcheckSessions);
		return sessions;
	}

	/**
	 * Returns running servers that appear in session_info, in the order the running-server list
	 * gives them rather than sorted.
	 */
	public Vector getServersForWeblogicAnalyzer() {
		sql = "select distinct server_name from session_info";
		Vector servers = new Vector();
		servers = msu.getSingleColumnStringVector(sql);
		Vector allServers = new Vector();

		ServerRuntimeService serverRuntimeService = ServerRuntimeService
				.getInstance();
		allServers.addAll(serverRuntimeService.getRunningServersNames());
		Vector serversWithData = new Vector();
		// Walking the running list and testing the stored names keeps that list's order, and a
		// server stored but not running is left out.
		for (int i = 0; i < allServers.size(); i++) {

			if (servers.contains(allServers.get(i)))
				serversWithData.add(allServers.get(i));
		}

		return serversWithData;
	}

	/**
	 * Collects the session ids of detector runs (flag '0') for one server from detector, checks
	 * and generalchecks. All three queries use one connection, so the ids come back in a HashSet
	 * with no defined order.
	 */
	public Set getAllSessionsForDetector1(String server) {
		String sql1 = null;
		String sql2 = null;
		sql = "select distinct c.session_id from detector c, domain_info d "
				+ " where d.dt=c.dt and d.flag='0' and server_name_id=?";
		sql1 = "select distinct c.session_id from checks c, domain_info d"
				+ " where d.dt=c.dt and d.flag='0' and server_name_id=? and "
				+ " checkflag='0'";
		sql2 = "select distinct c.session_id from generalchecks c, domain_info d"
				+ " where d.dt=c.dt and d.flag='0' and server_name_id=? and "
				+ " checkflag='0'";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		Set values = new HashSet();
		Connection conn = null;
		conn = getConnection();
		if (conn != null) {
			try {
				// All three statements are prepared and executed before any rows are read, so
				// their result sets are open at the same time on one connection.
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, server);
				rs = pstmt.executeQuery();
				pstmt1 = conn.prepareStatement(sql1);
				pstmt1.setString(1, server);
				rs1 = pstmt1.executeQuery();
				pstmt2 = conn.prepareStatement(sql2);
				pstmt2.setString(1, server);
				rs2 = pstmt2.executeQuery();
				// The null checks cannot be false here; executeQuery returns a result set or
				// throws.
				if (rs != null) {
					while (rs.next())
						values.add(rs.getString(1));
				}

				if (rs1 != null) {
					while (rs1.next())
						values.add(rs1.getString(1));
				}

				if (rs2 != null) {
					while (rs2.next())
						values.add(rs2.getString(1));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}

				if (rs1 != null) {
					try {
						rs1.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt1 != null) {

					try {
						pstmt1.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}

				if (rs2 != null) {
					try {
						rs2.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt2 != null) {

					try {
						pstmt2.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}

				// Closed last, after all three result sets and statements, because they depend on
				// this connection.
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}

		}

		return values;

	}

	/**
	 * Returns the distinct session ids stored in blackbox for one server, in a HashSet with no
	 * order.
	 */
	public Set getAllSessionsForBlackbox(String server) {
		sql = "select distinct session_id from blackbox where server_name_id=?";
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		Set values = new HashSet();
		Connection conn = null;
		conn = getConnection();
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, server);
				rs = pstmt.executeQuery();
				if (rs != null) {
					while (rs.next())
						values.add(rs.getString(1));
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}

				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}

		}

		return values;

	}

	/**
	 * Returns the session ids of mbean_property_values rows whose mbean_prop_identifier row
	 * (linked through mpi_rl) belongs to the server.
	 */
	public Set getAllSessionsForCustomAnalyzer(String server) {
		sql = "select distinct a.session_id from mbean_property_values a,mbean_prop_identifier b "
				+ "where  b.server_name_id=? and a.mpi_rl=b.rl";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Set values = new HashSet();
		conn = getConnection();
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, server);
				rs = pstmt.executeQuery();
				if (rs != null) {
					while (rs.next())
						values.add(rs.getString(1));
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}

				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}

		}

		return values;
	}

	/**
	 * Returns the session_info session ids for one server. The query has no distinct, and the
	 * HashSet removes repeats.
	 */
	public Set getAllSessionsForWebLogicAnalyzer(String server) {
		sql = "select session_id from session_info where server_name=?";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Set values = new HashSet();
		Connection conn = null;
		conn = getConnection();
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, server);
				rs = pstmt.executeQuery();
				if (rs != null) {
					while (rs.next())
						values.add(rs.getString(1));
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the ResultSet "
										+ sqlException.getMessage());

					}
				}
				if (pstmt != null) {

					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log
								.logMessage("Exception while closing the preparedStatement "
										+ sqlException.getMessage());

					}

				}

				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}

		}

		return values;
	}
}
