/*
 * Persistence contract for per-server GC overhead samples: two insert variants and a count of
 * samples that meet a threshold within a time window.
 */
package com.telmezo.jvm.dao;

public abstract interface GCOverheadDao
{
  public abstract void insertOverheadGCData(String serverName, double fgc, double ygc, double fgcAvg, double ygcAvg);
  
  public abstract void insertOCOverheadGCData(String serverName, double oc, double ygc, double ocAvg, double ygcAvg);
  
  public abstract Long getGCOverheadCountByIntervalTime(Long startTime, Long endTime, String server, float overhead, String condition, String gcType);
}
