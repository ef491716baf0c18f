/*
 * Reads detector check definitions from DetectorCheck.xml in the user_lib folder of the
 * telmezo_home system property and builds a CustomCheck for each one. getDataForDetector loads
 * the file as text via changeDec. It then hands the text to readXML, which parses it with SAX
 * using this handler. Each custom-check element reaching startElement adds one entry. The name,
 * topic, class, MBean type and jar fields are per-element scratch values, and dataList is shared
 * by every call.
 */
package com.telmezo.advisor.checks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ReadDetectorCustomChecksXML extends DefaultHandler {

	private final String ADVISOR_RULES = "custom-checks";
	private final String ADVISOR_RULE = "custom-check";
	
	private final String NAME = "check-Name";
	private final String ruleTopicName = "check-topic";
	private final String RuleClassName = "check-class";	
	private final String RuleMBeanTypeName = "check-MBeanType";
	private final String RuleJarFileName = "check_jar_name";

	/**
	 * Emptied at the start of each getDataForDetector call, then refilled with the file's checks.
	 */
	private List dataList = new ArrayList();	
	
	private String name;
	private String ruleTopic;
	private String ruleClass;
	private String ruleMBeanType;
	private String ruleJar;
		
	public void clear(){
		this.name = null;
		this.ruleTopic = null;
		this.ruleClass = null;
        this.ruleJar = null;
        this.ruleMBeanType = null;
	}
		
	public void readXML(String data){
		try {
			// Resets only the scratch fields, not dataList.
			clear();	
			XMLReader xr = XMLReaderFactory.createXMLReader();
            // external entities are not resolved
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(this);
            xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startDocument() throws SAXException {}
	public void endDocument() throws SAXException {}
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts)
        throws SAXException {
		// Any element whose qualified name is custom-check is taken, whatever its parent, and
		// other elements are ignored.
		if (qName.equals(ADVISOR_RULE)) {
			this.name = atts.getValue(NAME);
            // Attribute values are trimmed, so " x " becomes "x"; an absent attribute makes trim
            // throw and stops the parse, keeping earlier entries.
            this.name = this.name.trim();
            
            this.ruleTopic = atts.getValue(ruleTopicName);
            this.ruleTopic = this.ruleTopic.trim();
            
            this.ruleClass = atts.getValue(RuleClassName);
            this.ruleClass = this.ruleClass.trim();
            
            this.ruleMBeanType = atts.getValue(RuleMBeanTypeName);
            this.ruleMBeanType = this.ruleMBeanType.trim();
            
            this.ruleJar = atts.getValue(RuleJarFileName);
            this.ruleJar = this.ruleJar.trim();
            
            this.dataList.add(new CustomCheck(this.name, this.ruleTopic, this.ruleClass, this.ruleMBeanType, this.ruleJar));		
		}
	}
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {}


	public ReadDetectorCustomChecksXML(){
		clear();
	}
	
	/**
	 * Returns the same dataList object every time, empty if the file could not be read.
	 */
	public List getDataForDetector(){
		try {
			clear();
			dataList.clear();
			String decData = changeDec();
			if(decData != null){
				readXML(decData);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}		
		return dataList;
	}
	
	private String changeDec(){
		String returned= null;		
		byte[] input = null;
		FileInputStream fis=null;						
		try{
			String filesep = System.getProperty("file.separator");	
			String fileLocaldir = System.getProperty("telmezo_home")+filesep+"user_lib";
			// Only the file name differs from the advisor reader; the folder is built the same way
			// from telmezo_home.
			String fileName = "DetectorCheck.xml";
			String filepath = fileLocaldir+filesep+fileName;
			File file = new File (filepath);
			file.exists();
			fis= new FileInputStream(filepath);
			input= new byte[fis.available()];
			fis.read(input);
			try {								
				// The bytes are decoded as UTF-8 here, so the parser sees characters and ignores
				// any encoding the XML header names.
				returned = new String(input, "UTF-8");
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}			
		}catch(IOException e){							
			// missing or unreadable file: null is returned
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return returned;
	}

}
