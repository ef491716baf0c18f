/*
 * Serves the monitoring dashboard's data requests: execute reads a command from the "q" parameter
 * and a category from "type", gathers live statistics or stored error records, and writes a
 * hand-built XML fragment, a bare count or plain text to the response body. Profiling commands
 * read Context arrays from the ApplicareAopManager singleton, drop zero-count, internal-database
 * and self-call entries, and emit timing attributes plus five percentiles. Error commands either
 * merge SQL, JNDI, LDAP and HTTP failures into CustomErrorContext records sorted newest first, or
 * hand the query to the HTTP error and response DAOs. The disableInternalSqlParameter field is
 * shared across calls and becomes "true" the first time a command needs it while unset.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.BusinessTxnContext;
import com.telmezo.aop.shared.CollectionsContext;
import com.telmezo.aop.shared.CollectionsContextManager;
import com.telmezo.aop.shared.Context;
import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.HttpResponseContext;
import com.telmezo.aop.shared.HttpResponseManager;
import com.telmezo.aop.shared.JNDIContext;
import com.telmezo.aop.shared.JNDIManager;
import com.telmezo.aop.shared.JdbcConnectionContext;
import com.telmezo.aop.shared.LDAPContext;
import com.telmezo.aop.shared.LDAPManager;
import com.telmezo.aop.shared.SQLExceptionContext;
import com.telmezo.aop.shared.SqlContext;
import com.telmezo.aop.shared.WebServiceErrorContext;
import com.telmezo.aop.shared.WebServiceManager;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.http.reponse.HttpResponseDaoImpl;
import com.telmezo.http.reponse.HttpResponseDetail;
import com.telmezo.jvmti.JVMTIHelper;
import com.telmezo.profiling.dao.HttpErrorContextDaoImpl;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds state reused by every execute call: the date formatter for error timestamps, the HTTP
 * error DAO and the internal-SQL flag.
 */
class JdbcProfilingController {

	/**
	 * The pattern gives two-digit month, day and year followed by 24-hour time; it is used for SQL
	 * error dates and the collections size note.
	 */
	private SimpleDateFormat dateFormat;
	private HttpErrorContextDaoImpl errorContextDao;
	/**
	 * Raw value of the applicare.disableInternalSQL system property, or null when unset; execute
	 * replaces null with "true", so only an explicit value other than "true" (any case) keeps
	 * statements against the product's own database in the output.
	 */
	private String disableInternalSqlParameter;

	public JdbcProfilingController() {
		this.dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		this.errorContextDao = new HttpErrorContextDaoImpl();
		this.disableInternalSqlParameter = System.getProperty("applicare.disableInternalSQL");

	}

	/**
	 * Dispatches on the "q" parameter; each branch builds its whole reply in memory and writes it
	 * once, so nothing reaches the client until the branch finishes. Any Throwable is caught at
	 * the end and only logged, leaving the response with whatever was already written.
	 */
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		String command = req.getParameter("q"); // $NON-NLS-1$
		String type = req.getParameter("type"); // $NON-NLS-1$
		new PercentileHelper();
		// The profiling branches test this for null and then answer with an empty items element.
		ApplicareAopManager manager = ApplicareAopManager.getInstance();
		try {
			if (command.equals("jdbcProfilingData")) { // $NON-NLS-1$
				StringBuilder builder = new StringBuilder("<items>\n");
				String applicareDBName = null;
				// The default is stored back into the field, so later calls and
				// jdbcViewApplicareSql see "true" too.
				if (disableInternalSqlParameter == null) {
					disableInternalSqlParameter = "true";
				}
				// The database name is looked up only when internal SQL is hidden; otherwise
				// applicareDBName stays null and the SqlContext filter below never skips anything.
				if (disableInternalSqlParameter.equalsIgnoreCase("true")) {
					applicareDBName = ApplicareProperties.getApplicareDBName();
				}
				if (manager != null) {
					Context[] contexts = null;
					Context[] list = null;

					// The type parameter picks which manager's live collection to report; a
					// missing or unmatched type falls back to the SQL statement contexts.
					if ("HTTPProfiling".equals(type)) { // $NON-NLS-1$
						Log.debug("getting http info from servlet"); // $NON-NLS-1$
						list = manager.getHttpContextManager().getCollection();
					} else if ("BusinessTxnProfiling".equals(type)) {
						list = manager.getBusinessTxnContextManager().getCollection();
					} else if ("ExternalWebServices".equals(type)) { // $NON-NLS-1$
						list = manager.getWebServiceManager().getCollection();
					} else if ("JMSProfiling".equals(type)) {
						list = manager.getJMSManager().getCollection();
					} else if ("JNDIProfiling".equals(type)) {
						list = manager.getJNDIManager().getCollection();
					} else if ("LDAPProfiling".equals(type)) {
						list = manager.getLdapManager().getCollection();
					} else if ("MailProfiling".equals(type)) {
						list = manager.getMailMonitorManager().getCollection();
					} else {
						list = manager.getSqlContextManager().getCollection();
					}
					contexts = list;
					// Contexts with a count of zero have no samples and are left out entirely.
					for (Context c : contexts) {
						if (c.getCount() == 0)
							continue;
						// Only indexes 0 to 4 are read: index 0 is written as per5 and index 4 as
						// per95, so the array must hold at least five entries.
						double[] pencentiles = c.getPencentiles();
						double per95 = pencentiles[4];
						double per75 = pencentiles[3];
						double per50 = pencentiles[2];
						double per25 = pencentiles[1];
						double per5 = pencentiles[0];

						// skip statements issued against the product's own database
						if (c instanceof SqlContext) {
							if (applicareDBName != null) {
								if (((SqlContext) c).getDatabaseName().equalsIgnoreCase(applicareDBName)) {
									continue;
								}
							}
						}
						// Web service calls whose key contains this server's own
						// applicare.serverIP:applicare.serverPort pair are calls back into this
						// server and are dropped.
						if ("ExternalWebServices".equals(type)) {
							String ipPort = ApplicareProperties.get("applicare.serverIP") + ":"
									+ ApplicareProperties.get("applicare.serverPort");
							if (c.getKey().contains(ipPort))
								continue;

							String[] addName = c.getKey().split(",");
							if (addName != null && addName.length > 0) {
								builder.append("<i address=\"").append(StringEscapeUtils.escapeXml(addName[0]));
								builder.append("\" methodname=\"").append(addName.length > 1 ? StringEscapeUtils.escapeXml(addName[1]) : "");
							}
						} else if ("MailProfiling".equals(type)) {
							// The key is split on the literal "$$$", each $ escaped for the regex,
							// e.g. "a@x$$$b@y" gives from a@x and to b@y.
							String[] addName = c.getKey().split("\\$\\$\\$");
							if (addName != null && addName.length > 0) {
								builder.append("<i from=\"").append(StringEscapeUtils.escapeXml(addName[0]));
								builder.append("\" to=\"").append(addName.length > 1 ? StringEscapeUtils.escapeXml(addName[1]) : "");
							}
						} else {
							// Line breaks in the key become spaces so each statement or URI stays
							// a single attribute value.
							builder.append("<i s=\"").append(
									StringEscapeUtils.escapeXml(c.getKey().replaceAll("\\r|\\n", " ").trim()));
						}

						// Count, max, min, total, first and last are written as numbers;
						// percentiles are rounded up to whole ints, e.g. 12.3 becomes 13 while
						// 12.0 stays 12.
						builder.append("\" Nc=\"").append(c.getCount()).append("\" Nmx=\"").append(c.getMax())
								.append("\" Nmn=\"").append(c.getMin()).append("\" Nt=\"").append(c.getTotalTime())
								.append("\" Nf=\"").append(c.getFirst()).append("\" Nl=\"").append(c.getLast())
								.append("\" per95=\"").append((int) Math.ceil(per95)).append("\" per75=\"")
								.append((int) Math.ceil(per75)).append("\" per50=\"").append((int) Math.ceil(per50))
								.append("\" per25=\"").append((int) Math.ceil(per25)).append("\" per5=\"")
								.append((int) Math.ceil(per5));
						// Only SQL contexts add data source and database name, and only business
						// transactions add the SLA average and maximum from their definition;
						// these values are appended without XML escaping.
						if (c instanceof SqlContext) {
							builder.append("\" ds=\"").append(((SqlContext) c).getDataSourceName());
							builder.append("\" dbName=\"").append(((SqlContext) c).getDatabaseName());
						} else if (c instanceof BusinessTxnContext) {
							builder.append("\" NsA=\"").append(((BusinessTxnContext) c).getDefinition().getSlaAvg());
							builder.append("\" NsM=\"").append(((BusinessTxnContext) c).getDefinition().getSlaMax());
						}
						// Closes the quote opened by the last attribute, whichever branch wrote
						// it.
						builder.append("\"/>\n");
					}
				}
				builder.append("</items>");
				// getBytes() with no argument encodes with the platform default charset.
				res.getOutputStream().write(builder.toString().getBytes());
			} else if (command.equals("jdbcPagedProfilingDataCount")) { // $NON-NLS-1$
				// Returns only the number of contexts with a nonzero count for the chosen type, as
				// plain text; no database or address filtering is applied in this branch.
				int totalRows = 0;
				List<Context> filteredContexts = new ArrayList<Context>();
				if (manager != null) {
					Context[] contexts = null;
					Context[] list = null;

					if ("HTTPProfiling".equals(type)) {
						Log.debug("getting http info from servlet"); // $NON-NLS-1$
						list = manager.getHttpContextManager().getCollection();
					} else if ("BusinessTxnProfiling".equals(type)) {
						list = manager.getBusinessTxnContextManager().getCollection();
					} else if ("ExternalWebServices".equals(type)) { // $NON-NLS-1$
						list = manager.getWebServiceManager().getCollection();
					} else if ("JMSProfiling".equals(type)) {
						list = manager.getJMSManager().getCollection();
					} else if ("JNDIProfiling".equals(type)) {
						list = manager.getJNDIManager().getCollection();
					} else if ("MailProfiling".equals(type)) {
						list = manager.getMailMonitorManager().getCollection();
					} else if ("LDAPProfiling".equals(type)) {
						list = manager.getLdapManager().getCollection();
					} else {
						list = manager.getSqlContextManager().getCollection();
					}
					contexts = list;
					for (Context c : contexts) {
						if (c.getCount() == 0)
							continue;
						filteredContexts.add(c);
					}
					totalRows = filteredContexts.size();
				}
				StringBuilder sb = new StringBuilder(totalRows + "");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("jdbcPagedProfilingData")) { // $NON-NLS-1$
				// Paged variant: filters the chosen collection into filteredContexts, optionally prepends
				// an rc element holding the filtered total, then emits only the slice that starts
				// at startVal and spans limitVal entries.
				int totalRows = 0;
				String needDataCount = "false";
				// Empty rather than null, so the SqlContext test below always runs; unless
				// replaced for JDBCProfiling it matches only contexts whose database name is
				// empty.
				String applicareDBName = "";
				boolean onlyPriority = false;
				// reqCountVal "true" in any case requests the row count element; any other value
				// or absence leaves it out.
				if (req.getParameter("reqCountVal") != null) {
					needDataCount = req.getParameter("reqCountVal");
				}
				if (req.getParameter("showPriority") != null
						&& req.getParameter("showPriority").equalsIgnoreCase("true")) {
					onlyPriority = true;
				}
				// startVal and limitVal are required; a missing or non-numeric value throws
				// NumberFormatException, which the outer catch logs.
				int startingIndex = Integer.parseInt(req.getParameter("startVal"));
				int limitValue = Integer.parseInt(req.getParameter("limitVal"));
				int endingIndex = 0;
				StringBuilder builder = new StringBuilder("<items>\n");
				List<Context> filteredContexts = new ArrayList<Context>();
				if (manager != null) {
					Context[] contexts = null;
					Context[] list = null;

					if ("HTTPProfiling".equals(type)) {
						Log.debug("getting http info from servlet"); // $NON-NLS-1$
						list = manager.getHttpContextManager().getCollection();
					} else if ("BusinessTxnProfiling".equals(type)) {
						list = manager.getBusinessTxnContextManager().getCollection();
					} else if ("ExternalWebServices".equals(type)) { // $NON-NLS-1$
						list = manager.getWebServiceManager().getCollection();
					} else if ("JMSProfiling".equals(type)) {
						list = manager.getJMSManager().getCollection();
					} else if ("JNDIProfiling".equals(type)) {
						list = manager.getJNDIManager().getCollection();
					} else if ("MailProfiling".equals(type)) {
						list = manager.getMailMonitorManager().getCollection();
					} else if ("LDAPProfiling".equals(type)) {

						list = manager.getLdapManager().getCollection();
					} else {
						list = manager.getSqlContextManager().getCollection();
					}
					// The internal-database lookup applies only when type is exactly
					// JDBCProfiling, not to other types that fall back to the SQL collection.
					if ("JDBCProfiling".equals(type)) { 

						if (disableInternalSqlParameter == null) {
							disableInternalSqlParameter = "true";
						}
						if (disableInternalSqlParameter.equalsIgnoreCase("true")) {
							applicareDBName = ApplicareProperties.getApplicareDBName();
						}
					}
					contexts = list;
					for (Context c : contexts) {
						if (c.getCount() == 0)
							continue;
						if (c instanceof SqlContext) {
							if (applicareDBName != null) {
								if (((SqlContext) c).getDatabaseName().equalsIgnoreCase(applicareDBName)) {
									continue;
								}
							}
						}
						// With showPriority set, HTTP keys that start with ':' and are longer than
						// one character are skipped; the test runs on the escaped, trimmed key.
						if ("HTTPProfiling".equals(type) && onlyPriority) { // $NON-NLS-1$
							String k = StringEscapeUtils.escapeXml(c.getKey().replaceAll("\\r|\\n", " ").trim());
							if (k.length() > 1 && k.charAt(0) == ':')
								continue;
						}
						if ("ExternalWebServices".equals(type)) {
							String ipPort = ApplicareProperties.get("applicare.serverIP") + ":"
									+ ApplicareProperties.get("applicare.serverPort");
							if (c.getKey().contains(ipPort))
								continue;
						}
						filteredContexts.add(c);
					}
					// totalRows is filled only when the count was requested; otherwise it stays 0,
					// which decides the default page size below.
					if (needDataCount.equalsIgnoreCase("true")) {
						totalRows = filteredContexts.size();
						builder.append("<rc Nrows=\"").append(totalRows).append("\" />");
					}
					// startVal 0 with limitVal 0 asks for a default page: with 120 counted rows
					// the limit becomes 25, with 30 rows it becomes 30, and with no count
					// requested (totalRows 0) it becomes 1.
					if (startingIndex == 0 && limitValue == 0) {
						if (totalRows > 0) {
							limitValue = totalRows > 50 ? 25 : totalRows;
						} else {
							limitValue = 1;
						}
					}

					// Clamps the end to the list size, e.g. 40 rows with start 25 and limit 25
					// gives 50, which exceeds 40, so entries 25 to 39 are returned.
					endingIndex = filteredContexts.size() > startingIndex + limitValue ? startingIndex + limitValue
							: filteredContexts.size();

					// subList needs startingIndex from 0 up to endingIndex; a start past the
					// filtered size throws and the outer catch logs it.
					List<Context> pageContexts = filteredContexts.subList(startingIndex, endingIndex);

					for (Context c : pageContexts) {

						// Zero-count contexts were already dropped while filling filteredContexts, so this
						// test repeats that rule for the slice.
						if (c.getCount() == 0)
							continue;
						double[] pencentiles = c.getPencentiles();
						double per95 = pencentiles[4];
						double per75 = pencentiles[3];
						double per50 = pencentiles[2];
						double per25 = pencentiles[1];
						double per5 = pencentiles[0];

						if ("ExternalWebServices".equals(type)) {
							String[] addName = c.getKey().split(",");
							if (addName != null && addName.length > 0) {
								builder.append("<i address=\"").append(StringEscapeUtils.escapeXml(addName[0]));
								builder.append("\" methodname=\"").append(addName.length > 1 ? StringEscapeUtils.escapeXml(addName[1]) : "");
								// Nec is the size of the real-time error list for this address,
								// looked up by the trimmed address; it appears only in the paged
								// web service output.
								int errorCount = 0;
								List<WebServiceErrorContext> wsErrorC = WebServiceManager
										.getWSALLCollectionReal(
												addName[0].trim());
								errorCount = wsErrorC.size();
								builder.append("\" Nec=\"").append(errorCount);
							}
						} else if ("MailProfiling".equals(type)) {
							String[] addName = c.getKey().split("\\$\\$\\$");
							if (addName != null && addName.length > 0) {
								builder.append("<i from=\"").append(StringEscapeUtils.escapeXml(addName[0]));
								builder.append("\" to=\"").append(addName.length > 1 ? StringEscapeUtils.escapeXml(addName[1]) : "");
							}
						} else {
							builder.append("<i s=\"").append(
									StringEscapeUtils.escapeXml(c.getKey().replaceAll("\\r|\\n", " ").trim()));
						}

						builder.append("\" Nc=\"").append(c.getCount()).append("\" Nmx=\"").append(c.getMax())
								.append("\" Nmn=\"").append(c.getMin()).append("\" Nt=\"").append(c.getTotalTime())
								.append("\" Nf=\"").append(c.getFirst()).append("\" Nl=\"").append(c.getLast())
								.append("\" per95=\"").append((int) Math.ceil(per95)).append("\" per75=\"")
								.append((int) Math.ceil(per75)).append("\" per50=\"").append((int) Math.ceil(per50))
								.append("\" per25=\"").append((int) Math.ceil(per25)).append("\" per5=\"")
								.append((int) Math.ceil(per5));
						if (c instanceof SqlContext) {
							builder.append("\" ds=\"").append(((SqlContext) c).getDataSourceName());
							builder.append("\" dbName=\"").append(((SqlContext) c).getDatabaseName());
						} else if (c instanceof BusinessTxnContext) {
							builder.append("\" NsA=\"").append(((BusinessTxnContext) c).getDefinition().getSlaAvg());
							builder.append("\" NsM=\"").append(((BusinessTxnContext) c).getDefinition().getSlaMax());
						}
						builder.append("\"/>\n");
					}
				}
				builder.append("</items>");
				res.getOutputStream().write(builder.toString().getBytes());
			} else if (command.equals("realtimeWSErrors")) {
				// Lists each recorded error for the uri parameter; the "webservice:" prefix is
				// removed from each error's URI before output.
				String uri = req.getParameter("uri");
				List<WebServiceErrorContext> wsErrorC = WebServiceManager.getWSALLCollectionReal(uri.trim());
				StringBuilder sb = new StringBuilder("<items>\n");
				for (WebServiceErrorContext wsec : wsErrorC) {
					sb.append("<i serverName=\"").append(StringEscapeUtils.escapeXml(wsec.getServer())).append("\" ip=\"")
							.append(StringEscapeUtils.escapeXml(wsec.getIp())).append("\" uri=\"").append(
									StringEscapeUtils.escapeXml(wsec.getUri().replace("webservice:", "").trim()))
							.append("\" Dtime=\"").append(wsec.getTimeInMillis()).append("\" exception=\"")
							.append(StringEscapeUtils.escapeXml(wsec.getException())).append("\" />\n");
				}
				sb.append("</items>");
				res.getOutputStream().write(sb.toString().getBytes());

			} else if (command.equals("realtimeAllErrors")) {
				// The type parameter is reused as a one-letter filter: S for SQL exceptions, L for
				// JNDI, D for LDAP and H for HTTP errors and responses; with no type all four
				// sources are merged.
				StringBuilder sb = new StringBuilder("<items>\n");
				String errorType = req.getParameter("type");
				List<CustomErrorContext> list = new ArrayList<CustomErrorContext>();
				// Any exception while gathering is swallowed, so the reply still lists the sources
				// collected before the failure.
				try {
					if (errorType == null || errorType.equals("S")) {
						SQLExceptionContext[] sqlList = (SQLExceptionContext[]) manager.getSqlExceptionManager()
								.getCollection();
						addAllSQL(list, sqlList);
					}
					if (errorType == null || errorType.equals("L")) {
						List<JNDIContext> jndiList = JNDIManager.getRealErrorCollection();
						addAllJNDI(list, jndiList);
					}
					if (errorType == null || errorType.equals("D")) {
						List<LDAPContext> ldapList = LDAPManager.getRealErrorCollection();
						addAllLDAP(list, ldapList);
					}
					if (errorType == null || errorType.equals("H")) {
						List<HttpErrorContext> httpErrorsList = HttpContextManager.getRealErrorCollection();
						addAllHTTPError(list, httpErrorsList);
						List<HttpResponseContext> httpResList = HttpResponseManager.getRealErrorCollection();
						addAllHTTPRes(list, httpResList);
					}
				} catch (Exception e) {
				}
				// Sorts by excepAt descending so the most recent error from any source comes
				// first.
				Collections.sort(list,new CustomErrorsComparator());
				for (CustomErrorContext c : list) {
					sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(c.getName()));
					sb.append("\" Dt=\"").append(c.getExcepAt());
					sb.append("\" er=\"").append(StringEscapeUtils.escapeXml((c.getReason() == null ? "" : c.getReason())));
					// A code of 0, as left on JNDI and LDAP entries, is written as an empty
					// attribute; a vendor code of 0 from SQL is blanked the same way.
					sb.append("\" c=\"").append(c.getCode() == 0 ? "" : c.getCode());
					sb.append("\" ip=\"").append(StringEscapeUtils.escapeXml(c.getIp() == null ? "" : c.getIp()));
					// t carries the one-letter source type set by the addAll methods.
					sb.append("\" t=\"").append(c.getType());
					sb.append("\" ss=\"").append((c.getSqlState() == null ? "" : c.getSqlState()));
					sb.append("\" es=\"").append(StringEscapeUtils.escapeXml((c.getException())));
					sb.append("\"/>\n");

				}
				sb.append("</items>");
				res.getOutputStream().write(sb.toString().getBytes());

			} else if (command.equals("jdbcOpenConnectionData")) { // $NON-NLS-1$
				StringBuilder builder = new StringBuilder("<items>\n");
				// Lists connections currently held by the JDBC connection context manager; Nt is
				// how long each has been held, in milliseconds since getReservedTime, and d is the
				// raw reservation time.
				JdbcConnectionContext[] list = manager.getJdbcConnectionContextManger().getContexts();
				for (JdbcConnectionContext c : list) {
					builder.append("<i ds=\"").append(StringEscapeUtils.escapeXml(c.getDataSource()));
					builder.append("\" Nt=\"").append(System.currentTimeMillis() - c.getReservedTime());
					builder.append("\" d=\"").append(c.getReservedTime());
					builder.append("\" Status=\"").append("Open");
					builder.append("\" c=\"").append(StringEscapeUtils.escapeXml(c.getCallStackAsString()));
					builder.append("\"/>\n");
				}
				builder.append("</items>");
				res.getOutputStream().write(builder.toString().getBytes());

			} else if (command.equals("jdbcViewApplicareSql")) { // $NON-NLS-1$

				// Reports the internal-SQL flag and the product's database name as plain text,
				// e.g. "true,name"; this is the only branch that writes through getWriter.
				if (disableInternalSqlParameter == null) {
					disableInternalSqlParameter = "true";
				}
				res.getWriter().write(disableInternalSqlParameter + "," + ApplicareProperties.getApplicareDBName());

			} else if (command.equals("jdbcSqlErrors")) { // $NON-NLS-1$
				// Nt is the last error time in epoch milliseconds and d is the same moment
				// formatted with dateFormat.
				StringBuilder builder = new StringBuilder("<items>\n");
				SQLExceptionContext[] list = (SQLExceptionContext[]) manager.getSqlExceptionManager().getCollection();
				for (SQLExceptionContext c : list) {
					builder.append("<i s=\"").append(StringEscapeUtils.escapeXml(c.getKey()));
					builder.append("\" Nc=\"").append(c.getCount());
					builder.append("\" Nt=\"").append(c.getLastErrorAt().getTime());
					builder.append("\" d=\"").append(StringEscapeUtils.escapeXml(dateFormat.format(c.getLastErrorAt())));
					builder.append("\" e=\"").append(StringEscapeUtils.escapeXml(c.getException()));
					builder.append("\" r=\"").append(StringEscapeUtils.escapeXml(c.getReason()));
					builder.append("\" v=\"").append(c.getVendorCode());
					builder.append("\" ss=\"").append(StringEscapeUtils.escapeXml(c.getSqlState()));
					builder.append("\"/>\n");
				}
				builder.append("</items>");
				res.getOutputStream().write(builder.toString().getBytes());
			} else if (command.equals("jndiErrors")) { // $NON-NLS-1$
				StringBuilder builder;
				// Failures here are printed to the error stream and swallowed, so the client
				// receives nothing and no Log entry is made.
				try {
					builder = new StringBuilder("<items>\n");
					List<JNDIContext> list = JNDIManager.getRealErrorCollection();
					for (JNDIContext c : list) {
						builder.append("<i s=\"")
								.append(StringEscapeUtils.escapeXml(c.getKey() != null ? c.getKey() : ""));
						// Dt is the JNDI failure time in epoch milliseconds.
						builder.append("\" Dt=\"").append(c.getDate().getTime());
						builder.append("\" er=\"").append(StringEscapeUtils.escapeXml(c.getException()));
						builder.append("\"/>\n");
					}
					builder.append("</items>");
					res.getOutputStream().write(builder.toString().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (command.equals("httpErrors")) { // $NON-NLS-1$
				// The d parameter is a range code that DateRangeUtil turns into a date pair;
				// dates[0] and dates[1] then bound the response query below.
				String range = req.getParameter("d");
				Date[] dates = null;
				if (range != null && range.length() > 0) {
					dates = DateRangeUtil.getDateFromCode(range);
				}
				String server = req.getParameter("serverName");
				StringBuilder builder = new StringBuilder("<items>\n");
				List<HttpErrorContext> errorDetails = errorContextDao.getErrorDetails(server, dates);
				if (errorDetails != null) {
					for (HttpErrorContext c : errorDetails) {
						builder.append("<i s=\"").append(StringEscapeUtils.escapeXml(c.getServer()));
						builder.append("\" Nt=\"").append(c.getTimeInMillis());
						builder.append("\" e=\"").append(StringEscapeUtils.escapeXml(c.getException()));
						builder.append("\" uri=\"").append(StringEscapeUtils.escapeXml(c.getUri()));
						builder.append("\" ip=\"").append(StringEscapeUtils.escapeXml(c.getIp() == null ? "" : c.getIp()));
						// Every entry from the error DAO is reported with status 500.
						builder.append("\" sc=\"").append("500");
						builder.append("\"/>\n");
					}
				}

				// non-500 responses; 500s are already listed from the error details above
				HttpResponseDaoImpl httpResponseDaoImpl = new HttpResponseDaoImpl();
				// getAll takes the range as epoch milliseconds plus the server name, which is null
				// when the serverName parameter is absent.
				List<HttpResponseDetail> details = httpResponseDaoImpl.getAll(dates[0].getTime(), dates[1].getTime(),
						server);
				for (HttpResponseDetail detail : details) {

					if (detail.getCode() == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
						continue;
					} else {

						builder.append("<i s=\"").append(StringEscapeUtils.escapeXml(detail.getServerName()));
						builder.append("\" Nt=\"").append(detail.getTime());
						builder.append("\" e=\"").append("");
						builder.append("\" uri=\"").append(StringEscapeUtils.escapeXml(detail.getUri()));
						builder.append("\" ip=\"")
								.append(StringEscapeUtils.escapeXml((detail.getClient() == null ? "" : detail.getClient())));
						builder.append("\" sc=\"").append(detail.getCode());
						builder.append("\"/>\n");

					}
				}
				builder.append("</items>");
				res.getOutputStream().write(builder.toString().getBytes());

			} else if (command.equals("httpErrorsPagedData")) { // $NON-NLS-1$
				String range = req.getParameter("d");
				int startVal = Integer.parseInt(req.getParameter("startVal"));
				int limitVal = Integer.parseInt(req.getParameter("limitVal"));
				// Both flags accept "true" in any case; any other value, or none, means false.
				boolean isCountRequired = "true".equalsIgnoreCase(req.getParameter("reqCountVal")) ? true : false;
				boolean paging = "true".equalsIgnoreCase(req.getParameter("paging")) ? true : false;
				// uriText and errorCode must be present; an empty value means no filter, and other
				// values are trimmed.
				String uri = req.getParameter("uriText").length() == 0 ? null : req.getParameter("uriText").trim();
				String errorCode = req.getParameter("errorCode").length() == 0 ? null
						: req.getParameter("errorCode").trim();
				Date[] dates = null;
				if (range != null && range.length() > 0) {
					dates = DateRangeUtil.getDateFromCode(range);
				}
				// Server scope: an explicit serverName wins, then the servers filtered by the app
				// parameter, then all server names when the logged-in user cannot access every
				// application; otherwise null is passed and no server list is built here.
				List<String> serversList = null;
				if (req.getParameter("serverName") != null) {
					serversList = new ArrayList<String>();
					serversList.add(req.getParameter("serverName"));
				} else if (req.getParameter("app") != null) {
					serversList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(req.getParameter("app"));
				} else {
					if (!Utils.loggedInUserCanAccessAllApplication()) {
						serversList = ServerRuntimeService.getInstance().getAllServerNames();
					}
				}

				// Only range codes ending in "c" pass an end date; other codes send just the
				// start. A limitVal of 0 becomes 25, and startVal is forwarded as the original
				// string.
				StringBuilder builder = errorContextDao.getMergedErrorDetails(dates[0], range.endsWith("c") ? dates[1] : null,
						serversList, req.getParameter("startVal"), (limitVal == 0 ? 25 : limitVal) + "", uri, errorCode,
						isCountRequired, paging);
				res.getOutputStream().write(builder.toString().getBytes());
			} else if (command.equals("httpErrorsChartData")) { // $NON-NLS-1$
				String range = req.getParameter("d");
				String uri = req.getParameter("uriText").length() == 0 ? null : req.getParameter("uriText").trim();
				String errorCode = req.getParameter("errorCode").length() == 0 ? null
						: req.getParameter("errorCode").trim();
				Date[] dates = null;
				if (range != null && range.length() > 0) {
					dates = DateRangeUtil.getDateFromCode(range);
				}
				List<String> serversList = null;
				if (req.getParameter("serverName") != null) {
					serversList = new ArrayList<String>();
					serversList.add(req.getParameter("serverName"));
				}else if (req.getParameter("app") != null) {
					serversList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(req.getParameter("app"));
				} else {
					if (!Utils.loggedInUserCanAccessAllApplication()) {
						serversList = ServerRuntimeService.getInstance().getAllServerNames();
					}
				}
				// Uses the same filters and server scope as the paged data, returning chart data
				// built by the DAO.
				StringBuilder builder = errorContextDao.getMergedChartData(dates[0], range.endsWith("c") ? dates[1] : null,
						serversList, uri, errorCode);
				res.getOutputStream().write(builder.toString().getBytes());
			} else if (command.equals("CollectionsHeapTrackerData")) {
				try {
					String toWrite = "";
					String serverName = ServerRuntimeService.getApplicareServerName();
					// Heap tracking is read only when the server version compares at or above
					// 7.2.0 and JVMTIHelper reports the heap configuration enabled; otherwise the
					// plain text "HeapTracker not configured" is returned.
					if (ServerVersionUtils.compareServerVersion(serverName, "7.2.0") >= 0) {
						JVMTIHelper jvmti = new JVMTIHelper();
						String heapTrackerInfo = "";
						if (JVMTIHelper.getHeapConfigStatus()) {
							heapTrackerInfo = jvmti.getHeapTrackerInfo();
							// replaceAll treats these patterns as regexes, but none holds a
							// special character, so each literal token is removed or, for "unknown
							// stack", shortened to "stack".
							heapTrackerInfo = heapTrackerInfo.replaceAll("unknown stack", "stack");
							heapTrackerInfo = heapTrackerInfo.replaceAll("<empty>", "");
							heapTrackerInfo = heapTrackerInfo.replaceAll("<init>", "");
							heapTrackerInfo = heapTrackerInfo.replaceAll("<clinit>", "");
							// The tracker text goes unescaped inside a single item element stamped
							// with the current time in milliseconds.
							toWrite = String.format("<items><item date=\"%d\">%s</item></items>", System.currentTimeMillis(),
									heapTrackerInfo);
						} else {
							toWrite = "HeapTracker not configured";
						}

					} else {
						toWrite = "HeapTracker not configured";
					}
					res.getOutputStream().write(toWrite.getBytes());
				} catch (Exception e) {
					// Failures are logged with the exception message and nothing is written.
					Log.logMessage("Failed to get heap memory info " + e.getMessage(), Log.ERROR);
				}

			}

			else if (command.equals("httpErrorsPagedDataCount")) { // $NON-NLS-1$
				// Total for the paged HTTP view: non-500 responses from the response DAO plus 500
				// errors from the error DAO.
				int totalRows = 0;
				int totalErrors = 0;
				int totalResponse = 0;
				String range = req.getParameter("d");
				String uri = req.getParameter("uriText").length() == 0 ? null : req.getParameter("uriText").trim();
				String errorCode = req.getParameter("errorCode").length() == 0 ? null
						: req.getParameter("errorCode").trim();
				Date[] dates = null;
				if (range != null && range.length() > 0) {
					dates = DateRangeUtil.getDateFromCode(range);
				}
				List<String> serversList = null;
				// When neither serverName nor app is given, serversList stays null here; this
				// branch has no fallback to all server names.
				if (req.getParameter("serverName") == null && req.getParameter("app") != null) {
					serversList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(req.getParameter("app"));
				} else if (req.getParameter("serverName") != null) {
					serversList = new ArrayList<String>();
					serversList.add(req.getParameter("serverName"));
				}
				HttpResponseDaoImpl httpResponseDaoImpl = new HttpResponseDaoImpl();
				totalResponse = httpResponseDaoImpl.getTotalRecordsCount(dates[0].getTime(), dates[1].getTime(),
						serversList, uri, errorCode);
				// An errorCode filter that lacks "500" cannot match error-DAO records, which are
				// all reported as 500, so their count is taken as 0; e.g. "404" counts responses
				// only, while "500" or no filter adds both.
				if (errorCode != null && !errorCode.contains("500")) {
					totalErrors = 0;
				} else {
					totalErrors = errorContextDao.getTotalRecordsCount(serversList, dates, uri, errorCode);
				}
				totalRows = totalErrors + totalResponse;
				StringBuilder sb = new StringBuilder(totalRows + "");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("CollectionsPagedDataCount")) {
				// Plain-text count of all tracked collections.
				res.getOutputStream()
						.write((CollectionsContextManager.getCollections().length + "").getBytes());
			} else if (command.equals("CollectionsPagedData")) {
				// Each row describes one tracked collection: uri joins its reference with the
				// identity hash of the referent (0 once collected), current is its live size from
				// toString, N_et is milliseconds since getStarted_at, and sc is a readable size
				// note.
				CollectionsContext[] collections=CollectionsContextManager.getCollections();
				StringBuilder builder = new StringBuilder("<items>\n");
				int startVal = Integer.parseInt(req.getParameter("startVal"));
				int limitVal = Integer.parseInt(req.getParameter("limitVal"));
				// With startVal 0, limitVal 25 and 10 collections, indexes 0 to 9 are written.
				for (int i = startVal; i < Math.min(startVal + limitVal, collections.length); i++) {
					CollectionsContext collectionsContext=collections[i];
					builder.append("<i s=\"").append(StringEscapeUtils.escapeXml(ServerRuntimeService.getApplicareServerName()));
					builder.append("\" Dt=\"").append(collectionsContext.getTime());
					builder.append("\" e=\"").append(StringEscapeUtils.escapeXml(collectionsContext.getStackTrace()));
					builder.append("\" uri=\"").append(StringEscapeUtils.escapeXml(collectionsContext.getReference()+ ":"+System.identityHashCode(collectionsContext.getWeakReference().get())));
					builder.append("\" current=\"").append( StringEscapeUtils.escapeXml(this.toString(collectionsContext.getWeakReference())));
					builder.append("\" N_et=\"").append(System.currentTimeMillis()-  collectionsContext.getStarted_at());
					builder.append("\" sc=\"").append( StringEscapeUtils.escapeXml(	"reached size of "+ collectionsContext.getSize()+" (elements) at "+dateFormat.format(new Date(collectionsContext.getTime()))	+" "));
					builder.append("\"/>\n");
				}
				builder.append("</items>");
				res.getOutputStream().write(builder.toString().getBytes());
			}

			else {
				// Unknown commands write nothing and are only logged.
				Log.logMessage("Error executing JdbcProfilingController: Unknown command " + command, Log.ERROR);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.logMessage("Error executing JdbcProfilingController >>>> : " + e.getMessage(), Log.ERROR);
		}
	}

	/**
	 * Describes the referent for the collections table: "Object gc'ed" when cleared, the element
	 * count for a Map or Collection, "unknown" for other types, and "--" if reading it throws.
	 * get() is called twice, so a referent collected between the calls yields "unknown".
	 */
	private String toString(WeakReference<Object> weakReference) {
	    try {
		if (weakReference.get() == null) return "Object gc'ed";
		Object o=weakReference.get();
		return o instanceof Map ? ((Map<?, ?>)o).size()+"" : o instanceof Collection ? ((Collection<?>)o).size()+"" : "unknown";
	    } catch (Exception e) {
		e.printStackTrace();
		return "--";
	    }
	}

	/**
	 * Common shape for errors from every source so realtimeAllErrors can sort and print them
	 * together: SQL entries fill reason, vendor code and SQL state; JNDI and LDAP only name, time
	 * and exception; HTTP errors add ip and code 500; HTTP responses add their status code but no
	 * exception.
	 */
	class CustomErrorContext {
		private String name;
		private String server;
		/**
		 * Time of the error in epoch milliseconds and the only sort key.
		 */
		private long excepAt;
		private String reason;
		/**
		 * 0 means unset and prints as an empty attribute.
		 */
		private int code;
		private String ip;
		/**
		 * One of S, L, D or H, matching the realtimeAllErrors filter letters.
		 */
		private String type;
		private String sqlState;
		private String exception;

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the server
		 */
		public String getServer() {
			return server;
		}

		/**
		 * @param server the server to set
		 */
		public void setServer(String server) {
			this.server = server;
		}

		/**
		 * @return the excepAt
		 */
		public long getExcepAt() {
			return excepAt;
		}

		/**
		 * @param excepAt the excepAt to set
		 */
		public void setExcepAt(long excepAt) {
			this.excepAt = excepAt;
		}

		/**
		 * @return the reason
		 */
		public String getReason() {
			return reason;
		}

		/**
		 * @param reason the reason to set
		 */
		public void setReason(String reason) {
			this.reason = reason;
		}

		/**
		 * @return the code
		 */
		public int getCode() {
			return code;
		}

		/**
		 * @param code the code to set
		 */
		public void setCode(int code) {
			this.code = code;
		}

		/**
		 * @return the ip
		 */
		public String getIp() {
			return ip;
		}

		/**
		 * @param ip the ip to set
		 */
		public void setIp(String ip) {
			this.ip = ip;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * @return the sqlState
		 */
		public String getSqlState() {
			return sqlState;
		}

		/**
		 * @param sqlState the sqlState to set
		 */
		public void setSqlState(String sqlState) {
			this.sqlState = sqlState;
		}

		/**
		 * @return the exception
		 */
		public String getException() {
			return exception;
		}

		/**
		 * @param exception the exception to set
		 */
		public void setException(String exception) {
			this.exception = exception;
		}

	}
	
	 /**
	  * Long.compare with the arguments swapped gives descending order, e.g. times 2000 and 1000
	  * compare as positive so 2000 sorts first; equal times keep their insertion order because
	  * Collections.sort is stable.
	  */
	 class CustomErrorsComparator implements Comparator<CustomErrorContext>{
	 // Orders errors newest first
	 @Override
	 public int compare(CustomErrorContext o1, CustomErrorContext o2) {
	 return Long.compare(o2.getExcepAt(), o1.getExcepAt());
	 }
	 }



	/**
	 * Appends one entry per SQL exception context, timed by its last error, with reason, vendor
	 * code and SQL state carried over.
	 */
	public void addAllSQL(List<CustomErrorContext> cecList, SQLExceptionContext[] secList) {

		for (SQLExceptionContext e : secList) {
			CustomErrorContext c = new CustomErrorContext();
			c.setName(e.getKey());
			c.setExcepAt(e.getLastErrorAt().getTime());
			c.setReason(e.getReason());
			c.setCode(e.getVendorCode());
			c.setType("S");
			c.setSqlState(e.getSqlState());
			c.setException(e.getException());
			cecList.add(c);
		}
	}

	/**
	 * JNDI entries carry only name, date and exception; reason, code and SQL state stay unset and
	 * print as empty or default values.
	 */
	public void addAllJNDI(List<CustomErrorContext> cecList, List<JNDIContext> secList) {
		for (JNDIContext e : secList) {
			CustomErrorContext c = new CustomErrorContext();
			c.setName(e.getKey());
			c.setExcepAt(e.getDate().getTime());
			c.setType("L");
			c.setException(e.getException());
			cecList.add(c);
		}
	}

	/**
	 * Same mapping as JNDI, tagged D for LDAP.
	 */
	public void addAllLDAP(List<CustomErrorContext> cecList, List<LDAPContext> secList) {
		for (LDAPContext e : secList) {
			CustomErrorContext c = new CustomErrorContext();
			c.setName(e.getKey());
			c.setExcepAt(e.getDate().getTime());
			c.setType("D");
			c.setException(e.getException());
			cecList.add(c);
		}
	}

	/**
	 * HTTP error contexts carry no status here, so 500 is set; the URI becomes the name and the
	 * client ip is kept.
	 */
	public void addAllHTTPError(List<CustomErrorContext> cecList, List<HttpErrorContext> secList) {
		for (HttpErrorContext e : secList) {
			CustomErrorContext c = new CustomErrorContext();
			c.setName(e.getUri());
			c.setExcepAt(e.getTimeInMillis());
			c.setIp(e.getIp());
			c.setCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			c.setType("H");
			c.setException(e.getException());
			cecList.add(c);
		}
	}

	public void addAllHTTPRes(List<CustomErrorContext> cecList, List<HttpResponseContext> secList) {
		for (HttpResponseContext e : secList) {
			// 500 responses are already reported through the HTTP error collection
			if (e.getCode() == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
				continue;
			}

			// Responses keep their URI, time and status code but get no exception text or ip.
			CustomErrorContext c = new CustomErrorContext();
			c.setName(e.getUri());
			c.setExcepAt(e.getTime());
			c.setCode(e.getCode());
			c.setType("H");
			cecList.add(c);
		}
	}

}
