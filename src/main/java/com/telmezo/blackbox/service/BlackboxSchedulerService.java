/*
 * Handles a request to build a blackbox for the server named in the server parameter and answers
 * with the plain text true or false. It creates a CreateBlackboxByLocalMBeanServer for that
 * server, calls runBlackbox and prints its result; any exception from runBlackbox is logged and
 * reported as false.
 */
package com.telmezo.blackbox.service;

import com.telmezo.blackbox.CreateBlackboxByLocalMBeanServer;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class for Servlet: BlackboxSchedulerService
 *
 */
 public class BlackboxSchedulerService extends HttpServlet {

	public BlackboxSchedulerService() {
		super();
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException
	{
    	// These three headers stop browsers and proxies from caching the status, so a repeated
    	// request is not answered from a cache.
    	response.setHeader("Cache-Control","no-cache"); 
    	response.setHeader("Pragma","no-cache"); 
    	response.setDateHeader ("Expires", 0); 	
    	PrintWriter out = response.getWriter();
    	String outPutMessage = null;
    	String message = null;
    	int recommCount = 0;
    	boolean knolowedgeFlag = true;
    	
	    String serverName = request.getParameter("server");
	    String adminServerURL = request.getParameter("adminServerURL");
	    CreateBlackboxByLocalMBeanServer createBlackbox = null;
	    boolean successFlag=false;
	    Log.logMessage("BLACKBOX_LOG_MESAGE ServerName for Black Box"+serverName,Log.INFO);
	    
    	// exceution begins
    	
    	String string = null;
		// Created before the try block, so an exception from the constructor is not caught here
		// and no status is printed.
		createBlackbox = new CreateBlackboxByLocalMBeanServer(serverName);
		Log.logMessage("BLACKBOX_LOG_MESAGE create black box object created sucessfully ",Log.INFO);
		try {
			Log.logMessage("BLACKBOX_LOG_MESAGE Before calling runBlackBox for server "+serverName,Log.INFO);
			successFlag = createBlackbox.runBlackbox();
			Log.logMessage("BLACKBOX_LOG_MESAGE Done with  calling runBlackBox for server "+serverName,Log.INFO);
		} catch (Exception e) {
			message="An exception has occurred in creation of blackbox. Please contact Corvane Support." ;
			successFlag=false;
			Log.error("An exception has occurred while creating Blackbox", e);
		}finally{
			Log.logMessage("BLACKBOX_LOG_MESAGE sucessFlag + "+successFlag,Log.INFO);
			Log.logMessage("BLACKBOX_LOG_MESAGE Done with black box with status "+successFlag,Log.INFO);
			createBlackbox = null;
			// Printing in finally sends the flag whether runBlackbox returned or threw.
			out.print(successFlag);
		}
		//exceution ends
	}
   	   
}
