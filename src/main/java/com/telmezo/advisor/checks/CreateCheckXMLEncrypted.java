/*
 * Rewrites the Check.xml file in the user_lib folder under telmezo_home as a custom-checks
 * document. writeRuleToXml adds one check: writeRulesXML gets the full list from
 * getCustomCheckData, which copies the checks returned by AdvisorReadXMLUtils and appends the new
 * CustomCheck, then writes each one as an element. upDateCheckXML writes a list the caller
 * supplies instead. Both writers open the target with FileOutputStream, which truncates it, so
 * every call replaces the whole file.
 */
package com.telmezo.advisor.checks;

import com.telmezo.advisor.dynamic.AdvisorReadXMLUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.apache.commons.lang.StringEscapeUtils;

// This class is used to write XML with out encryption
public class CreateCheckXMLEncrypted {
	
	private final String filesep = System.getProperty("file.separator");
	/**
	 * If the telmezo_home property is unset, string concatenation turns the null into the text
	 * "null", so every path then begins with "null" and the separator.
	 */
	private final String basicpath = System.getProperty("telmezo_home") + filesep + "user_lib" + filesep ;
	String encryptedname = "Check.enc";	
	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();
	private boolean writeFailed;
	
	
	public String writeRuleToXml(String ruleName, String ruleTopic, String ruleClassName, String mBeanType, String ruleJarFileName){
		String message = null;
		String tempXML = basicpath + "Check.xml";
		String finalOutputFile = basicpath + encryptedname;
		// writeRulesXML catches and prints its own IOException and records the failure, so this
		// returns a message saying whether the file was written.
		writeFailed = false;
		writeRulesXML(tempXML, ruleName, ruleTopic, ruleClassName, mBeanType, ruleJarFileName);
		message = writeFailed ? "Your knowledge could not be saved." : "Your knowledge is successfully saved.";
		return message;
	}
	
	/**
	 * Every element must be a CustomCheck, or the cast in the loop throws ClassCastException; an
	 * empty vector writes just the root element.
	 */
	public void upDateCheckXML(Vector v_check_data){
		String message = "";
		String tempXML = basicpath + "Check.xml";
		String finalOutputFile = basicpath + encryptedname;
		try{				
			FileOutputStream fout = new FileOutputStream(tempXML);
			OutputStreamWriter out = new OutputStreamWriter(fout, Charset.forName("ISO-8859-1"));
			try{
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + "\r\n");
			out.write("<custom-checks>" + "\r\n");
			CustomCheck customCheck = null;
			for(int i=0; i<v_check_data.size(); i++){
				customCheck = (CustomCheck) v_check_data.get(i);				
				// Attribute values are the escaped getter results, so a null field is written as
				// the text null.
				out.write("<custom-check " );
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic()) +"\" ");
				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName()) + "\" ");
				out.write("check-MBeanType =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanType()) + "\" ");
				out.write("check_jar_name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>" + "\r\n");
			}		
			out.write("</custom-checks>");		
			}finally{
				out.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			System.err.println(e);
		}	
	}  
	
	public void writeRulesXML(String xmlName,  String ruleName, String ruleTopic, String ruleClassName, String mBeanType, String ruleJarFileName){
		try{			
			// The list is built before the output stream exists, so an exception from the reader
			// leaves the old file untruncated.
			Vector v_check_data = getCustomCheckData(ruleName, ruleTopic, ruleClassName, mBeanType, ruleJarFileName);
			FileOutputStream fout = new FileOutputStream(xmlName);
			OutputStreamWriter out = new OutputStreamWriter(fout, Charset.forName("ISO-8859-1"));
			try{
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + "\r\n");
			out.write("<custom-checks>" + "\r\n");
			CustomCheck customCheck = null;
			for(int i=0; i<v_check_data.size(); i++){
				customCheck = (CustomCheck) v_check_data.get(i);				
				out.write("<custom-check " );
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic()) +"\" ");
				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName()) + "\" ");
				out.write("check-MBeanType =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanType()) + "\" ");
				out.write("check_jar_name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>" + "\r\n");
			}		
			out.write("</custom-checks>");		
			}finally{
				out.close();
			}
		}catch (IOException e) {
			System.err.println(e);
			writeFailed = true;
		}	
	}
	
	  /**
	   * Keeps trimmed lines and skips only lines that are exactly empty, so a line of spaces is
	   * kept as an empty string; on an IOException it returns the lines read so far, e.g. an empty
	   * list for a missing file.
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

	
	public Vector getCustomCheckData(String ruleName, String ruleTopic, String ruleClassName, String mBeanType, String ruleJarFileName){		
		Vector v_check_data = null;			
		v_check_data = new Vector();				
		List data = advisorReadXMLUtils.readAdvisorCustomMBeanKnowledgeXML();	
		v_check_data.addAll(data);		
		// The new check always goes last and is not compared with existing entries, so saving the
		// same rule twice lists it twice.
		v_check_data.add(new CustomCheck(ruleName, ruleTopic, ruleClassName, mBeanType, ruleJarFileName));		
		return v_check_data;
	}
	
	public static void main(String[] args) {
		
	}
}
