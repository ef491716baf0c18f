/*
 * Reads an XML string of knom elements, turns each one into a row of eight values, and passes all
 * rows to KnomDBUtils as one batch insert into the knom table. For each knom, the attribute values
 * of its first child fill the leading columns, and its last child, serialised back to XML text,
 * becomes the definition. The caller's email id and three fixed "1" values fill the rest. The
 * method returns true only when parsing and the batch call both finish without an exception.
 */
package com.telmezo.knombook.knoms.domain;

import com.telmezo.knombook.checks.KnomDBUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RuleDef1 {
	
	private String xml;
	private String emailid;
	
	//for storing all the knoms-array of arrays
	List deployedKnomList = new ArrayList() ;
	
	/**
	 * deployedKnomList is cleared at the start of each call, so a batch holds only the rows
	 * parsed by that call.
	 */
	public boolean parseKnomString(String xml,String emailid) 
	{
		this.xml = xml;
		this.emailid = emailid;
		boolean knomsSaved = false;
		deployedKnomList.clear();
		
		KnomDBUtils knomDBUtils = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the supplied XML
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder
					.parse(new InputSource(new StringReader(xml)));
			
			// Matches knom elements at any depth, in document order.
			NodeList nlist = doc.getElementsByTagName("knom");  //nodelist
			
			//looping thru all knom nodes
			for(int i=0;i<nlist.getLength();i++)
			{
				Node node = nlist.item(i);
			
				List knomInfoList = new ArrayList();
		
				// Attributes are taken from the first child element; whitespace text nodes
				// before it are skipped.
				Node firstElem = node.getFirstChild();
				while (firstElem != null && firstElem.getNodeType() != Node.ELEMENT_NODE) {
					firstElem = firstElem.getNextSibling();
				}
				NamedNodeMap attr = firstElem.getAttributes();
				
				// Values are taken in the NamedNodeMap's order and must line up with title,
				// knom_rl and vendor. With three attributes, a row is 3 values plus the
				// definition, the email id and 3 flags, making 8, one for each placeholder.
				for (int j = 0; j < attr.getLength(); j++) {
					knomInfoList.add(attr.item(j).getNodeValue());
				}	
				
				// code to convert node to string-START
				TransformerFactory transfac = TransformerFactory.newInstance();
				Transformer trans = transfac.newTransformer();
				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				trans.setOutputProperty(OutputKeys.INDENT, "yes");

				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				// Only the knom's last child is serialised, indented and without an XML
				// declaration, and it is stored as the definition column.
				Node lastElem = node.getLastChild();
				while (lastElem != null && lastElem.getNodeType() != Node.ELEMENT_NODE) {
					lastElem = lastElem.getPreviousSibling();
				}
				DOMSource source = new DOMSource(lastElem);
				trans.transform(source, result);
				String xmlString = sw.toString();
				// code to convert node to string-END
				
				//adding knom's full xml-string
				
				knomInfoList.add(xmlString);
				//adding email id
				knomInfoList.add(emailid);
				//adding number values for advisor,detector,deployed
				knomInfoList.add("1");
				knomInfoList.add("1");
				knomInfoList.add("1");
	
				//adding single knom info-array to main knom-array list
				deployedKnomList.add(knomInfoList);		
			}
			
			String sql  = "insert into knom(title,knom_rl,vendor,definition,emailid,advisor,detector,deployed) values(?,?,?,?,?,?,?,?)" ;
	        knomDBUtils = new KnomDBUtils();
	        knomDBUtils.runExecuteBatchUpdateForMultipleParams(sql,deployedKnomList);
	        
	        // Reached only if the batch call returned without throwing.
	        knomsSaved = true ; 
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		return knomsSaved;
	}

}
