/*
 * Reads general detector checks from DetectorGeneralChecks.xml under telmezo_home/user_lib into
 * CustomGeneralCheck objects. getDataForDetector loads the text with changeDec, and readXML parses
 * it with SAX using this handler. startElement adds one entry for each custom-check element. Each
 * entry takes four attributes, with no MBean type.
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

public class ReadDetectorGeneralChecksXML extends DefaultHandler {

	private final String ADVISOR_RULES = "custom-checks";
	private final String ADVISOR_RULE = "custom-check";
	
	private final String NAME = "check-Name";
	private final String ruleTopicName = "check-topic";
	private final String RuleClassName = "check-class";	
	private final String RuleJarFileName = "check_jar_name";

	/**
	 * A fresh list is started on every call to getDataForDetector and returned.
	 */
	private List dataList = new ArrayList();	
	
	private String name;
	private String ruleTopic;
	private String ruleClass;
	private String ruleJar;
		
	public void clear(){
		this.name = null;
		this.ruleTopic = null;
		this.ruleClass = null;
        this.ruleJar = null;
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
		// The element name reuses custom-check; the match is on the qualified name, so such
		// elements are collected at any depth.
		if (qName.equals(ADVISOR_RULE)) {
			this.name = atts.getValue(NAME);
            // A custom-check lacking any of the four attributes throws here, ending the parse with
            // the earlier checks still listed.
            this.name = this.name.trim();
            
            this.ruleTopic = atts.getValue(ruleTopicName);
            this.ruleTopic = this.ruleTopic.trim();
            
            this.ruleClass = atts.getValue(RuleClassName);
            this.ruleClass = this.ruleClass.trim();
            
            this.ruleJar = atts.getValue(RuleJarFileName);
            this.ruleJar = this.ruleJar.trim();
            
            this.dataList.add(new CustomGeneralCheck(this.name, this.ruleTopic, this.ruleClass, this.ruleJar));		
		}
	}
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {}


	public ReadDetectorGeneralChecksXML(){
		clear();
	}
	
	/**
	 * Always returns dataList, never null, whether or not the file was found.
	 */
	public List getDataForDetector(){
		dataList = new ArrayList();
		try {
			clear();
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
			// An unset telmezo_home yields a path starting with "null", which the open then fails
			// on.
			String fileLocaldir = System.getProperty("telmezo_home")+filesep+"user_lib";
			String fileName = "DetectorGeneralChecks.xml";
			String filepath = fileLocaldir+filesep+fileName;
			File file = new File (filepath);
			file.exists();
			fis= new FileInputStream(filepath);
			input= new byte[fis.available()];
			fis.read(input);
			try {								
				// Decoding to a String before parsing means the text is read as UTF-8 regardless
				// of the XML declaration.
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
