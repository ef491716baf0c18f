/*
 * Persists the trap destination settings as four applicare.snmp properties and rebuilds a
 * SnmpTrapAction from them. saveConfig and getConfig are linked only through those property keys,
 * so a key renamed in one method must be renamed in the other.
 */
package com.telmezo.snmp.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.snmp.alerts.web.SnmpTrapAction;
import com.telmezo.utils.Log;

/**
 * Stores and reads the snmp config information configured using the web interface.
 * This information is stored using the ApplicareProperties class.
 * @see ApplicareProperties
 */
public class SnmpTrapConfigDaoImpl extends BaseSpringJDBCDao implements SnmpTrapConfigDao{

	public SnmpTrapConfigDaoImpl(){
		super();
	}

	@Override
	public void saveConfig(SnmpTrapAction s) {
		final String METHOD = "SnmpTrapConfigDaoImpl:saveConfig ";
		Log.debug ( "SnmpTrapConfigDaoImpl:saveConfig  Start ");
		// All four keys are set before the single flushChanges call. The integer port is stored as
		// decimal text, so for example 162 becomes "162".
		ApplicareProperties.set("applicare.snmp.protocol", s.getProtocol());
		ApplicareProperties.set("applicare.snmp.server", s.getIpAddress());
		ApplicareProperties.set("applicare.snmp.port",new Integer(s.getPort()).toString());
		ApplicareProperties.set("applicare.snmp.version", s.getVersion());
		ApplicareProperties.flushChanges();
		Log.debug ( "SnmpTrapConfigDaoImpl:saveConfig  End ");
	}
 
	@Override
	public SnmpTrapAction getConfig() {
		final String METHOD = "SnmpTrapConfigDaoImpl:getConfig ";
		Log.debug ( "SnmpTrapConfigDaoImpl:getConfig  Start ");
		// A new SnmpTrapAction is built on every call, and the port is passed to it as the stored
		// text.
		SnmpTrapAction snmpTrapAction = new SnmpTrapAction();
		snmpTrapAction.setIpAddress(ApplicareProperties.get("applicare.snmp.server"));
		snmpTrapAction.setPort(ApplicareProperties.get("applicare.snmp.port"));
		snmpTrapAction.setProtocol(ApplicareProperties.get("applicare.snmp.protocol"));
		snmpTrapAction.setVersion(ApplicareProperties.get("applicare.snmp.version"));
		Log.debug ( "SnmpTrapConfigDaoImpl:getConfig  End ");
		return snmpTrapAction; 
	}
}
