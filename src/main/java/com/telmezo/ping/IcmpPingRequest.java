/*
 * What to ping: the host, the port to check (0 when the address names none), the timeout in
 * milliseconds, the packet size in bytes and the TTL.
 */
package com.telmezo.ping;

public class IcmpPingRequest {
  private String host;
  private int port;
  private long timeout;
  private int packetSize;
  private int ttl;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public long getTimeout() {
    return timeout;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  public int getPacketSize() {
    return packetSize;
  }

  public void setPacketSize(int packetSize) {
    this.packetSize = packetSize;
  }

  public int getTtl() {
    return ttl;
  }

  public void setTtl(int ttl) {
    this.ttl = ttl;
  }
}
