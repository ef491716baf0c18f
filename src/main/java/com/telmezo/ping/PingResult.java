/*
 * The result of pinging a host: the packet loss in percent, the round-trip time (ms) and whether
 * the host (or its port) answered.
 */
package com.telmezo.ping;

public class PingResult {
  private double loss;
  private double time;
  private Boolean success;

  public PingResult(double loss, double time) {
    this.loss = loss;
    this.time = time;
  }

  public double getLoss() {
    return loss;
  }

  public double getTime() {
    return time;
  }

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }
}
