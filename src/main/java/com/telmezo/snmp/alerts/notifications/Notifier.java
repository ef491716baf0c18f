/*
 * Sends one notification for a batch of SNMP threshold alerts; descriptions maps each alert's
 * OID to the text kept for it in snmp_oid_desc.
 */
package com.telmezo.snmp.alerts.notifications;

import com.telmezo.snmp.proto.SnmpAlertProto;

import java.util.List;
import java.util.Map;

/**
 * Sends notifications for the given SNMP alerts
 */
public interface Notifier
{
	public void sendNotifications(List<SnmpAlertProto.SnmpAlert> alerts, Map<String, String> descriptions);
}
