/*
 * Quartz job that refreshes the shared custom IP location cache entry for this server's address.
 * The stored address is turned into a number and passed back through InetAddress.getByName, and
 * the resulting address text is the key for the location fetched through EUMDao. Any failure is
 * logged and leaves the cache unchanged.
 */
package com.telmezo.monitor;

import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.rem.dao.EUMDao;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.domain.CustomIPLocation;
import com.telmezo.utils.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Refreshes the cached custom IP location for the address of the current server.
 */
public class CustomIPLocationUpdateJob implements Job {

	private static EUMDao eumDao = new EUMDaoImpl();
	private static ServerDao serverDao = new ServerDaoImpl();

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		setCustomIPCache();
		Log.info("Successfully completed CustomIPLocationUpdateJob job");
	}

	public static void setCustomIPCache() {

		try {
			CustomIPLocation cil = new CustomIPLocation();
			String ip = "";
			String serverName = ServerRuntimeService.getApplicareServerName();
			ServerInfo server = serverDao.findServer(serverName);
			// An unknown server name leaves the cache untouched.
			if (server == null)
				return;

			ip = server.getAddress();

			long longIP = ipToLong(ip);
			ip = InetAddress.getByName(Long.toString(longIP)).toString();

			// InetAddress.toString gives "hostname/address"; only the address after the slash is
			// kept.
			if (ip.indexOf("/") > -1)
				ip = ip.split("/")[1];
			
			cil = eumDao.getCustomIPLocation(ip);
			// A found location is stored; when none is found, an existing entry is removed, and a
			// missing one is stored with a null value.
			if ( cil != null ||  !ServerRuntimeService.customIPCache.containsKey(ip)) {
				ServerRuntimeService.customIPCache.put(ip,cil);
			} else{
				ServerRuntimeService.customIPCache.remove(ip);
			}

		} catch (Exception e) {
			Log.debug("Failed to get country code for custom ip location");
			Log.printStacktrace(e);
		}

	}

	public static long ipToLong(String strIP) throws UnknownHostException {
		InetAddress ip = InetAddress.getByName(strIP);

		byte[] octets = ip.getAddress();
		long result = 0;
		for (byte octet : octets) {
			result <<= 8;
			result |= octet & 0xff;
		}

		return result;
	}


}
