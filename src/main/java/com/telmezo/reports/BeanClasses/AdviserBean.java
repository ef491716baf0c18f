/*
 * Holds one row of an adviser report: a server name, an MBean type and name, a topic, a
 * recommendation, a Timestamp and a status, all set together by the constructor and read back
 * through getters.
 */
package com.telmezo.reports.BeanClasses;

import java.sql.Timestamp;

/*
* Bean class to hold data related to adviser report
* 
* */
public class AdviserBean {
  public String serverName = null;
  public String mBeanType = null;
  public String mBeanName = null;
  public String topic = null;
  public String recommendation = null;
  public Timestamp dt = null;
  public String status = null;
  public AdviserBean(String serverName, String mBeanType, String mBeanName, String topic, String recommendation, Timestamp dt, String status) {
      this.serverName = serverName;
      this.mBeanType = mBeanType;
      this.mBeanName = mBeanName;
      this.topic = topic;
      this.recommendation = recommendation;
      this.dt = dt;
      this.status = status;
}
  /**
   * Status is the only value with a setter, so it alone can be changed through a method after
   * construction; the public fields can still be written directly.
   */
  public void setStatus(String status) {
	this.status = status;
}
public String getStatus() {
	return status;
}
public Timestamp getDt() {
	return dt;
}
public String getTopic() {
	return topic;
}
public String getRecommendation() {
	return recommendation;
}
public String getMBeanType() {
	return mBeanType;
}
public String getMBeanName() {
	return mBeanName;
}
public String getServerName() {
	return serverName;
} 
}
