/*
 * Runs SQL against the DataSource fetched in the constructor, with one public method for each
 * result shape: a single string, one column as a Set, Vector or List of strings, all columns as a
 * Set or List of per-row string lists, an update count, or a batch. Every method follows the same
 * path. It borrows a connection, prepares the statement, binds the optional parameter list by
 * position starting at 1, and reads every value as a string. It then closes the result set,
 * statement and connection in that order from nested finally blocks. Errors are logged or printed
 * and never rethrown, so callers get null, an empty collection, 0 or false instead of an
 * exception. The only state shared across calls is the data source and the status text written by
 * testConnection.
 */
package com.telmezo.utils;

import com.telmezo.config.service.ApplicareProperties;

import java.io.IOException;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * The MySQLUtils class deals with all database transactions
 */
public class MySQLUtils
   
{

	/**
	 * Filled once by setEnv from ServiceLocator.getInstance() and used there to fetch the data
	 * source; no other method reads it.
	 */
	ServiceLocator sl = null;

	/**
	 * Source of every connection; when it is null each public method skips the database and
	 * returns its default: null, an empty collection, 0, false, or the error message in
	 * testConnection.
	 */
	DataSource ds = null;

	/**
	 * Status text that testConnection writes and returns; a single space marks success. As an
	 * instance field it keeps the result of the most recent test.
	 */
	private String message = " ";

	public MySQLUtils() {
		// Resolves the data source at construction so every method can simply test ds for null
		// instead of looking it up per call.
		setEnv();
	}

	private void setEnv() {

		sl = ServiceLocator.getInstance();
		ds = sl.getDataSource();

	}

	/**
	 * @return Returns the connection established status as String.
	 */
	public String testConnection() {

		// A connection counts as usable only if one can be borrowed and a Statement created on it;
		// no SQL is run. Every failure path sets the same error text, so callers compare the
		// result against the single-space success value.
		Connection conn = null;
		try {
			// get database connection
			if (ds != null) {
				conn = ds.getConnection();

			}
			if (conn != null) {
				Statement stmt = null;
				try {
					stmt = conn.createStatement();
					// Resets the field to the success marker so a failure message from an earlier
					// call does not remain.
					message = " ";
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
					message = "System is unable to establish the connection with database";
				} finally {
					closeStatement(stmt);					
				}
			} else {
				message = "System is unable to establish the connection with database";
			}
		} catch (Exception e) {
			message = "System is unable to establish the connection with database";
			e.printStackTrace();
		} finally {
			// Runs on every path, including when ds was null and conn was never assigned, which
			// closeConnection accepts.
			closeConnection(conn);
		}
		return message;
	}
	
	/**
	 * @param conn
	 *            Closes the connection with database
	 */
	private void closeConnection(Connection conn) {
		// All close helpers skip null and only print a SQLException, so they can be called from
		// finally blocks without throwing past them or hiding the method's result.
		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param rs
	 *            Closes the resultset
	 */
	private void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param st
	 *            Closes the Statement
	 */
	private void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param pstmt
	 *            Closes the prepared statement
	 */
	private void closePreparedStatement(PreparedStatement pstmt) {
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param sql,
	 *            param
	 * @return Returns a single String value for one executed query with one or
	 *         more where conditions. if the query is not having any where
	 *         condition the param should be passed as null.
	 */
	public String getSingleString(String sql, List param) {

		// Stays null when the data source is missing, when no row matches, or when any step fails,
		// so a null result cannot tell "no row" apart from "error". Only column 1 of the first row
		// is read, and any further rows are ignored.
		String string = null;
		Connection conn = null;
		ResultSet rs = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;

				try {
					if (conn != null) {

						pstat = conn.prepareStatement(sql);

						// JDBC parameter indexes start at 1. For param ["acme", 7] the loop binds
						// index 1 to "acme" and index 2 to 7, so the list order must match the
						// order of the ? markers in sql.
						int i = 1;
						try {
							for (Iterator iter = param.iterator(); iter
									.hasNext(); i++) {
								pstat.setObject(i, iter.next());
							}
						} catch (NullPointerException e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}

						rs = pstat.executeQuery();
						try {
							// rs.next() must be called before any value is read; with zero rows it
							// returns false and string stays null.
							if (rs != null && rs.next()) {
								string = rs.getString(1);

							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							// Closed here so the result set is released before the statement in
							// the next finally and the connection in the outermost one.
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);

			} finally {
				closeConnection(conn);
			}
		}
		return string;
	}
	/**
	 * @param sql,
	 *            param
	 * @return Returns a Set of values for one executed query with one or more
	 *         where conditions.
	 */

	public Set getSingleColumnStringSet(String sql, List param) {

		// HashSet drops duplicate values and loses row order, so rows a, b, a give {a, b}. Use the
		// List or Vector variant when order or repeats matter.
		Set values = new HashSet();
		ResultSet rs = null;
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						int i = 1;
						try {
							for (Iterator iter = param.iterator(); iter
									.hasNext(); i++) {
								pstat.setObject(i, iter.next());
							}
						} catch (NullPointerException e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}

						rs = pstat.executeQuery();
						
						try {
							if (rs != null) {
								// Only column 1 is collected; any extra selected columns are
								// ignored.
								while (rs.next()) {
									values.add(rs.getString(1));
								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}

					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}

			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return values;
	}
	/**
	 * @param sql,
	 *            param
	 * @return Returns a vector object for one executed query with one or more
	 *         where conditions.
	 */

	public Vector getSingleColumnStringVector(String sql, List param) {
		
		
		// Keeps every row in result order, duplicates included, the same as the List variant but
		// in a Vector.
		Vector v = new Vector();
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				
				

				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						int i = 1;
						try {
							for (Iterator iter = param.iterator(); iter
									.hasNext(); i++) {
								pstat.setObject(i, iter.next());
							}
						} catch (NullPointerException e) {
							Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}

						ResultSet rs = pstat.executeQuery();
						try {
							if (rs != null) {
								while (rs.next()) {
									v.add(rs.getString(1));

								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}

					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally
				{
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return v;
	}

	/**
	 * @param sql,
	 *            param
	 * @return Returns a List values for one executed query with one or more
	 *         where conditions.
	 */

	public List getSingleColumnStringList(String sql, List param) {

		// Rows are kept in the order the result set returns them, so rows a, b, a give [a, b, a].
		List values = new ArrayList();
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						int i = 1;
						try {
							for (Iterator iter = param.iterator(); iter
									.hasNext(); i++) {
								pstat.setObject(i, iter.next());
							}
						} catch (NullPointerException e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}

						ResultSet rs = pstat.executeQuery();
						try {
							if (rs != null) {
								while (rs.next()) {
									values.add(rs.getString(1));
								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return values;
	}
	/**
	 * @param sql,
	 *            param
	 * @return Returns a set of objects for one executed query with one or more
	 *         where conditions.
	 */
	public Set getMultiColumnObjectSet(String sql, List param) {

		// Each element is itself a List of one row's values as strings. Since List equality
		// compares elements in order, two rows with identical column values collapse into one
		// entry, and row order is lost.
		Set result = new HashSet();
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						int i = 1;
						try {
							for (Iterator iter = param.iterator(); iter
									.hasNext(); i++) {
								pstat.setObject(i, iter.next());
							}
						} catch (NullPointerException e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}

						ResultSet rs = pstat.executeQuery();
						int size = 0;
						try {
							if (rs != null) {
								ResultSetMetaData meta = rs.getMetaData();
								// The column count is read once from the metadata and sizes every
								// row list. For a query selecting id, name and city it is 3, so
								// each row becomes a 3-element list.
								size = meta.getColumnCount();
								for (; rs.next();) {
									List list = new ArrayList(size);
									for (int col = 1; col <= size; col++) {
										// Every column is fetched with getString whatever its SQL
										// type, so numbers and dates arrive as text and SQL NULL
										// becomes a null element.
										list.add(rs.getString(col));
									}
									result.add(list);
								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return result;
	}

	/**
	 * @param sql,
	 *            param
	 * @return Returns a List of object for one executed query with one or more
	 *         where conditions.
	 */
	public List getMultiColumnObjectList(String sql, List param) {

		// Uses the same row-to-list conversion as the Set variant but keeps every row in order.
		// Two result rows of three columns give a list of two 3-element lists, with duplicates
		// preserved.
		List result = new ArrayList();
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						int i = 1;
						try {
							for (Iterator iter = param.iterator(); iter
									.hasNext(); i++) {
								pstat.setObject(i, iter.next());
							}
						} catch (NullPointerException e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}

						ResultSet rs = pstat.executeQuery();
						int size = 0;
						try {
							if (rs != null) {
								ResultSetMetaData meta = rs.getMetaData();
								size = meta.getColumnCount();
								for (; rs.next();) {
									List list = new ArrayList(size);
									for (int col = 1; col <= size; col++) {
										list.add(rs.getString(col));
									}
									result.add(list);
								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return result;
	}

	/**
	 * @param sql,
	 *            param
	 * @return Returns a int value for one executed query with one or more where
	 *         conditions.
	 */
	public int runExecuteUpdate(String sql, List param) {
		// Holds the affected-row count from executeUpdate and stays 0 if the data source is
		// missing or anything fails, so a 0 result also covers errors.
		int rowCount = 0;
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {

					if (conn != null) {
						Log.logMessage("Inside runExecuteUpdate 1. Connection !# null");
						pstat = conn.prepareStatement(sql);
						Log.logMessage("Inside runExecuteUpdate 2. pstatement created. ");
						int i = 1;

						// Unlike the query methods, binding has no catch of its own. A null param
						// throws here, the exception is caught below, and the statement never
						// runs, so pass an empty list when sql has no placeholders.
						for (Iterator iter = param.iterator(); iter.hasNext(); i++) {
							pstat.setObject(i, iter.next());
						}

						// Runs in the connection's current commit mode; this method never changes
						// auto-commit.
						rowCount = pstat.executeUpdate();

					}

				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return rowCount;
	}
	/**
	 * @param sql,
	 *            param
	 * @return void Executes a batch for one executed query with one or more
	 *         where conditions.
	 */

	public void runExecuteBatchUpdateForMultipleParams(String sql, List param) {
		List innerList = null;
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						// Each element of param is one row of values, itself a List bound to
						// markers 1..n. For [[1, "a"], [2, "b"]] the statement is queued twice,
						// first with (1, "a") and then with (2, "b").
						for (Iterator iter = param.iterator(); iter.hasNext();) {
							// An element that is not a List throws ClassCastException, which skips
							// executeBatch, so none of the rows already queued is sent.
							innerList = (List) iter.next();

							// The index restarts at 1 for each row. Under JDBC a bound value stays
							// in force until it is overwritten, so every row should supply the
							// same number of values.
							int i = 1;
							for (Iterator innerIter = innerList.iterator(); innerIter
									.hasNext(); i++) {
								pstat.setObject(i, innerIter.next());
							}
							pstat.addBatch();
						}

						// The per-row counts returned by executeBatch are not kept, so callers
						// learn nothing about how many rows changed.
						pstat.executeBatch();
					}
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			}

			catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
	}

	/**
	 * @param sql,
	 *            param
	 * @return void Executes a batch for one executed query with one or more
	 *         where conditions.
	 */

	public void runExecuteBatchUpdate(String sql, List param) {

		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						// Binds one value per batch entry to marker 1 only, so sql must have
						// exactly one placeholder. For ["x", "y"] the statement runs twice, with ?
						// = x and then ? = y.
						for (Iterator iter = param.iterator(); iter.hasNext();) {
							// The cast requires String elements; any other type throws, the
							// exception is logged below, and executeBatch is never reached.
							pstat.setObject(1, (String) iter.next());
							pstat.addBatch();
						}
						pstat.executeBatch();
					}
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);

				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			}

			catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);

			} finally {
				closeConnection(conn);
			}
		}
	}

	/**
	 * @param queryList
	 *            list of SQL statements to run as one batch
	 * @return Returns true if the batch was committed, false otherwise.
	 */

	public boolean runExecuteBatchUpdate(List queryList) {
		// Set to true only after every statement reports a non-negative count and the commit
		// succeeds; any other outcome leaves it false.
		boolean updateFlag = false;
		String sql = null;
		Statement stmt = null;
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				try {
					if (conn != null) {
						// Auto-commit is turned off so that the statements in the batch are
						// committed or rolled back together.
						conn.setAutoCommit(false);
						stmt = conn.createStatement();
						for (int i=0;i<queryList.size();i++) {
							sql = (String) queryList.get(i);
							stmt.addBatch(sql);
						}

						// executeBatch returns one count per queued statement, in the order they
						// were added.
						int[] results = stmt.executeBatch();

						boolean flag = true;
						// JDBC reports failed statements and unknown counts as negative values
						// (EXECUTE_FAILED, SUCCESS_NO_INFO), and any such value clears the flag.
						// For counts [1, 0, -3] the flag ends false and commit is not called.
						for (int i = 0; i < results.length; i++) {
							if (results[i] < 0)
								flag = false;
						}

						if (flag) {
							conn.commit();
							// Restores auto-commit after the commit, before closeConnection
							// releases the connection.
							conn.setAutoCommit(true);
							updateFlag = flag;
						} else {
							conn.rollback();
							conn.setAutoCommit(true);
						}
					}
				} catch (BatchUpdateException be) {
					Log.logMessage("Exception "+"while executing  the Batch query in "+be.getMessage(), Log.ERROR);
					// Holds the counts the driver reported for the statements it processed, logged
					// by position to show how far the batch got.
					int[] counts = be.getUpdateCounts();
					for (int i = 0; i < counts.length; i++) {
						Log.logMessage("Statement[" + i + "] :" + counts[i]);
					}
					try {
						// Rolls back whatever the batch applied; this is possible because
						// auto-commit was switched off above.
						conn.rollback();
					} catch (SQLException e1) {
						Log.logMessage("Exception "+"while Roll in Back "+e1.getMessage(), Log.ERROR);

						e1.printStackTrace();
					}
				} catch (Exception e) {
					try {
						// Same rollback for any other failure, for example a non-String element in
						// queryList raising ClassCastException.
						conn.rollback();
					} catch (SQLException e1) {
						Log.logMessage("Exception "+"while Roll in Back "+e1.getMessage(), Log.ERROR);

						e1.printStackTrace();
					}
					e.printStackTrace();
				} finally {
					// Only the statement is closed here; the connection is closed by the outer
					// finally.
					try {
						if (stmt != null)
							stmt.close();
					} catch (SQLException sqlException) {
						Log.logMessage("Exception "+"while closing the preaparedStatement "+sqlException.getMessage(), Log.ERROR);

					}
				}

			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			}

			catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);

			} finally {
				closeConnection(conn);
			}
		}
		return updateFlag;
	}

	/**
	 * @param sql
	 * @return Returns a int value for one executed query .
	 */
	public int runExecuteUpdate(String sql) {
		// Runs the SQL text exactly as given through a plain Statement with no parameter binding,
		// so any values must already be part of the string. Returns the affected-row count, or 0
		// on any failure.
		int rowCount = 0;
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				Statement stmt = null;
				try {

					if (conn != null) {
						stmt = conn.createStatement();
						rowCount = stmt.executeUpdate(sql);
					}
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					try {
						if (stmt != null)
							stmt.close();
					} catch (SQLException sqlException) {
						Log.logMessage("Exception "+"while closing the preaparedStatement "+sqlException.getMessage(), Log.ERROR);

					}
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return rowCount;
	}

	/**
	 * @param sql
	 * @return Returns a single String value for one executed query without any
	 *         where condition.
	 */
	public String getSingleString(String sql) {
		// Prepares and runs sql without binding anything, returning column 1 of the first row, or
		// null when no row matches or anything fails.
		String string = null;
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {

					if (conn != null) {

						pstat = conn.prepareStatement(sql);

						// A statement containing ? markers fails here because nothing is bound;
						// use the overload that takes a parameter list for those.
						ResultSet rs = pstat.executeQuery();

						try {
							if (rs != null && rs.next()) {
								string = rs.getString(1);

							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return string;
	}

	/**
	 * @param sql
	 * @return Returns a Set of values for one executed query without any where
	 *         conditions.
	 */

	public Set getSingleColumnStringSet(String sql) {

		// Distinct column-1 values, with no order and no parameters bound. Errors while reading
		// rows are printed rather than logged, and values read before a failure stay in the
		// returned set.
		Set values = new HashSet();

		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						ResultSet rs = pstat.executeQuery();
						try {
							if (rs != null) {
								while (rs.next()) {
									values.add(rs.getString(1));

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return values;
	}
	/**
	 * @param sql
	 * @return Returns a vector object for one executed query without any where
	 *         conditions.
	 */

	public Vector getSingleColumnStringVector(String sql) {
		// Column-1 values in result order, duplicates kept, with no parameters bound.
		Vector v = new Vector();
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {

						pstat = conn.prepareStatement(sql);

						ResultSet rs = pstat.executeQuery();
						try {
							if (rs != null) {
								while (rs.next()) {
									v.add(rs.getString(1));

								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return v;

	}

	/**
	 * @param sql
	 * @return Returns a List values for one executed query without any where
	 *         conditions.
	 */

	public List getSingleColumnStringList(String sql) {

		// Column-1 values in result order, duplicates kept; the query runs without binding, so sql
		// must contain no ? markers.
		List values = new ArrayList();
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						ResultSet rs = pstat.executeQuery();
						try {
							if (rs != null) {
								while (rs.next()) {
									values.add(rs.getString(1));
								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}

			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);
			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return values;
	}
	/**
	 * @param sql
	 * @return Returns a set of objects for one executed query without any where
	 *         conditions.
	 */

	public Set getMultiColumnObjectSet(String sql) {

		// One string list per row with identical rows merged and row order not kept, as in the
		// parameterised Set variant, but without binding any values.
		Set result = new HashSet();
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);

						ResultSet rs = pstat.executeQuery();
						int size = 0;
						try {
							if (rs != null) {
								ResultSetMetaData meta = rs.getMetaData();
								size = meta.getColumnCount();
								for (; rs.next();) {
									List list = new ArrayList(size);
									for (int i = 1; i <= size; i++) {
										list.add(rs.getString(i));
									}
									result.add(list);
								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return result;
	}

	/**
	 * Fetches the INFO text of the blackbox row matching a server name id, a session id and a
	 * date, where the session id and the date arrive as timestamp strings. Returns null if either
	 * string does not parse, if the data source is missing, or if the lookup or the read fails.
	 */
	public String getInfFromBlackbox(String server, String sessionId, String date) {
		
		String info = null;
		DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp sessionIdTimestamp = null;
		Timestamp dateTimestamp = null;
		// Both strings are parsed before any connection is borrowed; if either parse yields null
		// the method returns at once without touching the database.
		sessionIdTimestamp = dateParserUtil.parseTimestampString(sessionId);
		dateTimestamp = dateParserUtil.parseTimestampString(date);
		if(sessionIdTimestamp==null || dateTimestamp==null)
			return null;
		Connection conn = null;
		if (ds != null) {
			PreparedStatement pstat = null;
			try {
				conn = ds.getConnection();
				ResultSet rs = null;
				String dbVendor = "";
				dbVendor = ApplicareProperties.get("applicare.dbVendor");
				Clob data = null;
				// The list order must follow the markers in the WHERE clause: server_name_id, then
				// session_id, then dt.
				List list = new ArrayList();
				list.add(server);
				list.add(sessionIdTimestamp);
				list.add(dateTimestamp);
				String sql = null;
				
				// Table and column names are fixed in the text; the three lookup values are passed
				// only as bound parameters.
				sql = "select INFO from "
						+ "blackbox"
						+ " where server_name_id=? and session_id=? and dt=?";
				try {
					if (conn != null) {
					
						pstat = conn.prepareStatement(sql);

						int i = 1;
						try {
							for (Iterator iter = list
									.iterator(); iter.hasNext(); i++) {
								pstat.setObject(i, iter.next());
							}
						} catch (NullPointerException e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}

						rs = pstat.executeQuery();
						try {
							if (rs != null && rs.next()) {
								// INFO is read as a CLOB, and only the first matching row is used.
								data = rs.getClob(1);  
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						}
						Reader reader = null;

						try {
							if (data == null) {
								Log.logMessage("No INFO found in blackbox for the given server, session and date", Log.ERROR);
								return info;
							}
							reader = data.getCharacterStream();
							// The buffer is sized from the CLOB's reported character count, and
							// the text is read into it through the character stream before being
							// turned into the result string.
							char[] buf = new char[(new Long(data.length())).intValue()];
							int off = 0;
							int n;
							while (off < buf.length && (n = reader.read(buf, off, buf.length - off)) > 0) {
								off += n;
							}
							info = new String(buf, 0, off);
							Log.logMessage("Info Length: "+info.length());
						} catch (SQLException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Runs even when the read fails, releasing the reader first and then
							// the result set; the statement and connection are closed by the outer
							// finally blocks.
							if (reader != null) {
								try {
									reader.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return info;
	}
	
	
	/**
	 * @param sql
	 * @return Returns a List of object for one executed query without any where
	 *         conditions.
	 */

	public List getMultiColumnObjectList(String sql) {

		// Each row becomes a list of its column values as strings, in column order; rows keep
		// result order and duplicates.
		List result = new ArrayList();
		
		Connection conn = null;
		if (ds != null) {
			try {
				conn = ds.getConnection();	
				PreparedStatement pstat = null;
				try {
					if (conn != null) {
						pstat = conn.prepareStatement(sql);						

						ResultSet rs = pstat.executeQuery();
						int size = 0;
						try {
							if (rs != null) {
								ResultSetMetaData meta = rs.getMetaData();
								size = meta.getColumnCount();
								for (; rs.next();) {
									List list = new ArrayList(size);
									for (int i = 1; i <= size; i++) {
										list.add(rs.getString(i));
									}
									result.add(list);
								}
							}
						} catch (Exception e) {
							Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
						} finally {
							closeResultSet(rs);
						}
					}
				} catch (SQLException e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
				} finally {
					closePreparedStatement(pstat);
				}		
			} catch (SQLException sqlException) {
				Log.logMessage("Exception "+sqlException.getMessage(), Log.ERROR);

			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
			} finally {
				closeConnection(conn);
			}
		}
		return result;
	}

	public void showMessage() {

	}

	public static void main(String[] args) {
		// Constructing the instance resolves the data source; showMessage has an empty body, so
		// this exercises only that setup.
		MySQLUtils tj = new MySQLUtils();
		tj.showMessage();
	}
}
