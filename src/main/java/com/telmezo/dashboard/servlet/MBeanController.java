/*
 * Dispatches dashboard HTTP requests by the q parameter to JVM diagnostics (heap and thread
 * dumps), MBean browsing, sensor and multi-sensor setup, and live sensor readings. Each branch
 * reads its own request parameters, calls a helper, DAO or service, and writes plain text or XML
 * straight to the response output stream. The mbeanSensorsRealTimeDataNew and
 * mbeanSaveSensorsAllServerDashboard branches call other servers' agents over HTTP, and those
 * agents answer through this file's mbeanSensorsRealTimeData and mbeanisExistsMBeanTypesAndValue
 * branches, so the reply formats on both sides must stay in step. The XStream instance, helper and
 * DAO fields are shared by every call on one controller. An exception that escapes a branch is
 * logged by the outer catch, and no error text is sent.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.domain.ApplicareThreadDump;
import com.telmezo.dashboard.util.NodeJSUtil;
import com.telmezo.jmx_persist.beans.SensorsInfoBean;
import com.telmezo.jvm.HeapDumpService;
import com.telmezo.jvm.ThreadDumpService;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.DatabaseMonitoringSettings;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.sensors.dao.MultiSensorDao;
import com.telmezo.sensors.dao.MultiSensorDaoImpl;
import com.telmezo.sensors.dao.SensorsDao;
import com.telmezo.sensors.dao.SensorsDaoImpl;
import com.telmezo.sensors.domain.MultiSensor;
import com.telmezo.sensors.domain.Sensor;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.helper.MBeanHelper;
import com.telmezo.server.service.DataSourceService;
import com.telmezo.server.service.MBeanService;
import com.telmezo.server.service.bean.DataSourceInfo;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.snmp.servlet.SnmpController;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Package-private, so only classes in this package can construct it; all request handling goes
 * through execute.
 */
class MBeanController
{
  /**
   * Serializes the multi-sensor lists; aliases set in the constructor and in the branches below
   * accumulate on this one shared instance.
   */
  private XStream xstream = new XStream();

  /**
   * Sets up xstream so List and ArrayList both serialize as an items element and String, long and
   * boolean fields become XML attributes; the field initializers below still run before this body,
   * as Java runs them first whatever their position.
   */
  public MBeanController() {
    this.xstream.alias("items", List.class);
    this.xstream.alias("items", ArrayList.class);
    this.xstream.useAttributeFor(String.class);
    this.xstream.useAttributeFor(Long.TYPE);
    this.xstream.useAttributeFor(Boolean.TYPE);
  }
  /**
   * Shared singleton, so dumps written by mbeanThreadDump are the ones the listing, fetch and
   * delete branches work on.
   */
  private ThreadDumpService threadDumpService = ThreadDumpService.getInstance();
  private MBeanHelper mBeanHelper = new MBeanHelper();
  private SensorsDao sensorsDao = new SensorsDaoImpl();

  /**
   * Reads q and runs the matching branch; an unknown q is only logged, and a missing q throws on
   * equals and ends in the outer catch, so neither gets a response body.
   */
  public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
    String command = req.getParameter("q");

    Log.logMessage("MBeanController Command: " + command, Log.DEBUG);
    try {
      if (command.equals("mbeanHeapDump")) {
        // dumpHeap returns the dump file name, or null when the JVM offers no on-demand dump; each
        // outcome gets its own plain-text reply.
        String fileName = HeapDumpService.dumpHeap();
        if (fileName != null) {
          res.getOutputStream().write(("Created heap dump for server " + ServerRuntimeService.getApplicareServerName() + " at: " + fileName).getBytes());
        } else
          res.getOutputStream().write("Server's JVM does not support on demand heap dumps.".getBytes());
      }
      else if (command.equals("mbeanHeapDumpAvailable")) {
        // Availability is judged by whether this HotSpot diagnostic MBean is registered in the
        // platform MBean server.
        ObjectName name = new ObjectName("com.sun.management:type=HotSpotDiagnostic");
        ObjectInstance instance = null;
        // A missing MBean leaves instance null, so the reply is false rather than a failed
        // request.
        try {
          instance = ManagementFactory.getPlatformMBeanServer().getObjectInstance(name);
        }
        catch (InstanceNotFoundException e)
        {
        }
        res.getOutputStream().write((instance != null ? "true" : "false").getBytes());
      }
      else if (command.equals("mbeanThreadDump")) {
        this.threadDumpService.writeThreadDump();
        res.getOutputStream().write("success".getBytes());
      }
      else if (command.equals("mbeanGetDumps")) {
        // Groups dumps under one n element per server, each child n carrying the dump time as l
        // and the dump id, e.g. <data><n l="s1"><n l="time" id="4"/></n></data>.
        List dumps = this.threadDumpService.getDumps();
        Map serverMap = new HashMap();
        for (Iterator iter = dumps.iterator(); iter.hasNext(); ) {
          ApplicareThreadDump dump = (ApplicareThreadDump)iter.next();
          Element e = (Element)serverMap.get(dump.getServer());
          if (e == null) {
            e = new Element("n");
            e.setAttribute("l", dump.getServer());
            serverMap.put(dump.getServer(), e);
          }
          Element d = new Element("n");
          d.setAttribute("l", dump.getDumpTime().toString());
          d.setAttribute("id", String.valueOf(dump.getId()));
          e.addContent(d);
        }
        Element data = new Element("data");
        // serverMap is a HashMap, so the order of the server elements in the reply is not fixed.
        for (Iterator iter = serverMap.values().iterator(); iter.hasNext(); ) {
          Element e = (Element)iter.next();
          data.addContent(e);
        }
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        outputter.output(data, res.getOutputStream());
      }
      else if (command.equals("mbeanGetDumpsByServer"))
      {
        String range = req.getParameter("d");
        String serverName = req.getParameter("serverName");
        Date[] dates = null;
        List dumps = new ArrayList();
        // Filtering needs both serverName and the range code; if either is missing or empty, every
        // stored dump is returned, the same as mbeanGetDumps.
        if ((serverName == null) || (serverName.length() <= 0) || (range == null) || (range.length() <= 0))
        {
          dumps = this.threadDumpService.getDumps();
        } else {
          // Turns the range code into the dates passed on to getDumpsByServer.
          dates = DateRangeUtil.getDateFromCode(range);
          dumps = this.threadDumpService.getDumpsByServer(serverName, dates);
        }
        Map serverMap = new HashMap();
        for (Iterator iter = dumps.iterator(); iter.hasNext(); ) {
          ApplicareThreadDump dump = (ApplicareThreadDump)iter.next();
          Element e = (Element)serverMap.get(dump.getServer());
          if (e == null) {
            e = new Element("n");
            e.setAttribute("l", dump.getServer());
            serverMap.put(dump.getServer(), e);
          }
          Element d = new Element("n");
          d.setAttribute("l", dump.getDumpTime().toString());
          d.setAttribute("id", String.valueOf(dump.getId()));
          e.addContent(d);
        }
        Element data = new Element("data");
        for (Iterator iter = serverMap.values().iterator(); iter.hasNext(); ) {
          Element e = (Element)iter.next();
          data.addContent(e);
        }
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        outputter.output(data, res.getOutputStream());
      }
      else if (command.equals("mbeanGetDump"))
      {
        Log.logMessage("Getting thread dump for id: " + req.getParameter("id"), Log.INFO);
        // The stored dump text is placed as-is between the wrapper tags; a missing or non-numeric
        // id throws NumberFormatException, and nothing is written.
        String xml = "<data><management-info>" + 
          this.threadDumpService.getDump(Long.parseLong(req.getParameter("id"))) + 
          "</management-info></data>";
        Log.logMessage("Writing xml size : " + xml.length(), Log.DEBUG);
        res.getOutputStream().write(xml.getBytes());
      }
      else if (command.equals("mbeanDeleteDump")) {
        // Parses the id as mbeanGetDump does; success is written only after delete returns.
        this.threadDumpService.delete(Long.parseLong(req.getParameter("id")));
        res.getOutputStream().write("success".getBytes());
      }
      else if (command.equals("mbeanGetTypesAndNames")) {
        res.getOutputStream().write(this.mBeanHelper.getMBeanTypesAndNamesXml().getBytes());
      }
      else if (command.equals("mbeanisExistsMBeanTypesAndValue")) {
        // Replies with the result's toString; the all-server dashboard branch calls this command
        // on other agents and adds a server only when the reply equals true.
        res.getOutputStream().write(this.mBeanHelper.isExistsMBeanTypeAndName(req.getParameter("type"), req.getParameter("bean")).toString().getBytes());
      }
      else if (command.equals("mbeanGetAttributesAndVals")) {
        // excludeValue counts as false when absent, since Boolean.parseBoolean treats null as
        // false.
        String resultData = this.mBeanHelper.getMBeanAttibutesAndVals(req.getParameter("id"), Boolean.parseBoolean(req.getParameter("excludeValue")));
        res.getOutputStream().write(resultData.getBytes());
      }
      else if (command.equals("mbeanGetValue")) {
        String resultData = this.mBeanHelper.getMBeanValue(req.getParameter("id"), req.getParameter("attribute"));
        res.getOutputStream().write(resultData.getBytes());
      }
      else if (command.equals("mbeanOracleDeployment"))
      {
        // Order matters here: settings are cleared, the Oracle MBean re-registered and database
        // options set before the dashboard setting is read and the attribute list fetched.
        ApplicareSettings.getInstance().clear();
        this.mBeanHelper.unregisterAndRegisterOracleMbean(true);
        DatabaseMonitoringSettings.setDatabaseOptions();
        String serverName = ServerRuntimeService.getApplicareServerName();
        // The dashboard name comes from the setting keyed oracle.url::<server>, e.g.
        // oracle.url::srv1 for server srv1.
        String dashboard = ApplicareSettings.getInstance().getSetting(new StringBuilder().append("oracle.url::").append(serverName).toString());
        String type = "Applicare_DBMonitor";
        // Gives an object name such as
        // com.telmezo:Name=Oracle,ServerRuntime=srv1,Type=Applicare_DBMonitor.
        String name = new StringBuilder().append("com.telmezo:Name=Oracle,ServerRuntime=").append(serverName).append(",Type=").append(type).toString();
        String sensorName = "";
        String loadIntervals = "1";
        // A session without userid yields the text null through String.valueOf.
        String userId = String.valueOf(req.getSession().getAttribute("userid"));
        boolean paused = false;
        List list = this.mBeanHelper.getOracleMbeanAttributes(name);
        if (list != null) {
          for (Iterator iterator = list.iterator(); iterator.hasNext(); ) { MBeanAttribute mBeanAttribute = (MBeanAttribute)iterator.next();
            try
            {
              // Only numeric attributes become sensors
              Double.parseDouble((String)mBeanAttribute.getValue());
            }
            catch (Exception e)
            {
              // A value that is not a String fails the cast and a non-numeric string fails
              // parsing; both land here, and that attribute is skipped.
              continue;
            }
            this.sensorsDao.insertSensorDashboard(mBeanAttribute.getName(), name, type, serverName, dashboard, sensorName, loadIntervals, false, userId, false, paused, true);
          }
        }
        res.getOutputStream().write("success".getBytes());
      }
      else if (command.equals("mbeanDeployedApps")) {
        StringBuilder sb = new StringBuilder("<data>");
        MBeanService service = ServiceFactory.getMBeanService();
        // Queries AppDeployment MBeans in any domain; those carrying a Location key are then
        // skipped.
        Set names = service.getMBeans("*:Type=AppDeployment,*");
        for (Iterator iterator = names.iterator(); iterator.hasNext(); ) {
          ObjectInstance name = (ObjectInstance)iterator.next();
          if (name.getObjectName().getKeyProperty("Location") == null) {
            boolean instrumented = false;
            // Adding an empty string turns a null SourcePath into the text null, which is not a
            // file and so is skipped.
            String path = service.getAttribute(name.getObjectName(), "SourcePath") + "";
            File file = new File(path);
            // Only plain files are listed; directories and missing paths produce no deployment
            // element.
            if (file.isFile())
            {
              if (file.exists()) {
                // An archive counts as instrumented when it holds an Applicare_Instrumented entry;
                // try-with-resources closes the zip, and a file that is not a readable zip throws
                // to the outer catch, so no reply is written.
                try (ZipFile zf = new ZipFile(path)) {
                  instrumented = zf.getEntry("Applicare_Instrumented") != null;
                }
              }

              // Name and path are XML-escaped because they go inside attribute values.
              sb.append("\n<deployment name=\"").
                append(StringEscapeUtils.escapeXml(name.getObjectName().getKeyProperty("Name"))).
                append("\" ");
              sb.append("path=\"").append(StringEscapeUtils.escapeXml(path)).append("\" ");
              sb.append("instrumented=\"").append(instrumented).append("\" ");
              sb.append("/>");
            }
          }
        }
        sb.append("\n</data>");
        res.getOutputStream().write(sb.toString().getBytes());
      } else if (command.equals("mbeanDSStats"))
      {
        DataSourceService dataSourceService = ServiceFactory.getDataSourceService();
        // A null list still yields an empty data element rather than an error.
        List list = dataSourceService.getDataSourceInfo();
        StringBuilder sb = new StringBuilder("<data>\n");
        if (list != null) {
          for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            DataSourceInfo info = (DataSourceInfo)iterator.next();
            // One i element per data source, with its name and its maximum, active and idle
            // connection counts.
            sb.append("\t<i name=\"").append(StringEscapeUtils.escapeXml(info.getName())).append("\" ");
            sb.append("max=\"").append(info.getMaxConnections()).append("\" ");
            sb.append("act=\"").append(info.getActiveConnections()).append("\" ");
            sb.append("idle=\"").append(info.getIdleConnections()).append("\" ");
            sb.append("/>\n");
          }
        }
        sb.append("</data>");
        res.getOutputStream().write(sb.toString().getBytes());
      }
      else if (command.equals("mbeanSaveSensors"))
      {
        String name = req.getParameter("name");
        String type = req.getParameter("type");
        String server = req.getParameter("serverName");
        String attrs = req.getParameter("attrs");

        // attrs holds attribute names separated by ::, e.g. HeapUsed::::Count inserts two sensors
        // because blank pieces are skipped; a missing attrs throws before any insert, and success
        // writes no reply body.
        for (String prop : attrs.split("::")) {
          if (prop.trim().length() > 0) {
            this.sensorsDao.insertSensor(prop, name, type, server);
          }
        }
      }
      else if (command.equals("mbeanSaveSensorsDashboard"))
      {
        String dashboard = req.getParameter("dashboard");

        String name = req.getParameter("name");
        String type = req.getParameter("type");
        String server = req.getParameter("serverName");
        String attrs = req.getParameter("attrs");
        String sensorName = req.getParameter("sensorName");
        String loadIntervals = req.getParameter("loadIntervals");
        String userId = String.valueOf(req.getSession().getAttribute("userid"));
        boolean isPrivate = Boolean.parseBoolean(req.getParameter("isPrivate"));
        boolean isNew = Boolean.parseBoolean(req.getParameter("isNew"));
        // New private dashboards are prefixed with the owner's user id
        if ((isNew) && (isPrivate)) {
          // E.g. userid 7 and dashboard ops give 7.ops; existing or non-private dashboards keep
          // the name as sent.
          dashboard = userId + "." + dashboard;
        }
        boolean paused = false;

        for (String prop : attrs.split("::")) {
          if (prop.trim().length() > 0)
          {
            // Stops at the first insert that returns false and replies FAILURE; attributes before
            // it were already passed to the DAO, and full success writes no body.
            boolean canCreate = this.sensorsDao.insertSensorDashboard(prop, name, type, server, dashboard, sensorName, loadIntervals, isNew, userId, isPrivate, paused, false);
            if (!canCreate)
            {
              res.getOutputStream().write("FAILURE".getBytes());
              return;
            }

          }

        }

      }
      else if (command.equals("mbeanSaveSensorsAllServerDashboard"))
      {
        String dashboard = req.getParameter("dashboard");
        String name = req.getParameter("name");
        String type = req.getParameter("type");
        String attrs = req.getParameter("attrs");
        String sensorName = req.getParameter("sensorName");
        String serverName = req.getParameter("serverName");
        String loadIntervals = req.getParameter("loadIntervals");

        boolean paused = false;

        Collection<ServerInfo> runningServers = ServerRuntimeService.getInstance().getRunningServers();
        // Maps server name to the bean name to use on that server, starting with the requesting
        // server and its unchanged bean name.
        Map servers = new HashMap();
        servers.put(serverName, name);
        // Each other running server is added only when its agent confirms the rewritten bean
        // exists.
        for (ServerInfo serverInfo : runningServers) {
          if (serverInfo.getName().equals(serverName)) {
            continue;
          }

          String beanName = name;
          // Point the bean's ServerRuntime key at the other server
          if (beanName.startsWith("com.telmezo"))
          {
            // E.g. com.telmezo:Name=X,ServerRuntime=srvA,Type=T for server srvB: target is
            // ServerRuntime=srvA and becomes ServerRuntime=srvB; the substring ends at the first
            // comma after the key, so another key must follow it.
            int startIndex = beanName.indexOf("ServerRuntime");
            String target = beanName.substring(startIndex, beanName.indexOf(",", startIndex));
            beanName = beanName.replace(target, new StringBuilder().append("ServerRuntime=").append(serverInfo.getName()).toString());
          }
          try {
            // Asks the other server's agent through its mbeanisExistsMBeanTypesAndValue branch
            // with a 60000 ms timeout, passing the secret token for that server's version.
            byte[] status = URLUtil.getInstance().getInputStream(serverInfo.getUrl() + "/applicare_agent/dashboard?q=mbeanisExistsMBeanTypesAndValue&type=" + URLEncoder.encode(String.valueOf(type), "UTF-8") + "&bean=" + URLEncoder.encode(beanName, "UTF-8") + "&token=" + TokenManager.getServerSecretToken(serverInfo.getVersion()), 60000, null);

            if (new String(status).equals("true"))
              servers.put(serverInfo.getName(), beanName);
          }
          catch (Exception e) {
            // A server that can't be reached or whose request throws is logged and left out of the
            // map.
            Log.printStacktrace(e);
          }

        }

        // Each attribute is inserted once, with the whole server map, rather than once per server.
        for (String prop : attrs.split("::")) {
          if (prop.trim().length() > 0)
            this.sensorsDao.insertSensorData(prop, type, servers, dashboard, sensorName, loadIntervals, paused);
        }
      }
      else if (command.equals("mbeanUpdateSensor"))
      {
        String id = req.getParameter("id");
        String sensorName = req.getParameter("sensorName");
        // Replies with the DAO's result text; a non-numeric id throws before the update.
        res.getOutputStream().write(this.sensorsDao.updateSensor(Integer.parseInt(id), sensorName).getBytes());
      }
      else if (command.equals("mbeanUpdatePaused"))
      {
        String id = req.getParameter("ids");
        // ids are separated by ::; paused becomes true only for true in any letter case, and a
        // missing paused parameter throws.
        String[] tokens = id.split("\\::");
        String paused = req.getParameter("paused");
        res.getOutputStream().write(this.sensorsDao.updateSensor(tokens, paused.equalsIgnoreCase("true")).getBytes());
      }
      else if (command.equals("mbeanDeleteSensors"))
      {
        for (String id : req.getParameter("ids").split("::")) {
          // A non-numeric id throws and ends the loop, after the ids before it were already passed
          // to deleteSensor.
          this.sensorsDao.deleteSensor(Integer.parseInt(id));
        }
      }
      else if (command.equals("mbeanCopySensors"))
      {
        // Hands all listed ids and the target serverName to the DAO in one call.
        this.sensorsDao.copySensor(req.getParameter("ids").split("::"), req.getParameter("serverName"));
      }
      else if (command.equals("mbeanDeleteSensorsDashboard"))
      {
        String dashboard = req.getParameter("dashboard");

        for (String id : req.getParameter("ids").split("::")) {
          this.sensorsDao.deleteDashboardSensor(Integer.parseInt(id), dashboard);
        }
      }
      else if (command.equals("mbeanCopySensorsDashboard"))
      {
        String dashboard = req.getParameter("dashboard");
        String userId = String.valueOf(req.getSession().getAttribute("userid"));
        // The session userid goes with the copy, as the text null when the session has none.
        this.sensorsDao.copyDashboardSensor(req.getParameter("ids").split("::"), req.getParameter("serverName"), dashboard, userId);
      }
      else if (command.equals("mbeanSensorsRealTimeData"))
      {
        try
        {
          String mbeanType = req.getParameter("mbeanType");
          String mbeanProp = req.getParameter("mbeanPro");
          String mbeanName = req.getParameter("mbeanName");
          // id is echoed as the first line of the reply; mbeanSensorsRealTimeDataNew depends on
          // that and reads values only from the line after it.
          int rl = Integer.parseInt(req.getParameter("id"));

          // getRealData writes into this buffered writer, so the flush below is needed before
          // anything reaches the stream.
          PrintWriter writer = new PrintWriter(res.getOutputStream());

          writer.write(new StringBuilder().append(rl).append("\n").toString());

          // Without all three MBean parameters the reply is just the id line.
          if ((mbeanType != null) && (mbeanProp != null) && (mbeanName != null)) {
            SensorsInfoBean sib = new SensorsInfoBean();
            sib.setMbeanName(mbeanName);
            sib.setMbeanType(mbeanType);
            sib.setPropertyName(mbeanProp);

            new SensorsDaoImpl();

            this.sensorsDao.getRealData(rl, sib, writer);
          }

          writer.flush();
        } catch (Exception e) {
          // mbeanSensorsRealTimeDataNew skips a reply equal to error, so that sensor reports -1
          // there.
          res.getOutputStream().write("error".getBytes());
          Log.logMessage(new StringBuilder().append("Failed to get real time data from Agent: ").append(e.getMessage()).toString(), Log.ERROR);
        }
      } else if (command.equals("mbeanSensorsRealTimeDataNew"))
      {
        try {
          // Sensor ids separated by #.
          String ids = req.getParameter("id");

          Map rl_val_map = new HashMap();
          List id_list = new ArrayList();
          if ((ids != null) && (ids.length() > 0)) {
            // E.g. 3#5#3# gives id_list [3, 5]: empty pieces are skipped and repeats dropped in
            // first-seen order, which the reply keeps.
            String[] ids_arr = ids.split("#");
            for (String s : ids_arr) {
              if ((s != null) && (s.length() != 0) && 
                (!id_list.contains(Integer.valueOf(Integer.parseInt(s))))) {
                id_list.add(Integer.valueOf(Integer.parseInt(s)));
              }

            }

            // Comma separated ids without brackets or whitespace
            String idStr = id_list.toString().replaceAll(",", ",").replaceAll("[\\[.\\].\\s+]", "");

            // Loads each sensor's MBean or SNMP details keyed by id from the comma-joined list,
            // e.g. 3,5.
            Map<Integer, SensorsInfoBean> sensorsById = this.sensorsDao.getSensorsInfo(idStr);

            ServerInfo serverinfo = new ServerInfo();
            SnmpController snmpcont = new SnmpController();
            for (Map.Entry<Integer, SensorsInfoBean> sensorEntry : sensorsById.entrySet()) {
              String reqURL = "";
              String resultStr = "error";

              int id = sensorEntry.getKey().intValue();
              SensorsInfoBean sib = sensorEntry.getValue();

              String sensor_id = sib.getRl();
              String mbean_Type = sib.getMbeanType();
              String mbean_Prop = sib.getPropertyName();
              String mbean_Name = sib.getMbeanName();
              String server_Name = sib.getServerName();

              Map params = new HashMap();
              // SNMP sensors are read here through SnmpController with parameters matching its
              // oidValueGet command; all others are fetched over HTTP from the agent of the
              // sensor's server.
              if ("SNMP".equalsIgnoreCase(mbean_Type)) {
                params.put("q", "oidValueGet");
                params.put("rl", sensor_id);
                params.put("oid", mbean_Prop);
                params.put("singleVal", "true");
                params.put("deviceName", server_Name);

                resultStr = snmpcont.getSNMPRealData(params);
              } else {
                params.put("q", "mbeanSensorsRealTimeData");
                params.put("id", sensor_id);
                params.put("mbeanType", mbean_Type);
                params.put("mbeanPro", mbean_Prop);
                params.put("mbeanName", mbean_Name);
                try
                {
                  // Looks up the sensor's server for its URL and token; NodeJSUtil may substitute
                  // a redirect URL for that server, and the request has a 10000 ms timeout.
                  serverinfo = ServerRuntimeService.getInstance().getServerInfo(server_Name);
                  params.put("token", TokenManager.getServerSecretToken(serverinfo.getVersion()));

                  reqURL = serverinfo.getUrl() + "/applicare_agent/dashboard?";
                  reqURL = NodeJSUtil.getInstance().getRedirectUrlIfExist(server_Name, reqURL);
                  resultStr = URLUtil.getInstance().getPage(reqURL, 10000, params);
                } catch (Exception e) {
                  resultStr = "error";
                  Log.logMessage(new StringBuilder().append("Failed to get serverinfo: ").append(e.getMessage()).toString());
                }
              }
              // Empty or error replies add nothing to rl_val_map, so those ids report -1 below.
              if ((resultStr == null) || (resultStr.length() <= 0) || ("error".equalsIgnoreCase(resultStr)))
              {
                continue;
              }

              String[] resarr = resultStr.split("\n");
              if (resarr.length <= 1)
              {
                continue;
              }

              // resarr already comes from splitting on newlines, so res_arr holds just the second
              // line, the one after the echoed id.
              String[] res_arr = resarr[1].split("\n");

              // Each value line has the form id~name~value
              for (String v : res_arr) {
                if (v.indexOf("~") != -1) {
                  String[] data_arr = v.split("~");

                  if (data_arr.length == 3) {
                    String id_str = data_arr[0].toString();
                    String sensorName = data_arr[1].toString();
                    String val_str = data_arr[2].toString();

                    if ((id_str != null) && (val_str != null)) {
                      int sensorId = Integer.parseInt(id_str);
                      double val = 0.0D;
                      // The text null becomes -1, the same value reported for sensors without a
                      // reading; a non-numeric value skips that line.
                      if ("null".equals(val_str))
                        val = -1.0D;
                      else {
                        try {
                          val = Double.parseDouble(val_str);
                        } catch (NumberFormatException e) {
                          continue;
                        }
                      }

                      // The first value seen for a sensor id is kept; later ones are ignored.
                      if (!rl_val_map.containsKey(Integer.valueOf(sensorId))) {
                        rl_val_map.put(Integer.valueOf(sensorId), Double.valueOf(val));
                      }
                    }
                  }
                }
              }
            }
          }

          // For ids 3 and 5 with only 3 read, the reply is
          // <items>\n<t>millis</t><c>3,42.0\n5,-1\n</c></items>.
          StringBuilder sb = new StringBuilder("<items>\n");

          Calendar cd = Calendar.getInstance();
          // Zeroing milliseconds puts the timestamp on a whole second.
          cd.set(Calendar.MILLISECOND, 0);

          sb.append("<t>");
          sb.append(cd.getTimeInMillis());
          sb.append("</t>");

          sb.append("<c>");
          // Lists ids in request order with -1 for any missing value; an empty id parameter gives
          // an empty c element.
          for (Iterator iterator = id_list.iterator(); iterator.hasNext(); ) { int i = ((Integer)iterator.next()).intValue();
            sb.append(i).append(",");
            if (rl_val_map.containsKey(Integer.valueOf(i))) {
              double val = ((Double)rl_val_map.get(Integer.valueOf(i))).doubleValue();
              sb.append(val).append("\n");
            } else {
              sb.append(-1).append("\n");
            }
          }
          sb.append("</c>");

          sb.append("</items>");
          res.getOutputStream().write(sb.toString().getBytes());
        } catch (Exception e) {
          // A failure here writes no body, unlike the error reply of mbeanSensorsRealTimeData.
          Log.logMessage(new StringBuilder().append("Failed to get real time data from sensors: ").append(e.getMessage()).toString(), Log.ERROR);
          Log.printStacktrace(e);
        }
      } else if (command.equals("mbeanSaveMultiSensorConfig"))
      {
        String name = req.getParameter("name");
        String ids = req.getParameter("ids");
        // ids separated by ::; unparsable pieces are printed and skipped, and the HashSet drops
        // repeats.
        String[] split = ids.split("\\::");
        MultiSensorDao multiSensorDao = new MultiSensorDaoImpl();
        // The name check gets null here but the sensor id in the update branch.
        boolean isNameExist = multiSensorDao.isMultiSensorNameExists(null, name);
        if (!isNameExist) {
          Set propertyIdList = new HashSet();
          for (String string : split) {
            try {
              propertyIdList.add(Integer.valueOf(Integer.parseInt(string)));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Replies with the new sensor id, or Failed when the DAO returns null.
          String sensorId = multiSensorDao.addMultiSensor(name, propertyIdList);
          if (sensorId != null)
            res.getOutputStream().write(sensorId.getBytes());
          else {
            res.getOutputStream().write("Failed".toString().getBytes());
          }
        }
        else
        {
          res.getOutputStream().write("Name already exists".toString().getBytes());
        }
      }
      else if (command.equals("mbeanUpdateMultiSensorConfig")) {
        String sensorId = req.getParameter("sensorId");
        String name = req.getParameter("name");
        String ids = req.getParameter("ids");
        String[] split = ids.split("\\::");
        MultiSensorDao multiSensorDao = new MultiSensorDaoImpl();
        boolean isNameExist = multiSensorDao.isMultiSensorNameExists(sensorId, name);
        if (!isNameExist) {
          Set propertyIdList = new HashSet();
          for (String string : split) {
            try {
              propertyIdList.add(Integer.valueOf(Integer.parseInt(string)));
            }
            catch (Exception e)
            {
            }
          }
          // Unparsable ids were dropped without a trace; the reply echoes the sensorId given.
          multiSensorDao.updateMultiSensor(sensorId, name, propertyIdList);
          res.getOutputStream().write(sensorId.getBytes());
        }
        else
        {
          res.getOutputStream().write("Name already exists".toString().getBytes());
        }
      }
      else if (command.equals("mbeanGetMultiSensorConfig"))
      {
        String sensorId = req.getParameter("sensorId");
        MultiSensorDao multiSensorDao = new MultiSensorDaoImpl();
        List list = multiSensorDao.getMultiSensor(sensorId);
        // Each Sensor serializes as an item element inside items, with String and primitive fields
        // as attributes per the constructor setup.
        this.xstream.alias("item", Sensor.class);
        this.xstream.toXML(list, res.getOutputStream());
      } else if (command.equals("mbeanGetAllMultiSensorsName"))
      {
        MultiSensorDao multiSensorDao = new MultiSensorDaoImpl();
        List list = multiSensorDao.getAllMultiSensorsName();
        this.xstream.alias("item", MultiSensor.class);
        this.xstream.toXML(list, res.getOutputStream());
      } else if (command.equals("mbeanSaveAppServerData"))
      {
        Date now = new java.util.Date();
        long usedHeap = 0L;
        long heapFree = 0L;
        int cpuUtilization = 0;
        int queueSize = 0;
        double throughput = 0.0D;
        double art = 0.0D;

        // seesion holds epoch milliseconds and becomes the Timestamp session id; a missing value
        // throws, and nothing is stored.
        Date session = new Date(Long.parseLong(req.getParameter("seesion").trim()));
        Timestamp sessionId = new Timestamp(session.getTime());
        try {
          // An unparsable or missing art leaves it at 0.0.
          art = Double.parseDouble(req.getParameter("art"));
        }
        catch (NumberFormatException e)
        {
        }

        MonitorDataDaoImpl monitorDataDaoImpl = new MonitorDataDaoImpl();
        // Only the session id, current time and art come from the request; every other metric is
        // stored as zero.
        monitorDataDaoImpl.insert(sessionId, now, usedHeap, heapFree, cpuUtilization, queueSize, throughput, art, 0);

        res.getOutputStream().write("Success".getBytes());
      } else {
        Log.logMessage(new StringBuilder().append("Error executing MBeanController: Unknown command ").append(command).toString(), Log.ERROR);
      }
    }
    catch (Exception e) {
      // The error is printed, logged with its command and stack trace; no error text is sent, so
      // the client sees only what the branch wrote before failing.
      e.printStackTrace();
      Log.logMessage(new StringBuilder().append("Error executing MBeanController: ").append(command).append(": ").append(e.getMessage()).toString(), Log.ERROR);

      Log.printStacktrace(e);
    }
  }
}
