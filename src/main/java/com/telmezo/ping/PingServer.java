/*
 * A host that an admin or an agent pings: its name and address (host or host:port), whether it is
 * pinged (ICMP) and whether its port is checked (TCP), every how many minutes, with which packet
 * size, timeout (ms) and TTL, the alert threshold and the server (rl) that pings it. Row of
 * icmp_server.
 */
package com.telmezo.ping;

public class PingServer {
  private long id;
  private String name;
  private String ip;
  private Boolean active = Boolean.FALSE;
  private Boolean activePort = Boolean.FALSE;
  private int pingInterval;
  private int size;
  private int timeout;
  private int ttl;
  private Double alert;
  private Integer idServer;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public Boolean getActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public Boolean getActivePort() {
    return activePort;
  }

  public void setActivePort(Boolean activePort) {
    this.activePort = activePort;
  }

  public int getPingInterval() {
    return pingInterval;
  }

  public void setPingInterval(int pingInterval) {
    this.pingInterval = pingInterval;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public int getTtl() {
    return ttl;
  }

  public void setTtl(int ttl) {
    this.ttl = ttl;
  }

  public Double getAlert() {
    return alert;
  }

  public void setAlert(Double alert) {
    this.alert = alert;
  }

  public Integer getIdServer() {
    return idServer;
  }

  public void setIdServer(Integer idServer) {
    this.idServer = idServer;
  }
}
