/*
 * Writes selected monitoring configuration (business transactions, synthetic monitors,
 * remote-profiling aspects, knom rules, JMX and SNMP dashboard charts, SNMP devices and custom IP
 * locations) to an XML string, and reads such XML back, storing each record through the matching
 * static DAO. export builds the text by hand through startElement, addAttribute, closeTag and
 * endElement, which share the indentation counter ind and the buffer sb. importConfig parses the
 * bytes with DOM, handles each tag in a fixed order, and finally asks the profiling manager to
 * refresh transaction definitions for the client. SNMP passwords are encrypted on export and
 * decrypted on import.
 */
package com.telmezo.config.service;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.dashboard.charts.dao.DashboardJmxDao;
import com.telmezo.dashboard.charts.dao.DashboardJmxDaoImpl;
import com.telmezo.dashboard.charts.dao.DashboardSnmpDao;
import com.telmezo.dashboard.charts.dao.DashboardSnmpDaoImpl;
import com.telmezo.dashboard.charts.domain.BaseDashboardChart;
import com.telmezo.dashboard.charts.domain.JMXChart;
import com.telmezo.dashboard.charts.domain.SnmpChart;
import com.telmezo.knoms.dao.KnomDao;
import com.telmezo.knoms.dao.KnomDaoImpl;
import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.profiling.ApplicareProfilingManager;
import com.telmezo.profiling.dao.AspectDao;
import com.telmezo.profiling.dao.AspectDaoImpl;
import com.telmezo.profiling.dao.BusinessTxnDao;
import com.telmezo.profiling.dao.BusinessTxnDaoImpl;
import com.telmezo.profiling.domain.ApplicareAspect;
import com.telmezo.rem.dao.EUMDao;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.domain.CustomIPLocation;
import com.telmezo.snmp.dao.SnmpDeviceDao;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto;
import com.telmezo.synthtxn.dao.MonitorConfigDao;
import com.telmezo.synthtxn.dao.MonitorConfigDaoImpl;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.utils.Decrypter;
import com.telmezo.utils.Encrypter;
import com.telmezo.utils.Log;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExportConfigService {
	
	/**
	 * The DAOs are static, so every instance shares them; only ind and sb are per-instance state.
	 */
	private static BusinessTxnDao businessTxnDao = new BusinessTxnDaoImpl();
	private static MonitorConfigDao monitorConfigDao = new MonitorConfigDaoImpl();
	private static AspectDao aspectDao = new AspectDaoImpl();
	private static KnomDao knomDao = new KnomDaoImpl();
	private static DashboardJmxDao dashboardJmxDao = new DashboardJmxDaoImpl();
	private static SnmpDeviceDao snmpDeviceDao = new SnmpDeviceDaoImpl();
	private static DashboardSnmpDao dashboardSnmpDao = new DashboardSnmpDaoImpl();
	private static EUMDao eumDao = new EUMDaoImpl();
	
	/**
	 * Current nesting depth: startElement raises it and both endElement forms lower it, so each
	 * element indents four spaces per level.
	 */
	private int ind = 0;
	/**
	 * Starts with the opening data tag and export appends the closing one, so each instance
	 * accumulates everything it has exported into one document.
	 */
	private StringBuilder sb = new StringBuilder("<data>\n");
	
	/**
	 * Categories are chosen by comma-terminated tokens found with indexOf, e.g. "btm,snmp,"
	 * selects business transactions and SNMP devices. "snmp," does not match inside "snmpd,", so
	 * those two stay independent. Sections always appear in the order coded here, whatever the
	 * order of the tokens.
	 */
	public String export(String items, int clientId) {
		
		// Business transactions for this client are fetched with the "ALL" argument and a null
		// third argument; clientId is used only by this section.
		if (items.indexOf("btm,") > -1) {
			List<BTDefinition> list = businessTxnDao.getAllDefinitions(clientId, "ALL", null);
			for (BTDefinition def : list) {
				startElement("btm");
				addAttribute("name", def.getName());
				addAttribute("type", def.getType());
				addAttribute("slaAvg", def.getSlaAvg());
				addAttribute("slaMax", def.getSlaMax());
				
				// The btm tag is closed with closeTag rather than self-closed because it holds
				// pattern children; endElement("btm") below closes it at the same indentation.
				closeTag();
				
				if (def.getMethods() != null) {
					for (BTDefinition.JavaPattern p : def.getMethods()) {
						startElement("javapattern");
						addAttribute("className", p.getClassName());
						addAttribute("methodName", p.getMethodName());
						endElement();
					}
				}
				
				if (def.getUris() != null) {
					for (BTDefinition.URIPattern p : def.getUris()) {
						startElement("uripattern");
						addAttribute("uri", p.getUri());
						addAttribute("parameters", p.getParameters());
						endElement();
					}
				}
				
				endElement("btm");
			}
		}
		
		if (items.indexOf("syn,") > -1) {
			// Monitors are fetched for Utils.SUPERADMIN, not for clientId.
			List<MonitorConfig> synthConfs = monitorConfigDao.getMonitorConfigs(Utils.SUPERADMIN);
			
			for (MonitorConfig c : synthConfs) {
				startElement("synthmonitor");
				addAttribute("id", c.getId());
				addAttribute("user_id", c.getUserId());
				addAttribute("name", c.getName());
				addAttribute("type", c.getType());
				addAttribute("settings", c.getSettings());
				addAttribute("schedule", c.getSchedule());
				addAttribute("group", c.getGroup());
				addAttribute("sla_max", c.getSlaMax());
				endElement();
			}
		}
		
		if (items.indexOf("rmt,") > -1) {
			
			List<ApplicareAspect> aspects = aspectDao.getAspects();
			for (ApplicareAspect a : aspects) {
				// Only aspects whose type equals "Remote Profiling" are exported; every other
				// aspect is skipped.
				if (!a.getType().equals("Remote Profiling")) continue;
				
				startElement("aspect");
				addAttribute("name", a.getName());
				addAttribute("type", a.getType());
				addAttribute("definition", a.getDefinition());
				endElement();
			}
		}
		
		
		if (items.indexOf("knoms,") > -1) {
			
			List<RuleDef> rules = knomDao.getRules();
			for (RuleDef r : rules) {
				startElement("knom");
				addAttribute("definition", r.getXml());
				addAttribute("agentType", r.getMetaData("agentType"));
				endElement();
			}
		}
		
		if (items.indexOf("jmx,") > -1) {
			
			List<BaseDashboardChart> charts = dashboardJmxDao.getAll();
			for (BaseDashboardChart d : charts) {
				// Each chart from dashboardJmxDao is cast to JMXChart, so any other subtype would
				// throw ClassCastException out of export.
				JMXChart c = (JMXChart)d;
				startElement("jmx-chart");
				addAttribute("server", c.getServer());
				addAttribute("type", c.getType());
				addAttribute("name", c.getName());
				addAttribute("property", c.getProperty());
				addAttribute("condition", c.getCondition());
				addAttribute("dashboard", c.getDashboard());
				endElement();
			}
			
		}
		
		if (items.indexOf("snmp,") > -1) {
			
			List<DeviceProto.Device> list = snmpDeviceDao.getDevices();
			for (DeviceProto.Device d : list) {
				startElement("snmp");
				addAttribute("category", d.getCategory());
				addAttribute("name", d.getName());
				addAttribute("ip", d.getIp());
				addAttribute("port", d.getPort());
				addAttribute("community", d.getCommunity());
				addAttribute("mib-org", d.getMibOrganization());
				addAttribute("mib-name", d.getMibName());
				addAttribute("version", d.getSnmpVersion());
				addAttribute("auth-username", d.getAuthUsername());
				// Passwords go through addAttributeEnc so they are written encrypted;
				// getDeviceFromRequest decrypts them on import.
				addAttributeEnc("auth-password", d.getAuthPassword());
				addAttribute("auth-proto", d.getAuthProtocol());
				addAttribute("priv-protocol", d.getPrivProtocol());
				addAttributeEnc("priv-password", d.getPrivPassword());
				endElement();
			}
			
		}
		
		if (items.indexOf("snmpd,") > -1) {
			
			List<BaseDashboardChart> charts = dashboardSnmpDao.getAll();
			for (BaseDashboardChart d : charts) {
				// Each chart from dashboardSnmpDao is cast to SnmpChart; the device name written
				// here is what the import uses to look the device up again.
				SnmpChart c = (SnmpChart)d;
				startElement("snmp-chart");
				addAttribute("name", c.getName());
				addAttribute("object-name", c.getObjectName());
				addAttribute("oid", c.getOid());
				addAttribute("dashboard", c.getDashboard());
				endElement();
			}
		}
		
		if (items.indexOf("cipl,") > -1) {
			
			List<CustomIPLocation> ciplList = eumDao.getCustomIPLocations();
			for (CustomIPLocation cipl : ciplList) {
				startElement("cipl");
				addAttribute("fromIP", cipl.getFromIP());
				addAttribute("toIP", cipl.getToIP());
				addAttribute("country", cipl.getCountry());
				addAttribute("state", cipl.getState());
				addAttribute("city", cipl.getCity());
				endElement();
			}
		}
		
		sb.append("</data>");
		
		return sb.toString();
	}
	
	/**
	 * Failures from individual DAO inserts are logged and the loop moves on. Attribute reads in
	 * the btm, synthmonitor, aspect and knom sections sit outside the per-record try, so a missing
	 * attribute or bad number there reaches the outer catch, which prints the trace and skips
	 * every later section and the final refresh.
	 */
	public void importConfig(byte[] bytes, int clientId) {
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so external entities cannot be resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Entity references are also left unexpanded, complementing the DOCTYPE rejection
			// above.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(bytes));
			
			// getElementsByTagName returns matching elements anywhere in the document, in document
			// order.
			NodeList nodes = doc.getElementsByTagName("btm");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				
				BTDefinition definition = new BTDefinition();
				definition.setName(item.getAttributes().getNamedItem("name").getNodeValue());
				// getInt turns a missing or non-numeric SLA into 0 instead of failing.
				definition.setSlaAvg(getInt(item.getAttributes().getNamedItem("slaAvg").getNodeValue()));
				definition.setSlaMax(getInt(item.getAttributes().getNamedItem("slaMax").getNodeValue()));
				definition.setType(item.getAttributes().getNamedItem("type").getNodeValue());
				
				// Only patterns matching the definition type are read: "Web" reads uripattern
				// children, any other type reads javapattern children, and the other kind is
				// ignored even if present.
				if (definition.getType().equals("Web")) {
					NodeList uriList = item.getElementsByTagName("uripattern");
					for (int j=0; j<uriList.getLength(); j++) {
						
						Element uri = (Element) uriList.item(j);
						BTDefinition.URIPattern pattern = new BTDefinition.URIPattern();
						pattern.setUri(uri.getAttributes().getNamedItem("uri").getNodeValue());
						pattern.setParameters(uri.getAttributes().getNamedItem("parameters").getNodeValue());
						definition.addPattern(pattern);
					}
				}
				else {
					NodeList uriList = item.getElementsByTagName("javapattern");
					for (int j=0; j<uriList.getLength(); j++) {
						Element uri = (Element) uriList.item(j);
						BTDefinition.JavaPattern pattern = new BTDefinition.JavaPattern();
						pattern.setClassName(uri.getAttributes().getNamedItem("className").getNodeValue());
						pattern.setMethodName(uri.getAttributes().getNamedItem("methodName").getNodeValue());
						definition.addPattern(pattern);
					}
				}
				
				try {
					businessTxnDao.insertUpdate(definition);
				}
				catch (Exception e) {
					Log.error("Error importing BTM config", e);
				}
				
			}
			
			nodes = doc.getElementsByTagName("synthmonitor");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				MonitorConfig c = new MonitorConfig();
				c.setId(item.getAttributes().getNamedItem("id").getNodeValue());
				c.setUserId(item.getAttributes().getNamedItem("user_id").getNodeValue());
				c.setName(item.getAttributes().getNamedItem("name").getNodeValue());
				c.setType(item.getAttributes().getNamedItem("type").getNodeValue());
				c.setSettings(item.getAttributes().getNamedItem("settings").getNodeValue());
				c.setSchedule(item.getAttributes().getNamedItem("schedule").getNodeValue());
				c.setGroup(item.getAttributes().getNamedItem("group").getNodeValue());
				// Unlike the btm SLAs, sla_max is parsed with Integer.parseInt, so an empty or
				// non-numeric value throws to the outer handler.
				c.setSlaMax(Integer.parseInt(item.getAttributes().getNamedItem("sla_max").getNodeValue()));
				
				try {
					monitorConfigDao.insert(c, true, false);
				}
				catch (Exception e) {
					Log.error("Error importing synthetic monitor config", e);
				}
				
			}
			
			nodes = doc.getElementsByTagName("aspect");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				ApplicareAspect a = new ApplicareAspect();
				a.setName(item.getAttributes().getNamedItem("name").getNodeValue());
				a.setType(item.getAttributes().getNamedItem("type").getNodeValue());
				a.setDefinition(item.getAttributes().getNamedItem("definition").getNodeValue());
				
				try {
					aspectDao.insert(a);
				}
				catch (Exception e) {
					Log.error("Error importing remote method config", e);
				}
			}
			
			nodes = doc.getElementsByTagName("knom");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				
				RuleDef r = new RuleDef(item.getAttributes().getNamedItem("definition").getNodeValue());
				r.setMetaData("agentType", item.getAttributes().getNamedItem("agentType").getNodeValue());
				
				try {
					knomDao.insert(r);
				}
				catch (Exception e) {
					Log.error("Error importing Knom", e);
				}
			}
			
			nodes = doc.getElementsByTagName("jmx-chart");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				try {
					String server = item.getAttributes().getNamedItem("server").getNodeValue();
					// A chart is imported only when ServerRuntimeService knows the named server;
					// otherwise it is skipped without logging.
					if (ServerRuntimeService.getInstance().getServer(server) != null) {
						String type = item.getAttributes().getNamedItem("type").getNodeValue();
						String name = item.getAttributes().getNamedItem("name").getNodeValue();
						String property = item.getAttributes().getNamedItem("property").getNodeValue();
						String condition = item.getAttributes().getNamedItem("condition").getNodeValue();
						String dashboard = item.getAttributes().getNamedItem("dashboard").getNodeValue();
						
						dashboardJmxDao.insert(server, type, name, property, condition, dashboard);
					}
				}
				catch (Exception e) {
					Log.error("Error importing JMX custom dashboards", e);
				}
				
			}
			
			// Devices are imported before snmp-chart elements so the lookup by device name below
			// can find devices inserted in this same import.
			nodes = doc.getElementsByTagName("snmp");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				try {
					DeviceProto.Device d = getDeviceFromRequest(item);
					snmpDeviceDao.insert(d);
				}
				catch (Exception e) {
					Log.error("Error importing SNMP Device", e);
				}
				
			}
			
			nodes =  doc.getElementsByTagName("snmp-chart");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				try {
					String name = item.getAttributes().getNamedItem("name").getNodeValue();
					String objectName = item.getAttributes().getNamedItem("object-name").getNodeValue();
					String oid = item.getAttributes().getNamedItem("oid").getNodeValue();
					String dashboard = item.getAttributes().getNamedItem("dashboard").getNodeValue();
					
					// Charts whose device name does not resolve are skipped; a found chart is
					// stored against dev.getRl().
					DeviceProto.Device dev = snmpDeviceDao.getDevice(name);
					if (dev != null) {
						dashboardSnmpDao.insert(dev.getRl(), objectName, oid, dashboard);
					}
				}
				catch (Exception e) {
					Log.error("Error importing SNMP custom dashboards", e);
				}
				
			}
			
			nodes =  doc.getElementsByTagName("cipl");
			for (int i=0; i<nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				try {
					// A malformed fromIP or toIP throws NumberFormatException, which skips only
					// this entry.
					long fromIP = Long.parseLong(item.getAttributes().getNamedItem("fromIP").getNodeValue());
					long toIP = Long.parseLong(item.getAttributes().getNamedItem("toIP").getNodeValue());
					String country = item.getAttributes().getNamedItem("country").getNodeValue();
					String state = item.getAttributes().getNamedItem("state").getNodeValue();
					String city = item.getAttributes().getNamedItem("city").getNodeValue();
					
					CustomIPLocation cipl = new CustomIPLocation(fromIP, toIP, country, state, city);
					eumDao.setCustomIPLocation(cipl);
				}
				catch (Exception e) {
					Log.error("Error importing custom ip locations", e);
				}
			}
			
			
			// Reached only when no exception escaped the sections above.
			ApplicareProfilingManager.getInstance().updateJavaTxnDefinition(clientId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Any missing attribute or decryption failure throws here and is caught per device by
	 * importConfig, so one bad device does not stop the rest.
	 */
	private DeviceProto.Device getDeviceFromRequest(Element item) throws Exception {
		// Any version containing "2" counts as v2c: "2c" gives true, while "3", and also "1", give
		// false and are treated as version 3.
		boolean isV2 = item.getAttributes().getNamedItem("version").getNodeValue().indexOf("2") > -1;
		
		DeviceProto.Device.Builder builder = DeviceProto.Device.newBuilder()
			.setCategory(item.getAttributes().getNamedItem("category").getNodeValue())
			.setName(item.getAttributes().getNamedItem("name").getNodeValue())
			.setIp(item.getAttributes().getNamedItem("ip").getNodeValue())
			.setPort(Integer.parseInt(item.getAttributes().getNamedItem("port").getNodeValue()))
			.setMibOrganization(item.getAttributes().getNamedItem("mib-org").getNodeValue())
			.setMibName(item.getAttributes().getNamedItem("mib-name").getNodeValue())
			.setSnmpVersion(isV2?"2c":"3");
		
		// v2c devices take only the community string; v3 devices take the username, decrypted auth
		// password and auth protocol instead.
		if (isV2) {
			builder.setCommunity(item.getAttributes().getNamedItem("community").getNodeValue());
		}
		else {
			builder.setAuthUsername(item.getAttributes().getNamedItem("auth-username").getNodeValue());
			builder.setAuthPassword(Decrypter.decryptString(item.getAttributes().getNamedItem("auth-password").getNodeValue()));
			builder.setAuthProtocol(item.getAttributes().getNamedItem("auth-proto").getNodeValue());
		}
		
		// Privacy settings are applied only when priv-protocol is non-empty, e.g. "" skips both
		// priv-protocol and priv-password.
		boolean isEncryption = item.getAttributes().getNamedItem("priv-protocol").getNodeValue().length() > 0;
		if (isEncryption) {
			builder.setPrivProtocol(item.getAttributes().getNamedItem("priv-protocol").getNodeValue());
			builder.setPrivPassword(Decrypter.decryptString(item.getAttributes().getNamedItem("priv-password").getNodeValue()));
		}
		
		return builder.build();
	}

	/**
	 * ind is raised before indenting, so a btm at depth 1 gets four spaces and a nested
	 * javapattern at depth 2 gets eight.
	 */
	private void startElement(String e) {
		ind++;
		for (int i=0; i<ind; i++) sb.append("    ");
		sb.append("<").append(StringEscapeUtils.escapeXml(e));
	}
	
	/**
	 * Ends an opening tag that will have children; it must be paired with endElement(String)
	 * rather than endElement().
	 */
	private void closeTag() {
		sb.append(">\n");
	}
	
	/**
	 * Indentation is written before ind drops, so the closing tag lines up with its opening tag:
	 * closing btm at depth 1 writes four spaces, then ind returns to 0.
	 */
	private void endElement(String e) {
		for (int i=0; i<ind; i++) sb.append("    ");
		ind--;
		sb.append("</").append(StringEscapeUtils.escapeXml(e)).append(">\n");
	}
	
	/**
	 * Self-closes the open tag on the same line, so no indentation is written; the decrement keeps
	 * ind balanced with startElement.
	 */
	private void endElement() {
		ind--;
		sb.append("/>\n");
	}
	
	/**
	 * A long is turned into its decimal text, e.g. 250 becomes "250", then escaped like any
	 * string.
	 */
	private void addAttribute(String attr, long value) {
		addAttribute(attr, value+"");
	}
	
	/**
	 * Null and empty values pass through unencrypted; if encryption throws, the error is logged
	 * and the attribute is not written at all.
	 */
	private void addAttributeEnc(String attr, String value) {
		try {
			addAttribute(attr, value == null || value.length() == 0 ? value : Encrypter.encryptString(value));
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to encrypt value while exporting", e);
		}
	}
	
	/**
	 * Null becomes an empty string, so the attribute is always present for import to read. Name
	 * and value are XML-escaped so quotes and ampersands in values survive the round trip. Each
	 * attribute gets a leading and trailing space, which XML ignores.
	 */
	private void addAttribute(String attr, String value) {
		sb.append(" ").append(StringEscapeUtils.escapeXml(attr))
			.append("=\"").append(StringEscapeUtils.escapeXml(value==null ? "" : value))
			.append("\" ");
	}
	
	/**
	 * Prints an export for client 0 to standard output; its token list has no "cipl,", so custom
	 * IP locations are left out.
	 */
	public static void main(String args[]) {
		ExportConfigService service = new ExportConfigService();
		String ex = service.export("btm,rmt,syn,knoms,jmx,snmp,snmpd,", 0);
		System.out.println(ex);
	}
	
	/**
	 * Null or non-integer text yields 0: "300" gives 300, "12x" gives 0.
	 */
	private int getInt(String s) {
		if (s == null) return 0;
		
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

}
