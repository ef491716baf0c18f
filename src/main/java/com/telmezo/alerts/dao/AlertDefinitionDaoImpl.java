/*
 * Stores and loads alert definitions in the alert_definitions table through the inherited
 * jdbcTemplate, and keeps per-user default definitions in alert_default_definitions. save and the
 * two counter updates write the database first and then mirror the change into the
 * AlertDefinitionsManager singleton. Reads turn rows into AlertDefinition objects through one of
 * two row mappers. ORMapper also parses the XStream email configuration and may borrow another
 * alert's email list; ActionMapper copies columns only. System alerts are fetched with
 * get-or-create lookups keyed on user, local server, qualified name and subsystem. Several IN-list
 * helpers build SQL, either as bound placeholders or as quoted literals.
 */
package com.telmezo.alerts.dao;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.AlertsConfigurationBean;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.definitions.SystemAlertDefinition;
import com.telmezo.alerts.service.AlertDefinitionService;
import com.telmezo.alerts.service.AlertDefinitionsManager;
import com.telmezo.availability.dao.ServerAvailabilityConfigDao;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.reports.mailauto.SendingEmail;
import com.telmezo.user.dao.UserDao;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.User;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.apache.commons.lang.StringEscapeUtils;

public class AlertDefinitionDaoImpl extends BaseSpringJDBCDao implements AlertDefinitionDao {
	int alectAction = 0;
	
	/**
	 * Calls saveAlertDefinition with saveWithId false. A definition without an id is inserted
	 * under a new UUID; one that already has an id updates its existing row.
	 */
	public void save(AlertDefinition def) {
		saveAlertDefinition(def, false);
	}
	
	/**
	 * Chooses insert or update. saveWithId true inserts under the id already on the definition, a
	 * null id inserts under a fresh UUID, and any other case updates the row with that id. The
	 * database write comes before the AlertDefinitionsManager call, so a failed write leaves the
	 * in-memory copy untouched.
	 */
	public void saveAlertDefinition(AlertDefinition def, boolean saveWithId) {
		if ((saveWithId) || (def.getId() == null)) {
			try {
				if (saveWithId == false) {//// then it is a new record to be saved. get new id and set it in the definition object
					String id = getUUID();
					def.setId(id);
				}
				// Set on the object to match the literal 'ACTIVE' that the INSERT writes into
				// STATUS.
				def.setStatus("ACTIVE");
				
				// getSubSystem() is dereferenced below, so a definition reaching the insert path
				// needs a non-null subsystem; otherwise the resulting exception is wrapped by the
				// catch at the end.
				boolean autoClear = false;
				// by default Intellicheck alerts will have autoclear always with value 'Y'
				if (def.getSubSystem().equals("INTELLICHECK_ALERT")) {
					autoClear = true;
				} else if (def.getAutoClear()) {
					// must be checked by seeing the value of the member variable of the object
					autoClear = true;
				} else {
					autoClear = false;
				}
				// Nineteen columns but eighteen bound values, because STATUS is the literal
				// 'ACTIVE', and the type array must stay in step with the value array entry for
				// entry. NAME is stored qualified: server "app1" and name "Disk" give
				// "app1->Disk". NOTIFICATION_GROUP is always null, DEFINITION holds the XML as a
				// BLOB, and the three flags become "Y" or "N".
				this.jdbcTemplate.update("INSERT INTO alert_definitions (  ID, USER_ID, NOTIFICATION_GROUP, NAME, SERVER_NAME, SUB_SYSTEM, PRIORITY, DEFINITION,  DISABLE_FIXED, DISABLE_ACK, AUTO_CLEAR, DESCRIPTION, CREATED_TIME, STATUS, SUCCESSFUL_CHECKS,  AUTO_CLEAR_COUNT, CMD_ID, CMD_NAME, DIGEST)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,'ACTIVE', ?, ?,?,?,?)", 
						new Object[] { def.getId(), def.getUserId(), null, 
						new StringBuilder().append(def.getServer()).append("->").append(def.getName()).toString(), 
						def.getServer(), def.getSubSystem(), def.getPriority(), new SqlLobValue(def.getXml()), 
						def.getDisFixed() ? "Y" : "N", def.getDisAck() ? "Y" : "N", 
						autoClear ? "Y" : "N", def.getDesc(), new Timestamp(System.currentTimeMillis()),
						def.getSuccessful_checks(),def.getAuto_clear_count(),
						def.getCommandId(),def.getCommandName(),def.isDigest()},
						
						
					new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BLOB, Types.CHAR, Types.CHAR, Types.CHAR, Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.BOOLEAN });
				// Reached only after the insert succeeded, so the manager never holds a definition
				// the table lacks.
				AlertDefinitionsManager.getInstance().insertAlert(def);
				

			} catch (Exception e) {
				// Printed and rethrown unchecked, so callers see every insert failure.
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} else {
			// The update rewrites only priority, XML, the three flags, description and the two
			// counters; name, server, subsystem, user, command and digest keep their stored
			// values. AUTO_CLEAR here follows getAutoClear() alone, without the INTELLICHECK_ALERT
			// override applied on insert. Failures propagate as thrown by jdbcTemplate.
			this.jdbcTemplate.update("update alert_definitions set PRIORITY = ?, "
							+ "DEFINITION = ?, DISABLE_FIXED = ?, DISABLE_ACK = ?, AUTO_CLEAR = ?, "
							+ " DESCRIPTION = ?, SUCCESSFUL_CHECKS = ? , AUTO_CLEAR_COUNT = ? where ID = ?",
							new Object[] { def.getPriority(), new SqlLobValue(def.getXml()),
							def.getDisFixed() ? "Y" : "N", def.getDisAck() ? "Y" : "N", 
							def.getAutoClear() ? "Y" : "N", def.getDesc(), 
						 def.getSuccessful_checks(),def.getAuto_clear_count(),def.getId() },
						new int[] { Types.VARCHAR, Types.BLOB, Types.CHAR, Types.CHAR, Types.CHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.VARCHAR });
	
		
			AlertDefinitionsManager.getInstance().updateAlert(def);

		}

	}

	/**
	 * Binds each server name to a placeholder from prepareInString and skips deleted rows. A null
	 * or empty list returns an empty list without querying, since no placeholder list could be
	 * built.
	 */
	public List<AlertDefinition> getAlertsByServerNames(List<String> serverNames) {
		List<AlertDefinition> lst = null;
		if ((serverNames != null) && (serverNames.size() > 0)) {
			String inString = prepareInString(serverNames.size());
			lst = this.jdbcTemplate.query(new StringBuilder().append("select * from alert_definitions where server_name in ").append(inString).append(" and status != 'DELETED'").toString(), serverNames.toArray(), new AlertDefinitionDaoImpl.ORMapper()); } else {
			lst = new ArrayList();
		}

		return lst;
	}

	public void updateLastCheck(String id, Date date) {
		this.jdbcTemplate.update("update alert_definitions set last_check = ? where id = ?", new Object[] { date, id });
	}

	/**
	 * One ? per value inside parentheses: size 3 gives "(?,?,?)". Zero or a negative size gives an
	 * empty string.
	 */
	public String prepareInString(int size) {
		String inString = "";
		if (size > 0) {
			inString = "(?";
			for (int i = 1; i < size; i++) {
				inString = new StringBuilder().append(inString).append(",?").toString();
			}
			inString = new StringBuilder().append(inString).append(")").toString();
		}
		return inString;
	}
	
	
	public List<AlertDefinition> getAll() {
		return this.jdbcTemplate.query("select * from alert_definitions where status != 'DELETED' order by name ", new AlertDefinitionDaoImpl.ORMapper());
	}
	
	public List<AlertDefinition> getAllExternalWebServiceAlerts() {
		// Restricted to the server this process runs as, as reported by ServerRuntimeService;
		// getAllSQLAlerts below uses the same filter.
		String server=ServerRuntimeService.getApplicareServerName();
		return this.jdbcTemplate.query("select * from alert_definitions where status != 'DELETED' and sub_system = 'EXTERNAL_WEBSERVICE_SLOW_ALERT' and server_name = ? order by name ", new Object[] { server }, new AlertDefinitionDaoImpl.ORMapper());
	}
	
	public List<AlertDefinition> getAllSQLAlerts() {
		String server=ServerRuntimeService.getApplicareServerName();
		return this.jdbcTemplate.query("select * from alert_definitions where status != 'DELETED' and sub_system = 'SQL_SLOW_ALERT' and server_name = ? order by name ", new Object[] { server }, new AlertDefinitionDaoImpl.ORMapper());
	}

	
	
	/**
	 * Joins on name only, so a definition is returned while any blackout of the same name covers
	 * the current database time. Several such blackouts yield the same definition more than once.
	 */
	public List<AlertDefinition> getAllInBlackout() {
		return this.jdbcTemplate.query("select ad.* from alert_definitions ad, blackout_definitions bd where ad.status != 'DELETED'  and bd.start_date <= current_timestamp and bd.end_date >= current_timestamp and ad.name=bd.name ", new AlertDefinitionDaoImpl.ORMapper());
	}

	public List<String> getDistinctServers() {
		return this.jdbcTemplate.queryForList("select distinct(server_name) from alert_definitions where status != 'DELETED' order by server_name", String.class);
	}

	public List<AlertDefinition> getActiveBySubsystem(String subSystem) {
		return this.jdbcTemplate
				.query("select * from alert_definitions where status = 'ACTIVE' and sub_system = ?", new Object[] { subSystem }, new AlertDefinitionDaoImpl.ORMapper());
	}

	public List<AlertDefinition> findByUser(String userId) {
		return this.jdbcTemplate
				.query("select * from alert_definitions where user_id = ? and status != 'DELETED'", new Object[] { userId }, new AlertDefinitionDaoImpl.ORMapper());
	}

	public List<AlertDefinition> findByDefinitionId(String defsId) {
		return this.jdbcTemplate
				.query("select * from alert_definitions where id = ? and status != 'DELETED'", new Object[] { defsId }, new AlertDefinitionDaoImpl.ORMapper());
	}

	/**
	 * A DELETED status, in any letter case, removes the row instead of storing the status. Queued
	 * alerts for the definition are deleted first, then the definition itself. Any other status is
	 * stored as given.
	 */
	public void updateStatus(String id, String status) {
		if ("DELETED".equalsIgnoreCase(status)) {
			this.jdbcTemplate.update("delete from alert_queue where definition_id = ?", new Object[] { id });
			this.jdbcTemplate.update("delete from alert_definitions where id = ?", new Object[] { id });
		} else {
			this.jdbcTemplate.update("update alert_definitions set status = ? where id = ?", new Object[] { status, id });
		}
	}

	/**
	 * Removes only the server-availability definitions of the server.
	 */
	public void deleteByServer(String server) {
		this.jdbcTemplate.update("delete from alert_definitions where  SUB_SYSTEM='SERVER_AVAILABILITY_ALERT' and server_name = ?", new Object[] { server });
	}
	/**
	 * Removes every definition of the server, then its availability configuration through a new
	 * ServerAvailabilityConfigDaoImpl.
	 */
	public void deleteByServerALL(String server) {
		this.jdbcTemplate.update("delete from alert_definitions where server_name = ?", new Object[] { server });
		ServerAvailabilityConfigDao sacDao = new ServerAvailabilityConfigDaoImpl();
		sacDao.deleteConfigByServer(server);
	}

	public void updateAlertDefinitions(AlertDefinition alertDef) {
		this.jdbcTemplate.update("update alert_definitions set send_email_ids = ? where ID = ?", new Object[] { new SqlLobValue(alertDef.getSendEmailIdsXML()), alertDef.getId() },
				new int[] { Types.BLOB, Types.VARCHAR });
	}

	/**
	 * Copies one definition's email XML onto every definition of that definition's server.
	 */
	public void updateAlertDefinitionsByServer(AlertDefinition alertDef) {
		this.jdbcTemplate.update("update alert_definitions set send_email_ids = ? where server_name = ?", new Object[] { new SqlLobValue(alertDef.getSendEmailIdsXML()), alertDef.getServer() },
				new int[] { Types.BLOB, Types.VARCHAR });
	}

	/**
	 * Same update as above, but takes the XML and the server name directly.
	 */
	public void updateAlertDefinitionsByServerSimple(String send_email_ids, String server_name) {
		this.jdbcTemplate.update("update alert_definitions set send_email_ids = ? where server_name = ?", new Object[] { new SqlLobValue(send_email_ids), server_name }, new int[] { Types.BLOB, Types.VARCHAR });
	}

	
	/**
	 * Get-or-create lookup with an empty description and condition and digest off.
	 */
	public AlertDefinition getSystemDef(String userId, String name,	String subsystem) {
		return getSystemDefWithConditionDesc(userId, name,	subsystem, "","");
	}	
	
	/**
	 * Get-or-create for a system alert on the local server. The lookup uses the qualified name:
	 * server "app1" and name "Disk" search for "app1->Disk", matching the NAME written on insert.
	 * One match is returned as is. Several matches are logged and reported by email, and the first
	 * is returned. With no match, a SystemAlertDefinition is built from the plain name, saved and
	 * returned.
	 */
	public AlertDefinition getSystemDefWithConditionDesc(String userId, String name,	String subsystem,  
			String desc, String condition,boolean isDigest) {
		String qualifiedName =new StringBuilder().append(ServerRuntimeService.getApplicareServerName()).append("->").append(name).toString();
		String server=ServerRuntimeService.getApplicareServerName();
		AlertDefinition def = null;
		try {
			List<AlertDefinition> defList = this.jdbcTemplate
					.query("select * from alert_definitions where user_id = ? and server_name = ? and name = ? and sub_system = ?", new Object[] { userId,
							server, qualifiedName,subsystem }, new AlertDefinitionDaoImpl.ORMapper());
			if (defList != null && defList.size() > 0) {
				if (defList.size() == 1) {
					def = defList.get(0);
					return def;
				} else if (defList.size() > 1) {
					//send E-mail to Applicare Admins.
					Log.error("Applicare Error Alert - multiple alert definitions found when one was expected, alert name:" + qualifiedName+",subsystem:"+subsystem);
					sendEmailToApplicareAdmin( userId,  server,  qualifiedName,  subsystem);
					return defList.get(0);
				}
			} 
			if ((defList == null || defList.size() <= 0)) {
				if (subsystem != null && subsystem.equals("INTELLICHECK_ALERT")) {
					// INTELLICHECK_ALERT definitions carry the description, condition and digest
					// flag; every other subsystem uses the short constructor.
					def =  new SystemAlertDefinition(userId, name, server, subsystem, false, false, desc, condition);
				    def.setDigest(isDigest);
				}else{
					//pass actual name instead of servername+name
					def = new SystemAlertDefinition(userId, name, server, subsystem);
				}
				save(def);
			}
		} catch (IncorrectResultSizeDataAccessException e) {
			// Handles this exception the same way as the no-row case: a new definition is built
			// and saved.
			Log.printStacktrace(e);
			if (subsystem != null && subsystem.equals("INTELLICHECK_ALERT")) {
				def =  new SystemAlertDefinition(userId, name, server, subsystem, false, false, desc, condition);
				def.setDigest(isDigest);
			}else{
				//pass actual name instead of servername+name
				def = new SystemAlertDefinition(userId, name, server, subsystem);
			}
			save(def);
		}
		return def;
	}
	
	
	
	
	/**
	 * Digest defaults to false.
	 */
	public AlertDefinition getSystemDefWithConditionDesc(String userId, String name,	String subsystem,  
			String desc, String condition) {
		return getSystemDefWithConditionDesc(userId,  name, subsystem, desc, condition, false);
	}
	
	/**
	 * Sends a plain-text report about duplicate definitions to the SUPERADMIN user's address,
	 * including the current call stack, so the caller that hit the duplicates can be seen. Every
	 * failure is logged and swallowed, so the lookup that called it still returns its first match.
	 */
	private void sendEmailToApplicareAdmin(String userId, String server,
			String qualifiedName, String subsystem) {
		try {
			String emailToAddress = null;
			boolean flag = false; // boolean to sending email to SuperAdmin
			SendingEmail smtpMailSender = new SendingEmail(true);
			smtpMailSender.setFlag(flag);

			UserDao userDao = new UserDaoImpl();
			
			// If no such user exists, the recipient array holds a single null.
			User user = userDao.getUser(Utils.SUPERADMIN);
			if (user != null) {
				emailToAddress = user.getEmail();

			}
			

			String[] emailToAdd = { emailToAddress };
			smtpMailSender.setEmailListToAddress(emailToAdd);

			smtpMailSender.setEmailListToAddress(emailToAdd);
			smtpMailSender.setHTML(false);

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// A new Exception that is never thrown serves only to capture the current call stack
			// as text.
			new Exception().printStackTrace(pw);
			String message = sw.toString();
			String input = new StringBuilder().append("User Id:").append(userId).append(",server:").append(server).append(",name:").append(qualifiedName).append(",subsystem:").append(subsystem).append("\n\n").toString();
			String finalMsg = new StringBuilder().append(input).append("\nMethod call details:").append(message).append("\n\n'Contact Vendor Support - helpdesk@vendor.example'").toString();
			smtpMailSender.setEmailMsgTxt(finalMsg);
			String subject = "Applicare Error Alert - multiple alert definitions found when one was expected";
			smtpMailSender.setEmailSubjectTxt(subject);
			// The HTML body replaces each newline with <br>; the second body is the text form of
			// the same message.
			smtpMailSender.postMultiPartMail(emailToAdd, subject, finalMsg.replaceAll("\n", "<br>"), finalMsg.replace(
					"\n+", "\n"));

		} catch (MessagingException e) {
			Log.printStacktrace(e);
		} catch (Exception e) {
			Log.printStacktrace(e);
		}
		
	}

	/**
	 * Looks up by exact name, deleted rows included, using ActionMapper, so the stored email XML
	 * is returned unparsed and nothing is inherited. queryForObject throws
	 * IncorrectResultSizeDataAccessException for zero or several rows, and both cases give null.
	 */
	public AlertDefinition getAlertDef(String alertName) {
		AlertDefinition def = null;
		try {
			def = (AlertDefinition) this.jdbcTemplate.queryForObject(
							"select * from alert_definitions where name = ?",
							new Object[] { alertName },
							new AlertDefinitionDaoImpl.ActionMapper());
		} catch (IncorrectResultSizeDataAccessException e) {
		}
		return def;
	}

	public List<AlertDefinition> getAlertDefByServer(String server) {
		return this.jdbcTemplate.query("select * from alert_definitions where server_name = ?", new Object[] { server }, new AlertDefinitionDaoImpl.ORMapper());
	}
	
	/**
	 * A null or empty list drops the WHERE clause and returns every row, deleted ones included.
	 * Otherwise the names are inlined as quoted literals by prepareInStringValue.
	 */
	public List<AlertDefinition> getAlertDefByServerS(List<String> serverList) {
		String sql="select * from alert_definitions ";
		if(serverList != null && serverList.size() > 0){
			String inString = prepareInStringValue(serverList);
			sql+="where server_name IN "+inString;
		}
		
		return this.jdbcTemplate.query(sql, new AlertDefinitionDaoImpl.ORMapper());
	}
	
	/**
	 * Has no catch, so zero or several rows with this id surface to the caller as
	 * IncorrectResultSizeDataAccessException; rows with status DELETED are included.
	 */
	public AlertDefinition getAlertDefByID(String id) {
		return (AlertDefinition) this.jdbcTemplate
				.queryForObject("select * from alert_definitions where id = ?",
						new Object[] { id },
						new AlertDefinitionDaoImpl.ORMapper());
	}
	
	/**
	 * Returns the server's single server-availability definition. When there are none or several,
	 * the method logs an info line and returns null.
	 */
	public AlertDefinition getAlertDefSA(String alertName, String server) {
		AlertDefinition alert = null;
		try {
			alert = (AlertDefinition) this.jdbcTemplate
					.queryForObject(
							"select * from alert_definitions where SUB_SYSTEM='SERVER_AVAILABILITY_ALERT' and server_name  = ?",
							new Object[] { server },
							new AlertDefinitionDaoImpl.ORMapper());
		} catch (IncorrectResultSizeDataAccessException e) {
			Log.info("No Alerts defined.");
		}
		return alert;
	}

	/**
	 * type is upper-cased before the try, so a null type throws instead of returning null. Any
	 * query failure, including zero or several rows, returns null.
	 */
	public String getServer(String server, String type) {
		String sql = "select server_name from alert_definitions where server_name = ? and SUB_SYSTEM=  ? ";
		type=type.toUpperCase();
		Object[] arr = { server, type };
		String name = null;
		try {
			name = this.jdbcTemplate.queryForObject(sql, 
					arr, String.class);
		} catch (Exception e) {

			return null;
		}

		return name;
	}
	
	/**
	 * Returns null when the id matches no row or several rows, or when the query fails.
	 */
	public String getName(String definitionId) {
		String sql = "select name from alert_definitions where id = ?";
		Object[] arr = { definitionId };
		String name = null;
		try {
			name = this.jdbcTemplate.queryForObject(sql, 
					arr, String.class);
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Builds a new XStream per call. It applies XStream's default security setup, then allows
	 * AlertsConfigurationBean and any type under com.telmezo to be read from the stored email XML.
	 */
	private static XStream createEmailConfigXStream() {
		XStream xStream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypes(new Class[] { AlertsConfigurationBean.class });
		xStream.allowTypesByWildcard(new String[] { "com.telmezo.**" });
		return xStream;
	}

	/**
	 * Full row mapper: builds the definition from its subsystem and XML, copies the columns, and
	 * resolves email recipients, which may come from another definition on the same server.
	 */
	private class ORMapper implements RowMapper {
		private ORMapper() {
		}

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

			String type = rs.getString("SUB_SYSTEM");
			String id = rs.getString("id");
			String userId = rs.getString("user_id");
			// DEFINITION is read unconditionally, so each row needs a non-null definition blob.
			// send_email_ids may be null, and then maps to an empty string. JDBC Blob positions
			// start at 1, and the bytes are decoded with the platform default charset.
			Blob blob = rs.getBlob("DEFINITION");
			Blob blob1 = rs.getBlob("send_email_ids");
			String xml = new String(blob.getBytes(1L, (int) blob.length()));
			String emails = "";
			if (blob1 != null) {
				emails = new String(blob1.getBytes(1L, (int) blob1.length()));
			}

			// The subsystem selects the concrete type that AlertDefinitionService builds from the
			// XML; the setters below then apply the row's id, owner, status and counters.
			AlertDefinition def = AlertDefinitionService.getInstance().createNew(type, xml);
			def.setId(id);
			def.setUserId(userId);
			def.setStatus(rs.getString("status"));
			def.setSendEmailIdsXML(emails);

			def.setSuccessful_checks(rs.getInt("successful_checks"));
			def.setAuto_clear_count(rs.getInt("auto_clear_count"));

			// Server and id must be set before the inheritance query below, which uses both as
			// parameters.
			def.setServer(rs.getString("server_name"));

			def.setName(rs.getString("name"));
			
			def.setCommandId(rs.getString("cmd_id"));
			def.setCommandName(rs.getString("cmd_name"));
			


			// A null last_check leaves the definition's default value.
			Timestamp timestamp = rs.getTimestamp("last_check");
			if (timestamp != null) {
				def.setLast_check(timestamp.getTime());
			}

			// Inheritance is tried only when the row has some email XML; a blank column keeps the
			// empty string set above.
			if ((emails != null) && (emails.trim().length() > 0)) {

				AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
				XStream xStreamInstance = createEmailConfigXStream();
				StringReader reader = new StringReader(emails);
				ObjectInputStream in = null;

				// Parse failures are reported and fall through with streamObj still the bean
				// created above.
				try {
					in = xStreamInstance.createObjectInputStream(reader);
					streamObj = (AlertsConfigurationBean) in.readObject();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (StreamException e) {
					System.out
							.println("[ERROR READING ALERT EMAIL CONFIGURATION. PLEASE RECONFIGURE EMAIL ALERTS VIA MANAGE EMAIL ALERTS");

				} catch (Exception e) {
					e.printStackTrace();
				}

				// no emails of its own: inherit the email configuration of another alert on the same server
				if (streamObj.getAllEmailIds().size() == 0) {

					// Queries every other definition on the same server. The RowMapper is run only
					// for its side effect, and the returned list of nulls is discarded. Each row
					// whose configuration has selected email ids overwrites the XML, so the last
					// such row in result order wins. AlertDefinitionDaoImpl.this reaches the outer
					// DAO's template from this inner class.
					AlertDefinitionDaoImpl.this.jdbcTemplate
							.query("select send_email_ids from alert_definitions where server_name = ? and id !=?",
									new Object[] { def.getServer(),
											def.getId() },
									new RowMapper() {
										public Object mapRow(ResultSet rs,
												int rowNum)
												throws SQLException {
											Blob blob1 = rs
													.getBlob("send_email_ids");
											String emails = "";

											if (blob1 != null) {
												emails = new String(
														blob1.getBytes(
																1L,
																(int) blob1
																		.length()));
											}

											if ((emails != null)
													&& (emails.trim().length() > 0)) {

												AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
												XStream xStreamInstance = createEmailConfigXStream();
												StringReader reader = new StringReader(
														emails);
												ObjectInputStream in = null;

												try {
													in = xStreamInstance
															.createObjectInputStream(reader);
													streamObj = (AlertsConfigurationBean) in
															.readObject();

													// Only configurations with at least one selected
													// email id are copied, and the raw XML string is
													// copied rather than the bean.
													if (streamObj
															.getSelectedEmailIds()
															.size() > 0) {
														def.setSendEmailIdsXML(emails);
													}

												} catch (IOException e) {
													e.printStackTrace();
												} catch (StreamException e) {
													System.out
															.println("[ERROR READING ALERT EMAIL INHERITANCE CONFIGURATION. PLEASE CONFIGURE EMAIL/S FOR ALERTS EXPLICITELY");

												} catch (Exception e) {
													e.printStackTrace();
												}

											}

											return null;
										}
									});
				}

			}
			return def;
		}
	}

	/**
	 * Uses the same column mapping as ORMapper but neither parses nor inherits the email
	 * configuration, so it runs no extra query per row.
	 */
	private class ActionMapper implements RowMapper {
		private ActionMapper() {
		}

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

			String type = rs.getString("SUB_SYSTEM");
			String id = rs.getString("id");
			String userId = rs.getString("user_id");
			Blob blob = rs.getBlob("DEFINITION");
			Blob blob1 = rs.getBlob("send_email_ids");
			String xml = new String(blob.getBytes(1L, (int) blob.length()));
			String emails = "";
			if (blob1 != null) {
				emails = new String(blob1.getBytes(1L, (int) blob1.length()));
			}

			AlertDefinition def = AlertDefinitionService.getInstance().createNew(type, xml);
			def.setId(id);
			def.setUserId(userId);
			def.setStatus(rs.getString("status"));
			def.setSendEmailIdsXML(emails);

			def.setSuccessful_checks(rs.getInt("successful_checks"));
			def.setAuto_clear_count(rs.getInt("auto_clear_count"));

			def.setServer(rs.getString("server_name"));

			def.setName(rs.getString("name"));
			
			def.setCommandId(rs.getString("cmd_id"));
			def.setCommandName(rs.getString("cmd_name"));

			Timestamp timestamp = rs.getTimestamp("last_check");
			if (timestamp != null) {
				def.setLast_check(timestamp.getTime());
			}

			return def;
		}
	}
	
	/**
	 * Matches only ACTIVE rows; none or several matches give null.
	 */
	public AlertDefinition getServerDef(String userId, String subsystem, String server) {
		AlertDefinition def = null;
		try {
			def = (AlertDefinition)this.jdbcTemplate.queryForObject("select * from alert_definitions where user_id = ? and server_name = ? and sub_system = ? and status = 'ACTIVE'", new Object [] {userId, server, subsystem}, new ORMapper());
		}
		catch (IncorrectResultSizeDataAccessException e) {
			return null;
		}
		return def;
	}

	/**
	 * Writes the database first, then the in-memory manager, in the same order as
	 * saveAlertDefinition; updateAutoclearCount below does the same.
	 */
	public void updateSuccessfulChecksValue(String id, Integer successful_checks) {
		this.jdbcTemplate.update("update alert_definitions set successful_checks = ? where id = ?", new Object [] {successful_checks, id});
		AlertDefinitionsManager.getInstance().updateSuccessfulChecksValue(id, successful_checks);
	}
	
	public void updateAutoclearCount(String id, Integer autoclear_count) {
		this.jdbcTemplate.update("update alert_definitions set auto_clear_count = ? where id = ?", new Object [] {autoclear_count, id});
		AlertDefinitionsManager.getInstance().updateAutoclearCount(id, autoclear_count);
	}
	
	
	public List<AlertDefinition> getTuxQueueAlerts() {
		return this.jdbcTemplate
				.query("select * from alert_definitions where status != 'DELETED' and sub_system IN ('TUXEDO_QUEUE_ALERT') order by name ", 
						new AlertDefinitionDaoImpl.ORMapper());
	}

	public List<AlertDefinition> getTuxServiceAlerts() {
		return this.jdbcTemplate
				.query("select * from alert_definitions where status != 'DELETED' and sub_system IN ('TUXEDO_SERVICE_ALERT') order by name ", 
						new AlertDefinitionDaoImpl.ORMapper());
	}

	/**
	 * The name is matched exactly as passed, without qualification. A row saved through
	 * saveAlertDefinition is found only when the caller passes the stored form, such as
	 * "app1->Disk". Returns null when none or several rows match.
	 */
	public AlertDefinition getAlertByNameUserSubSubSystem(String userId, String name, String subsystem) {
		String server=ServerRuntimeService.getApplicareServerName();
		AlertDefinition def = null;
		try {
			def = (AlertDefinition)this.jdbcTemplate.queryForObject("select * from alert_definitions where user_id = ? and server_name = ? and name = ? and sub_system = ? ", new Object [] {userId, server, name, subsystem}, new ORMapper());
		}
		catch (IncorrectResultSizeDataAccessException e) {
			return def;
		}
		return def;
	}
	
	/**
	 * Matches on id alone, deleted status included; returns null unless exactly one row matches.
	 */
	public AlertDefinition getAlertById(String defId) {
		ServerRuntimeService.getApplicareServerName();
		AlertDefinition def = null;
		try {
			def = (AlertDefinition)this.jdbcTemplate.queryForObject("select * from alert_definitions where id = ? ", new Object [] {defId}, new ORMapper());
		}
		catch (IncorrectResultSizeDataAccessException e) {
			return def;
		}
		return def;
	}
	public void updateCommand(String id, String cmd_id,String cmd_name)
	{
		this.jdbcTemplate.update("update alert_definitions set cmd_id = ?,cmd_name=? where id = ?", new Object [] {cmd_id,cmd_name,id});
	}
	/**
	 * Returns an XML fragment with one element per definition, e.g. <i id="a1"
	 * name="app1-&gt;Disk" server="app1" Naction="2" cmd_name="restart" /> inside <data>. String
	 * values are XML-escaped; a null string value appears as the text null, and a null
	 * alert_action as 0. On a query error the failure is logged, and the result still ends with
	 * </data>, holding whatever rows were already appended.
	 */
	public StringBuilder getAlertDefAndAction(List<String> servers) {
		final StringBuilder sb = new StringBuilder();
		sb.append("<data>");
		try {
			String sql = "select id, name, server_name, alert_action, cmd_name from alert_definitions";
			if (servers != null && servers.size() > 0) {
				sql += " where server_name in " + prepareInStringValue(servers);
			}

			// The anonymous mapper appends to sb as each row arrives, and its return values are
			// ignored.
			this.jdbcTemplate.query(sql, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					sb.append("<i id=\"").append(StringEscapeUtils.escapeXml(rs.getString("id")));
					sb.append("\" name=\"").append(StringEscapeUtils.escapeXml(rs.getString("name")));
					sb.append("\" server=\"").append(StringEscapeUtils.escapeXml(rs.getString("server_name")));
					sb.append("\" Naction=\"").append(rs.getInt("alert_action"));
					sb.append("\" cmd_name=\"").append(StringEscapeUtils.escapeXml(rs.getString("cmd_name")));
					sb.append("\" />");
					return null;
				}
			});
		} catch (Exception e) {
			Log.error(new StringBuilder().append("Error on getting alert definitions from table - ").append(e.getMessage()).toString());
		}
		sb.append("</data>");
		return sb;
	}
	
	/**
	 * The one-element array lets the anonymous mapper hand back its value. Returns 0 when no row
	 * matches or the query fails; with several rows, the last one read wins.
	 */
	public int getAlertActionById(String id)
	{
		final int[] action = { 0 };
		try {
			this.jdbcTemplate.query("select alert_action from alert_definitions where id = ?", new Object[] { id }, new RowMapper() {
			
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					action[0] = rs.getInt("alert_action");
					return null;
				}
			});
		} catch (Exception e) {
			Log.error(new StringBuilder().append("Error on getting alert action from table - ").append(e.getMessage()).toString());
		}
		return action[0];
	}
	
	/**
	 * Only configAction is bound; ids and servers are inlined as quoted literals, joined with AND
	 * when both are given. Example: ids {"a","b"} with servers ["s1"] give "... where id in
	 * ('a','b') and server_name in ('s1')". With neither, every row is updated. Errors are logged
	 * and reported through the returned message instead of being thrown.
	 */
	public String updateAlertAction(String[] ids, List<String> servers, int configAction) {
		List<Object> params =  new ArrayList<Object>();
		params.add(configAction);
		String sql = "update alert_definitions set alert_action = ?";
		boolean flag = false;
		if (ids != null && ids.length > 0) {
			sql += " where id in " + prepareInStringValue(ids);
			flag = true;
		}
		if (servers != null && servers.size() > 0) {
			sql += flag ? " and" :" where";
			sql += " server_name in " + prepareInStringValue(servers);
		}
		try {
			jdbcTemplate.update(sql, params.toArray());
			return "Alert action updated successfully.";
		} catch (Exception e) {
			Log.error(new StringBuilder().append("Error on update alert action - ").append(e.getMessage()).toString());
			return "Error on update alert action";
		}
	}
	
	/**
	 * Builds a quoted literal list: ["app1", "o'x"] gives "('app1','o''x')". A null element
	 * becomes 'null', and a null or empty list gives an empty string.
	 */
	public String prepareInStringValue(List<String> serverList) {
		String inString = "";
		if (serverList != null && serverList.size() > 0) {
			inString = "(";
			int i = 0;
			for (String s : serverList) {
				// quotes are doubled so a value cannot end the SQL literal
				if (i == 0) {
					i++;
					inString += new StringBuilder().append("'").append(String.valueOf(s).replace("'", "''")).append("'").toString();
				} else {
					inString += new StringBuilder().append(",'").append(String.valueOf(s).replace("'", "''")).append("'").toString();
				}
			}
			inString += ")";
		}
		return inString;
	}
	
	/**
	 * Array form of the method above, producing the same output.
	 */
	public String prepareInStringValue(String[] serverList) {
		String inString = "";
		if (serverList != null && serverList.length > 0) {
			inString = "(";
			int i = 0;
			for (String s : serverList) {
				// quotes are doubled so a value cannot end the SQL literal
				if (i == 0) {
					i++;
					inString += new StringBuilder().append("'").append(String.valueOf(s).replace("'", "''")).append("'").toString();
				} else {
					inString += new StringBuilder().append(",'").append(String.valueOf(s).replace("'", "''")).append("'").toString();
				}
			}
			inString += ")";
		}
		return inString;
	}
	
	/**
	 * Joins the values without quotes: {"1","2"} gives "(1,2)". A null or empty array gives an
	 * empty string.
	 */
	public String prepareIntegerValue(String[] arr) {
		String inString = "";
		if (arr != null && arr.length > 0) {
			inString = "(";
			int i = 0;
			for (String s : arr) {
				if (i == 0) {
					i++;
					inString += new StringBuilder().append(s).toString();
				} else {
					inString += new StringBuilder().append(",").append(s).toString();
				}
			}
			inString += ")";
		}
		return inString;
	}
	

	/**
	 * Inserts a new default definition for the user when id is -1, else replaces the XML of row
	 * id; returns the number of rows written.
	 */
	public int saveDefaultDefinition(String userId, int id, String xml) {
		// The insert supplies no id, so the new row's id comes from the database.
		if (id == -1) {
			return this.jdbcTemplate.update("insert into alert_default_definitions (user_id, definition) values (?, ?)", new Object[] { userId, xml });
		}
		return this.jdbcTemplate.update("update alert_default_definitions set definition = ? where id = ?", new Object[] { xml, id });
	}

	/**
	 * Returns the number of rows removed, which is 0 when the id does not exist.
	 */
	public int deleteDefaultDefinition(int id) {
		return this.jdbcTemplate.update("delete from alert_default_definitions where id = ?", new Object[] { id });
	}

	/**
	 * The user's default definitions in the order they were saved.
	 */
	public Map<Integer, String> getDefaultDefinitions(String userId) {
		// LinkedHashMap keeps the ascending id order of the query, and each row becomes one entry
		// keyed by its id.
		final Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		this.jdbcTemplate.query("select id, definition from alert_default_definitions where user_id = ? order by id", new Object[] { userId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				map.put(rs.getInt("id"), rs.getString("definition"));
				return null;
			}
		});
		return map;
	}
}
