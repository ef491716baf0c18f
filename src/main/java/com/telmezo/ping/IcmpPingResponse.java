/*
 * The answer to one echo request: the address that answered, the round-trip time (ms), the size
 * and TTL of the reply, whether it succeeded and, when it did not, why.
 */
package com.telmezo.ping;

public class IcmpPingResponse {
  private String host;
  private String errorMessage;
  private int rtt;
  private int size;
  private boolean successFlag;
  private int ttl;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public int getRtt() {
    return rtt;
  }

  public void setRtt(int rtt) {
    this.rtt = rtt;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public boolean getSuccessFlag() {
    return successFlag;
  }

  public void setSuccessFlag(boolean successFlag) {
    this.successFlag = successFlag;
  }

  public int getTtl() {
    return ttl;
  }

  public void setTtl(int ttl) {
    this.ttl = ttl;
  }
}
