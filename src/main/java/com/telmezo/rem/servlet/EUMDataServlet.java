/*
 * Answers data requests for end-user monitoring by dispatching on the q parameter and writing
 * results straight to the response, mostly as hand-built XML. Each report branch takes the client
 * id from the session user and a date range and aggregation level from dt. It then either calls an
 * unrestricted DAO method or builds the list of server names the user may see and calls the
 * access-limited variant. One EUMDao created in init serves most commands. Other commands list,
 * save and delete custom IP-range locations and list countries.
 */
package com.telmezo.rem.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.rem.dao.EUMDao;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.domain.CountryDesc;
import com.telmezo.rem.domain.CustomIPLocation;
import com.telmezo.rem.domain.EUMEntry;
import com.telmezo.rem.util.CountryMapHelper;
import com.telmezo.user.domain.User;
import com.telmezo.utils.DateRangeUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class EUMDataServlet extends HttpServlet {

    /**
     * Created once in init and shared by every request this servlet handles.
     */
    private EUMDao eumDao;
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        eumDao = new EUMDaoImpl();
    }
    
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            // The command name; a request without it gets an empty response.
            String command = req.getParameter("q");
            // Stays 0 when the session has no "user" attribute, so anonymous requests query with
            // client id 0.
            int clientId = 0;
            
            if(command == null) return;
             
            User user = (User)req.getSession().getAttribute("user");
            if(user != null) {
                clientId = user.getClientId();
            }
            
            // Aggregation level passed to the DAO: the dt suffix "n" gives 1, "h" gives 2, "d"
            // gives 3, and anything else, or no dt, keeps 4.
            int level = 4;
            Date range[] = null;
            
            // Every report command reads range[0] and range[1], so it needs dt; without it range
            // stays null.
            String dt = req.getParameter("dt");
            if(dt != null) {
                range = DateRangeUtil.getDateFromCode(dt);
                if(dt.endsWith("n")) level = 1;
                else if(dt.endsWith("h")) level = 2;
                else if(dt.endsWith("d")) level = 3;
            }
            
            // The application filter, shared by all report branches below.
            String app = req.getParameter("app");
            
            // The unrestricted report runs only when neither server nor app narrows the query and
            // the user may access every application. Otherwise the servers are resolved into an
            // explicit list.
            if(command.equals("pagePerf")) {
                String server = req.getParameter("server");
                String url = req.getParameter("url") == null ? "" : req.getParameter("url");
                
                // For example, with no server or app and a user limited to some applications, the
                // else branch queries with every name from getAllServerNames.
                if(server == null && app == null && Utils.loggedInUserCanAccessAllApplication()) {                    
                    eumDao.getPagePerformanceReport(clientId, range[0], range[1], level, url, res.getWriter(),req.getParameter("filterField"), req.getParameter("filterValue"));
                } else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    // A named server is kept only for users with full access, or when it is among
                    // the known server names. If it is not kept, the list stays empty and the
                    // response is blank.
                    if (server != null) {
                        if (Utils.loggedInUserCanAccessAllApplication() || ServerRuntimeService.getInstance().getAllServerNames().contains(server)) {
                            loggedInUserServerNameList.add(server);
                        }
                    } else if (app != null) {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    // A null or empty server list writes an empty string, so the client receives
                    // no report rather than an unfiltered one.
                    if (loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0) {
                        eumDao.getPagePerformanceReportBasedOnUserAccess(
                                clientId, 
                                range[0], 
                                range[1], 
                                level, 
                                url, 
                                res.getWriter(),
                                req.getParameter("filterField"), 
                                req.getParameter("filterValue"),
                                loggedInUserServerNameList);
                    } else {
                        res.getWriter().print("");
                    }
                }
                
            } else if(command.equals("pagePerfNew")) {
                // Same access resolution as pagePerf, but the "New" DAO method takes no level and
                // receives null as its server list for the unrestricted case.
                String server = req.getParameter("server");
                String url = req.getParameter("url") == null ? "" : req.getParameter("url");
                
                if(server == null && app == null && Utils.loggedInUserCanAccessAllApplication()) {                    
                    eumDao.getPagePerformanceReportBasedOnUserAccessNew(clientId, range[0], range[1], url, res.getWriter(),req.getParameter("filterField"), req.getParameter("filterValue"), null);
                } else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    if (server != null) {
                        if (Utils.loggedInUserCanAccessAllApplication() || ServerRuntimeService.getInstance().getAllServerNames().contains(server)) {
                            loggedInUserServerNameList.add(server);
                        }
                    } else if (app != null) {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    if (loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0) {
                        eumDao.getPagePerformanceReportBasedOnUserAccessNew(
                                clientId, 
                                range[0], 
                                range[1], 
                                url, 
                                res.getWriter(),
                                req.getParameter("filterField"), 
                                req.getParameter("filterValue"),
                                loggedInUserServerNameList);
                    } else {
                        res.getWriter().print("");
                    }
                }
                
            } else if(command.equals("topPages")) {              
                
                // topPages takes no server parameter, so only app and the user's access decide
                // between the unrestricted and the list-based report.
                if(app == null && Utils.loggedInUserCanAccessAllApplication()) {
                    eumDao.getTopPagesReport(clientId, range[0], range[1], level, res.getWriter(),req.getParameter("filterField"), req.getParameter("filterValue"));
                } else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    if (app != null) {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    if (loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0) {
                        eumDao.getTopPagesReportBasedOnUserAccess(clientId, range[0], range[1], level, res.getWriter(),req.getParameter("filterField"), req.getParameter("filterValue"),loggedInUserServerNameList);
                    } else {
                        res.getWriter().print("");
                    }
                }
            } else if(command.equals("aspectData")) {
                // Same server, app and access resolution as pagePerf; the "field" parameter picks
                // which aspect the DAO reports.
                String server = req.getParameter("server");
                String url = req.getParameter("url") == null ? "" : req.getParameter("url");
                if(server == null && app == null && Utils.loggedInUserCanAccessAllApplication()) {                    
                    eumDao.getAspectData(clientId, range[0], range[1], level, req.getParameter("field"), url, res.getWriter());
                } else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    if (server != null) {
                        if (Utils.loggedInUserCanAccessAllApplication() || ServerRuntimeService.getInstance().getAllServerNames().contains(server)) {
                            loggedInUserServerNameList.add(server);
                        }
                    } else if (app != null) {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    if (loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0) {
                        eumDao.getAspectDataBasedOnUserAccess(
                                clientId, 
                                range[0], 
                                range[1], 
                                level, 
                                req.getParameter("field"), 
                                url, 
                                res.getWriter(),
                                loggedInUserServerNameList);
                    } else {
                        res.getWriter().print("");
                    }
                }
                
            } else if(command.equals("countryMap")) {                
                // Builds one <i> element per country in the helper's map. Countries without data
                // still appear, with a count of 0, so the client always gets the full set.
                StringBuilder sb = new StringBuilder("<data>");
                // Starts empty so that, when the user's server list is empty, every country falls
                // into the no-data case below.
                Map<String, CountryDesc> countryDescs = new HashMap<String, CountryDesc>();
                if(app == null && Utils.loggedInUserCanAccessAllApplication()) {                                        
                    countryDescs = eumDao.getCountryDesc(clientId, range[0], range[1], level);
                } else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    if (app != null) {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    if (loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0) {
                        countryDescs = eumDao.getCountryDescBasedOnUserAccess(clientId, range[0], range[1], level, loggedInUserServerNameList);
                    } 
                }


                Map<String, String> cmap = CountryMapHelper.getCountryMap();             
                for(Map.Entry<String, String> e : cmap.entrySet()) {
                    // Descriptions are looked up by the value of each country-map entry, and that
                    // value is also written as the n attribute. The entry key is the label in c
                    // and t.
                    CountryDesc c = countryDescs.get(e.getValue());
                    sb.append("<i n=\"").append(e.getValue()).append("\" ");
                    sb.append("c=\"").append(StringEscapeUtils.escapeXml(e.getKey())).append("\" ");
                    
                    if(c == null) {
                        sb.append("t=\"").append(StringEscapeUtils.escapeXml(e.getKey())).append("\" ");
                        sb.append("Nc=\"").append(0).append("\" ");
                    } else {                        
                        // The tooltip is HTML joined with <br> and XML-escaped as a whole when
                        // appended as t.
                        String details = e.getKey() + "<br>" + "Page Count: " + c.getPages();
                        details += "<br>" + "Avg. Page Load Time: " + c.getTotalTime() + " ms";
                        details += "<br>" + "Avg. Rendering Time: " + c.getRenderingTime() + " ms";
                        // Network time is what is left of total time after backend and rendering;
                        // for example, 1200 − 500 − 300 gives 400 ms.
                        details += "<br>" + "Avg. Network Time: " + (c.getTotalTime() - c.getBackendTime() - c.getRenderingTime()) + " ms";
                        details += "<br>" + "Avg. App Server Time: " + c.getBackendTime() + " ms";
                        
                        sb.append("t=\"").append(StringEscapeUtils.escapeXml(details)).append("\" ");
                        sb.append("Nc=\"").append(c.getPages()).append("\" ");
                    }
                    sb.append("/>");
                }
                
                sb.append("</data>");
                
                res.getWriter().write(sb.toString());
                
            } else if(command.equals("realtimeData")) {
                // Stays empty when the user's server list is empty, giving an empty <data></data>
                // reply.
                List<EUMEntry> list = new ArrayList<EUMEntry>();
                String city = req.getParameter("city");
                String ip = req.getParameter("ip");
                String server = req.getParameter("server");
                String url = req.getParameter("url") == null ? "" : req.getParameter("url");
                if(server == null && app == null && Utils.loggedInUserCanAccessAllApplication()) {                    
                    // With slow=true the slow list is fetched instead of the realtime one; count
                    // must be a parseable integer or the request ends in the catch below.
                    if("true".equals(req.getParameter("slow"))) {
                        list = eumDao.getSlowList(clientId, Integer.parseInt(req.getParameter("count")), range[0], range[1], city, ip, url);
                    }else {
                        list = eumDao.getRealtimeList(clientId, Integer.parseInt(req.getParameter("count")), range[0], range[1], city, ip, url);
                    }
                } else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    if (server != null) {
                        if (Utils.loggedInUserCanAccessAllApplication() || ServerRuntimeService.getInstance().getAllServerNames().contains(server)) {
                            loggedInUserServerNameList.add(server);
                        }
                    } else if (app != null) {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    if (loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0) {
                        if ("true".equals(req.getParameter("slow"))) {
                            list = eumDao.getSlowListBasedOnUserAccess(
                                    clientId, 
                                    Integer.parseInt(req.getParameter("count")), 
                                    range[0], 
                                    range[1], 
                                    city, 
                                    ip, 
                                    url,
                                    loggedInUserServerNameList);
                        } else {
                            list = eumDao.getRealtimeListBasedOnUserAccess(
                                    clientId, 
                                    Integer.parseInt(req.getParameter("count")), 
                                    range[0], 
                                    range[1], 
                                    city, 
                                    ip, 
                                    url,
                                    loggedInUserServerNameList);
                        }
                    }
                }
                StringBuilder sb = new StringBuilder("<data>");
                for(EUMEntry e : list) {
                    // A trace counts as available only if the transaction repository returns it
                    // and its proto holds at least one context.
                    boolean traceAvailable = false;
                    if(e.getTraceId() != null) {
                        BusinessTransaction btxn = TransactionRepositoryManager.getTransaction(e.getTraceId(), false);
                        if(btxn != null && btxn.getProto().getContextsList().size() > 0) {
                            traceAvailable = true;
                        }
                    }
                    sb.append("<i u=\"").append(StringEscapeUtils.escapeXml(e.getUrl())).append("\" ");
                    sb.append("Nti=\"").append(e.getRecorded().getTime()).append("\" ");
                    sb.append("ip=\"").append(e.getIp()).append("\" ");
                    // The stored country code is turned back into a name through the reverse
                    // country map.
                    sb.append("cc=\"").append(StringEscapeUtils.escapeXml(CountryMapHelper.getReverseCountryMap().get(e.getCountryCode()))).append("\" ");
                    sb.append("st=\"").append(e.getRegion() == null ? "" : e.getRegion()).append("\" ");
                    sb.append("ct=\"").append(e.getCity() == null ? "" : StringEscapeUtils.escapeXml(e.getCity())).append("\" ");                 
                    sb.append("bw=\"").append(StringEscapeUtils.escapeXml(e.getBrowser() + " " + e.getBrowserVersion())).append("\" ");
                    sb.append("sv=\"").append(StringEscapeUtils.escapeXml(e.getServer())).append("\" ");
                    sb.append("ti=\"").append(e.getTraceId() == null ? "" : e.getTraceId()).append("\" ");
                    sb.append("ta=\"").append(traceAvailable).append("\" ");
                    sb.append("Ntt=\"").append(e.getTotalTime()).append("\" ");
                    sb.append("Nbt=\"").append(e.getBackendTime()).append("\" ");
                    sb.append("Nrt=\"").append(e.getRenderingTime()).append("\" ");
                    sb.append("Ncd=\"").append(e.getCode()).append("\" ");
                    
                    // The slow description is added only for slow lists, matching the DAO call
                    // chosen above.
                    if("true".equals(req.getParameter("slow"))) {
                        sb.append("slow_desc=\"").append(StringEscapeUtils.escapeXml(e.getSlowDesc())).append("\" ");
                    }
                    sb.append("/>");
                }
                sb.append("</data>");
                res.getWriter().write(sb.toString());
                
            } else if(command.equals("realtimePagedDataCount")) {
                // Written as plain text, not XML; it stays 0 when slow=true or when the user may
                // see no servers.
                int totalRows = 0;
                
                String city = req.getParameter("city");
                String ip = req.getParameter("ip");
                String server = req.getParameter("server");
                String url = req.getParameter("url") == null ? "" : req.getParameter("url");
                
                // A fresh DAO instance is used here, and getPagedTxnListCount takes null as its
                // server list for the unrestricted case.
                EUMDaoImpl eumDaoImpl = new EUMDaoImpl();
                
                if(server == null && app == null && Utils.loggedInUserCanAccessAllApplication()) {
                    // Slow requests are not counted, so a slow paged view always reports 0 rows.
                    if(!"true".equals(req.getParameter("slow"))) {
                        totalRows = eumDaoImpl.getPagedTxnListCount(clientId, range[0], range[1], false, city, ip, url,null);   
                    }
                }else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    if(server != null){
                        if (Utils.loggedInUserCanAccessAllApplication() || ServerRuntimeService.getInstance().getAllServerNames().contains(server)) {
                            loggedInUserServerNameList.add(server);
                        }
                    } else if(app != null){
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    if(loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0 ){
                        // slow data is ignored here
                        if(!"true".equals(req.getParameter("slow"))) {
                            totalRows = eumDaoImpl.getPagedTxnListCount(clientId, range[0], range[1], false, city, ip, url,loggedInUserServerNameList);
                        }
                    }
                }
                
                StringBuilder sb = new StringBuilder(totalRows+"");
                res.getWriter().write(sb.toString());
            } else if(command.equals("realtimePagedData")) {
                List<EUMEntry> list = new ArrayList<EUMEntry>();
                // Paging window: startVal is the offset and count the page size; both must parse
                // as integers.
                int startVal = Integer.parseInt(req.getParameter("startVal"));
                int limit = Integer.parseInt(req.getParameter("count"));
                String city = req.getParameter("city");
                String ip = req.getParameter("ip");
                String server = req.getParameter("server");
                String url = req.getParameter("url") == null ? "" : req.getParameter("url");               
                
                // Matches the count command: same filters and same access resolution, so a page
                // and its total agree.
                EUMDaoImpl eumDaoImpl = new EUMDaoImpl();
                
                if(server == null && app == null && Utils.loggedInUserCanAccessAllApplication()) {
                    if(!"true".equals(req.getParameter("slow"))) {
                        list = eumDaoImpl.getTxnPagedList(clientId, limit, startVal, range[0], range[1], false, city, ip, url,null);                        
                    }
                }else {
                    List<String> loggedInUserServerNameList = new ArrayList<String>();
                    if(server != null){
                        if (Utils.loggedInUserCanAccessAllApplication() || ServerRuntimeService.getInstance().getAllServerNames().contains(server)) {
                            loggedInUserServerNameList.add(server);
                        }
                    } else if(app != null){
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                    } else {
                        loggedInUserServerNameList = ServerRuntimeService.getInstance().getAllServerNames();
                    }
                    if(loggedInUserServerNameList != null && loggedInUserServerNameList.size() > 0 ){
                        // slow data is ignored here
                        if(!"true".equals(req.getParameter("slow"))) {
                            list = eumDaoImpl.getTxnPagedList(clientId, limit, startVal, range[0], range[1], false, city, ip, url,loggedInUserServerNameList);
                        }
                    }
                }                 
                
                StringBuilder sb = new StringBuilder("<data>");
                for(EUMEntry e : list) {
                    boolean traceAvailable = false;
                    // Kept outside the null check so the backend-time choice below can tell
                    // whether a transaction was found.
                    BusinessTransaction btxn = null;
                    if(e.getTraceId() != null) {
                        btxn = TransactionRepositoryManager.getTransaction(e.getTraceId(), false);
                        if(btxn != null && btxn.getProto().getContextsList().size() > 0) {
                            traceAvailable = true;
                        }
                    }
                    sb.append("<i u=\"").append(StringEscapeUtils.escapeXml(e.getUrl())).append("\" ");
                    sb.append("Nti=\"").append(e.getRecorded().getTime()).append("\" ");
                    // When the repository has the transaction, its duration replaces the stored
                    // backend time, truncated to int, even if the trace has no contexts.
                    if(btxn == null)
                        sb.append("Nbt=\"").append(e.getBackendTime()).append("\" ");
                    else{
                        e.setBackendTime((int)btxn.getDuration());
                        sb.append("Nbt=\"").append(e.getBackendTime()).append("\" ");
                    }
                    sb.append("ip=\"").append(e.getIp()).append("\" ");
                    sb.append("cc=\"").append(StringEscapeUtils.escapeXml(CountryMapHelper.getReverseCountryMap().get(e.getCountryCode()))).append("\" ");
                    sb.append("st=\"").append(e.getRegion() == null ? "" : e.getRegion()).append("\" ");
                    sb.append("ct=\"").append(e.getCity() == null ? "" : StringEscapeUtils.escapeXml(e.getCity())).append("\" ");                 
                    sb.append("bw=\"").append(StringEscapeUtils.escapeXml(e.getBrowser() + " " + e.getBrowserVersion())).append("\" ");
                    sb.append("sv=\"").append(StringEscapeUtils.escapeXml(e.getServer())).append("\" ");
                    sb.append("ti=\"").append(e.getTraceId() == null ? "" : e.getTraceId()).append("\" ");
                    sb.append("ta=\"").append(traceAvailable).append("\" ");
                    sb.append("Ntt=\"").append(e.getTotalTime()).append("\" ");
                    sb.append("Nrt=\"").append(e.getRenderingTime()).append("\" ");
                    sb.append("Ncd=\"").append(e.getCode()).append("\" ");
                    sb.append("/>");
                }
                sb.append("</data>");
                res.getWriter().write(sb.toString());
            } else if(command.equals("GetIPLocations")) {
                
                List<CustomIPLocation> cils = new ArrayList<CustomIPLocation>();
                
               // Returns every stored custom location; each range bound is kept as a number.
               cils = eumDao.getCustomIPLocations();
               StringBuffer sb = new StringBuffer("<items>\n");
               
               for(CustomIPLocation cil : cils) {
                   // stored addresses are numeric; resolve them back to dotted form
                   String fromIP = InetAddress.getByName(Long.toString(cil.getFromIP())).toString();
                   String toIP =  InetAddress.getByName(Long.toString(cil.getToIP())).toString();
                   // Keeps only the part after "/", which is the dotted address, since no host
                   // name was resolved.
                   if(fromIP.indexOf("/") > -1) fromIP = fromIP.split("/")[1];
                   if(toIP.indexOf("/") > -1) toIP = toIP.split("/")[1];
                   sb.append("<item ");
                   sb.append("id=\"").append(cil.getId()).append("\" ");
                   sb.append("fromIP=\"").append(fromIP).append("\" ");
                   sb.append("toIP=\"").append(toIP).append("\" ");
                   sb.append("country=\"").append(StringEscapeUtils.escapeXml(CountryMapHelper.getReverseCountryMap().get(cil.getCountry()))).append("\" ");
                   sb.append("state=\"").append(StringEscapeUtils.escapeXml(cil.getState())).append("\" ");
                   sb.append("city=\"").append(StringEscapeUtils.escapeXml(cil.getCity())).append("\" ");
                   sb.append("/>\n"); 
               }
               
               sb.append("</items>");
               res.getWriter().write(sb.toString());               
            } else if(command.equals("SaveIPLocation")) {
               
                CustomIPLocation cil = new CustomIPLocation();
                
                // Both bounds go through ipToLong, so either a host name or a literal address is
                // accepted; a name that cannot be resolved throws and nothing is saved.
                long fromIP = ipToLong(req.getParameter("fromIP"));
                long toIP = ipToLong(req.getParameter("toIP"));
                
                if(fromIP < toIP) {
                    cil.setFromIP(fromIP);
                    cil.setToIP(toIP);
                }else {
                    cil.setFromIP(toIP);
                    cil.setToIP(fromIP);
                }
                
                cil.setCountry(req.getParameter("country"));
                cil.setState(req.getParameter("state"));
                cil.setCity(req.getParameter("city"));
                
                eumDao.setCustomIPLocation(cil);
                
                // The confirmation goes through the output stream with the platform's default
                // encoding, not the writer.
                res.getOutputStream().write("Successfully saved IP location.".getBytes());
        
            } else if(command.equals("DeleteIPLocation")) {
                String ids = req.getParameter("ids");
                
                // Ids are joined with "::"; blank pieces are skipped, so "::3::7" deletes ids 3
                // and 7.
                String arr[] = ids.split("::");
                
                for(String id : arr) {
                    if(id.trim().length() > 0)
                        eumDao.deleteCustomIPLocation(Integer.parseInt(id));
                }
                
                res.getOutputStream().write("Successfully deleted IP location.".getBytes());

            } else if(command.equals("getCountries")) {
                
                Map<String, String> rmap = new TreeMap<String, String>();
                
                rmap = CountryMapHelper.getReverseCountryMap();
                
                StringBuffer sb = new StringBuffer("<items>\n");
                // A leading "--" entry with name "N/A" gives the client a choice for no country
                // before the real codes.
                sb.append("<item code=\"").append("--").append("\" ");
                sb.append("name=\"").append("N/A").append("\" />");
                // Each entry of the reverse map maps a country code to its name, emitted as code
                // and name attributes.
                for(Map.Entry<String, String> e : rmap.entrySet()) {
                    sb.append("<item code=\"").append(e.getKey()).append("\" ");
                    sb.append("name=\"").append(e.getValue()).append("\" />");
                }
                sb.append("</items>");
                
                res.getWriter().write(sb.toString());
            }
            
        } catch(Exception e) {
            // Every failure, including missing parameters, is only printed to standard error. The
            // client receives whatever was written before the exception, often nothing.
            e.printStackTrace();
        }
    }
        
    public long ipToLong(String strIP) throws UnknownHostException {
        InetAddress ip = InetAddress.getByName(strIP);
        byte[] octets = ip.getAddress();
       
        long result = 0;
        for (byte octet : octets) {
          result <<= 8;
          // The mask undoes sign extension: a byte such as 192 is stored as −64, and without the
          // mask it would set every high bit of result.
          result |= octet & 0xff;
        }
        // For a 16-byte IPv6 address the left shifts push the first eight bytes out of the long,
        // leaving only the last eight.
        return result;
      }
}
