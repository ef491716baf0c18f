/*
 * Rewrites the DetectorGeneralChecks.xml file in the user_lib folder under telmezo_home with
 * checks that carry no MBean type. writeRuleToXml calls writeRulesXML, which gets its list from
 * getCustomCheckData (the non-MBean checks known to AdvisorReadXMLUtils, with the new
 * CustomGeneralCheck appended) and writes one element per check. upDateCheckXML writes a
 * caller-supplied vector in the same format. FileOutputStream truncates the target, so each call
 * replaces the whole file.
 */
package com.telmezo.advisor.checks;

import com.telmezo.advisor.dynamic.AdvisorReadXMLUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.apache.commons.lang.StringEscapeUtils;

public class CreateDetectorGeneralChecksXML {
	
	private final String filesep = System.getProperty("file.separator");
	private final String basicpath = System.getProperty("telmezo_home") + filesep + "user_lib" + filesep ;
	String encryptedname = "AdvisorGeneralChecks.enc";	
	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();
	private boolean saveFailed;
	
	
	public String writeRuleToXml(String ruleName, String ruleTopic, String ruleClassName, String ruleJarFileName){
		String message = null;
		String xmlPath = basicpath + "DetectorGeneralChecks.xml";
		String finalOutputFile = basicpath + encryptedname;
		// Any IOException is printed inside writeRulesXML and recorded in saveFailed, which
		// selects the message returned below.
		saveFailed = false;
		writeRulesXML(xmlPath, ruleName, ruleTopic, ruleClassName,  ruleJarFileName);
		message = saveFailed ? "Your knowledge could not be saved." : "Your knowledge is successfully saved.";
		return message;
	}
	
	/**
	 * Each element is cast to CustomGeneralCheck, so a CustomCheck in the vector throws
	 * ClassCastException; an empty vector yields just the root element.
	 */
	public void upDateCheckXML(Vector v_check_data){
		String message = "";
		String xmlPath = basicpath + "DetectorGeneralChecks.xml";
		String finalOutputFile = basicpath + encryptedname;
		try{				
			FileOutputStream fout = new FileOutputStream(xmlPath);
			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + "\r\n");
			out.write("<custom-checks>" + "\r\n");
			CustomGeneralCheck customCheck = null;
			for(int i=0; i<v_check_data.size(); i++){
				customCheck = (CustomGeneralCheck) v_check_data.get(i);				
				out.write("<custom-check " );
				// Four attributes per check and no check-MBeanType, since CustomGeneralCheck holds
				// no MBean type; a null field is written as the text null.
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic()) +"\" ");
				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName()) + "\" ");
				out.write("check_jar_name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>" + "\r\n");
			}		
			out.write("</custom-checks>");		
			out.close();			
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			System.err.println(e);
		}	
	}  
	
	public void writeRulesXML(String xmlName,  String ruleName, String ruleTopic, String ruleClassName, String ruleJarFileName){
		try{			
			// The list is read before the output stream is opened, so a failure there leaves the
			// existing file untouched.
			Vector v_check_data = getCustomCheckData(ruleName, ruleTopic, ruleClassName,  ruleJarFileName);
			FileOutputStream fout = new FileOutputStream(xmlName);
			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + "\r\n");
			out.write("<custom-checks>" + "\r\n");
			CustomGeneralCheck customCheck = null;
			for(int i=0; i<v_check_data.size(); i++){
				customCheck = (CustomGeneralCheck) v_check_data.get(i);				
				out.write("<custom-check " );
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic()) +"\" ");
				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName()) + "\" ");
				out.write("check_jar_name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>" + "\r\n");
			}		
			out.write("</custom-checks>");		
			out.close();			
		}catch (IOException e) {
			saveFailed = true;
			System.err.println(e);
		}	
	}
	
	  /**
	   * Returns trimmed lines, skipping only exactly empty ones, and on an IOException returns
	   * whatever was read before it.
	   */
	  private List getDataFromTextFile(String fileName) {	     
	    List list = new ArrayList();
	    try{
	      BufferedReader in = new BufferedReader(new FileReader(fileName));
	      String str;
	      while ((str = in.readLine()) != null) {	    	  
	        if (!str.equals("")){
	          list.add(str.trim());	          
	        }
	      }	      
	      in.close();	      
	      return list;	          
	    }catch (IOException e) { 
	    }    
	    return list;
	  }

	
	public Vector getCustomCheckData(String ruleName, String ruleTopic, String ruleClassName,  String ruleJarFileName){		
		Vector v_check_data = null;			
		v_check_data = new Vector();			
		List data = advisorReadXMLUtils.readDetectorNonMbeanCustomKnowledgeXML();
		v_check_data.addAll(data);		
		// Always last in the list and never checked against existing names, so repeated saves
		// repeat the entry.
		v_check_data.add(new CustomGeneralCheck(ruleName, ruleTopic, ruleClassName,  ruleJarFileName));		
		return v_check_data;
	}
	
	public static void main(String[] args) {		
		
	}
}
