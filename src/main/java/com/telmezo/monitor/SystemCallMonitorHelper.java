/*
 * Builds the XML graph documents a monitoring view draws: a topology of application servers, users
 * and back ends with call-count edges, and smaller graphs for a single business transaction's
 * trace. getXml is the synchronized entry point for the topology. It regenerates through
 * generateSummaryXml only when its inputs change, and otherwise returns the cached string.
 * generateSummaryXml reads server status from ServerRuntimeService and call statistics from
 * several DAOs. Each back-end category is either listed target by target or folded into one
 * summary node per category. The getTraceXml overloads read the static serversAndApps map that the
 * last topology build filled, so their "apps" attributes reflect that build.
 */
package com.telmezo.monitor;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.aop.shared.JMSServiceCall;
import com.telmezo.aop.shared.JNDIServiceCall;
import com.telmezo.aop.shared.SocketManager;
import com.telmezo.aop.shared.SystemCallCounterManager;
import com.telmezo.aop.shared.WebServiceCall;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;
import com.telmezo.profiling.dao.JNDIExceptionContextDao;
import com.telmezo.profiling.dao.JNDIExceptionContextDaoImpl;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.profiling.domain.SlowTranactions;
import com.telmezo.utils.TimeUtil;
import com.telmezo.utils.UnitConvertionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;

public class SystemCallMonitorHelper {

	/**
	 * Shared by all calls; supplies system and network counters, the ip:port-to-server lookup and,
	 * through generateSummaryXml, the JDBC and HTTP sides of the graph.
	 */
	private static MonitorDataDao dao = new MonitorDataDaoImpl();
	
	/**
	 * Used only for the per-server alert count shown on app-server nodes.
	 */
	private static AlertQueueDao alertQueueDao = new AlertQueueDaoImpl();

	/**
	 * Image references for the trace graphs and the status variants of server icons. The two
	 * getIcon methods decide which one a node gets.
	 */
	private static final String IMG_SERVER_DB = "url::assets/server_db.png";
	private static final String IMG_SERVER_APP = "url::assets/server_app.png";
	private static final String IMG_WEB_SERVER = "url::assets/server_web.png";
	private static final String IMG_BLACK_SERVER = "url::assets/server_black.png";
	private static final String IMG_DB_SERVER_ZOOMIN = "url::assets/server_db_zoomin.png";
	private static final String IMG_WEB_SERVER_ZOOMIN = "url::assets/server_web_zoomin.png";
	private static final String IMG_BLACK_SERVER_ZOOMIN = "url::assets/server_black_zoomin.png";
	private static final String IMG_DB_SERVER_ZOOMOUT = "url::assets/server_db_zoomout.png";
	private static final String IMG_WEB_SERVER_ZOOMOUT = "url::assets/server_web_zoomout.png";
	private static final String IMG_BLACK_SERVER_ZOOMOUT = "url::assets/server_black_zoomout.png";
	private static final String IMG_UP_SERVER_SMALL = "url::assets/server_up_small.png";
	private static final String IMG_UP_SERVER_SMALL_SLOW = "url::assets/server_up_small_slow.png";
	private static final String IMG_UP_SERVER_SMALL_ALERT = "url::assets/server_up_small_alert.png";
	private static final String IMG_UP_SERVER_SMALL_FAILED = "url::assets/server_up_small_failed.png";
	private static final String IMG_UP_SERVER_SMALL_ALERT_SLOW = "url::assets/server_up_small_alert_slow.png";
	private static final String IMG_UP_SERVER_SMALL_ALERT_FAILED = "url::assets/server_up_small_failed_alert.png";
	private static final String IMG_UP_SERVER_SMALL_FAILED_SLOW = "url::assets/server_up_small_failed_slow.png";
	private static final String IMG_UP_SERVER_SMALL_FAILED_ALERT_SLOW = "url::assets/server_up_small_failed_alert_slow.png";
	private static final String IMG_DOWN_SERVER_SMALL = "url::assets/server_down_small.png";
	private static final String IMG_DOWN_SERVER_SMALL_SLOW = "url::assets/server_down_small_slow.png";
	private static final String IMG_DOWN_SERVER_SMALL_ALERT = "url::assets/server_down_small_alert.png";
	private static final String IMG_DOWN_SERVER_SMALL_FAILED = "url::assets/server_down_small_failed.png";
	private static final String IMG_DOWN_SERVER_SMALL_ALERT_SLOW = "url::assets/server_down_small_alert_slow.png";
	private static final String IMG_DOWN_SERVER_SMALL_ALERT_FAILED = "url::assets/server_down_small_failed_alert.png";
	private static final String IMG_DOWN_SERVER_SMALL_FAILED_SLOW = "url::assets/server_down_small_failed_slow.png";
	private static final String IMG_DOWN_SERVER_SMALL_FAILED_ALERT_SLOW = "url::assets/server_down_small_failed_alert_slow.png";

	/**
	 * Icons for the topology graph, keyed by node type code in getIcon(String).
	 */
	private static final String IMG_USERS = "url::assets/computer.png";
	private static final String IMG_NETWORK = "url::assets/internet.png";
	private static final String IMG_USERS_COMPUTER = "url::assets/user_computer.png";
	private static final String IMG_APP_SERVER = "url::assets/app_server_icon.png";
	private static final String IMG_WEB_SERVICE = "url::assets/web_service_icon.png";
	private static final String IMG_JMS_SERVICE = "url::assets/jms_icon.png";
	private static final String IMG_JNDI_SERVICE = "url::assets/jndi_icon.png";
	private static final String IMG_DB_SERVER = "url::assets/db_server_icon.png";
	private static final String IMG_HTTP_SERVER = "url::assets/http_server_icon.png";

	/**
	 * Category flags from the last regenerating getXml call. When a flag is true, that category's
	 * targets are drawn one by one. When it is false, they are folded into a single summary node.
	 * generateSummaryXml reads them directly, so getXml must set them before generating.
	 */
	private static boolean CATEGORY_WEBSERVICE = false;
	private static boolean CATEGORY_JDBC = false;
	private static boolean CATEGORY_HTTP = false;
	private static boolean CATEGORY_JMS = false;
	private static boolean CATEGORY_JNDI = false;

	/**
	 * Application filter from the last regenerating getXml call; null means no application filter.
	 */
	private static String app = null;

	/**
	 * Names of the summary nodes. They double as node ids and as the toSys values that
	 * summary-mode rows are rewritten to.
	 */
	private static final String WEB_SERVICE_BACKENDS = "Web Services backends";
	private static final String JMS_BACKENDS = "JMS backends";
	private static final String JNDI_BACKENDS = "JNDI backends";
	private static final String JDBC_BACKENDS = "JDBC backends";
	private static final String HTTP_BACKENDS = "HTTP backends";
	private static final String _USERS = "Users";

	/**
	 * Length of the requested range in whole minutes. It is the divisor for every per-minute rate
	 * written into edges and descriptions.
	 */
	private static int totalMinutes = 1;

	/**
	 * Last generated topology XML, returned unchanged while the cache conditions in getXml hold.
	 */
	private static String cache;
	/**
	 * Client id passed to the web service, JMS and JNDI data queries; read on every regeneration.
	 */
	public static int clientId;
	
	/**
	 * Start of the range the cache was built for; null until the first generation, which forces
	 * one.
	 */
	private static Date cacheDate;

	/**
	 * Maps a network target "ip:port" to a server name. It lives across calls, so a hit found once
	 * is reused later; a lookup that found nothing is stored as null and asked again on a later
	 * call.
	 */
	private static Map<String, String> serverIpPortMap = new HashMap<String, String>();
	/**
	 * Server name to its application list. Replaced on every topology build and read by the trace
	 * graphs for the "apps" attribute.
	 */
	private static Map<String, String> serversAndApps = new HashMap<String, String>();
	
	/**
	 * System name to display alias, rebuilt on each generation from the alias DAO. It is used for
	 * node labels, with the original name kept in olabel.
	 */
	private static Map<String,String> sysNamesAndAliseNames = new HashMap<String,String>();

	/**
	 * Returns cached XML unless a category flag or the application changed, no cache exists,
	 * noCache is set, or d[0] moved more than 30000 ms from the cached start. For example, a start
	 * 20000 ms after the cached one returns the cache. d must hold start and end. The method is
	 * synchronized because it rewrites the shared static flags and cache.
	 */
	public static synchronized String getXml(Date[] d, boolean extDate,
			boolean enabledWebService, boolean enabledJDBC,
			boolean enabledHTTP, boolean enabledJms, boolean enabledJndi,
			String _app, boolean noCache) {

		if ((CATEGORY_WEBSERVICE != enabledWebService)
				|| (CATEGORY_JDBC != enabledJDBC)
				|| (CATEGORY_HTTP != enabledHTTP)
				|| (CATEGORY_JMS != enabledJms)
				|| (CATEGORY_JNDI != enabledJndi) || app != _app
				|| cacheDate == null || noCache
				|| (Math.abs(d[0].getTime() - cacheDate.getTime()) > 30000L)) {
			CATEGORY_WEBSERVICE = enabledWebService;
			CATEGORY_HTTP = enabledHTTP;
			CATEGORY_JDBC = enabledJDBC;
			CATEGORY_JMS = enabledJms;
			CATEGORY_JNDI = enabledJndi;
			app = _app;
			// Integer division truncates to whole minutes: a 150000 ms range gives 150000 / 60000
			// = 2. The flags and app must be stored before the generate call, which reads them.
			totalMinutes = Math.max(1, Math.round((Math.abs(d[1].getTime() - d[0].getTime())) / (60 * 1000)));

			cache = generateSummaryXml(d, extDate);
			// Keyed by start time only; the end time is not part of the cache check.
			cacheDate = d[0];
		}
		
		return cache;
	}

	/**
	 * The topology for one user's session: each session keeps its own TxnFlowCache, because the
	 * servers a user may see depend on the user. The session's copy is returned unless a category
	 * flag or the application changed, noCache is set, or d[0] moved more than 30000 ms from its
	 * start; otherwise it is built again. No data source in the program records LDAP calls, so the
	 * LDAP flag only keys the cache.
	 */
	public static String getXml(Date[] d, boolean extDate,
			boolean enabledWebService, boolean enabledJDBC,
			boolean enabledHTTP, boolean enabledJms, boolean enabledJndi, boolean enabledLdap,
			String _app, boolean noCache, HttpServletRequest req) {
		HttpSession session = req.getSession();
		TxnFlowCache flow = (TxnFlowCache) session.getAttribute(TxnFlowCache.class.getName());
		if (flow == null || noCache || flow.getCache() == null
				|| flow.isCATEGORY_WEBSERVICE() != enabledWebService
				|| flow.isCATEGORY_JDBC() != enabledJDBC
				|| flow.isCATEGORY_HTTP() != enabledHTTP
				|| flow.isCATEGORY_JMS() != enabledJms
				|| flow.isCATEGORY_JNDI() != enabledJndi
				|| flow.isCATEGORY_LDAP() != enabledLdap
				|| (flow.getApp() == null ? _app != null : !flow.getApp().equals(_app))
				|| (Math.abs(d[0].getTime() - flow.getCacheDate().getTime()) > 30000L)) {
			flow = new TxnFlowCache();
			flow.setCATEGORY_WEBSERVICE(enabledWebService);
			flow.setCATEGORY_JDBC(enabledJDBC);
			flow.setCATEGORY_HTTP(enabledHTTP);
			flow.setCATEGORY_JMS(enabledJms);
			flow.setCATEGORY_JNDI(enabledJndi);
			flow.setCATEGORY_LDAP(enabledLdap);
			flow.setApp(_app);
			flow.setCache(getXml(d, extDate, enabledWebService, enabledJDBC, enabledHTTP, enabledJms, enabledJndi, _app, true));
			flow.setCacheDate(d[0]);
			session.setAttribute(TxnFlowCache.class.getName(), flow);
		}
		return flow.getCache();
	}

	/**
	 * Builds the topology in three stages. It first collects nodes into systems (name to type
	 * code), then adds call-data edges, then emits Node elements followed by Edge elements. Every
	 * system not in hasEdge gets a default edge from Users.
	 */
	private static String generateSummaryXml(Date[] d, boolean extDate) {

		int webServiceToSysCount = 0;
		int jmsToSysCount = 0;
		int jndiToSysCount = 0;
		int jdbcToSysCount = 0;
		int httpToSysCount = 0;

		// null means no server filter. A named app restricts to its servers. A user who cannot see
		// all applications is restricted to getAllServerNames(), as returned by the runtime
		// service.
		List<String> serversFilterByApp = null;
		if (app != null) {
			serversFilterByApp = ServerRuntimeService.getInstance()
					.getServersFilterByAppAndUser(app);
		} else if (!Utils.loggedInUserCanAccessAllApplication()) {
			serversFilterByApp = ServerRuntimeService.getInstance()
					.getAllServerNames();
		}
		// Type codes: "U" users, "AU"/"AD" app server with or without a positive last ping, "H"
		// web service, "J" JMS, "L" JNDI, "S" and "T" from counters, "G" other network targets. A
		// later put for the same name overwrites the earlier code.
		Map<String, String> systems = new HashMap<String, String>();
		serversAndApps = new HashMap<String, String>();
		Set<String> hasEdge = new HashSet<String>(); // systems that need no default edge from Users

		Map<String, String> wsServerIpPort = new HashMap<String, String>();
		// True only when the system property equals "true", ignoring case. It switches web-service
		// targets to be matched against known server address:port pairs.
		boolean enableWSIpPort = (System
				.getProperty("webservice.ipportmap") != null && System
				.getProperty("webservice.ipportmap")
				.equalsIgnoreCase("true"));
		// ip:port targets already looked up during this build, so each unmatched one is queried at
		// most once per call.
		Set<String> checkedIpPorts = new HashSet<String>();

		// The Users node always exists and never gets a default edge to itself.
		systems.put(_USERS, "U");
		hasEdge.add(_USERS);
		Collection<ServerInfo> servers = ServerRuntimeService.getInstance()
				.getAllServers();

		IntelliTraceDaoImpl intelliTraceDaoImpl = new IntelliTraceDaoImpl();

		for (ServerInfo s : servers) {
			// Servers outside the filter get no node and no apps entry, so no transaction counts
			// are fetched for them later.
			if (serversFilterByApp != null
					&& !serversFilterByApp.contains(s.getName())) {
				continue;
			}

			String srvrName = s.getName();
			// A last ping above 0 marks the server up ("AU"); 0 or less marks it down ("AD").
			systems.put(
					srvrName,
					(s.getLastPing() > 0) ? "AU"
							: "AD");

			serversAndApps.put(srvrName, s.getApps());

			// Key is address + ":" + port, the same form taken from the first path segment of a
			// web-service target below.
			if (enableWSIpPort) {
				wsServerIpPort.put(
						s.getAddress() + ":" + s.getPort(), s.getName());
			}
		}

		List<WebServiceCall> webServiceCalls = new ArrayList<WebServiceCall>();
		List<WebServiceCall> wsc = new ArrayList<WebServiceCall>();
		// Expanded mode: each web-service target becomes its own node, or is renamed to a known
		// server when ip:port mapping is on.
		if (CATEGORY_WEBSERVICE) {

			wsc = intelliTraceDaoImpl.getWebServiceData(clientId, d[0],d[1],
					serversFilterByApp);

			for (WebServiceCall ws : wsc) {
				try {
					if (enableWSIpPort) {
						if (ws.getToSys() != null) {
							// The text before the first "/" is the ip:port: a target such as
							// host:8080/svc is looked up as host:8080.
							String ipPort = ws.getToSys().split("/")[0];
							if (wsServerIpPort.containsKey(ipPort)) {
								ws.setToSys(wsServerIpPort.get(ipPort));
							} else {
								systems.put(ws.getToSys(), "H");
							}
						}
					} else {
						// Without ip:port mapping, every target becomes an "H" node; with mapping,
						// a target matched to a server keeps that server's existing code.
						systems.put(ws.getToSys(), "H");
					}
				} catch (Exception e) {
				}
				hasEdge.add(ws.getToSys());
				webServiceCalls.add(ws);
			}

		} else {
			// Summary mode: one "Web Services backends" node. Each row's group count is added to
			// the label count, and its target is rewritten so every edge ends at that node.
			systems.put(WEB_SERVICE_BACKENDS, "H");
			hasEdge.add(WEB_SERVICE_BACKENDS);
			wsc = intelliTraceDaoImpl.getWebServiceSummaryData(clientId, d[0],d[1],
					serversFilterByApp);

			for (WebServiceCall ws : wsc) {
				webServiceToSysCount += ws.getToSysGroupCount();
				ws.setToSys(WEB_SERVICE_BACKENDS);
				webServiceCalls.add(ws);
			}
		}

		List<JMSServiceCall> jmsServiceCalls = new ArrayList<JMSServiceCall>();
		List<JMSServiceCall> jsc = new ArrayList<JMSServiceCall>();
		// Same expanded/summary split as web services, applied to JMS rows with code "J".
		if (CATEGORY_JMS) {

			jsc = intelliTraceDaoImpl.getJMSData(clientId, d[0], d[1],
					serversFilterByApp);

			for (JMSServiceCall js : jsc) {
				systems.put(js.getToSys(), "J");
				hasEdge.add(js.getToSys());
				jmsServiceCalls.add(js);
			}

		} else {
			systems.put(JMS_BACKENDS, "J");
			hasEdge.add(JMS_BACKENDS);
			jsc = intelliTraceDaoImpl.getJMSServiceSummaryData(clientId, d[0], d[1],
					serversFilterByApp);

			for (JMSServiceCall js : jsc) {
				jmsToSysCount += js.getToSysGroupCount();
				js.setToSys(JMS_BACKENDS);
				jmsServiceCalls.add(js);
			}
		}

		List<JNDIServiceCall> jndiServiceCalls = new ArrayList<JNDIServiceCall>();
		Map<String, Integer> jndiErrorMap = new LinkedHashMap<String, Integer>();
		List<JNDIServiceCall> jlsc = new ArrayList<JNDIServiceCall>();
		// Same split for JNDI with code "L". The DAO result is null-checked here because either
		// query may return null.
		if (CATEGORY_JNDI) {

			jlsc = intelliTraceDaoImpl.getJNDIData(clientId, d[0],
					d[1], serversFilterByApp);

			if (jlsc != null) {
				for (JNDIServiceCall jl : jlsc) {
					systems.put(jl.getToSys(), "L");
					hasEdge.add(jl.getToSys());
					jndiServiceCalls.add(jl);
				}
			}

		} else {
			systems.put(JNDI_BACKENDS, "L");
			hasEdge.add(JNDI_BACKENDS);
			jlsc = intelliTraceDaoImpl.getJNDIServiceSummaryData(clientId,
					d[0], d[1], serversFilterByApp);

			if (jlsc != null) {
				for (JNDIServiceCall jl : jlsc) {
					jndiToSysCount += jl.getToSysGroupCount();
					jl.setToSys(JNDI_BACKENDS);
					jndiServiceCalls.add(jl);
				}
			}
			// This local dao shadows the static MonitorDataDao. Error counts per calling system
			// are loaded only in summary mode, so in expanded mode jndiErrorMap stays empty and
			// JNDI edges carry no errors.
			JNDIExceptionContextDao dao = new JNDIExceptionContextDaoImpl();
			jndiErrorMap = dao.getErrorDetails(d[0],
					d[1], serversFilterByApp);

		}

		List<SystemCallCounterManager.Counter> ulist = new ArrayList<SystemCallCounterManager.Counter>();
		List<SystemCallCounterManager.Counter> list = new ArrayList<SystemCallCounterManager.Counter>();
		List<SocketManager.SocketStat> nlist = new ArrayList<SocketManager.SocketStat>();

		// Counters from Users are always loaded. Their targets are marked as having edges because
		// those edges are drawn from ulist, so no default Users edge is added on top.
		if (CATEGORY_JDBC) {
			ulist = dao.getSysCounter(d[0], d[1], extDate, _USERS, null);
			list = dao.getSysCounter(d[0], d[1], extDate, null, serversFilterByApp);

			for (SystemCallCounterManager.Counter c : ulist) {
				hasEdge.add(c.getToSys());
			}

			for (SystemCallCounterManager.Counter c : list) {
				// "S"/"T" rows register their target. "H", "J" and "L" rows not coming from Users
				// register their caller under that code, replacing any earlier code such as "AU".
				if (c.getType().equals("S") || c.getType().equals("T")) {
					systems.put(c.getToSys(), c.getType());
				} else if (c.getType().equals("H") &&  !c.getFromSys().equals(_USERS)) {
					systems.put(c.getFromSys(), c.getType());
				} else if (c.getType().equals("J") &&  !c.getFromSys().equals(_USERS)) {
					systems.put(c.getFromSys(), c.getType());
				} else if (c.getType().equals("L") &&  !c.getFromSys().equals(_USERS)) {
					systems.put(c.getFromSys(), c.getType());
				}
				hasEdge.add(c.getToSys());
			}
		} else {
			systems.put(JDBC_BACKENDS, "S");
			hasEdge.add(JDBC_BACKENDS);
			ulist = dao.getSysCounter(d[0], d[1], extDate, _USERS, null);
			list = dao.getSysCounterSummary(d[0], d[1], extDate, serversFilterByApp);

			for (SystemCallCounterManager.Counter c : ulist) {
				hasEdge.add(c.getToSys());
			}
			// Summary mode folds each counter type into its category node and count. For example,
			// two "S" rows with group counts 3 and 4 give "7 JDBC backends". Rows of other types,
			// or from Users, keep their target.
			for (SystemCallCounterManager.Counter c : list) {
				if (c.getType().equals("S")) {
					jdbcToSysCount += c.getToSysGroupCount();
					c.setToSys(JDBC_BACKENDS);
				} else if (c.getType().equals("T")) {
					httpToSysCount += c.getToSysGroupCount();
					c.setToSys(HTTP_BACKENDS);
				} else if (c.getType().equals("H") && !c.getFromSys().equals(_USERS)) {
					webServiceToSysCount += c.getToSysGroupCount();
					c.setToSys(WEB_SERVICE_BACKENDS);
				} else if (c.getType().equals("J") && !c.getFromSys().equals(_USERS)) {
					jmsToSysCount += c.getToSysGroupCount();
					c.setToSys(JMS_BACKENDS);
				} else if (c.getType().equals("L") && !c.getFromSys().equals(_USERS)) {
					jndiToSysCount += c.getToSysGroupCount();
					c.setToSys(JNDI_BACKENDS);
				}
				// Summary rows carry no target, so the summary node of an expanded category,
				// which its own section below does not create, is added here.
				if (c.getToSys() != null && !systems.containsKey(c.getToSys())) {
					systems.put(c.getToSys(), c.getType());
					hasEdge.add(c.getToSys());
				}
			}
		}

		if (CATEGORY_HTTP) {
			// Each network target is mapped to a server name when one is known, so traffic between
			// monitored servers joins their nodes rather than creating raw ip:port nodes.
			nlist = dao.getNetworkCounter(d[0], d[1], extDate, serversFilterByApp);
			for (SocketManager.SocketStat c : nlist) {
				String mappedServer = serverIpPortMap.get(c.getToSys());
				// The DAO is asked only on a map miss for a target not yet checked this build. Its
				// result, even null, is stored.
				if (mappedServer == null
						&& !checkedIpPorts.contains(c.getToSys())) {
					mappedServer = dao.getServerForIpPort(c.getToSys());
					serverIpPortMap.put(c.getToSys(), mappedServer);
					checkedIpPorts.add(c.getToSys());
				}
				if (mappedServer != null) {
					c.setToSys(mappedServer);
				}

				// Targets already present keep their code; only new ones become "G".
				if (!systems.containsKey(c.getToSys())) {
					systems.put(c.getToSys(), "G");
				}
				hasEdge.add(c.getToSys());

			}
		} else {
			// Summary mode for network traffic: the group counts feed the HTTP summary node, which
			// also receives "T" counters above.
			systems.put(HTTP_BACKENDS, "T");
			hasEdge.add(HTTP_BACKENDS);
			nlist = dao.getNetworkCounterSummary(d[0], d[1], extDate, serversFilterByApp);
			for (SocketManager.SocketStat c : nlist) {
				httpToSysCount += c.getToSysGroupCount();
				c.setToSys(HTTP_BACKENDS);
			}
		}
		
		// A new DAO instance is used here. A null result leaves the alias map empty and every node
		// labelled by its own name.
		List<SystemCallsAlise> aliseNames = new MonitorDataDaoImpl().getSysCallAliseNames();
		sysNamesAndAliseNames = new HashMap<String,String>();
		if(aliseNames != null) {
			for(SystemCallsAlise alise : aliseNames) {
				sysNamesAndAliseNames.put(alise.getId(),alise.getN_name());
			}
		}

		// format output
		StringBuilder sb = new StringBuilder("<Graph>\n");
		String name;
		// Emits one Node per system. HashMap iteration means node order is not stable between
		// builds.
		for (Map.Entry<String, String> e : systems.entrySet()) {
			name = e.getKey();
			String srvrStatus = e.getValue();
			String finSrvrStatus = srvrStatus;
			// This local app shadows the static filter field. It holds the server's application
			// list, or "" when the name is not a known server.
			String app = serversAndApps.get(name) != null ? serversAndApps
					.get(name) : "";

			long slowTxnsCount = 0;
			long failedTxnsCount = 0;
			long alertsCount = 0;

			SlowTranactions st = null;

			// Transaction and alert counts are fetched only for servers from the runtime service.
			// If one fetch throws, counts already read are kept, the rest stay 0, and a message is
			// printed.
			if (serversAndApps.containsKey(name)) {
				try {
					st = getTxnsCount(name, d[0], d[1], extDate);
					slowTxnsCount = st.getSlowCount();
					failedTxnsCount = getFailedTxnsCount(name, d[0], d[1],
							extDate);
					alertsCount = alertQueueDao.getAlertsCount(name, d[0],
							d[1], extDate, false);
				} catch (Exception ex) {
					System.out
							.println("Error At Fetching Transaction Count Values");
				}
			}

			long condNdx = 0;

			// These are reference checks against the literal codes. When one matches,
			// finSrvrStatus is set to that same code, so the icon and zoom choices below see the
			// status stored in systems.
			boolean condA = (srvrStatus == "AU");
			boolean condB = (srvrStatus == "AD");
			Map<Long, Boolean> condMap = new HashMap<Long, Boolean>();
			condMap.put(condNdx++, (srvrStatus == "AU"));
			condMap.put(condNdx++, (srvrStatus == "AD"));
			condNdx = 0;
			if (condMap.get(condNdx++)) {
				finSrvrStatus = "AU";
			}
			if (condMap.get(condNdx++)) {
				finSrvrStatus = "AD";
			}

			sb.append("  <Node id=\"").append(StringEscapeUtils.escapeXml(name)).append("\" name=\"")
					.append(StringEscapeUtils.escapeXml(name));

			// A summary node of a collapsed category gets its folded target count as toSysCount, a
			// label such as "7 JDBC backends", and zoomStat "in".
			if (!CATEGORY_WEBSERVICE
					&& name.equals(WEB_SERVICE_BACKENDS)) {
				sb.append("\" toSysCount=\"").append(webServiceToSysCount);
				sb.append("\" label=\"").append(webServiceToSysCount).append(" ").append(name);
				sb.append("\" zoomStat=\"in");
			} else if (!CATEGORY_JMS && name.equals(JMS_BACKENDS)) {
				sb.append("\" toSysCount=\"").append(jmsToSysCount);
				sb.append("\" label=\"").append(jmsToSysCount).append(" ").append(name);
				sb.append("\" zoomStat=\"in");
			} else if (!CATEGORY_JNDI && name.equals(JNDI_BACKENDS)) {
				sb.append("\" toSysCount=\"").append(jndiToSysCount);
				sb.append("\" label=\"").append(jndiToSysCount).append(" ").append(name);
				sb.append("\" zoomStat=\"in");
			} else if (!CATEGORY_JDBC && name.equals(JDBC_BACKENDS)) {
				sb.append("\" toSysCount=\"").append(jdbcToSysCount);
				sb.append("\" label=\"").append(jdbcToSysCount).append(" ").append(name);
				sb.append("\" zoomStat=\"in");
			} else if (!CATEGORY_HTTP
					 && name.equals(HTTP_BACKENDS)) {
				sb.append("\" toSysCount=\"").append(httpToSysCount);
				sb.append("\" label=\"").append(httpToSysCount).append(" ").append(name);
				sb.append("\" zoomStat=\"in");
			}			
			else {				
				// Any other node is labelled by its alias when one exists, with the real name kept
				// in olabel.
				if(sysNamesAndAliseNames.containsKey(name))
				{
					sb.append("\" label=\"");
					sb.append(StringEscapeUtils.escapeXml(sysNamesAndAliseNames.get(name)));					
					sb.append("\" olabel=\"").append(StringEscapeUtils.escapeXml(name));
				}
				else
				{
					sb.append("\" label=\"");			
					sb.append(StringEscapeUtils.escapeXml(name));
				}
			}

			// Individual nodes of an expanded category get zoomStat "out". HTTP expansion covers
			// both "T" and "G" nodes.
			if (CATEGORY_WEBSERVICE
					&& (finSrvrStatus.equals("H"))) {
				sb.append("\" zoomStat=\"out");
			} else if (CATEGORY_JMS
					&& (finSrvrStatus.equals("J"))) {
				sb.append("\" zoomStat=\"out");
			} else if (CATEGORY_JNDI
					&& (finSrvrStatus.equals("L"))) {
				sb.append("\" zoomStat=\"out");
			} else if (CATEGORY_JDBC
					&& (finSrvrStatus.equals("S"))) {
				sb.append("\" zoomStat=\"out");
			} else if (CATEGORY_HTTP
					&& ((finSrvrStatus.equals("T")) || (finSrvrStatus
							.equals("G")))) {
				sb.append("\" zoomStat=\"out");
			}

			sb.append("\" apps=\"").append(StringEscapeUtils.escapeXml(app));

			// type is the raw code from systems, while nodeIcon uses finSrvrStatus.
			sb.append("\" type=\"").append(e.getValue());

			sb.append("\" failedTxnsCount=\"").append(failedTxnsCount);

			sb.append("\" slowTxnsCount=\"").append(slowTxnsCount);

			sb.append("\" alertsCount=\"").append(alertsCount);

			sb.append("\" nodeIcon=\"").append(getIcon(finSrvrStatus))
					.append("\" ");

			sb.append("/>\n");
		}

		// The fallback edge from Users goes to every system never marked in hasEdge. In practice
		// that is mainly app servers that no counter targets.
		for (Map.Entry<String, String> e : systems.entrySet()) {
			name = e.getKey();
			if (hasEdge.contains(name)) {
				continue;
			}
			sb.append("  <Edge fromID=\"").append(_USERS).append("\" toID=\"")
					.append(StringEscapeUtils.escapeXml(name))
					.append("\" color=\"").append("0x556b2f").append("\" />\n");
		}

		// Edge attributes: Nc is calls, Ncm calls per minute, Ne errors, Nem errors per minute, Nt
		// average time per call. For example, 120 calls over 2 minutes with a total of 6000 gives
		// Ncm 60 and Nt 50. Edge colour is the first value with zero errors and the second
		// otherwise.
		if (ulist != null) {
			for (SystemCallCounterManager.Counter c : ulist) {
				sb.append("  <Edge fromID=\"")
						.append(StringEscapeUtils.escapeXml(c.getFromSys()))
						.append("\" toID=\"")
						.append(StringEscapeUtils.escapeXml(c.getToSys()))
						.append("\" color=\"")
						.append((c.getErrors() == 0 ? "0x556b2f" : "0xcd5c5c"))
						.append("\" edgeLabel=\"").append(c.getCount())
						.append(" Calls").append("\" desc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDesc(c)))
						.append("\" detailedDesc=\"")
						.append(StringEscapeUtils
								.escapeXml(getEdgeDetailedDesc(c)))
						.append("\" Nc=\"").append(c.getCount())
						.append("\" Ncm=\"")
						.append(Math.round(c.getCount() / totalMinutes))
						.append("\" Ne=\"").append(c.getErrors())
						.append("\" Nem=\"")
						.append(Math.round(c.getErrors() / totalMinutes))
						.append("\" Nt=\"")
						.append(Math.round(c.getTotal() / c.getCount()))
						.append("\" />\n");
			}
		}

		// Same edge form as the Users counters, for server-originated counters. In summary mode
		// their targets were rewritten above.
		if (list != null) {
			for (SystemCallCounterManager.Counter c : list) {
				sb.append("  <Edge fromID=\"")
						.append(StringEscapeUtils.escapeXml(c.getFromSys()))
						.append("\" toID=\"")
						.append(StringEscapeUtils.escapeXml(c.getToSys()))
						.append("\" color=\"")
						.append((c.getErrors() == 0 ? "0x556b2f" : "0xcd5c5c"))
						.append("\" edgeLabel=\"").append(c.getCount())
						.append(" Calls").append("\" desc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDesc(c)))
						.append("\" detailedDesc=\"")
						.append(StringEscapeUtils
								.escapeXml(getEdgeDetailedDesc(c)))
						.append("\" Nc=\"").append(c.getCount())
						.append("\" Ncm=\"")
						.append(Math.round(c.getCount() / totalMinutes))
						.append("\" Ne=\"").append(c.getErrors())
						.append("\" Nem=\"")
						.append(Math.round(c.getErrors() / totalMinutes))
						.append("\" Nt=\"")
						.append(Math.round(c.getTotal() / c.getCount()))
						.append("\" />\n");
			}
		}

		if (nlist != null) {
			for (SocketManager.SocketStat c : nlist) {
				// Traffic whose source and target resolve to the same name is skipped, which
				// includes a server talking to its own mapped ip:port.
				if (c.getFromSys().equals(c.getToSys())) {
					continue;
				}
				sb.append("  <Edge fromID=\"")
						.append(StringEscapeUtils.escapeXml(c.getFromSys()))
						.append("\" toID=\"")
						.append(StringEscapeUtils.escapeXml(c.getToSys()))
						.append("\" color=\"").append("0x556b2f")
						.append("\" edgeLabel=\"").append(c.getConversations())
						.append(" Read/Writes").append("\" desc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDesc(c)))
						.append("\" detailedDesc=\"")
						.append(StringEscapeUtils
								.escapeXml(getEdgeDetailedDesc(c)))
						.append("\" Nc=\"").append(c.getConversations())
						.append("\" Ncm=\"")
						.append(Math.round(c.getConversations() / totalMinutes))
						.append("\" />\n");
			}
		}

		// Web service and JMS edges carry no error attributes and always use the first colour.
		if (webServiceCalls != null) {
			for (WebServiceCall webServiceCall : webServiceCalls) {
				sb.append("  <Edge fromID=\"").append(StringEscapeUtils.escapeXml(webServiceCall.getFromSys()))
						.append("\" toID=\"").append(StringEscapeUtils.escapeXml(webServiceCall.getToSys()))
						.append("\" color=\"").append("0x556b2f")
						.append("\" edgeLabel=\"").append(webServiceCall.getCount())
						.append(" Calls").append("\" desc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDesc(webServiceCall)))
						.append("\" detailedDesc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDetailedDesc(webServiceCall)))
						.append("\" Nc=\"").append(webServiceCall.getCount())
						.append("\" Ncm=\"")
						.append(Math.round(webServiceCall.getCount() / totalMinutes))
						.append("\" Nt=\"")
						.append(Math.round(webServiceCall.getTotal() / webServiceCall.getCount()))
						.append("\" />\n");
			}
		}

		if (jmsServiceCalls != null) {
			for (JMSServiceCall jmsServiceCall : jmsServiceCalls) {
				sb.append("  <Edge fromID=\"")
						.append(StringEscapeUtils.escapeXml(jmsServiceCall.getFromSys()))
						.append("\" toID=\"")
						.append(StringEscapeUtils.escapeXml(jmsServiceCall.getToSys()))
						.append("\" color=\"").append("0x556b2f")
						.append("\" edgeLabel=\"").append(jmsServiceCall.getCount())
						.append(" Calls").append("\" desc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDesc(jmsServiceCall)))
						.append("\" detailedDesc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDetailedDesc(jmsServiceCall)))
						.append("\" Nc=\"").append(jmsServiceCall.getCount())
						.append("\" Ncm=\"")
						.append(Math.round(jmsServiceCall.getCount() / totalMinutes))
						.append("\" Nt=\"")
						.append(Math.round(jmsServiceCall.getTotal() / jmsServiceCall.getCount()))
						.append("\" />\n");
			}
		}

		if (jndiServiceCalls != null) {
			for (JNDIServiceCall jndiServiceCall : jndiServiceCalls) {
				// JNDI errors are looked up by calling system, so every JNDI edge from one caller
				// shares the same colour and error text.
				Integer jndiErrors = jndiErrorMap.get(jndiServiceCall.getFromSys());
				sb.append("  <Edge fromID=\"")
						.append(StringEscapeUtils.escapeXml(jndiServiceCall.getFromSys()))
						.append("\" toID=\"")
						.append(StringEscapeUtils.escapeXml(jndiServiceCall.getToSys()))
						.append("\" color=\"")
						.append((jndiErrors == null || jndiErrors == 0 ? "0x556b2f" : "0xcd5c5c"))
						.append("\" edgeLabel=\"").append(jndiServiceCall.getCount())
						.append(" Calls").append("\" desc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDesc(jndiServiceCall,jndiErrorMap)))
						.append("\" detailedDesc=\"")
						.append(StringEscapeUtils.escapeXml(getEdgeDetailedDesc(jndiServiceCall,jndiErrorMap)))
						.append("\" Nc=\"").append(jndiServiceCall.getCount())
						.append("\" Ncm=\"")
						.append(Math.round(jndiServiceCall.getCount() / totalMinutes))
						.append("\" Nt=\"")
						.append(Math.round(jndiServiceCall.getTotal() / jndiServiceCall.getCount()))
						.append("\" />\n");
			}
		}

		sb.append("</Graph>");

		return sb.toString();
	}
	/**
	 * Delegates to the repository. The boolean argument is not passed on.
	 */
	private static long getSlowTxnsCount(String appServerId, Date d1, Date d2,
			boolean sync) {
		return TransactionRepositoryManager.getSlowTransactionsCount(
				appServerId, d1, d2);
	}

	/**
	 * Returns the repository's count object, from which the caller reads getSlowCount(). The
	 * boolean argument is not passed on.
	 */
	private static SlowTranactions getTxnsCount(String appServerId, Date d1,
			Date d2, boolean sync) {
		return TransactionRepositoryManager.getTransactionsCount(appServerId, d1, d2);
	}

	/**
	 * Failed-transaction count for one server over the range, straight from the repository.
	 */
	private static long getFailedTxnsCount(String appServerId, Date d1,
			Date d2, boolean sync) {
		return TransactionRepositoryManager.getFailedTransactionsCount(
				appServerId, d1, d2);
	}

	/**
	 * Maps a topology type code to an icon. The combined status codes (e.g. "AUFA") pick status
	 * variants. Any code not listed, including "G", gets the HTTP server icon.
	 */
	private static String getIcon(String type) {
		if (type.equals("S"))
			return IMG_DB_SERVER;
		if (type.equals("T"))
			return IMG_HTTP_SERVER;
		if (type.equals("AU"))
			return IMG_APP_SERVER; // up server..just up icon..without any
									// alert symbols
		if (type.equals("AUS"))
			return IMG_UP_SERVER_SMALL_SLOW;
		if (type.equals("AUF"))
			return IMG_UP_SERVER_SMALL_FAILED;
		if (type.equals("AUSA"))
			return IMG_UP_SERVER_SMALL_ALERT_SLOW;
		if (type.equals("AUFA"))
			return IMG_UP_SERVER_SMALL_ALERT_FAILED;
		if (type.equals("AUFS"))
			return IMG_UP_SERVER_SMALL_FAILED_SLOW;
		if (type.equals("AUFAS"))
			return IMG_UP_SERVER_SMALL_FAILED_ALERT_SLOW;
		if (type.equals("AUA"))
			return IMG_UP_SERVER_SMALL_ALERT;
		if (type.equals("AD"))
			return IMG_APP_SERVER; // down server..just app server icon..without
									// any down symbols
		if (type.equals("ADS"))
			return IMG_DOWN_SERVER_SMALL_SLOW;
		if (type.equals("ADF"))
			return IMG_DOWN_SERVER_SMALL_FAILED;
		if (type.equals("ADA"))
			return IMG_DOWN_SERVER_SMALL_ALERT;

		if (type.equals("ADSA"))
			return IMG_DOWN_SERVER_SMALL_ALERT_SLOW;
		if (type.equals("ADFA"))
			return IMG_DOWN_SERVER_SMALL_ALERT_FAILED;
		if (type.equals("ADFS"))
			return IMG_DOWN_SERVER_SMALL_FAILED_SLOW;
		if (type.equals("ADFAS"))
			return IMG_DOWN_SERVER_SMALL_FAILED_ALERT_SLOW;

		if (type.equals("H"))
			return IMG_WEB_SERVICE;
		if (type.equals("J"))
			return IMG_JMS_SERVICE;
		if (type.equals("L"))
			return IMG_JNDI_SERVICE; 
		if (type.equals("U"))
			return IMG_USERS_COMPUTER;
		return IMG_HTTP_SERVER;
	}

	/**
	 * Short edge text. For 120 calls in 2 minutes, 3 errors and total 6000, it reads "Calls/min:
	 * 60, Errors: 3, Avg Time/Call: 50 ms". The error part appears only when errors exceed 0.
	 */
	private static String getEdgeDesc(SystemCallCounterManager.Counter c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls/min: ")
				.append(Math.round(c.getCount() / totalMinutes))
				.append(", ");
		if (c.getErrors() > 0) {
			sb.append("Errors: ").append(c.getErrors()).append(", ");
		}
		sb.append("Avg Time/Call: ").append(
				Math.round(c.getTotal() / c.getCount())).append(" ms");

		return sb.toString();
	}

	/**
	 * Same text as the counter version without errors, since these rows carry no error count.
	 */
	private static String getEdgeDesc(WebServiceCall c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls/min: ")
				.append(Math.round(c.getCount() / totalMinutes))
				.append(", ");
		sb.append("Avg Time/Call: ").append(
				Math.round(c.getTotal() / c.getCount())).append(" ms");

		return sb.toString();
	}

	private static String getEdgeDesc(JMSServiceCall c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls/min: ")
				.append(Math.round(c.getCount() / totalMinutes))
				.append(", ");
		sb.append("Avg Time/Call: ").append(
				Math.round(c.getTotal() / c.getCount())).append(" ms");

		return sb.toString();
	}

	/**
	 * Error count comes from the per-caller map rather than the row, and is shown only when
	 * present and above 0.
	 */
	private static String getEdgeDesc(JNDIServiceCall c, Map<String,Integer> map) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls/min: ")
				.append(Math.round(c.getCount() / totalMinutes))
				.append(", ");
		Integer errors = map.get(c.getFromSys());
		if (errors != null && errors > 0) {
			sb.append("Errors: ").append(errors).append(", ");
		}
		sb.append("Avg Time/Call: ").append(
				Math.round(c.getTotal() / c.getCount())).append(" ms");

		return sb.toString();
	}

	/**
	 * Network edges describe only the number of socket read/write conversations.
	 */
	private static String getEdgeDesc(SocketManager.SocketStat c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Socket Read/Writes: ").append(c.getConversations());
		return sb.toString();
	}

	/**
	 * Multi-line tooltip: calls, errors when above 0, average, then max and min times in ms.
	 */
	private static String getEdgeDetailedDesc(SystemCallCounterManager.Counter c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls: ").append(c.getCount()).append("\n");
		if (c.getErrors() > 0) {
			sb.append("Errors: ").append(c.getErrors()).append("\n");
		}
		sb.append("Avg Time/Call: ").append(Math.round(c.getTotal() / c.getCount())).append(" ms\n")
				.append("Max Time: ").append(c.getMax()).append(" ms\n")
				.append("Min Time: ").append(c.getMin()).append(" ms");
		return sb.toString();
	}

	private static String getEdgeDetailedDesc(WebServiceCall c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls: ").append(c.getCount()).append("\n");
		sb.append("Avg Time/Call: ").append(Math.round(c.getTotal() / c.getCount())).append(" ms");
		return sb.toString();
	}

	private static String getEdgeDetailedDesc(JMSServiceCall c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls: ").append(c.getCount()).append("\n");
		sb.append("Avg Time/Call: ").append(Math.round(c.getTotal() / c.getCount())).append(" ms");
		return sb.toString();
	}

	/**
	 * Like the web-service text plus the caller's error count from the map when above 0.
	 */
	private static String getEdgeDetailedDesc(JNDIServiceCall c, Map<String,Integer> map) {
		StringBuilder sb = new StringBuilder();
		sb.append("Calls: ").append(c.getCount()).append("\n");
		Integer errors = map.get(c.getFromSys());
		if (errors != null && errors > 0) {
			sb.append("Errors: ").append(errors).append(", ");
		}
		sb.append("Avg Time/Call: ").append(Math.round(c.getTotal() / c.getCount())).append(" ms");
		return sb.toString();
	}

	/**
	 * Byte counts are formatted through UnitConvertionUtil.humanReadableByteCount for reads and
	 * writes.
	 */
	private static String getEdgeDetailedDesc(SocketManager.SocketStat c) {
		StringBuilder sb = new StringBuilder();
		sb.append("Socket Read/Writes: ").append(c.getConversations())
				.append("\n");
		sb.append("Reads: ")
				.append(UnitConvertionUtil.humanReadableByteCount(c.getReads()))
				.append("\n");
		sb.append("Writes: ").append(
				UnitConvertionUtil.humanReadableByteCount(c.getWrites()));

		return sb.toString();
	}

	/**
	 * Convenience overload that always wraps the result in a full Graph element.
	 */
	public static String getTraceXml(String root, long time,
			BusinessTransaction txn) {
		return getTraceXml(root, time, txn, true);
	}

	/**
	 * Builds a trace graph: root, then the transaction's server, then back ends summed from the
	 * trace tree. Nodes are labelled with their times, and edges run root to server and server to
	 * each back end. With fullXml false, only Node and Edge lines are returned so a caller can
	 * embed them.
	 */
	public static String getTraceXml(String root, long time,
			BusinessTransaction txn, boolean fullXml) {
		StringBuilder sb = new StringBuilder();
		if (fullXml) {
			sb.append("<Graph>\n");
		}

		Map<String, Long> systems = new HashMap<String, Long>();

		// A "Network" root gets the time left after the server's duration, floored at 0. For
		// example, time 500 and duration 300 give 200, while duration 700 gives 0.
		if (root.equals("Network")) {
			long nt = time - txn.getDuration();
			if (nt < 0) {
				nt = 0;
			}
			systems.put(root, nt);
		} else {
			systems.put(root, time);
		}

		if (txn != null) {
			// If root is the server itself, this overwrites the root's time with the transaction
			// duration.
			systems.put(txn.getServer(), txn.getDuration());

			if (txn.getProto() != null) {
				// Adds time per back-end kind (Database, Tuxedo, Remote) by walking the trace
				// contexts recursively.
				parseProto(txn.getProto().getContextsList(), systems);
			}

			// remove summary names from the main server and rollup under
			// individual name
			for (Map.Entry<String, Long> e : systems.entrySet()) {
				// Subtracts every back end's time from the server, leaving its own time. For
				// example, server 300, Database 120 and Remote 50 leave 130. Only existing keys
				// are updated, so iterating the map while putting is allowed.
				String name = e.getKey();
				if (!name.equals(txn.getServer()) && !name.equals(root)) {
					systems.put(txn.getServer(), systems.get(txn.getServer())
							- e.getValue());
				}
			}

			// adjust the root for summary calls made server side from client
			if (!root.equals(txn.getServer()) && !root.equals("Network")) {
				// A non-network root that is not the server is set to what remains of the total
				// after the server's duration.
				systems.put(root, time - txn.getDuration());
			}

			String name;
			for (Map.Entry<String, Long> e : systems.entrySet()) {
				name = e.getKey();
				String app = serversAndApps.get(name) != null ? serversAndApps
						.get(name) : "";
				String label = name + "\n" + TimeUtil.getTime(e.getValue());
				sb.append("  <Node id=\"").append(StringEscapeUtils.escapeXml(name)).append("\" name=\"")
						.append(StringEscapeUtils.escapeXml(name)).append("\" desc=\"").append(StringEscapeUtils.escapeXml(label))
						.append("\" apps=\"").append(StringEscapeUtils.escapeXml(app))
						.append("\" nodeLabel=\"").append(StringEscapeUtils.escapeXml(label))
						.append("\" nodeIcon=\"")
						.append(getIcon(name, txn.getServer()))
						.append("\" />\n");
			}

			// A root that is the server would otherwise get an edge to itself, so that edge is
			// skipped.
			if (!root.equals(txn.getServer())) {
				sb.append("  <Edge fromID=\"")
						.append(StringEscapeUtils.escapeXml(root))
						.append("\" toID=\"")
						.append(StringEscapeUtils.escapeXml(txn.getServer()))
						.append("\" color=\"").append("0x556b2f")
						.append("\" />\n");
			}

			for (Map.Entry<String, Long> e : systems.entrySet()) {
				name = e.getKey();

				if (txn.getServer().equals(name) || root.equals(name)) {
					continue;
				}

				sb.append("  <Edge fromID=\"")
						.append(StringEscapeUtils.escapeXml(txn.getServer()))
						.append("\" toID=\"")
						.append(StringEscapeUtils.escapeXml(name))
						.append("\" color=\"").append("0x556b2f")
						.append("\" />\n");
			}

		} else {
			// Without a transaction only the root node is written, with its time as label.
			String name = root;
			String label = name + "\n" + TimeUtil.getTime(time);
			sb.append("  <Node id=\"").append(StringEscapeUtils.escapeXml(name)).append("\" name=\"")
					.append(StringEscapeUtils.escapeXml(name)).append("\" apps=\"")
					.append(StringEscapeUtils.escapeXml(serversAndApps.get(name) != null ? serversAndApps.get(name) : "")).append("\" desc=\"")
					.append(StringEscapeUtils.escapeXml(label)).append("\" nodeLabel=\"").append(StringEscapeUtils.escapeXml(label))
					.append("\" nodeIcon=\"").append(getIcon(name, null))
					.append("\" />\n");
		}

		if (fullXml) {
			sb.append("</Graph>");
		}
		return sb.toString();
	}

	/**
	 * Browser-level trace. Without a transaction it draws three fixed nodes linked Browser to
	 * Network to Application Server. With one, it draws Browser plus the embedded transaction
	 * graph rooted at Network, whose time is network + appserver minus the duration. For example,
	 * 100 + 400 - 350 gives 150.
	 */
	public static String getTraceXml(long browser, long network,
			long appserver, BusinessTransaction txn) {
		StringBuilder sb = new StringBuilder("<Graph>\n");

		Map<String, Long> systems = new HashMap<String, Long>();
		systems.put("Browser", browser);
		if (txn == null) {
			systems.put("Network", network);
			systems.put("Application Server", appserver);
		}

		String name;
		for (Map.Entry<String, Long> e : systems.entrySet()) {
			name = e.getKey();
			String app = serversAndApps.get(name) != null ? serversAndApps
					.get(name) : "";
			String label = name + "\n" + TimeUtil.getTime(e.getValue());
			sb.append("  <Node id=\"").append(StringEscapeUtils.escapeXml(name)).append("\" name=\"")
					.append(StringEscapeUtils.escapeXml(name)).append("\" desc=\"").append(StringEscapeUtils.escapeXml(label))
					.append("\" apps=\"").append(StringEscapeUtils.escapeXml(app))
					.append("\" nodeLabel=\"").append(StringEscapeUtils.escapeXml(label))
					.append("\" nodeIcon=\"").append(getIcon(name, "")).append("\" />\n");
		}

		if (txn != null) {
			// fullXml false because this method already wrote the Graph element. The inner call
			// adds the Network node and everything after it.
			sb.append(getTraceXml("Network", network + appserver, txn, false));
		}
		sb.append("  <Edge fromID=\"Browser\" toID=\"Network")
				.append("\" color=\"").append("0x556b2f").append("\" />\n");
		// With a transaction, the Network-to-server edge comes from the embedded graph instead.
		if (txn == null) {
			sb.append("  <Edge fromID=\"Network\" toID=\"Application Server")
					.append("\" color=\"").append("0x556b2f").append("\" />\n");
		}

		sb.append("</Graph>");
		return sb.toString();
	}

	/**
	 * Picks an icon by fixed trace node name. The transaction's own server gets the app icon, and
	 * anything else the web server icon. Callers pass null or "" for txnServer when there is no
	 * server to match.
	 */
	private static String getIcon(String name, String txnServer) {
		if (name.equals("Database")) {
			return IMG_SERVER_DB;
		}
		if (name.equals("Web")) {
			return IMG_WEB_SERVER;
		}
		if (name.equals("Tuxedo") || name.equals("Remote")) {
			return IMG_BLACK_SERVER;
		}
		if (name.equals("Network")) {
			return IMG_NETWORK;
		}
		if (name.equals("Browser")) {
			return IMG_USERS;
		}
		if (name.equals(txnServer)) {
			return IMG_SERVER_APP;
		}
		return IMG_WEB_SERVER;
	}

	/**
	 * Depth-first walk of trace contexts. Names starting "SQL:", "Jolt:" or "REMOTE:" add their
	 * time to Database, Tuxedo or Remote, and others add nothing. A null list ends that branch.
	 */
	private static void parseProto(List<TransactionDef.TraceContextProto> list,
			Map<String, Long> systems) {
		if (list == null) {
			return;
		}

		// Iterates over an array copy of the list, not the list itself.
		for (TransactionDef.TraceContextProto txn : list.toArray(new TransactionDef.TraceContextProto[list
				.size()])) {
			String key = null;
			if (txn.getName().startsWith("SQL:")) {
				key = "Database";
			} else if (txn.getName().startsWith("Jolt:")) {
				key = "Tuxedo";
			} else if (txn.getName().startsWith("REMOTE:")) {
				key = "Remote";
			}

			if (key != null) {
				if (systems.containsKey(key)) {
					systems.put(key, systems.get(key) + txn.getTime());
				} else {
					systems.put(key, txn.getTime());
				}
			}

			// Children are always visited, whether or not their parent matched a prefix, so nested
			// calls are counted too.
			parseProto(txn.getChildrenList(), systems);
		}
	}
}
