/*
 * Node of a call tree that counts invocations of one method and sums their elapsed time. Children
 * are stored by key in a lazily created map, and each added child gets this node as its parent.
 * startInvocation and endInvocation must be paired, since the end measures from the latest start.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.proto.TransactionDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TraceContext
{
  private String methodName;
  private int count;
  private long time;
  private long startTime;
  private String extraInfo;
  private String slowDesc;
  private TraceContext parent = null;
  private Map<String, TraceContext> childMethods = null;
  private ArrayList<TransactionDef.Parameter> params = null;
  private int level;

  public TraceContext(String methodName)
  {
    this.methodName = methodName;
  }

  public String getMethodName() {
    return this.methodName;
  }

  public int getCount() {
    return this.count;
  }

  public long getTime() {
    return this.time;
  }

  public String getExtraInfo() {
    return this.extraInfo;
  }

  public void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  public String getSlowDesc() {
    return this.slowDesc;
  }

  public void setSlowDesc(String slowDesc) {
    this.slowDesc = slowDesc;
  }

  public TraceContext getParent() {
    return this.parent;
  }

  public void setParent(TraceContext parent) {
    this.parent = parent;
  }

  public ArrayList<TransactionDef.Parameter> getParams() {
    return this.params;
  }

  public void setParams(ArrayList<TransactionDef.Parameter> params) {
    this.params = params;
  }

  /**
   * Returns null both when no child has that key and when no child was ever added.
   */
  public TraceContext getChildMethod(String key) {
    return this.childMethods == null ? 
      null : this.childMethods.get(key);
  }

  /**
   * Adding under an existing key replaces the previous child, which keeps its parent link.
   */
  public void addChildMethod(String key, TraceContext context) {
    context.setParent(this);
    if (this.childMethods == null) {
      this.childMethods = new HashMap<>();
    }
    this.childMethods.put(key, context);
  }

  public void removeChildMethod(String key) {
    if (this.childMethods != null)
      this.childMethods.remove(key);
  }

  /**
   * Returns a fresh array, empty when there are no children; its order follows HashMap iteration,
   * not insertion.
   */
  public TraceContext[] getChildMethods()
  {
    return this.childMethods == null ? 
      new TraceContext[0] : this.childMethods.values().toArray(new TraceContext[0]);
  }

  public int getChildrenCount() {
    return this.childMethods == null ? 0 : this.childMethods.size();
  }

  /**
   * startTime is overwritten on each start, so overlapping starts on one node measure only from
   * the last start.
   */
  public void startInvocation() {
    this.count += 1;
    this.startTime = System.currentTimeMillis();
  }

  public long endInvocation() {
    // Guards against an end with no start: nothing is added and 0 is returned.
    if (this.count == 0) {
      return 0L;
    }
    long duration = System.currentTimeMillis() - this.startTime;
    this.time += duration;
    return duration;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public int getLevel() {
    return this.level;
  }

  public void setLevel(int level) {
    this.level = level;
  }
}
