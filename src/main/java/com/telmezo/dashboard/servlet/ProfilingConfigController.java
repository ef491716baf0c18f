/*
 * Serves the profiling-configuration dashboard. execute reads the q request parameter and runs the
 * matching branch. The branches read or change stored profiling aspects, per-server aspect
 * deployment, settings kept as newline-separated lists, and masked parameters. Most branches write
 * a plain-text or small XML reply to the response stream. Changes to stored aspects and settings
 * are followed by a redeploy through ApplicareAspectManager. Deployment requests go through
 * deployAspects, which first checks the Quartz scheduler for a running
 * IntelliTraceConfigurationCheckJob; setServerDefaultAspects reuses that same path for a newly
 * added server, and the inner URLThread gathers deployed application names from every connected
 * server.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.aop.agent.Transformer;
import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.shared.domain.AspectConfig;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jvmti.ApplicareHeapTrackerJob;
import com.telmezo.jvmti.JVMTIHelper;
import com.telmezo.login.TokenManager;
import com.telmezo.profiling.ApplicareAspectManager;
import com.telmezo.profiling.ApplicareProfilingManager;
import com.telmezo.profiling.IntelliTraceConfigurationCheckJob;
import com.telmezo.profiling.aspects.AspectDefinitionFactory;
import com.telmezo.profiling.aspects.JavaBusinessTxnAspect;
import com.telmezo.profiling.aspects.MethodProfilingAspect;
import com.telmezo.profiling.aspects.RemoteMethodAspect;
import com.telmezo.profiling.dao.AspectDao;
import com.telmezo.profiling.dao.AspectDaoImpl;
import com.telmezo.profiling.domain.ApplicareAspect;
import com.telmezo.profiling.util.StaticInstrument;
import com.telmezo.rem.dao.ParameterToMask;
import com.telmezo.rem.dao.REMConfigDao;
import com.telmezo.rem.dao.REMConfigDaoImpl;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.FileUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.File;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/**
 * One eagerly created instance serves every request, so the fields below are shared by all calls
 * to execute; no per-request state is kept in fields.
 */
public class ProfilingConfigController {

  /**
   * Aspect storage: the save branches insert or delete through it, and profConfAspects and
   * profConfAspectDefinition read from it.
   */
  private AspectDao aspectDao = new AspectDaoImpl();
  /**
   * Backs the three ParameterToMask commands at the end of execute.
   */
  private REMConfigDao remConfigDao = new REMConfigDaoImpl();
  /**
   * Shared AOP manager consulted for configured and enabled status, start times, enable flags and
   * the per-type context managers that profConfAspectClearData empties.
   */
  private ApplicareAopManager manager = ApplicareAopManager.getInstance();
  private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
  /**
   * JVM start time in epoch milliseconds; profConfAspectStatus reports uptime as the current time
   * minus this value.
   */
  private long startUpTime;

  /**
   * Created when the class loads, so the MXBean lookup in the constructor runs exactly once.
   */
  private static ProfilingConfigController instance = new ProfilingConfigController();

  /**
   * Private so that getInstance is the only way to reach the controller.
   */
  private ProfilingConfigController() {
    RuntimeMXBean mx = ManagementFactory.getRuntimeMXBean();
    startUpTime = mx.getStartTime();
  }

  public static ProfilingConfigController getInstance() {
    return instance;
  }

  /**
   * Dispatches on the q parameter. The profConfGetServerIP check is a separate if placed before
   * the main else-if chain, so that command writes its reply and then matches nothing below. Any
   * exception from a branch is caught at the end and logged, and whatever was already written
   * stays as the reply.
   */
  public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {

    String command = req.getParameter("q");
    try {

      // Replies with the configured server IP. On a non-admin server it also stores how far the
      // default time zone's raw offset, which the JDK gives in milliseconds, differs from the
      // offset parameter.
      if (command.equals("profConfGetServerIP")) {
        res.getOutputStream().write(ApplicareProperties.get("applicare.serverIP").getBytes());
        if (!ServerRuntimeService.getInstance().isAdmin()) {
          // Failures in this block, such as a non-numeric offset, are swallowed so that the IP
          // reply already written still stands.
          try {
            String offsetParameter = req.getParameter("offset");
            if (offsetParameter != null) {
              int offset = Integer.parseInt(offsetParameter);
              int currentOffset = TimeZone.getDefault().getRawOffset();
              // Example: a raw offset of 3600000 and an offset of 0 give a difference of 3600000,
              // which is stored; equal values store nothing.
              int diffOffset = currentOffset - offset;
              if (diffOffset != 0) {
                ServerRuntimeService.getInstance().setOffset(diffOffset);
              }
            }
          } catch (Exception e) {
          }
        }

      }
      // All three save commands build one ApplicareAspect from the expression parameter, then
      // insert or delete it and redeploy.
      if (command.equals("profConfSaveMethodProf") || command.equals("profConfSaveBTxn")
          || command.equals("profConfSaveRemote")) {
        String expression = req.getParameter("expression");

        ApplicareAspect aspect = new ApplicareAspect();

        // Method profiling and business transactions always save or delete under a fixed name
        // equal to their type, whatever the expression.
        if (command.equals("profConfSaveMethodProf")) {
          aspect.setType("Method Profiling");
          aspect.setName("Method Profiling");

          MethodProfilingAspect methodProfilingAspect = (MethodProfilingAspect) AspectDefinitionFactory
              .getAspectDefinition("Method Profiling");

          methodProfilingAspect.setExpression(expression);

          aspect.setDefinition(methodProfilingAspect.getAspectDefinition());
        } else if (command.equals("profConfSaveRemote")) {
          aspect.setType("Remote Profiling");
          if (expression != null) {
            // The name is the decimal hash code of the expression, so the same expression always
            // gives the same name; it may be negative.
            aspect.setName("" + expression.hashCode());

            RemoteMethodAspect remoteMethodAspect = new RemoteMethodAspect();
            // Wraps the pointcut, so foo.Svc.call(..) becomes ' execution( * foo.Svc.call(..))'.
            // This is the '( * ' prefix and closing parenthesis that profConfGetRemoteDefs cuts
            // away.
            remoteMethodAspect.setExpression(" execution( * " + expression + ")");
            remoteMethodAspect.setTransaction(req.getParameter("txn"));
            remoteMethodAspect.setLabel(aspect.getName());
            aspect.setDefinition(remoteMethodAspect.getAspectDefinition());
          } else {
            // With no expression only the name parameter is set, so the check below deletes the
            // remote aspect of that name.
            aspect.setName(req.getParameter("name"));
          }
        } else {
          aspect.setType("Java Business Transactions");
          aspect.setName("Java Business Transactions");

          JavaBusinessTxnAspect methodProfilingAspect = (JavaBusinessTxnAspect) AspectDefinitionFactory
              .getAspectDefinition("Java Business Transactions");

          methodProfilingAspect.setExpression(expression);

          aspect.setDefinition(methodProfilingAspect.getAspectDefinition());
        }

        // If the profiling expression is empty or is null; then delete the profiling
        if (expression == null || expression.trim().length() == 0) {
          aspectDao.delete(aspect);
        } else {
          aspectDao.insert(aspect);
        }

        // The redeploy runs after both insert and delete, so the deployed aspects follow the
        // stored set before 'success' is written.
        ApplicareAspectManager.getInstance().redeployAspects();
        res.getOutputStream().write("success".getBytes());

      } else if (command.equals("profConfAspectStatus")) {
        // Replies with one item giving whether the type is configured and enabled, the JVM uptime
        // in milliseconds, the transformer threshold flag and the count of transformed classes.
        String type = req.getParameter("type");

        StringBuilder builder = new StringBuilder("<items>\n");
        String configured = Boolean.toString(manager.isConfigured(type));
        boolean enabled = manager.isProfilingEnabled(type);


        builder.append("<item ").append("configured=\"").append(configured).append("\" ")
            .append("enabled=\"").append(enabled).append("\" ").append("uptime=\"")
            .append((System.currentTimeMillis() - startUpTime)).append("\" ");
        // Only an enabled type reports running and started. getStartTime is used without a null
        // check, so it must return a date for every enabled type.
        if (enabled) {
          Date start = manager.getStartTime(type);
          // running is a readable duration built by calculateUptime; started is the raw epoch
          // milliseconds.
          builder.append("running=\"").append(calculateUptime(System.currentTimeMillis() - start.getTime()))
              .append("\" ");
          builder.append("started=\"").append(start.getTime()).append("\" ");
        }
        builder.append("isThreshOldLimitReached=\"").append(Boolean.toString(Transformer.isThreshOldLimitReached))
            .append("\" ");

        // The heap tracker comment is XML-escaped because it is free text placed inside an
        // attribute.
        if ("HeapTracker".equals(type)) {
          builder.append("comment=\"").append(StringEscapeUtils.escapeXml(ApplicareHeapTrackerJob.getComment()))
          .append("\" ");
        }
        if("CollectionsProfiling".equals(type)) {
          // Falls back to 1000 when the Collections.Threshold property is unset.
          builder.append("collectionsThreshold=\"").append(ApplicareProperties.get("Collections.Threshold") != null ? ApplicareProperties.get("Collections.Threshold") : 1000)
          .append("\" ");
        }
        builder.append("instrumentedClasses=\"").append(Transformer.transformedClasses.size() + "")
            .append("\" ");

        builder.append("/>\n");
        builder.append("</items>");
        res.getOutputStream().write(builder.toString().getBytes());
      } else if (command.equals("profConfAspectStatusGet")) {
        // Replies true or false from the JVMTI heap configuration status; no type parameter is
        // read.
        String configured = Boolean.toString(JVMTIHelper.getHeapConfigStatus());
        res.getOutputStream().write(configured.getBytes());
      } else if (command.equals("profConfAspectSetEnabled")) {
        String type = req.getParameter("type");
        String status = req.getParameter("status");

        // Any status other than exactly 'true', a missing one included, disables the type. No
        // reply body is written.
        boolean val = "true".equals(status);

        manager.setProfilingEnabled(type, val);

      } else if (command.equals("profConfAspectClearData")) {
        String type = req.getParameter("type");

        // An unknown type matches no check and clears nothing. HTTPProfiling and
        // HttpResponseProfiling both clear the same HTTP context manager.
        if ("HTTPProfiling".equals(type)) {
          manager.getHttpContextManager().clearData();
        } else if ("JDBCProfiling".equals(type)) {
          manager.getSqlContextManager().clearData();
        } else if ("MethodProfiling".equals(type)) {
          manager.getMethodContextManager().clearData();
        } else if ("BusinessTxnProfiling".equals(type)) {
          manager.getBusinessTxnContextManager().clearData();
        } else if ("IntelliTraceProfiling".equals(type)) {
          manager.getDiagnosticContextManager().clearData();
        } else if ("ExternalWebServices".equals(type)) {
          manager.getWebServiceManager().clearData();
        } else if ("HttpResponseProfiling".equals(type)) {
          manager.getHttpContextManager().clearData();
        } else if ("JMSProfiling".equals(type)) {
          manager.getJMSManager().clearData();
        } else if ("JNDIProfiling".equals(type)) {
          manager.getJNDIManager().clearData();
        } else if ("MailProfiling".equals(type)) {

          manager.getMailMonitorManager().clearData();
        }

      } else if (command.equals("profConfAspects")) {

        // Replies with the fixed list of built-in profiling nodes, followed by the stored custom
        // aspects.
        List<ApplicareAspect> lst = aspectDao.getAspects();

        StringBuffer sb = new StringBuffer();
        sb.append("<nodes>");

        sb.append("<node name=\"HTTP Profiling\" />");
        sb.append("<node name=\"HTTP Error Code Profiling\" />");
        sb.append("<node name=\"SQL Profiling\" />");
        sb.append("<node name=\"JDBC Connection Profiling\" />");
        sb.append("<node name=\"Business Transactions\" />");
        sb.append("<node name=\"IntelliTrace Profiling\" />");
        sb.append("<node name=\"External WebServices\" />");
        // The end-user experience node is listed only when the server is not embedded.
        if (!ServerRuntimeService.getInstance().isEmbedded()) {
          sb.append("<node name=\"End User Experience Profiling\" />");
        }
        sb.append("<node name=\"End Client Process Monitoring (Slow Calls)\" />");
        sb.append("<node name=\"End Client Process Monitoring (Every Call)\" />");
        sb.append("<node name=\"JNDI lookup\" />");
        sb.append("<node name=\"External JMS messages\" />");
        sb.append("<node name=\"LDAP Calls Profiling\" />");
        sb.append("<node name=\"Mail Monitoring\" />");
        sb.append("<node name=\"Collections Monitoring\" />");
        sb.append("<node name=\"Network Connection Profiling\" />");
        sb.append("<node name=\"Heap Tracker (BETA)\" />");



        for (ApplicareAspect aspect : lst) {

          // Stored aspects named Java Business Transactions, or of type Remote Profiling, are
          // skipped, so only other custom aspects join the built-in nodes.
          if (!aspect.getName().equals("Java Business Transactions")
              && !aspect.getType().equals("Remote Profiling")) {
            sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(aspect.getName())).append("\" />");
          }
        }

        sb.append("</nodes>");
        res.getOutputStream().write(sb.toString().getBytes());

        return;
      } else if (command.equals("profConfAspectsAtAll")) {
        // Replies with the aspects deployed to all servers as node elements, then, inside servers,
        // each server's own list from getAspectsDeployedPerServer keyed by the sorted server
        // names.
        List<String> lst = ApplicareAspectManager.getInstance().getAspectsDeployedAsAll();
        Map<String, List<String>> serverSpecific =
            ApplicareAspectManager.getInstance().getAspectsDeployedPerServer(getServerNames());

        StringBuffer sb = new StringBuffer();
        sb.append("<nodes>");
        for (String aspectName : lst) {
          sb.append("<node name=\"").append(aspectName).append("\" />");
        }

        sb.append("<servers>");
        for (String server : serverSpecific.keySet()) {
          sb.append("<server name=\"").append(StringEscapeUtils.escapeXml(server)).append("\" >");

          List<String> aspects = serverSpecific.get(server);
          for (String aspect : aspects) {
            sb.append("<aspect name=\"").append(aspect).append("\" />");
          }

          sb.append("</server>");
        }
        sb.append("</servers>");

        sb.append("</nodes>");

        res.getOutputStream().write(sb.toString().getBytes());

        return;
      } else if (command.equals("profConfAspectsServers")) {
        // Lists every known server, sorted by name, with enabled true when the name appears in the
        // configured server list.
        ArrayList<String> names = getServerNames();

        StringBuffer sb = new StringBuffer("<nodes>");
        List<String> servers =
            ApplicareAopConfigManager.getInstance().getConfiguration().getServers();

        for (String s : names) {
          boolean enabled = false;
          for (String server : servers) {
            if (s.equals(server)) {
              enabled = true;
              break;
            }
          }

          sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(s)).append("\" enabled=\"")
              .append(enabled).append("\" />");;
        }

          // Same status node that profConfigurationUpdateStatus returns on its own, appended after
          // the server entries.
          sb.append("<node name=\"").append("Intellitrace_Configuration_Update_Status")
          .append("\" enabled=\"")
          .append(IntelliTraceConfigurationCheckJob.configurationCheckJobFinished).append("\" />");;          
        sb.append("</nodes>");

        res.getOutputStream().write(sb.toString().getBytes());

        return;
      } else if (command.equals("profConfigurationUpdateStatus")) {

        // Returns only the IntelliTrace configuration-update status node, carrying whether the
        // check job has finished.
        StringBuffer sb = new StringBuffer("<nodes>");
        sb.append("<node name=\"").append("Intellitrace_Configuration_Update_Status")
        .append("\" enabled=\"")
        .append(IntelliTraceConfigurationCheckJob.configurationCheckJobFinished).append("\" />");;
        sb.append("</nodes>");
        res.getOutputStream().write(sb.toString().getBytes());

        return;
      } else if (command.equals("profConfAspectsDeploy")) {
        // Stays null unless mode is perserver; deployAspects receives it as the per-server
        // definitions.
        Map<String, String> perServerDefs = null;
        Log.logMessage("Deploying new aspects", Log.DEBUG);

        // Default reply, which deployAspects returns unchanged when the deployment is started.
        String result =
            "Profiling configuration update in progress. After completion of configuration update, restart of application servers are required only for deployment changes to IntelliTrace Profiling Aspect.";
        String aspects = "";
        String mode = req.getParameter("mode");
        String servers = req.getParameter("servers");
        String intApps = req.getParameter("intApps");

        // With a mode the aspect list is built here; without one it comes verbatim from the
        // allAspects parameter.
        if (mode != null) {
          Set<String> selected = new HashSet<String>();
          // Both presets keep Java Business Transactions only if it is already deployed to all
          // servers, then add a fixed set; diagnostics also adds IntelliTrace Profiling.
          if (mode.equals("diagnostics") || mode.equals("standard")) {
            List<String> lst = ApplicareAspectManager.getInstance().getAspectsDeployedAsAll();
            for (String aspectName : lst) {
              if (aspectName.equals("Java Business Transactions")) {
                selected.add(aspectName);
              }
            }


            if (mode.equals("diagnostics")) {
              selected.add("IntelliTrace Profiling");
            }

            selected.add("HTTP Profiling");
            selected.add("SQL Profiling");
            selected.add("JDBC Connection Profiling");
            selected.add("External WebServices");
            selected.add("HTTP Error Code Profiling");
            selected.add("Business Transactions");
            selected.add("Collections Monitoring");


          } else if (mode.equals("perserver")) {
            // Per-server mode reads one s_<server> parameter for each known server, e.g. s_node1,
            // and a missing one maps to null. selected stays empty, so aspects stays the empty
            // string.
            perServerDefs = new HashMap<String, String>();

            List<String> sNames = getServerNames();
            for (String sname : sNames) {
              perServerDefs.put(sname, req.getParameter("s_" + sname));
            }
          }

          // Joins the names with a trailing '::', e.g. HTTP Profiling and SQL Profiling give 'HTTP
          // Profiling::SQL Profiling::'. HashSet iteration order is not fixed, so the order may
          // vary.
          for (String selectedName : selected) {
            aspects = aspects + selectedName + "::";
          }

        } else {
          aspects = req.getParameter("allAspects");
        }


        // servers and intApps pass through unchanged from the request. The reply is either the
        // default text, the busy message or an error text.
        result =
            deployAspects(perServerDefs, result, servers, intApps, aspects);

        res.getOutputStream().write(result.getBytes());
      } else if (command.equals("profConfAspectDefinition")) {
        String name = req.getParameter("name");

        // Writes the stored aspect's name, type and definition as escaped attributes; an unknown
        // name gives an empty nodes element.
        ApplicareAspect aspect = aspectDao.getAspect(name);

        StringBuffer sb = new StringBuffer();
        sb.append("<nodes>");


        if (aspect != null) {
          sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(aspect.getName())).append("\" ");
          sb.append("type=\"").append(StringEscapeUtils.escapeXml(aspect.getType())).append("\" ");
          sb.append("definition=\"").append(StringEscapeUtils.escapeXml(aspect.getDefinition())).append("\" ");
          sb.append("/>");
        }

        sb.append("</nodes>");
        res.getOutputStream().write(sb.toString().getBytes());
      } else if (command.equals("profConfAspectExpression")) {
        String name = req.getParameter("name");

        // Replies with the master expression for the named aspect as plain text.
        res.getOutputStream().write(
            ApplicareAspectManager.getInstance().getMasterExpression(name).getBytes());
      } else if (command.equals("profConfGetMasterConf")) {
        // Closing the writer flushes the master configuration text to the response.
        PrintWriter writer = new PrintWriter(res.getOutputStream());
        writer.write(ApplicareAopConfigManager.getInstance().getCurrentMasterConfig());
        writer.close();
      } else if (command.equals("profConfDeployMasterConf")) {

        Log.logMessage("Deploy profiling configuration from Admin, request received", Log.INFO);

        // Errors are logged and swallowed. No reply body is written in either case.
        try {
          ApplicareAspectManager.getInstance().deployAspectsFromAdminServer();
        } catch (Exception e) {
            Log.logMessage(e.getMessage(), Log.ERROR);
          Log.printStacktrace(e);
        }
        
      } else if (command.equals("profConfIntellitraceApps")) {
        StringBuilder sb = new StringBuilder("<data>");

        // Collects application names from every reachable server and marks each one enabled when
        // it is in the configured IntelliTrace application list.
        ArrayList<String> apps = getDeployedAppsFromServers();
        List<String> intelliApps =
            ApplicareAopConfigManager.getInstance().getConfiguration().getIntelliTraceApps();
        Collections.sort(apps);
        for (String name : apps) {
          sb.append("\n<deployment name=\"").append(StringEscapeUtils.escapeXml(name)).append("\" ");

          String enabled = "false";
          // Scans the whole list even after a match; all that counts is whether any entry equals
          // the name.
          for (String app : intelliApps) {
            if (app.equals(name)) {
              enabled = "true";
            }
          }
          sb.append("enabled=\"").append(enabled).append("\" ");


          sb.append("/>");
        }

        sb.append("\n</data>");
        res.getOutputStream().write(sb.toString().getBytes());
        return;
      } else if (command.equals("profConfInstrument")) {
        StringBuilder sb = new StringBuilder();

        // Two modes. With inputDir, each file_i is read from inputDir and written under outputDir.
        // Without it, path_i is instrumented in place.
        String inputDir = req.getParameter("inputDir");
        String outputDir = req.getParameter("outputDir");

        // Indices run from 0 up to the first missing file_i, so a gap stops the loop, and file_i
        // must be present even in path mode.
        for (int i = 0; req.getParameter("file_" + i) != null; i++) {
          String inFile;
          String outFile;

          if (inputDir != null) {
            inFile = inputDir + "/" + req.getParameter("file_" + i);
            outFile = outputDir + "/" + req.getParameter("file_" + i);
          } else {
            inFile = req.getParameter("path_" + i);
            // In-place mode keeps a .bak copy before touching the file and writes the instrumented
            // output to a .inst sibling first.
            FileUtil.copyFile(new File(inFile), new File(inFile + ".bak"));
            outFile = inFile + ".inst";
          }

          Log.logMessage("Instrumenting file " + inFile + " to " + outFile);

          int result = StaticInstrument.instrument(inFile, outFile);
          // Result codes: 1 success, -1 already instrumented, 0 unsupported extension, anything
          // else failure. Each file adds one line to the reply.
          if (result == 1) {
            if (inputDir != null) {
              sb.append("Instrumented ").append(req.getParameter("file_" + i))
                  .append(" to " + outputDir).append("\n");
            } else {
              // On success the .inst output is copied over the original and then deleted; for any
              // other result the original is not overwritten.
              File oFile = new File(outFile);
              FileUtil.copyFile(oFile, new File(inFile));
              oFile.delete();
              sb.append("Successfully instrumented ").append(inFile).append("\n");
            }
          } else if (result == -1)
            sb.append("File already instrumented: ").append(inFile).append("\n");
          else if (result == 0)
            sb.append("Unsupported file extension: ").append(inFile).append("\n");
          else
            sb.append("Failed to instrument: ").append(inFile).append("\n");
        }

        res.getOutputStream().write(sb.toString().getBytes());
        return;
      } else if (command.equals("profConfDeployedApps")) {
        // Replies with the deployed application names, each followed by '::', which is the format
        // URLThread splits when it queries other servers.
        ArrayList<String> apps = ServiceFactory.getApplicationsService().getDeployedApps();

        StringBuilder sb = new StringBuilder();
        for (String appName : apps) {
          sb.append(appName).append("::");
        }

        res.getOutputStream().write(sb.toString().getBytes());
        return;
      } else if (command.equals("profConfGetRemoteDefs")) {
        // Lists remote aspects from the cached configuration, found by the RemoteAspect name
        // prefix, with their label and bare pointcut.
        AopConfig configs = ApplicareAopConfigManager.getInstance().getCachedConfiguration();


        StringBuffer sb = new StringBuffer();
        sb.append("<nodes>");


        for (AspectConfig aspectConfig : configs.getAspects()) {
          if (aspectConfig.getName().startsWith("RemoteAspect")) {
            sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(aspectConfig.getData().get("label")))
                .append("\" ");
            String exp = aspectConfig.getExpression();
            // Cuts between '( * ' and the last ')', so ' execution( * a.B.c(..))' yields
            // 'a.B.c(..)'.
            sb.append("exp=\"").append(StringEscapeUtils.escapeXml(exp.substring(exp.indexOf("( * ") + 4, exp.lastIndexOf(")"))))
            .append("\" ");
            sb.append("/>");
          }
        }

        sb.append("</nodes>");
        res.getOutputStream().write(sb.toString().getBytes());
        return;
      } else if (command.equals("profConfSaveHTTPCustTags")) {

        // The setting holds one 'label::expression' line per custom tag.
        String newVal = "";
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_httpcusttags");
        if (curr == null)
          curr = "";
        String label = req.getParameter("label");
        String exp = req.getParameter("exp");

        // Drops blank lines and any line for the same label, then appends the new pair, so saving
        // replaces an existing tag. Example: lines a::x and b::y, saved with label a and exp z,
        // become b::y then a::z. A missing exp only removes the label.
        for (String line : curr.split("\n")) {
          if (!line.startsWith(label + "::") && line.trim().length() > 0) {
            newVal = newVal + line + "\n";
          }
        }

        if (exp != null) {
          newVal = newVal + label + "::" + exp;
        }

        Map<String, String> settings = new HashMap<String, String>();
        settings.put("prof_httpcusttags", newVal);

        ApplicareSettings.getInstance().saveSettings(settings);

        ApplicareAspectManager.getInstance().redeployAspects();
        return;
      } else if (command.equals("profConfGetHTTPCustTags")) {
        // Splits each line at its first '::' into label and expression; lines without '::' are
        // skipped.
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_httpcusttags");

        if (curr == null)
          curr = "";

        String[] list = curr.split("\n");

        StringBuilder sb = new StringBuilder("<data>");
        for (String line : list) {
          if (line.indexOf("::") != -1) {
            sb.append("<i label=\"")
                .append(StringEscapeUtils.escapeXml(line.substring(0, line.indexOf("::")))).append("\" ");
            sb.append("exp=\"")
                .append(StringEscapeUtils.escapeXml(line.substring(line.indexOf("::") + 2, line.length())))
                .append("\" ");

            sb.append("/>");
          }
        }

        sb.append("</data>");

        res.getOutputStream().write(sb.toString().getBytes());
        return;
      } else if (command.equals("profConfSaveRemoteSvrIps")) {

        // One IP per line. The matching IP and blank lines are removed and the IP is appended
        // once, so repeated saves do not duplicate it. An empty ip appends nothing.
        String newVal = "";
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_remotesvrips");
        if (curr == null)
          curr = "";
        String ip = req.getParameter("ip");

        for (String line : curr.split("\n")) {
          if (!line.equals(ip) && line.trim().length() > 0) {
            newVal = newVal + line + "\n";
          }
        }

        if (ip.length() > 0) {
          newVal = newVal + ip;
        }

        Map<String, String> settings = new HashMap<String, String>();
        settings.put("prof_remotesvrips", newVal);

        ApplicareSettings.getInstance().saveSettings(settings);

        ApplicareAspectManager.getInstance().redeployAspects();
        return;
      } else if (command.equals("profConfGetRemoteSvrIps")) {
        // Each non-blank line becomes one i element, with the IP in its label attribute.
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_remotesvrips");
        if (curr == null)
          curr = "";

        String[] list = curr.split("\n");

        StringBuilder sb = new StringBuilder("<data>");
        for (String line : list) {
          if (line.trim().length() == 0)
            continue;
          sb.append("<i label=\"").append(StringEscapeUtils.escapeXml(line)).append("\" ");
          sb.append("/>");
        }

        sb.append("</data>");

        res.getOutputStream().write(sb.toString().getBytes());
        return;
      } else if (command.equals("profConfDeleteRemoteSvrIps")) {

        // Same rewrite as the save branch but without the append, so only the matching IP is
        // removed.
        String newVal = "";
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_remotesvrips");
        if (curr == null)
          curr = "";
        String ip = req.getParameter("ip");

        for (String line : curr.split("\n")) {
          if (!line.equals(ip) && line.trim().length() > 0) {
            newVal = newVal + line + "\n";
          }
        }

        Map<String, String> settings = new HashMap<String, String>();
        settings.put("prof_remotesvrips", newVal);

        ApplicareSettings.getInstance().saveSettings(settings);

        ApplicareAspectManager.getInstance().redeployAspects();
        return;
      } else if (command.equals("profConfSaveTrackedServerIps")) {

        // Lines are 'server::ip' keys; the exact key is removed and then re-added. When ip is
        // missing the key reads server::null and nothing is appended.
        String newVal = "";
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_trackedserverips");
        if (curr == null)
          curr = "";

        String server = req.getParameter("server_name");
        String ip = req.getParameter("ip");
        String key = server + "::" + ip;

        for (String line : curr.split("\n")) {
          if (!line.equals(key) && line.trim().length() > 0) {
            newVal = newVal + line + "\n";
          }
        }

        if (ip != null) {
          newVal = newVal + server + "::" + ip;
        }

        Map<String, String> settings = new HashMap<String, String>();
        settings.put("prof_trackedserverips", newVal);

        ApplicareSettings.getInstance().saveSettings(settings);

        ApplicareAspectManager.getInstance().redeployAspects();
        return;
      } else if (command.equals("profConfGetTrackedSvrIps")) {
        // Splits each line at its first '::' into server and ip attributes; lines without '::' are
        // skipped.
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_trackedserverips");
        if (curr == null)
          curr = "";

        String[] list = curr.split("\n");
        StringBuilder sb = new StringBuilder("<data>");
        for (String line : list) {
          if (line.indexOf("::") != -1) {
            sb.append("<i server=\"")
                .append(StringEscapeUtils.escapeXml(line.substring(0, line.indexOf("::")))).append("\" ");
            sb.append("ip=\"")
                .append(StringEscapeUtils.escapeXml(line.substring(line.indexOf("::") + 2, line.length())))
                .append("\" ");
            sb.append("/>");
          }
        }

        sb.append("</data>");

        res.getOutputStream().write(sb.toString().getBytes());
        return;
      } else if (command.equals("profConfDeleteTrackedServerIps")) {
        // Removes only the line equal to server::ip, rewrites the rest and redeploys.
        String newVal = "";
        String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_trackedserverips");
        if (curr == null)
          curr = "";

        String server = req.getParameter("server_name");
        String ip = req.getParameter("ip");
        String key = server + "::" + ip;

        for (String line : curr.split("\n")) {
          if (!line.equals(key) && line.trim().length() > 0) {
            newVal = newVal + line + "\n";
          }
        }

        Map<String, String> settings = new HashMap<String, String>();
        settings.put("prof_trackedserverips", newVal);

        ApplicareSettings.getInstance().saveSettings(settings);
        ApplicareAspectManager.getInstance().redeployAspects();
        return;
      } else if (command.equals("profConfUpdateHttpErrorCode")) {
        ApplicareProperties.set("applicare.httpErrorCode", req.getParameter("code"));
        ApplicareProfilingManager.getInstance().updateHttpErrorCode();
      } else if (command.endsWith("ParameterToMask")) {
        List<ParameterToMask> parametors = remConfigDao.getParameterToMask();
        res.setContentType("text/xml");
        res.getWriter().write(getParameterToMaskXml(parametors));
      } else if (command.endsWith("ParameterToMask_Insert")) {
        // The id returned by the DAO insert is passed on, so BusinessTxnController holds the same
        // entry under the same id.
        String id =
            remConfigDao.insertParameterToMask(req.getParameter("parameter"),
                req.getParameter("appserver"));
        BusinessTxnController.addParameterToMask(id, req.getParameter("parameter"),
            req.getParameter("appserver"));
      } else if (command.endsWith("ParameterToMask_Delete")) {
        // Deletes by the same paramid from the DAO and from BusinessTxnController.
        remConfigDao.deleteParameterToMask(req.getParameter("paramid"));
        BusinessTxnController.deleteParameterToMask(req.getParameter("paramid"));
      }

    } catch (Exception e) {
      Log.error("Error executing ProfilingConfigController: ", e);
      Log.printStacktrace(e);
    }
  }


  /**
   * Starts a deployment through configureDeployAspectsForAllServers and returns result unchanged.
   * It returns a busy message instead when the check job is running, or 'Error: ' plus the message
   * of any RuntimeException. A SchedulerException from the job lookup is not caught and reaches
   * the caller.
   */
  public static String deployAspects(Map<String, String> perServerDefs, String result,
      String servers, String intApps, String aspects) throws SchedulerException {
    // Deployment is refused while an IntelliTrace configuration check job is still running
    try {
      Log.logMessage("Deploying new aspects: " + aspects + ", servers: " + servers
          + ", Per Server Defs: " + perServerDefs + ", Int Apps: " + intApps, Log.INFO);

      // Running jobs are matched by key name against the class's simple name, so the check finds
      // the job only when it is scheduled under that name.
      String existingJobName = IntelliTraceConfigurationCheckJob.class.getSimpleName();
      boolean isJobAlive = false;

      List jobsList = StartApplicare.scheduler.getCurrentlyExecutingJobs();
      if (jobsList != null && jobsList.size() > 0) {
        for (Iterator iterator = jobsList.listIterator(); iterator.hasNext();) {
          JobExecutionContext jobContext = (JobExecutionContext) iterator.next();
          if (jobContext.getJobDetail().getKey().getName().equals(existingJobName)) {
            isJobAlive = true;
            break;
          }
        }
      }

      if (!isJobAlive) {
        ApplicareAspectManager.getInstance().configureDeployAspectsForAllServers(aspects, servers,
            perServerDefs, intApps);
      } else {
        result = "Already one Profiling configuration is in progress.Please try after few minutes";
      }
    } catch (RuntimeException e) {
      Log.printStacktrace(e);
      Log.error("error deploying aspects", e);
      result = "Error: " + e.getMessage();
    }
    return result;
  }

  /**
   * Splits milliseconds into days, hours, minutes and seconds, leaving out leading zero units.
   * Example: 93784000 ms is 93784 s, which gives 1 day (86400), 2 hours (7200), 3 minutes (180)
   * and 4 seconds, so '1 day(s) 2 hour(s) 3 min(s) 4 sec(s)'. 45000 gives '45 sec(s)'.
   */
  private String calculateUptime(long time) {
    long timeInSeconds = time / 1000;

    long days;
    long hours;
    long minutes;
    long seconds;

    // Days
    days = (int) timeInSeconds / 86400;
    timeInSeconds = timeInSeconds - (days * 86400);
    // Hours
    hours = (int) timeInSeconds / 3600;
    timeInSeconds = timeInSeconds - (hours * 3600);
    // Minutes
    minutes = (int) timeInSeconds / 60;
    timeInSeconds = timeInSeconds - (minutes * 60);
    seconds = timeInSeconds;

    StringBuilder builder = new StringBuilder();

    if (days > 0)
      builder.append(days).append(" day(s) ");

    // Once a larger unit is shown, smaller ones print even when zero, e.g. 3600000 ms gives '1
    // hour(s) 0 min(s) 0 sec(s)'.
    if (days > 0 || hours > 0)
      builder.append(hours).append(" hour(s) ");

    if (days > 0 || hours > 0 || minutes > 0)
      builder.append(minutes).append(" min(s) ");

    builder.append(seconds).append(" sec(s)");
    return builder.toString();
  }

  /**
   * Names of all servers from getAllServersWithClear, sorted alphabetically; used for the server
   * lists and as per-server deployment keys.
   */
  private ArrayList<String> getServerNames() {

    ArrayList<String> names = new ArrayList<String>();

    Collection<ServerInfo> sList = ServerRuntimeService.getInstance().getAllServersWithClear();
    for (ServerInfo s : sList) {
      names.add(s.getName());
    }

    Collections.sort(names);
    return names;
  }

  /**
   * Gathers application names from all servers into a TreeSet, so the list comes back sorted and
   * without duplicates. URLThread runs on the calling thread, so this call blocks until every
   * server has answered or failed.
   */
  private ArrayList<String> getDeployedAppsFromServers() {

    TreeSet<String> set = new TreeSet<String>();
    Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServersWithClear();

    URLThread urlThread = new URLThread();
    try {
      urlThread.start(servers, set);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new ArrayList<String>(set);
  }

  /*
   * This method gets the xml of all the parameters
   */
  private String getParameterToMaskXml(List<ParameterToMask> parametors) {
    // Builds one item per parameter, with its id and its escaped parameter and server.
    StringBuffer sb = new StringBuffer();
    sb.append("<items>");
    for (Iterator<ParameterToMask> iterator = parametors.iterator(); iterator.hasNext();) {
      ParameterToMask param = iterator.next();
      sb.append("<item id=\"").append(param.getId()).append("\" parameter=\"")
          .append(StringEscapeUtils.escapeXml(param.getParameter())).append("\" server=\"")
          .append(StringEscapeUtils.escapeXml(param.getServer())).append("\"></item>");

    }
    sb.append("</items>");
    return sb.toString();
  }

  /**
   * Deploys aspects with profType as the new server's only aspect, while keeping the current
   * aspects of the existing servers. In all-servers mode each known server gets the full
   * all-servers list; otherwise the existing server-specific lists are copied. Errors are only
   * logged.
   */
  public void setServerDefaultAspects(String newServer, String profType) {
    try {
      Map<String, String> perServerDefs = new HashMap<String, String>();
      String result = "";
      String intApps = "";
      String aspects = "";
      String servers = "";

      ArrayList<String> allServers = getServerNames();
      List<String> serversConfigured =
          ApplicareAopConfigManager.getInstance().getConfiguration().getServers();

      List<String> aspectsConfiguredAsAll =
          ApplicareAspectManager.getInstance().getAspectsDeployedAsAll();
      Map<String, List<String>> aspectsConfiguredServerSpecific =
          ApplicareAspectManager.getInstance().getAspectsDeployedPerServer(allServers);

      // All-servers mode needs a non-empty all-servers list and no server-specific aspect.
      boolean isAllMode = aspectsConfiguredAsAll != null && aspectsConfiguredAsAll.size() > 0;
      isAllMode = isAllMode && !ApplicareAspectManager.getInstance().containServerAspect();

      if (isAllMode) {
        aspects = "";// We need reset and need not to add aspects each time
        for (String aspectName : aspectsConfiguredAsAll) {
          aspects = aspects + aspectName + "::";
        }

        for (String server : allServers) {
          perServerDefs.put(server, aspects);
        }

      } else {
        if (aspectsConfiguredServerSpecific != null && aspectsConfiguredServerSpecific.size() > 0) {

          for (Map.Entry<String, List<String>> entry : aspectsConfiguredServerSpecific.entrySet()) {
            aspects = "";// We need reset and need not to add aspects each time
            for (String aspectName : entry.getValue()) {
              aspects = aspects + aspectName + "::";
            }
            perServerDefs.put(entry.getKey(), aspects);
          }
        }
      }

      // Set last, so it overrides any list copied for newServer above.
      perServerDefs.put(newServer, profType + "::");

      // aspects is sent empty, and the aspect choices travel only in perServerDefs.
      aspects = "";// We need reset and need not to add aspects each time

      if (serversConfigured == null)
        serversConfigured = new ArrayList<String>();

      // The new server is appended to the configured list and all are joined with '::', e.g. a and
      // b plus c give 'a::b::c::'.
      serversConfigured.add(newServer);
      for (String server : serversConfigured) {
        servers = servers + server + "::";
      }

      result = deployAspects(perServerDefs, result, servers, intApps, aspects);

    } catch (Exception e) {
      Log.error("Error in setting default aspects : ", e);
    }

  }

  /**
   * Runnable only in name here: start stores its arguments and calls run directly, so no thread is
   * created.
   */
  private class URLThread implements Runnable {

    Collection<ServerInfo> servers;
    TreeSet<String> set;

    public void run() {
      try {
        for (ServerInfo serverInfo : servers) {
          try {
            // Skips servers marked Not Connected or with error -2. Any other failure for one
            // server is logged, and the next server is tried.
            if (serverInfo.getStatus().equals("Not Connected") || serverInfo.getError() == -2)
              continue;
            ServerRuntimeService.getInstance();
            // The admin server's applications are read locally; other servers are fetched from
            // their dashboard URL with q=profConfDeployedApps and the server secret token for
            // their version.
            if (ServerRuntimeService.isAdminServer(serverInfo.getAddress(), serverInfo.getPort())) {
              set.addAll(ServiceFactory.getApplicationsService().getDeployedApps());
            } else {
              String result =
                  URLUtil.getInstance()
                  .getPage(
                      serverInfo.getUrl()
                      + "/applicare_agent/dashboard?q=profConfDeployedApps&token="
                      + TokenManager.getServerSecretToken(serverInfo.getVersion()), 3000,
                      new HashMap());

              // The reply is split on '::', the separator profConfDeployedApps writes; names are
              // trimmed and blank entries dropped.
              String[] apps = result.split("::");
              for (String app : apps) {
                if (app.trim().length() > 0)
                  set.add(app.trim());
              }
            }
          } catch (Exception e) {
            Log.warn("Failed to get deployed apps from " + serverInfo.getName());
          }

        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Both collections must be set before run; the caller's set is filled in place.
     */
    public void start(Collection<ServerInfo> servers, TreeSet<String> set) {
      this.servers = servers;
      this.set = set;

      run();
    }
  }
}
