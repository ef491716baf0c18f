/*
 * Lists MIB folders by organization, with or without their file names, and deletes one.
 */
package com.telmezo.snmp.dao;

import com.telmezo.snmp.alerts.web.ManageSnmpDevice;
import com.telmezo.snmp.proto.MibProto;

import java.util.List;

public interface MIBsDao {

	public List<MibProto.Mib> getMibsList();

	public List<MibProto.Mib> getMIBList();

	public void deleteMIBs(ManageSnmpDevice manage);

}
