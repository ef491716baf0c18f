/*
 * Persistence contract for per-session GC timeline rows: one insert per collector kind, plus a
 * count of rows with low total time in a time window.
 */
package com.telmezo.jvm.dao;

import com.telmezo.jvm.GCData;

public abstract interface GCTimelineDao
{
  public abstract void insertFGCData(GCData gcData, long sessionId, String server);
  
  public abstract void insertYGCData(GCData gcData, long sessionId, String server);
  
  public abstract void insertOCData(GCData gcData, long sessionId, String server);
  
  public abstract Long getGCByIntervalTime(Long startTime, Long endTime, String server, float value, String gcType);
}
