/*
 * A Runnable that downloads the agent jar from the configured server into
 * APPLICARE_HOME/tmp/agent/downloads/agent.jar. When the download is not empty, it copies the jar
 * to tmp/agent/updates/agent.jar. All failures, including any Throwable, are logged and never
 * leave run().
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import static org.apache.commons.io.IOUtils.closeQuietly;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class UpdateAgentThread implements Runnable{

	@Override
	public void run() {
		String dir = null;
		File file = null;

		try{
			Log.debug("UpdateAgentThread started");
			String serverUrl = ApplicareProperties.get("applicare.serverSSL", "http") + "://" + ApplicareProperties.get("applicare.serverIP") + ":" + ApplicareProperties.get("applicare.serverPort");

			dir = ApplicareProperties.APPLICARE_HOME + "/tmp/agent/downloads";
			file = new File(dir);
			// Either branch ends with an empty agent.jar at the same path, which replaces any
			// earlier download.
			if (!file.exists()) {
				file.mkdirs();
				file = new File(dir + "/agent.jar");
				file.createNewFile();
			}
			else {
				file = new File(dir+"/agent.jar");
				if (file.exists()) file.delete();
				file.createNewFile();
			}


			OutputStream fileOutputStream = new FileOutputStream(file);

			try {
				// Streams the response into fileOutputStream, using a 1200000 timeout value and
				// SERVER_SECRET_TOKEN under the name "token".
				URLUtil.getInstance().getInputStream(serverUrl +
						"/applicare/dashboard?q=agentUpdateGet", 1200000, Collections.singletonMap("token", TokenManager.SERVER_SECRET_TOKEN), fileOutputStream);
				Log.debug("added agent.jar in downloads folder:"+file.length());

				// A zero-length file means nothing arrived, and in that case the updates folder is
				// left as it was.
				if(file.length() > 0) {
					String updateDir = ApplicareProperties.APPLICARE_HOME + "/tmp/agent/updates";
					File updateFile = new File(updateDir);
					if (!updateFile.exists()) {
						updateFile.mkdirs();
						updateFile = new File(updateDir + "/agent.jar");
						updateFile.createNewFile();
					} else {

						updateFile.delete();
						updateFile.mkdir();
						updateFile = new File(updateDir + "/agent.jar");

						if (updateFile.exists()) {
							updateFile.delete();
						}

						updateFile.createNewFile();
					}

					//copy agent jar from tmp/agent/downloads to tmp/agent/updates folder
					InputStream inStream = null;
					OutputStream outStream = null;
					try{

						inStream = new FileInputStream(file);
						outStream = new FileOutputStream(updateFile);

						byte[] buffer = new byte[8048];

						int length;
						//copy the file content in bytes
						while ((length = inStream.read(buffer)) > 0){

							outStream.write(buffer, 0, length);

						}

						inStream.close();
						outStream.close();

						Log.debug("copied agent.jar from downloads folder to updates folder:"+file.length());

					}catch(IOException e){
						Log.error("Error while copying agent from downloads folder to updates folder");
						e.printStackTrace();
						closeQuietly(inStream);
						closeQuietly(outStream);
						// Deletes the partial copy so that no truncated jar remains in updates.
						updateFile.delete();
					}

				}
				Log.debug("UpdateAgentThread completed!!!!!!!!!");
				
			} catch (Exception e) {
				Log.error("Error while executing UpdateAgentThread"+e.getMessage());

				e.printStackTrace();

				// Deletes the download and then tries the downloads directory. File.delete does
				// nothing to a directory that is not empty.
				if (file != null) {
					file.delete();
				}

				file = new File(dir);
				file.delete();
			} 

			if (fileOutputStream != null){
				fileOutputStream.close();
			}

		}
		catch(Throwable e){
			Log.error("Error while executing UpdateAgentThread"+e.getMessage());
			e.printStackTrace();
		}
	}

}
