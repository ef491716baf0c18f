/*
 * Serves the dashboard's HTTP endpoint by reading the command in parameter q and then either
 * forwarding the request to another server's agent or handing it to a local sub-controller. When a
 * server parameter is present, the other parameters are sent to that server's agent URL and its
 * reply is copied back. Otherwise, on a non-admin runtime, the request must pass the token check
 * before any dispatch. Sub-controllers are built once and kept in fields for every request. A few
 * small commands are answered inline from the session, the properties or XStream output.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.availability.ServerAvailabilityController;
import com.telmezo.blackbox.controller.BlackBoxController;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.charts.ChartsController;
import com.telmezo.login.TokenManager;
import com.telmezo.ping.PingController;
import com.telmezo.services.ServiceStatusDisplayManager;
import com.telmezo.services.domain.ServiceStatusDisplay;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class DashboardController extends HttpServlet {
	private ChartsController chartsController;
	private JdbcProfilingController jdbcProfilingController;
	private JvmtiProfilingController jvmtiProfilingController;
	private ProfilingConfigController profilingConfigController;
	private MiscDataController miscDataController;
	private BusinessTxnController businessTxnController;
	private SettingsController settingsController;
	private MBeanController mbeanController;
	private SystemTestController systemTestController;
	private MonitorController monitorController;
	private AlertController alertController;
	private RemoteCommandController remoteCommandController;
	private PluginController pluginController;
	private LogAnalyzerController logAnalyzerController;
	private TuxController tuxController;
	private ReportController reportController;
	private NetworkMonitorController networkMonitorController;
	private UpdateController updateController;
	private UserSettingsController userSettingsController;
	private ServerAvailabilityController serverAvailabilityController;
	private InstrumentationController instrumentationController;
	private UEMURLExclusionInclusionControlller uemURLExclusionInclusionControlller;
	private GCLogController gcLogController;
	private EmailController emailController;
	private BlackBoxController blackBoxController;
	private AgentUpdateController agentUpdateController;
	private SearchController searchController;
	
	/**
	 * Configured once in init and used only to serialise the serviceStatus reply.
	 */
	private XStream xstream;
	
	/**
	 * Used only on non-admin runtimes to vet local requests before dispatch.
	 */
	private TokenManager tokenManager;
    private PingController pingController;
	private HttpResponseController httpResponseController;
	
	/**
	 * Only the charts controller and XStream are built here. The rest wait for init because the
	 * settings and report controllers need getServletConfig(), which the container supplies only
	 * when it initialises the servlet.
	 */
	public DashboardController(){
		chartsController = new ChartsController();
		xstream = new XStream();
	}
	
	public void init()throws ServletException{
		super.init();
		// Both list types map to the element name items and status rows map to item. String, long
		// and Date fields become XML attributes, so the serviceStatus reply takes the form
		// <items><item .../></items>.
		xstream.alias("items", List.class);
		xstream.alias("items", LinkedList.class);
		xstream.alias("item", ServiceStatusDisplay.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(long.class);
		xstream.useAttributeFor(Date.class );
		tokenManager = new TokenManager();
		
		jdbcProfilingController = new JdbcProfilingController();
		jvmtiProfilingController = new JvmtiProfilingController();
		profilingConfigController = ProfilingConfigController.getInstance();
		miscDataController = new MiscDataController();
		businessTxnController = new BusinessTxnController();
		settingsController = new SettingsController(getServletConfig());
		mbeanController = new MBeanController();
		systemTestController = new SystemTestController();
		monitorController = new MonitorController();
		alertController = new AlertController();
		remoteCommandController = new RemoteCommandController();
		pluginController = new PluginController();
		logAnalyzerController = new LogAnalyzerController();
		tuxController = new TuxController();
		reportController = new ReportController(getServletConfig());
		networkMonitorController = new NetworkMonitorController();
		updateController = new UpdateController();
		userSettingsController =new UserSettingsController();
		serverAvailabilityController=ServerAvailabilityController.getInstance();
        instrumentationController=new InstrumentationController();	
        uemURLExclusionInclusionControlller= new UEMURLExclusionInclusionControlller();
		pingController = new PingController();
		httpResponseController = new HttpResponseController();
        gcLogController = new GCLogController();
        emailController = new EmailController();
        blackBoxController=new BlackBoxController();
        agentUpdateController = new AgentUpdateController();
        searchController = new SearchController();
	}
	
	public void service(HttpServletRequest req, HttpServletResponse res)throws ServletException{
		res.setHeader("Cache-Control","no-cache"); //HTTP 1.1
		res.setDateHeader ("Expires", 0); //prevents caching at the proxy server
		
		// Without q the request ends with an empty body and nothing is logged.
		String command = req.getParameter("q");
		if(command == null){
			return;
		}
		String server = req.getParameter("server");
		
		try{
			// Proxied requests are forwarded and return inside this block, before the local token
			// check further down.
			if(server != null){//proxy
				// An unknown server name gives a null ServerInfo, and the NullPointerException on
				// the next line lands in the outer catch.
				ServerInfo sinfo = ServerRuntimeService.getInstance().getServerInfo(server);
				String url = sinfo.getUrl();
				
				// Every parameter except url and server is copied, so q and all command arguments
				// reach the remote agent. A repeated parameter keeps only its first value.
				Map<String, String> params = new HashMap<String, String>();
				Enumeration<String> e = req.getParameterNames();
				while(e.hasMoreElements()){
					String param = e.nextElement();
					if(!"url".equals(param) && !"server".equals(param)){
						params.put(param, req.getParameter(param));
					}
				}
				// On an admin runtime the server token is added, so the forwarded call carries it
				// to the remote agent.
				if (ServerRuntimeService.getInstance().isAdmin() && url.equals(sinfo.getUrl())) {
					params.put("token", TokenManager.SERVER_SECRET_TOKEN);
				}
				// For a server of type .Net the path gets an extra handler segment; for example,
				// base U becomes U/applicare_agent/dashboard/default.ashx, and any other type gets
				// U/applicare_agent/dashboard.
				String reqUrl = url + "/applicare_agent/dashboard" + (".Net".equals(sinfo.getType()) ? "/default.ashx" : "");
				try{
					// Timeout in milliseconds: 15000 by default, raised to 120000 for a heap dump
					// and for attribute reads of an MBean whose id contains Name=PROCESSES_.
					int timeout = 15000;
					if("mbeanHeapDump".equals(command)){
						timeout = 120000;
					}
					if("mbeanGetAttributesAndVals".equals(command)){
						// A missing id throws a NullPointerException here, which the catch below
						// reports as an unreachable remote URL.
						String _MBeanID = req.getParameter("id");
						if (_MBeanID.contains("Name=PROCESSES_")){
							timeout = 120000;
						}
					}
					// For .Net servers the MBean type list is fetched from mbeans.xml directly
					// under the base URL instead of the dashboard handler.
					if(".Net".equals(sinfo.getType()) && "mbeanGetTypesAndNames".equals(req.getParameter("q"))){
						reqUrl = url + "/mbeans.xml";
					}
					// The remote reply is written to the client unchanged, and closing the writer
					// ends the response.
					String remoteXML = URLUtil.getInstance().getPage(reqUrl, timeout, params);
					PrintWriter writer = new PrintWriter(res.getOutputStream());
					writer.write(remoteXML);
					writer.close();
					return;
				}catch(RuntimeException ex){
					PrintWriter writer = new PrintWriter(res.getOutputStream());
					writer.write("Unable to get data from remote URL:" + StringEscapeUtils.escapeHtml(reqUrl));
					writer.close();
					Log.logMessage("Unable to get data from remote URL " + reqUrl);
					return;
				}
			}
			
			// Admin runtimes skip this. Otherwise a failed token test stops the request before any
			// handler runs.
			if(!ServerRuntimeService.getInstance().isAdmin()){
				if (!tokenManager.testToken(req, res)) {
	            	return;
	            }
			}
 
			// Commands are matched by prefix in this order and the first match wins, so jdbcQuery
			// goes to the JDBC controller. A new command that needs its own handler but starts
			// with an existing prefix, such as dataX under data, must be placed above that prefix.
			if (command.startsWith("charts")) {
				chartsController.execute(req, res);
			} else if (command.startsWith("jdbc") || command.startsWith("httpErrors") || command.startsWith("Collections")|| command.startsWith("jndi") || command.startsWith("realtime")) {
				jdbcProfilingController.execute(req, res);
			} else if (command.startsWith("jvmti")) {
				jvmtiProfilingController.execute(req, res);
			} else if (command.startsWith("profConf")) {
				profilingConfigController.execute(req, res);
			} else if (command.startsWith("data")) {
				miscDataController.execute(req, res);
			} else if (command.startsWith("btxn")) {
				businessTxnController.execute(req, res);
			} else if (command.startsWith("ping")) {
				pingController.execute(req, res);
			} else if (command.startsWith("httpResponse")) {
				httpResponseController.execute(req, res);
			} else if (command.startsWith("settings")) {
				settingsController.execute(req, res);
			} else if (command.startsWith("mbean")) {
				mbeanController.execute(req, res);
			} else if (command.startsWith("test")) {
				systemTestController.execute(req, res);
			} else if (command.startsWith("email")) {
                emailController.execute(req, res);
            } else if (command.startsWith("monitor")) {
				monitorController.execute(req, res);
			} else if (command.startsWith("alert")) {
				alertController.execute(req, res);
            } else if (command.startsWith("cmd")) {
				remoteCommandController.execute(req, res);
			} else if (command.startsWith("plugin")) {
				pluginController.execute(req, res);
			} else if (command.startsWith("log")) {
				logAnalyzerController.execute(req, res);
			} else if (command.startsWith("tux")) {
				tuxController.execute(req, res);
			} else if (command.startsWith("report")) {
				reportController.execute(req, res);
			} else if (command.startsWith("network")) {
				networkMonitorController.execute(req, res);
			} else if (command.startsWith("update")) {
				updateController.execute(req, res);
			} else if(command.startsWith("getLoggedUser")){
				userSettingsController.execute(req, res);
			} else if (command.startsWith("userSettings")) {
				userSettingsController.execute(req, res);
			} else if (command.startsWith("serveravailability")) {
				serverAvailabilityController.handleRequest(req, res);
			}else if (command.startsWith("blackBox")) {
				blackBoxController.execute(req, res);
			} else if(command.startsWith("isReadOnly"))
			{
				// The session attribute is written without escaping. When it is unset, string
				// concatenation yields <node>null</node>.
				res.getWriter().write("<node>"+req.getSession().getAttribute("readonlyuser")+"</node>");
			}
			else if(command.startsWith("setcomboDurationInSession"))
			{
				// The raw value is stored in the session and echoed back XML-escaped. A missing
				// duration parameter throws, and the exception lands in the outer catch.
				req.getSession().setAttribute("duration", req.getParameter("duration").toString());
				res.getWriter().write(StringEscapeUtils.escapeXml(req.getParameter("duration").toString()));
			}
			else if(command.startsWith("fetchcomboDurationFromSession"))
			{
				// Returns an empty body when this session holds no stored duration.
				res.getWriter().write(req.getSession().getAttribute("duration")==null?"":StringEscapeUtils.escapeXml(req.getSession().getAttribute("duration").toString()));
			}
			else if(command.equals("serviceStatus"))
			{
				// A new manager is built for each call. XStream stream errors while writing are
				// logged at INFO rather than rethrown.
				ServiceStatusDisplayManager manager = new ServiceStatusDisplayManager();
				List<ServiceStatusDisplay> list = manager.getServiceStatus();
				try	{
					xstream.toXML(list, res.getOutputStream());
				}catch(StreamException e){
					Log.logMessage("Error writing service status: " + e.getMessage(), Log.INFO);
					Log.printStacktrace(e);
				}
			}else if(command.startsWith("instrumentationDetails")){
				instrumentationController.execute(req, res);
			} else if(command.startsWith("eumURLExclusionInclusionDetails")){
				uemURLExclusionInclusionControlller.execute(req, res);
			}
			else if(command.equals("isLoggedInUserCanAccessAllApplications")){
				StringBuffer sb = new StringBuffer();
				sb.append("<data>");
				sb.append("<node value=\"" + Utils.loggedInUserCanAccessAllApplication() + "\" ");
				sb.append("/>");
				sb.append("</data>");
				res.getWriter().write(sb.toString());
			}else if(command.equals("autoRefreshTime")){
				StringBuffer sb = new StringBuffer();
				sb.append("<data>");
				String refreshTimeInMillis = ApplicareProperties.get("applicare.intellitrace.auto_refresh");
				// An unset or empty property is replaced by 60000 and saved, so later calls read
				// the stored value. The reply is then <data><node value="60000" /></data>.
				if(refreshTimeInMillis == null || refreshTimeInMillis.length() == 0) {
					refreshTimeInMillis = "60000";
					ApplicareProperties.set("applicare.intellitrace.auto_refresh","60000");
					ApplicareProperties.flushChanges();
				}
				sb.append("<node value=\"" + refreshTimeInMillis);
				sb.append("\" ");
				sb.append("/>");
				sb.append("</data>");
				res.getWriter().write(sb.toString());
			} else if(command.startsWith("getGC")){
				gcLogController.execute(req, res);
			} else if ("oshistory".equals(command) || "memhistory".equals(command) || "appserverhistory".equals(command) || "systemhistory".equals(command)) {
				// history commands are accepted but not handled here
			} else if (command.startsWith("agentUpdate")) {
				agentUpdateController.execute(req, res);
			} else if (command.startsWith("search")) {
				searchController.execute(req, res);
			} else if (command.equals("getAgentTimezone")) {
				// Replies with the JVM's default time zone ID as plain text.
				res.getWriter().write(TimeZone.getDefault().getID());
			} else {
            	// Unmatched commands are logged at WARN, and the client receives an empty body.
            	Log.logMessage("Error executing DashboardController: Unknown command " + command, Log.WARN);
			}
		}catch(Exception e){
			// Any exception from a handler is printed to standard error and also logged at INFO.
			// No error status is set, so the client gets only what was written before the failure.
			e.printStackTrace();
			Log.logMessage("Error executing DashboardController: " + e.getMessage() , Log.INFO);
			Log.printStacktrace(e);
		}
	}
}
