/*
 * Base for per-OID SNMP alert monitors: getMonitor picks the gauge or counter subclass from the
 * config type, and each checkValue call reads one OID from the device and passes the first
 * returned value to the subclass's processValue. Subclasses report alerts through
 * fireNotification, which forwards them to SnmpAlertManager and stamps lastAlert. checkValue uses
 * that stamp to skip polling until the configured quiet period has passed. Identity is the device
 * name plus the OID, both captured at construction.
 */
package com.telmezo.snmp.alerts;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.snmp.SnmpInvoker;
import com.telmezo.snmp.SnmpInvokerFactory;
import com.telmezo.snmp.dw.SnmpOidValuePair;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlert;
import com.telmezo.utils.Log;

public abstract class Monitor
{
    protected Device device;
    protected SnmpAlertConfig alertConfig;
    private String deviceName;
    private String oid;
    /**
     * Time in milliseconds of this monitor's last fired alert; it is 0 until then, so the first
     * check is never held back.
     */
    private long lastAlert;
    
    public Monitor(Device device, SnmpAlertConfig alertConfig)
    {
        this.device = device;
        this.alertConfig = alertConfig;
        this.deviceName = device.getName();
        this.oid = alertConfig.getOid();
    }
    
    public static Monitor getMonitor(Device device, SnmpAlertConfig config)
    {
        // The type match ignores case; any other value throws and no monitor is made.
        if(config.getType().equalsIgnoreCase("gauge"))
        {
            return new GaugeMonitor(device, config);
        }
        else if(config.getType().equalsIgnoreCase("counter"))
        {
            return new CounterMonitor(device, config);
        }
        else
        {
            throw new RuntimeException("Unknown monitor type: " + config.getType());
        }
    }
    
    public void checkValue()
    {
        long timegap = 0;
        String minTimeBetweenAlerts = ApplicareProperties.get("applicare.minTimeBetweenAlerts");
        if (minTimeBetweenAlerts != null && minTimeBetweenAlerts.length() > 0)
        {
            // The property is in minutes, so 5 gives 300000 ms. It is parsed outside the try
            // below, so a non-numeric value throws to the caller.
            timegap = Long.parseLong(minTimeBetweenAlerts) * 1000 * 60;
        }
        
        if(lastAlert + timegap > System.currentTimeMillis())
        {
            // Obedience to the MIN TIME between ALERTS rule.
            return;
        }
        
        // Checked on every poll, so an inactive config never reaches the device.
        if (alertConfig.getActive() == 0)
            return;

        try
        {
        	Log.logMessage("Starting SNMP check value IP: "+device.getIp() +" Port: "+device.getPort() +" OID: "+alertConfig.getOid(), Log.DEBUG);
            SnmpInvoker invoker = SnmpInvokerFactory.getSnmpInvoker(device);
            invoker.get(alertConfig.getOid());
            // Only the first returned pair is examined; an empty result is logged and nothing
            // changes.
            if (invoker.getValues() != null && invoker.getValues().size() > 0)
            {
                SnmpOidValuePair value = invoker.getValues().get(0);
                processValue(value);
            }
            else
            {
            	Log.logMessage("Failed to get value for attribute " + alertConfig.getObjectName() + " in device " + deviceName, Log.DEBUG);
            }
        }
        catch(RuntimeException e)
        {
        	// Exceptions from processValue, such as an unparsable bound in the config, also land
        	// here, so a bad reading or config is logged and the next poll tries again.
        	Log.logMessage("Error while checking SNMP value for alerts. Device: " + deviceName + " Attribute: "
                + alertConfig.getObjectName() + "  : " + e.getMessage(), Log.DEBUG);
        }
    }
    
    protected abstract void processValue(SnmpOidValuePair value);
    
    protected void fireNotification(SnmpAlert alert)
    {
    	Log.logMessage("Notification received : " + alert.toString(), Log.DEBUG);
        SnmpAlertManager.getInstance().sendAlert(alert);
        // Set only after sendAlert returns, so an alert that fails to be stored does not start the
        // quiet period.
        lastAlert = System.currentTimeMillis();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
        result = prime * result + ((oid == null) ? 0 : oid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares concrete classes, so a gauge and a counter on the same device and OID are not
        // equal, while two monitors of one type on the same pair are.
        if (getClass() != obj.getClass())
            return false;
        Monitor other = (Monitor) obj;
        if (deviceName == null)
        {
            if (other.deviceName != null)
                return false;
        }
        else if (!deviceName.equals(other.deviceName))
            return false;
        if (oid == null)
        {
            if (other.oid != null)
                return false;
        }
        else if (!oid.equals(other.oid))
            return false;
        return true;
    }
}
