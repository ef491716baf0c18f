/*
 * Keeps the master aop.xml under the aop/all/META-INF directory of a home path taken from a system
 * property, reading, replacing or deleting it, and parses it into an AopConfig. A single instance
 * is built at class load and snapshots the file once; getCurrentMasterConfig and getConfiguration
 * reread it on every call. saveMasterConfig clears the static cachedConfig, so the next
 * getCachedConfiguration parses the new content. Parsing walks every element in document order and
 * fills aspects, server lists, transaction-tracing settings, HTTP tags and IP sets.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.shared.domain.AspectConfig;
import com.telmezo.aop.shared.domain.TxnTraceConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApplicareAopConfigManager {

	private static String arcHome = System.getProperty("telmezo_home");
	private static String masterFileDir = arcHome + "/aop/all/META-INF";
	private static String masterFileName = masterFileDir + "/aop.xml";
	/**
	 * Declared after the path fields because static initializers run in textual order and the
	 * constructor reads masterFileName.
	 */
	private static ApplicareAopConfigManager instance = new ApplicareAopConfigManager();
	/**
	 * Static and filled lazily; shared by all callers and reset only by saveMasterConfig.
	 */
	private static AopConfig cachedConfig;

	/**
	 * Snapshot taken once in the constructor; it does not follow later saves, unlike
	 * getCurrentMasterConfig.
	 */
	private String masterConfig = "";

	private ApplicareAopConfigManager() {
		masterConfig = readFile(masterFileName);
	}

	public static ApplicareAopConfigManager getInstance() {
		return instance;
	}

	public String getMasterConfig() {
		return masterConfig;
	}

	public String getCurrentMasterConfig() {
		return readFile(masterFileName);
	}

	/**
	 * Blank content deletes an existing file; content equal to the current file after trimming, or
	 * lacking the root start tag checked below, returns without writing anything.
	 */
	public void saveMasterConfig(String conf) throws Exception {
		// clear up the cached config.
		cachedConfig = null;

		File file = new File(masterFileName);

		// When conf is blank and no file exists, the flow continues and returns at the equality
		// check, since the missing file reads as "".
		if ("".equals(conf.trim()) && file.exists()) {
			if (!file.delete()) {
				throw new Exception("Failed to delete aop.xml");
			} else {
				cachedConfig = null;
				return;
			}
		}

		File dir = new File(masterFileDir);

		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new Exception("Failed to create directory "
						+ dir.getAbsolutePath());
			}
		}

		// Both sides are trimmed, so whitespace at the ends alone never counts as a change.
		if (conf.trim().equals(getCurrentMasterConfig().trim())) {
			return;
		}

		if (conf.indexOf("<applicare>") == -1) {
			return;
		}

		PrintWriter writer = null;

		try {
			// FileOutputStream truncates the existing file before the trimmed content is written.
			writer = new PrintWriter(new FileOutputStream(file));
			writer.write(conf.trim());
		} catch (FileNotFoundException e) {
			throw new Exception(
					"Failed to create the profiling deployment file: "
							+ file.getAbsolutePath());
		} finally {
			if (writer != null) {
				writer.close();
			}
			cachedConfig = null;
		}
	}

	/**
	 * Each line comes back ending in "\n"; a missing file or any read error gives "" instead of
	 * throwing.
	 */
	private String readFile(String fileName) {
		File file = new File(fileName);

		if (file.exists()) {
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(file));

				String line = null;
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}

				return sb.toString();
			} catch (Exception e) {

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return "";
	}

	/**
	 * An aspect is deployed on a server when the global aspect list names it and the server is
	 * listed under servers, or when the server's own aspect list names it.
	 */
	public boolean isDeployed(String serverName, String aspectName) {
		AopConfig config = getCachedConfiguration();
		if (config.getAspects() != null && config.getServers() != null && config.getServers().contains(serverName)) {
			for (AspectConfig aspect : config.getAspects()) {
				if (aspectName.equals(aspect.getName())) {
					return true;
				}
			}
		}
		List<AspectConfig> own = config.getServerSpecificAspects(serverName);
		if (own != null) {
			for (AspectConfig aspect : own) {
				if (aspectName.equals(aspect.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Not synchronized, so concurrent first calls may each parse the file; each getConfiguration
	 * call builds a fresh object.
	 */
	public AopConfig getCachedConfiguration() {
		if (cachedConfig == null) {
			cachedConfig = getConfiguration();
		}

		return cachedConfig;
	}

	/**
	 * Always returns an AopConfig: if the file is empty or any step throws, the outer catch keeps
	 * whatever was gathered so far. A missing required attribute makes getNamedItem return null
	 * and the following getNodeValue throw, which ends the walk at that element.
	 */
	public AopConfig getConfiguration() {
		List<AspectConfig> configs = new ArrayList<AspectConfig>();
		List<String> servers = new ArrayList<String>();
		List<String> intelliTraceApps = new ArrayList<String>();
		Map<String, String> httpCustTags = new HashMap<String, String>();
		Set<String> remoteServerIps = new HashSet<String>();
		Set<String> trackedServerIps = new HashSet<String>();
		Map<String, TxnTraceConfig> customTxnConfigs = new HashMap<String, TxnTraceConfig>();

		AopConfig aopConfig = new AopConfig();

		TxnTraceConfig traceConfig = new TxnTraceConfig();

		// Attached before parsing and filled in place, so partial results survive an exception;
		// the lists are attached only after the walk.
		aopConfig.setTxnTraceConfig(traceConfig);
		aopConfig.setHttpCustTags(httpCustTags);
		aopConfig.setRemoteServerIps(remoteServerIps);
		aopConfig.setTrackedServerIps(trackedServerIps);
		aopConfig.setCustomTxnConfigs(customTxnConfigs);

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or fetch external DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			// Reads the file fresh rather than using the constructor's snapshot.
			String configXml = getInstance().getCurrentMasterConfig();
			if (configXml == null || configXml.trim().length() == 0) {
				throw new Exception("No aop.xml file");
			}

			// getBytes encodes with the platform default charset.
			Document doc = db.parse(new ByteArrayInputStream(configXml
					.getBytes()));

			// "*" lists every element in document order, so one flat loop dispatches on the tag
			// name regardless of nesting.
			NodeList list = doc.getElementsByTagName("*");

			// Carries across iterations: txn-* elements are used only when a txn-monitoring
			// element earlier in the document set mode 1.
			int txnmode = 0;

			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);

				if (node.getNodeName().equals("aspect")
						|| node.getNodeName().equals("concrete-aspect")) {
					AspectConfig config = new AspectConfig();

					config.setName(node.getAttributes().getNamedItem("name")
							.getNodeValue());

					NodeList children = node.getChildNodes();

					for (int j = 0; j < children.getLength(); j++) {
						Node child = children.item(j);
						if ("pointcut".equals(child.getNodeName()))
							config.setExpression(child.getAttributes()
									.getNamedItem("expression").getNodeValue());
						else if ("data".equals(child.getNodeName()))
							config.getData().put(
									child.getAttributes().getNamedItem("name")
											.getNodeValue(),
									child.getAttributes()
											.getNamedItem("value")
											.getNodeValue());
					}

					// Aspects directly under "aspects" are global; any other parent is treated as
					// a server entry whose name attribute keys the aspect. The perserver flag ends
					// up reflecting the last aspect seen.
					if ("aspects".equals(node.getParentNode().getNodeName())) {
						aopConfig.setPerserver(false);
						configs.add(config);
					} else {
						aopConfig.setPerserver(true);
						aopConfig.addServerSpecific(node.getParentNode()
								.getAttributes().getNamedItem("name")
								.getNodeValue(), config);
					}
				} else if (node.getNodeName().equals("server")) {
					// Only direct children of "servers" are listed, so server elements used as
					// parents of per-server aspects are not.
					if ("servers".equals(node.getParentNode().getNodeName()))
						servers.add(node.getAttributes().getNamedItem("name")
								.getNodeValue());
				} else if (node.getNodeName().equals("app")) {
					intelliTraceApps.add(node.getAttributes()
							.getNamedItem("name").getNodeValue());
				} else if (node.getNodeName().equals("txn-monitoring")) {
					// A missing or non-numeric txnmode keeps the previous value, 0 at first, and
					// leaves the AopConfig's txnmode unset.
					try {
						txnmode = Integer.parseInt(node.getAttributes()
								.getNamedItem("txnmode").getNodeValue());
						aopConfig.setTxnmode(txnmode);
					} catch (Throwable e) {

					}
					// Mode 0 takes global tracing settings from this element; Boolean.parseBoolean
					// turns anything other than "true", ignoring case, into false.
					if (txnmode == 0) {

						traceConfig.setMonitoringEnabled(true);

						traceConfig.setTracingEnabled(Boolean
								.parseBoolean(node.getAttributes()
										.getNamedItem("tracing").getNodeValue()));
						traceConfig.setOnlySLAMax(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_sla_max")
								.getNodeValue()));
						traceConfig.setOnlySLAAvg(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_sla_avg")
								.getNodeValue()));
						traceConfig.setOnlySlow(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_slow")
								.getNodeValue()));
						traceConfig.setOnlyFailed(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_failed")
								.getNodeValue()));
						traceConfig.setIgnoreSuccessful(Boolean
								.parseBoolean(node.getAttributes()
										.getNamedItem("ignore_successful")
										.getNodeValue()));
						// slow_time is optional: if absent or not a number the setter is skipped
						// and the trace config keeps its own value.
						try {
							traceConfig.setSlowTime(Double.parseDouble(node
									.getAttributes().getNamedItem("slow_time")
									.getNodeValue()));
						} catch (Throwable e) {
						}
					}
				} else if(node.getNodeName().equals("txn-"+Config.serverName)){
					// In mode 1 the element named after Config.serverName supplies the main trace
					// settings instead of txn-monitoring.
					if(txnmode==1){
						traceConfig.setMonitoringEnabled(true);

						traceConfig.setTracingEnabled(Boolean
								.parseBoolean(node.getAttributes()
										.getNamedItem("tracing").getNodeValue()));
						traceConfig.setOnlySLAMax(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_sla_max")
								.getNodeValue()));
						traceConfig.setOnlySLAAvg(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_sla_avg")
								.getNodeValue()));
						traceConfig.setOnlySlow(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_slow")
								.getNodeValue()));
						traceConfig.setOnlyFailed(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_failed")
								.getNodeValue()));
						traceConfig.setIgnoreSuccessful(Boolean
								.parseBoolean(node.getAttributes()
										.getNamedItem("ignore_successful")
										.getNodeValue()));
						try {
							traceConfig.setSlowTime(Double.parseDouble(node
									.getAttributes().getNamedItem("slow_time")
									.getNodeValue()));
						} catch (Throwable e) {
						}
					}
				} else if(node.getNodeName().startsWith("txn-")){
					// Reached only by txn-* elements other than txn-monitoring and this server's
					// own, which are matched earlier.
					if(txnmode==1){
						// The suffix after "txn-" is the server key, e.g. "txn-node2" gives
						// "node2".
						String serverName = node.getNodeName().substring(4);
						TxnTraceConfig customConfig = new TxnTraceConfig();
						
						customConfig.setMonitoringEnabled(true);

						customConfig.setTracingEnabled(Boolean
								.parseBoolean(node.getAttributes()
										.getNamedItem("tracing").getNodeValue()));
						customConfig.setOnlySLAMax(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_sla_max")
								.getNodeValue()));
						customConfig.setOnlySLAAvg(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_sla_avg")
								.getNodeValue()));
						customConfig.setOnlySlow(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_slow")
								.getNodeValue()));
						customConfig.setOnlyFailed(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("only_failed")
								.getNodeValue()));
						customConfig.setIgnoreSuccessful(Boolean
								.parseBoolean(node.getAttributes()
										.getNamedItem("ignore_successful")
										.getNodeValue()));
						try {
							customConfig.setSlowTime(Double.parseDouble(node
									.getAttributes().getNamedItem("slow_time")
									.getNodeValue()));
						} catch (Throwable e) {
						}
						
						// A repeated element for the same server replaces the earlier entry.
						customTxnConfigs.put(serverName, customConfig);
						
					}
				} else if (node.getNodeName().equals("http-cust-tag")) {
					// Keyed by label, so a duplicate label keeps the last exp.
					httpCustTags.put(
							node.getAttributes().getNamedItem("label")
									.getNodeValue(),
							node.getAttributes().getNamedItem("exp")
									.getNodeValue());
				} else if (node.getNodeName().equals("remote-server-ip")) {
					remoteServerIps.add(node.getAttributes()
							.getNamedItem("value").getNodeValue());
				} else if (node.getNodeName().equals("tracked-server-ip")) {
					// Only IPs listed for this server's name are kept.
					if (node.getAttributes().getNamedItem("server")
							.getNodeValue().equals(Config.serverName)) {
						trackedServerIps.add(node.getAttributes()
								.getNamedItem("ip").getNodeValue());
					}
				}
			}
		} catch (Exception e) {
			// A missing or empty aop.xml only means that nothing is deployed yet.
			if (!"No aop.xml file".equals(e.getMessage())) {
				e.printStackTrace();
			}
		}

		// Set outside the try so a failed parse still yields non-null, possibly partial, lists.
		aopConfig.setAspects(configs);
		aopConfig.setServers(servers);
		aopConfig.setIntelliTraceApps(intelliTraceApps);

		return aopConfig;
	}
}
