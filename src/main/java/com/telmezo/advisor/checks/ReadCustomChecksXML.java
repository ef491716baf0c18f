/*
 * Loads check definitions from Check.xml in the user_lib folder under the telmezo_home system
 * property and turns each one into a CustomCheck. getDataForAdvisor reads the file into a string
 * with changeDec. readXML then runs a SAX parse with this object as the handler, so startElement
 * appends one check per custom-check element. The five string fields only hold the element being
 * read, and dataList is started afresh on each getDataForAdvisor call.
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

public class ReadCustomChecksXML extends DefaultHandler {

	private final String ADVISOR_RULES = "custom-checks";
	private final String ADVISOR_RULE = "custom-check";
	
	private final String NAME = "check-Name";
	private final String ruleTopicName = "check-topic";
	private final String RuleClassName = "check-class";	
	private final String RuleMBeanTypeName = "check-MBeanType";
	private final String RuleJarFileName = "check_jar_name";

	/**
	 * Replaced with a new list on each getDataForAdvisor call, so each call returns the file's
	 * checks once.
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
		// The match is on the qualified name alone, so a custom-check element counts wherever it
		// is nested, and a prefixed name would not match.
		if (qName.equals(ADVISOR_RULE)) {
			// A missing attribute gives null and trim then throws, which ends the parse in
			// readXML's catch; checks added before it stay in the list.
			this.name = atts.getValue(NAME);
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


	public ReadCustomChecksXML(){
		clear();
	}
	
	/**
	 * The result is always dataList, so a missing file or a failed parse gives an empty or partial
	 * list rather than null.
	 */
	public List getDataForAdvisor(){
		try {
			clear();
			dataList = new ArrayList();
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
			// If telmezo_home is unset, concatenation puts the text "null" into the path and the
			// open fails.
			String fileLocaldir = System.getProperty("telmezo_home")+filesep+"user_lib";
			String fileName = "Check.xml";
			String filepath = fileLocaldir+filesep+fileName;
			File file = new File (filepath);
			file.exists();
			fis= new FileInputStream(filepath);
			input= new byte[fis.available()];
			fis.read(input);
			try {								
				// Since the parser receives decoded characters, an encoding named in the XML
				// declaration has no effect on how the bytes are read.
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
