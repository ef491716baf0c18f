/*
 * Quartz job that, on each firing, loads the servers configured for the id held by PingManager and
 * submits one task per server to a shared five-thread pool. Each task pings a server only if ping
 * or port checking is active and the current minute is a multiple of its interval, then stores the
 * result with a fresh timestamp. The DAO, pool and PacketLoss are static lazily created objects
 * shared by all job instances.
 */
package com.telmezo.ping;

import com.telmezo.utils.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PingJob implements Job {
  private static PingServerDao monitorDataDao = null;
  private static ExecutorService executorService = null;
  private static PacketLoss packetLoss = null;

  public void run() {

  }

  private List<PingServer> getDestServers() {
    Integer idServer = PingManager.getInstance().getIdServer();
    // Without an id set through PingManager.start(String) there is nothing to ping.
    if (idServer == null) {
      return new ArrayList<>();
    }
    return getMonitorDataDao().getAllServers(idServer);
  }

  public void execute(JobExecutionContext context) throws JobExecutionException {

    List<PingServer> ips = getDestServers();
    for (final PingServer server : ips) {
      getExecutorService().execute(new Runnable() {
        @Override
        public void run() {
          if (server.getActive() || server.getActivePort()) {
            Calendar calendar = GregorianCalendar.getInstance();
            // With interval 15, pings run at minutes 0, 15, 30 and 45; minute 7 is skipped.
            int minutes = calendar.get(Calendar.MINUTE);
            // an interval of 0 (none given) pings every minute
            if (server.getPingInterval() <= 0 || minutes % server.getPingInterval() == 0) {
              Log.logMessage(("pinging into " + server.getIp()), Log.INFO);
              PingResult ping = getPacketLoss().ping(server.getIp(), server.getSize(), server.getTimeout(), server.getTtl(), server.getActive(), server.getActivePort());
              savePing(server.getIp(), server.getSize(), server.getTimeout(), server.getTtl(), ping);
            }

          }
        }
      });
    }
  }

  private void savePing(String ip, int size, int timeout, int ttl, PingResult ping) {
    Calendar calendar = Calendar.getInstance();
    Date now = calendar.getTime();
    Timestamp currentTimestamp = new Timestamp(now.getTime());
    // Save failures are printed and swallowed, so the pool task ends normally.
    try {
      // Rows are stored under the pinging server's id from PingManager, not the target's.
      getMonitorDataDao().savePing(currentTimestamp, ip, size, timeout, ttl, ping.getTime(), ping.getLoss(),ping.getSuccess()
          ,PingManager.getInstance().getIdServer());
    }catch (Exception e) {
      e.printStackTrace();
    }
    
  }

  private PingServerDao getMonitorDataDao() {
    if (monitorDataDao == null) {
      monitorDataDao = new PingServerDao();
    }
    return monitorDataDao;
  }

  ExecutorService getExecutorService() {
    if (executorService == null) {
      // Five threads cap concurrent pings; further servers wait in the queue until a thread frees.
      executorService = Executors.newFixedThreadPool(5);
    }
    return executorService;
  }

  private PacketLoss getPacketLoss() {
    if (packetLoss == null) {
      packetLoss = new PacketLoss();
    }
    return packetLoss;
  }
}
