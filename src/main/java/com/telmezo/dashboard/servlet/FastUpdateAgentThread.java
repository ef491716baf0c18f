/*
 * Downloads an update jar from the configured server into the sp directory under the application
 * home, then runs the platform's update_apply script from that directory and waits for it to exit.
 * The run method builds the server URL from properties and writes the download straight into
 * sp/update.jar. It then starts the script and drains the script's standard output and error on
 * two helper threads, so the process does not stall on full pipes. The outcome is logged by exit
 * code. The OS name is cached in a static field on first lookup.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;

/**
 * @desc A thread to update agent
 */

public class FastUpdateAgentThread implements Runnable {
	/**
	 * Filled on the first call to getOsName and reused after that.
	 */
	private static String OS = null;

	public static String getOsName() {
		if (OS == null) {
			OS = System.getProperty("os.name");
		}
		return OS;
	}

	public static boolean isWindows() {
		// Any name not starting with "Windows" selects the .sh script.
		return getOsName().startsWith("Windows");
	}
	
	public void run() {
		OutputStream fileOutputStream = null;
		try {
			Log.debug("UpdateAgentThread started");
			String serverUrl = ApplicareProperties.get("applicare.serverSSL", "http") + "://"
					+ ApplicareProperties.get("applicare.serverIP") + ":"
					+ ApplicareProperties.get("applicare.serverPort");

			// ./sp dir, we need to check if dir exists if not create the dir
			String dir = ApplicareProperties.APPLICARE_HOME+"/sp";
			File file = new File(dir);

			// Both branches end with an empty update.jar, and an existing one is deleted first.
			if (!file.exists()) {
				file.mkdirs();
				file = new File(dir + "/update.jar");
				file.createNewFile();
			} else {
				file = new File(dir + "/update.jar");
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file);
			try {
				// Streams the response into update.jar with a 20-minute timeout (20*60*1000 ms),
				// sending the server secret token as a parameter.
				URLUtil.getInstance().getInputStream(
						serverUrl + "/applicare/dashboard?q=agentFastUpdateGet", 20 * 60 * 1000, Collections.singletonMap("token", TokenManager.getServerSecretToken(null)),
						fileOutputStream);
				Log.debug("added update.jar in sp folder" + ":" + file.length());

				final File executionDir = new File(ApplicareProperties.APPLICARE_HOME, "sp");
				final String extension = isWindows() ? ".cmd" : ".sh";
				final File executedFile = new File(executionDir, "update_apply" + extension);
				// The script is not the downloaded file and must already exist in sp. A null
				// environment makes it inherit this JVM's environment.
				final Process process = Runtime.getRuntime().exec(executedFile.getAbsolutePath(), null, executionDir);
				Log.warn("Executing update : " + executedFile.getAbsolutePath());

				// Copies the script's stdout to the console until the stream ends.
				Thread ioThread = new Thread() {
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
							String line = null;
							while ((line = br.readLine()) != null) {
								System.out.println("[INFO AGENT UPDATE PROCESS ]" + line);
							}
							br.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				ioThread.start();
				
				ioThread = new Thread() {
				    public void run() {
				        try {
				            BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				            String line = null;
				            while ((line = br.readLine()) != null) {
				                System.err.println("[ERROR AGENT UPDATE PROCESS ]" + line);
				            }
				            br.close();
				        } catch (Exception ex) {
				            ex.printStackTrace();
				        }
				    }
				};
				ioThread.start();
				
				// Blocks until the script exits. The reader threads are not joined, so their last
				// lines may print after this.
				int waitFor = process.waitFor();
				if (waitFor == 0) {
					Log.warn("Update agent has been done successfully");
				} else {
					Log.warn("Update agent has been terminated with errors");
				}

			} catch (IOException e) {
				// Reached for IOException from the download or exec, while other exceptions go to
				// the outer catch.
				Log.error("Error while copying agent from downloads folder to updates folder");
				e.printStackTrace();
			}
			Log.debug("UpdateAgentThread completed!!!!!!!!!");
		} catch (Exception e) {
			Log.error("Error while executing UpdateAgentThread" + e.getMessage());
		} finally {
			try {
				// The jar stream stays open during the script run and is closed only here.
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
