/*
 * Runs one diagnostic pass over the current or a named server and stores what it finds. A
 * constructor drives the pass in a fixed order: custom checks, then stored rules ("knoms"), then
 * one summary row. The threshold checks (doDetection) are public and called separately. All steps
 * add to the shared mbeanCount and problemCount and record per-type problem counts in
 * mBeanCountMap. Every stored row carries the session ID and the timestamp dt taken when the
 * instance was built.
 */
package com.telmezo.detection;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.utils.AdvisorCustomCheckUtils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.detection.dao.DetectorDao;
import com.telmezo.detection.dao.DetectorDaoImpl;
import com.telmezo.knoms.dao.KnomDao;
import com.telmezo.knoms.dao.KnomDaoImpl;
import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.knoms.domain.RuleResult;
import com.telmezo.knoms.runner.RuleRunnerFactory;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.wltune.WLTuneDAOImpl;
import com.telmezo.wltune.WLTuneEngine;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

public class  Detector {
	/**
	 * Trigger codes. Callers pass VALUE_LOW or VALUE_HIGH as trig to doDetection, and the matching
	 * value is stored with each problem row through insertProblem.
	 */
	public final static int VALUE_LOW  = 0;
	public final static int VALUE_HIGH = 1;
	public final static int VALUE_NOT_IN_DESIRED_RANGE = 2;
	public final static int FIRST_HIGH = 3;
	public final static int FIRST_LOW = 4;
	/**
	 * Must stay declared above typesSet, because field initializers run in textual order and
	 * typesSet is loaded through this DAO when the instance is created.
	 */
	DetectorDao detectorDao = new DetectorDaoImpl();
	/**
	 * Supplies the session ID (string and long forms) written into every detector, rule-result and
	 * summary row.
	 */
	WLTuneEngine wltuneengine = WLTuneEngine.getInstance();
	String serverName = null;
	MySQLUtils msu = new MySQLUtils();
	String dbVendor ="";
	String message = " ";
	/**
	 * Set once per instance in the constructor, so every row written during one pass shares the
	 * same timestamp.
	 */
	Timestamp dt =null;
	AdvisorCustomCheckUtils advisorCustomCheckUtils=null;
	/**
	 * Cache of runtime types already known to the store. checkType consults it and adds each type
	 * it registers, so each new type is set up at most once per instance.
	 */
	Set<String> typesSet = detectorDao.getAllPersistedTypeSet();
	/**
	 * Count of examined aspects. Custom checks, rule results and matched MBeans from doDetection
	 * all add to it, and insertDomainInfo stores the total as check_points.
	 */
	int mbeanCount =0;
	/**
	 * Count of problems actually recorded: custom-check totals, rule rows, and successful
	 * insertProblem calls. insertDomainInfo stores it as problem_count.
	 */
	int problemCount= 0 ;
	public int getExaminedAspectsCount() {
		return mbeanCount;
	}
	public int getProblemCount() {
		return problemCount;
	}
	
	/**
	 * Starts true and is replaced by the custom-check utility's answer once
	 * fireDetectorCustomKnowledge has run.
	 */
	private boolean codeExecuterPresent = true;
	public boolean isCodeExecuterPresent(){
		return codeExecuterPresent;
	}
	/**
	 * Servers this pass covers. It is passed to the custom checks, and fireKnoms runs every
	 * deployed rule once per entry.
	 */
	Set serverNameSet = new HashSet();

	WLTuneDAOImpl wlTuneDAOImpl = new WLTuneDAOImpl();
	/**
	 * JMX access used to list MBeans by pattern, read attributes and resolve MBean names in the
	 * detection and registration code.
	 */
	MBeanService service = ServiceFactory.getMBeanService();
	/**
	 * deallocating memory
	 */
	public void setNullTOObjects(){
		// Call this only once the instance is no longer used, because checkType,
		// upDateMBeanTypeCount, insertProblem and insertDomainInfo all dereference these fields.
		wltuneengine = null;
		msu = null;
		dbVendor = null;
		message = null;
		dt =null;
		advisorCustomCheckUtils=null;
		typesSet = null;
		serverNameSet = null;
		mBeanCountMap = null;
	}
	/**
	 * Runs a full pass for the server this code runs in, using the configured database vendor.
	 */
	public Detector() {
		DateParserUtil dateParserUtil = new DateParserUtil();
		// Taken before any step runs, so custom checks, rule rows, detector rows and the summary
		// row all carry this one timestamp.
		dt = dateParserUtil.getTimestamp(System.currentTimeMillis());
		dbVendor =ApplicareProperties.get("applicare.dbVendor");
		
		// The set holds only the current server's name, so the loop below runs detection exactly
		// once.
		Set<String> actServers = new HashSet<String>();
		actServers.add(ServerRuntimeService.getCurrentServerName());
		serverNameSet.add(ServerRuntimeService.getCurrentServerName());
		Iterator iter = actServers.iterator();
		while (iter.hasNext()) {
			serverName = (String) iter.next();
			try{
			detection(serverName);
			}
			catch(Exception e){
				Log.logMessage("Exception while running the Detector for "+serverName,Log.ERROR);
				Log.logMessage("Exception while running the Detector for "+serverName+e.getMessage(),Log.ERROR);
				Log.logMessage("Exception while running the Detector for "+serverName+e.getCause(),Log.ERROR);
			}
		}
		// Each step has its own try block, so a failure in one is logged and the later steps still
		// run. The summary insert must come last, because it records the counts the earlier steps
		// built up.
		try {
			fireDetectorCustomKnowledge();
		} catch (Exception e) {
			Log.error("Exception while running java knoms for Detector "+serverName,e);
		}
		try {
			fireKnoms();
		} catch (Exception e) {
			Log.error("Exception while running visual knoms for Detector "+serverName,e);
		}
		try {
			insertDomainInfo();
		} catch (Exception e) {
			Log.error("Exception while inserting domain info for  Detector "+serverName,e);
		}
		actServers.clear();
		actServers=null;
	}
	/**
	 * Same pass as the no-argument constructor, but aimed at the given server name. It does not
	 * read the dbVendor property into the field.
	 */
	public Detector(String serverName) {
		
		Log.logInternalMessage("Inside Detector beginning. Checking License");
	
		Log.logInternalMessage("Inside Detector beginning. License checked");
		DateParserUtil dateParserUtil = new DateParserUtil();
		dt = dateParserUtil.getTimestamp(System.currentTimeMillis());

		// Both the set used by the custom checks and rules and the field used by the problem
		// inserts get the given name.
		serverNameSet.add(serverName);
		this.serverName = serverName;
		Log.logInternalMessage("Inside Detector beginning. Calling Detection");
		try{
			
		detection(serverName);
		}catch (Exception e) {
			Log.error("Exception while running the Detector for "+serverName,e);
		}
		Log.logInternalMessage("Inside Detector beginning. Detection Called");
		Log.logMessage("Inside Detector KM beginning. Calling Detection");
		try {
			fireDetectorCustomKnowledge();
		} catch (Exception e) {
			Log.error("Exception while running java knoms for Detector "+serverName,e);
		}
		try {
			fireKnoms();
		} catch (Exception e) {
			Log.error("Exception while running visual knoms for Detector "+serverName,e);
		}
		try {
			insertDomainInfo();
		} catch (Exception e) {
			Log.error("Exception while inserting domain info for  Detector "+serverName,e);
		}
		  Log.logMessage("Inside Detector KM beginning. Detection Called");
	}
	
	/**
	 * Records serverName, which insertProblem and the recommendation text use later. Apart from
	 * logging, its only other step is sendByMail.
	 */
	public void detection(String serverName) {
		Log.logInternalMessage("Inside Detector");
		this.serverName = serverName;

		Log.logMessage("serverName " + serverName);
		Log.logInternalMessage("Inside Detector 2");

		String beanType = null;
		sendByMail();
		
	}

	public void sendByMail() {

	}
	
	/**
	 * Runs the custom checks for "Detector" and folds their results into this instance's totals.
	 */
	private void fireDetectorCustomKnowledge(){
		 advisorCustomCheckUtils = new AdvisorCustomCheckUtils();
		int customKnowledgeCount=0;
				
		// The result maps each type name to a problem count. Both are read back through toString,
		// so each value must be an integer string or an Integer.
		HashMap customChecksMap =advisorCustomCheckUtils.getAllChecksRecommendations("Detector",wltuneengine,dt,serverNameSet);
		
		 Log.logMessage("ProblemCount "+problemCount);
		
		Set mbeanTypes = customChecksMap.keySet();
		String mbeanType=null;
		Iterator keyIterator = mbeanTypes.iterator();
		while(keyIterator.hasNext()){
			mbeanType =keyIterator.next().toString();
			// Worked example: a map of {A=2, B=3} gives customKnowledgeCount 5. Each type's count
			// is also added to mBeanCountMap.
			customKnowledgeCount =customKnowledgeCount+Integer.parseInt(customChecksMap.get(mbeanType).toString());
			
			upDateMBeanTypeCount(mbeanType,Integer.parseInt(customChecksMap.get(mbeanType).toString()));
		}
		// problemCount grows by the summed problem counts only, while mbeanCount below grows by
		// the examined-aspect totals the utility reports.
		problemCount=problemCount+customKnowledgeCount;
		codeExecuterPresent=advisorCustomCheckUtils.isCodeExecuterPresent(); 
		// Sums the runtime MBean, configuration MBean and non-MBean examined counts reported by
		// the utility after the run.
		mbeanCount =mbeanCount+ advisorCustomCheckUtils.getExaminedAspectsCountOfRuntimeMbean()+advisorCustomCheckUtils.getExaminedAspectsCountOfConfigrationMbean()+advisorCustomCheckUtils.getNonMBeanExaminedCheckCount();
		
		mbeanTypes.clear();
		mbeanTypes=null;
	}
	/**
	 * Adds new_count to the running problem count for mBeanType in mBeanCountMap. Worked example:
	 * a stored 2 plus new_count 3 leaves 5, and an absent type is stored as new_count.
	 */
	public  void upDateMBeanTypeCount(String mBeanType, int new_count) {

		Log.logMessage("Calling upDateMBeanTypeCount for mbean type " + mBeanType);
		if (this.mBeanCountMap.containsKey(mBeanType)) {
			Log.logMessage("already have "+mBeanType);
			// Parses the stored value through toString, so every value in the map must be an
			// integer.
			int count = Integer.parseInt(this.mBeanCountMap.get(mBeanType).toString());
			count = count+new_count;
			this.mBeanCountMap.remove(mBeanType);
			this.mBeanCountMap.put(mBeanType, new Integer(count));
		} else {
			Log.logMessage("No  have "+mBeanType);
			int count=0;
			    count = count+new_count;
			    Log.logMessage("And putting ti mBeanCountMap  have "+mBeanType);
				this.mBeanCountMap.put(mBeanType, new Integer(count));
		}

	}
	
	/**
	 * Static, so one DAO is shared by every Detector instance.
	 */
	private static KnomDao knomDao = new KnomDaoImpl();
	/**
	 * Runs every deployed stored rule against every server in serverNameSet and saves each
	 * non-null result as a recommendation row.
	 */
	private void fireKnoms() {
		Log.logMessage("Running new Knoms....", Log.DEBUG);
		AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
		// The rule list is loaded once and reused for every server. Each rule object is changed in
		// place below.
		List<RuleDef> rules = knomDao.getDetectorRules();
		Log.logMessage("No. of Detector Knoms.... " + rules.size(), Log.DEBUG);
		Iterator serverIterator = serverNameSet.iterator();
		while (serverIterator.hasNext()){
		String server = (String) serverIterator.next();
		for (RuleDef def : rules) {
			// Only rules whose "deploy" metadata is exactly the string "1" run. A missing value
			// also leads to a skip.
			if (!"1".equals(def.getMetaData("deploy"))){
				Log.logMessage("Skipping undeployed knom " + def.getMetaData("title"), Log.DEBUG);
				continue;
			}
			Log.logMessage("Running knom " + def.getMetaData("title")+" for server "+server, Log.DEBUG);
			// Overwrites the same RuleDef's "server" metadata on each server pass, so the runner
			// always sees the server of the current iteration.
			def.setMetaData("server", server);
			try{
			// A failure in one rule, including a null result list, is caught below and logged, and
			// the loop moves on to the next rule.
			List<RuleResult> results = RuleRunnerFactory.runRule(def);
			Log.logMessage("Result count " + results.size(), Log.DEBUG);
			// Every result counts as an examined aspect, even one with a null result that produces
			// no row.
			mbeanCount += results.size();
			List<List<Object>> dbRows = new ArrayList<List<Object>>();
			for (RuleResult ruleResult : results) {
				if (ruleResult.getResult() != null) {
					// Column order handed to getAllMBeanChecksRecommendations: title, mbean,
					// mbeanName, session ID, timestamp, result, server, then the constant "0".
					List<Object> lst = new ArrayList<Object>();
					lst.add(def.getMetaData("title"));
					lst.add(ruleResult.getInfo().get("mbean"));
					lst.add(ruleResult.getInfo().get("mbeanName"));
					lst.add(wltuneengine.getSessionID());
					lst.add(dt);
					lst.add(ruleResult.getResult());
					lst.add(server);
					lst.add("0");
					dbRows.add(lst);
				}
			}
			if (dbRows.size() > 0) {
				Log.logMessage("Inserting new recommendations : " + dbRows.size(), Log.DEBUG);
				// Worked example: 3 non-null results add 3 to problemCount and 3 to the count of
				// the rule's "mbean" type in mBeanCountMap.
				problemCount += dbRows.size();
				this.upDateMBeanTypeCount(def.getMetaData("mbean"),dbRows.size());
				advisorDBUtils.getAllMBeanChecksRecommendations("Detector", dbRows);
			
			}
			}catch (Exception e) {
				Log.logMessage("Failed to run rule : "+def.getMetaData("title")+". Error: "+e.getMessage() , Log.ERROR);
			}
		}
		}
	
	}

	/**
	 * Writes one summary row for this pass and returns the update count from runExecuteUpdate.
	 */
	public int insertDomainInfo() {
		// The five placeholders are bound in list order: session ID, timestamp, flag 0, the
		// examined-aspect count and the problem count.
		String sqlQuery = "insert into domain_info(session_id,dt,flag,check_points,problem_count) values(?,?,?,?,?) ";
		List list = new ArrayList();
		list.add(wltuneengine.getSessionID());
		list.add(dt);
		list.add(new Integer(0));
		list.add(new Integer(mbeanCount));
		list.add(new Integer(problemCount));
		
		int count = msu.runExecuteUpdate(sqlQuery, list);
		
		list.clear();
		list=null;
		return count;
	}

	/**
	 * Ratio check: for each MBean matching "Catalina:type=<type>", it divides attrib1 by attrib2
	 * and records a problem when the ratio passes def in the direction trig gives. A trig other
	 * than VALUE_HIGH or VALUE_LOW records nothing.
	 */
	public void doDetection(int trig, String type, String attrib1,
		String attrib2, double def) {
		try {
			// If the type is unknown and can't be registered, the whole check is skipped.
			if (checkType(type)) {
				Set mbeanSet = new HashSet();
				String pattern = "Catalina:type=" + type + ",*";
				mbeanSet = service.getMBeansObjectNames(pattern);
				// Every matched MBean counts as examined, including those skipped later for zero
				// values or small samples.
				mbeanCount = mbeanCount+mbeanSet.size();
				
				int i = 0;
				ObjectName runTimeobjectName = null;
				Iterator it = mbeanSet.iterator();
				while (it.hasNext()) {
				    try{
					runTimeobjectName = (ObjectName) it.next();
					double value1 = getValue(runTimeobjectName, attrib1);
					double value2 = getValue(runTimeobjectName, attrib2);
					// getValue returns 0 when an attribute can't be read or parsed. This skip
					// therefore drops unreadable attributes and also avoids dividing by zero.
					if (value1 == 0 || value2 == 0) {
						continue;
					}
					// ratios over fewer than 10 samples are not meaningful for these types
					boolean dontCheck = false;
					if((type.equalsIgnoreCase("ServletRuntime") || type.equalsIgnoreCase("EJBCacheRuntime")) && (value2 < 10)){
						dontCheck = true;
					}
					if(!dontCheck){
						double value = 0;
						// Worked example: 500 / 20 = 25.0. With def 10 and trig VALUE_HIGH, 25 >
						// 10, so a problem is recorded.
						value = value1 / value2;
				        String reco = getLanguageRecommendation(type, service.getMBeanName(
								runTimeobjectName).toString(), attrib1,
								value1 + "", attrib2, value2 + "",serverName);
				        String valueString=null;
				        // getLanguageRecommendation returns the literal string "null" when no text
				        // matches, so this compares against that string, not a null reference.
				        if(!reco.equals("null")){
				        	valueString = reco.toString();
				        } else {
				        	// With no template text, the stored value is attrib1's raw value and
				        	// its sample size, not the ratio. For the example above it reads "500
				        	// (for <attrib2> of 20)".
				        	valueString = (long)value1+" (for "+attrib2+" of "+(long)value2+")";
				        }
				        
						
				        if (trig == VALUE_HIGH) {
							if (value > def) {
								Log.logInternalMessage("VALUE HIGH");
								

								insertProblem(
										type,
										service.getMBeanName(
												runTimeobjectName).toString(),
										attrib1, valueString,
										serverName, VALUE_HIGH);
							}
						} else if (trig == VALUE_LOW) {
							if (value < def) {
								Log.logInternalMessage("VALUE LOW");
								
								insertProblem(
										type,
										service.getMBeanName(
												runTimeobjectName).toString(),
										attrib1, valueString, 
										serverName, VALUE_LOW);
							}
						}
					} 
				    }
				    catch(Exception e){
				    	Log.logMessage("Exception while running detector for runTimeobjectName"+e.getMessage(),Log.ERROR);
				    	Log.logMessage("Exception while running detector for runTimeobjectName"+e.getClass(),Log.ERROR);
				    }
				}
				mbeanSet = null;
			} 
		} catch (Exception e) {
			Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
		}
	}

	/**
	 * Single-attribute check: for each MBean of the type it compares attrib against def and
	 * records a problem above or below it. Recommendation text is built with "null" as the second
	 * property, which selects the single-property templates.
	 */
	public void doDetection(int trig, String type, String attrib, 
		long def) {
		try {
			if (checkType(type)) {
				Set mbeanSet = new HashSet();
				String pattern = "Catalina:type=" + type + ",*";
				// An exception while listing MBeans or outside a single bean's handling is caught
				// here. Exceptions for one bean are caught inside the loop, so the remaining beans
				// are still checked.
				try{
				mbeanSet = service.getMBeansObjectNames(pattern);
				mbeanCount = mbeanCount+mbeanSet.size();
				
				int i = 0;
				ObjectName runTimeobjectName = null;
				Iterator it = mbeanSet.iterator();
				while (it.hasNext()) {
					try{
						runTimeobjectName = (ObjectName) it.next();
						// the socket muxer queue has no idle threads by design
						if ((type.equalsIgnoreCase("ExecuteQueueRuntime")) && (service.getMBeanName(runTimeobjectName)!=null) && (service.getMBeanName(runTimeobjectName).toString().equalsIgnoreCase("weblogic.socket.Muxer")) && (attrib.equalsIgnoreCase("ExecuteThreadCurrentIdleCount"))){
							continue;
						}
				// The value is a double, so its text form carries a decimal part. For example, a
				// reading of 12 is formatted as "12.0".
				double value = getValue(runTimeobjectName, attrib);
				if (trig == VALUE_HIGH) {
					if (value > def) {
						Log.logInternalMessage("VALUE HIGH");
						Log.logInternalMessage("type " + type);
						String reco = null;
						// For this type the TransactionName attribute takes the place of the MBean
						// name in the recommendation text.
						if (type.equalsIgnoreCase("TransactionNameRuntime")){
							reco = getLanguageRecommendation(type, service.getAttribute(runTimeobjectName, "TransactionName").toString(), attrib,
									value + "", "null", "null",serverName);
						} else {
							reco = getLanguageRecommendation(type, service.getMBeanName(
								runTimeobjectName), attrib,
								value + "", "null", "null",serverName);
						}
						String valueString=null;
				        if(!reco.equals("null")){
				        	valueString = reco.toString();
				        } else if (type.equalsIgnoreCase("TransactionNameRuntime")) {
				        	Log.logInternalMessage("TransactionNameRuntime is there");
				        	String transactionName = service.getAttribute(runTimeobjectName, "TransactionName").toString();
				        	Log.logInternalMessage("transactionName "+transactionName);
				        	valueString = value+" ("+transactionName+")";
				        } else {
				        	valueString = value+"";
				        }

						insertProblem(
								type,
								service.getMBeanName(runTimeobjectName)
										.toString(), attrib,
								valueString+"",serverName, VALUE_HIGH);
					}
				} else if (trig == VALUE_LOW) {
					
					// On this branch the recommendation is built before the comparison, so it is
					// built even when no problem is recorded.
					String reco = getLanguageRecommendation(type, service.getMBeanName(
							runTimeobjectName).toString(), attrib,
							value + "", "null", "null",serverName);
					String valueString=null;
			        if(!reco.equals("null")){
			        	valueString = reco.toString();
			        } else {
			        	valueString = value+"";
			        }


					if (value < def) {
						Log.logInternalMessage("VALUE LOW");
						insertProblem(
								type,
								service.getMBeanName(runTimeobjectName)
										.toString(), attrib,
								valueString+"",serverName, VALUE_LOW);
					}
				}
					}
					catch(Exception e){
				    	Log.logMessage("Exception while running detector for runTimeobjectName"+e.getMessage(),Log.ERROR);
				    	Log.logMessage("Exception while running detector for runTimeobjectName"+e.getClass(),Log.ERROR);
				    }
				}
				runTimeobjectName = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		} catch (Exception e) {
			Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
		}
	}

	/**
	 * Per-type problem counts. Shared by insertProblem and upDateMBeanTypeCount, and exposed
	 * through getMBeanCountMap.
	 */
	HashMap mBeanCountMap = new HashMap();
	/**
	 * Records one detector problem, creating the type and property registration if the first
	 * insert fails. Afterwards it may mark the property as persisted when auto-persist is on.
	 */
	public void insertProblem(String type, String name, String property,
		String propString, String serverName, int trigger) {
		// The type's count in mBeanCountMap goes up before the insert, even if the insert later
		// fails. problemCount rises only on success.
		if (this.mBeanCountMap.containsKey(type)) {
			int count = Integer.parseInt(this.mBeanCountMap.get(type).toString());
			count = count+1;
			this.mBeanCountMap.remove(type);
			this.mBeanCountMap.put(type, new Integer(count));
		} else {
			int count=0;
			    count = count+1;
				this.mBeanCountMap.put(type, new Integer(count));
		}
		Log.logMessage("Insert 1",Log.INFO);
		
		boolean insertFlag = wlTuneDAOImpl.insertDetectorData(
				new Long(wltuneengine.getSessionIdInLong()), 
				wltuneengine.getSessionID(), dt,type, property, name,
				propString, serverName, new Integer(trigger));
		if(!insertFlag){
			// register the type and its property, then retry the insert
			wlTuneDAOImpl.addRuntimeType(type);
			try{
			// The property is registered with flag 1 if numeric, flag 0 if it is only among the
			// returned properties. If it is neither, nothing is registered and the retry may fail
			// again.
			Set propertySet = service.getReturnsProperties(type);
			Set numericPropertySet = service.getNumericProperties(type);
			if(numericPropertySet.contains(property)){
				wlTuneDAOImpl.adAtributeToRuntime_mbean_properties(type,property, 1);
			}else if(propertySet.contains(property)){
				wlTuneDAOImpl.adAtributeToRuntime_mbean_properties(type,property, 0);

			}
			// Any exception during registration or the retry is swallowed, which leaves insertFlag
			// false.
			insertFlag = wlTuneDAOImpl.insertDetectorData(
					new Long(wltuneengine.getSessionIdInLong()),
					wltuneengine.getSessionID(), dt,
					type, property, name, propString, serverName,
						new Integer(trigger) 
						);
			}catch (Exception e) {
			}
			
		}
		if(insertFlag){
		problemCount++;
		}
		Log.logMessage("Insert 4",Log.INFO);
		List list = new ArrayList();
		// when auto-persist is on, persist the property if it isn't persisted yet
		String sql = null;
		// Auto-persist runs whether or not the insert succeeded. The property value is compared
		// case-insensitively with "true".
		if (ApplicareProperties.get(
				"applicare.autoPersist").equalsIgnoreCase("true")) {
			Log.logMessage("Insert 5",Log.INFO);
			
			// Holds the properties already persisted for this server, type and MBean name.
			// Checking it avoids adding a duplicate mapping.
			Set persistedDB = detectorDao.getPersistedMbeanPropertySet(serverName, type, name);
			Log.logMessage("Insert 6",Log.INFO);
			
			if (!persistedDB.contains(property)) {
				Log.logMessage("Insert 62",Log.INFO);
				String dbVendor = "";
				dbVendor =ApplicareProperties.get("applicare.dbVendor");
				// The MySQL statement has no not-exists guard, so it depends only on the set check
				// above. Any vendor other than the three listed inserts nothing.
				if (dbVendor.equalsIgnoreCase("MySql")) {
					sql = "insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) values((select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),?,?)";
					list = new ArrayList();
					list.add(type);
					list.add(property);
					list.add(name);
					list.add(serverName);
					msu.runExecuteUpdate(sql, list);
					
				} else if (dbVendor.equalsIgnoreCase("Oracle")) {
					// dual is Oracle's one-row table. The not-exists guard repeats the lookup, so
					// the four values are bound twice in the same order.
					sql = "insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),?,? from dual where not exists (select * from mbean_prop_persisted where mbean_prop_persisted.mbean_prop_rl  = (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) and mbean_prop_persisted.mbean_name=? and mbean_prop_persisted.server_name_id=?)";
					list = new ArrayList();
					list.add(type);
					list.add(property);
					list.add(name);
					list.add(serverName);
					list.add(type);
					list.add(property);
					list.add(name);
					list.add(serverName);
					msu.runExecuteUpdate(sql, list);
				} else if (dbVendor.equalsIgnoreCase("Derby")) {
					// Same guarded form as the Oracle branch, using Derby's one-row
					// SYSIBM.SYSDUMMY1 table.
					sql = "insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),?,? from SYSIBM.SYSDUMMY1 where not exists (select * from mbean_prop_persisted where mbean_prop_persisted.mbean_prop_rl  = (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) and mbean_prop_persisted.mbean_name=? and mbean_prop_persisted.server_name_id=?)";
					list = new ArrayList();
					list.add(type);
					list.add(property);
					list.add(name);
					list.add(serverName);
					list.add(type);
					list.add(property);
					list.add(name);
					list.add(serverName);
					msu.runExecuteUpdate(sql, list);
				}

				if (list != null) {
					list.clear();
					list = null;
				}

			}

			persistedDB.clear();
			persistedDB = null;

		}
		if (list != null) {
			list.clear();
			list = null;
		}
	}

	/**
	 * Chooses a fixed text by exact type, property and property2, filling in the values and names.
	 * Callers check for the literal string "null", which means no template matched.
	 */
	public String getLanguageRecommendation(String type, String name,
			String property, String propString, String property2,
			String propString2,String serverName) {
		String recommendation = null;
		// Branches are tried in order and the first match wins. Single-property callers pass
		// "null" as property2, which matches branches that test property2.equals("null"), and
		// branches that never test property2 match either caller.
		if (type.equals("ServletRuntime")
				&& property.equals("ExecutionTimeAverage")
				&& property2.equals("InvocationTotalCount")) {
			recommendation = name + " has been invoked "
					+ propString2
					+ " times and has taken an average execution time of "
					+ propString
					+ " milliseconds.  Something may be wrong with "
					+ name
					+ " because it is taking so long to execute.  We suggest careful examination of the code to determine why it is taking on average "
					+ propString + " milliseconds to invoke " + name
					+ ".  We suggest leveraging IntelliTrace to get additional insight into this behavior.";
		} else if (type.equals("EJBPoolRuntime")
				&& property.equals("MissTotalCount")
				&& property2.equals("AccessTotalCount")) {
			recommendation = "The attempt to get an instance from the EJB pool "
					+ name
					+ " failed "
					+ propString
					+ " times. An Attempt to get a bean from the pool will fail if there are no available instances in the pool.  To improve performance, we suggest avoiding this problem by increasing the size of the EJB pool.";
		} else if (type.equals("EJBPoolRuntime")
				&& property.equals("PooledBeansCurrentCount")
				&& property2.equals("BeansInUseCurrentCount")) {
			recommendation = "There are "
					+ propString
					+ " free bean instances available for "
					+ name
					+ ", with "
					+ propString2
					+ " beans currently being used.  We suggest decreasing the pool size to reduce resource utilization. If this message continues to appear under load conditions, then the pool size should be reduced.";
		} else if (type.equals("EJBPoolRuntime")
				&& property.equals("BeansInUseCurrentCount")
				&& property2.equals("PooledBeansCurrentCount")) {
			recommendation = " There are "
					+ propString
					+ " free bean instances available for "
					+ name
					+ ", with "
					+ propString2
					+ " beans currently being used.  We suggest increasing the pool size to improve performance.";
		} else if (type.equals("EJBPoolRuntime")
				&& property.equals("WaiterCurrentCount")
				&& property2.equals("null")) {
			recommendation = " There are " + propString
					+ " threads waiting to get an available bean from the "
					+ name
					+ " pool.  We recommend increasing the pool size to avoid this issue.";
		} else if (type.equals("EJBPoolRuntime")
				&& property.equals("WaiterTotalCount")
				&& property2.equals("null")) {
			recommendation = " There have been "
					+ propString
					+ " threads that have had to wait to get an available bean from the "
					+ name
					+ " pool. We recommend looking into increasing the pool size to avoid this issue.";
		} else if (type.equals("EJBPoolRuntime")
				&& property.equals("TimeoutTotalCount")
				&& property2.equals("null")) {
			recommendation = " There have been "
					+ propString
					+ " threads that have timed out while waiting to get an available bean from the "
					+ name
					+ " pool.  This indicates there is a problem that requires further investigation. ";
		} else if (type.equals("EJBPoolRuntime")
				&& property.equals("DestroyedTotalCount")
				&& property2.equals("AccessTotalCount")) {
			recommendation = " There is a problem occurring with " + name
					+ " that has caused " + propString
					+ " beans to be destroyed. We recommend examining the code for this method to identify the cause.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("WaitingForConnectionCurrentCount")
				&& property2.equals("ConnectionsTotalCount")) {
			recommendation = "There have been "
					+ propString
					+ " requests for connections to the "
					+ name
					+ " connection pool that had to wait and eventually timed out.  This is a high percentage of the overall number of connections, we recommend examining the timeout values.  Waiting connection requests can fail for a variety of reasons, including waiting for longer than the specified connection reserve timeout value.  Check the connection pool settings and ensure the ConnectionReserveTimeoutSeconds is set to a high enough value.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("LeakedConnectionCount")
				&& property2.equals("ConnectionsTotalCount")) {
			recommendation = "There has been a total of "
					+ propString
					+ " out of "
					+ propString2
					+ " connections that have been checked out of but not returned to the "
					+ name
					+ " connection pool.  These leaked connections indicate a problem in the code that should be investigated.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("ConnectionsTotalCount")
				&& property2.equals("MaxCapacity")) {
			recommendation = propString
					+ " total connections have been created in the "
					+ name
					+ " datasource, but maximum connections is set to "
					+ propString2
					+ ". This indicates  something is causing the connections to be closed and re-established.  This behavior can negatively impact performance because the server needs to continually re-establish connections to the database. Evaluate your connection pool configuration and database configuration to ensure they are tuned properly, and avoid unnecessary overhead.  In the optimal scenario, the total number of connections would equal the maximum capacity of the pool.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("ConnectionDelayTime")
				&& property2.equals("null")) {
			recommendation = "Requests to " + name + " are taking "
					+ propString
					+ " milliseconds just to establish a connection with the database.  This could be caused by a number of things, and may indicate poor database performance or tuning.  More commonly, if your initial and max connections are not configured to be equal, a delay will be experienced while new requests open new connections with the database.  This delay could get passed to your end users and impact runtime application performance.  If it is not already set, we recommend setting initial = max connections in the JDBC Connection Pool settings to improve overall performance.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("WaitSecondsHighCount")
				&& property2.equals("null")) {
			recommendation = "Requests had to wait as much as "
					+ propString
					+ " seconds to establish a connection to the "
					+ name
					+ " connection pool.  This indicates a problem with the database, network or system performance that needs to be investigated.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("WaitingForConnectionHighCount")
				&& property2.equals("ConnectionsTotalCount")) {
			recommendation = "A high percentage of concurrent requests had to wait to establish a connection to "
					+ name
					+ ". "
					+ propString
					+ " concurrent requests were waiting for a connection.  This indicates a performance problem with the database, network or system that needs to be investigated.  Try checking the connection pool settings, the server logs and database to locate the source of the performance problem.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("ActiveConnectionsHighCount")
				&& property2.equals("MaxCapacity")) {
			recommendation = "A high percentage of concurrent requests had to wait to establish a connection to "
					+ name
					+ ". "
					+ propString
					+ " concurrent requests were waiting for a connection.  This indicates a performance problem with the database, network or system that needs to be investigated.  Try checking the connection pool settings, the server logs and database to locate the source of the performance problem.";
		} else if (type.equals("JDBCConnectionPoolRuntime")
				&& property.equals("ActiveConnectionsHighCount")
				&& property2.equals("MaxCapacity")) {
			recommendation = "A high percentage of concurrent requests had to wait to establish a connection to "
					+ name
					+ ". "
					+ propString
					+ " concurrent requests were waiting for a connection.  This indicates a performance problem with the database, network or system that needs to be investigated.  Try checking the connection pool settings, the server logs and database to locate the source of the performance problem.";
		} else if (type.equals("JDBCDataSourceRuntime")
				&& property.equals("WaitingForConnectionCurrentCount")
				&& property2.equals("ConnectionsTotalCount")) {
			recommendation = "A high percentage of concurrent requests had to wait to establish a connection to "
					+ name
					+ ". "
					+ propString
					+ " concurrent requests were waiting for a connection.  This indicates a performance problem with the database, network or system that needs to be investigated.  Try checking the connection pool settings, the server logs and database to locate the source of the performance problem.";
		} else if (type.equals("JDBCDataSourceRuntime")
				&& property.equals("LeakedConnectionCount")
				&& property2.equals("ConnectionsTotalCount")) {
			recommendation = "There has been a total of "
					+ propString
					+ " out of "
					+ propString2
					+ " connections that have been checked out of but not returned to the "
					+ name
					+ " connection pool.  These leaked connections indicate a problem in the code that should be investigated.";
		} else if (type.equals("JDBCDataSourceRuntime")
				&& property.equals("ConnectionDelayTime")
				&& property2.equals("null")) {
			recommendation = "Requests to " + name + " are taking "
					+ propString
					+ " milliseconds just to establish a connection with the database.  This could be caused by a number of things, and may indicate poor database performance or tuning.  More commonly, if your initial and max connections are not configured to be equal, a delay will be experienced while new requests open new connections with the database.  This delay could get passed to your end users and impact runtime application performance.  If it is not already set, we recommend setting initial = max connections in the JDBC Connection Pool settings to improve overall performance.";
		} else if (type.equalsIgnoreCase("JDBCDataSourceRuntime")
				&& property.equalsIgnoreCase("WaitSecondsHighCount")
				&& property2.equalsIgnoreCase("null")) {
			recommendation = "Requests had to wait as much as "
					+ propString
					+ " seconds to establish a connection to the "
					+ name
					+ " connection pool.  This indicates a problem with the database, network or system performance that needs to be investigated.";
		} else if (type.equals("JDBCDataSourceRuntime")
				&& property.equals("WaitingForConnectionHighCount")
				&& property2.equals("ConnectionsTotalCount")) {
			recommendation = "A high percentage of concurrent requests had to wait to establish a connection to "
					+ name
					+ ". "
					+ propString
					+ " concurrent requests were waiting for a connection.  This indicates a performance problem with the database, network or system that needs to be investigated.  Try checking the connection pool settings, the server logs and database to locate the source of the performance problem.";
		} else if (type.equals("JDBCDataSourceRuntime")
				&& property.equalsIgnoreCase("activeConnectionsHighCount")
				&& property2.equalsIgnoreCase("maxCapacity")) {
			recommendation = "We advise increasing the size of the " + name
					+ " connection pool by increasing the min and max capacity to avoid dropping connections.  You are about to reach the maximum capacity of "
					+ name + " with " + propString + " connections in use out of " + propString2
					+ " connections.";
		} else if (type.equals("TransactionNameRuntime")
				&& property.equals("TransactionRolledBackAppTotalCount")) {
			recommendation = "A serious application error has occurred with "
					+ name + " that has caused " + propString
					+ " transactions to be rolled back.   This indicates there is a problem with this portion of the code or a runtime issue that needs to be investigated further.";
		} else if (type.equals("TransactionNameRuntime")
				&& property.equals("TransactionRolledBackResourceTotalCount")) {
			recommendation = "A serious resource error has occurred with "
					+ name + " that has caused " + propString
					+ " transactions to be rolled back.  This indicates there is a problem with this portion of the code or a runtime issue that needs to be investigated further.";
		} else if (type.equals("TransactionNameRuntime")
				&& property.equals("TransactionRolledBackSystemTotalCount")) {
			recommendation = "An internal system error has occurred with "
					+ name + " that has caused " + propString
					+ " transactions to be rolled back.   This indicates there is a problem with this portion of the code or a runtime issue that needs to be investigated further.";
		} else if (type.equals("TransactionNameRuntime")
				&& property.equals("TransactionRolledBackTimeoutTotalCount")) {
			// This is one of the two transaction templates that also name the server taken from
			// the serverName argument.
			recommendation = "There has been " + propString
					+ " transactions rolled back due to a timeout expiration on server " + serverName + " with "
					+ name
					+ ".  This indicates there is a problem with this portion of the code or a runtime issue  that needs to be investigated further.";
		} else if (type.equals("TransactionNameRuntime")
				&& property.equals("TransactionRolledBackTotalCount")) {
			recommendation = "There have been a total of "
					+ propString
					+ " transactions rolled back by "+serverName+" because of a problem with "
					+ name
					+ ".  Check the code to locate the cause of these rolled back transactions.";
		} else if (type.equals("JMSRuntime")
				&& property.equals("ConnectionsHighCount")
				&& property2.equals("ConnectionsCurrentCount")) {
			recommendation = "Connections to "
					+ name
					+ " are being broken and reestablished at a high rate.  This will cause performance problems.   There have been "
					+ propString + "  connections while the current number of connections is " + propString2
					+ ".  We recommend further examination of the configuration and code to locate the cause of this behavior.";
		} else if (type.equals("ExecuteQueueRuntime")
				&& property.equals("PendingRequestCurrentCount")
				&& property2.equals("ExecuteThreadTotalCount")) {
			recommendation = "There are " + propString + "  requests pending out of " + propString2
					+ " total threads in the " + name
					+ " execute queue.  This indicates that incoming requests are not being processed fast enough in the execute queue.  This indicates there is a need for system tuning.";
		} else if (type.equals("ExecuteQueueRuntime")
				&& property.equals("ExecuteThreadCurrentIdleCount")) {
			recommendation = "There are only " + propString + " threads idle in the " + name
					+ " execute queue.  This indicates a need to examine the execute queue configuration and tune accordingly.";
		} else if (type.equals("ServerRuntime")
				&& property.equals("OpenSocketsCurrentCount")) {
			recommendation = "There are " + propString + "  sockets currently open on the server " + name
					+ ".  This may indicate a problem with the tuning of server's TCP settings.  Please consult the tuning guide for your OS to determine if you're using the BEA recommended TCP settings.";
		} else if (type.equals("WebAppComponentRuntime")
				&& property.equals("OpenSessionsCurrentCount")) {
			recommendation = "There are " + propString
					+ "  sessions currently open on " + name
					+ ".  This may or may not indicate a problem depending on your expected load per server.  However, this is a high number of sessions for one server to handle, and may indicate a potential capacity issue caused by an inproperly tuned load balancer or web server, or an improperly sized environment.  If your web server or load balancer is not properly tuned, it could be holding sessions open longer than neccessary.";
		} else if (type.equals("EJBCacheRuntime")
				&& property.equals("CacheMissCount")
				&& property2.equals("CacheAccessCount")) {
			recommendation = "The EJB cache for " + name
					+ " may not be sized correctly.  There have been "
					+ propString + " cache misses in the total of "
					+ propString2
					+ " cache requests. Increase the size of this EJB cache to reduce cache misses and improve performance.";
		} else if (type.equals("EJBLockingRuntime")
				&& property.equals("WaiterTotalCount")
				&& property2.equals("LockManagerAccessCount")) {
			recommendation = "There have been " + propString + " threads that have had to wait to get a lock on "
					+ name + ". This can indicate a suboptimal concurrency strategy for the bean. "
					+ "If acceptable for your application, a concurrency strategy of Database or Optimistic will allow for more parallelism than an Exclusive strategy and remove the "
					+ "need for locking at the EJB container level. \n"
					+ "Because locks are generally held for the duration of a transaction, reducing the duration of your transactions will free up beans more "
					+ "quickly and may help reduce your lock waiter count. To reduce transaction duration, avoid grouping large amounts of work into a single "
					+ "transaction unless absolutely necessary";
		} else if (type.equals("EJBLockingRuntime")
				&& property.equals("TimeoutTotalCount")) {
			recommendation = " There have been " + propString
					+ " threads that have timed out while waiting for a lock on " + name
					+ ".  This indicates there is a problem that requires further investigation. "
					+ "A high lock timeout ratio may also be indicative of an improper transaction timeout value. The maximum amount of time a thread will wait for a lock is equal to the current transaction timeout value. "
					+ "If the transaction timeout value is set too low, threads may not be waiting long enough to obtain access to a bean and timing out prematurely. "
					+ "If this is the case, increasing the trans-timeout-seconds value for the bean may help reduce the lock timeout ratio. "
					+ "Take care when increasing the trans-timeout-seconds, however, because doing so can cause threads to wait longer for a bean "
					+ "and threads are a valuable server resource. Also, doing so may increase the request time, as a request may wait longer before timing out.";
		} else if (type.equals("EJBTransactionRuntime")
				&& property.equals("TransactionsRolledBackTotalCount")) {
			recommendation = "There have been a total of "
					+ propString
					+ " EJB transactions rolled back because of a problem in bean "
					+ name
					+ ".  Check the code to locate the cause of these rolled back transactions.";
		} else if (type.equals("EJBTransactionRuntime")
				&& property.equals("TransactionsTimedOutTotalCount")) {
			recommendation = "There has been " + propString
					+ " EJB transactions rolled back due to a timeout expiration in bean "
					+ name
					+ ".  This indicates there is a problem with this portion of the code or a runtime issue that needs to be investigated further.";
		} else {
			// A string sentinel rather than a null reference, so callers can call reco.equals
			// without a null check.
			recommendation = "null";
		}
		return recommendation;
	}

	/**
	 * Returns true if the type is known or has just been registered. On false, doDetection skips
	 * the type.
	 */
	public boolean checkType(String type) {
		boolean check = false;
		if(typesSet.contains(type)){
			check= true;
		}
		if(!check){
			// The type is added before the property lookups. If those lookups throw, the type
			// stays added but is not cached, so a later call tries again.
			wlTuneDAOImpl.addRuntimeType(type);
			try{
			Set propertySet = service.getReturnsProperties(type);
			Set numericPropertySet = service.getNumericProperties(type);
			List numericPropertyList = new ArrayList();
			numericPropertyList.addAll(numericPropertySet);
			List propertyList = new ArrayList();
			propertyList.addAll(propertySet);
			// Numeric properties are stored with flag 1 and all returned properties with flag 0.
			// The same flags are used in insertProblem's retry.
			wlTuneDAOImpl.adAtributeToRuntime_mbean_properties(type,numericPropertyList, 1);
			wlTuneDAOImpl.adAtributeToRuntime_mbean_properties(type,propertyList, 0);
			wlTuneDAOImpl.updateAddSensors(type);
			// Cached only after every registration step succeeds, so a partial failure doesn't
			// mark the type as known.
			typesSet.add(type);
			check= true;
			}catch (Exception e) {
				
			}
			
		}
		return check;
	}

	/**
	 * Reads one attribute as a number. Any failure, including text that is not a whole number such
	 * as "1.5", is caught and yields 0.
	 */
	public double getValue(ObjectName bean, String attrib) {
		double value = 0;
		try {
			String val = service.getAttribute(bean, attrib).toString();
			// The long parse means the attribute's string form must be an integer. The result is
			// widened to double for the callers' comparisons and ratios.
			value = Long.parseLong(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getMessage() {
		return message;
	}
	/**
	 * Returns the live map, not a copy, so callers see and can change this instance's per-type
	 * counts.
	 */
	public HashMap getMBeanCountMap() {
		return mBeanCountMap;
	}
}
