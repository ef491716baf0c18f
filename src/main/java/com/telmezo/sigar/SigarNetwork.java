/*
 * Lists the machine's network interfaces as "name - description" strings and exposes each
 * interface's configuration and traffic counters, either as key names or as key/value maps, using
 * the Sigar handles inherited from SigarCommandBase. One eagerly built instance is shared through
 * getInstance. Every query catches SigarException and returns whatever it had gathered, so callers
 * get empty or partial results instead of exceptions.
 */
package com.telmezo.sigar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.cmd.SigarCommandBase;
import org.jfree.util.Log;

public class SigarNetwork extends SigarCommandBase {
	
	private static SigarNetwork instance = new SigarNetwork();
	
	private SigarNetwork() {}
	
	public static SigarNetwork getInstance() {
		return instance;
	}

	public void output(String[] args) throws SigarException {
	}
	
	public Set<String> getNetworkList() {
		Set<String> networkList = new HashSet<String>();	
		try {
			// If the interface list itself cannot be read, the outer catch returns the still empty
			// set.
			String[] ifNames = 	this.proxy.getNetInterfaceList();				
			for (int i = 0; i < ifNames.length; i++) {
		        try {
					NetInterfaceConfig ifconfig =
							this.sigar.getNetInterfaceConfig(ifNames[i]);
					// A HashSet drops duplicate entries and keeps no interface order.
					networkList.add(ifconfig.getName()+ " - " +ifconfig.getDescription());
				}
				catch (SigarException e) {
					// Only this interface is skipped; the loop goes on with the rest.
					Log.info("Device not configured");
				}
		    }			
			return networkList;
		} catch (SigarException e) {
			Log.info("Device not configured");
		}
		return networkList;		
	}
	
	public List<String> getNetworkAttributeList(String networkName)	{
		List<String> attributeList =  new ArrayList<String>();
		try {
			NetInterfaceConfig ifconfig = this.sigar.getNetInterfaceConfig(networkName);	
			Map<String, String> ifconfigMap = ifconfig.toMap();
			for (Map.Entry<String, String> entry : ifconfigMap.entrySet()) {
					attributeList.add(entry.getKey());
			}
			// If the stat call fails after the config call succeeded, the list keeps only the
			// config keys.
			NetInterfaceStat ifstat = this.sigar.getNetInterfaceStat(networkName);				
			Map<String, String> ifstatMap = ifstat.toMap();
			for (Map.Entry<String, String> entry : ifstatMap.entrySet()) {
				attributeList.add(entry.getKey());
			}
		} catch (SigarException e) {
			e.printStackTrace();
		}		
		return attributeList;
	}
	
	public Map<String,String> getNetworkAttributes(String networkName)	{
		Map<String,String> networkDetails = new HashMap<String, String>();
		try {
			NetInterfaceConfig ifconfig = this.sigar.getNetInterfaceConfig(networkName);	
			networkDetails.putAll(ifconfig.toMap());
			// Stat entries are added after config entries, so on a shared key the stat value
			// replaces the config value.
			NetInterfaceStat ifstat = this.sigar.getNetInterfaceStat(networkName);
			networkDetails.putAll(ifstat.toMap());
		} catch (SigarException e) {
			e.printStackTrace();
		}		
		return networkDetails;
	}

}
