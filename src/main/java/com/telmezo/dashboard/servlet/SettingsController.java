/*
 * Handles dashboard settings requests, choosing a branch by the "q" parameter. Each branch reads
 * request parameters and calls a service or DAO for managed servers, server domains, generic
 * settings or stored properties. It then writes a plain-text or hand-built XML body, or saves
 * properties and forwards to a configuration page. Adding and updating a server ping the target
 * first and store the name it reports, not the submitted one. Any exception that escapes a branch
 * is logged and turned into a 500 status with whatever body was already written.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ExportConfigService;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.dao.GenericSettingsDao;
import com.telmezo.dashboard.dao.GenericSettingsDaoImpl;
import com.telmezo.dashboard.domain.GenericSettings;
import com.telmezo.dashboard.util.WeblogicServerUtil;
import com.telmezo.sensors.dao.SensorsDaoImpl;
import com.telmezo.server.dao.ServerDomainDao;
import com.telmezo.server.dao.ServerDomainDaoImpl;
import com.telmezo.server.domain.ServerDomain;
import com.telmezo.server.service.SyncService;
import com.telmezo.user.dao.UserDao;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Decrypter;
import com.telmezo.utils.Encrypter;
import com.telmezo.utils.Log;
import com.telmezo.utils.XMLGenerator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.lang.StringEscapeUtils;

/** Controller dedicated to managing dynamic settings within the Dashboard */
class SettingsController extends AbstractController {
	/**
	 * Per-instance collaborators shared by every request this controller handles; syncService is
	 * used only by settingsGetSettingsFile.
	 */
	private SyncService syncService= new SyncService();
	/**
	 * Kept only to reach the servlet context when forwarding to configuration pages after
	 * properties are saved.
	 */
	private ServletConfig servletConfig;
	private ServerDomainDao serverDomainDao = new ServerDomainDaoImpl();
	private GenericSettingsDao genericSettingsDao = new GenericSettingsDaoImpl();
	/**
	 * Static, so one map is shared by all instances; this class only exposes it through the
	 * accessors below and never reads it itself.
	 */
	private static Map<String, String> userSesssionFilteringByApplicationName;
	public SettingsController(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

	@Override
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {		
		// A missing "q" parameter makes the first equals call throw a NullPointerException, which
		// the outer catch turns into a 500 with no body.
		String command = req.getParameter("q");
		try {
			if (command.equals("settingsaUpdatePassword")) {
				UserDao userdao = new UserDaoImpl();
				// The DAO receives the encrypted form of the submitted password; "success" is
				// written only if the update returns without throwing.
				userdao.updatePassword(req.getParameter("userId"),  Encrypter.encryptString(req.getParameter("password")));
				res.getWriter().write("success");
			} else if (command.equals("settingsGet")) {
			} else if (command.equals("settingsGetServers")) {
				// One server element per known server, with l, state and app attributes; name and
				// apps are XML-escaped, while status is appended as-is.
				StringBuilder sb = new StringBuilder("<nodes>\n"); 
				for (ServerInfo s : ServerRuntimeService.getInstance().getAllServers())			
					sb.append("<server l=\"").append(StringEscapeUtils.escapeXml(s.getName())).append("\" state=\"").append(s.getStatus()).append("\" app=\"").append(StringEscapeUtils.escapeXml(s.getApps())).append("\" />");
				sb.append("</nodes>");
				// getBytes() without a charset encodes with the platform default, so non-ASCII
				// names depend on the JVM setting.
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("settingsGetApps")) {
				try {
					StringBuilder sb = new StringBuilder("<apps>\n"); 
					for (String s : ServerRuntimeService.getInstance().getDistinctApps())
					if (s != null && s.length() > 0) sb.append("<entry appName=\"").append(StringEscapeUtils.escapeXml(s)).append("\"/>\n");
					sb.append("</apps>");
					res.getOutputStream().write(sb.toString().getBytes());
				} catch (Exception extrur) {
					// Rethrown after printing, so the outer catch still logs it and sets the 500
					// status.
					extrur.printStackTrace();
					throw extrur;
				}
			} else if (command.equals("settingsGetServerDef")) {
				ServerInfo s = ServerRuntimeService.getInstance().getServerDefinitionByName(req.getParameter("name"));
				StringBuilder sb = new StringBuilder("<srv>\n"); 
					// Only nm and app are XML-escaped; the other attributes are appended through
					// their string forms.
					sb.append("<entry nm=\"").append(StringEscapeUtils.escapeXml(s.getName())).append("\" ");
					sb.append("rl=\"").append(s.getRl()).append("\" ");
					sb.append("adr=\"").append(s.getAddress()).append("\" ");
					sb.append("prt=\"").append(s.getPort()).append("\" ");
					sb.append("proto=\"").append(s.getProtocol()).append("\" ");
					sb.append("sp=\"").append(s.getSoapPort()).append("\" ");
					sb.append("typ=\"").append(s.getType()).append("\" ");
					sb.append("app=\"").append(StringEscapeUtils.escapeXml(s.getApps())).append("\" ");								
					sb.append(" />\n");
				sb.append("</srv>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("settingsUpdateServer")) {		
				ServerInfo s = new ServerInfo();		
				s.setName(req.getParameter("name"));
				s.setAddress(req.getParameter("ip"));
				s.setApps(req.getParameter("apps"));
				// Port is required; a missing or non-numeric value throws NumberFormatException
				// and the request ends with a 500.
				s.setPort(Integer.parseInt(req.getParameter("port")));
				// Protocol is required and stored lowercased, so "HTTP" and "http" are saved the
				// same way.
				s.setProtocol(req.getParameter("protocol").toLowerCase());
				// The SOAP port is optional; a missing or blank value leaves the ServerInfo
				// default in place.
				if (req.getParameter("soap_port") != null && req.getParameter("soap_port").trim().length() > 0) {
					s.setSoapPort(Integer.parseInt(req.getParameter("soap_port")));
				}			
				
				// A null result is reported as an unreachable agent and ends the request; an empty
				// string means the agent answered without a configured server name.
				String sname= ServerRuntimeService.ping(s, 4000);
				if (sname == null) {
					res.getOutputStream().write("Unable to contact Applicare Agent running on the updated server.".getBytes());
					return;
				}
				if (sname.length() == 0) {
					res.getOutputStream().write("Server name not configured on specified server startup arguments. Please check installation documents.".getBytes());
				} else {
					//update to webapp					
					s.setName(sname);					
					// The name is replaced by the one the agent reports before updating, so the
					// submitted name only serves to reach the server.
					ServerRuntimeService.getInstance().updateServer(s);
					// The reply is the literal prefix successXXX followed by the reported name;
					// for example, a server reporting srv1 gives successXXXsrv1.
					res.getOutputStream().write(new StringBuilder("successXXX").append(sname).toString().getBytes());
				}
			} else if (command.equals("settingsAddServer")) {		

				//verify license
				if (ServerRuntimeService.getInstance().getAllServers().size() >= Authorization.getInstance().getAgentCount()) {
					// Reached when the known server count already equals or exceeds the licensed
					// agent count, for example 5 servers against a count of 5; nothing is pinged
					// or added.
					res.getOutputStream().write(new StringBuilder( "Your current Applicare license limits the number of servers to ") .append( Authorization.getInstance().getAgentCount()).append(". Please contact Telmezo support if you require a new license.").toString().getBytes());
					return;
				}
				ServerInfo s = new ServerInfo();		
				s.setName(req.getParameter("name"));
				s.setAddress(req.getParameter("ip"));
				s.setApps(req.getParameter("apps"));
				s.setPort(Integer.parseInt(req.getParameter("port")));
				s.setProtocol(req.getParameter("protocol").toLowerCase());
				if (req.getParameter("soap_port") != null && req.getParameter("soap_port").trim().length() > 0) {
					s.setSoapPort(Integer.parseInt(req.getParameter("soap_port")));
				}			
				
				String sname= ServerRuntimeService.ping(s, 4000);
				// From here on the flow mirrors the update branch, except that the result is
				// logged and a duplicate check guards the add.
				Log.info("sname:"+sname);
				if (sname == null) {// Can't connect to applicare agent on server
					Log.error("settingsAddServererror:"+s.getError());
					res.getOutputStream().write("Unable to contact Applicare Agent running on server.".getBytes());
				} else {
					if (sname.length() == 0) {
						Log.error("settingsAddServer error:"+s.getError());
						res.getOutputStream().write("Server name not configure on specified server startup arguments. Please check installation documents".getBytes());
					} else {
						Log.info("settingsAddServer success info:"+sname);
						//update to webapp						
						synchronized (this)	{							
							// The lookup and the add happen under one lock on this controller
							// instance, so two requests handled by it can't both pass the
							// duplicate check for the same reported name.
							if (ServerRuntimeService.getInstance().getServer(sname) != null) {
								res.getOutputStream().write("duplicate".getBytes());
							} else {
								s.setName(sname);
								ServerRuntimeService.getInstance().addServer(s);
								// Each newly added server is given the "HTTP Profiling" default
								// aspects under its reported name.
								ProfilingConfigController.getInstance().setServerDefaultAspects(sname, "HTTP Profiling");
								res.getOutputStream().write(new StringBuilder("successXXX").append(sname).toString().getBytes());
							}
						}						
					}
				}
			} else if (command.equals("settingsRemoveServer")) {
				// The flag becomes true only if removeServer returns without throwing; a failure
				// is logged here and answered with a message, not a 500.
				boolean removed = false;
				try{
					ServerRuntimeService.getInstance().removeServer(req.getParameter("name"));
					removed =true;
				}catch(Exception e){
					Log.logMessage("Error executing SettingsController: " + e.getMessage(), Log.ERROR);
					Log.printStacktrace(e);
					e.printStackTrace();
				}
				// The placeholder is always replaced by one of the two messages below, which both
				// echo the raw name parameter.
				String message = new String();
				if(removed){
					message = req.getParameter("name")+" server removed successfully";
				}else{
					message = "Failed to remove "+req.getParameter("name")+" server";
				}
				res.getOutputStream().write(message.getBytes());
				
			} else if (command.equals("settingsGetSettingsFile")) {
				// The type parameter is passed through unchanged, and the returned settings text
				// is written as the whole body.
				res.getOutputStream().write(syncService.getSettings(req.getParameter("type")).getBytes());				
			} else if (command.equals("settingsSaveEmail")) {
				String sendMailTo = req.getParameter("send_mail_to");
				String smtpHost = req.getParameter("smtp_host");
				String user = req.getParameter("smtp_auth_user");
				String password = req.getParameter("smtp_auth_pwd");
				ApplicareProperties.set("applicare.sendMailTo", sendMailTo);
				ApplicareProperties.set("applicare.smtp_host", smtpHost);
				ApplicareProperties.set("applicare.smtp_auth_user", user);
				// The SMTP password is stored through setEncrypted, while the other three values
				// are stored as given.
				ApplicareProperties.setEncrypted("applicare.smtp_auth_pwd", password);
				// All four values are persisted in one flush before forwarding, so the SMTP page
				// sees the new settings.
				ApplicareProperties.flushChanges();				
				servletConfig.getServletContext().getRequestDispatcher("/configuration/Smtp.do").forward(req, res);
			} else if (command.equals("settingsGetServerDomain")) {
				StringBuilder sb = new StringBuilder("<data>");
				List<ServerDomain> list = serverDomainDao.getDomains();
				for (ServerDomain d : list) {
					sb.append("<item name=\"").append(StringEscapeUtils.escapeXml(d.getName())).append("\" ");
					sb.append("ip=\"").append(StringEscapeUtils.escapeXml(d.getIp())).append("\" ");
					sb.append("port=\"").append(d.getPort()).append("\" ");
					sb.append("username=\"").append(StringEscapeUtils.escapeXml(d.getUsername())).append("\" ");
					// The password attributes are always written empty, so stored domain passwords
					// are never returned; the three store-password fields are blanked the same
					// way.
					sb.append("password=\"\" ");
					sb.append("type=\"").append(StringEscapeUtils.escapeXml(d.getType())).append("\" ");
					sb.append("trustStore=\"").append(StringEscapeUtils.escapeXml(d.getTrustStore())).append("\" ");
					sb.append("keyStore=\"").append(StringEscapeUtils.escapeXml(d.getKeyStore())).append("\" ");
					sb.append("trustStorePassword=\"\" ");
					sb.append("keyStorePassword=\"\" ");
					sb.append("/>");			
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("settingsGetAutoDetectedServers")) {				
				StringBuilder sb = new StringBuilder("<data>");
				List<ServerDomain> list = serverDomainDao.getDomains();
				for (ServerDomain d : list) {
					// only WebLogic domains are auto-detected
					if (!d.getType().toLowerCase().equals("weblogic")) continue;
					WeblogicServerUtil util = new WeblogicServerUtil();
					try {
						// The stored password is decrypted just before connecting; a null server
						// list skips that domain without adding anything.
						List<ServerInfo> servers = util.getServers(d.getIp(), d.getPort()+"", d.getUsername(), Decrypter.decryptString(d.getPassword()));
						if (servers == null) continue;
						for (ServerInfo s : servers) {
							sb.append("<item name=\"").append(StringEscapeUtils.escapeXml(s.getName())).append("\" ");
							sb.append("domain=\"").append(StringEscapeUtils.escapeXml(d.getName())).append("\" ");
							sb.append("port=\"").append(s.getPort()).append("\" ");
							sb.append("ip=\"").append(StringEscapeUtils.escapeXml(s.getAddress())).append("\" ");
							sb.append("protocol=\"").append(StringEscapeUtils.escapeXml(s.getProtocol())).append("\" ");						
							sb.append("/>");	
						}															
					} finally {
						// The connection is closed for each domain even when getServers throws;
						// such an exception still aborts the whole reply and yields a 500.
						util.close();
					}									
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("settingsDeleteServerDomain")) {
				String name = req.getParameter("name");
				// Deletes by name only and writes no body, so success is an empty 200 reply.
				serverDomainDao.delete(name);
			} else if (command.equals("settingsSaveServerDomain")) {
				ServerDomain domain = new ServerDomain();
				domain.setName(req.getParameter("name"));
				domain.setIp(req.getParameter("ip"));
				domain.setPort(Integer.parseInt(req.getParameter("port")));
				domain.setUsername(req.getParameter("username"));
				domain.setPassword(req.getParameter("password"));
				domain.setType(req.getParameter("type"));
				domain.setTrustStore(req.getParameter("trustStore"));
				domain.setKeyStore(req.getParameter("keyStore"));
				domain.setTrustStorePass(req.getParameter("trustStorePassword"));
				domain.setKeyStorePass(req.getParameter("keyStorePassword"));
				// The domain is inserted before any connection check, so a failed check below
				// changes only the message and leaves the row stored.
				serverDomainDao.insert(domain);
				
				String message = "Domain configuration saved.";
				
				if (domain.getType().toLowerCase().equals("weblogic")) {
					// The domain is re-read from the DAO so the connection uses the stored
					// password, which is decrypted before use.
					ServerDomain d = serverDomainDao.getDomain(domain.getName());
					WeblogicServerUtil util = new WeblogicServerUtil();
					try {
						util.initConnection(d.getIp(), d.getPort()+"", d.getUsername(), Decrypter.decryptString(d.getPassword()));						
						String dname = util.getDomainName();						
						// A null domain name is treated as a connection failure and handled by the
						// catch below.
						if (dname == null) throw new RuntimeException("Unable to connect to server");
						if (!dname.equals(d.getName())) {
							// A reachable admin server reporting another domain name keeps the row
							// but tells the user the name it reported.
							message = "Domain name provided doesn't match the WebLogic domain. Please correct the name. Domain name returned by AdminsServer: "+dname;							
						}
					} catch (Throwable e) {
						// Any Throwable, including the one thrown above, replaces the message; a
						// reply is still written after the finally block closes the connection.
						e.printStackTrace();
						Log.error("Exception connecting WebLogic DomainRuntimeService", e);
						message = "Applicare was unable to connect to WebLogic Admin server. Please double check your connection parameters including username/password.";
					} finally {
						util.close();
					}
				}
				res.getOutputStream().write(message.getBytes());
			} else if(command.equals("settingsSaveAdvancedOptions")){
				String useSNMP = req.getParameter("snmp");		
				String invokeRSTATD = req.getParameter("invokeRSTATD");
				String useRSTATD = req.getParameter("useRSTATD");
				String alert_on =req.getParameter("alert_on");
				String alertDuration = req.getParameter("alertDuration");
				String minTimeBetweenAlerts = req.getParameter("minTimeBetweenAlerts");
				String custAlertClass = req.getParameter("custAlertClass");
				String intellitrace_AutoRefresh = req.getParameter("autoRefreshTime");
				String enableServerTime = req.getParameter("enableServerTime");
				String intelliCheckAlertsDigestOn =req.getParameter("alerts_digest_on");
								
				// Each of the ten request values is copied under its property key, then flushed
				// once before forwarding to the advanced options page.
				ApplicareProperties.set("applicare.useSNMP", useSNMP);		
				ApplicareProperties.set("applicare.invokeRSTATD", invokeRSTATD);
				ApplicareProperties.set("applicare.useRSTATD", useRSTATD);
				ApplicareProperties.set("applicare.alertOn", alert_on);
				ApplicareProperties.set("applicare.alertDuration", alertDuration);
				ApplicareProperties.set("applicare.minTimeBetweenAlerts", minTimeBetweenAlerts);
				ApplicareProperties.set("applicare.custAlertClass", custAlertClass);
				ApplicareProperties.set("applicare.intellitrace.auto_refresh", intellitrace_AutoRefresh);
				ApplicareProperties.set("applicare.enable_server_time",enableServerTime);
				ApplicareProperties.set("applicare.intelliCheckAlertsDigestOn", intelliCheckAlertsDigestOn);
				ApplicareProperties.flushChanges();				
				servletConfig.getServletContext().getRequestDispatcher("/configuration/Advanced_Options.do").forward(req, res);
			}else if(command.equals("settingsSendEmail")){
				String sendMailTo = req.getParameter("send_mail_to");
				String smtpHost = req.getParameter("smtp_host");
				String user = req.getParameter("smtp_auth_user");
				String password = req.getParameter("smtp_auth_pwd");
				// These are the same four settings as settingsSaveEmail; they are persisted before
				// forwarding so the test mail page uses them.
				ApplicareProperties.set("applicare.sendMailTo", sendMailTo);
				ApplicareProperties.set("applicare.smtp_host", smtpHost);
				ApplicareProperties.set("applicare.smtp_auth_user", user);
				ApplicareProperties.setEncrypted("applicare.smtp_auth_pwd", password);
				ApplicareProperties.flushChanges();				
				servletConfig.getServletContext().getRequestDispatcher("/configuration/testmail.do").forward(req, res);
			} else if (command.equals("settingsExport")) {
				// validateUser has already written the error body when it returns false, so this
				// branch just stops.
				if (!validateUser(req, res)) return;
				res.setHeader("Content-type","application/octet-stream");
				res.setHeader("Content-disposition","attachment; filename=applicare-config.xml");
				ExportConfigService c = new ExportConfigService();
				// The selected items and client id go to the export service, and its string is
				// sent as the applicare-config.xml attachment.
				res.getOutputStream().write( c.export(req.getParameter("items"), getClientId(req)).getBytes());
			}  else if (command.equals("settingsImport")) {
				if (!validateUser(req, res)) return;
				FileItemFactory factory = new DefaultFileItemFactory();
				FileUpload upload = new FileUpload(factory); //Create a new file upload handler				
				// Parses the multipart body into form fields and file parts through Commons
				// FileUpload.
				List items = upload.parseRequest(req);	//Parse the request
				Iterator iter = items.iterator();
				while (iter.hasNext()) {
				    FileItem item = (FileItem) iter.next();				    
				    // Form fields are ignored, and each file part is imported on its own with the
				    // same client id.
				    if (!item.isFormField()) {
				    	long sizeInBytes = item.getSize();
				    	// The limit is 3 * 1024 * 1024 = 3,145,728 bytes; a larger part ends the
				    	// request with no body, and parts imported earlier stay imported.
				    	if (sizeInBytes > 3*1024*1024) { //3 MB
				    		Log.error("Uploaded configuration xml file exceeds the file size limit");
				    		return;
				    	}				    	
				    	byte[] data = item.get();				    	
				    	ExportConfigService c = new ExportConfigService();
						c.importConfig(data, getClientId(req));
				    }				    
				}
			} else if (command.equals("settingsGSSave")) {
				GenericSettings s = new GenericSettings();
				s.setId(req.getParameter("id"));
				s.setType(req.getParameter("type"));
				s.setDefinition(req.getParameter("definition"));
				String dashboard = req.getParameter("dashboard");
				// The dashboard parameter is required (null throws and gives a 500); an empty
				// value skips the limit check.
				if (dashboard.length() > 0) {
					SensorsDaoImpl sensorsDaoImpl = new SensorsDaoImpl();
					int count = sensorsDaoImpl.getDashboardsCount(dashboard);
					// A dashboard that already has 12 or more entries gets EXCEEDED and nothing is
					// saved; one with 11 passes and the setting is inserted.
					if (count >= 12)  {
						res.getOutputStream().write("EXCEEDED".getBytes());					
						return;
					}
				}				
				genericSettingsDao.insert(s);
			} else if (command.equals("settingsGetGSByType")) {
				//convert into XML!
				 List<GenericSettings> list = genericSettingsDao.getSettings(req.getParameter("type"));
				 // Builds a data element with one i element per setting, holding id, type and
				 // definition attributes, through XMLGenerator's starte, adda, closee and ende
				 // calls.
				 XMLGenerator x= new XMLGenerator();
				 x.starte("data", false);
				 for(GenericSettings g : list){
					 x.starte("i",true);
					 x.adda("id", g.getId());
					 x.adda("type", g.getType());
					 x.adda("definition", g.getDefinition());
					 x.closee();					 
				 }
				 x.ende("data");
				res.getOutputStream().write(x.toString().getBytes());					
			} else if (command.equals("settingsGSDelete")) {
				// Ids are joined by ":~:"; for example "7:~: :~:9" splits into 7, a blank and 9,
				// and only 7 and 9 are deleted for the given type.
				String[] ids = req.getParameter("ids").split(":~:");
				String type = req.getParameter("type");
				for (String id : ids)
					if (id.trim().length() > 0)
						genericSettingsDao.delete(id, type);							
			} else {
				// An unknown command is only logged; the client gets an empty 200 reply.
				Log.logMessage("Error executing SettingsController: Unknown command " + command, Log.ERROR);
			}
		} catch (Exception e) {
			Log.logMessage("Error executing SettingsController: " + e.getMessage(), Log.ERROR);			
			Log.printStacktrace(e);
			// Only the status is set; any bytes written before the failure stay in the body.
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} 
	}

	/**
	 * A session holding a userid passes at once; otherwise the submitted user and password must
	 * both equal the stored system credentials, and every rejection writes the same error body.
	 */
	private boolean validateUser(HttpServletRequest req, HttpServletResponse res) throws Exception { //return true if valid user
		if (req.getSession().getAttribute("userid") != null) {//same user
			return true;
		}
		if (req.getParameter("user") != null)  {
			//validate user..			
			String user = req.getParameter("user");
			String password = req.getParameter("password");
			// Both submitted values are compared with the values getEncrypted returns for the
			// system user and password keys; either mismatch rejects the request.
			if(!ApplicareProperties.getEncrypted("applicare.systemUser").equals(user) || !ApplicareProperties.getEncrypted("applicare.systemPassword").equals(password) ) {
				res.getOutputStream().write("Invalid username / password.".getBytes());
				return false;
			}
			return true;
		}
		res.getOutputStream().write("Invalid username / password.".getBytes());
		return false;
	}

	/**
	 * Returns the static map shared by all instances, or null until the setter has been called.
	 */
	public static Map<String, String> getUserSesssionFilteringByApplicationName() {
		return userSesssionFilteringByApplicationName;
	}

	public static void setUserSesssionFilteringByApplicationName(Map<String, String> userSesssionFilteringByApplicationName) {
		SettingsController.userSesssionFilteringByApplicationName = userSesssionFilteringByApplicationName;
	}
	

}
