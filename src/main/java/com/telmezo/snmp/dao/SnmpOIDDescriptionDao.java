/*
 * Declares storage and lookup of one description text per SNMP OID.
 */
package com.telmezo.snmp.dao;

public interface SnmpOIDDescriptionDao {

	public void insertOrUpdate(String oid, String description);

	public String getDescription(String oid);

}
