/*
 * Holds the id of the server doing the pinging and schedules PingJob on the shared Quartz
 * scheduler to fire every minute, starting ten seconds after the call. start(String) looks the id
 * up by server name first; start() schedules without setting it, so jobs find no servers until an
 * id is set.
 */
package com.telmezo.ping;

import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class PingManager {
  private static PingManager instance;
  private Integer idServer;

  public static PingManager getInstance() {
    if (instance == null) {
      instance = new PingManager();
    }
    return instance;
  }

  public void start() {
    String pingjobName = "PingJob";

    JobDetail adetail = new JobDetail(pingjobName, "JG", PingJob.class);

    // Repeats every minute with no end.
    Trigger atrigger = TriggerUtils.makeMinutelyTrigger(1);
    atrigger.setName(pingjobName);
    // 10000 ms gives ten seconds before the first firing.
    atrigger.setStartTime(new Date(System.currentTimeMillis() + 10000));

    try {
      StartApplicare.scheduler.scheduleJob(adetail, atrigger);

    }catch (Throwable ex) {
      Log.error("Failed to schedule ping monitor job", ex);
    }
  }

  public void start(String currentServerName) {
    Log.info("start pinging from server " + currentServerName);

    // A null id from the lookup leaves PingJob with nothing to ping.
    Integer id = new PingServerDao().getServerByName(currentServerName);
    setIdServer(id);

    String pingjobName = "PingJob";
    JobDetail adetail = new JobDetail(pingjobName, "JG", PingJob.class);

    Trigger atrigger = TriggerUtils.makeMinutelyTrigger(1);
    atrigger.setName(pingjobName);
    atrigger.setStartTime(new Date(System.currentTimeMillis() + 10000));
    try {
      StartApplicare.scheduler.scheduleJob(adetail, atrigger);
    }catch (Throwable e) {
      Log.error("Failed to schedule alert notification job", e);
    }
  }

  public Integer getIdServer() {
    return idServer;
  }

  public void setIdServer(Integer idServer) {
    this.idServer = idServer;
  }

}
