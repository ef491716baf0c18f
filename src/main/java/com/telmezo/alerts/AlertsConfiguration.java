/*
 * Backs a web page, as an XWork action, where the e-mail recipients of alert definitions are
 * configured for one alert, one server or all servers of an application, and where blackout
 * windows are added. Each alert definition keeps its recipients as an XStream-serialized
 * AlertsConfigurationBean string holding all e-mail ids, the selected e-mail ids and the selected
 * user ids. The actions read that string, merge the form's fields into it and write it back
 * through AlertDefinitionDaoImpl. They share state through instance fields: the scope fields
 * choose which definitions are touched, calledFrom chooses whether stored selections overwrite the
 * form's or the reverse, and email carries one new address to append. fetchAlertsConfiguration
 * resets calledFrom and email, so the write actions call it last to reload the page state.
 */
package com.telmezo.alerts;

import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.User;
import com.telmezo.utils.Log;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Public methods returning SUCCESS or ERROR are the actions, and form parameters reach the fields
 * through the setters. The strings "Select Server", "Select Alert" and "Application name..." are
 * sentinels meaning that nothing is chosen in that selector, and every scope test compares against
 * them literally.
 */
public class AlertsConfiguration extends ActionSupport {

	private static final long serialVersionUID = 1L;
	/**
	 * User ids of every user from UserDaoImpl.getUsers(), rebuilt by each action for the user
	 * selector.
	 */
	private ArrayList<String> listUsers;
	/**
	 * User ids chosen for the current scope; it stays null until a setter or a read pass assigns
	 * it, and applyScope() empties it on every fetch.
	 */
	private ArrayList<String> selectedUsers;
	/**
	 * Names of all alert definitions, in DAO order with duplicates kept.
	 */
	private ArrayList<String> listAllAlerts = new ArrayList<String>();
	private List<String> listApps = new ArrayList<String>();
	private List<String> listServers = new ArrayList<String>();
	/**
	 * The single selected server name, or the sentinel; several methods declare a local List named
	 * servers that shadows this field inside their blocks.
	 */
	private String servers = "Select Server";
	private String selectedAlert = "Select Alert";
	private String apps = "Application name...";
	/**
	 * Compared as the literal strings "true" and "false", not parsed as a boolean.
	 */
	private String globalAlerts = "false";

	// the E-mail id entered by the user
	private String email = "";
	// the list of all the E-mail ids.
	private ArrayList<String> listEmails = new ArrayList<String>();
	// List of selected Email Ids for a given Alert Configuration
	private ArrayList<String> selectedEmails = new ArrayList<String>();

	/**
	 * "fetch" loads stored selections into selectedEmails and selectedUsers, while any other value
	 * ("save", "add") writes the form's selections into the stored bean; the comparison ignores
	 * case.
	 */
	private String calledFrom = "fetch";

	/**
	 * Tell the view which selectors are editable; only applyScope() recomputes them from the scope
	 * fields.
	 */
	private boolean enableAlert = true;
	private boolean enableServer = true;
	private boolean enableApp = true;
	private boolean enableAll = true;

	// For multiple server selection
	ArrayList<String> emailStrings2 = new ArrayList<String>();
	/**
	 * Accumulators that gather e-mails, users and selections across all servers of an application;
	 * processRead clears them when it is given index 0.
	 */
	ArrayList<String> selectedUsers2 = new ArrayList<String>();
	ArrayList<String> selectedEmails2 = new ArrayList<String>();

	/**
	 * Blackout form fields, copied unchanged into a BlackoutDefinition by saveBlackout together
	 * with the apps, servers and selectedAlert selection.
	 */
	private String descrition;
	private String frequency;
	private String dp_start_at;
	private String dp_stop_at;
	
	/**
	 * Set to true by applyScope() when no global flag, application, server or alert is chosen.
	 */
	private boolean notAbleToSave = false;
	/**
	 * Blackout definitions reloaded at the end of each fetchAlertsConfiguration call for display.
	 */
	List<BlackoutDefinition> boList = new ArrayList<BlackoutDefinition>();

	/**
	 * Inserts a blackout built from the form fields and then refreshes the page fields; any
	 * exception from the insert returns ERROR with a database message instead of propagating.
	 */
	public String saveBlackout() throws Exception {
		try {
			BlackoutDefinition model = new BlackoutDefinition();
			model.setDescription(descrition);
			model.setFrequency(frequency);
			model.setStart_date(dp_start_at);
			model.setEnd_date(dp_stop_at);
			model.setApps(apps);
			model.setServers(servers);
			model.setSelectedAlert(selectedAlert);
			BlackoutDefinitionDaoImpl bdDaoImpl = new BlackoutDefinitionDaoImpl();
			bdDaoImpl.insert(model);
			// Reloads lists, selections and boList so the page shows the new blackout; its own
			// errors are caught inside it and do not change this method's SUCCESS.
			fetchAlertsConfiguration();
		} catch (Exception e) {
			addActionError(
					"Exception in saving Blackout. Database may not be available. Contact Telmezo Support if problem persists.");
			return ERROR;
		}
		return SUCCESS;
	}
	
	/**
	 * Saving the Alert definitions in the database
	 * 
	 * @return success
	 * @throws Exception
	 */
	public String saveAlertsConfiguration() throws Exception {
		try {
			AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
			// "save" makes the read passes below push the form's selections into each bean instead
			// of overwriting them with stored values, and blanking email means no address is
			// appended while saving.
			calledFrom = "save";
			email = "";
			// With an application chosen, each of its servers is read with its index, so index 0
			// clears the accumulators and later servers add to them; otherwise only the selected
			// server is read.
			if (!apps.equals("Application name...")) {
				List<String> servers = new ArrayList<String>();
				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				servers = serverRuntimeService.getServersFilterByAppAndUser(apps);
				for (int i = 0; i < servers.size(); i++) {
					processRead((servers.get(i)).toString(), i);
				}
			} else {
				processRead(servers, 0);
			}
			// Application scope writes one bean built from the merged fields to every server of
			// the application; otherwise processSave with -1 updates each definition on the
			// selected server and then runs createXMLFileForAlert.
			if (!apps.equals("Application name...")) {
				List<String> servers = new ArrayList<String>();
				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				servers = serverRuntimeService.getServersFilterByAppAndUser(apps);
				createXMLFileForAlert1(servers);
			} else {
				processSave(servers, -1);
			}
			HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
					.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
			UserDaoImpl userDAO = new UserDaoImpl();
			// The selector lists are rebuilt so the page renders complete after the save.
			List<User> usersList = userDAO.getUsers();

			listUsers = getAllUsers(usersList);

			List<AlertDefinition> alertsDefinitions = alertsDAO.getAll();
			listAllAlerts = getAllAlerts(alertsDefinitions);
			// Getting APP list
			ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
			listApps = serverRuntimeService.getDistinctApps();
			// Getting server list
			listServers = alertsDAO.getDistinctServers();
			email = "";
			// Resets calledFrom to "fetch" and email to blank, then reloads selections from
			// storage, so the page shows what was actually written.
			fetchAlertsConfiguration();
			// Checked after the writes above: ERROR is returned when no alert definition exists at
			// all.
			if (alertsDAO.getAll().size() != 0) {
				return SUCCESS;
			} else {
				addActionError("No alert configured yet. Configuration will not be saved.");
				return ERROR;
			}
		} catch (Exception e) {
			// Any exception from the reads, writes or list loading ends here with ERROR.
			addActionError(
					"Exception in saving Alerts. Database may not be available. Contact Telmezo Support if problem persists.");
			return ERROR;
		}
	}

	/**
	 * For each definition on the server, deserializes its bean (a new one when none is stored yet),
	 * keeps its stored all-email list plus any new address, replaces the selected e-mails and
	 * users with the form's values and persists the re-serialized string through
	 * updateAlertDefinitionsByServer. i equal to -1 additionally runs createXMLFileForAlert
	 * afterwards.
	 */
	private void processSave(String server, int i) throws Exception {
		AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
		List<AlertDefinition> serverAlertDefs = alertsDAO.getAlertDefByServer(server);
		if (serverAlertDefs.size() > 0) {
			// Duplicates are removed through a HashSet, so the order of selectedEmails is not
			// preserved.
			Set set = new HashSet(selectedEmails);
			selectedEmails = new ArrayList<String>(set);
			HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
					.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
			XStream xStreamInstance = new XStream(new DomDriver());
			xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
			AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
			for (AlertDefinition alertDef : serverAlertDefs) {
				if (alertDef != null) {
					if (alertDef.getSendEmailIdsXML() != null && alertDef.getSendEmailIdsXML().trim().length() > 0) {
						StringReader reader = new StringReader(alertDef.getSendEmailIdsXML());
						ObjectInputStream in = xStreamInstance.createObjectInputStream(reader);
						streamObj = (AlertsConfigurationBean) in.readObject();
					} else {
						// no stored e-mail configuration yet, start a new one
						streamObj = new AlertsConfigurationBean();
					}
					listEmails = streamObj.getAllEmailIds();
					// A non-blank new address goes into both the full list and the selection, so
					// it is saved as selected.
					if (email.trim().length() > 0) {
						listEmails.add(email);
						selectedEmails.add(email);
					}
					streamObj.setAllEmailIds(listEmails);
					streamObj.setSelectedEmailIds(selectedEmails);
					streamObj.setSelectedUserIds(selectedUsers);
					StringWriter stringWriter = new StringWriter();
					ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
					out.writeObject(streamObj);
					out.close();
					alertDef.setSendEmailIdsXML(stringWriter.toString());
					alertsDAO.updateAlertDefinitionsByServer(alertDef);
				}
			}
			// Refreshes the page fields once every definition is updated; this also resets
			// calledFrom to "fetch" and email to blank.
			fetchAlertsConfiguration();
		}
		// On the single-server save path, also rewrites the server's first definition or the named
		// alert's definition and takes its full e-mail list as listEmails.
		if (i == -1) {
			listEmails = createXMLFileForAlert();
		}

	}

	/**
	 * Looks up the one definition for the alert named alertName on the given server, applies the same
	 * merge rules as the other read paths without writing anything back, and returns the selected
	 * addresses plus the address of each selected user. It returns null when no definition matches
	 * or when the definition is paused. On other exceptions it records an action error and returns
	 * listEmails as it stands.
	 */
	public ArrayList<String> fetch(String alertName, String server) throws Exception {
		try {

			UserDaoImpl userDAO = new UserDaoImpl();
			selectedAlert = alertName;

			XStream xStreamInstance = new XStream(new DomDriver());
			xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
			AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
			ArrayList<String> emailStrings = new ArrayList<String>();
			// Fetching the Alerts configuration
			AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
			AlertDefinition alertDef = null;

			try {
				// getAlertDefSA reports a missing row with Spring's
				// EmptyResultDataAccessException, which is logged and turned into a null result.
				alertDef = alertsDAO.getAlertDefSA(selectedAlert, server);
			} catch (EmptyResultDataAccessException e) {
				Log.error("Failed to send Server Availability email ", e);
				return null;
			}

			// A stored, non-blank XML string is merged; a blank or missing one starts a fresh bean
			// for this alert.
			if (alertDef.getSendEmailIdsXML() != null && alertDef.getSendEmailIdsXML().trim().length() > 0) {
				// If alert is paused, do not display user list, servers and
				// email ids
				if (alertDef.getStatus().equals("PAUSED")) {
					return null;
				}
				StringReader reader = new StringReader(alertDef.getSendEmailIdsXML());
				ObjectInputStream in = xStreamInstance.createObjectInputStream(reader);
				streamObj = (AlertsConfigurationBean) in.readObject();
				emailStrings = streamObj.getAllEmailIds();

				// Without a new address, "fetch" mode loads the stored selections into the fields,
				// and other modes write the fields into the bean.
				if (email.trim().length() == 0) {
					if (calledFrom.equalsIgnoreCase("fetch")) {
						selectedEmails = streamObj.getSelectedEmailIds();
						selectedUsers = streamObj.getSelectedUserIds();
					} else {
						streamObj.setSelectedEmailIds(selectedEmails);
						streamObj.setSelectedUserIds(selectedUsers);
					}
				} else {
					// A new address is added to both the full list and the selection.
					emailStrings.add(email);
					selectedEmails.add(email);
				}

				streamObj.setSelectedEmailIds(selectedEmails);
				// setting the All Email IDs list into the bean
				streamObj.setAllEmailIds(emailStrings);
				streamObj.setSelectedUserIds(selectedUsers);
			} else {
				// no stored e-mail configuration yet, start a new one
				streamObj = new AlertsConfigurationBean();
				streamObj.setSelectedAlert(selectedAlert);
				if (email.trim().length() == 0) {
					selectedEmails = new ArrayList<String>();
					selectedUsers = new ArrayList<String>();
				} else {
					emailStrings.add(email);
					selectedEmails.add(email);
				}
				streamObj.setSelectedEmailIds(selectedEmails);
				// setting the All Email IDs list into the bean
				streamObj.setAllEmailIds(emailStrings);
				streamObj.setSelectedUserIds(selectedUsers);
			}
			// From here listEmails and selectedEmails are the same list object, so user addresses
			// added below also appear in selectedEmails.
			listEmails = selectedEmails;
			for (int i = 0; i < selectedUsers.size(); i++) {
				String email = (new UserDaoImpl()).getUser(selectedUsers.get(i)).getEmail();
				listEmails.add(email);
			}
		} catch (Exception e) {
			addActionError(
					"Exception in saving Blackout. Database may not be available. Contact Telmezo Support if problem persists.");
		}
		return listEmails;
	}

	/**
	 * Normalizes the scope fields so that at most one scope is active and sets the enable flags,
	 * with precedence global, then application, then server, then alert. Example: apps "billing"
	 * with servers "srv1" keeps the application, resets servers to "Select Server" and leaves only
	 * the application selector and none of the others enabled.
	 */
	private void applyScope() {
		// Clears the user selection on every fetch; it is refilled only by later read passes that
		// find stored beans.
		selectedUsers = new ArrayList<String>();
		// With nothing chosen, everything is enabled and notAbleToSave is raised; control then
		// continues into the else branch below, which leaves all flags enabled.
		if (globalAlerts.equals("false") && apps.equals("Application name...") && servers.equals("Select Server")
				&& selectedAlert.equals("Select Alert")) {
			enableAlert = true;
			enableServer = true;
			enableApp = true;
			enableAll = true;

			servers = "Select Server";
			selectedAlert = "Select Alert";
			apps = "Application name...";
			globalAlerts = "false";
			notAbleToSave = true;
		}
		// Global mode disables the three single selectors and clears their values, leaving only
		// enableAll set.
		if (globalAlerts.equals("true")) {
			enableAlert = false;
			enableServer = false;
			enableApp = false;
			enableAll = true;
			servers = "Select Server";
			selectedAlert = "Select Alert";
			apps = "Application name...";
			return;
		}
		// an application, a server or an alert is selected
		else {
			enableAlert = true;
			enableServer = true;
			enableApp = true;
			enableAll = true;
			// Application scope wins over server and alert: their values and the global flag are
			// cleared.
			if (!apps.equals("Application name...")) {
				enableAlert = false;
				enableServer = false;
				enableApp = true;
				enableAll = false;
				servers = "Select Server";
				selectedAlert = "Select Alert";
				globalAlerts = "false";
				return;
			} else if (!servers.equals("Select Server")) {
				enableAlert = false;
				enableServer = true;
				enableApp = false;
				enableAll = false;
				selectedAlert = "Select Alert";
				apps = "Application name...";
				globalAlerts = "false";
				return;
			} else if (!selectedAlert.equals("Select Alert")) {
				enableAlert = true;
				enableServer = false;
				enableApp = false;
				enableAll = false;

				servers = "Select Server";
				apps = "Application name...";
				globalAlerts = "false";
				return;
			}
		}

	}

	/**
	 * Fetching the Alerts configuration
	 * 
	 * @return success
	 * @throws Exception
	 */
	public String fetchAlertsConfiguration() throws Exception {
		try {
			// Scope fields are normalized before anything reads them.
			applyScope();
			// Failures from insertServices are swallowed so the page still loads.
			try {
				// insert services
				ServerAvailabilityConfigDaoImpl serverAvailConfig = new ServerAvailabilityConfigDaoImpl();
				serverAvailConfig.insertServices();
			} catch (Exception e) {
			}

			// Puts the read passes below in load mode, so stored selections replace the form's.
			calledFrom = "fetch";
			email = "";
			UserDaoImpl userDAO = new UserDaoImpl();
			AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
			List<AlertDefinition> alertsDefinitions = alertsDAO.getAll();
			listAllAlerts = getAllAlerts(alertsDefinitions);
			// Only a null or blank alert name, not the sentinel, triggers defaulting to the first
			// alert.
			if ((selectedAlert == null || selectedAlert.trim().length() == 0) && listAllAlerts.size() > 0) {
				this.setSelectedAlert(listAllAlerts.get(0));
			}
			// Server scope overrides any alert choice, so createXMLFileForAlert below runs only in
			// alert scope.
			if (!servers.equals("Select Server")) {
				selectedAlert = "Select Alert";
			}
			if (!selectedAlert.equals("Select Alert")) {
				// In alert scope this reads the named definition's bean and also writes it back
				// through updateAlertDefinitions.
				listEmails = createXMLFileForAlert();
			}
			// Getting users
			List<User> usersList = userDAO.getUsers();
			listUsers = getAllUsers(usersList);
			// Getting APP list
			ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
			listApps = serverRuntimeService.getDistinctApps();
			// Getting server list
			listServers = alertsDAO.getDistinctServers();
			// Filter by App and Users.
			if (!apps.equals("Application name...")) {
				List<String> servers = new ArrayList<String>();
				servers = serverRuntimeService.getServersFilterByAppAndUser(apps);
				for (int i = 0; i < servers.size(); i++) {
					processRead((servers.get(i)).toString(), i);
				}
			} else {
				processRead(servers, 0);
			}
			// fetch blackouts
			boList = (new BlackoutDefinitionDaoImpl()).getAll();
		} catch (Exception e) {
			e.printStackTrace();
			addActionError("An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
			return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * Reads the definitions on one server and folds them into the page fields. Index 0 clears the
	 * accumulators; when definitions exist, listEmails becomes the de-duplicated union of all
	 * e-mails read so far, selectedEmails the de-duplicated selections and selectedUsers the
	 * de-duplicated accumulated users. Example in fetch mode: server s1 with e-mails a,b
	 * and a selected, then s2 with b,c and c selected, end with listEmails {a,b,c} and
	 * selectedEmails {a,c}, in HashSet order.
	 */
	private void processRead(String server, int i) throws Exception {
		// reading the alert definitions configured for this server
		AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
		List<AlertDefinition> alertDef = null;
		alertDef = alertsDAO.getAlertDefByServer(server);
		if (i == 0) {
			emailStrings2 = new ArrayList<String>();
			selectedUsers2 = new ArrayList<String>();
			selectedEmails2 = new ArrayList<String>();
		}
		if (alertDef.size() > 0) {
			createXMLFileForAlertForServer(alertDef, emailStrings2, selectedUsers2, selectedEmails2);
			listEmails = emailStrings2;
			// removing dups
			Set set2 = new HashSet(selectedUsers2);
			selectedUsers = new ArrayList<String>(set2);
			// removing dups
			Set set1 = new HashSet(listEmails);
			listEmails = new ArrayList<String>(set1);
			// removing dups
			Set set = new HashSet(selectedEmails2);
			selectedEmails = new ArrayList<String>(set);
		} else {
			// removing dups
			Set set = new HashSet(selectedEmails);
			selectedEmails = new ArrayList<String>(set);
		}
	}

	private void saveNow(List<AlertDefinition> alertDefList, ArrayList<String> selectedEmails) throws Exception {
	}

	/**
	 * For each definition, deserializes its stored bean or starts a new one, applies the
	 * calledFrom and email merge rules, and stores the re-serialized string on the in-memory
	 * definition only; nothing is persisted here. The resulting fields are appended to the
	 * caller's accumulators.
	 */
	private void createXMLFileForAlertForServer(List<AlertDefinition> alertDefList, ArrayList<String> emailStrings2,
			ArrayList<String> selectedUsers2, ArrayList<String> selectedEmails2) throws Exception {

		XStream xStreamInstance = new XStream(new DomDriver());
		xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
		AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
		ArrayList<String> emailStrings = new ArrayList<String>();

		for (AlertDefinition alertDef : alertDefList) {
			if (alertDef != null) {
				if (alertDef.getSendEmailIdsXML() != null && alertDef.getSendEmailIdsXML().trim().length() > 0) {
					StringReader reader = new StringReader(alertDef.getSendEmailIdsXML());
					ObjectInputStream in = xStreamInstance.createObjectInputStream(reader);
					streamObj = (AlertsConfigurationBean) in.readObject();
					emailStrings = streamObj.getAllEmailIds();

					// Same rule as in fetch: load stored selections in "fetch" mode, otherwise
					// push the fields into the bean.
					if (email.trim().length() == 0) {
						if (calledFrom.equalsIgnoreCase("fetch")) {
							selectedEmails = streamObj.getSelectedEmailIds();
							selectedUsers = streamObj.getSelectedUserIds();
						} else {
							streamObj.setSelectedEmailIds(selectedEmails);
							streamObj.setSelectedUserIds(selectedUsers);
						}
					} else {
						emailStrings.add(email);
						selectedEmails.add(email);

					}
					streamObj.setSelectedEmailIds(selectedEmails);
					// setting the All Email IDs list into the bean
					streamObj.setAllEmailIds(emailStrings);
					streamObj.setSelectedUserIds(selectedUsers);
				} else {
					// no stored e-mail configuration yet, start a new one
					streamObj = new AlertsConfigurationBean();
					// A new bean records the currently selected alert name.
					streamObj.setSelectedAlert(selectedAlert);
					// as for a stored configuration, only "fetch" mode replaces the form's selections
					if (email.trim().length() == 0) {
						if (calledFrom.equalsIgnoreCase("fetch")) {
							selectedEmails = new ArrayList<String>();
							selectedUsers = new ArrayList<String>();
						}
					} else {
						emailStrings.add(email);
						selectedEmails.add(email);
					}
					streamObj.setSelectedEmailIds(selectedEmails);
					// setting the All Email IDs list into the bean
					streamObj.setAllEmailIds(emailStrings);
					streamObj.setSelectedUserIds(selectedUsers);

				}
				// The XML is set on the definition object, but no DAO call follows in this method.
				StringWriter stringWriter = new StringWriter();
				ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
				out.writeObject(streamObj);
				out.close();
				// converting the Stream object into a String
				alertDef.setSendEmailIdsXML(stringWriter.toString());
				if (calledFrom.equalsIgnoreCase("save")) {
				}

				// Collecting the selectedEmails, selectedUsers and email lists
				selectedEmails2.addAll(selectedEmails);
				if (selectedUsers != null) {
					selectedUsers2.addAll(selectedUsers);
				}
				emailStrings2.addAll(emailStrings);
			}
		}

	}

	/**
	 * Adding the new email id to the database.Validating the entered email id.
	 * 
	 * @return success
	 * @throws Exception
	 */
	public String addAlertsConfigurationEmail() throws Exception {
		String errmsg = "";
		try {
			// "add" mode makes the read passes keep the form's selections and push them into the
			// stored beans.
			calledFrom = "add";
			// An invalid address is blanked, so the passes below treat it as no new address; the
			// lists are still refreshed and ERROR is returned with the message at the end.
			errmsg = validateEmail();
			if (errmsg.trim().length() > 0) {
				email = "";
			}
			if (!apps.equals("Application name...")) {
				List<String> servers = new ArrayList<String>();
				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				servers = serverRuntimeService.getServersFilterByAppAndUser(apps);

				for (int i = 0; i < servers.size(); i++) {
					processRead((servers.get(i)).toString(), i);
				}
			} else {
				processRead(servers, 0);
			}
			// A non-blank new address is added to the full list and the selection before both are
			// de-duplicated.
			if (email.trim().length() > 0) {
				listEmails.add(email);
				selectedEmails.add(email);
			}
			// removing dups
			Set set = new HashSet(selectedEmails);
			selectedEmails = new ArrayList<String>(set);
			set = new HashSet(selectedUsers);
			selectedUsers = new ArrayList<String>(set);
			// removing dups
			set = new HashSet(listEmails);
			listEmails = new ArrayList<String>(set);

			// Application scope writes the merged fields to every server; otherwise
			// createXMLFileForAlert persists them to the server's first definition or to the named
			// alert, and its full list becomes listEmails.
			if (!apps.equals("Application name...")) {
				List<String> servers = new ArrayList<String>();
				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				servers = serverRuntimeService.getServersFilterByAppAndUser(apps);
				createXMLFileForAlert1(servers);
			} else {
				listEmails = createXMLFileForAlert();
			}

			HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
					.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
			UserDaoImpl userDAO = new UserDaoImpl();
			AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
			new AlertDefinitionDaoImpl();

			List<User> usersList = userDAO.getUsers();
			listUsers = getAllUsers(usersList);
			List<AlertDefinition> alertsDefinitions = alertsDAO.getAll();
			listAllAlerts = getAllAlerts(alertsDefinitions);
			// Getting the server list
			listServers = alertsDAO.getDistinctServers();
			// Getting the AppName list
			ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
			listApps = serverRuntimeService.getDistinctApps();
			// Cleared so the input field renders empty after the action.
			email = "";
			if (errmsg.trim().length() == 0) {
				return SUCCESS;
			} else {
				addActionError(errmsg);
				return ERROR;
			}
		} catch (Exception e) {
			// An exception returns ERROR with the validation message, or with a general message
			// if validation passed.
			Log.error("Failed to add alert e-mail ", e);
			if (errmsg.trim().length() == 0) {
				errmsg = "An exception occurred while adding the e-mail.";
			}
			addActionError(errmsg);
			return ERROR;
		}
	}

	/**
	 * Validating the email entered by the user
	 * 
	 * @return error message, or blank if the email is valid
	 */
	private String validateEmail() {

		if (email.length() > 40) {
			return "E-mail cannot exceed 40 characters.";
		} else {
			String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
					+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches()) {
				return "Enter a valid Email Address.";
			}
		}
		return "";
	}

	/**
	 * Collecting the names of the given Alert definitions
	 * 
	 * @param alertsDefinitions
	 * @return list of alert names
	 */
	private ArrayList<String> getAllAlerts(List<AlertDefinition> alertsDefinitions) {
		// Keeps the DAO's order and any duplicate names.
		Iterator<AlertDefinition> alertDefsIterator = alertsDefinitions.iterator();
		ArrayList<String> listAlertNames = new ArrayList<String>();
		// collecting all alert names into a ArrayList
		while (alertDefsIterator.hasNext()) {
			listAlertNames.add(alertDefsIterator.next().getName());
		}
		return listAlertNames;
	}

	/**
	 * Builds one bean from selectedEmails, listEmails and selectedUsers and writes the same
	 * serialized string to every listed server through updateAlertDefinitionsByServerSimple.
	 * Nothing is read from storage first, so each server's stored full e-mail list is replaced by
	 * listEmails; an empty server list writes nothing.
	 */
	private void createXMLFileForAlert1(List<String> servs) throws Exception {

		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
				.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");

		XStream xStreamInstance = new XStream(new DomDriver());
		xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
		AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
		ArrayList<String> emailStrings = new ArrayList<String>();
		AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
		for (int i = 0; i < servs.size(); i++) {
			String server = (servs.get(i)).toString();
			streamObj.setSelectedEmailIds(selectedEmails);
			streamObj.setAllEmailIds(listEmails);
			streamObj.setSelectedUserIds(selectedUsers);

			StringWriter stringWriter = new StringWriter();
			ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
			out.writeObject(streamObj);
			out.close();
			// converting the Stream object into a String and saving it in the
			// Database
			alertsDAO.updateAlertDefinitionsByServerSimple(stringWriter.toString(), (servs.get(i)).toString());
		}
	}

	/**
	 * Picks one target definition: the first on the selected server, or else the one named by
	 * selectedAlert. It merges by the calledFrom and email rules, persists the result by server or
	 * by definition, and returns the bean's full e-mail list, including any new address. With no
	 * target found nothing is written and an empty list is returned.
	 */
	private ArrayList<String> createXMLFileForAlert() throws Exception {
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
				.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");

		XStream xStreamInstance = new XStream(new DomDriver());
		xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
		AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
		ArrayList<String> emailStrings = new ArrayList<String>();
		// Fetching the Alerts configuration
		AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
		AlertDefinition alertDef = null;
		// A selected server takes precedence over the alert name.
		if (!servers.equals("Select Server")) {
			List<AlertDefinition> alertlist = alertsDAO.getAlertDefByServer(servers);
			if (alertlist.size() > 0) {
				alertDef = alertlist.get(0);
			}
		} else {
			alertDef = alertsDAO.getAlertDef(selectedAlert);
		}
		// only when an alert definition was found
		if (alertDef != null) {
			if (alertDef.getSendEmailIdsXML() != null && alertDef.getSendEmailIdsXML().trim().length() > 0) {
				StringReader reader = new StringReader(alertDef.getSendEmailIdsXML());
				ObjectInputStream in = xStreamInstance.createObjectInputStream(reader);
				streamObj = (AlertsConfigurationBean) in.readObject();
				emailStrings = streamObj.getAllEmailIds();

				if (email.trim().length() == 0) {
					if (calledFrom.equalsIgnoreCase("fetch")) {
						selectedEmails = streamObj.getSelectedEmailIds();
						selectedUsers = streamObj.getSelectedUserIds();
					} else {
						streamObj.setSelectedEmailIds(selectedEmails);
						streamObj.setSelectedUserIds(selectedUsers);
					}
				} else {
					emailStrings.add(email);
					selectedEmails.add(email);
				}
				streamObj.setSelectedEmailIds(selectedEmails);
				// setting the All Email IDs list into the bean
				streamObj.setAllEmailIds(emailStrings);
				streamObj.setSelectedUserIds(selectedUsers);
			} else {
				// no stored e-mail configuration yet, start a new one
				streamObj = new AlertsConfigurationBean();
				streamObj.setSelectedAlert(selectedAlert);
				if (email.trim().length() == 0) {
					selectedEmails = new ArrayList<String>();
					selectedUsers = new ArrayList<String>();
				} else {
					emailStrings.add(email);
					selectedEmails.add(email);
				}
				streamObj.setSelectedEmailIds(selectedEmails);
				// setting the All Email IDs list into the bean
				streamObj.setAllEmailIds(emailStrings);
				streamObj.setSelectedUserIds(selectedUsers);

			}
			StringWriter stringWriter = new StringWriter();
			ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
			out.writeObject(streamObj);
			out.close();
			// converting the Stream object into a String and saving it in the
			// Database
			alertDef.setSendEmailIdsXML(stringWriter.toString());
			// The server is set on the definition before the by-server update, so it matches the
			// selected server.
			if (!servers.equals("Select Server")) {
				alertDef.setServer(servers);
				alertsDAO.updateAlertDefinitionsByServer(alertDef);
			} else {
				alertsDAO.updateAlertDefinitions(alertDef);
			}
		}
		return emailStrings;
	}

	/**
	 * Collecting the userIds of the given users
	 * 
	 * @param usersList
	 * @return list of user ids
	 */
	private ArrayList<String> getAllUsers(List<User> usersList) {
		// Keeps the order returned by UserDaoImpl.getUsers().
		Iterator<User> usersIterator = usersList.iterator();
		ArrayList<String> listUserIds = new ArrayList<String>();
		while (usersIterator.hasNext()) {
			listUserIds.add(usersIterator.next().getUserId());
		}
		return listUserIds;
	}

	private String validateData() {
		return "";
	}

	// Getters and Setters
	public ArrayList<String> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(ArrayList<String> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public ArrayList<String> getListUsers() {
		return listUsers;
	}

	public void setListUsers(ArrayList<String> listUsers) {
		this.listUsers = listUsers;
	}

	public ArrayList<String> getListAllAlerts() {
		return listAllAlerts;
	}

	public void setListAllAlerts(ArrayList<String> listAllAlerts) {
		this.listAllAlerts = listAllAlerts;
	}

	public String getSelectedAlert() {
		return selectedAlert;
	}

	public void setSelectedAlert(String selectedAlert) {
		this.selectedAlert = selectedAlert;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public ArrayList<String> getListEmails() {
		// Returns the live list, which after fetch is the same object as selectedEmails.
		return listEmails;
	}

	public void setListEmails(ArrayList<String> listEmails) {
		this.listEmails = listEmails;
	}

	public ArrayList<String> getSelectedEmails() {
		return selectedEmails;
	}

	public void setSelectedEmails(ArrayList<String> selectedEmails) {
		this.selectedEmails = selectedEmails;
	}

	public List<String> getListApps() {
		return listApps;
	}

	public void setListApps(List<String> listApps) {
		this.listApps = listApps;
	}

	public String getApps() {
		return apps;
	}

	public void setApps(String apps) {
		this.apps = apps;
	}

	public List<String> getListServers() {
		return listServers;
	}

	public void setListServers(List<String> listServers) {
		this.listServers = listServers;
	}

	public String getServers() {
		return servers;
	}

	public void setServers(String servers) {
		this.servers = servers;
	}

	public String getGlobalAlerts() {
		return globalAlerts;
	}

	public void setGlobalAlerts(String globalAlerts) {
		this.globalAlerts = globalAlerts;
	}

	public boolean isEnableAlert() {
		return enableAlert;
	}

	public void setEnableAlert(boolean enableAlert) {
		this.enableAlert = enableAlert;
	}

	public boolean isEnableServer() {
		return enableServer;
	}

	public void setEnableServer(boolean enableServer) {
		this.enableServer = enableServer;
	}

	public boolean isEnableApp() {
		return enableApp;
	}

	public void setEnableApp(boolean enableApp) {
		this.enableApp = enableApp;
	}

	public boolean isEnableAll() {
		return enableAll;
	}

	public void setEnableAll(boolean enableAll) {
		this.enableAll = enableAll;
	}

	public String getDescrition() {
		return descrition;
	}

	public void setDescrition(String descrition) {
		this.descrition = descrition;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getDp_start_at() {
		return dp_start_at;
	}

	public void setDp_start_at(String dp_start_at) {
		this.dp_start_at = dp_start_at;
	}

	public String getDp_stop_at() {
		return dp_stop_at;
	}

	public void setDp_stop_at(String dp_stop_at) {
		this.dp_stop_at = dp_stop_at;
	}

	public List<BlackoutDefinition> getBoList() {
		// Holds what the last fetchAlertsConfiguration loaded, or the initial empty list.
		return boList;
	}

	public void setBoList(List<BlackoutDefinition> boList) {
		this.boList = boList;
	}
	
	

	public boolean isNotAbleToSave() {
		// Read by the view; it becomes true when applyScope() finds no scope chosen.
		return notAbleToSave;
	}

	public void setNotAbleToSave(boolean notAbleToSave) {
		this.notAbleToSave = notAbleToSave;
	}

}
