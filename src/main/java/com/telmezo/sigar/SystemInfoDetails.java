/*
 * Gathers SysInfo once, through the Sigar handle inherited from SigarCommandBase, and answers
 * property lookups from its map form.
 */
package com.telmezo.sigar;

import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SysInfo;
import org.hyperic.sigar.cmd.SigarCommandBase;

public class SystemInfoDetails extends SigarCommandBase {
	SysInfo sysInfo = new SysInfo();

	public SystemInfoDetails() {
		try {
			sysInfo.gather(sigar);
		} catch (SigarException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Type always reads Unavailable. An unknown key makes map.get return null, toString then
	 * throws, and the catch logs and returns Unavailable.
	 */
	public String getValue(String property) {
		try {
			if (property.equalsIgnoreCase("Type")) {
				return "Unavailable";
			} else {
				Map<String, String> map = sysInfo.toMap();
				return map.get(property).toString();
			}
		} catch (Exception e) {
			Log.error("Error getting SystemInfoDetails for " + property, e);
			return "Unavailable";
		}

	}

	@Override
	public void output(String[] args) throws SigarException {
	}

	/**
	 * Attribute names are the keys of the gathered SysInfo map.
	 */
	public List<String> getAttributes() {
		Map<String, String> map = sysInfo.toMap();
		List<String> list = new ArrayList<String>();
		list.addAll(map.keySet());
		return list;
	}
}
