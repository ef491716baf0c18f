/*
 * Quartz job that loads the log locations registered under this server's name and hands each one
 * to REMManager to parse.
 */
package com.telmezo.rem.job;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.rem.REMManager;
import com.telmezo.rem.dao.REMDao;
import com.telmezo.rem.dao.REMDaoImpl;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.utils.Log;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class REMMonitorJob implements Job {

	private static REMDao remDao = new REMDaoImpl();

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			Log.debug("Running REM Monitor Job");
			List<LogLocation> list = remDao.getLogLocations(ServerRuntimeService.getApplicareServerName());
			for (LogLocation logLocation : list) {
				try {
					REMManager.getInstance().parse(logLocation);
				} catch (Exception e) {
					Log.error("Failed to monitor REM log location: " + logLocation.getPath(), e);
					//continue with the rest
				}
			}
			Log.debug("Completed REM Monitor Job");
		} catch (RuntimeException e)  {
			Log.error("REM job failed", e);
		}
		
	}

}
