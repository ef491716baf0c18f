/*
 * Handles a Struts upload of a general check jar. It saves the jar under knoms/jars in the
 * knowledge tree, writes a classpath XML entry named after the rule class, then adds a
 * CustomGeneralCheck to AdvisorGeneralChecks.xml or DetectorGeneralChecks.xml. The file name and
 * rule class name are checked with isInside before use, and a failed check forwards to error.
 */
package com.telmezo.servlets;

import com.telmezo.advisor.checks.CustomGeneralCheck;
import com.telmezo.advisor.dynamic.ReadXMLChecksFile;
import com.telmezo.advisor.utils.CustomCheckParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class MyActionAction extends Action implements CustomCheckParameter{
  
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws Exception {
    	// No cache page
    	response.setHeader("Cache-Control","no-cache"); //HTTP 1.1
    	response.setHeader("Pragma","no-cache"); //HTTP 1.0
    	response.setDateHeader ("Expires", 0); //Prevents caching at the proxy server
        
        ActionErrors errors = new ActionErrors();

        MyActionForm myForm = (MyActionForm) form;

        FormFile myFile = myForm.getMyFile();  // The uploaded file in the form

        String contentType = myFile.getContentType();
        String fileName = myFile.getFileName();
        int fileSize = myFile.getFileSize();
        byte[] fileData = myFile.getFileData();

        String toPage = "error";

        String strFilePath = null;
          strFilePath=getServlet().getServletContext().getRealPath("/");
          // Only the first applicare in the web app's real path is replaced, so the files land
          // under the path with knowledge in its place.
          strFilePath=strFilePath.replaceFirst("applicare","knowledge");
        
          strFilePath += "knoms"+filesep + "jars" ;  // The path for the saved file

        File SaveToFile = null;     // Target file on our server
        SaveToFile = new File (strFilePath, fileName);
        // A fileName such as ../x.jar resolves outside knoms/jars and forwards to error with
        // nothing written.
        if (!isInside(new File(strFilePath), SaveToFile)) {
            return (mapping.findForward(toPage));
        }
        // The jars directory is created only after the check passes.
        SaveToFile.getParentFile().mkdirs();
        // Deleting first means a new upload replaces a jar of the same name.
        if (SaveToFile.exists()) SaveToFile.delete ();  // If the file exists, delete it

        FileOutputStream ServerFileStream = null;  // An output stream to the file on the server
        ServerFileStream = new FileOutputStream (SaveToFile);  // Create the new output stream
        // The finally block closes the stream even when write throws, and the exception still
        // leaves execute.
        try {
            ServerFileStream.write (myFile.getFileData ());  // Write the file
            ServerFileStream.flush ();  // Flush the stream
        } finally {
            ServerFileStream.close ();  // Close the stream
        }
        ServerFileStream = null;  // Set the stream object to null        
        
		String ruleName = null;	
		String checkTopic=null;
		String ruleClassName=null;
		String ruleJarFileName=null;
		String checkClassPath=null;
		
		ruleJarFileName=fileName;
		
		String applicable=myForm.getApplicable();
		
		checkTopic=myForm.getCheckTopic();
		ruleClassName=myForm.getRuleClassName();
		ruleName = myForm.getRuleName();
		checkClassPath=myForm.getCheckClassPath();
		ReadXMLChecksFile readXMLChecksFile =null;
		
		
		readXMLChecksFile=new ReadXMLChecksFile();
		
		/* Register Class path into classpath file */	
		strFilePath = getServlet().getServletContext().getRealPath("/");
		strFilePath=strFilePath.replaceFirst("applicare","knowledge");
	
		File classPathDir = new File(strFilePath + "knoms"+filesep + "classpath");
		strFilePath += "knoms"+filesep + "classpath" + filesep + ruleClassName + ".xml"; 
		// ruleClassName forms the entry's file name, so a value that leaves the classpath
		// directory stops here, after the jar has been saved.
		if (!isInside(classPathDir, new File(strFilePath))) {
			return (mapping.findForward(toPage));
		}
		// The classpath entry is written before the check is registered.
		readXMLChecksFile.writeClassPathEntry(strFilePath,checkClassPath);
		
		/* Register Checks into XML file */		
		strFilePath = getServlet().getServletContext().getRealPath("/");
		strFilePath=strFilePath.replaceFirst("applicare","knowledge");
		
		// Matching ignores case. An applicable value other than Advisor or Detector saves the jar
		// and the classpath entry, registers nothing and still reaches success.
		if(applicable.equalsIgnoreCase("Advisor")) {

			strFilePath += "knoms"+filesep + "xmls" + filesep + "AdvisorGeneralChecks.xml" ; 
			// The CustomGeneralCheck gets no MBean type, unlike the CustomCheck built in
			// MBeanCustomChecksAction.
			readXMLChecksFile.addNonMBeanChecksInfotoCheck(strFilePath,new CustomGeneralCheck(ruleName, checkTopic, ruleClassName, ruleJarFileName));
		
		} else if(applicable.equalsIgnoreCase("Detector")) {

			strFilePath += "knoms"+filesep + "xmls" + filesep + "DetectorGeneralChecks.xml" ; 

			readXMLChecksFile.addNonMBeanChecksInfotoCheck(strFilePath,new CustomGeneralCheck(ruleName, checkTopic, ruleClassName, ruleJarFileName));
			
		}   
  
		toPage = "success";

    

        //Return the mapping's success destination
        return (mapping.findForward(toPage));

    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first. The added separator
     * stops /k/jars2 from counting as inside /k/jars, and the base itself is not counted as
     * inside.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
