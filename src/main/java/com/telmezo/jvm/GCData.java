/*
 * Mutable pair of long GC figures: GCTimelineDaoImpl stores gcCreated in gc_created and
 * gcTotalTime in one *_total_time column.
 */
package com.telmezo.jvm;

public class GCData
{
  private long gcTotalTime;
  private long gcCreated;
  
  public long getGcCreated()
  {
    return gcCreated;
  }
  
  public void setGcCreated(long gcCreated)
  {
    this.gcCreated = gcCreated;
  }
  
  public long getGcTotalTime()
  {
    return gcTotalTime;
  }
  
  public void setGcTotalTime(long gcTotalTime)
  {
    this.gcTotalTime = gcTotalTime;
  }
}
