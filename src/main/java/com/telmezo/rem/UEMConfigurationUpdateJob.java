/*
 * Quartz job that copies the slow-transaction flag and response time from stored settings into
 * static fields of RUMManager.
 */
package com.telmezo.rem;

import com.telmezo.aop.agent.Log;
import com.telmezo.aop.shared.RUMManager;
import com.telmezo.settings.dao.SettingsDaoImpl;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class UEMConfigurationUpdateJob implements Job {

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			SettingsDaoImpl dao = new SettingsDaoImpl();
			// parseBoolean yields false for null or anything but "true" in any case.
			RUMManager.isSlowTransaction = Boolean.parseBoolean(dao
					.getEumDetails("is_slow_txn"));

			String respTime = dao.getEumDetails("response_time");
			// The response time is only overwritten when present; a value that is not a number is
			// caught and logged, after the flag was already updated.
			if (respTime != null) {
				RUMManager.responseTime = Double.parseDouble(dao
						.getEumDetails("response_time"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.print(
					1,
					"Failed to get UEM Details from database",
					e);
		}
	}
}
