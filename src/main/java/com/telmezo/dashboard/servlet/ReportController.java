/*
 * Turns report requests, chosen by the q parameter, into filled JasperReports output, saved or
 * listed report schedules, schedule state changes, or emailed business transaction traces. For
 * printing, execute resolves the template name (for OS analyzer and availability history reports,
 * through getReportNamesBasedonBD and isWindows), builds a parameter map from the request, and
 * stages extra data before filling the template over a pooled connection. That staging is either
 * trace rows in a per-user DAO table or a ReportGeneratorService. writeNode turns trace trees into
 * text for that staging, ordering siblings with the shared comparator field. Staged rows are keyed
 * by user id, so insert, fill and delete must run in that order within one request.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.availability.ServerAvailabilityController;
import com.telmezo.availability.dao.ServerAvailabilityConfigDao;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.dashboard.dao.GenericSettingsDaoImpl;
import com.telmezo.login.TokenManager;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.dao.TransactionDao;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.reports.ReportGenerator;
import com.telmezo.reports.ReportGeneratorService;
import com.telmezo.reports.ReportsManager;
import com.telmezo.reports.dao.ReportScheduleDao;
import com.telmezo.reports.dao.ReportScheduleDaoImpl;
import com.telmezo.reports.domain.ReportSchedule;
import com.telmezo.reports.mailauto.SendingEmail;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;
import com.telmezo.utils.ServiceLocator;
import com.telmezo.utils.URLUtil;

import static org.apache.commons.io.IOUtils.closeQuietly;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The DAO, comparator and helper fields are created once per controller instance and reused by
 * every call to execute on it, so none of them may hold per-request state.
 */
class ReportController extends AbstractController {
    private ServletConfig servletConfig;
    /**
     * Sorts trace contexts by descending time so the slowest sibling is written first; equal times
     * compare as 0, and because Arrays.sort on objects is stable they keep their list order.
     */
    private class CustomComparator implements Comparator<TransactionDef.TraceContextProto> {  
        @Override  
        public int compare(TransactionDef.TraceContextProto o1, TransactionDef.TraceContextProto o2) {  
            // For times 5 and 12, compare(5, 12) returns 1, so the context with 12 is placed ahead
            // of the one with 5.
            return (o1.getTime() < o2.getTime()) ? 1 : (o1.getTime()  > o2.getTime() ) ? -1 : 0 ;
        }
    }

    /**
     * Used only by the schedule commands to insert, list and update the saved schedules of the
     * current user.
     */
    private ReportScheduleDao dao = new ReportScheduleDaoImpl();
    /**
     * Holds trace text for business transaction reports in a table keyed by user id; rows are
     * inserted before a fill or email render and deleted right after.
     */
    private TransactionDao transactionDao = new TransactionDaoImpl();
	private ReportController.CustomComparator comparator = new ReportController.CustomComparator();
    private ReportGenerator reportGenerator = new ReportGenerator();
    private GenericSettingsDaoImpl genericSettingsDao = new GenericSettingsDaoImpl();
    private PercentileHelper percentileHelper;

	private ServerAvailabilityConfigDao serverAvailabilityConfigDao = new ServerAvailabilityConfigDaoImpl();

	/**
	 * The servlet config is kept because templates and the logo are read as resources through its
	 * servlet context.
	 */
	public ReportController(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        percentileHelper = new PercentileHelper();
    }
	
	@Override
    public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException{
		ApplicareProperties.get("applicare.dbVendor");
        // A missing q makes command null, and the resulting exception is caught by the outer catch
        // block, which only logs it.
        String command = req.getParameter("q");
        String report = req.getParameter("report");
        
        JasperPrint print = null;
		Connection connection = null;
		try {
	        if (command.equals("reportPrint")) {
	            Log.info("Printing Report: "+report);
	            /*OSAnalyzer report - Windows report and Non windows report for linux/unix*/
	            if(report.startsWith("OSAnalyzer")){
	            	// The generic OS analyzer name is replaced by a vendor and OS specific
	            	// template; getDefault means no template could be chosen, for example when the
	            	// server's OS is unknown, so an error page is shown instead.
	            	report=getReportNamesBasedonBD("OSAnalyzer", req.getParameter("serverName"));
	            	if(report.equalsIgnoreCase("getDefault")){
	            		RequestDispatcher rd = req.getRequestDispatcher("/reports/OSReportErrorMessage.jsp?label="+req.getParameter("serverName"));
	            		rd.forward(req,res);
	            	 return;	
	            	}
		        }
	            if(report.equals("ServerAvailabilityDetailHistReport")){
	            	report=getReportNamesBasedonBD("ServerAvailabilityDetailHistReport", req.getParameter("serverName"));
	            }
	            // The name is concatenated into a resource path below the report folder, so names
	            // with slashes, backslashes or ".." are refused before any parameter work is done.
	            if(!isReportFileName(report)){
	            	throw new IllegalArgumentException("Invalid report name: " + report);
	            }
	            Map<String, Object> params = new HashMap<String, Object>();
                Date[] dates = null;
                // The code "c" means a custom range taken from the from and to parameters; any
                // other value is a preset code. In both cases dates[0] is the start and dates[1]
                // the end.
                String d = req.getParameter("timeRange");
                if(d.equals("c"))
                    dates = DateRangeUtil.getDateFromCode(req.getParameter("from"), req.getParameter("to"));
                else
                    dates = DateRangeUtil.getDateFromCode(d);
			    Timestamp fromTimestamp = new Timestamp(dates[0].getTime());
			    Timestamp toTimestamp = new Timestamp(dates[1].getTime());
			    String userId = getUser(req);
				int clientId = getClientId(req);
				String keyType = null;
				String serverName = null;
				String app = null;
				
			    // The report is stamped with the time it was generated and with the display name
			    // and ID of the server's default time zone.
			    Calendar sCal = Calendar.getInstance();
	            String createdAt = new Timestamp(sCal.getTime().getTime()).toString();
	            String timeZone = sCal.getTimeZone().getDisplayName()+" "+sCal.getTimeZone().getID();
				
			    params.put("fromDate", fromTimestamp);
			    params.put("toDate", toTimestamp);
                params.put("userId", userId);
                params.put("clientId", clientId);
                params.put("at", createdAt);
                params.put("zone", timeZone);
                
                // Every request parameter is copied into attribute, which feeds
                // ReportGeneratorService later; it is also copied into params unless a branch
                // below ends with continue. So params also receives q, report and timeRange as
                // strings.
                Enumeration<?> en = req.getParameterNames();
                Map<String, Object> attribute = new HashMap<String, Object>();
            
                while(en.hasMoreElements()){
	            	String param = (String)en.nextElement();
	            	String val = req.getParameter(param);
	            	attribute.put(param, val);
            		
	            	if("keyType".equals(param)){
	            		keyType = val;
	            	} else if("webAppComponent".equals(param) && val.equals("true")) {
	            		serverName = "";
	            		if(report.equals("SensorsAnalyzer"))
	            			params.put("application", req.getParameter("app"));
	            		continue;
	            	} else if("serverName".equals(param)) {
	            		serverName = val;
	            	} else if("app".equals(param)) {
	            		app = val;
	            		continue;
	            	} else if(report.equals("SensorsAnalyzer") && "rl".equals(param)) {
	            		List<Integer> ids = new ArrayList<Integer>();
	            		if(val.indexOf(",") != -1) {
	            			String[] str = val.trim().split(",");
	            			for(int i = 0; i < str.length; i++) {
	            				try {
		            				ids.add(Integer.parseInt(str[i]));
	            				} catch(NumberFormatException e) { }
	            			}
	            		} else {
	            			ids.add(Integer.parseInt(val));
	            		}
	            		params.put("rl",ids);
	            		continue;
	            	}
	            	params.put(param, val);
            	}
            	
                // Exactly one of serverName and application applies to SensorsAnalyzer, so the
                // other is blanked here, overriding anything copied from the request.
                if(report.equals("SensorsAnalyzer")) {
                	if("true".equals(req.getParameter("webAppComponent")))
                		params.put("serverName", "");
                	else
                		params.put("application", "");
                }
                
            	
                // The five percentile maps are filled only for Intelli reports but are always
                // passed, so every template that reads them gets a map, possibly empty.
                Map<String,Integer> map95 = new HashMap<String,Integer>();
				Map<String,Integer> map75 = new HashMap<String,Integer>();
				Map<String,Integer> map50 = new HashMap<String,Integer>();
                Map<String,Integer> map25 = new HashMap<String,Integer>();
                Map<String,Integer> map5 = new HashMap<String,Integer>();
				
                // The logo stream is handed to the template as a parameter and closed in the
                // finally block after the fill.
                InputStream logo = servletConfig.getServletContext().getResourceAsStream("WEB-INF/classes/images/telmezo_logo_250_250.png");
                        

                // Groups arrive as one "::"-separated string; checkGroups becomes "true" only when
                // that parameter is present, otherwise an empty list and "false" are passed.
                if(report.startsWith("Synth")){
                        List<String> groups = new ArrayList<String>();
                	    String check = "false";
                	    
                		if(req.getParameter("groups") != null){
                			String[] s = req.getParameter("groups").split("\\::");
                			groups = Arrays.asList(s);
                			check = "true";
                		
                		}
                		params.put("groupList", groups);
                        params.put("checkGroups", check);

                }
                if(report.startsWith("Intelli")){
        			// Values are grouped per key. The inner loop appends each value and, at the
        			// last one (ndx == siz), computes five percentiles, stores them truncated to
        			// int, and starts a new list for the next key. A key with [10.0, 20.0] is
        			// evaluated once, after 20.0; a key with an empty list never reaches the check
        			// and gets no map entries.
        			Map<String, ArrayList<Double>>  averageTimes = genericSettingsDao.getReportPercentile(fromTimestamp,toTimestamp,keyType,serverName);
        			ArrayList<Double> per = new ArrayList<Double>();

        		    for (String s : averageTimes.keySet() ) {
           				int ndx = 1;
           				int siz = averageTimes.get(s).size();

           				for (Double i: averageTimes.get(s)) {
           					per.add(i);
           						if ( ndx == siz) {
           							double per95 = percentileHelper.evaluate(per, 95);
           							double per75 = percentileHelper.evaluate(per, 75);
           							double per50 = percentileHelper.evaluate(per, 50);
           							double per25 = percentileHelper.evaluate(per, 25);
           							double per5 = percentileHelper.evaluate(per, 5);
           							
           							map95.put(s, (int)per95);
           							map75.put(s, (int)per75);
           							map50.put(s, (int)per50);
           							map25.put(s, (int)per25);
           							map5.put(s, (int)per5);
           							per = new ArrayList<Double>();
           						}
           					ndx ++;
           				}
           			}
                }
                params.put("map95", map95);
				params.put("map75", map75);
				params.put("map50", map50);
				params.put("map25", map25);
				params.put("map5", map5);
                params.put("logo", logo);
                
                /*Availability Dashboard*/
                if(report.startsWith("ServerAvailability")){
                	
                	// The four per-server maps are split out of serverTotalHistPercent below; an
                	// empty server list leaves all of them empty.
                	Map<String,String> serverTotalHistPercent = new HashMap<String,String>();
                	Map<String,String> serverAvailHistPercent = new HashMap<String,String>();
                	Map<String,String> serverNotAvailHistPercent = new HashMap<String,String>();
                	Map<String,String> serverBlackoutHistPercent = new HashMap<String,String>();
                	Map<String,String> serverNotMonitoredHistPercent = new HashMap<String,String>();
                	
                
            	    // Servers come from the "::"-separated serverName (sorted), else from merging
            	    // the availability config and runtime servers of each app, else from all known
            	    // servers.
            	    List<String> serverList = new ArrayList<String>(); 
            		if(serverName != null){  
            			String[] s = serverName.split("\\::");
            			serverList=Arrays.asList(s);
            			Collections.sort(serverList);
            		}else if(app != null){
            			String[] s = app.split("\\::");
            			for(String aname:s){
            				    List<String> serverAvaiList =ServerAvailabilityController.mergeServers(serverAvailabilityConfigDao.getServerAvailabilityServersByApp(aname),
            				    		ServerRuntimeService.getInstance().getServersFilterByAppAndUser(aname));
                	            serverList = ServerAvailabilityController.mergeServers(serverList,serverAvaiList);
            		    }
            		}else{
            			serverList = ServerAvailabilityController.mergeServers(serverAvailabilityConfigDao.getServerAvailabilityServersByApp(null),
    				        ServerRuntimeService.getInstance().getAllServerNames());
            		}
            		if(serverList != null && serverList.size() > 0){
            			// The percentage query runs only for a non-empty list; the time range code
            			// and both bounds in milliseconds are passed along.
            			serverTotalHistPercent = ServerAvailabilityController.getInstance().getServerAvailPercent(serverList,d,fromTimestamp.getTime(),toTimestamp.getTime());
            		}
                    Iterator it = serverTotalHistPercent.entrySet().iterator();
                    while(it.hasNext()){
                     Map.Entry<String, String> ent = (Map.Entry<String, String>)it.next();                     
   		             // Each value holds four '$'-separated fields: available, not available,
   		             // blackout and not monitored. "90$5$3$2" gives 90, 5, 3 and 2 for that
   		             // server; entries with fewer than four fields are left out of all four maps.
   		             String[] allPercents = ent.getValue().split("\\$");
   		             if(allPercents.length >= 4){
    			        serverAvailHistPercent.put(ent.getKey(),allPercents[0].toString());
    			        serverNotAvailHistPercent.put(ent.getKey(), allPercents[1].toString());
    			        serverBlackoutHistPercent.put(ent.getKey(), allPercents[2].toString());
    			        serverNotMonitoredHistPercent.put(ent.getKey(), allPercents[3].toString());
   		             }
                    }
                    params.put("serverAvailHistPercent", serverAvailHistPercent);
 					params.put("serverNotAvailHistPercent", serverNotAvailHistPercent);
  					params.put("serverBlackoutHistPercent", serverBlackoutHistPercent);
					params.put("serverNotMonitoredHistPercent", serverNotMonitoredHistPercent);
                    params.put("serverList", serverList);
                }
                
                /* for user experience -- city,ip and url*/
                
                if(report.startsWith("UserExperience")){
					
					if(report.equals("UserExperienceReport")){
						
						// A missing city, ip or url filter is passed as "all"; city and ip are
						// only set for UserExperienceReport.
						String city = req.getParameter("city") == null ? "all" : req.getParameter("city");
						params.put("cityStr", city);
						
						String ip = req.getParameter("ip") == null ? "all" : req.getParameter("ip");
						params.put("ipStr", ip);
					}
					String url = req.getParameter("url") == null ? "all" : req.getParameter("url");
					params.put("urlStr", url);
					
					
					// Unlike the availability branch, serverName is used as one entry without
					// splitting on "::".
					List<String> serverList = new ArrayList<String>(); 
            		if(serverName != null){  
            			serverList.add(serverName);
            		}else if(app != null){
            	            serverList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
            		}else{
    				    serverList = ServerRuntimeService.getInstance().getAllServerNames();
            		}
					params.put("serverList", serverList);
				}
                
                // business transaction report: store the transaction traces used by the report
                if(report.equals("BusinessTransactionTrace") || report.equals("BusinessTransactionWithoutTrace")){
                	List<String> serverNameList = new ArrayList<String>();
                	
                	// app must be present here, because it is compared without a null check; "All"
                	// selects every server, any other value selects that app's servers for the
                	// user.
                	if(app.equals("All")){
                		  serverNameList = ServerRuntimeService.getInstance().getAllServerNames();
            		}else{
            			serverNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
            		}
                	
                	// These filters were copied into params from request parameters of the same
                	// names and are passed on as strings.
                	String failed = (String)params.get("failed");
              		String slow = (String)params.get("slow");
              		String slamax = (String)params.get("slamax");
                    String slaavg = (String)params.get("slaavg");
                    String trace = (String)params.get("trace");
                    String limit = (String)params.get("limit");
                    
                    // A limit that is not a number is logged and leaves limitVal at 0.
                    int limitVal = 0;
                    
                    if(limit != null){
                    	try{
                    		limitVal = Integer.parseInt(limit);
                        }catch (NumberFormatException e){
                        	e.printStackTrace();
                        }
                    }
                    
              		// Results are keyed by transaction id. Trace text is rendered only when a
              		// trace parameter is present, so without it an empty string is inserted for
              		// each transaction.
              		Map<String,TransactionDef.TransactionProto> resultMap = transactionDao.filterTxnReportData(fromTimestamp, toTimestamp, serverNameList, failed, slow, slamax, slaavg, trace, limitVal);
                    for (Map.Entry<String, TransactionDef.TransactionProto> e : resultMap.entrySet()) {
                    	StringBuilder sb = new StringBuilder("");
                        if(trace != null && e.getValue() != null){	
                        	writeNode(e.getValue().getContextsList(), sb);  
                        	if(sb.length() == 0)
                                sb.append("Trace not available");
                        }
                        // The template reads these rows for the current user; they are deleted in
                        // the finally block after the fill.
                        transactionDao.insertTxnReportData(userId,e.getKey(),sb.toString());
                    }
                }
                
                // these reports take their parameters and staged rows from ReportGeneratorService
                ReportGeneratorService service = null;
                // For these reports the service builds a whole new params map, so the logo, date
                // and percentile entries set above are dropped. It may also change the template
                // name through the report entry of attribute.
                if(report.startsWith("PerformanceReportBy") || report.equals("UEMTransactionStatsByCity") || report.equals("MultipleSensorAnalyzerReport")){
                	attribute.put("userId", userId);
                	attribute.put("clientId", clientId+"");
                	service = new ReportGeneratorService(attribute);
                	params = service.execute();
                	report = (String)attribute.get("report");
                }
                
                // Assigned to the outer variable so the outer finally can close it if the fill
                // throws.
                connection = ServiceLocator.getInstance().getDataSource().getConnection();

                InputStream rep = servletConfig.getServletContext().getResourceAsStream(
                    "WEB-INF/classes/com/telmezo/reports/report/"+report+".jasper");
				        
				try {
				    // The connection is closed right after a successful fill, so it is not held
				    // while the output is exported.
				    print = JasperFillManager.fillReport(rep, params, connection);
				    connection.close();
				} finally {
				    closeQuietly(rep);
				    closeQuietly(logo);
				    if (report.equals("BusinessTransactionTrace") || report.equals("BusinessTransactionWithoutTrace"))
				        transactionDao.deleteTxnReportData(userId);
				    if(service != null)
				        service.clearTemporaryData();
				}

				// A fill with no pages forwards to a no-data page instead of exporting an empty
				// document.
				if(print.getPages().size() == 0) {
					RequestDispatcher rd = req.getRequestDispatcher("/reports/NoDataMessageDisplay.jsp?label=Server Analyzer Report");
					rd.forward(req,res);
					return;
				} else {
					JRExporter exporter=null; 
					// type html or excel selects that exporter; any other value, including none,
					// produces PDF.
					if ("html".equals(req.getParameter("type"))) {
				        res.setContentType("text/html");
				        // The images map is placed in the session, and the exporter writes image
				        // URLs that start with the IMAGES_URI prefix.
				        Map<Object, Object> imagesMap = new HashMap<Object, Object>();
				        req.getSession().setAttribute("IMAGES_MAP", imagesMap);
				        
					    exporter = new JRHtmlExporter();
					    exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "servlets/image?image=");
					    exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, imagesMap);
					} else if ("excel".equals(req.getParameter("type"))) {
					    res.setContentType("application/vnd.ms-excel");
		                // Excel output is sent as a download named after the resolved template,
		                // for example Sales.xls for report Sales.
		                res.setHeader("Content-Disposition", "attachment; filename="+report+".xls");
					    exporter = new JRXlsExporter();
					} else {
						res.setContentType("application/pdf");
						exporter = new JRPdfExporter();
					}
				    
			        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, res.getOutputStream());
			        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			        exporter.exportReport();
				}
	        } else if (command.equals("reportSaveSchedule")) {
	    		// A schedule stores every request parameter as a string, plus clientId, as its
	    		// definition; the report runs later from that definition.
	    		String reportSS = req.getParameter("report");
	    		Map<String, String> params = new HashMap<String, String>();
	            	
	    		Enumeration<?> en = req.getParameterNames();
	            params.put("clientId", getClientId(req)+"");
            	
            	while(en.hasMoreElements()){
            		String param = (String)en.nextElement();
            		String val = req.getParameter(param);
            		
            		// The report name is resolved the same way as for printing; when that gives
            		// getDefault, the raw request value is stored instead.
            		if(param.equalsIgnoreCase("report")) {
            			String serverName = req.getParameter("serverName");
            			String reportName = getReportNamesBasedonBD(req.getParameter(param), serverName);
            			if(!reportName.equalsIgnoreCase("getDefault")) {
            				params.put(param, reportName);
            				continue;
            			}
            		} else if ("webAppComponent".equals(param) && val.equals("true") && reportSS.equals("SensorsAnalyzer")) {
                		params.put("application", req.getParameter("app"));
                	}
            		params.put(param, val);
            	}
            	if(reportSS.equals("SensorsAnalyzer")) {
                	if("true".equals(req.getParameter("webAppComponent")))
                		params.put("serverName", "");
                	else
                		params.put("application", "");
                }
            	
	    		ReportSchedule s = new ReportSchedule();
	            s.setUserId(getUser(req));
	    		s.setDesc(req.getParameter("desc"));
	    		s.setEmail(req.getParameter("email"));
	    		s.setName(req.getParameter("name"));
	    		s.setDefinition(params);
	    		// The cron expression is derived from the definition before insert, so the stored
	    		// row and the scheduler get the same timing.
	    		s.updateCronFromDef();
	    		dao.insert(s);
	    		ReportsManager.getInstance().schedule(s);
	        } else if (command.equals("reportGetSchedules")) {
	        	// Lists the current user's schedules as XML with one element per schedule; text
	        	// fields are escaped, and each definition must contain timeRange or building the
	        	// list throws.
	        	List<ReportSchedule> list = dao.getSchedules(getUser(req));
	        	StringBuilder sb = new StringBuilder("<data>");
	        	for(ReportSchedule s:list) {
	        		sb.append("<i id=\"").append(s.getId()).append("\" ");
	        		sb.append("n=\"").append(StringEscapeUtils.escapeXml(s.getName())).append("\" ");
	        		sb.append("d=\"").append(StringEscapeUtils.escapeXml(s.getDesc()   )).append("\" ");
	        		sb.append("c=\"").append(StringEscapeUtils.escapeXml(s.getCron()  )).append("\" ");
	        		sb.append("e=\"").append(StringEscapeUtils.escapeXml(s.getEmail() )).append("\" ");
	        		sb.append("s=\"").append(StringEscapeUtils.escapeXml(s.getState() )).append("\" ");
	        		sb.append("t=\"").append(StringEscapeUtils.escapeXml(s.getDefinition().get("timeRange").toString() )).append("\" ");
	        		sb.append("/>");
	        	}
		        sb.append("</data>");
		        // getBytes uses the platform default charset.
		        res.getOutputStream().write(sb.toString().getBytes());
	        } else if (command.equals("reportUpdateState")) {
	        	// Only ids found among the current user's schedules are updated and rescheduled;
	        	// others are skipped. With ids "4::9" and only schedule 4 owned, just 4 changes.
	        	String[] ids = req.getParameter("ids").split("::");
	        	String state = req.getParameter("state");
	        	List<ReportSchedule> owned = dao.getSchedules(getUser(req));
	        	for(String id:ids) {
	        		boolean mine = false;
	        		for(ReportSchedule o:owned) {
	        			if(String.valueOf(o.getId()).equals(id))
	        				mine = true;
	        		}
	        		if(!mine)
	        			continue;
	        		ReportSchedule s = dao.update(id, state);
	        		ReportsManager.getInstance().schedule(s);
	        	}
	        }
	        /*Send Mail functionality */
	        else if (command.equals("reportBusinessTxnDetails")) {
    			// Each comma-separated transaction id is looked up in the slow or normal
    			// repository; ids not found are skipped and their traces are not staged.
    			String[] txnIds = req.getParameter("txnids").split(",");
    			String userId = getUser(req);
    			boolean isSlow = "true".equalsIgnoreCase(req.getParameter("slow"));
    			
    			for (int i = 0; i < txnIds.length; i++) {
    				BusinessTransaction btxn = TransactionRepositoryManager.getTransaction(txnIds[i],isSlow);
    				if(btxn != null ){
    					StringBuilder sb = new StringBuilder();
    					writeNode(btxn.getProto().getContextsList(), sb);
                    	if(sb.length() == 0)
                            sb.append("Trace not available");
    				    transactionDao.insertTxnReportData(userId,txnIds[i],sb.toString());
    				}
                }
                
    			String subject = "Business Transaction";
    			// The template is BusinessSlowTransactionDetail when slow is true and
    			// BusinessTransactionDetail otherwise; staged rows are deleted right after
    			// rendering, before any mail is sent.
    			String message = reportGenerator.getHTMLReportForEmail("Business"+ (isSlow == true?"Slow":"") +"TransactionDetail");
    			transactionDao.deleteTxnReportData(userId);
    			// An empty render is reported to the client as failed without trying to send mail.
    			if(message.length() == 0)
    				res.getOutputStream().write("failed".getBytes());
                else{
    			    SendingEmail sendMail = new SendingEmail();
                    try {
                        	// Recipients come as one comma-separated string; a send failure is
                        	// logged and reported as failed.
                        	String[] emailToArr = req.getParameter("emailids").split(",");
	        				sendMail.setFlag(false);
    				        sendMail.setHTML(true);
    				        sendMail.setEmailSubjectTxt(subject);
    				        sendMail.setEmailMsgTxt(message);
    				        sendMail.postMail(emailToArr,subject,message);
    				        res.getOutputStream().write("success".getBytes());
                    } catch (Exception e1) {
    					Log.error("Failed to send email alert", e1);
    					res.getOutputStream().write("failed".getBytes());
    				} 
                }
	        }else{
	        	// Unknown commands are only logged and nothing is written to the response.
	        	Log.error("ReportController, invalid command : " + command);
	        }
		} catch (Exception e) {
			// Every failure in any branch ends here; it is logged and printed, and no error status
			// is set on the response.
			Log.logMessage("Error executing ReportController: "+e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
            e.printStackTrace();
		} finally {
			// Closes the connection if the fill threw before its own close; after a successful
			// fill it is called a second time on the same connection.
			if(connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();                
                }
            }
		}
    }
	
	/**
	 * Accepts only non-null, non-empty names with no slash, backslash or "..": "Sales" passes,
	 * while "a/../b" and "" are rejected.
	 */
	private static boolean isReportFileName(String name) {
		return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.contains("..");
	}
	
	/**
	 * Writes the trace tree depth-first with no indentation: each node is one line of time, count
	 * and name, followed by its children. A node with time 120, count 3 and name doGet gives
	 * "(120ms) 3 inv doGet". Siblings are sorted in a copied array, so the caller's list is left
	 * as it is.
	 */
	private void writeNode(List<TransactionDef.TraceContextProto> list, StringBuilder sb) {
        if(list == null) return;
        TransactionDef.TraceContextProto[] arr = list.toArray(new TransactionDef.TraceContextProto[list.size()]);
        Arrays.sort(arr, comparator);
        for (TransactionDef.TraceContextProto txn:arr) {
            sb.append("(").append(txn.getTime()).append("ms) ");
            sb.append(txn.getCount()).append(" inv ");
            sb.append(txn.getName()).append("\n");
            writeNode(txn.getChildrenList(),sb);
        }
    }
	
	/**
	 * Builds a parenthesised, comma-separated list of quoted values with single quotes doubled;
	 * ["a", "b'c"] gives ('a','b''c'), one value gives ('a'), and an empty list gives "".
	 */
	public String prepareInString(List<String> servers) {
		String inString = "";
		int i = 0;
		for(String str : servers) {
			// escape quotes so a server name cannot break out of the SQL literal
			String value = String.valueOf(str).replace("'", "''");
			if(i == 0) {
				i++;
				if (servers.size() == i)
					inString += "('" + value + "')";
				else
					inString += "('" + value + "'";
			} else {
				i++;
				if(servers.size() == i)
					inString += ",'" + value+"')";
				else
					inString += ",'" + value+"'";
			}
		}
		return inString;
	}
	/*Getting ServerOS*/
	
	private String isWindows(String serverName){
			/*this API Call is for ServerOS.*/
		    ServerDaoImpl dao = new ServerDaoImpl();
		    // Returns "error" when the server is unknown or its version compares below 7.1.8;
		    // otherwise it returns "true" or "false".
		    ServerInfo server = dao.findServer(serverName);
		    if(server != null && ServerVersionUtils.compareServerVersion(serverName, "7.1.8") >= 0){
			         
			// A stored OS value starting with "windows" in any case gives "true", and any other
			// non-empty value gives "false".
			if(server!=null && server.getServerOS()!=null && server.getServerOS().length()!=0){
			   if(server.getServerOS().toLowerCase().startsWith("windows")){
			       return "true";
			  }else{
			         return "false";
			   }}
                       
			else{
				// With no stored OS, the agent is asked through the URL built from the server
				// address and the token from TokenManager; a trimmed reply of "Y" means Windows.
				String agentURL = server.getUrl() +"/applicare_agent/dashboard?q=dataIsWin&token="+TokenManager.SERVER_SECRET_TOKEN;
         	                try{
				String isWin = URLUtil.getInstance().getPage(agentURL, 10*1000, null).trim();
				if(isWin .equals("Y"))
                                      return "true";
				else
				      return "false";
				}catch(Exception e){
				// Any failure while asking the agent is logged and reported as "error", which
				// callers turn into getDefault.
				Log.logMessage("Failed to get serverOS in ReportController"+e.getMessage(),Log.ERROR);
                                return "error"; 
                                }
			}} else {
					return "error";
                }
	}
	
	/*Based on DBVendor changes*/
	private String getReportNamesBasedonBD(String reportTitle,String serverName) {
		// Returned when no branch picks a template, such as an OS analyzer request for a server
		// whose OS check gave "error".
		String defaultReportName = "getDefault";
		// The vendor property chooses the suffix: derby, oracle, or neither. With derby and a
		// Windows server, OSAnalyzer becomes OSAnalyzerWinDerby, and
		// ServerAvailabilityDetailHistReport becomes ServerAvailabilityDetailHistReportD.
		String dbVendor = ApplicareProperties.get("applicare.dbVendor");
		if(dbVendor.equalsIgnoreCase("derby")){
			if(reportTitle.startsWith("OSAnalyzer")){
				String isWindows = isWindows(serverName);
				if(isWindows == "true")
					return "OSAnalyzerWinDerby";
				else if(isWindows == "false")
					return "OSAnalyzerNonWinDerby";
			}
			if(reportTitle.equals("ServerAvailabilityDetailHistReport")){
				return "ServerAvailabilityDetailHistReportD";
			}
		}else if(dbVendor.equalsIgnoreCase("oracle")){
			if(reportTitle.startsWith("OSAnalyzer")){
				String isWindows = isWindows(serverName);
				if(isWindows == "true"){
					return "OSAnalyzerWinOracle";
				}else if(isWindows == "false"){	
					return "OSAnalyzerNonWinOracle";
				}
			}
			if(reportTitle.equals("ServerAvailabilityDetailHistReport")){
				return "ServerAvailabilityDetailHistReportO";
			}
		}else{
			// Vendors other than derby and oracle use the names without a suffix, and the
			// availability history name is returned unchanged.
			if(reportTitle.startsWith("OSAnalyzer")){
				String isWindows = isWindows(serverName);
				if(isWindows == "true"){
					return "OSAnalyzerWin";
				}else if(isWindows == "false"){
					return "OSAnalyzerNonWin";
				}
			}
			if(reportTitle.equals("ServerAvailabilityDetailHistReport")){
				return "ServerAvailabilityDetailHistReport";
			}
		}
		return defaultReportName;
	}
}
