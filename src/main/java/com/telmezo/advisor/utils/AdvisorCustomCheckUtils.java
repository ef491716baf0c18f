/*
 * Runs custom knowledge checks for the "Advisor" or "Detector" check area and turns each finding
 * into a row list that is handed to AdvisorDBUtils. MBean checks are listed in an XML file fetched
 * over HTTP from the server and executed through
 * AdvisorCustomCheckServerNativeUtils.getCheckResult. Non-MBean checks are listed in a
 * general-checks XML; each one's jar classpath is resolved to URLs, its class must implement
 * com.telmezo.km.Detect or DetectAndFix, and it is run through CodeExBean. Per-MBean-type row
 * tallies build up in summeryCountMap across every call on the same instance, and
 * nonMbeanCheckCount counts each non-MBean check that is executed.
 */
package com.telmezo.advisor.utils;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.checks.AdvisorUtils;
import com.telmezo.advisor.checks.Check;
import com.telmezo.advisor.checks.CustomCheck;
import com.telmezo.advisor.checks.CustomGeneralCheck;
import com.telmezo.advisor.dynamic.AdvisorReadXMLUtils;
import com.telmezo.advisor.dynamic.ReadXMLChecksFile;
import com.telmezo.advisor.utils.serverdepend.AdvisorCustomCheckServerNativeUtils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;

public class AdvisorCustomCheckUtils implements AdvisorUtilsInterface,
		CustomCheckParameter {

	/**
	 * Reads the non-MBean custom knowledge lists used by both
	 * getGereralCustomChecksRuleRecommendations overloads; the local-context variant reads its
	 * list over HTTP instead.
	 */
	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();

	/**
	 * Copied from the native utils after each MBean pass in the four-argument
	 * getAllChecksRecommendations; stays 0 until that method runs.
	 */
	int examinedAspectsCountOfConfigrationMbean = 0;

	/**
	 * Filled at the same point as the configuration count, so it holds the value from the latest
	 * four-argument run.
	 */
	int examinedAspectsCountOfRuntimeMbean = 0;

	public int getExaminedAspectsCountOfConfigrationMbean() {
		return examinedAspectsCountOfConfigrationMbean;
	}

	/**
	 * Maps an MBean type (or the key "NonMBeanCustomKnoms") to an Integer row count. It is never
	 * cleared, so totals keep growing across repeated runs on one instance.
	 */
	HashMap summeryCountMap = new HashMap();

	/**
	 * Incremented once for each non-MBean check whose detect call returns without an exception,
	 * whether or not it yields a recommendation; never reset.
	 */
	int nonMbeanCheckCount = 0;

	/**
	 * @return non MBean Examined Check count
	 * 
	 */
	public int getNonMBeanExaminedCheckCount() {
		return nonMbeanCheckCount;
	}

	public boolean isCodeExecuterPresent() {
		return codeExecuterPresent;
	}

	IOUtils ioUtils = new IOUtils();

	AdvisorUtils advisorUtils = new AdvisorUtils();

	/**
	 * Runs the MBean checks and keeps the examined-aspect counts that getAllChecksRecommendations
	 * copies into the two count fields.
	 */
	AdvisorCustomCheckServerNativeUtils advisorCustomCheckServerNativeUtils = new AdvisorCustomCheckServerNativeUtils();

	/**
	 * Set to true at the start of each non-MBean pass over a non-empty check list; nothing here
	 * sets it to false.
	 */
	private boolean codeExecuterPresent = true;

	private final String filesep = System.getProperty("file.separator");

	/**
	 * @return Set of servers
	 */
	public Set getServers() {
		return servers;
	}

	/**
	 * @param servers
	 *            the servers Set to set
	 */
	public void setServers(Set servers) {
		this.servers = servers;
	}

	/***
	 * Set servers of instance
	 * */
	private Set servers = null;

	/**
	 * Returns a new empty map on each call; none of the arguments are read.
	 */
	public HashMap getAllChecksRecommendationsWorking(String checkArea,
			com.telmezo.wltune.WLTuneEngine wltuneengine, Timestamp dateTime,
			Set serverSet) {
		return new HashMap();

	}

	/***
	 * @param checkArea
	 *            The checkArea as advisor or detector on runtiem
	 * @param wltuneengine
	 *            WL tune engine object
	 * @param dateTime
	 *            Timestamps
	 * @return Returns hashmap contain the check information
	 */
	public HashMap getAllChecksRecommendations(String checkArea,
			com.telmezo.wltune.WLTuneEngine wltuneengine, Timestamp dateTime,
			Set serverSet) {
		int checkRecCount = 0;
		// MBean pass comes first. Each returned row has eight fields: topic, MBean type, MBean
		// name, session id, time, description, server name and the status flag.
		List custRecommendationsList = getCustomMBeanChecksRuleRecommendations(
				checkArea, wltuneengine, dateTime);

		// Read only after the MBean pass, so the copied counts belong to the run that just
		// finished.
		this.examinedAspectsCountOfConfigrationMbean = this.advisorCustomCheckServerNativeUtils
				.getExaminedAspectsOfConfigrationMbean();

		this.examinedAspectsCountOfRuntimeMbean = this.advisorCustomCheckServerNativeUtils
				.getExaminedAspectsOfRuntimeMbean();

		AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();

		// A null list would skip the database hand-off; the MBean method builds its own list and
		// returns it, empty if nothing fired.
		if (custRecommendationsList != null) {
			advisorDBUtils.getAllMBeanChecksRecommendations(checkArea,
					custRecommendationsList);
			checkRecCount = custRecommendationsList.size();
		}

		Set serverNameSet = serverSet;
		String manageServer = ServerRuntimeService.getApplicareServerName();
		InitialContext serverCtx = null;
		int nonMbeanCOunt = 0;
		// Non-MBean checks listed in the HTTP-fetched general-checks XML; each row records the
		// Applicare server name resolved for this instance's own server.
		custRecommendationsList = getLocalContextGereralCustomChecksRuleRecommendations(
				checkArea, wltuneengine, dateTime, manageServer);
		if (custRecommendationsList != null) {
			advisorDBUtils.getAllGeneralChecksRecommendations(checkArea,
					custRecommendationsList);
			nonMbeanCOunt += custRecommendationsList.size();

		}
		// A second non-MBean pass over the list from AdvisorReadXMLUtils; its rows go to the same
		// general-checks store and add to the same count.
		custRecommendationsList = getGereralCustomChecksRuleRecommendations(
				checkArea, wltuneengine, dateTime);
		if (custRecommendationsList != null) {
			advisorDBUtils.getAllGeneralChecksRecommendations(checkArea,
					custRecommendationsList);
			nonMbeanCOunt += custRecommendationsList.size();

		}

		// Both non-MBean passes share one summary entry. With 2 local rows and 1 further row, 3 is
		// added under "NonMBeanCustomKnoms"; when the total is zero, no entry is created or
		// touched.
		if (nonMbeanCOunt > 0) {
			upDateMBeanTypeCount("NonMBeanCustomKnoms", nonMbeanCOunt);
		}
		checkRecCount += nonMbeanCOunt;
		// Returns the instance's own summeryCountMap rather than a copy, so the caller sees totals
		// from earlier calls and any later updates.
		return summeryCountMap;
	}

	/***
	 * @param checkArea
	 *            The checkArea as advisor or detector on runtiem
	 * @param wltuneengine
	 *            WL tune engine object
	 * @param dateTime
	 *            Timestamps
	 * @return Returns the check count
	 */
	@Override
	public int getAllChecksRecommendations(String checkArea,
			com.telmezo.wltune.WLTuneEngine wltuneengine, Timestamp dateTime) {
		// MBean-only variant: it skips the non-MBean passes and leaves the examined-aspect fields
		// unchanged, and it returns the number of rows passed to the database.
		int checkRecCount = 0;
		List custRecommendationsList = getCustomMBeanChecksRuleRecommendations(
				checkArea, wltuneengine, dateTime);
		AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
		if (custRecommendationsList != null) {
			advisorDBUtils.getAllMBeanChecksRecommendations(checkArea,
					custRecommendationsList);
			checkRecCount = custRecommendationsList.size();
		}

		return checkRecCount;
	}

	/***
	 * This meyhod is used to get the General type of check recommendations
	 * coming true.
	 * 
	 * @param checkArea
	 *            The checkArea as advisor or detector on runtiem
	 * @param wltuneengine
	 *            WL tune engine object
	 * @param dateTime
	 *            Timestamps
	 * @param serverName
	 *            Instance Name
	 * */
	@Override
	public List getGereralCustomChecksRuleRecommendations(String checkArea,
			com.telmezo.wltune.WLTuneEngine wltuneengine, Timestamp dateTime,
			javax.naming.InitialContext serverCtx, String serverName) {

		List recommendations = new ArrayList();
		int status = 0;
		List data = null;
		List generalCheckList = null;

		// "Advisor" maps to status 1 and "Detector" to status 0, in any letter case. Any other
		// area leaves the list null and yields an empty result, and a null area throws
		// NullPointerException.
		if (checkArea.equalsIgnoreCase("Advisor")) {

			status = 1;

			generalCheckList = advisorReadXMLUtils
					.readAdvisorNonMbeanCustomKnowledgeXML();
		} else if (checkArea.equalsIgnoreCase("Detector")) {

			status = 0;
			generalCheckList = advisorReadXMLUtils
					.readDetectorNonMbeanCustomKnowledgeXML();
		}

		String checkName = null;
		String checkTopic = null;
		String className = null;
		String mBeanType = null;
		String jarFileName = null;

		ArrayList checkList = null;
		Check check = null;
		Set types = null;

		Vector vClassPathEntry = null;
		Vector urlVector = new Vector();

		// An empty or missing check list skips all URL building and returns the empty list.
		if (generalCheckList != null && generalCheckList.size() > 0) {

			String filesep = System.getProperty("file.separator");

			String jarFilePath = System.getProperty("telmezo_home") + filesep
					+ "user_lib" + filesep;

			String dowanLoadURL = null;

			dowanLoadURL = ApplicareProperties.get("applicare.serverSSL",
					"http")
					+ "://"
					+ ApplicareProperties.get("applicare.serverIP")
					+ ":"
					+ ApplicareProperties.get("applicare.serverPort");

			StringBuffer dowanLoadURLBuffer = new StringBuffer();

			dowanLoadURLBuffer.append(dowanLoadURL);
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knowledge");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knoms");
			dowanLoadURLBuffer.append("/");

			// Agent Type of check .
			dowanLoadURLBuffer.append(com.telmezo.server.factory.ServiceFactory
					.getAgentType());
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("jars");
			dowanLoadURLBuffer.append("/");

			dowanLoadURL = dowanLoadURLBuffer.toString();

			codeExecuterPresent = true;

			String recommend = null;

			CustomGeneralCheck customGeneralCheck = null;

			for (Iterator iter = generalCheckList.iterator(); iter.hasNext();) {

				customGeneralCheck = (CustomGeneralCheck) iter.next();

				checkName = customGeneralCheck.getRuleName();
				checkTopic = customGeneralCheck.getCheckTopic();
				className = customGeneralCheck.getRuleClassName();
				jarFileName = customGeneralCheck.getRuleJarFileName();

				// Each classpath entry for the check's jar becomes a download URL. With entry
				// "a.jar", the URL is the jar base followed by "a.jar".
				vClassPathEntry = ioUtils.getClassPathEntry(jarFileName);

				urlVector = new Vector();
				for (int index = 0; index < vClassPathEntry.size(); index++)
					urlVector.add(dowanLoadURL
							+ vClassPathEntry.get(index).toString());

				// The class is loaded from the jar URLs and must implement one of the two km
				// interfaces. The DetectAndFix lookup runs only when the Detect test fails.
				if (advisorUtils.isImplementedRightInterface(urlVector,
						className, "com.telmezo.km.Detect")
						|| advisorUtils.isImplementedRightInterface(urlVector,
								className, "com.telmezo.km.DetectAndFix")) {
					if (recommend != null) {
						try {

							List list = new ArrayList();
							list.add(checkTopic);
							list.add(wltuneengine.getSessionID());
							list.add(dateTime);
							list.add(recommend);

							// This overload resolves the server name from its serverName argument,
							// while the three-argument overload uses the no-argument lookup.
							list.add(ServerRuntimeService
									.getApplicareServerName(serverName));
							list.add(new Integer(status));

							recommendations.add(list);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

			return recommendations;
		}

		return recommendations;
	}

	/***
	 * This meyhod is used to get the General type of check recommendations
	 * coming true.
	 * 
	 * @param checkArea
	 *            The checkArea as advisor or detector on runtiem
	 * @param wltuneengine
	 *            WL tune engine object
	 * @param dateTime
	 *            Timestamps
	 * */
	public List getGereralCustomChecksRuleRecommendations(String checkArea,
			com.telmezo.wltune.WLTuneEngine wltuneengine, Timestamp dateTime) {

		List recommendations = new ArrayList();
		int status = 0;
		List data = null;
		List generalCheckList = null;

		if (checkArea.equalsIgnoreCase("Advisor")) {

			status = 1;

			generalCheckList = advisorReadXMLUtils
					.readAdvisorNonMbeanCustomKnowledgeXML();
		} else if (checkArea.equalsIgnoreCase("Detector")) {

			status = 0;
			generalCheckList = advisorReadXMLUtils
					.readDetectorNonMbeanCustomKnowledgeXML();
		}

		String checkName = null;
		String checkTopic = null;
		String className = null;
		String mBeanType = null;
		String jarFileName = null;

		ArrayList checkList = null;
		Check check = null;
		Set types = null;

		Vector vClassPathEntry = null;
		Vector urlVector = new Vector();

		if (generalCheckList != null && generalCheckList.size() > 0) {

			String filesep = System.getProperty("file.separator");

			String jarFilePath = System.getProperty("telmezo_home") + filesep
					+ "user_lib" + filesep;

			String dowanLoadURL = null;

			dowanLoadURL = ApplicareProperties.get("applicare.serverSSL",
					"http")
					+ "://"
					+ ApplicareProperties.get("applicare.serverIP")
					+ ":"
					+ ApplicareProperties.get("applicare.serverPort");

			StringBuffer dowanLoadURLBuffer = new StringBuffer();

			dowanLoadURLBuffer.append(dowanLoadURL);
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knowledge");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knoms");
			dowanLoadURLBuffer.append("/");

			// Agent Type of check .
			dowanLoadURLBuffer.append(com.telmezo.server.factory.ServiceFactory
					.getAgentType());
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("jars");
			dowanLoadURLBuffer.append("/");

			dowanLoadURL = dowanLoadURLBuffer.toString();

			codeExecuterPresent = true;

			String recommend = null;

			CustomGeneralCheck customGeneralCheck = null;

			for (Iterator iter = generalCheckList.iterator(); iter.hasNext();) {

				customGeneralCheck = (CustomGeneralCheck) iter.next();

				checkName = customGeneralCheck.getRuleName();
				checkTopic = customGeneralCheck.getCheckTopic();
				className = customGeneralCheck.getRuleClassName();
				jarFileName = customGeneralCheck.getRuleJarFileName();

				vClassPathEntry = ioUtils.getClassPathEntry(jarFileName);

				urlVector = new Vector();
				for (int index = 0; index < vClassPathEntry.size(); index++)
					urlVector.add(dowanLoadURL
							+ vClassPathEntry.get(index).toString());

				if (advisorUtils.isImplementedRightInterface(urlVector,
						className, "com.telmezo.km.Detect")
						|| advisorUtils.isImplementedRightInterface(urlVector,
								className, "com.telmezo.km.DetectAndFix")) {
					if (recommend != null) {
						try {

							List list = new ArrayList();
							list.add(checkTopic);
							list.add(wltuneengine.getSessionID());
							list.add(dateTime);
							list.add(recommend);

							// Uses the default Applicare server name, because this overload takes
							// no server name argument.
							list.add(ServerRuntimeService
									.getApplicareServerName());
							list.add(new Integer(status));

							recommendations.add(list);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

			return recommendations;
		}

		return recommendations;
	}

	/***
	 * This meyhod is used to get the MBean type of check recommendations coming
	 * true.
	 * 
	 * @param checkArea
	 *            The checkArea as advisor or detector on runtiem
	 * @param wltuneengine
	 *            WL tune engine object
	 * @param dateTime
	 *            Timestamps
	 * */
	@Override
	public List getCustomMBeanChecksRuleRecommendations(String checkArea,
			com.telmezo.wltune.WLTuneEngine wltuneengine, Timestamp dateTime) {

		List recommendations = new ArrayList();
		int status = 0;
		List data = null;
		List generalCheckList = null;
		ReadXMLChecksFile readXMLChecksFile = new ReadXMLChecksFile();

		if (checkArea.equalsIgnoreCase("Advisor")) {

			status = 1;

			String dowanLoadURL = ApplicareProperties.get("applicare.serverSSL",
					"http")
					+ "://"
					+ ApplicareProperties.get("applicare.serverIP")
					+ ":"
					+ ApplicareProperties.get("applicare.serverPort");

			StringBuffer dowanLoadURLBuffer = new StringBuffer();

			dowanLoadURLBuffer.append(dowanLoadURL);
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knowledge");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knoms");
			dowanLoadURLBuffer.append("/");

			// Agent Type of check .
			dowanLoadURLBuffer.append(com.telmezo.server.factory.ServiceFactory
					.getAgentType());
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("xmls");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("Check.xml");

			dowanLoadURL = dowanLoadURLBuffer.toString();

			// Any other check area leaves data null, so the method returns an empty list without
			// running any check.
			data = readXMLChecksFile
					.getCollectionOfChecksByXMLbyURL(dowanLoadURL);

		} else if (checkArea.equalsIgnoreCase("Detector")) {

			status = 0;

			String dowanLoadURL = ApplicareProperties.get("applicare.serverSSL",
					"http")
					+ "://"
					+ ApplicareProperties.get("applicare.serverIP")
					+ ":"
					+ ApplicareProperties.get("applicare.serverPort");

			StringBuffer dowanLoadURLBuffer = new StringBuffer();

			dowanLoadURLBuffer.append(dowanLoadURL);
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knowledge");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knoms");
			dowanLoadURLBuffer.append("/");

			// Agent Type of check .
			dowanLoadURLBuffer.append(com.telmezo.server.factory.ServiceFactory
					.getAgentType());
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("xmls");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("DetectorCheck.xml");

			dowanLoadURL = dowanLoadURLBuffer.toString();

			data = readXMLChecksFile
					.getCollectionOfChecksByXMLbyURL(dowanLoadURL);

		}

		String checkName = null;
		String checkTopic = null;
		String className = null;
		String mBeanType = null;
		String jarFileName = null;

		CustomCheck customCheck = null;

		ArrayList checkList = null;
		Check check = null;
		Set types = null;

		// Each CustomCheck can produce several Check results, one per matching MBean, and each
		// result becomes its own row.
		if (data != null) {
			for (Iterator iter = data.iterator(); iter.hasNext();) {

				customCheck = (CustomCheck) iter.next();

				// Both branches build identical rows; they differ only in the status value written
				// and in the Advisor branch's size log.
				if (status == 0) {
					// Its for Detector

					mBeanType = customCheck.getMBeanType();
					checkName = customCheck.getRuleName();
					checkTopic = customCheck.getCheckTopic();
					className = customCheck.getRuleClassName();
					jarFileName = customCheck.getRuleJarFileName();

					// Runs the check on the server side using its rule name, topic, class, MBean
					// type and jar file.
					checkList = this.advisorCustomCheckServerNativeUtils
							.getCheckResult(checkName, checkTopic, className,
									mBeanType, jarFileName);

					List list = null;

					for (Iterator iters = checkList.iterator(); iters.hasNext();) {
						check = (Check) iters.next();
						list = new ArrayList();
						list.add(check.getTopic());
						list.add(check.getMBeanType());
						list.add(check.getMBeanName());
						list.add(wltuneengine.getSessionID());
						list.add(dateTime);
						list.add(check.getDescription());

						list.add(ServerRuntimeService
								.getApplicareServerName(check.getServerName()));
						list.add(new Integer(status));

						// Adds one to the tally for this row's MBean type, so the summary counts
						// rows and not checks. Three hits on one type add 3.
						upDateMBeanTypeCount(check.getMBeanType());
						recommendations.add(list);
					}

				} else if (status == 1) {

					mBeanType = customCheck.getMBeanType();
					checkName = customCheck.getRuleName();
					checkTopic = customCheck.getCheckTopic();
					className = customCheck.getRuleClassName();
					jarFileName = customCheck.getRuleJarFileName();

					checkList = this.advisorCustomCheckServerNativeUtils
							.getCheckResult(checkName, checkTopic, className,
									mBeanType, jarFileName);
					com.telmezo.utils.Log
							.logMessage("Check List after fire MBean Knom"
									+ checkList.size());
					List list = null;
					for (Iterator iters = checkList.iterator(); iters.hasNext();) {
						check = (Check) iters.next();
						list = new ArrayList();
						list.add(check.getTopic());
						list.add(check.getMBeanType());
						list.add(check.getMBeanName());
						list.add(wltuneengine.getSessionID());
						list.add(dateTime);
						list.add(check.getDescription());
						list.add(ServerRuntimeService
								.getApplicareServerName(check.getServerName()));
						list.add(new Integer(status));
						upDateMBeanTypeCount(check.getMBeanType());
						recommendations.add(list);
					}

				}

			}

			return recommendations;
		}
		return recommendations;
	}

	/**
	 * Adds the given count to the summary entry of the MBean type.
	 * 
	 * @param mBeanType
	 *            key of the summary entry
	 * @param nonMBeanCount
	 *            count to add
	 * */

	public void upDateMBeanTypeCount(String mBeanType, int nonMBeanCount) {

		// The stored value is parsed from its string form, so it must be an Integer or other value
		// whose toString is a decimal int.
		if (summeryCountMap.containsKey(mBeanType)) {

			int count = Integer
					.parseInt(summeryCountMap.get(mBeanType).toString());

			count += nonMBeanCount;

			// Removing before putting has the same effect as a plain put on a HashMap; the key
			// keeps mapping to the new total.
			summeryCountMap.remove(mBeanType);
			summeryCountMap.put(mBeanType, new Integer(count));

		} else {

			// On a new key, the entry starts at the given count. Calling with ("T", 0) therefore
			// creates "T" mapped to 0, and a negative count is stored as is.
			int count = 0;

			count += nonMBeanCount;

			summeryCountMap.put(mBeanType, new Integer(count));

		}

		com.telmezo.utils.Log.logMessage("******************");
		com.telmezo.utils.Log.logMessage(mBeanType);

		com.telmezo.utils.Log.logMessage("summeryCountMap"
				+ summeryCountMap.size());

		com.telmezo.utils.Log.logMessage("******************");

	}

	/**
	 * Increments the summary entry of the MBean type by one.
	 * 
	 * @param mBeanType
	 *            key of the summary entry
	 * */
	public void upDateMBeanTypeCount(String mBeanType) {

		// Same read-add-store cycle as the two-argument form, with a fixed step of one. If "T"
		// maps to 4, it ends at 5; a new key ends at 1.
		if (summeryCountMap.containsKey(mBeanType)) {

			int count = Integer
					.parseInt(summeryCountMap.get(mBeanType).toString());

			com.telmezo.utils.Log.logMessage("******************");

			com.telmezo.utils.Log.logMessage("Already Have");

			com.telmezo.utils.Log.logMessage("Before inctement Count" + count);

			com.telmezo.utils.Log
					.logMessage("summeryCountMap" + count);
			com.telmezo.utils.Log.logMessage("*******Test********");
			count++;
			summeryCountMap.remove(mBeanType);
			summeryCountMap.put(mBeanType, new Integer(count));

			com.telmezo.utils.Log.logMessage("After inctement Count"
					+ summeryCountMap.get(mBeanType).toString());

		} else {

			int count = 0;

			com.telmezo.utils.Log.logMessage("******************");
			com.telmezo.utils.Log.logMessage("First Time ");
			com.telmezo.utils.Log.logMessage("Before inctement Count" + count);

			com.telmezo.utils.Log
					.logMessage("summeryCountMap" + count);

			com.telmezo.utils.Log.logMessage("******************");
			count++;
			summeryCountMap.put(mBeanType, new Integer(count));
			com.telmezo.utils.Log.logMessage("summeryCountMap"
					+ summeryCountMap.get(mBeanType).toString());
		}

		com.telmezo.utils.Log.logMessage("******************");

		com.telmezo.utils.Log.logMessage(mBeanType);

		com.telmezo.utils.Log.logMessage("summeryCountMap"
				+ summeryCountMap.size());

		com.telmezo.utils.Log.logMessage("******************");

	}

	/**
	 * @return examined Aspects Count Of Runtime MBean
	 */
	public int getExaminedAspectsCountOfRuntimeMbean() {
		return examinedAspectsCountOfRuntimeMbean;
	}

	/**
	 * Always returns false; nothing in this class reads or changes an auto-pilot setting.
	 */
	public boolean isAutoPilotFlag() {
		return false;
	}

	/*
	 * Runs the non-MBean checks listed in the general checks XML of the check
	 * area and collects the recommendations they return.
	 */
	public List getLocalContextGereralCustomChecksRuleRecommendations(
			String checkArea, com.telmezo.wltune.WLTuneEngine wltuneengine,
			Timestamp dateTime, String serverName) {

		List recommendations = new ArrayList();
		int status = 0;
		List data = null;
		List<CustomGeneralCheck> generalCheckList = null;
		ReadXMLChecksFile readXMLChecksFile = new ReadXMLChecksFile();

		if (checkArea.equalsIgnoreCase("Advisor")) {

			status = 1;

			String dowanLoadURL = ApplicareProperties.get("applicare.serverSSL",
					"http")
					+ "://"
					+ ApplicareProperties.get("applicare.serverIP")
					+ ":"
					+ ApplicareProperties.get("applicare.serverPort");

			StringBuffer dowanLoadURLBuffer = new StringBuffer();

			dowanLoadURLBuffer.append(dowanLoadURL);
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knowledge");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knoms");
			dowanLoadURLBuffer.append("/");

			dowanLoadURLBuffer.append("xmls");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("AdvisorGeneralChecks.xml");

			dowanLoadURL = dowanLoadURLBuffer.toString();

			generalCheckList = readXMLChecksFile
					.getCollectionOfNonMBeanChecksByXMLbyURL(dowanLoadURL);

		} else if (checkArea.equalsIgnoreCase("Detector")) {

			status = 0;

			String dowanLoadURL = ApplicareProperties.get("applicare.serverSSL",
					"http")
					+ "://"
					+ ApplicareProperties.get("applicare.serverIP")
					+ ":"
					+ ApplicareProperties.get("applicare.serverPort");

			StringBuffer dowanLoadURLBuffer = new StringBuffer();

			dowanLoadURLBuffer.append(dowanLoadURL);
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knowledge");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knoms");
			dowanLoadURLBuffer.append("/");

			dowanLoadURLBuffer.append("xmls");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("DetectorGeneralChecks.xml");

			dowanLoadURL = dowanLoadURLBuffer.toString();

			generalCheckList = readXMLChecksFile
					.getCollectionOfNonMBeanChecksByXMLbyURL(dowanLoadURL);

		}

		String checkName = null;
		String checkTopic = null;
		String className = null;
		String mBeanType = null;
		String jarFileName = null;

		ArrayList checkList = null;
		Check check = null;
		Set types = null;

		Vector urlVector = new Vector();

		// A null or empty list returns the empty recommendations list, and no check is executed or
		// counted.
		if (generalCheckList != null && generalCheckList.size() > 0) {

			String filesep = System.getProperty("file.separator");

			String jarFilePath = System.getProperty("telmezo_home") + filesep
					+ "user_lib" + filesep;

			String dowanLoadURL = null;

			dowanLoadURL = ApplicareProperties.get("applicare.serverSSL",
					"http")
					+ "://"
					+ ApplicareProperties.get("applicare.serverIP")
					+ ":"
					+ ApplicareProperties.get("applicare.serverPort");

			StringBuffer dowanLoadURLBuffer = new StringBuffer();

			dowanLoadURLBuffer.append(dowanLoadURL);
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knowledge");
			dowanLoadURLBuffer.append("/");
			dowanLoadURLBuffer.append("knoms");
			dowanLoadURLBuffer.append("/");

			dowanLoadURLBuffer.append("jars");
			dowanLoadURLBuffer.append("/");

			dowanLoadURL = dowanLoadURLBuffer.toString();

			Vector vClassPathEntry = new Vector();
			CodeExBean codeExBean = null;

			String recommend = null;

			CustomGeneralCheck customGeneralCheck = null;
			String dowanLoadURLTOReadXML = null;

			for (Iterator iter = generalCheckList.iterator(); iter.hasNext();) {

				customGeneralCheck = (CustomGeneralCheck) iter.next();

				checkName = customGeneralCheck.getRuleName();
				checkTopic = customGeneralCheck.getCheckTopic();
				className = customGeneralCheck.getRuleClassName();
				jarFileName = customGeneralCheck.getRuleJarFileName();

				dowanLoadURLTOReadXML = ApplicareProperties.get(
						"applicare.serverSSL", "http")
						+ "://"
						+ ApplicareProperties.get("applicare.serverIP")
						+ ":"
						+ ApplicareProperties.get("applicare.serverPort");

				StringBuffer dowanLoadURLTOReadXMLBuffer = new StringBuffer();

				dowanLoadURLTOReadXMLBuffer.append(dowanLoadURLTOReadXML);
				dowanLoadURLTOReadXMLBuffer.append("/");
				dowanLoadURLTOReadXMLBuffer.append("knowledge");
				dowanLoadURLTOReadXMLBuffer.append("/");
				dowanLoadURLTOReadXMLBuffer.append("knoms");
				dowanLoadURLTOReadXMLBuffer.append("/");
				dowanLoadURLTOReadXMLBuffer.append("classpath");
				dowanLoadURLTOReadXMLBuffer.append("/");
				dowanLoadURLTOReadXMLBuffer.append(className + ".xml");

				dowanLoadURLTOReadXML = dowanLoadURLTOReadXMLBuffer.toString();

				// The listed paths are prefixed with the jar base in their listed order.
				List classPathEntry = readXMLChecksFile
						.getCollectionOfClasspathOfJavaKnom(dowanLoadURLTOReadXML);
				urlVector = new Vector();
				for (Object path : classPathEntry) {
					urlVector.add(dowanLoadURL + path);
				}
				// The check's own jar goes last, after its dependencies, and is added even when
				// the classpath XML lists nothing.
				urlVector.add(dowanLoadURL + jarFileName);

				// A check whose class implements neither interface is skipped: it is not executed,
				// counted or reported.
				if (advisorUtils.isImplementedRightInterface(urlVector,
						className, "com.telmezo.km.Detect")
						|| advisorUtils.isImplementedRightInterface(urlVector,
								className, "com.telmezo.km.DetectAndFix")) {
					try {

						// Runs the class's "detect" method through CodeExBean against the URL
						// list; a null recommendation means the check found nothing to report.
						codeExBean = new CodeExBean();
						codeExBean.setCheckClassName(className);
						codeExBean.setExecuteMethodName("detect");
						codeExBean.setJarURLVector(urlVector);
						recommend = codeExBean.getRecommendation();
						// The counter rises only after the detect call returns, so a throwing
						// check is not counted, while a check that returns null is.
						nonMbeanCheckCount++;

						if (recommend != null) {
							// Row layout for non-MBean checks has six fields: topic, session id,
							// time, recommendation text, server name resolved from serverName, and
							// status.
							List list = new ArrayList();
							list.add(checkTopic);
							list.add(wltuneengine.getSessionID());
							list.add(dateTime);
							list.add(recommend);
							list.add(ServerRuntimeService
									.getApplicareServerName(serverName));
							list.add(new Integer(status));

							recommendations.add(list);
						}
					} catch (Exception e) {
						// A failure in one check is printed and the loop moves on, so one faulty
						// check does not stop the others from running.
						e.printStackTrace();
					}

				}

			}

			return recommendations;
		}

		return recommendations;

	}

}
