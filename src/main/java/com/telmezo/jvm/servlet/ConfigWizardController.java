/*
 * Answers a request with the alerts ping setting, which is read from configuration once when the
 * controller is built.
 */
package com.telmezo.jvm.servlet;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ConfigWizardController {
	private int alertsConfigPing = 5;
	
	public ConfigWizardController() {
		
		// Overrides the default of 5 with the configured value.
		alertsConfigPing = ApplicareProperties.getInteger("applicare.alertsConfigPing");
		
	}
	
	public void fetchAlertsConfigPing(HttpServletRequest req, HttpServletResponse response){
		try{
			
			PrintWriter out = new PrintWriter(response.getOutputStream());
			// Writes the number as plain text and only flushes, leaving the stream open for the
			// container.
			out.write(alertsConfigPing+"");
	        out.flush();
	        
		}catch(IOException e){
			Log.printStacktrace(e);
			Log.logMessage("Failed to get data from ConfigWizardController : "+e.getMessage(),Log.WARN);
		}
	}		
}
