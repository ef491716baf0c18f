/*
 * Loads user-defined general checks from AdvisorGeneralChecks.xml in the user_lib folder under the
 * telmezo_home system property. getDataForAdvisor reads the file as UTF-8 text, and then readXML
 * parses it with SAX, using this object as the handler. Each custom-check element becomes a
 * CustomGeneralCheck built from its four attributes and is appended to dataList. Read and parse
 * failures are printed, and whatever was collected is returned.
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

public class ReadAdvisorGeneralChecksXML extends DefaultHandler {


	 // Aliasing variables to be used in XML tags

	 private  final String ADVISOR_RULES = "custom-checks";

    private  final String ADVISOR_RULE = "custom-check";
   
    private   final String NAME = "check-Name";
    
    private  final String ruleTopicName  = "check-topic";
    
    private final String RuleClassName = "check-class";
    
    private  final String RuleJarFileName = "check_jar_name";
    
    /**
     * dataList is replaced with a new list on each getDataForAdvisor call, so each call returns
     * the file's checks once.
     */
    private  List dataList = new ArrayList() ;
    
    private  String name;
    
    private  String ruleTopic;
    
    private  String ruleClass;
    
    private String ruleJar;
    
    /**
     * Resets only the four attribute fields and leaves dataList as it is.
     */
    public  void clear() {
      
        name = null;
        ruleTopic  = null;
        ruleClass  = null;
        ruleJar  = null;
      
    }

  
    
    public ReadAdvisorGeneralChecksXML() {
    	clear();
    }
    
    /**
     * When the file is missing, the text is null, so parsing is skipped and an empty list is
     * returned. Catching Throwable means no error reaches the caller.
     */
    public List getDataForAdvisor() {

    	try {
    	  clear();
    	  dataList = new ArrayList();
    	  String decData = changeDec();

    	 if ( decData != null ) 
    	     readXML(decData);
    	
    	} catch (Throwable t) {
    		
    	  	t.printStackTrace();
    		
    	}

    	return dataList;
    }
   
   //file for rules by user
   private String changeDec()
   {
	   String returned = null;
	   byte[] input = null;

	   // The path is telmezo_home, user_lib and the file name joined with the platform separator.
	   // If the property is unset, string concatenation puts the text null first.
	   String filesep = System.getProperty("file.separator");
       String fileLocaldir = System.getProperty("telmezo_home") + filesep + "user_lib";
       String fileName = "AdvisorGeneralChecks.xml";

	   FileInputStream fis = null;
	   try
       {
		   String filepath = fileLocaldir + filesep + fileName;
		   File ff = new File( filepath );

		   if ( ff.exists() )
         	{
      		 fis = new FileInputStream(filepath);
      		 // The buffer is sized by available() and filled with a single read call.
      		 input = new byte[fis.available()];
               
		   fis.read(input);
      		 try
      		 {
      			 returned = new String(input, "UTF-8");
			   } catch (UnsupportedEncodingException e)
			   {
      			 e.printStackTrace();
      		}
         	}
      } catch (IOException e)
      {
         // file missing or unreadable: no custom checks
      } finally
      {
		   if ( fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace();}
      }

      return returned;
   }
 	
  /* XML stuff */
    public  void readXML(String decdata) {
    	
        try {
        
         clear();

        XMLReader reader = XMLReaderFactory.createXMLReader();
        // do not resolve external entities or DTDs
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        reader.setContentHandler(this);
        reader.parse(new InputSource(new StringReader(decdata)));
        
        
        } catch ( Exception e) {
        	e.printStackTrace();
        	
        }
        
    }

    public void startDocument() throws SAXException {
     
    }

    public void endDocument() throws SAXException {
       
    }


    
    public void startElement(String namespaceURI, String localName,
           String qName, Attributes atts) throws SAXException {

    	// Only custom-check elements are read. Their attribute names must match exactly, including
    	// the check-Name and check_jar_name spellings, and each value is trimmed.
    	if (qName.equals(ADVISOR_RULE)) {
    		name = atts.getValue(NAME);
    		name = name.trim();
    		
    		ruleTopic = atts.getValue(ruleTopicName);
    		ruleTopic = ruleTopic.trim();
    		
    		ruleClass = atts.getValue(RuleClassName);
    		ruleClass = ruleClass.trim();
    		
    		ruleJar = atts.getValue(RuleJarFileName);
    		ruleJar = ruleJar.trim();
    		
    		dataList.add( new CustomGeneralCheck(name, ruleTopic, ruleClass, ruleJar));
    	}

        return;
        
    }

   
    
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException {
    
        return;
    
    }
    


	
}
