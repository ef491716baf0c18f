/*
 * Runs a polling loop that checks whether one server's TCP port accepts a connection, and turns
 * confirmed state changes into history rows and queued alerts. run first finds this thread's entry
 * in the shared availability list by server name and keeps its position in index. It then loads
 * threshold and alert settings from the DAO, and setup probes that entry once to seed its
 * last-state flags and counters. Each pass acts on the status left by the previous probe before
 * probing again, and the list entries are changed in place, so whoever holds the list sees their
 * flags, counters and times change.
 */
package com.telmezo.availability;

import com.telmezo.alerts.AlertsConfiguration;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.availability.dao.ServerAvailabilityConfig;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.availability.dao.ServerAvailabilityHist;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.reports.mailauto.SendingEmail;
import com.telmezo.utils.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;

public class ServerAvailabilityThread extends Thread {

	private String ip = ""; // ip
	private String server = ""; // server name
	private String applicareId; // server ID
	private long startTime = 0; // alive start time
	private long downTime = 0; // not alive start time
	private boolean complete = false;
	private int port = 0; // service port
	/**
	 * Stored by the constructor, but run reads its own threshold and alert from the DAO into
	 * locals of the same name.
	 */
	private int threshold = 0;
	private int alertRequired = 1;
	private long interval = 15000;
	private boolean isRequired = true;
	private String status = "Not Initialized"; // server status
	/**
	 * status is compared with these constants using equals, so any other string set through
	 * setStatus matches none of the loop's branches.
	 */
	private static final String STATUS_AVAILABLE = "Available";
	private static final String STATUS_UNKNOWN_HOST = "Unknown Host";
	private static final String STATUS_NOT_AVAILABLE = "Not Available";
	private static final String STATUS_NOT_INITIALIZED = "Not Initialized";
	private int toggle = -1; // 1: last check was available, 0: last check was not available

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private List<ServerInfo> servers = null;
	private List<ServerAvailabilityConfig> availability = null;

	/**
	 * Position of this thread's entry in availability, used by every later lookup. It stays 0 when
	 * run finds no entry whose server equals this thread's server name.
	 */
	int index = 0;

	/**
	 * Only stores its arguments. The list is kept by reference, and nothing is probed until the
	 * thread runs.
	 */
	public ServerAvailabilityThread(String applicareId, String ip,
			String server, int port, int alert, int threshold, 
			List<ServerAvailabilityConfig> availability) {
		this.applicareId = applicareId;
		this.ip = ip;
		this.server = server;
		this.port = port;
		this.alertRequired = alert;
		this.threshold = threshold;
		this.availability = availability;
	}

	/**
	 * Probes only this thread's entry, at index, with a connect-and-close socket. A
	 * successful connect marks the entry available and any exception marks it not available.
	 * Either way its counter restarts at 0.
	 */
	private void setup() {
		ServerAvailabilityConfig config;
		Socket socket;
		for (int i = 0; i < availability.size(); i++) {
			if (i != index) continue;
			config = availability.get(i);
			try {
				socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(config.getIP(), config.getPort()), (int) interval);
				} finally {
					socket.close();
				}
				config.setLastAVAILABLE(true);
				config.setLastNOT_AVAILABLE(false);
				config.setCounter(0);
			} catch (Exception e) {
				config.setLastAVAILABLE(false);
				config.setLastNOT_AVAILABLE(true);		
				config.setCounter(0);
				}
			
			// Stores the same object back; the setters above already changed it in place.
			availability.set(i, config);
		}
	}

	/**
	 * Writes 'Y' or 'N' for the entry at index from its last-available flag, with the current
	 * time. It therefore has to follow both the index lookup and setup.
	 */
	private void updateStatus(ServerAvailabilityConfigDaoImpl sahDao) {
		sahDao.updateSAHStatus(availability.get(index).getServer(), availability
				.get(index).isLastAVAILABLE() ? 'Y' : 'N', System.currentTimeMillis());
	}

	/**
	 * State carried between passes lives in the status field, the toggle field, and the entry's
	 * counter and flags. The local counter is only scratch space.
	 */
	public void run() {
		int timer = 0;
		int counter = 0;
		int alert = alertRequired;
		// Shadows the threshold field and starts from it, so the constructor value stays if the
		// DAO lookup below throws.
		int threshold = this.threshold;

		AlertQueueDao alertQueueDao = new AlertQueueDaoImpl();
		ServerAvailabilityConfigDaoImpl sahDao = new ServerAvailabilityConfigDaoImpl();
		BlackoutDefinitionDaoImpl blkOutDao = new BlackoutDefinitionDaoImpl();
		
		try{
			int i = 0;
			// The entry's two last-state flags are set together from the DAO's processed value:
			// 'n' clears both and anything else sets both. setup then overwrites them with a live
			// probe.
			for (i = 0; i < availability.size(); i++) {
				if (this.server.equals(availability.get(i).getServer())) {
					String processed = new ServerAvailabilityConfigDaoImpl()
							.getProcessed(availability.get(i).getServer());
					if ("n".equals(processed)) {
						availability.get(i)
								.setLastNOT_AVAILABLE(false);
						availability.get(i)
								.setLastAVAILABLE(false);
					} else {
						availability.get(i)
								.setLastNOT_AVAILABLE(true);
						availability.get(i)
								.setLastAVAILABLE(true);
					}
					index = i;
					break;
				}
			}
			// Also reached when no entry matched, in which case the entry at index 0 is used. Any
			// exception is logged and leaves the constructor's threshold and alert in place.
			threshold = new ServerAvailabilityConfigDaoImpl().getThreshold(availability.get(index).getServer());
			alert = new ServerAvailabilityConfigDaoImpl().getAlert(availability.get(index).getServer());
			
		}catch(ArrayIndexOutOfBoundsException  e){
			// logged: defaults stay in place
			Log.error("Failed to load Server Availability settings", e);
		}catch(Exception e)
		{
			// logged: defaults stay in place
			Log.error("Failed to load Server Availability settings", e);
		}
		
		// setup and the first status write run once, before polling begins.
		setup();
		updateStatus(sahDao);
		status = availability.get(index).isLastAVAILABLE() ? STATUS_AVAILABLE : STATUS_NOT_AVAILABLE;
		// Loops until setRequired(false) is called. Exceptions inside a pass are logged, and the
		// loop carries on.
		while (isRequired) {
			try {
				Thread.sleep(interval);
				// a state change is only alerted after it has been seen "threshold" times in a row
				if ((status.equals(STATUS_NOT_AVAILABLE) ||  status.equals(STATUS_NOT_INITIALIZED))
						&& !availability.get(index).isLastNOT_AVAILABLE()) {
					// Not Initialized counts as down, but run seeds status from setup's probe
					// before the first pass.
					Log.info(availability.get(index).getServer()
							+ " STATUS_NOT_AVAILABLE ");
					// With threshold 3 and toggle not 1, consecutive down passes raise the counter
					// to 1, 2 and 3. The fourth pass finds 3 not below the threshold and raises
					// the alert. If the previous counted pass was an up pass (toggle 1), the
					// counter is reset to 0 instead, so a server that alternates restarts its
					// count.
					if (threshold > availability.get(index).getCounter()) {
						counter = availability.get(index).getCounter();
						counter++;
						if (toggle == 1) {
							availability.get(index).setCounter(0);
						} else {
							availability.get(index).setCounter(counter);
						}
						toggle = 0;
					} else {
						String server = availability.get(index).getServer();
						String subject = "Applicare Alert - Server state change notification: "
								+ server + " " + STATUS_NOT_AVAILABLE;
						Log.info(subject);
						String body = "Server state change notification" + "\r\n"
								+ "State of " + server + " - " + ip + ":"
								+ port + " changed to: " + STATUS_NOT_AVAILABLE;
						
						// calculatePercentage measures from the down time set here, and the
						// history row pairs it with the entry's last start time.
						availability.get(index).setDownTime(System.currentTimeMillis());
						
						ServerAvailabilityHist sah = new ServerAvailabilityHist();
						sah.setCurrentTime(availability
								.get(index).getDownTime());
						sah.setLastTime(availability.get(index)
								.getStartTime());
						// A server in blackout is recorded as 'B' rather than 'N', but the alert
						// below is queued either way.
						if (blkOutDao.isServerBlackout(server,
								blkOutDao.getFrequenceByServer(server))) {
							sah.setCurrentAvail('B');
						} else {
							sah.setCurrentAvail('N');
						}
						sah.setLastAvail('Y');
						sah.setServerName(server);

						sahDao.insertServerAvailHist(sah);
						// Links the queued alert to the definition id found for this server under
						// the SERVER_AVAILABILITY_ALERT subsystem.
						String alertDefID = sahDao
								.getAlertID(server,"SERVER_AVAILABILITY_ALERT");
						AlertQueue alertQueue = new AlertQueue();
						alertQueue.setCreated(new Date());
						alertQueue.setServer(server);
						alertQueue.setSubsystem("SERVER_AVAILABILITY_ALERT");
						alertQueue.setMessage(body);
						alertQueue.setSubject(subject);
						alertQueue.setUserId("admin");
						alertQueue.setCleared("0");
						alertQueue.setAcknowledged("0");
						alertQueue.setFixed("0");
						alertQueue.setPriority("HIGH");
						alertQueue.setCommand(availability.get(index)
								.getCommand());
						alertQueue.setDefinitionId(alertDefID);
						Log.info("Before inserting alert Queue list");
						alertQueueDao.insert(alertQueue);
						Log.info("After inserting alert Queue list");
						// Setting the flags to down and zeroing the counter keeps this branch from
						// firing again until an up transition is confirmed.
						availability.get(index)
								.setLastNOT_AVAILABLE(true);
						availability.get(index).setLastAVAILABLE(false);
						availability.get(index).setCounter(0);
					}
				}
				// While the status agrees with the recorded up state, the counter is held at 0, so
				// only consecutive passes that disagree accumulate.
				if (status.equals(STATUS_AVAILABLE)
						&& !availability.get(index).isLastNOT_AVAILABLE()
						&& availability.get(index).isLastAVAILABLE()) {
					availability.get(index).setCounter(0);
				}

				// Same reset for a steady down state.
				if ((status.equals(STATUS_NOT_AVAILABLE) ||  status.equals(STATUS_NOT_INITIALIZED))
						&& availability.get(index).isLastNOT_AVAILABLE()
						&& !availability.get(index).isLastAVAILABLE()) {
					availability.get(index).setCounter(0);
				}
				
				try {

					// A connect that succeeds and is closed at once is the whole availability
					// test. Any failure, including an unknown host, lands in the catch below.
					Socket socket = new Socket();
					try {
						socket.connect(new InetSocketAddress(ip, port), (int) interval);
					} finally {
						socket.close();
					}
					status = STATUS_AVAILABLE;
					// Start time is set here only on the first successful connect; a confirmed up
					// transition below overwrites it.
					if (availability.get(index).getStartTime() == 0) {
						availability.get(index).setStartTime(
								System.currentTimeMillis());
					}
					
					if (status.equals(STATUS_AVAILABLE)
							&& !availability.get(index)
									.isLastAVAILABLE()) {
						// Mirrors the down branch. With threshold 2 and toggle already 1, the
						// first two successful probes raise the counter to 1 and 2, and the third
						// raises the alert. If toggle is still 0 from counted down passes, the
						// first successful probe only resets the counter to 0.
						if (threshold > availability.get(index)
								.getCounter()) {
							counter = availability.get(index)
									.getCounter();
							counter++;
							if (toggle == 0) {
								availability.get(index).setCounter(0);
							} else {
								availability.get(index).setCounter(
										counter);
							}
							toggle = 1;
						} else {
							// A confirmed up transition restarts the uptime clock and clears
							// downTime and complete, so calculatePercentage starts over.
							availability.get(index).setStartTime(System.currentTimeMillis());	
							long lastDownTime = availability.get(index).getDownTime();
							availability.get(index).setDownTime(0);
							complete = false;

							String server = availability.get(index)
									.getServer();
							String subject = "Applicare Alert - Server state change notification: "
									+ server
									+ " "
									+ STATUS_AVAILABLE;
							String body = "Server state change notification"
									+ "\r\n" + "State of " + server
									+ " - " + ip + ":" + port
									+ " changed to: "
									+ STATUS_AVAILABLE;
							Log.info(subject);
							ServerAvailabilityHist sah = new ServerAvailabilityHist();
							sah.setCurrentTime(availability.get(index).getStartTime());
							sah.setLastTime(lastDownTime);
							sah.setCurrentAvail('Y');
							sah.setLastAvail('N');
							sah.setServerName(server);
							sahDao.insertServerAvailHist(sah);

							String alertDefID = sahDao.getAlertID(server,"SERVER_AVAILABILITY_ALERT");
							AlertQueue alertQueue = new AlertQueue();
							alertQueue.setCreated(new Date());
							alertQueue.setServer(server);
							alertQueue
									.setSubsystem("SERVER_AVAILABILITY_ALERT");
							alertQueue.setMessage(body);
							alertQueue.setSubject(subject);
							alertQueue.setUserId("admin");
							alertQueue.setCleared("0");
							alertQueue.setAcknowledged("0");
							alertQueue.setFixed("0");
							alertQueue.setPriority("HIGH");
							alertQueue.setCommand(availability.get(index)
									.getCommand());
							alertQueue.setDefinitionId(alertDefID);
							Log.info("Before inserting alert Queue list");
							alertQueueDao.insert(alertQueue);
							Log.info("After inserting alert Queue list");
							availability.get(index)
									.setLastAVAILABLE(true);
							availability.get(index)
									.setLastNOT_AVAILABLE(false);
							availability.get(index).setCounter(0);
						}
					}
				} catch (Exception e) {
					// status changes only here and at the successful connect. The branches above
					// act on it at the start of the next pass.
					status = STATUS_NOT_AVAILABLE;
				}

			} catch (InterruptedException e) {
				Log.error("Exception in Availability Thread", e);
				e.printStackTrace();
				Log.printStacktrace(e);
			} catch (Exception e) {
				e.printStackTrace();
				Log.logMessage("Failed to ch server avil st STATUS_NOT_AVAILABLE: "+ e.getMessage(),Log.INFO);
				Log.printStacktrace(e);
			}
		}
	}

	/**
	 * Mails a server state change to the configured recipients, unless the server is in a blackout period.
	 */
	private void SendMail(String serverName, String ipAddress, int portNumber,
			String statusText)

	{
		// Only a blackout definition naming this server is built for the check. When it reports a
		// blackout, the method prints to standard output and returns without sending anything.
		BlackoutDefinitionDaoImpl bdDaoImpl = new BlackoutDefinitionDaoImpl();
		BlackoutDefinition def = new BlackoutDefinition();
		def.setServers(serverName);
		if (bdDaoImpl.isBlackout(def)) {
			System.out
					.println("Alert are not generated in blackout period. Edit/remove blackouts in Tools -> Manage Blackouts");
			return;
		}

				
		String emailToAddress=null,emailToAdd[]=null;
		List<String> list=null;
		try {
			// A null recipient list from the alerts configuration ends the method without mail.
			// Otherwise the comma-separated applicare.sendMailTo property is appended to that same
			// list.
			list = new AlertsConfiguration().fetch("Server Availability Alerts",
					serverName);
			if(list==null)
				return;
			emailToAddress=ApplicareProperties.get("applicare.sendMailTo");
			if (emailToAddress != null) {
				String[] addresses = emailToAddress.split(",");
				for (int i = 0; i < addresses.length; i++) 
				{
					list.add(addresses[i]);
				}					
			}

			// Any exception while gathering recipients is printed and leaves emailToAdd null,
			// which the check below turns into a silent return.
			emailToAdd= new String[list.size()];
			boolean flag = false;
			for (int i = 0; i < list.size(); i++) 
			{	
				emailToAdd[i]= list.get(i);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		if(emailToAdd==null || emailToAdd.length==0)
			return;
		String subject = "Applicare Alert - Server state change notification: "
				+ serverName + " " + statusText;
		String message = "Server state change notification" + "\r\n"
				+ "State of " + serverName + " - " + ipAddress + ":"
				+ portNumber + " changed to: " + statusText;
		// The body is prefixed with "Created At: ", the current time in yyyy-MM-dd HH:mm:ss form,
		// and a blank line.
		message = "Created At: " + dateFormat.format(new Date()) + "\n\n"
				+ message;

		SendingEmail smtpMailSender = new SendingEmail();
		// The sender is set up for plain text, and the recipients, subject and message are passed
		// again to postMail. A MessagingException is logged, not rethrown.
		smtpMailSender.setFlag(false);
		smtpMailSender.setEmailListToAddress(emailToAdd);
		smtpMailSender.setEmailSubjectTxt(subject);
		smtpMailSender.setHTML(false);
		smtpMailSender.setEmailMsgTxt(message);
			try {
				smtpMailSender.postMail(
						emailToAdd, subject,
						message);
			} catch (MessagingException e) {
				Log.error("Failed to send Server Availability email ", e);
				e.printStackTrace();
			}

	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getDownTime() {
		return downTime;
	}

	public void setDownTime(long downTime) {
		this.downTime = downTime;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
	public long getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public String getApplicareId() {
		return applicareId;
	}

	public void setApplicareId(String id) {
		this.applicareId = id;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public String getHost() {
		return ip;
	}

	public void setHost(String host) {
		this.ip = host;
	}

	public int getAlertRequired() {
		return alertRequired;
	}

	public void setAlertRequired(int alertRequired) {
		this.alertRequired = alertRequired;
	}

	/**
	 * Integer division truncates: 119999 ms gives 1 minute and 59999 ms gives 0.
	 */
	public long convertMin(long miliSeconds) 
	{
		long min = ((miliSeconds / 1000) / 60);
		return min;
	}

	/**
	 * Reports 100 whenever the latest probe succeeded. Otherwise it derives the value from the
	 * entry at index through calculatePercentage, and returns 0 only if that entry is null.
	 */
	public long getAvailabilityPercentage() {
		if (!status.equals(STATUS_AVAILABLE)) {
			if (availability.get(index) != null) {
				calculatePercentage(availability.get(index));
				return availability.get(index).getPercentage();
			}
		} 
		else
		{
			return 100;
		}
		
		return 0;
	}

	private void calculatePercentage1(ServerAvailabilityConfig config) {
	}

	/**
	 * Reads start and down times from the entry at index, not from config or this thread's own
	 * fields, and stores the result on that entry.
	 */
	private void calculatePercentage(ServerAvailabilityConfig config) {
		int valueInPercentage = 0;
		long totalDuration = 0;
		long startTime = availability.get(index).getStartTime();
		long downTime = availability.get(index).getDownTime();
		
		if(startTime>0 && downTime==0)
		{
			valueInPercentage = 100;
			availability.get(index).setPercentage(valueInPercentage);
			return;
		}
		
		if(startTime==0 && downTime==0)
		{
			valueInPercentage = 0;
			availability.get(index).setPercentage(valueInPercentage);
			return;
		}
		
		// Once a down period passes 30 minutes, complete makes later calls store 0 without
		// recomputing, until a confirmed up transition clears it.
		if(complete)
		{
			availability.get(index).setPercentage(valueInPercentage);
			return;
		}
		
		// minutes since the server went down: up to 10 counts as 100%, over 30 as 0%
		totalDuration = convertMin( System.currentTimeMillis() - downTime);		
		if (totalDuration > 30) {
			valueInPercentage = 0;
			complete= true;
		}
		
		else if (totalDuration > 10) {
			// Between 11 and 30 minutes the value falls one point per minute, so 25 minutes down
			// gives 75 and 30 gives 70, before it drops to 0 at 31.
			valueInPercentage = Math.round(100-totalDuration);
		}
		else
		{
			valueInPercentage = 100;
		}
		
		availability.get(index).setPercentage(valueInPercentage);
	}

}
