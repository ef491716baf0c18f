/*
 * Builds ping requests and pings: ICMP through the system's ping command (the native bridge of
 * this operating system) and a TCP connect to the port the address names.
 */
package com.telmezo.ping;

import com.telmezo.utils.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

public class IcmpPingUtil {

  /**
   * A request for host or host:port.
   */
  public static IcmpPingRequest createIcmpPingRequest(int size, int timeout, int ttl, String address) {
    IcmpPingRequest request = new IcmpPingRequest();
    String host = address.trim();
    int colon = host.lastIndexOf(':');
    if (colon > 0 && host.indexOf(':') == colon) {
      request.setPort(Integer.parseInt(host.substring(colon + 1).trim()));
      host = host.substring(0, colon);
    }
    request.setHost(host);
    request.setPacketSize(size);
    request.setTimeout(timeout);
    request.setTtl(ttl);
    return request;
  }

  public static IcmpPingResponse createTimeoutIcmpPingResponse(long duration) {
    IcmpPingResponse response = new IcmpPingResponse();
    response.setErrorMessage("timeout after " + duration + " ms");
    response.setSuccessFlag(false);
    return response;
  }

  static NativeBridge getNativeBridge() {
    String os = System.getProperty("os.name", "").toLowerCase();
    if (os.contains("mac") || os.contains("linux") || os.contains("nux")) {
      return new MacNativeBridge();
    }
    return new JavaNativeBridge();
  }

  /**
   * Pings the host (when ping) and connects to its port (when port). The loss and time are the
   * ICMP ones where the host is pinged, else the port check's (0 or 100 percent, the connect time).
   * Success needs every check asked for to answer. Never null.
   */
  public static PingResult getPacketLoss(IcmpPingRequest request, boolean ping, boolean port) {
    PingResult result = null;
    boolean success = true;
    if (ping) {
      try {
        result = getNativeBridge().queryPacketLoss(request);
      } catch (RuntimeException e) {
        Log.warn("ping of " + request.getHost() + " failed: " + e.getMessage());
      }
      if (result == null) {
        result = new PingResult(100.0, 0.0);
      }
      success = result.getLoss() < 100.0;
    }
    if (port) {
      long start = System.currentTimeMillis();
      boolean open = connect(request);
      long time = System.currentTimeMillis() - start;
      if (result == null) {
        result = new PingResult(open ? 0.0 : 100.0, open ? time : 0.0);
      }
      success = success && open;
    }
    if (result == null) {
      result = new PingResult(100.0, 0.0);
      success = false;
    }
    result.setSuccess(success);
    return result;
  }

  private static boolean connect(IcmpPingRequest request) {
    if (request.getPort() <= 0) {
      return false;
    }
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(request.getHost(), request.getPort()), (int) Math.max(1, request.getTimeout()));
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      try {
        socket.close();
      } catch (Exception e) {
      }
    }
  }
}
