package com.telmezo.ping;

/**
 * demo how it work
 *
 */
public class PacketLoss {
  /**
   * args = www.google.com
   * 
   * @param args
   */
  public static void main(String[] args) {
    String host = "google.com";
    if (args.length > 0) {
      host = args[args.length - 1]; // the last argument is host
    }
    int count = 4;
    if (ArgUtil.findArgument(args, "-t")) {
      count = Integer.MAX_VALUE; // maximum number of tries. As "-c" except
                                 // "-t" for Windows"
    }
    final IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest(32, 300, 255, host);
    PingResult packetLoss = IcmpPingUtil.getPacketLoss(request, true, true);
    System.out.println("host = " + request.getHost() + " port = " + request.getPort() + " loss = " + packetLoss.getLoss() + " % " + " rtt = " + packetLoss.getTime() + " success = " + packetLoss.getSuccess());

  }

  public PingResult ping(String ip, int size, int timeout, int ttl, boolean ping, boolean port) {
    final IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest(size, timeout, ttl, ip);
    return IcmpPingUtil.getPacketLoss(request, ping, port);

  }

}
