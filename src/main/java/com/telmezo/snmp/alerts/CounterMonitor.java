/*
 * Raises an OFFSET alert when a polled counter reaches a fixed floor, then stays quiet until the
 * value climbs a further step past the last alerted value. Monitor.checkValue fetches the reading
 * and calls processValue, which keeps the moving threshold and hands each alert to
 * fireNotification.
 */
package com.telmezo.snmp.alerts;

import com.telmezo.snmp.dw.SnmpOidValuePair;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlert;
import com.telmezo.snmp.proto.SnmpAlertProto.TriggerType;

public class CounterMonitor extends Monitor
{
    /**
     * Next value that may alert; it starts at 0, so only the configured floor applies to the first
     * reading.
     */
    private long currentThreshold = 0;
    
    public CounterMonitor(Device device, SnmpAlertConfig alertConfig)
    {
        super(device, alertConfig);
    }

    @Override
    protected void processValue(SnmpOidValuePair value)
    {
        long currentVal = 0;
        // A null value string counts as 0, while an unparsable one skips this reading.
        if(value.value_str != null)
        {
            try
            {
                currentVal = Long.parseLong(value.value_str);
            }
            catch (NumberFormatException e)
            {
                return;
            }
        }
        
        // The config's lower field holds the floor and upper holds the step added after each
        // alert.
        long threshold = Long.parseLong(alertConfig.getLower()); 
        long offset = Long.parseLong(alertConfig.getUpper());
        
        // Example with floor 100 and step 50: 120 alerts and sets the threshold to 170, 150 is
        // ignored, and 175 alerts and moves it to 225.
        if(currentVal >= currentThreshold && currentVal >= threshold)
        {
            currentThreshold = currentVal + offset;
            sendNotification(currentVal);
        }
    }

    private void sendNotification(long triggerVal)
    {
        SnmpAlert snmpAlert = SnmpAlert.newBuilder().setDeviceCategory(device.getCategory()).setDeviceName(device.getName())
        .setObjectName(alertConfig.getObjectName()).setOid(alertConfig.getOid()).setTriggerType(TriggerType.OFFSET)
        .setTriggerValue("" + triggerVal).setTimestamp(System.currentTimeMillis()).build();
        
        fireNotification(snmpAlert);        
    }
}
