/*
 * Loads the agent's startup settings and turns the current AOP configuration into the set of
 * active aspects for this server. When the class loads, it resolves the server name from system
 * properties and builds server-specific file names from it. The constructor then reads exclusion
 * and inclusion files under the home directory, parses the comma-separated agent arguments, sets
 * up logging and loads the shared and per-server property files. parseRules may be called
 * repeatedly after construction: each call fetches the latest AopConfig, rebuilds the aspect list,
 * switches managers on or off, and activates or deactivates aspects against the previous list,
 * which aspectsChanged also compares against.
 */
package com.telmezo.aop.agent;

import com.telmezo.aop.agent.aspects.Aspect;
import com.telmezo.aop.agent.aspects.BusinessTxnAspect;
import com.telmezo.aop.agent.aspects.BusinessTxnTraceAspect;
import com.telmezo.aop.agent.aspects.CollectionsAspect;
import com.telmezo.aop.agent.aspects.HTTPARTAspect;
import com.telmezo.aop.agent.aspects.HTTPAspect;
import com.telmezo.aop.agent.aspects.HTTPResponseAspects;
import com.telmezo.aop.agent.aspects.JDBCConnectionOpenAspect;
import com.telmezo.aop.agent.aspects.JMSAspect;
import com.telmezo.aop.agent.aspects.JNDIAspect;
import com.telmezo.aop.agent.aspects.JoltRemoteAspect;
import com.telmezo.aop.agent.aspects.LDAPAspect;
import com.telmezo.aop.agent.aspects.MailAspect;
import com.telmezo.aop.agent.aspects.MethodProfilingAspect;
import com.telmezo.aop.agent.aspects.NoSQLStatementRunAspect;
import com.telmezo.aop.agent.aspects.RUMAspect;
import com.telmezo.aop.agent.aspects.RemoteCallAspect;
import com.telmezo.aop.agent.aspects.SQLParamValuesAspect;
import com.telmezo.aop.agent.aspects.SQLPrepareStatementAspect;
import com.telmezo.aop.agent.aspects.SQLStatementRunAspect;
import com.telmezo.aop.agent.aspects.TraceAspect;
import com.telmezo.aop.agent.aspects.WLRUMAspect;
import com.telmezo.aop.agent.aspects.WebServiceAspect;
import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.BusinessTxnContextManager;
import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.aop.shared.IntellitraceProperties;
import com.telmezo.aop.shared.JNDIManager;
import com.telmezo.aop.shared.LDAPManager;
import com.telmezo.aop.shared.Logger;
import com.telmezo.aop.shared.WebServiceManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.shared.domain.AspectConfig;
import com.telmezo.aop.util.SigarNativeLibLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

public class Config {

	/**
	 * aspects is the list built by the latest parseRules call and lastAspects is the list from the
	 * call before, so that aspects dropped from the configuration can be deactivated and
	 * aspectsChanged can compare the two.
	 */
	private List<Aspect> aspects = new ArrayList<Aspect>();
	private List<Aspect> lastAspects = new ArrayList<Aspect>();
	/**
	 * Replaced on every parseRules call; lastAopConfig takes the previous value first, so
	 * lastAopConfig is null only during the first call, and the static IntelliTrace branches use
	 * that as their first-run marker.
	 */
	private volatile AopConfig aopConfig;
	private AopConfig lastAopConfig;

	public static String applicareHome = System.getProperty("telmezo_home");
	public static String serverName=null;
	static{
		if(System.getProperty("applicare.agent.name")!=null){
			serverName = System.getProperty("applicare.agent.name");
		}else if(System.getProperty("server.name")!=null){
			serverName = System.getProperty("server.name");
		}else{
			serverName = System.getProperty("weblogic.Name");
		}
	}
	
	/**
	 * Each name begins with a slash so it can be appended to the home directory; with server name
	 * "ms1" this gives "/trace-exclusions_ms1.txt", and with no server name
	 * "/trace-exclusions_.txt".
	 */
	public static String newTraceExclusionFileName="/trace-exclusions_"+getServerName()+".txt";
	public static String oldTraceExclusionFileName="/trace-exclusions.txt";
	public static String inclusionFileName="/trace-inclusions_"+getServerName()+".txt";
	public static String INTELLITRACE_THRESHOLD_LIMIT_KEY="applicare.IntelliTraceThreshold";
	public static String CURRENT_SERVER_PROPS="/Applicare_"+getServerName()+".props";
	public static String oldUEMURLExclusionsFileName="/UEMURLExclusions.txt";
	public static String oldUEMURLInclusionsFileName="/UEMURLInclusions.txt";
	public static String newUEMURLExclusionsFileName="/UEMURLExclusions_"+getServerName()+".txt";
	public static String newUEMURLInclusionsFileName="/UEMURLInclusions_"+getServerName()+".txt";
	
	public HashSet<String> getUEMURLExclusions() {
		return UEMURLExclusions;
	}

	public int getSessionVersion() {
		return sessionVersion;
	}

	/**
	 * Stays true unless the argument norestart-intellitrace=true is given. When true, parseRules
	 * turns IntelliTrace on through the diagnostic context manager only once; when false, it adds
	 * a TraceAspect on every call instead.
	 */
	public static boolean staticIntelliTrace = true;
	
	/**
	 * Recomputed by parseRules; in static IntelliTrace mode, traceEnabled and btmEnabled are set
	 * only on the first call and then keep their values.
	 */
	public boolean serverFound = false, traceEnabled = false;
	public boolean btmEnabled=false,rumEnabled=false,jndiEnabled=false,ldapEnabled=false,socketMonitoringEnabled=false;
	private boolean traceAllocations = false;
	private int verbosity = 0;
	private boolean enabled = true;
	private int port = 7890;
	private boolean exitVmOnFailure = false;
	private boolean waitConnection = false;
	private boolean logFile = false;
	private boolean errorLogFile = true;
	private boolean saveSnapshotOnExit;
	private boolean history = true;
	private boolean dumpClasses = false;
	private String password = null;
	public static boolean perAppInstEnabled = false;
	/**
	 * Filled from the perappinstapps argument by splitting on colons, so "a:b" becomes {"a","b"};
	 * it stays empty when the argument is absent.
	 */
	public static String[] perAppInstApps = new String[0];
	
	public static String httpFilter=null;
	public static boolean enableInternalHttp=false;
	public static boolean enableInternalsql=false;
	private String[] exclusions;
	
	private int sessionVersion;

	private static Properties currentServerProps=new Properties();
	
	private static Properties applicareProps = new Properties();
	
	private HashSet<String> UEMURLExclusions = new HashSet<String>();
	private HashSet<String> UEMURLInclusions = new HashSet<String>();
	
	/**
	 * Set at the end of the constructor from the per-server props file, or 22000 when that value
	 * cannot be read.
	 */
	public static int threshold;
	
	public static boolean diagnosticMode=false;
	
	/**
	 * The exclusion files are loaded before the arguments are parsed, so their log messages use
	 * the verbosity in effect before this call. A null agentArgs (a start without options) keeps
	 * the default options and reads log files, Applicare.props, the threshold and diagnosticMode
	 * like any other start.
	 */
	public Config(String agentArgs) {
		if (serverName!=null){
			Log.print(0, "Starting Applicare Agent on Server: " + serverName);
			try {
				// The native library is loaded only when a server name is known; any failure is
				// logged as a warning and construction continues.
				SigarNativeLibLoader.loadSigar();
			} catch (Exception e) {
				Log.print(0, "[Warning] OS Agent native lib loading may have failed.");
			}
		}
		else{
			Log.print(0, "[WARNING] Unable to detect server name, please set 'applicare.agent.name' or  'weblogic.name' or 'server.name' system property to the server name in startup args");
		}
		loadExclusions();
		loadTraceExclusions();
		loadUEMURLExclusions();
		loadUEMURLInclusions();
		httpFilter = System.getProperty("applicare.http.filter");
		// Internal HTTP and SQL are enabled only when the disable property is literally "false" in
		// any case; if it is missing or has any other value, the flag stays false.
		enableInternalHttp="false".equalsIgnoreCase(System.getProperty("applicare.disableInternalHTTP"));
		enableInternalsql="false".equalsIgnoreCase(System.getProperty("applicare.disableInternalSQL"));
		// For "verbosity=2,port=9000" each piece splits at its first '='. A key with no '=' or an
		// empty value ("logfile" or "logfile=") gets a null value, which parseBoolean reads as
		// false but parseInt and split reject with an exception. Any unrecognised key throws
		// ApplicareAgentError and aborts construction. A start without options (null agentArgs)
		// keeps the defaults.
		for (String arg: agentArgs == null ? new String[0] : agentArgs.split(",")) {
			String key = arg;
			String value = null;
			int p = arg.indexOf('=');
			if (p != -1) {
				key = arg.substring(0, p);
				if (p + 1 < arg.length()) {
					value = arg.substring(p + 1, arg.length());
				}
			}
			if ("waitconn".equals(key)) {
				waitConnection = Boolean.parseBoolean(value);
			} else if ("verbosity".equals(key)) {
				verbosity = Integer.parseInt(value);
			} else if ("port".equals(key)) {
				port = Integer.parseInt(value);
			} else if ("enabled".equals(key)) {
				enabled  = Boolean.parseBoolean(value);
			} else if ("password".equals(key)) {
				password = value;
			} else if ("logfile".equals(key)) {
				logFile = Boolean.parseBoolean(value);
			} else if ("errorlogfile".equals(key)) {
				errorLogFile = Boolean.parseBoolean(value);
			} else if ("history".equals(key)) {
				history = Boolean.parseBoolean(value);
			}
            else if ("norestart-intellitrace".equals(key))
            {
                // The flag is inverted: norestart-intellitrace=true selects the dynamic
                // TraceAspect mode.
                staticIntelliTrace = !Boolean.parseBoolean(value);
            }
			else if ("perappinstrumentation".equals(key)) {
				perAppInstEnabled = Boolean.parseBoolean(value);
			}
			else if ("perappinstapps".equals(key)) {
				perAppInstApps = value.split(":");
			}
			else {
				throw new ApplicareAgentError("Invalid agent option '" + key + "'");
			}
		}
		// Verbosity is applied only after all arguments are parsed, so an argument's position in
		// the list doesn't matter.
		Log.setVerbosity(verbosity);
		if (logFile) {
			// With home "/opt/ap" and server "ms1" this gives
			// "/opt/ap/logs/ap_transformer_ms1.log"; getApplicareHome turns a missing home into a
			// path relative to the working directory.
			Log.setLogFile(getApplicareHome() + "/logs/ap_transformer_" + getServerName() + ".log");
		}
		if (errorLogFile) {
			Log.setErrorLogFile(getApplicareHome() + "/logs/ap_error_" + getServerName() + ".log");
		}
		// On failure applicareProps keeps whatever it already held, so getApplicareProperty
		// returns null for every key that wasn't loaded.
		try {
			InputStream in = new FileInputStream(getApplicareHome()+"/Applicare.props");
			applicareProps.load(in);
			in.close();
		} catch (Exception e) {
			Log.print(1, "Failed to load Applicare.props", e);
		}
		// A missing per-server file is created empty and seeded with the default threshold. An
		// existing file without the key makes parseInt fail on null, and the catch then writes the
		// default into the file and uses 22000, so the key is present in the file from the next
		// start.
		try{	
			File f=new File(getApplicareHome()+CURRENT_SERVER_PROPS);
			InputStream in=null;
			if(!f.exists())
			{
				f.createNewFile();
				// The stream on the freshly created empty file is opened only so the shared close
				// below has something to close.
				in=new FileInputStream(f);
				setDefaultIntelliTraceThreshold(f);
			}
			else
			{
				in=new FileInputStream(f);
				currentServerProps.load(in);
			}
			in.close();
			threshold = Integer.parseInt(currentServerProps.getProperty(INTELLITRACE_THRESHOLD_LIMIT_KEY));
		}
		catch(Exception e)
		{
			File f=new File(getApplicareHome()+CURRENT_SERVER_PROPS);
			setDefaultIntelliTraceThreshold(f);
			Log.print(0,"Unable to read \"" + INTELLITRACE_THRESHOLD_LIMIT_KEY+"\" property from "+CURRENT_SERVER_PROPS+" file. Using default value of intelliTraceThreshold 22000.");
			threshold = 22000;
		}
		diagnosticMode = IntellitraceProperties.getDiagnosticMode();
	}
	/**
	 * The file is reloaded first so that keys already in it survive; only the threshold key is set
	 * to "22000" before everything is written back over the same path. Failures are logged and
	 * leave the file as it was.
	 */
	private void setDefaultIntelliTraceThreshold(File f) {
		try
		{
			FileInputStream in=new FileInputStream(f);
			currentServerProps.load(in);
			in.close();
			currentServerProps.setProperty(INTELLITRACE_THRESHOLD_LIMIT_KEY, "22000");
			FileOutputStream out=new FileOutputStream(getApplicareHome()+CURRENT_SERVER_PROPS);
			currentServerProps.store(out, "");
			out.close();
		}
		catch(Exception e)	
		{
			Log.print(0,"Unable to set default intellitrace threshold 22000 in "+ CURRENT_SERVER_PROPS+" file.");
		}
	}
	/**
	 * Prefers the server-specific file and falls back to the shared UEMURLExclusions.txt. If
	 * reading fails, for example because neither file exists, the set stays as it was, which is
	 * empty at construction.
	 */
	private void loadUEMURLExclusions() {
		
		String newFilePath = applicareHome+newUEMURLExclusionsFileName;
		String filePath="";
		File newUEMURLExcFile=new File(newFilePath);
		if(!newUEMURLExcFile.exists())
		{
			filePath=applicareHome+"/UEMURLExclusions.txt";
			 Log.print(1, "loading UEM URL exclusions from " + filePath);
		}
		else if(newUEMURLExcFile.exists())
		{
			filePath=newFilePath;
			 Log.print(1, "loading UEM URL exclusions from " + newFilePath);
		}
		else
		{
			filePath=applicareHome+"/UEMURLExclusions.txt";
			 Log.print(1, "loading UEM URL exclusions from " + filePath);
		}
		
		
		List<String> urls = new ArrayList<String>();
		try {
			urls=loadFile(filePath);		
			UEMURLExclusions=new HashSet<String>(urls);
		}
		catch(Exception e)
		{
			
		}
		
	}
	/**
	 * Uses the same server-specific-then-shared lookup as the exclusions; a read failure keeps the
	 * current set, which is empty at construction.
	 */
	private void loadUEMURLInclusions() {
		
		
		String newFilePath = applicareHome+newUEMURLInclusionsFileName;
		String filePath="";
		File newUEMURLIncFile=new File(newFilePath);
		if(!newUEMURLIncFile.exists())
		{
			filePath=applicareHome+"/UEMURLInclusions.txt";
			 Log.print(1, "loading UEM URL inclusions from " + filePath);
		}
		else if(newUEMURLIncFile.exists())
		{
			filePath=newFilePath;
			 Log.print(1, "loading UEM URL inclusions from " + newFilePath);
		}
		else
		{
			filePath=applicareHome+"/UEMURLInclusions.txt";
			 Log.print(1, "loading UEM URL inclusions from " + filePath);
		}
		
		
		List<String> urls = new ArrayList<String>();
		try {
			urls=loadFile(filePath);		
			UEMURLInclusions=new HashSet<String>(urls);
		}
		catch(Exception e)
		{
			
		}
	}
	public String[] getExclusions(){
		return this.exclusions;
	}
	public boolean isPerAppInstEnable(){
		return perAppInstEnabled;
	}
	public String[] getPerAppInstApps(){
		return perAppInstApps;
	}
	/**
	 * Reads the shared aop-exclusions.txt only. If the file can't be read, the exclusions field
	 * stays null, so getExclusions returns null rather than an empty array.
	 */
	private void loadExclusions() {
		String filePath = applicareHome+"/aop-exclusions.txt";
		Log.print(1, "loading exclusions from " + filePath);
		List<String> exclusions = new ArrayList<String>();
		try {
			exclusions = loadFile(filePath);
			this.exclusions = exclusions.toArray(new String[]{});
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the server-specific trace exclusion file, or the shared one if it is missing. Lines
	 * starting with "!" become includes ("!com.foo" gives include "com.foo") and all others become
	 * excludes. The inclusion file is recreated empty on every start.
	 */
	private void loadTraceExclusions() {
		List<String> exclusions = new ArrayList<String>();
		List<String> inclusions = new ArrayList<String>();

		String traceExclusionFilePath = applicareHome+newTraceExclusionFileName;
		Log.print(1, "loading trace exclusions from " + traceExclusionFilePath);
		String traceInclusionFile = applicareHome+inclusionFileName;
		try {
			File newTraceExclusionFile=new File(traceExclusionFilePath);
			if(!newTraceExclusionFile.exists())
			{
				traceExclusionFilePath = applicareHome+oldTraceExclusionFileName;
			}
			
			//clean inclusion file
			File f=new File(traceInclusionFile);
			if(!f.exists())
			{
				f.createNewFile();
			}
			else
			{
				f.delete();
				f.createNewFile();
			}
			
			List<String> all = loadFile(traceExclusionFilePath);
			
			for (String exp : all){
				if (exp.startsWith("!")) {
					inclusions.add(exp.substring(1));
				} else {
					exclusions.add(exp);
				}
			}
		} catch (Exception e) {
			Logger.log("Could not load exclusions",e);
		}
		// TraceAspect's arrays are replaced only when at least one exclusion was read; a file
		// containing only "!" lines leaves both its default excludes and includes untouched.
		if (exclusions.size() > 0) {
			Log.print(1, "Setting trace excludes, size: " + exclusions.size());
			TraceAspect.excludes = exclusions.toArray(new String[]{});
			TraceAspect.includes = inclusions.toArray(new String[]{});
			Log.print(1, "Includes: " + inclusions);
		} else {
			Log.print(1, "Using default trace excludes");
		}
		// excludeSet is rebuilt on both paths, so it always matches whichever excludes array is
		// now in place.
		TraceAspect.excludeSet = new HashSet<String>(Arrays.asList(TraceAspect.excludes));
	}

	/**
	 * Each line is trimmed, and blank lines or lines starting with '#' are dropped, so "  com.x  "
	 * becomes "com.x" and "  # note" is skipped. A missing file throws, and every caller relies on
	 * that to take its fallback path. The file is read in the platform default charset.
	 */
	public static List<String> loadFile(String file) throws Exception {
		List<String> exclusions = new ArrayList<String>();
		FileInputStream fin = new FileInputStream(file);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.startsWith("#") && line.length() != 0) {
					exclusions.add(line);
				}
			}
			return exclusions;
		} finally {
			if (fin != null) {
				fin.close();
			}
		}
	}

	public String getPassword() {
		return password;
	}
	/**
	 * Server-specific aspect configs are placed before the global ones, so when a name appears in
	 * both, containsConfig returns the server-specific entry and its expression.
	 */
	public void parseRules() {
		serverFound = false;
		rumEnabled = false;
		socketMonitoringEnabled = false;
		lastAopConfig = aopConfig;
		aopConfig = ApplicareAopConfigManager.getInstance().getConfiguration();
		List<AspectConfig> configs = aopConfig.getServerSpecificAspects(serverName);
		if (configs == null) {
			configs = aopConfig.getAspects();
		}
		else {
			configs = new ArrayList<AspectConfig>(configs);
			configs.addAll(aopConfig.getAspects());
		}
		List<Aspect> list = new ArrayList<Aspect>();
		// If this server isn't listed, no aspects are added, so the new list is empty and every
		// aspect from the previous call is deactivated below.
		for (String server: aopConfig.getServers()) {
			if (server.equals(serverName)) {
				serverFound = true;
				break;
			}
		}
		// In dynamic mode both flags are cleared so that they reflect only this configuration; in
		// static mode they keep the value set on the first call.
		if (!staticIntelliTrace)
		{
			traceEnabled=false;
			btmEnabled=false;
		}
		if (serverFound) {
			// The ART aspect is added whenever the server is found unless applicare.DisableART is
			// set, whatever its value.
			if (System.getProperty("applicare.DisableART") == null) {
				list.add(new HTTPARTAspect(null));
			}
			if (containsConfig("com.telmezo.aop.agent.aspects.CollectionsAspect", configs) != null) {
				list.add(new com.telmezo.aop.agent.aspects.CollectionsAspect(null));
			}
			if (containsConfig("com.telmezo.aop.aspects.HttpServletAspect", configs) != null) {
				list.add(new HTTPAspect(null));
			}
			if (containsConfig("com.telmezo.aop.aspects.HeapTrackerAspect", configs) != null) {
				ApplicareAopManager.getInstance().setProfilingEnabled("HeapTracker", true);
			}
			if (containsConfig("com.telmezo.aop.aspects.RUMAspect", configs) != null) {
				// The WebLogic-specific RUM aspect is chosen whenever the weblogic.Name property
				// is present.
				if (System.getProperty("weblogic.Name") == null) {
					list.add(new RUMAspect(null));
				} else {
					list.add(new WLRUMAspect(null));
				}
				rumEnabled = true;
			}
			if (containsConfig("com.telmezo.aop.aspects.WebServiceAspect", configs) != null) {
				list.add(new WebServiceAspect(null));
				WebServiceManager.enableWSProfilling(true);
			}
			else{
				WebServiceManager.enableWSProfilling(false);
			}
			if (containsConfig("com.telmezo.aop.aspects.JMSAspect", configs) != null) {
				list.add(new JMSAspect(null));
			}
			if (containsConfig("com.telmezo.aop.aspects.MailAspect", configs) != null) {
				list.add(new MailAspect(null));
			}
			if (containsConfig("com.telmezo.aop.aspects.JNDIAspect", configs) != null) {
				list.add(new JNDIAspect(null));
				jndiEnabled=true;
				JNDIManager.enableJNDIProfilling(jndiEnabled);
			}
			else{
				jndiEnabled=false;
				JNDIManager.enableJNDIProfilling(jndiEnabled);
				}
			if (containsConfig("com.telmezo.aop.aspects.LDAPAspect", configs) != null) {
				list.add(new LDAPAspect(null));
				LDAPManager.enableLDAPProfilling(true);
				ldapEnabled=true;
			}
			else{
				ldapEnabled=false;
				LDAPManager.enableLDAPProfilling(false);
			}
			if (containsConfig("com.telmezo.aop.agent.aspects.HTTPResponseAspects", configs) != null) {
				list.add(new HTTPResponseAspects(null));
				HttpContextManager.enableErrorCodes();
			}
			else{
				HttpContextManager.disableErrorCodes();
			}
			if (containsConfig("com.telmezo.aop.aspects.BusinessTransactions", configs) != null) { 
				BusinessTxnContextManager.enableBusinessTransactions();
			}
			if (containsConfig("com.telmezo.aop.aspects.JdbcConnectionProfilingAspect", configs) != null) {
				list.add(new JDBCConnectionOpenAspect(null));
				}
			if (containsConfig("com.telmezo.aop.aspects.NetworkConnectionProfilingAspect", configs) != null) {
				socketMonitoringEnabled=true;
			}

			// In dynamic mode a TraceAspect is added each time. In static mode the diagnostic
			// context manager is switched on only on the first call; on later calls the diagnostic
			// status is not changed.
			if (containsConfig("generated.telmezo.aop.aspects.IntelliTraceAspect", configs) != null) {
				if (!staticIntelliTrace)
				{
					list.add(new TraceAspect(null));
					traceEnabled=true;
				}
				else if (lastAopConfig==null) {// static intelliTrace
					ApplicareAopManager.getInstance().getDiagnosticContextManager().setStatus(true);
					traceEnabled=true;
					}
			}
			if (containsConfig("com.telmezo.aop.aspects.JdbcStatementAspect", configs) != null) {
				list.add(new SQLPrepareStatementAspect(null));
				list.add(new SQLStatementRunAspect(null));
				list.add(new NoSQLStatementRunAspect(null));
			}
			// The method profiling aspect is built from the pointcut expression held in the
			// matching config.
			AspectConfig c = containsConfig("generated.telmezo.aop.aspects.MethodPerformanceAspect", configs);
			if (c != null) {
				list.add(new MethodProfilingAspect(c.getExpression()));
			}
	        
	        // The Java business transaction aspect needs both its own config and the
	        // BusinessTransactions config.
	        c = containsConfig("generated.telmezo.aop.aspects.JavaBusinessTransactionAspect", configs);
	        if(c != null && containsConfig("com.telmezo.aop.aspects.BusinessTransactions", configs) != null)
	        {
	            list.add(new BusinessTxnAspect(c.getExpression()));
	        }
	        // Transaction tracing needs tracing to be enabled in the transaction trace config and
	        // the BusinessTransactions config to be present. SQL parameter capture is added on top
	        // only when JDBC statement profiling is also configured.
	        if (aopConfig.getTxnTraceConfig().isTracingEnabled()  && containsConfig("com.telmezo.aop.aspects.BusinessTransactions", configs) != null) {
	        	if (!staticIntelliTrace) {
	        			list.add(new BusinessTxnTraceAspect(null));
	        			btmEnabled=true;
	        	}
	        	else if (lastAopConfig==null){//static intelliTrace	
        			btmEnabled=true;
        		}
                if (containsConfig("com.telmezo.aop.aspects.JdbcStatementAspect", configs) != null) {
                    list.add(new SQLParamValuesAspect(null));
                }
	        }
	        // In static mode these flags can carry over from the first call, so the Jolt aspect
	        // can be added even when the current configuration no longer enables tracing.
	        if(traceEnabled || btmEnabled){
	        	list.add(new JoltRemoteAspect(null));
	        }
	        
	        // Every config whose name starts with RemoteAspect adds its own aspect, labelled from
	        // its data map, so matching entries from both the server-specific and the global lists
	        // are all added.
	        for(AspectConfig config:configs){
	            if(config.getName().startsWith("RemoteAspect")){
	                list.add(new RemoteCallAspect(config.getExpression(), config.getData().get("label")));
	            }
	        }
			
		}
		lastAspects = aspects;
		aspects = list;
		// The transaction trace config is published even when this server isn't found.
		BusinessTxnContextManager.traceConfig=aopConfig.getTxnTraceConfig();
		Log.print(1, "Deploying new aspects, size: " + aspects.size());
		// Old aspects are matched to new ones by class name only. An old aspect is deactivated
		// only if no aspect of the same class is in the new list, so of two old RemoteCallAspects
		// neither is switched off while one remains. All new aspects are then activated.
		for (Aspect a: lastAspects) {
			boolean found = false;
			for (Aspect b: aspects) {
				if (a.getClass().getName().equals(b.getClass().getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				a.setStatus(false);
			}
		}
		for (Aspect a: aspects) {
			a.setStatus(true);
		}
	}
	
	/**
	 * Linear search that returns the first config with the exact name, or null if none matches.
	 */
	private AspectConfig containsConfig(String name, List<AspectConfig> list) {
		for (AspectConfig config: list) {
			if (config.getName().equals(name)) {
				return config;
			}
		}
		return null;
	}
	/**
	 * On the first call lastAspects is empty, so any non-empty list returns true at the size
	 * check. Otherwise membership is tested with Aspect.equals. The IntelliTrace application lists
	 * are compared only when a TraceAspect is present: equal sizes and every current app found in
	 * the previous list.
	 */
	public boolean aspectsChanged() {
		if (lastAspects.size() != aspects.size()) {
			return true;
		}
		boolean isIntelliTracePresent = false;
		for (Aspect a: aspects) {
			if (a instanceof TraceAspect) {
				isIntelliTracePresent = true;
			}
			boolean found = false;
			for (Aspect b: lastAspects) {
				if (a.equals(b)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return true;
			}
		}
		if (isIntelliTracePresent) {
			if (lastAopConfig.getIntelliTraceApps().size() != aopConfig.getIntelliTraceApps().size()) {
				return true;
			}
			for (String a: aopConfig.getIntelliTraceApps()) {
				boolean found;
				found = false;
				for (String b: lastAopConfig.getIntelliTraceApps()) {
					if (a.equals(b)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDumpClasses() {
		return dumpClasses;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isExitVmOnFailure() {
		return exitVmOnFailure;
	}
	
	public int getPort() {
		return port;
	}

	public List<Aspect> getLastAspects() {
		return lastAspects;
	}
	public List<Aspect> getAspects() {
		return aspects;
	}
	public boolean isSaveSnapshotOnExit() {
		return saveSnapshotOnExit;
	}

	public boolean isTraceAllocations() {
		return traceAllocations;
	}

	public int getVerbosity() {
		return verbosity;
	}

	public boolean isWaitConnection() {
		return waitConnection;
	}

	/**
	 * Returns an empty string when telmezo_home is unset; the load methods above read
	 * applicareHome directly instead.
	 */
	public String getApplicareHome() {
		return applicareHome==null?"":applicareHome;
	}

	/**
	 * Called by the static field initializers, so it returns an empty string rather than null when
	 * no server name property is set.
	 */
	public static String getServerName() {
		return serverName==null?"":serverName;
	}
	
	public boolean isLogFile() {
		return logFile;
	}
    public AopConfig getAopConfig()
    {
        return aopConfig;
    }
	
    public AopConfig getLastAopConfig()
	{
		return lastAopConfig;
	}
	public boolean isHistory() {
		return history;
	}

	public boolean isRumEnabled() {
		return rumEnabled;
	}

	public Properties getApplicareProps() {
		return applicareProps;
	}

	/**
	 * Builds a Config with verbosity 2 and runs one parseRules pass against the current
	 * configuration.
	 */
	public static void main(String[] args) {
		Config config = new Config("verbosity=2");
		config.parseRules();
	}

	public HashSet<String> getUEMURLInclusions() {
		return UEMURLInclusions;
	}

	/**
	 * Static access to the loaded Applicare.props; returns null for keys that are missing or when
	 * the file was never loaded.
	 */
	public static String getApplicareProperty(String key) {
		return applicareProps.getProperty(key);
	}
}
