package com.telmezo.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MacNativeBridge extends NativeBridge {

  @Override
  public IcmpPingResponse executePingRequest(IcmpPingRequest request) {
    try {
      String host = request.getHost();

      int timeout = new Long(request.getTimeout()).intValue();
      int timeoutAsSeconds = timeout / 1000;
      timeoutAsSeconds = timeoutAsSeconds > 0 ? timeoutAsSeconds : 1;
      int packetSize = request.getPacketSize();
      /*
       * ping -c count : Stop after sending (and receiving) count ECHO_RESPONSE
       * packets
       * ping -s packetsize : Specify the number of data bytes to be sent. The
       * default is 56
       */
      long icmpSendEchoStartTime = System.currentTimeMillis();

      List<String> outputLines = runPing(host, packetSize, timeoutAsSeconds);

      long icmpSendEchoDuration = System.currentTimeMillis() - icmpSendEchoStartTime;

      // We don't really get a timeout back from the along with the measured
      // statistics, so we need to check the round trip time
      boolean timeoutFlag = icmpSendEchoDuration >= timeout;

      // If we timeout, we need to set the timed out fields manually
      if (timeoutFlag) {
        return IcmpPingUtil.createTimeoutIcmpPingResponse(icmpSendEchoDuration);
      } else {
        return executePingRequest(outputLines);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static List<String> runPing(String host, int packetSize, int timeoutAsSeconds) throws IOException, InterruptedException {
    if (host == null || host.isEmpty() || host.startsWith("-")) {
      throw new IllegalArgumentException("Invalid host: " + host);
    }
    // -W takes milliseconds on macOS but seconds on Linux
    int wait = System.getProperty("os.name", "").toLowerCase().contains("mac") ? timeoutAsSeconds * 1000 : timeoutAsSeconds;
    ProcessBuilder builder = new ProcessBuilder("ping", "-c", "1", "-s", String.valueOf(packetSize), "-W", String.valueOf(wait), host);
    builder.redirectErrorStream(true);
    Process process = builder.start();
    List<String> lines = new ArrayList<String>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      String line;
      while ((line = reader.readLine()) != null) {
        lines.add(line);
      }
    }
    process.waitFor();
    return lines;
  }

  IcmpPingResponse executePingRequest(List<String> outputLines) {
    Iterator iterator = outputLines.iterator();

    while (iterator.hasNext()) {
      String line = (String) iterator.next();
      int icmpReqIndex = line.indexOf("icmp_seq=");
      if (icmpReqIndex >= 0) {
        int size = 0;
        int bytesIndex = line.indexOf(" bytes");
        if (bytesIndex > 0) {
          String sizeAsString = line.substring(0, bytesIndex);
          size = Integer.parseInt(sizeAsString);
        }

        String responseAddress = StringUtil.parseString(line, "from ", ": ");
        String ttlAsString = StringUtil.parseString(line, "ttl=", " ");
        int ttl = Integer.parseInt(ttlAsString);
        // For round trip value, on Mac, there is no " / " to use
        String rttAsString = StringUtil.parseString(line, "time=", "ms");
        rttAsString = rttAsString.trim();
        Float rttAsFloat = Float.parseFloat(rttAsString);
        int rtt = rttAsFloat.intValue();

        IcmpPingResponse response = new IcmpPingResponse();
        response.setHost(responseAddress);
        response.setErrorMessage(null);
        response.setRtt(rtt);
        response.setSize(size);
        response.setSuccessFlag(true);
        response.setTtl(ttl);

        return response;
      }
    }

    // Return a response for any errors
    Iterator iterator1 = outputLines.iterator();

    if (iterator1.hasNext()) {
      String errorLine = (String) iterator1.next();

      IcmpPingResponse response = new IcmpPingResponse();
      response.setErrorMessage(errorLine);
      response.setSuccessFlag(false);

      return response;
    } else {
      IcmpPingResponse response = new IcmpPingResponse();
      response.setErrorMessage("No results could be parsed");
      response.setSuccessFlag(false);

      return response;
    }
  }

  @Override
  public PingResult queryPacketLoss(IcmpPingRequest request) {
    try {

      // same as ping
      String host = request.getHost();

      int timeout = new Long(request.getTimeout()).intValue();
      int timeoutAsSeconds = timeout / 1000;
      timeoutAsSeconds = timeoutAsSeconds > 0 ? timeoutAsSeconds : 1;
      int packetSize = request.getPacketSize();
      /*
       * ping -c count : Stop after sending (and receiving) count ECHO_RESPONSE
       * packets
       * ping -s packetsize : Specify the number of data bytes to be sent. The
       * default is 56
       */
      long icmpSendEchoStartTime = System.currentTimeMillis();

      List<String> outputLines = runPing(host, packetSize, timeoutAsSeconds);

      long icmpSendEchoDuration = System.currentTimeMillis() - icmpSendEchoStartTime;

      // We don't really get a timeout back from the along with the measured
      // statistics, so we need to check the round trip time
      boolean timeoutFlag = icmpSendEchoDuration >= timeout;

      String loss = "100.0";
      String time = "0.0";

      for (String str : outputLines) {
        int index = str.indexOf("%");
        if (index != -1) {
          int lossStart = index;
          while (str.charAt(lossStart) != ' ') {
            lossStart--;
          }
          loss = str.substring(lossStart, index);
        }
        int devIndex = str.indexOf("dev = ");
        if (devIndex != -1) {
          int timeEnd = devIndex;
          while (str.charAt(timeEnd) != '/') {
            timeEnd++;
          }
          time = str.substring(devIndex + 6, timeEnd);
        }
      }

      return new PingResult(Double.parseDouble(loss), Double.parseDouble(time));

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
