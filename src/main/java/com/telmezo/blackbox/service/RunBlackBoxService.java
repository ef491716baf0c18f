/*
 * Runs a blackbox for the server named in the server parameter and answers with an HTML fragment
 * rather than a bare flag. It creates a CreateBlackboxByLocalMBeanServer and calls runBlackbox. In
 * the finally block it then writes a centred message inside a table, with a form whose Show
 * Results button submits to BlackboxDisplayMain.jsp. An exception from runBlackbox is logged and
 * turns the flag false.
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
 * Servlet implementation class for Servlet: RunBlackBoxService
 *
 */
 public class RunBlackBoxService extends HttpServlet {

	public RunBlackBoxService() {
		super();
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException
	{
    	// Disables caching so the fragment is regenerated on every request.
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
		// Constructed outside the try, so a constructor exception leaves service without writing
		// any fragment.
		createBlackbox = new CreateBlackboxByLocalMBeanServer(serverName);
		Log.logMessage("BLACKBOX_LOG_MESAGE create black box object created sucessfully ",Log.INFO);
		try {
			Log.logMessage("BLACKBOX_LOG_MESAGE Before calling runBlackBox for server "+serverName,Log.INFO);
			// A false return and a caught exception both end in the same failure branch below.
			successFlag = createBlackbox.runBlackbox();
			Log.logMessage("BLACKBOX_LOG_MESAGE Done with  calling runBlackBox for server "+serverName,Log.INFO);
		} catch (Exception e) {
			message="An exception has occurred in creation of blackbox. Please contact Corvane Support." ;
			successFlag=false;
			Log.error("An exception has occurred while creating Blackbox", e);
		}finally{
			// Apart from the success line, the table markup is the same whatever the outcome; the
			// success line and the text added after the table depend on successFlag.
			StringBuffer outPutMessageStringBuffer = new StringBuffer();
			outPutMessageStringBuffer.append(" <table align='center' border='0' cellspacing='1' cellpadding='1' width='98%'>");
			outPutMessageStringBuffer.append("<tr>");
			outPutMessageStringBuffer.append("<td colspan='2' valign='top' align='left' >");
			outPutMessageStringBuffer.append(successFlag ? "<br><center><span class='dialog-label1' >Blackbox has successfully created the Blackbox.</span></center>" : "");
			outPutMessageStringBuffer.append("<form name='f1' ACTION='BlackboxDisplayMain.jsp' >");
			outPutMessageStringBuffer.append("<br><br><br>");
			outPutMessageStringBuffer.append("<div align=right>");
			outPutMessageStringBuffer.append("<INPUT TYPE='submit' name='b1' class='formButton' value='Show Results' tabindex='3'>");
			outPutMessageStringBuffer.append("</div>");
			outPutMessageStringBuffer.append("</form>");
			outPutMessageStringBuffer.append("</td>");
			outPutMessageStringBuffer.append("</tr>");
			outPutMessageStringBuffer.append("</table>");
			Log.logMessage("BLACKBOX_LOG_MESAGE sucessFlag + "+successFlag,Log.INFO);
			// On failure the error sentence is appended after the closing table tag, so it appears
			// below the form rather than inside it.
			if(!successFlag){
				outPutMessageStringBuffer.append("An exception has occurred, please contact Corvane Support.");
			}
			Log.logMessage("BLACKBOX_LOG_MESAGE Done with black box with status "+successFlag,Log.INFO);
			createBlackbox = null;
			// Written from finally so a response is sent whether runBlackbox returned or threw.
			out.print(outPutMessageStringBuffer);
		}
		//exceution ends
	}
   	   
}
