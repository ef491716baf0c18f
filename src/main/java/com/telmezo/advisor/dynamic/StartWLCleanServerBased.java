/*
 * Runs one advisor pass. It evaluates Drools rule packages against MBeans, runs stored knom rule
 * definitions for each selected server, and collects counts from the custom checks. It then writes
 * the recommendations and a domain_info summary row to the database. advisorStart drives the flow:
 * each fired rule appends rows to the shared recommendations list and raises the per-type totals
 * in summeryCountMap, while fireKnoms inserts its own rows directly. The instance carries state
 * across the pass (dateTime, servers, counts, compiled rule cache), so the constructor must set
 * servers and message before advisorStart is called.
 */
package com.telmezo.advisor.dynamic;

import com.telmezo.advisor.RuleMethods;
import com.telmezo.advisor.RuleOutput;
import com.telmezo.advisor.RunDec;
import com.telmezo.advisor.utils.AdvisorCustomCheckUtils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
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
import com.telmezo.utils.ServiceLocator;
import com.telmezo.wltune.WLTuneEngine;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.management.ObjectInstance;

import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.StatefulSession;
import org.drools.compiler.PackageBuilder;
import org.drools.compiler.PackageBuilderConfiguration;

public class StartWLCleanServerBased {
	RuleOutput routput = null;
	
	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();
	WLTuneEngine wltuneengine = WLTuneEngine.getInstance();
	/**
	 * Maps a type name to an Integer count of recommendations. Both upDateMBeanTypeCount overloads
	 * write it, and getSummeryCountMap hands it out as a live map.
	 */
	HashMap summeryCountMap = new HashMap();
	/**
	 * Starts as a single space. The constructor replaces it with the result of testConnection, and
	 * advisorStart does its work only if it still equals exactly " ".
	 */
	String message = " ";
	MySQLUtils msu = new MySQLUtils();
	/**
	 * Each entry is an eight-value list in the column order of the autoclean_recomm insert.
	 * addRecommendation fills it and insertRecommendations empties it.
	 */
	List recommendations =new ArrayList();
	/**
	 * Copied from advisorCustomCheckUtils during advisorStart, so it is meaningful only after a
	 * run.
	 */
	boolean autoPilotFlag=false;
	
	
	public boolean isAutoPilotFlag() {
		return autoPilotFlag;
	}
	public void setAutoPilotFlag(boolean autoPilotFlag) {
		this.autoPilotFlag = autoPilotFlag;
	}
	/**
	 * Stays true until advisorStart reads the value from advisorCustomCheckUtils.
	 */
	private boolean codeExecuterPresent=true;
	public boolean isCodeExecuterPresent() {
		return codeExecuterPresent ;
	}
	
	public Timestamp getDateTime() {
		return dateTime;
	}
	public static boolean isKnowledgePresent;
	/**
	 * Set at the start of each advisorStart call, so every recommendation row and the domain_info
	 * row of one pass share this timestamp.
	 */
	public Timestamp dateTime=null;
	private Set servers=null;
	/**
	 * "all" in any letter case gives a one-element TreeSet holding only the current server's name.
	 * Any other value becomes the single server name. A null argument throws NullPointerException
	 * from equalsIgnoreCase.
	 */
	public void setServers(String serName){
		if(serName.equalsIgnoreCase("all")){
			servers=new TreeSet();
			servers.add(ServerRuntimeService.getCurrentServerName());
			Log.logMessage("Server Size = "+servers.size());
		}else{
			servers=new HashSet();
			servers.add(serName);
		}
	}
	
	
	/**
	 * Counts examined aspects: one per fireRules call, plus every knom result, plus the custom
	 * check counts added in insertDomainInfo. It is never reset between passes.
	 */
	int mbeanCount=0;
	public int getExaminedAspectsCount() {
		
		return mbeanCount;
	}
	
	public static boolean isKnowledgePresent() {
		return isKnowledgePresent;
	}
	
	AdvisorCustomCheckUtils advisorCustomCheckUtils = new AdvisorCustomCheckUtils();
	
	/**
	 * servers is set before the connection test, because later steps iterate it.
	 */
	public StartWLCleanServerBased(String serName) {
		setServers(serName);
		message=msu.testConnection();
		
		
	}

	ServiceLocator serviceLocator = ServiceLocator.getInstance();

	/**
	 * Returns the batch list size plus knom rows plus custom check counts. For example, 3 listed
	 * recommendations, 2 knom rows and a custom map of {"JDBC"=4} gives 9, and domain_info is
	 * written.
	 */
	public int advisorStart(boolean authorized) {

		DateParserUtil dateParserUtil = new DateParserUtil();
		dateTime = dateParserUtil.getTimestamp(System.currentTimeMillis());
		
		int recommCount=0;
		int customChecksCount=0;
		try {
			
			// Any non-space message means the connection test reported something, so the licence
			// text is stored instead and nothing is evaluated.
			if (message.equals(" ")) {
				
				String rulesDir = ApplicareProperties.APPLICARE_HOME+"/misc/rules/"+ServiceFactory.getAgentType();
				List<AdvisorRule> rules = advisorReadXMLUtils.readAdvisorEmbeddedRuleXML(rulesDir);
				for (AdvisorRule rule : rules) {
					// An empty btype means the rule targets no MBean, so it runs once with a null
					// instance. Otherwise it runs once per MBean matching btype.
					if (rule.getBtype().length() == 0) {
						// run it once
						fireRules(null, rule);
					} else {
						checkMBeanRule(rule);
					}
				}

				Log.debug("Done with all D rules.");
				// A knom failure is logged, customChecksCount stays 0 and the pass continues with
				// the custom checks.
				try{
					customChecksCount=fireKnoms();
				}catch (Exception e) {
					Log.error("Exception while running custom Knoms ",e);
				}
				
				
				
				// Defaults to an empty map so the summing loop below does nothing when the custom
				// checks throw.
				HashMap customChecksMap=new HashMap();
				try {
					advisorCustomCheckUtils.setServers(servers);
					this.setAutoPilotFlag(advisorCustomCheckUtils.isAutoPilotFlag());
					Log.debug("Going for see for knoms.");
					customChecksMap = advisorCustomCheckUtils.getAllChecksRecommendations("Advisor",wltuneengine,this.getDateTime(),this.servers);
					Log.debug("After Done with knoms.");
					
					Log.debug("Going to update summery map for custom knoms");
					Log.debug("cusotm knoms "
							+ customChecksMap.size());
					codeExecuterPresent = advisorCustomCheckUtils.isCodeExecuterPresent();
					
				} catch (Exception e) {
					Log.error("Exception while running Java knoms",e);
				}
				
				// Each value is parsed as an int, added to the total and to that type's summary. A
				// non-numeric value throws, ending the loop, and the types counted before it are
				// kept.
				try{
				Set mbeanTypes=customChecksMap.keySet();
				Iterator keyIterator = mbeanTypes.iterator();
				String mbeanType=null;
				while(keyIterator.hasNext()){
					
					mbeanType=keyIterator.next().toString();
					customChecksCount+=Integer.parseInt(customChecksMap.get(mbeanType).toString());
					upDateMBeanTypeCount(mbeanType,Integer.parseInt(customChecksMap.get(mbeanType).toString()));
				}
				}catch (Exception e) {
					Log.error("Exception ",e);
				}
				Log.debug("Recommendation Count before insert domain info " + recommCount);
				Log.debug("after update summery map for custom knoms");
				
			} else {
				message = "Applicare Advisor functionality is only available with Commercial License.";

				Log.debug("Applicare Advisor functionality is only available with Commercial License.");
			}

		} catch (Exception e) {
			Log.error(new StringBuilder("Exception while Running the Advisor ").append(e.getMessage()).toString(),e);
		}finally{
			
			// Runs even after a failure or the licence branch, so queued recommendations are
			// always flushed and the list cleared. With nothing queued the result is 0.
			recommCount=insertRecommendations(authorized);
			Log.debug((new StringBuilder(
			"Recommendation Count before insert domain info ")
					.append(recommCount).toString()));
			recommCount+=customChecksCount;
			// domain_info is written only when the pass produced at least one recommendation.
			if(recommCount>0){
			insertDomainInfo();
			}
			
			Log.debug("after update summery map for custom knoms");
		}
		return recommCount;
	}

	/**
	 * Catching per instance means one failing MBean does not stop the rule from running on the
	 * rest.
	 */
	private void checkMBeanRule(AdvisorRule rule) {
		MBeanService service = ServiceFactory.getMBeanService();
		Set<ObjectInstance> list = service.getMBeans(rule.getBtype());
		//For each mbean, run the rule
		for (ObjectInstance instance : list) {
			try{
				fireRules(instance, rule);
			} catch (Exception e) {
				Log.error("Error running advisor rule "+rule.getName(),e);
			}
		}
	}

	private int knomCheckCount;
	private int knomRecommendationCount;
	

	/**
	 * Runs every rule whose deploy metadata is "1" once per server. Each non-null result becomes
	 * an eight-value row, and the rows are inserted per rule. For example, 2 servers and 3
	 * deployed rules each returning 4 results with one null give 18 rows returned and add 24 to
	 * mbeanCount.
	 */
	private int fireKnoms() {
		int recCount=0;
		KnomDao knomDao = new KnomDaoImpl();
		Log.logMessage("Running new Knoms....",Log.DEBUG);
		List<RuleDef> rules = knomDao.getAdvisorRules();
		Log.logMessage("No. of Advisor Knoms.... "+rules.size(),Log.DEBUG);
		Iterator serverIterator = servers.iterator();
		while(serverIterator.hasNext()) {
			String server = (String)serverIterator.next();
			
			Iterator iter = rules.iterator();
			
			while(iter.hasNext()) {
				RuleDef def = (RuleDef)iter.next();
				if(!"1".equals(def.getMetaData("deploy"))) {
					continue;
				}
				Log.logMessage("Running knom "+def.getMetaData("title")+" for server "+server,Log.DEBUG);
				// Setting server name before the rule is run
				def.setMetaData("server",server);
				try {
					List<RuleResult> results = RuleRunnerFactory.runRule(def);
					Log.logMessage("Result count "+results.size(),Log.DEBUG);
					// All results are counted here, including those with a null result that are
					// skipped below.
					mbeanCount+=results.size();
					List<List<Object>> dbRows = new ArrayList();
					for(RuleResult ruleResult : results) {
						if(ruleResult.getResult()==null) {
							continue;
						}
						List<Object> lst = new ArrayList<Object>();
						lst.add(def.getMetaData("title"));
						lst.add(ruleResult.getInfo().get("mbean"));
						lst.add(ruleResult.getInfo().get("mbeanName"));
						lst.add(wltuneengine.getSessionID());
						lst.add(dateTime);
						lst.add(ruleResult.getResult());
						lst.add(server);
						lst.add("1");
						dbRows.add(lst);
					}
					if(dbRows.size() > 0) {
						Log.logMessage("Inserting new recommendations : "+dbRows.size(),Log.DEBUG);
						knomRecommendationCount += dbRows.size();
						recCount += dbRows.size();
						// The summary is keyed by the rule's "mbean" metadata, not its title.
						upDateMBeanTypeCount(def.getMetaData("mbean"),dbRows.size());
						knomDao.insertVisualKnomsRecommendation("Advisor",dbRows);
					}
				}catch(Exception e) {
					Log.printStacktrace(e);
					Log.logMessage("Failed to run rule : "+def.getMetaData("title")+". Error: "+e.getMessage(),Log.ERROR);
				}
			}
		}		
		return recCount;
	}

	/**
	 * Adds new_count to an existing total, or starts the total at new_count. If the stored value
	 * does not parse, count stays 0 and 0 is stored.
	 */
	public  void upDateMBeanTypeCount(String mBeanType,int new_count){
		Log.logMessage("Calling upDateMBeanTypeCount for mbean type " + mBeanType);
		if(summeryCountMap.containsKey(mBeanType)){
			Log.logMessage("already have " + mBeanType);
			int count=0;
			
			// first get the count
			try{
				count=Integer.parseInt(summeryCountMap.get(mBeanType).toString());
				count+=new_count;
			}catch (NumberFormatException e) {
				Log.logMessage(e.getMessage());
			}catch (Exception e) {
				Log.logMessage(e.getMessage());
			}
			
			summeryCountMap.remove(mBeanType);
			
			// then put the new count
			summeryCountMap.put(mBeanType, new Integer(count));
			
		
		}else{
			Log.logMessage("No  have " + mBeanType);
			int count=0;
			
			count+=new_count;
			
			Log.logMessage("And putting ti summeryOuntMap  have " + mBeanType);
			
			// then put the new count
			summeryCountMap.put(mBeanType, new Integer(count));

		
		}
	}
	
	
	
	/**
	 * Same bookkeeping as the two-argument form, with a fixed step of one. For example, a stored 2
	 * becomes 3, and a new type starts at 1.
	 */
	public  void upDateMBeanTypeCount(String mBeanType){
		Log.logMessage("Calling upDateMBeanTypeCount for mbean type " + mBeanType);
		if(summeryCountMap.containsKey(mBeanType)){
			Log.logMessage("already have " + mBeanType);
			int count=0;
			
			// first get the count
			try{
			count=Integer.parseInt(summeryCountMap.get(mBeanType).toString());
			count++;
			}catch (NumberFormatException e) {
				Log.logMessage(e.getMessage());
			}catch (Exception e) {
				Log.logMessage(e.getMessage());
			}
			
			summeryCountMap.remove(mBeanType);
			
			// then put the new count
			summeryCountMap.put(mBeanType, new Integer(count));
			
		
		}else{
			Log.logMessage("No  have " + mBeanType);
			int count=0;
			
			count++;
			
			Log.logMessage("And putting ti summeryOuntMap  have " + mBeanType);
			
			// then put the new count
			summeryCountMap.put(mBeanType, new Integer(count));

		
		}
	}

	/**
	 * Holds the compiled RuleBase for each rule filename for the life of this instance. Failed
	 * loads are not cached, so they are retried on each call.
	 */
	private Map<String, RuleBase> ruleCache = new HashMap<String, RuleBase>();
	private RuleBase getRuleBase(String rulename) {
		if(ruleCache.containsKey(rulename)) {
			return ruleCache.get(rulename);
		}
		Reader r = null;
		try {
			Log.debug("Reading file content " + rulename);
			RunDec runDec = new RunDec();
			// RunDec turns the filename into the rule XML text. Null or blank text ends the lookup
			// with null.
			String decData = runDec.changeDec(rulename);
			if(decData==null || decData.trim().length()==0){
				return null;
			}
			r = new StringReader(decData);

		} catch (Exception e) {
			Log.error("Failed to load rules file for "+rulename,e);
		}
		// The Java dialect compiles with Janino: the Eclipse compiler is not on the class path
		Properties droolsProps = new Properties();
		droolsProps.setProperty("drools.dialect.java.compiler", "JANINO");
		PackageBuilder builder = new PackageBuilder(new PackageBuilderConfiguration(droolsProps));
		try {
			builder.addPackageFromXml(r);
			org.drools.rule.Package pkg = builder.getPackage();
			RuleBase ruleBase = RuleBaseFactory.newRuleBase();
			ruleBase.addPackage(pkg);
			ruleCache.put(rulename, ruleBase);
			return ruleBase;
		} catch (Exception e) {
			Log.error("Failed to compile rules file for "+rulename,e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each call uses a fresh stateful session holding RuleMethods, the MBean instance (null for
	 * rules run once) and a new RuleOutput. mbeanCount rises even when the rule base cannot be
	 * loaded.
	 */
	public  void fireRules(ObjectInstance cmb,AdvisorRule rule) {
		
		RuleOutput routput = new RuleOutput();
		
		String rulename = rule.getFilename();
		try {
			mbeanCount++;
			Log.debug("Getting rulebase for Rule: " + rulename);
			RuleBase ruleBase = getRuleBase(rulename);
			if(ruleBase==null) {
				Log.error("Failed to get rule for "+rulename);
				return;
			}
			StatefulSession workingMemory = ruleBase.newStatefulSession();
			try {
			workingMemory.insert(new RuleMethods());
			workingMemory.insert(cmb);
			
			workingMemory.insert(routput);
			workingMemory.fireAllRules();
			} finally {
				workingMemory.dispose();
			}
			Log.debug("rule fired");
			
			Log.debug("Recommendation count " + routput.getRecommendation().size());
			for(String recomm : routput.getRecommendation()) {
				// Outputs of two characters or fewer are ignored. For example, "ok" is dropped but
				// "Increase heap" (13 characters) is queued and counted under the rule's type.
				if (recomm.length() > 2) {
					addRecommendation(rule.getTopic(),rule.getType(),rule.getName(),
							recomm,ServerRuntimeService.getApplicareServerName());
					upDateMBeanTypeCount(rule.getType());
				}
			}

		} catch (Exception e) {
			Log.error("Failed to run rule "+rulename,e);
		}
	}

	/**
	 * The caller supplies the RuleOutput, reads the results itself and nothing is queued here.
	 * Failures are only logged.
	 */
	public  void fireRules(RuleOutput ro,String rulename) {
		try {
			mbeanCount++;
			RuleBase ruleBase = getRuleBase(rulename);
			if(ruleBase==null) {
				return;
			}
			StatefulSession workingMemory = ruleBase.newStatefulSession();
			try {
			workingMemory.insert(new RuleMethods());
			workingMemory.insert(ro);

			workingMemory.fireAllRules();
			} finally {
				workingMemory.dispose();
			}
		} catch (Exception e) {
			Log.logMessage("\n" + e.toString());
			Log.logMessage(e.getMessage());
		}
	}
	/**
	 * The values are added in the column order topic, btype, bname, session_id_num, session_id,
	 * dt, recommendation, server_name_id used by insertRecommendations.
	 */
	public  void addRecommendation(String topic,String type,String name,String recomm,String srvrName){
		
		
		List list=new ArrayList();
		list.add(topic);
		list.add(type);
		list.add(name);
		list.add(new Long(wltuneengine.getSessionIdInLong()));
		list.add(wltuneengine.getSessionID());
		list.add(dateTime);
		list.add(recomm);
		list.add(srvrName);
		recommendations.add(list);
		
	}
	/**
	 * Folds the custom check aspect counts into mbeanCount before writing it as check_points, so
	 * each call adds them again.
	 */
	public  void insertDomainInfo(){
		Log.logMessage("Going to insert domain_info");
		
		mbeanCount+=advisorCustomCheckUtils.getExaminedAspectsCountOfConfigrationMbean()
		+advisorCustomCheckUtils.getExaminedAspectsCountOfRuntimeMbean()
		+advisorCustomCheckUtils.getNonMBeanExaminedCheckCount()+this.knomCheckCount;
		
		
		String sqlQuery="insert into domain_info(session_id,dt,flag,check_points)" +
				" values(?,?,?,?) ";
		
		List list=new ArrayList();
		list.add(wltuneengine.getSessionID());
		list.add(dateTime);
		list.add(new Integer(1));
		list.add(new Integer(mbeanCount));
		msu.runExecuteUpdate(sqlQuery,list);
		Log.logMessage("Adter   insert domain_info");
		
	}
	/**
	 * The batch is written only when authorized, but the list is always counted and cleared. An
	 * unauthorized pass still reports how many recommendations it found.
	 */
	public  int insertRecommendations(boolean authorized){
	
		 if(authorized){
		 
		 String sql="insert into autoclean_recomm(topic,btype,bname,session_id_num,session_id,dt,recommendation,server_name_id)" +
		 		"" +
		 		"values(?,?,?,?,?,?,?,?)";
		 
		 msu.runExecuteBatchUpdateForMultipleParams(sql,recommendations);
		 }
		 
		 int totalRec=0;
		 totalRec=recommendations.size();
		 
			recommendations.clear();
		
		return totalRec;
	}
	
	
	
	public String getMessage() {
		return message;
	}

	public HashMap getSummeryCountMap() {
		
		return summeryCountMap;
	}

}
