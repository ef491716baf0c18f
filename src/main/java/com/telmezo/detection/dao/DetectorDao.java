/*
 * Declares lookups of persisted MBean types and properties, each returned as a set of strings, and
 * a domain info insert that returns an int.
 */
package com.telmezo.detection.dao;

import java.util.Set;

public interface DetectorDao {
	
	public Set<String> getPersistedMbeanPropertySet(String serverName, String mbeanType, String mbeanName);
	
	public Set<String> getAllPersistedTypeSet();
	
	
	public int insertIntoDomainInfo(String ipaddress, String domain_name, Object session_id, Object dt, Integer flag, Integer  check_points, Integer problem_count);
	
		
}
