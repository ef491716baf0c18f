/*
 * Servlet context listener that boots either the admin server or an agent server, chosen by the
 * applicare.admin init parameter. Both roles first deal with the database, then create and start
 * the Quartz scheduler kept in the static field that other managers reuse, then start the
 * profiling manager. An agent hands the rest to a background thread that waits a minute, syncs
 * settings from the admin and starts its monitors and jobs; the admin starts its managers straight
 * away on the calling thread. Each step is caught and logged alone so one failure does not stop
 * the next.
 */
package com.telmezo.startup;

import com.telmezo.alerts.AlertsStartupManager;
import com.telmezo.alerts.job.NotificationManager;
import com.telmezo.availability.ServerAvailabilityController;
import com.telmezo.coherence.collector.JMXCollector;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.database.DatabaseUpdateManager;
import com.telmezo.hq.HQManager;
import com.telmezo.intellicheck.IntelliCheckMonitorManager;
import com.telmezo.jvm.dao.SessionInfoDaoImpl;
import com.telmezo.jvmti.ApplicareHeapTrackerJob;
import com.telmezo.jvmti.JVMTIHelper;
import com.telmezo.loganalyzer.LogAnalyzerService;
import com.telmezo.monitor.ApplicareAgentJob;
import com.telmezo.monitor.CustomIPLocationUpdateJob;
import com.telmezo.ping.PingManager;
import com.telmezo.profiling.AgentSocketManager;
import com.telmezo.profiling.ApplicareAspectManager;
import com.telmezo.profiling.ApplicareProfilingManager;
import com.telmezo.profiling.GCLogManager;
import com.telmezo.profiling.SocketDataCollectorManager;
import com.telmezo.rem.EUMManager;
import com.telmezo.rem.REMManager;
import com.telmezo.reports.ReportsManager;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.SyncService;
import com.telmezo.services.LogMonitorService;
import com.telmezo.services.TransactionsDBService;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.shell.CommandSchedulingManager;
import com.telmezo.snmp.alerts.SnmpAlertManager;
import com.telmezo.synthtxn.MonitorManager;
import com.telmezo.tuxedo.TuxManager;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Log;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class StartApplicare implements ServletContextListener {

	public static Scheduler scheduler;

	private static Thread agentStartupThread;

	public void contextInitialized(ServletContextEvent sce) {
		// Only the exact string true makes this the admin; a missing parameter or any other value,
		// TRUE included, yields an agent.
		ServerRuntimeService.init("true".equals(sce.getServletContext().getInitParameter("applicare.admin")));
		Log.info("Starting Applicare services");
		System.out.println("Starting Applicare services");
		try {

			// Agents never run database updates themselves; they poll once a second while one is
			// pending, and since i exceeds 20 only after the 21st sleep, they go on after about 21
			// seconds whether or not it finished.
			if (!ServerRuntimeService.getInstance().isAdmin()) {
				int i = 0;
				while (DatabaseUpdateManager.isWaitingToExecute()) {
					i++;
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					if (i > 20)
						break;
				}
			} else {
				try {
					// A failed update is only logged, and startup continues with the scheduler
					// below.
					DatabaseUpdateManager.execute();
				} catch (Exception e) {
					Log.error("Failed to initialize Applicare database", e);
				}
			}

			ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();

			StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);
			try {
				// Stored in the static field that SQLExceptionContextManager and the jobs
				// scheduled below use; if creation fails it stays as it was, null on a first
				// start.
				scheduler = factory.getScheduler();
				scheduler.start();
			} catch (SchedulerException e1) {
				e1.printStackTrace();
				Log.fatal("Failed to start Applicare Quartz Scheduler");
			}

			try {
				ApplicareProfilingManager.getInstance().start();
			} catch (Exception eApplicareAspect) {
				eApplicareAspect.printStackTrace();
				Log.fatal("Failed to start Applicare Profiling Manager");
			}

			if (!serverRuntimeService.isAdmin()) {
				// Moves the rest of agent startup off the container thread, so contextInitialized
				// returns without waiting out the minute's delay or the admin sync.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// sleep for 1 min before syncing settings from the admin server
						try {
							Thread.sleep(60000);
						} catch (InterruptedException e1) {
							// An interrupt during the wait ends agent startup; none of the steps
							// below run.
							return;
						}
						SyncService syncService = new SyncService();
						try {
							// Pulls properties from the admin before the steps below read
							// ApplicareProperties; on failure they run with whatever properties
							// are already present.
							syncService.deploySettingsFromAdmin(SyncService.TYPE_PROPERTIES);
						} catch (Exception e) {
							Log.error("Failed to sync properties from Applicare server");
						}

						try {
							PingManager.getInstance().start(ServerRuntimeService.getInstance().getCurrentServerName());
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.error("Failed to start Ping Monitors", ex);
						}

						try {
							// A missing CustomMBeanManager class is already swallowed inside
							// startup, so this catch sees only other throwables.
							ServerSpecificStart.startup();

						} catch (Throwable e) {
							Log.error("Failed to execute server specific startup", e);
							Log.printStacktrace(e);
						}

						// saving the session ID and scheduling the monitor jobs
						try {
							Log.debug("Inserting session id");
							SessionInfoDaoImpl sessionInfoDao = new SessionInfoDaoImpl();
							// Records this run's session id against the server name;
							// SnmpMonitorJob stores its readings under the same
							// ServerRuntimeService.sessionId.
							sessionInfoDao.insert(ServerRuntimeService.sessionId,
									ServerRuntimeService.getApplicareServerName());

							Log.info("Scheduling Applicare Monitor Job");

							String jobName = "ApplicareMonitor";
							JobDetail job = new JobDetail(jobName, "JG", ApplicareAgentJob.class);
							// The cron expression fires at second zero of every minute;
							// applicare.agentJobInterval, in minutes and defaulting to 1, only
							// delays the first firing, so a value of 5 holds the job back for five
							// minutes and then it fires every minute.
							Trigger trigger = new CronTrigger(jobName, jobName, "0 * * * * ?");
							trigger.setName(jobName);
							trigger.setStartTime(new Date(System.currentTimeMillis() + ApplicareProperties.getLong("applicare.agentJobInterval", 1) * 60 * 1000));
							try {
								// Only SchedulerException is caught here; anything else, such as a
								// null scheduler, jumps to the outer catch and skips the remaining
								// job setup.
								scheduler.scheduleJob(job, trigger);
							} catch (SchedulerException e3) {
								Log.fatal("Failed to schedule monitor job");
							}

							// Heap tracking is set up only when JVMTIHelper reports it configured.
							if (JVMTIHelper.getHeapConfigStatus()) {
								Trigger trigger2 = null;
								JobDetail job2 = null;
								try {
									// delete old data before scheduling the heap tracker
									try {
										// Old heap data is removed first, and a failure there does
										// not stop the tracker from being scheduled.
										ApplicareHeapTrackerJob.deleteOldData();
									} catch (Exception ex) {
									}
									// Heap tracker
									Log.info("Starting Applicare heap Tracker Job");

									jobName = "Heaptracker";
									job2 = new JobDetail(jobName, "JG", ApplicareHeapTrackerJob.class);

									String heapTrackerIntervals = ApplicareProperties.get("heapTracker.interval");
									
									// With no interval set, 240 seconds is used and written back
									// to the properties so later starts read it.
									if (heapTrackerIntervals == null) {
										heapTrackerIntervals = "240";
										ApplicareProperties.set("heapTracker.interval", "240");
										ApplicareProperties.flushChanges();
									}

									// The value is read as seconds, so 240 gives a run every four
									// minutes, the first ten seconds from now; a non-numeric value
									// throws here, trigger2 stays null and the scheduling call
									// below fails and is logged.
									trigger2 = TriggerUtils.makeSecondlyTrigger(Integer.parseInt(heapTrackerIntervals));
									trigger2.setName(jobName);
									trigger2.setStartTime(new Date(System.currentTimeMillis() + 10 * 1000));
								} catch (Exception ex) {
									Log.error("error creating heap tracker job", ex);
								}

								try {
									scheduler.scheduleJob(job2, trigger2);
								} catch (Throwable e) {
									Log.error("Failed to schedule heap tracker job", e);
								}
							}

							// The IP location job is created only when the scheduler returns no
							// trigger under this name in the default group.
							Trigger trigger2 = scheduler.getTrigger("CustomIPLocationUpdateJob", Scheduler.DEFAULT_GROUP);

							if (trigger2 == null) {
								jobName = "CustomIPLocationUpdateJob";

								job = new JobDetail(jobName, "JG", CustomIPLocationUpdateJob.class);
								// Fires once an hour, starting immediately.
								trigger = TriggerUtils.makeHourlyTrigger(1);
								trigger.setName(jobName);
								trigger.setStartTime(new Date(System.currentTimeMillis()));

								try {
									scheduler.scheduleJob(job, trigger);
								} catch (SchedulerException e4) {
									Log.fatal("Failed to schedule custom ip location update job");
								}
							}
						} catch (Exception ex) {
							Log.error("Failed to start monitor job", ex);
						}

						try {
							IntelliCheckMonitorManager.getInstance().startUp();
						} catch (Exception e1) {
							e1.printStackTrace();
							Log.error("Failed to start Intellicheck Monitor", e1);
						}
						
						try {
							AgentSocketManager.getInstance().start();
						} catch (Exception e1) {
							e1.printStackTrace();
							Log.error("Failed to start Intellicheck Monitor", e1);
						}
						

						try {
							ApplicareAspectManager.getInstance().deployAspectsFromAdminServer();
						} catch (Exception e) {
							Log.error("Failed to syncronize aspect deployments with Applicare server");
						}

						try {
							LogMonitorService.start();
						} catch (Exception e) {
							Log.error("Failed to start Log Monitor service");
						}

						try {
							LogAnalyzerService.start();
						} catch (Exception e) {
							Log.fatal("Failed to start Applicare Log Analyzer");
						}

						try {
							REMManager.getInstance().start();
						} catch (Exception e) {
							Log.fatal("Failed to start REM Monitor");
						}

						try {
							// Tuxedo monitoring starts only when applicare.tuxedoOn equals true
							// ignoring case; unset leaves it off.
							if (ApplicareProperties.get("applicare.tuxedoOn") != null
									&& "true".equals(ApplicareProperties.get("applicare.tuxedoOn").toLowerCase()))
								TuxManager.getInstance().start();
						} catch (Exception e) {
							Log.fatal("Failed to start Tuxedo Monitor");
						}

						try {

							// Saved alerts start on their own thread a further minute later, about
							// two minutes after the context started, without holding up the steps
							// below.
							Thread t = new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(60000);
									} catch (InterruptedException e) {
										return;
									}

									try {
										AlertsStartupManager alertsStartupManager = new AlertsStartupManager();
										alertsStartupManager.startUp();
									} catch (Exception e1) {
										Log.error("Failed to start saved alerts", e1);
									}
								}
							});
							t.start();

						} catch (Exception e1) {
							Log.error("Failed to start saved alerts", e1);
						}

						try {
							RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
							// Stores the JVM name and agent type under keys built from the server
							// name plus __vm and __type.
							String sName = ServerRuntimeService.getApplicareServerName() + "__vm";
							ApplicareSettings.getInstance().saveSettings(sName, runtime.getVmName());
							ApplicareSettings.getInstance().saveSettings(ServerRuntimeService.getApplicareServerName() + "__type",
									ServiceFactory.getAgentType());
						} catch (Throwable e) {
							Log.error("Failed to save JVM vendor name on startup", e);
							Log.printStacktrace(e);
						}

						try {
							CommandSchedulingManager.getInstance().start();
						} catch (Throwable e) {
							Log.error("Failed to start remote command scheduler", e);
							Log.printStacktrace(e);
						}
					}
				});

				agentStartupThread = thread;
				thread.start();
			} else {// startup for admin
					// all the lines below are executed only for Adminserver
				Authorization.getInstance().isLicensed(true);

				try {
					// Called only so the instance gets created; the admin's contextDestroyed later
					// shuts it down.
					TransactionsDBService.getInstance();
				} catch (Exception e1) {
					Log.error("Failed to initialize HSQLDB instance", e1);
				}

				try {
					EUMManager.getInstance().start();
				} catch (Exception e1) {
					Log.error("Failed to start EUM Manager", e1);
				}

				try {
					GCLogManager.getInstance().start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					SocketDataCollectorManager.getInstance().start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					MonitorManager.getInstance().start();
				} catch (Exception e1) {
					Log.error("Failed to start Custom Monitors", e1);
				}

				try {
					PingManager.getInstance().start("Applicare Server");
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.error("Failed to start Ping Monitors", e1);
				}

				try {
					NotificationManager.getInstance().start();
				} catch (Exception e) {
					Log.error("Failed to start Notification Manager", e);
				}

				try {
					SnmpAlertManager.getInstance().startUp();
				} catch (Exception e) {
					Log.error("Failed to start Notification Manager", e);
				}

				// The unbraced if guards only the try block below it, so HQManager is skipped on
				// an embedded admin while reports and later steps still start.
				if (!ServerRuntimeService.getInstance().isEmbedded())

					try {
						HQManager.getInstance().startJob();
					} catch (Exception e) {
						Log.error("Failed to start HQManager ", e);
					}

				try {
					ReportsManager.getInstance().start();
				} catch (Exception e) {
					Log.error("Failed to start Report Schedule Manager ", e);
				}

				try {
					JMXCollector jmxCollector = new JMXCollector();
					jmxCollector.startCollector();
				} catch (Exception e) {
					Log.error("Failed to start Coherence Data Collector ", e);
				}

				try {
					ServerAvailabilityController.startMonitoringThreads();
				} catch (Exception ex) {
					Log.error("Exception starting Server Availability process ", ex);
				}
			}
		} catch (Exception e) {
			Log.error("Applicare Initialization failed. Please fix the error and restart server", e);
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		if (agentStartupThread != null)
			agentStartupThread.interrupt();

		// Stops the shared scheduler for both roles; a failure to stop it is ignored.
		if (scheduler != null)
			try {
				scheduler.shutdown();
			} catch (SchedulerException e) {
			}

		// The else pairs with this if because the try block is one statement: agents run the
		// reflective CustomMBeanManager shutdown, the admin shuts down the transactions database
		// created during startup.
		if (!ServerRuntimeService.getInstance().isAdmin())
			try {
				ServerSpecificStart.shutdown();
			} catch (Throwable e) {
				Log.error("Failed to execute server specific startup", e);
				Log.printStacktrace(e);
			}

		else {

			TransactionsDBService.getInstance().shutdown();

		}
	}

}
