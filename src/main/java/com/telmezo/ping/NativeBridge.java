/*
 * Base for ping backends: subclasses answer echo and packet-loss requests; lifecycle hooks are
 * empty.
 */
package com.telmezo.ping;

public abstract class NativeBridge {
  public void initialize() {

  }

  public void destroy() {

  }

  public abstract IcmpPingResponse executePingRequest(IcmpPingRequest request);

  public abstract PingResult queryPacketLoss(IcmpPingRequest request);
}
