/*
 * Quartz job that deletes data older than a configured age. It reads enable_auto_delete and
 * auto_delete_days, which default to true and 180 when unset, and computes a cutoff that many days
 * before now. It then opens a connection from the shared data source and passes it to DataCleanup,
 * together with a flag that is set when the configured vendor is Derby. Every Throwable is logged
 * rather than rethrown, and the connection is closed in finally.
 */
package com.telmezo.data;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.util.Calendar;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Simple quartz job to cleanup old data. The cleanup operation is done using the
 * DataCleanup object
 * 
 */
public class DataCleanupJob implements Job {

    @Override
    public void execute(JobExecutionContext jobExecCtx) throws JobExecutionException {

        Log.debug("Running DataCleanupJob");
        Connection conn = null;
        try {
            boolean enabledAutoDelete = true;
            int days = 180;
            String enableSetting = ApplicareSettings.getInstance().getSetting("enable_auto_delete");
            String daysSetting = ApplicareSettings.getInstance().getSetting("auto_delete_days");

            if (enableSetting != null) {
                // parseBoolean yields true only for "true" in any case, so any other text disables
                // deletion.
                enabledAutoDelete = Boolean.parseBoolean(enableSetting);
            }

            if (daysSetting != null) {
                // Non-numeric text throws NumberFormatException, which is caught below, so nothing
                // is deleted on that run.
                days = Integer.parseInt(daysSetting);
            }

            if (enabledAutoDelete) {
                Calendar cal = Calendar.getInstance();
                // The cutoff keeps the current time of day, so 180 means exactly 180 calendar days
                // back. A negative value moves the cutoff into the future.
                cal.add(Calendar.DAY_OF_MONTH, -1 * days);
                conn = ServiceLocator.getInstance().getDataSource().getConnection();
                DataCleanup dc = new DataCleanup(conn, cal.getTime(), "Derby".equals(ApplicareProperties.get("applicare.dbVendor")));
                dc.cleanup();
            }

        } catch (Throwable e) {
            Log.error("Error in data cleanup job", e);
        } finally {
            // Close failures are ignored so that they cannot replace an error that was already
            // logged.
            try {
                if (conn != null) {
                    conn.close();
                }

            } catch (Exception ignore) {
            }
        }
    }

}
