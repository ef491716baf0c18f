/*
 * Reads this server's Oracle monitoring settings and passes them to the SQL context manager when
 * it is the Oracle variant. Each setting key is a name, then "::", then the Applicare server name.
 * Any exception is only printed, so the options are applied completely or not at all.
 */
package com.telmezo.monitor;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.ContextManager;
import com.telmezo.aop.shared.OracleSqlContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.utils.Decrypter;

public class DatabaseMonitoringSettings {

	public static void setDatabaseOptions() {

		try {
			// Nothing else is read unless this setting parses as true; a missing value parses as
			// false.
			boolean enabled = Boolean.parseBoolean(ApplicareSettings
					.getInstance()
					.getSetting(
							"oracle.enabled::"
									+ ServerRuntimeService
											.getApplicareServerName()));
			if (enabled) {
				String oracleUrl = ApplicareSettings
						.getInstance()
						.getSetting(
								"oracle.url::"
										+ ServerRuntimeService
												.getApplicareServerName());
				String oracleVersion = ApplicareSettings
						.getInstance()
						.getSetting(
								"oracle.version::"
										+ ServerRuntimeService
												.getApplicareServerName());
				String oracleLogin = ApplicareSettings
						.getInstance()
						.getSetting(
								"oracle.login::"
										+ ServerRuntimeService
												.getApplicareServerName());
				// A missing or non-numeric interval throws here. The outer catch only prints the
				// stack trace, so no options are applied.
				int delay = Integer.parseInt(ApplicareSettings
						.getInstance()
						.getSetting(
								"oracle.interval::"
										+ ServerRuntimeService
												.getApplicareServerName()));
				// The stored password is decrypted before it is passed on.
				String oraclePassword = Decrypter.decryptString(ApplicareSettings
						.getInstance()
						.getSetting(
								"oracle.password::"
										+ ServerRuntimeService
												.getApplicareServerName()));

				ContextManager sqlContextManager = ApplicareAopManager
						.getInstance().getSqlContextManager();

				// Any other manager type is left untouched, so the settings read above go unused.
				if (sqlContextManager instanceof OracleSqlContextManager) {
					((OracleSqlContextManager) sqlContextManager)
							.setOracleOptions(oracleUrl, oracleVersion,
									oracleLogin, oraclePassword, delay, enabled);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
