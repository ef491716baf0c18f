/*
 * Turns a detected monitoring Message into an alert queue entry, or clears alerts raised earlier,
 * for monitor subclasses that implement execute and call the protected methods. The save paths get
 * a system alert definition named from the message type and optional resource or transaction, and
 * the private saveMessage then applies blackout, pause and failure-count throttling before
 * queuing. The clear paths look up an existing definition by name and pass it to
 * processAlertDefinition, which marks its queued alerts cleared, queues one clear notice and
 * raises the definition's auto-clear count. Type codes become readable labels through
 * getMessageBasedOnType, which also shapes definition names, subjects and lookup keys.
 */
package com.telmezo.intellicheck.monitors;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.service.AlertDefinitionsManager;
import com.telmezo.aop.agent.Log;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.intellicheck.dao.IntelliCheckMessageDao;
import com.telmezo.intellicheck.dao.IntelliCheckMessageDaoImpl;
import com.telmezo.intellicheck.domain.Message;
import com.telmezo.intellicheck.domain.MessageConstructor;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

// Keep class Abstract so that it can't be instantiated
public abstract class BaseIntelliCheckMonitor {

	/**
	 * Static, so one instance is shared by all monitors; only the save paths use it, while the
	 * clear paths look definitions up through AlertDefinitionsManager.
	 */
	private static AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();

	/**
	 * Keeps every finding in intelli_check_message, where the IntelliCheck message list reads it.
	 */
	private static IntelliCheckMessageDao messageDao = new IntelliCheckMessageDaoImpl();
	
    public BaseIntelliCheckMonitor() {   			
    }
    
    /**
     * Subclass hook that detects conditions and reports them through the save or update methods
     * below.
     */
    public abstract void execute() throws Exception;
    
    protected void saveMessage(Message message) {
    	// Description and condition text come from the type and the message attributes; for an
    	// unknown or null type both fields are left unset and the definition name passed next is
    	// null.
    	IntellicheckAlert intellicheckAlert = getIntellicheckAlertDescription(message.getType(), MessageConstructor.getAttributeMap(message.getAttributes()));
    	AlertDefinition def = alertDefinitionDao.getSystemDefWithConditionDesc(Utils.SUPERADMIN, getMessageBasedOnType(message.getType()), "INTELLICHECK_ALERT", intellicheckAlert.getDescription(), intellicheckAlert.getCondition());
        saveMessage(def, message);
    }
    
    protected void saveMessageWithTransactionName(Message message, String transactionName) {
    	IntellicheckAlert intellicheckAlert = getIntellicheckAlertDescription(message.getType(), MessageConstructor.getAttributeMap(message.getAttributes()));
    	// The definition name adds the transaction, e.g. "Stuck Threads->txA", so each transaction
    	// gets its own definition and its own throttling count.
    	AlertDefinition def = alertDefinitionDao.getSystemDefWithConditionDesc(Utils.SUPERADMIN, (getMessageBasedOnType(message.getType()) + "->" + transactionName), "INTELLICHECK_ALERT", intellicheckAlert.getDescription(), intellicheckAlert.getCondition());
    	saveMessage(def, message);
	}
    
	/**
	 * Blackout is checked before pause and returns at once, so nothing is queued for a blacked-out
	 * server. Otherwise every threshold-th alert starts a pause window of alertDuration minutes.
	 */
	private void saveMessage(AlertDefinition def, Message message) {
		messageDao.insert(message);
		boolean shouldPause = AlertQueueManager.getInstance().shouldPause(def);
    	BlackoutDefinitionDaoImpl bdDaoImpl = new BlackoutDefinitionDaoImpl();
    	
    	BlackoutDefinition blackoutDef = new BlackoutDefinition();
		blackoutDef.setServers(def.getServer());
    	if (bdDaoImpl.isBlackout(blackoutDef)) {
    		return;
    	}
    	
    	if (!shouldPause) {
    		int failureCountThreshold = getFailureCountThreshold();
    		int alertDuration = getAlertPauseDuration();
    		
    		boolean isAlertStopTimeReached = false;
    		AlertQueueDao alertQueueDaoImpl = new AlertQueueDaoImpl();
			// Element 0 is treated as the most recent alert, so the window below is measured from
			// it.
			List<AlertQueue> alertList = alertQueueDaoImpl.getAlertByDefinitionOrderByCreatedTime(def);
			
			// Example with threshold 5: with 5 or 10 existing alerts for this definition a pause
			// may apply; with 4 or 6 the new alert always goes out.
			if (alertList != null && alertList.size() > 0 && (alertList.size()) % (failureCountThreshold) == 0) {
				AlertQueue recentAlert = alertList.get(0);
				Date recentAlertDate = recentAlert.getCreated();
				// Minutes become milliseconds (15 gives 900000); if the newest alert is no older
				// than that, this alert is dropped.
				if (System.currentTimeMillis() - recentAlertDate.getTime() <=  + alertDuration * 60 * 1000) {
					isAlertStopTimeReached = true;
				}
			}
			
			if (!isAlertStopTimeReached) {
				AlertQueue q = new AlertQueue(def);
		        q.setSubject("Applicare Intellicheck Alert: " + q.getServer() + "->" + getMessageBasedOnType(message.getType()));
		        // With threshold 5 and 4 existing alerts, the one being created is the fifth, so
		        // its text warns that alerts will stop for the pause duration.
		        if ((alertList.size() + 1) % failureCountThreshold == 0) {
		        	q.setMessage(MessageConstructor.toMessage(message.getType(), message.getAttributes()) + "\nFurther alerts will be stopped for next " + alertDuration + " mins");    	
		        } else {
		        	q.setMessage(MessageConstructor.toMessage(message.getType(), message.getAttributes()));
		        }
		        AlertQueueManager.getInstance().create(q);
			}
    	}
	}

	protected void saveMessageWithDataSourceOrThreadPool(Message message, String datasourceOrThreadPool) {
        // Produces a name such as "JDBC Connection Leak->ds1", which identifies the definition for
        // this resource.
        String dataSource = escapeSlash(datasourceOrThreadPool, message.getType());
        Map<String, String> attributeMap = MessageConstructor.getAttributeMap(message.getAttributes());
        IntellicheckAlert intellicheckAlert = getIntellicheckAlertDescription(message.getType(), attributeMap);
        // This overload also passes the digest flag read from properties, which the other save
        // paths do not.
        AlertDefinition def = alertDefinitionDao.getSystemDefWithConditionDesc(Utils.SUPERADMIN, 
                dataSource, "INTELLICHECK_ALERT", intellicheckAlert.getDescription(), intellicheckAlert.getCondition(), isIntelliCheckAlertsDigestOn());
        saveMessage(def, message);
	}
    
    private boolean isIntelliCheckAlertsDigestOn() {
    	// Only the exact value "1" turns the digest on; any other value leaves it off.
    	String alertsDigestOn = ApplicareProperties.get("applicare.intelliCheckAlertsDigestOn");
    	if (alertsDigestOn.equals("1")) {
    		return true;
    	}
		return false;
	}

    /**
     * Builds "label->resource", where a null resource leaves "label->", and strips double quotes.
     * For example THREADS_STUCK with "pool\"A" gives "Stuck Threads->poolA".
     */
    private String escapeSlash(String datasourceOrThreadPool, String type) {
        String s;
        if (datasourceOrThreadPool != null) {
            s = datasourceOrThreadPool.replaceAll("/", "\\/");
        } else {
            s = "";
        }
        s = getMessageBasedOnType(type) + "->" + s;
        s = s.replaceAll("\"", "");
        return s;
    }
    
    /**
     * The caller supplies the complete definition name and is responsible for any server prefix;
     * the name is not rebuilt here.
     */
    protected void updateAlertMessageAndClearIfAlreadySent (String alertNameAlongWithServerName, Message message) {
		AlertDefinition def = AlertDefinitionsManager.getInstance().getAlertByNameUserSubSubSystem(Utils.SUPERADMIN, alertNameAlongWithServerName, "INTELLICHECK_ALERT");
		
		processAlertDefinition(def, message);
    }

	/**
	 * Does nothing when def is null, so a lookup that finds no definition clears nothing. Any
	 * exception is caught and logged, so callers never see a failure.
	 */
	private void processAlertDefinition(AlertDefinition def, Message message) {

		if (def == null) {
			return;
		}
	
		try {
				
			// Pause is read before the blackout check but only used after it, as in the save path.
			boolean shouldPause = AlertQueueManager.getInstance().shouldPause(def);
			BlackoutDefinitionDaoImpl bdDaoImpl = new BlackoutDefinitionDaoImpl();
			BlackoutDefinition blackoutDef = new BlackoutDefinition();
			blackoutDef.setServers(def.getServer());
			
			if (bdDaoImpl.isBlackout(blackoutDef)) {
				return;
			}
			
			if (!shouldPause) {
				AlertQueueDaoImpl alertQueueDaoImpl = new AlertQueueDaoImpl();
				
				// All queued alerts for the definition are taken, unordered, and each is rewritten
				// with a cleared subject and message before being marked cleared.
				List<AlertQueue> alerts = alertQueueDaoImpl.getAlertByDefinition(def);
				if (alerts != null && alerts.size() > 0) {
					
					String host = null;
					// Host of the current server; when it is null the "@ host" suffix is left off
					// the message.
					host = MessageConstructor.getHostByServer(ServerRuntimeService.getCurrentServerName());
					
					Map<String, String> map = MessageConstructor.getAttributeMap(message.getAttributes());

					for (AlertQueue alert : alerts) {
						
						// Only the stuck-thread subject uses the current server name; the other
						// branches use the server stored on the alert itself.
						if (message.getType() != null && message.getType().equals("THREADS_STUCK")) {
							alert.setSubject("Applicare Intellicheck Alert Cleared - " + ServerRuntimeService.getCurrentServerName() + " -> " + getMessageBasedOnType(message.getType()));
							String msg = "1 detected stuck thread cleared @ " + (new Timestamp(System.currentTimeMillis())) + " on app server " + ServerRuntimeService.getCurrentServerName();
							if (host != null) {
								msg += (" @ " + host + ".");
							}
							alert.setMessage(msg);
						} else if (message.getType() != null && message.getType().equals("JDBC_FAILED_RES_REQ")) {
							// Datasource and server names come from the message's "Name" and
							// "Server" attributes, so a message missing them yields "null" in the
							// text.
							String customMessage = "Alert cleared @ " + (new Timestamp(System.currentTimeMillis())) + ". Now able to acquire connection from datasource " + map.get("Name") + " on app server " + map.get("Server");
							if (host != null) {
								customMessage += (" @ " + host + ".");
							}
							alert.setMessage(customMessage);
							alert.setSubject("Applicare Intellicheck Alert Cleared - " + alert.getServer() + " -> " + (getMessageBasedOnType(message.getType())));
						} else if (message.getType() != null && message.getType().equals("JDBC_WAITING_FOR_CONNECTION_HIGH")) {
							String customMessage = "Alert cleared @ " + (new Timestamp(System.currentTimeMillis())) + ". Now able to acquire connection from datasource " + map.get("Name") + " on app server " + map.get("Server");
							if (host != null) {
								customMessage += (" @ " + host + ".");
							}
							alert.setMessage(customMessage);
							alert.setSubject("Applicare Intellicheck Alert Cleared - " + alert.getServer() + " -> " + (getMessageBasedOnType(message.getType())));
						} else if (message.getType() != null && message.getType().equals("JDBC_CONNECTION_LEAK")) {
							String customMessage = "Alert cleared @ " + (new Timestamp(System.currentTimeMillis())) + ". Now able to acquire connection from datasource " + map.get("Name") + " on app server " + map.get("Server");
							if (host != null) {
								customMessage += (" @ " + host + ".");
							}
							alert.setMessage(customMessage);
							alert.setSubject("Applicare Intellicheck Alert Cleared - " + alert.getServer() + " -> " + (getMessageBasedOnType(message.getType())));
						} else {
							// Types without a custom clear text reuse the normal message text
							// after the clear timestamp.
							alert.setMessage("Alert cleared @ " + (new Timestamp(System.currentTimeMillis())) + ". " + MessageConstructor.toMessage(message.getType(), message.getAttributes()));	
							alert.setSubject("Applicare Intellicheck Alert Cleared - " + alert.getServer() + " -> " + (getMessageBasedOnType(message.getType())));
						}
						
						// Each alert is only marked cleared here; the single notice for the
						// clearing is queued next.
						alertQueueDaoImpl.markClearedOnly(alert);
					}
					
					if (alerts != null && alerts.size() > 0) {
						// However many alerts were cleared, one new entry is queued, copying the
						// first alert's rewritten subject and message, with cleared set to "N" and
						// a processed time already set.
						AlertQueue singleClearAlert = alerts.get(0);
						
						AlertQueue alertQueue = new AlertQueue(def);
						alertQueue.setSubject(singleClearAlert.getSubject());
						alertQueue.setMessage(singleClearAlert.getMessage());
						alertQueue.setCleared("N");
						alertQueue.setProcessed(new Date());
						
				        AlertQueueManager.getInstance().createWithProcessTime(alertQueue);
					}
						
					AlertDefinitionDaoImpl alertDefinitionDaoImpl = new AlertDefinitionDaoImpl();
					// Raised by one per clearing pass, not per alert cleared; the new value is
					// written through a fresh DAO instance.
					alertDefinitionDaoImpl.updateAutoclearCount(def.getId(), def.getAuto_clear_count() + 1);
						
				}
			}

			} catch (Exception e) {
				// The error is logged with its details, and the rest of the pass is abandoned at
				// the point of failure.
				Log.print(0, "Error while clearing alerts: " + e);
			}
	
		}
		
	/**
	 * The lookup name is "<server>-><label>-><resource>", e.g. "srv1->JDBC Connection Leak->ds1",
	 * with quotes removed from the label and resource part.
	 */
	protected void updateMessageBasedOnDatasourceOrThreadPool(String dataSourceOrThreadPool, Message message) {
        dataSourceOrThreadPool = escapeSlash(dataSourceOrThreadPool, message.getType());
        String serverName = ServerRuntimeService.getCurrentServerName() + "->" + dataSourceOrThreadPool;
        AlertDefinition def = AlertDefinitionsManager.getInstance().getAlertByNameUserSubSubSystem(Utils.SUPERADMIN, serverName, "INTELLICHECK_ALERT");
        
        processAlertDefinition(def, message);
	}
	
	/**
	 * Maps type codes to the labels used in definition names and subjects; returns null for a null
	 * or unlisted code. PACKET_LOSS has a label but no description branch below.
	 */
	protected String getMessageBasedOnType(String type) {
        if (type == null) return null;
        if (type.equals("JDBC_FAILED_RES_REQ")) {
            return "JDBC Resource Request failed";
        } else if (type.equals("JDBC_CONNECTION_LEAK")) {
            return "JDBC Connection Leak";
        } else if (type.equals("JDBC_POOL_BUSY_PERCENTAGE")) {
            return "JDBC Connection Pool Busy";
        } else if (type.equals("JDBC_CONNECTION_STATE")) {
            return "JDBC State";
        } else if (type.equals("JDBC_WAITING_FOR_CONNECTION_HIGH")) {
            return "JDBC Waiting for Connection";
        } else if (type.equals("THREADS_STUCK")) {
            return "Stuck Threads";
        } else if (type.equals("THREAD_POOL_BUSY_PERCENTAGE")) {
            return "Thread Pool Busy";
        } else if (type.equals("Transaction Rollback")) {
            return "Transaction Rollback";
        } else if (type.equals("TXN_ROLLBACK_APP")) {
            return "Transaction Rollback Application";
        } else if (type.equals("TXN_ROLLBACK_RESOURCE")) {
            return "Transaction Rollback Resource";
        } else if (type.equals("TXN_ROLLBACK_SYSTEM")) {
            return "Transaction Rollback System";
        } else if (type.equals("TXN_ROLLBACK_TIMEOUT")) {
            return "Transaction Rollback TimeOut";
        } else if (type.equals("PACKET_LOSS")) {
            return "Packet Loss";
        }
        return null;
    }
	
	/**
	 * The description starts with the current server name and ends with one attribute value; the
	 * condition text is fixed per type. For example, JDBC_POOL_BUSY_PERCENTAGE with Percentage=80
	 * on srv1 gives "srv1 -> JDBC Connection Pool Busy (Percent) >= 80" with condition "Busy
	 * percentage > 75".
	 */
	private IntellicheckAlert getIntellicheckAlertDescription(String type, Map<String, String> attributeMap) {
        if (type == null) return new IntellicheckAlert();
        IntellicheckAlert intellicheckAlert = new IntellicheckAlert();
        String currentServerName = ServerRuntimeService.getCurrentServerName();
        if (type.equals("JDBC_FAILED_RES_REQ")) {
        	intellicheckAlert.setDescription(currentServerName + " -> JDBC Resource Request failed -> " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("Failure count > 0");
        	return intellicheckAlert;
        } else if (type.equals("JDBC_CONNECTION_LEAK")) {
        	intellicheckAlert.setDescription(currentServerName + " -> JDBC Connection Leak >= " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("Failure count > 0");
        	return intellicheckAlert;
        } else if (type.equals("JDBC_POOL_BUSY_PERCENTAGE")) {
        	intellicheckAlert.setDescription(currentServerName + " -> JDBC Connection Pool Busy (Percent) >= " + attributeMap.get("Percentage"));
        	intellicheckAlert.setCondition("Busy percentage > " + 75);
        	return intellicheckAlert;
        } else if (type.equals("JDBC_CONNECTION_STATE")) {
        	intellicheckAlert.setDescription(currentServerName + " -> JDBC State -> " + attributeMap.get("State"));
        	intellicheckAlert.setCondition("if state changed to Suspended or Unhealthy or Unknown");
        	return intellicheckAlert;
        } else if (type.equals("JDBC_WAITING_FOR_CONNECTION_HIGH")) {
        	intellicheckAlert.setDescription(currentServerName + " -> JDBC Waiting for Connection >= " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("Waiting connection >= threshold");
        	return intellicheckAlert;
        } else if (type.equals("THREADS_STUCK")) {
        	intellicheckAlert.setDescription(currentServerName + " -> Stuck Threads >= " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("if Stuck Threads > 0 ");
        	return intellicheckAlert;
        } else if (type.equals("THREAD_POOL_BUSY_PERCENTAGE")) {
        	intellicheckAlert.setDescription(currentServerName + " ->= Thread Pool Busy Percent >= " + attributeMap.get("Percentage"));
        	intellicheckAlert.setCondition("Busy percentage > " + 75);
        	return intellicheckAlert;
        } else if (type.equals("Transaction Rollback")) {
        	intellicheckAlert.setDescription(currentServerName + " ->= Transaction Rollback >= " + attributeMap.get("Percentage"));
        	intellicheckAlert.setCondition("Transaction Rollback > 0");
        	return intellicheckAlert;
        } else if (type.equals("TXN_ROLLBACK_APP")) {
        	intellicheckAlert.setDescription(currentServerName + " -> Transaction Rollback Application >= " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("Transaction Rollback Application > 0");
        	return intellicheckAlert;
        } else if (type.equals("TXN_ROLLBACK_RESOURCE")) {
        	intellicheckAlert.setDescription(currentServerName + " -> Transaction Rollback Resource >= " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("Transaction Rollback Resource > 0");
        	return intellicheckAlert;
        } else if (type.equals("TXN_ROLLBACK_SYSTEM")) {
        	intellicheckAlert.setDescription(currentServerName + " -> Transaction Rollback System >= " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("Transaction Rollback System > 0");
        	return intellicheckAlert;
        } else if (type.equals("TXN_ROLLBACK_TIMEOUT")) {
        	intellicheckAlert.setDescription(currentServerName + " -> Transaction Rollback TimeOut >= " + attributeMap.get("Count"));
        	intellicheckAlert.setCondition("Transaction Rollback Timeout > 0");
        	return intellicheckAlert;
        } 
        // Unlisted types, PACKET_LOSS among them, get an alert object with no description or
        // condition set.
        return intellicheckAlert;
    }
	
	/**
	 * Pause length in minutes, read on every save; a missing or non-numeric property falls back to
	 * 15.
	 */
	private static int getAlertPauseDuration() {
		int duration = 15;
		try {
			duration = Integer.parseInt(ApplicareProperties.get("intellicheckAlertsPauseTime"));
        } catch (Exception e) {
        	return duration;
        }
		return duration;
	}

	/**
	 * Number of alerts after which throttling starts, read on every save; a missing or non-numeric
	 * property falls back to 5.
	 */
	private static int getFailureCountThreshold() {
		int failure = 5;
		try {
			failure = Integer.parseInt(ApplicareProperties.get("intellicheckAlertPauseThreshold"));
        } catch (Exception e) {
        	return failure;
        }
		return failure;
	}
	
}
