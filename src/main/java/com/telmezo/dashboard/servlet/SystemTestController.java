/*
 * Answers connection-test commands chosen by "q": a fixed "ping" reply, the local server name (or
 * blank), or a download of a shared block of random bytes. Failures are only logged, and no error
 * status is set.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Controller dedicated to testing server connections within the Dashboard */
class SystemTestController {
	/**
	 * The block is filled by the first constructor call and then reused by every instance;
	 * volatile publishes the filled array to other threads.
	 */
	private static volatile byte[] RANDOM_BYTES;
	public SystemTestController() {		
		if (RANDOM_BYTES == null) {
			// The block is 256000 bytes, and streamFile sends exactly that many.
			byte[] bytes = new byte[256000];
			Random random = new Random();
			random.nextBytes(bytes);
			RANDOM_BYTES = bytes;
		}
	}

	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {		
		String command = req.getParameter("q");
		try {
			if (command.equals("testPing")) {		
				try {
					res.getOutputStream().write("ping".getBytes());
				} catch (IOException e) {								
				}					
			} else if (command.equals("testConnect")) {
				Log.debug("Processing server alive request");	
				String sname;
				//write out the server name or blank if it's not applicare managed 
				try {
					sname = ServerRuntimeService.getApplicareServerName();
				} catch (Exception e) {
					// Any failure while looking up the name gives a blank reply instead of an
					// error.
					sname = "";
				}
				res.getOutputStream().write(sname.getBytes());					
				Log.debug("Completed server alive request");
			} else if (command.equals("testDownload")) {
				// The file parameter is ignored by streamFile, so every download returns the same
				// random bytes.
				streamFile(res, req.getParameter("file"));					
			} else if (command.equals("testUpload")) {									
			} else {
				Log.logMessage("Error executing SystemTestController: Unknown command " + command, Log.ERROR);
			}
		} catch (Exception e) {
			Log.logMessage("Error executing SystemTestController: " + e.getMessage(), Log.ERROR);			
			Log.printStacktrace(e);
		} 
	}

	private void streamFile(HttpServletResponse res, String file) {		
		try {
			res.setContentType("application/octet-stream");
			res.setContentLength(RANDOM_BYTES.length);
			// The attachment name is fixed, whatever was requested.
			res.setHeader("Content-Disposition", "attachment; filename=\"fname.jpg\"");
			OutputStream out = res.getOutputStream();
			out.write(RANDOM_BYTES);
		} catch (IOException e) {
			Log.printStacktrace(e);
		}
	}
}
