/*
 * Persistence contract for raw GC log text kept per server and agent session: append text, find
 * sessions by time window, read a session's log, and refresh its last-updated time.
 */
package com.telmezo.jvm.dao;

import java.util.Date;
import java.util.List;

public abstract interface GarbageCollectionDao
{
  public abstract void insertGarbageValues(String log, String server, long agentStartTime, String jdkType);
  
    String getLastGCInfo(String server, long session);

    public abstract List<Long> getSessionInfo(Date start, Date end, String server);
  
  public abstract String getGCInfoBasedOnSession(long sessionId, String serverName);
  
  public abstract void updateTime(long sessionId, String server);
  
  public abstract List<String> getLog();
}
