/*
 * Servlet context listener whose startup spawns a background thread. That thread waits ten seconds
 * and starts the shared Quartz scheduler if it is not already running. It then reads each server
 * and cron expression from blackbox_scheduler and schedules one BlackBoxJob per server. The
 * scheduler and JDBC objects live in fields the thread shares with the listener, and a failure at
 * one stage is logged before the next stage runs. On context shutdown the same scheduler is
 * fetched again and shut down.
 */
package com.telmezo.blackbox;

import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

public class BlackBoxListener implements ServletContextListener {
	/**
	 * Static, so the scheduler set by the startup thread outlives the listener instance;
	 * contextDestroyed fetches it again anyway.
	 */
	static Scheduler sched = null;
	ServiceLocator sl = null;
	DataSource ds = null;
	Connection conn = null;
	PreparedStatement pstmtq = null;
	ResultSet rst = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;

	@SuppressWarnings("deprecation")
	public void contextInitialized(ServletContextEvent sce) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					// Waits 10000 ms before touching the scheduler or data source; an interrupt
					// just ends the wait early.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}

				try {

					ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
					sched = applicareSchedulers.getApplicareQuartzScheduler();
					try {
						if (!sched.isStarted()) {
							sched.start();
						}
					} catch (SchedulerException e) {
						// Wrapping the failure sends it to the outer catch below, which logs it at
						// level 4 and goes on to the data source step.
						throw new RuntimeException(e);
					}
					Log.logMessage("Scheduler was started...");
				} catch (Exception se) {
					Log.logMessage("Exception while getting the Scheduler object from StdSchedulerFactory :"
							+ "BlackBox Scheduler can\ufffdt proceed"
							+ se.getMessage(),Log.FATAL);
					se.printStackTrace();
				}

				try {

					sl = ServiceLocator.getInstance();

					ds = sl.getDataSource();

				} catch (Exception e) {

					Log.logMessage("Jobs are not scheduled, "
							+ "Exception while getting dataSource: "
							+ "BlackBox Scheduler can\ufffdt schedule job:"
							+ e.getMessage(),Log.FATAL);

				}

				try {

					// If the data source lookup failed, ds and conn stay null, so scheduling is
					// skipped and only the finally runs.
					if (ds != null) {
						conn = ds.getConnection();
					}
					String sql = "";
					if (conn != null) {

						sql = "select server,cronexpression from blackbox_scheduler";

						try {
							pstmt = conn.prepareStatement(sql);
							try {
								rs = pstmt.executeQuery();

								JobDetail job = null;
								CronTrigger trigger = null;

								// One cron job per configured server, replacing any previous one
								while (rs.next()) {
									try {
									// Names embed the server, e.g. server app1 gives job5app1 and
									// myTriggerapp1, so each server gets its own job and trigger.
									job = new JobDetail("job5" + rs.getString(1), "groupe", BlackBoxJob.class);
									trigger = new CronTrigger("myTrigger" + rs.getString(1), "DEFAULT");
									// An invalid cron expression throws here and is caught at the
									// end of the loop body, so only this row is skipped.
									trigger.setCronExpression(rs
											.getString(2));
									job.getJobDataMap().put(
											"server", rs.getString(1));
									// Quartz refuses to schedule a job whose name already exists,
									// so the old one is removed first and the new cron expression
									// replaces it.
									sched.deleteJob("job5" + rs.getString(1),"groupe");
									sched.scheduleJob(job, trigger);
									} catch (Exception rowEx) {
										Log.logMessage("Exception "
												+ rowEx.getMessage(),Log.ERROR);
									}
								}

							}

							catch (java.sql.SQLException se) {
								Log.logMessage("Exception "
										+ se.getMessage(),Log.ERROR);

							}

							catch (Exception e) {
								Log.logMessage("Exception "
										+ e.getMessage(),Log.ERROR);

							} finally {
								if (rs != null) {
									try {
										rs.close();
									} catch (java.sql.SQLException se) {
										Log.logMessage("Exception while closing ResultSet "
												+ se.getMessage(),Log.ERROR);

									} catch (Exception se) {
										Log.logMessage("Exception while closing ResultSet "
												+ se.getMessage(),Log.ERROR);

									}
								}
							}

						} catch (java.sql.SQLException sqle) {
							Log.logMessage("Exception "
									+ sqle.getMessage(),Log.ERROR);

						} catch (Exception e) {

							Log.logMessage("Exception "
									+ e.getMessage(),Log.ERROR);

						} finally {

							if (pstmt != null) {

								try {

									pstmt.close();

								} catch (java.sql.SQLException se) {

									Log
											.logMessage("Exception while closing PreparedStatement "
													+ se.getMessage(),Log.ERROR);

								} catch (Exception se) {

									Log
											.logMessage("Exception while closing PreparedStatement "
													+ se.getMessage(),Log.ERROR);

								}

							}

						}

					}

				} catch (Exception e) {
					Log.logMessage("Exception while scheduling job :"
							+ "BlackBox Scheduler can\ufffdt schedule job.:"
							+ e.getMessage(),Log.FATAL);
					Log.logMessage(
							"Exception while scheduling job in MyContextListener.java :"
									+ "BlackBox Scheduler can\ufffdt schedule job.:"
									+ e.getMessage(),Log.DEBUG);
					e.printStackTrace();

				} finally {

					// The connection closes last, after the inner finally blocks have closed the
					// result set and the statement.
					if (conn != null) {

						try {

							conn.close();

						} catch (java.sql.SQLException e2) {

							Log.logMessage("Exception while closing the Connection "
									+ e2.getMessage());

						} catch (Exception se) {

							Log.logMessage("Exception while closing connection "
									+ se.getMessage(),Log.ERROR);

						}

					}

				}

			}

		});

		thread.start();

	}

	public void contextDestroyed(ServletContextEvent sce){
		ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
		sched = applicareSchedulers.getApplicareQuartzScheduler();
		try {
			// The no-argument shutdown does not wait for running jobs to finish.
			sched.shutdown();
		} catch (SchedulerException ex) {
			Log.logMessage("Error stopping Quartz" + ex.getMessage(), Log.FATAL);
		}
	}

}
