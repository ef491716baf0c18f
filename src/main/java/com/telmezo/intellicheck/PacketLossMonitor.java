/*
 * Raises a PACKET_LOSS message when an interface's drop or error counter grows by more than a
 * threshold between two runs. execute reads the threshold and checks four counters for each
 * interface. doDetection compares each counter with the value saved on the previous run in
 * previousValues, keyed by interface and counter name, and then saves the new value. The first
 * reading of a counter only seeds the map.
 */
package com.telmezo.intellicheck;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.intellicheck.domain.Message;
import com.telmezo.intellicheck.monitors.BaseIntelliCheckMonitor;
import com.telmezo.sigar.SigarNetwork;
import com.telmezo.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PacketLossMonitor extends BaseIntelliCheckMonitor {

  // to have the previous value for calculating delta
  private Map<String, Double> previousValues;
  /**
   * The threshold is re-read on every run, with a default of 10.
   */
  private Long threshold;
  private SigarNetwork sigarInstance;

  public PacketLossMonitor() {
    super();
    previousValues  = new HashMap<String, Double>();
  }

  @Override
  public void execute() throws Exception {
    threshold = ApplicareProperties.getLong("packetloss.threshold", 10L);
    sigarInstance = SigarNetwork.getInstance();
    
    Set<String> networkList = sigarInstance.getNetworkList();
    for(String interfaceName : networkList) {
      // Each entry is cut at its first '-' and trimmed, so "eth0 - card" gives "eth0".
      String iName = interfaceName.split("-")[0].trim();
      try {
        Map<String, String> networkAttributes = sigarInstance.getNetworkAttributes(iName);
        doDetection(iName, networkAttributes, "RxDropped");
        doDetection(iName, networkAttributes, "RxErrors");
        doDetection(iName, networkAttributes, "TxErrors");
        doDetection(iName, networkAttributes, "TxDropped");
      } catch (Exception e) {
        Log.error("Could not read network attributes for interface " + iName, e);
      }
    }
  }

  public void doDetection(String interfaceName, Map<String, String> networkAttributes, String mbeanName) {

    try {
      String rxDropped = networkAttributes.get(mbeanName);
      // A missing or non-numeric value throws, is swallowed, and leaves the saved value unchanged.
      double currentValue = Double.parseDouble(rxDropped);
      if (previousValues.containsKey(interfaceName+"."+mbeanName)) {
        Double previousValue = previousValues.get(interfaceName+"."+mbeanName);

        // Worked example: previous 100, current 115 and threshold 10 give a delta of 15, which
        // raises a message. A delta of exactly 10 raises nothing.
        if (currentValue - previousValue > threshold) {
          Message message = new Message();
          message.setType("PACKET_LOSS");
          // The attributes report the current counter value, not the delta.
          message.setAttributes(",Server="+ ServerRuntimeService.getApplicareServerName() +",Count=" + rxDropped);
          saveMessage(message);
        } 
      }
      // The new reading is saved even after an alert, so the next run compares against this value.
      previousValues.put(interfaceName+"."+mbeanName, currentValue);
    } catch (Exception e) {

    }
  }
}
