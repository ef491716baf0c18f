/*
 * Rewrites the DetectorCheck.xml file in the user_lib folder under telmezo_home as a
 * custom-checks document. writeRuleToXml passes the AdvisorRule.txt and XML paths to
 * writeRulesXML, which takes the list from getCustomCheckData (the detector checks known to
 * AdvisorReadXMLUtils, plus the new CustomCheck at the end) and writes one element per check.
 * upDateCheckXML writes a caller-supplied vector to the same file in the same format. Opening the
 * target with FileOutputStream truncates it, so each write replaces the whole file.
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

public class CreateDetectorChecksXMLEncrypted {
	private final String filesep = System.getProperty("file.separator");
	private final String basicpath = System.getProperty("telmezo_home") + filesep + "user_lib" + filesep ;
	String textfilename = "AdvisorRule.txt";
	String encryptedname = "DetectorCheck.enc";	
	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();
	private boolean rulesWriteFailed;
	
	
	/**
	 * The arguments are not stored, so an instance built here keeps the default names
	 * AdvisorRule.txt and DetectorCheck.enc, the same as with the no-argument constructor.
	 */
	@SuppressWarnings("unused")
	public CreateDetectorChecksXMLEncrypted(String textfilename, String encryptedname){		
	}


	public CreateDetectorChecksXMLEncrypted() {
		
	}


	public String writeRuleToXml(String ruleName, String ruleTopic, String ruleClassName, String mBeanType, String ruleJarFileName){
		String message = null;
		String txtSourceFile = basicpath + textfilename;
		String tempXML = basicpath + "DetectorCheck.xml";
		String finalOutputFile = basicpath + encryptedname;
		// writeRulesXML handles its own IOException by printing it and recording the failure, so
		// the success message is returned only when the file was written.
		writeRulesXML(txtSourceFile, tempXML, ruleName, ruleTopic, ruleClassName, mBeanType, ruleJarFileName);
		message = rulesWriteFailed ? "Your knowledge could not be saved." : "Your knowledge is successfully saved.";		
		return message;
	}
	
	/**
	 * The vector must hold only CustomCheck objects because each element is cast; an empty vector
	 * produces a document with just the root element.
	 */
	public void upDateCheckXML(Vector v_check_data){
		String message = "";
		String txtSourceFile = basicpath + textfilename;
		String tempXML = basicpath + "DetectorCheck.xml";
		String finalOutputFile = basicpath + encryptedname;
		FileOutputStream fout = null;
		try{				
			fout = new FileOutputStream(tempXML);
			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");					
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + "\r\n");
			out.write("<custom-checks>" + "\r\n");
			CustomCheck customCheck = null;
			for(int i=0; i<v_check_data.size(); i++){
				customCheck = (CustomCheck) v_check_data.get(i);				
				// A null field from a getter is written as the text null inside the attribute.
				out.write("<custom-check " );
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic()) +"\" ");
				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName()) + "\" ");
				out.write("check-MBeanType =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanType()) + "\" ");
				out.write("check_jar_name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>" + "\r\n");
			}		
			out.write("</custom-checks>");		
			out.close();			
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			System.err.println(e);
		}finally {
			if (fout != null) {
				try { fout.close(); } catch (IOException e) { }
			}
		}	
	}  
	
	public void writeRulesXML(String textName, String xmlName,  String ruleName, String ruleTopic, String ruleClassName, String mBeanType,String ruleJarFileName ){
		FileOutputStream fout = null;
		rulesWriteFailed = false;
		try{			
			// Existing checks are gathered before the file is opened for writing, so an exception
			// from the reader leaves the old file as it was.
			Vector v_check_data = getCustomCheckData(ruleName, ruleTopic, ruleClassName, mBeanType, ruleJarFileName);
			fout = new FileOutputStream(xmlName);
			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			List data = null;
			// A missing or unreadable text file is not an error here, because getDataFromTextFile
			// catches the IOException and returns an empty or partial list.
			data = getDataFromTextFile(textName);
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
    		
			out.close();			
		}catch (IOException e) {
			rulesWriteFailed = true;
			System.err.println(e);
		}finally {
			if (fout != null) {
				try { fout.close(); } catch (IOException e) { }
			}
		}	
	}
	
	  /**
	   * Lines that are exactly empty are skipped and all others are trimmed, so a whitespace-only
	   * line becomes an empty string in the list.
	   */
	  private List getDataFromTextFile(String fileName) {	     
	    List list = new ArrayList();
	    BufferedReader in = null;
	    try{
	      in = new BufferedReader(new FileReader(fileName));
	      String str;
	      while ((str = in.readLine()) != null) {	    	  
	        if (!str.equals("")){
	          list.add(str.trim());	          
	        }
	      }	      
	      in.close();	      
	      return list;	          
	    }catch (IOException e) { 
	    }finally {
	      if (in != null) {
	        try { in.close(); } catch (IOException e) { }
	      }
	    }    
	    return list;
	  }

	
	public Vector getCustomCheckData(String ruleName, String ruleTopic, String ruleClassName, String mBeanType, String ruleJarFileName){		
		Vector v_check_data = null;			
		v_check_data = new Vector();
		List data = advisorReadXMLUtils.readDetectorCustomMBeanKnowledgeXML();				
		v_check_data.addAll(data);		
		// Appended after the existing checks without a duplicate test, so the same name can appear
		// more than once in the written file.
		v_check_data.add(new CustomCheck(ruleName, ruleTopic, ruleClassName, mBeanType, ruleJarFileName));		
		return v_check_data;
	}
	
	public static void main(String[] args) {
		// Only builds an instance; no file is written.
		CreateDetectorChecksXMLEncrypted createCheckXMLEncrypted = new CreateDetectorChecksXMLEncrypted("AdvisorRule.txt", "DetectorCheck.enc");
		
		
	}
}
