/*
 * Declares saving and loading of the SNMP trap destination settings held in SnmpTrapAction.
 */
package com.telmezo.snmp.dao;

import com.telmezo.snmp.alerts.web.SnmpTrapAction;

/**
 * Stores and reads the snmp config information using ApplicareProperties.
 * @see SnmpTrapAction
 */
public interface SnmpTrapConfigDao {
	void saveConfig(SnmpTrapAction config);
	SnmpTrapAction getConfig(); 
}
