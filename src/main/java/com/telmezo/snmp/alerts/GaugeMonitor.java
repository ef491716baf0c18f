/*
 * Raises a LOW or HIGH alert when a polled gauge falls to the lower bound or rises to the upper
 * bound, sending one alert per move into a band rather than one per poll. Monitor.checkValue
 * supplies the reading, processValue compares it with the configured bounds and the remembered
 * band, and sendNotification builds the alert for fireNotification.
 */
package com.telmezo.snmp.alerts;

import com.telmezo.snmp.dw.SnmpOidValuePair;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlert;
import com.telmezo.snmp.proto.SnmpAlertProto.TriggerType;

public class GaugeMonitor extends Monitor
{
    /**
     * Band of the last alert: 0 before any alert, -1 after LOW, 1 after HIGH. A reading between
     * the bounds leaves it unchanged, so a second LOW alert needs a HIGH alert in between.
     */
    private int lastSentThreshHold = 0;
    
    public GaugeMonitor(Device device, SnmpAlertConfig alertConfig)
    {
        super(device, alertConfig);
    }

    @Override
    protected void processValue(SnmpOidValuePair value)
    {
        long currentVal = 0;
        // A null value string is treated as 0, while an unparsable one skips this reading.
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
        
        long lower = Long.parseLong(alertConfig.getLower());
        long upper  = Long.parseLong(alertConfig.getUpper());
        
        // The LOW test runs first, so if lower is at or above upper, a reading that meets both
        // bounds alerts as LOW.
        if(currentVal <= lower  &&  lastSentThreshHold != -1)
        {
            lastSentThreshHold = -1;
            sendNotification(currentVal, TriggerType.LOW);
        }
        else if(currentVal >= upper && lastSentThreshHold != 1)
        {
            lastSentThreshHold = 1;
            sendNotification(currentVal, TriggerType.HIGH);
        }
    }

    
    private void sendNotification(long triggerVal, TriggerType triggerType)
    {
        SnmpAlert snmpAlert = SnmpAlert.newBuilder().setDeviceCategory(device.getCategory()).setDeviceName(device.getName())
                .setObjectName(alertConfig.getObjectName()).setOid(alertConfig.getOid()).setTriggerType(triggerType)
                .setTriggerValue("" + triggerVal).setTimestamp(System.currentTimeMillis()).build();
        
        fireNotification(snmpAlert);
    }
    
}
