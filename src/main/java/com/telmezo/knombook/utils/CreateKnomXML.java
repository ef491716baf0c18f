/*
 * Stores knom definitions and their bookkeeping files as XML. One group of methods parses a knom
 * XML string into a CustomXMLKnoms holder of condition and recommendation-attribute beans. It then
 * rebuilds a new knom string or file from those beans plus new input, so callers edit a knom by
 * passing the previous string back in on every change. A second group keeps two list files per
 * kind, created and deployed, each a flat list of mbean-knom filename entries; every change reads
 * the whole file, edits the list in memory and rewrites it. The remaining methods write rule
 * descriptor files and turn condition beans into readable text.
 */
package com.telmezo.knombook.utils;

import com.telmezo.advisor.utils.CustomCheckParameter;
import com.telmezo.utils.Log;
import com.telmezo.xmlknoms.CustomXMLKnoms;
import com.telmezo.xmlknoms.GetAttBean;
import com.telmezo.xmlknoms.GetAttributeInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Directory constants used to build paths, such as localCreatedXMLKnomsExtryFileLocation, are not
 * declared in this class and come through the CustomCheckParameter interface. Every path is
 * resolved under the telmezo_home system property at the moment of the call, so changing that
 * property between calls moves all later reads and writes.
 */
public class CreateKnomXML implements CustomCheckParameter {
	/**
	 * Holds the directory last passed to writeRuleToXML or writeRuleToXMLForNonMbean. Until one of
	 * them runs it holds the four-letter text null, not a null reference.
	 */
	String basicpath="null"; 

	/**
	 * Joins strFilePath and knomXMLFileName with the platform separator and hands the other
	 * arguments to writeRulesXML unchanged; for example /opt/k and rule.xml give /opt/k/rule.xml
	 * where the separator is a slash. writeRulesXML only prints write failures, so this method
	 * returns normally whether or not the file was written.
	 */
	public void writeRuleToXML(String catagory,String title,String details,String ruleClassName,String mbeantype,String mbeantypeD,String jarFileName,String strFilePath,String knomXMLFileName,String jarNameString ){
		String message=null;
		basicpath = strFilePath;
		String filesep = System.getProperty("file.separator");
		String	xmlPath = strFilePath + filesep + knomXMLFileName;
		writeRulesXML(xmlPath,catagory,title,details,ruleClassName,mbeantype,mbeantypeD,jarFileName,jarNameString);
 
	}
	/**
	 * Reads a knom XML string into one CustomXMLKnoms. For each knom element with a detect
	 * element, the getAttribute entries under its first condition element become GetAttBean
	 * objects, and those under its first recommendation_attribute element become
	 * GetAttributeInfoBean objects. The first mbean-type, mbean-type1, knom-topic and
	 * recommendation texts are trimmed and stored. Returns null for null or blank input, for XML
	 * with no knom holding a detect, and when parsing fails before a holder was built.
	 */
	public CustomXMLKnoms parseCreateXMLKnomsXMLString(String xmlstring){
		CustomXMLKnoms customXMLKnoms = null;
		GetAttBean getAttBean = null;
		GetAttributeInfoBean getattinfobean = null;
		// Both lists are created once, outside the knom loop. With several knom elements their
		// beans therefore accumulate across all of them, and every holder built receives these
		// same two lists.
		List conditionArrayList = new ArrayList();
		List recommendationGetAttArrayList = new ArrayList();
		// parse xml
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Blank input, including whitespace only, returns null before any parser is built, so
		// callers can treat null as no previous knom.
		if(xmlstring==null || xmlstring.trim().equalsIgnoreCase("")){
			return customXMLKnoms;
		}//end of if
		try {
			// no DOCTYPE, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			// The string is handed to the parser as a character stream, so no byte encoding step
			// is involved in reading it.
			inStream.setCharacterStream(new StringReader(xmlstring));
			Document doc1 = db.parse(inStream);
			// Merges adjacent text nodes and drops empty ones, so the trimmed getTextContent reads
			// below see one continuous text per element.
			doc1.getDocumentElement().normalize();
			// getElementsByTagName searches all descendants in document order, so knom elements at
			// any depth are found, not only the root element.
			NodeList listOfKnoms = doc1.getElementsByTagName("knom");
			for (int s = 0; s < listOfKnoms.getLength(); s++) {			
				Node firstKnomNode = listOfKnoms.item(s);
				if (firstKnomNode.getNodeType() == Node.ELEMENT_NODE) {
					Element firstNodeElement = (Element) firstKnomNode;
					NodeList knomServerVendorList = firstNodeElement.getElementsByTagName("detect");
					int totalDetects=knomServerVendorList.getLength();
					Node node=null;					
					// start first for detect 
					if(totalDetects>0){
						node = knomServerVendorList.item(0);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element serverElement = (Element) node;
							// The condition search runs on the whole knom element, not inside the
							// detect element, so the first condition anywhere in the knom is the
							// one used.
							NodeList knomCondtionList = firstNodeElement.getElementsByTagName("condition");
							int totalCOndition=knomCondtionList.getLength();
							Node detectNode=null;	
							if(totalCOndition>0){
								detectNode = knomCondtionList.item(0);
								if (detectNode.getNodeType() == Node.ELEMENT_NODE) {
									Element detectNodeElement = (Element) detectNode;
									NodeList knomAttributeList = detectNodeElement.getElementsByTagName("getAttribute");
									Node attributeNode=null;									
									if(knomAttributeList.getLength()>0){	
										// The loop runs to index getLength inclusive.
										// NodeList.item returns null for that one-past-the-end
										// index, and the cast of null plus the null check below
										// pass over it. With three getAttribute elements, indices
										// 0 to 2 make beans and index 3 is skipped.
										for (int attCondationCount=0;attCondationCount<=knomAttributeList.getLength();attCondationCount++){
											attributeNode = knomAttributeList.item(attCondationCount);	
											Element getAttributeNodeElement = (Element) attributeNode;
											if (getAttributeNodeElement!=null){										
												String beanType=null;
												String beanType1=null;
												String operand1property=null;
												String operand2property=null;
												String operand1propertyValueType=null;
												String operand2propertyValueType=null;
												String operand2Value=null;
												String operator=null;
												String relation=null;
												String operand1percentValue=null;
												String operand2percentValue=null;

												getAttBean =new GetAttBean();
												// DOM getAttribute returns an empty string, not
												// null, for a missing attribute, so every bean field
												// set here is a string, possibly empty, and the
												// builders below write it back as an empty quoted
												// value.
												beanType=getAttributeNodeElement.getAttribute("bean_type");
												beanType1=getAttributeNodeElement.getAttribute("bean_type1");
												operand1property=getAttributeNodeElement.getAttribute("operand1property");
												operand2property=getAttributeNodeElement.getAttribute("operand2property");
												operator=getAttributeNodeElement.getAttribute("operator");
												relation=getAttributeNodeElement.getAttribute("relation");
												operand1propertyValueType=getAttributeNodeElement.getAttribute("operand1propertyValueType");
												operand2propertyValueType=getAttributeNodeElement.getAttribute("operand2propertyValueType");
												operand2Value=getAttributeNodeElement.getAttribute("operand2Value");
												operand1percentValue=getAttributeNodeElement.getAttribute("operand1percentValue");
												operand2percentValue=getAttributeNodeElement.getAttribute("operand2percentValue");
												getAttBean.setMbeanType(beanType);
												getAttBean.setMbeanType1(beanType1);
												getAttBean.setOperand1property(operand1property);
												getAttBean.setOperand2property(operand2property);
												getAttBean.setOperand1propertyValueType(operand1propertyValueType);
												getAttBean.setOperand2propertyValueType(operand2propertyValueType);
												getAttBean.setOperand2Value(operand2Value);
												getAttBean.setOperator(operator);
												getAttBean.setRelation(relation);
												getAttBean.setPercentageOperationOnOP1Value(operand1percentValue);
												getAttBean.setPercentageOperationOnOP2Value(operand2percentValue);	
												// Beans are added in document order and the builders
												// keep that order, so the first condition read here
												// later supplies the mbean-type text.
												conditionArrayList.add(getAttBean);
											}	
										} 	
									}
								} 
							}														
							//end of getAttribute	

							String mbeantypetoknom=null;
							// Each of these optional texts comes from the first matching element
							// anywhere in the knom and stays null when the element is absent,
							// unlike the attribute values above.
							NodeList knommbeanTypeList = firstNodeElement.getElementsByTagName("mbean-type");
							if(knommbeanTypeList.getLength()>0){
								node = knommbeanTypeList.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element beantypeElement = (Element) node;
									// trim removes the line breaks that the builders place around
									// each text, so a knom written by this class reads back
									// without them.
									mbeantypetoknom = beantypeElement.getTextContent().trim() ;
								}
							}						
							// start for mbean-type1
							
							String mbeantypetoknom1=null;
							NodeList knommbeanTypeList1 = firstNodeElement.getElementsByTagName("mbean-type1");
							if(knommbeanTypeList1.getLength()>0){
								node = knommbeanTypeList1.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element beantypeElement = (Element) node;
									mbeantypetoknom1 = beantypeElement.getTextContent().trim() ;
								}
							}
							//---------end of mbean-type1----
							
							//-----Topic -----
							String topic=null;
							NodeList knomTopicList = firstNodeElement.getElementsByTagName("knom-topic");
							if(knomTopicList.getLength()>0){
								node = knomTopicList.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element topicElement = (Element) node;
									topic = topicElement.getTextContent().trim() ;
								}
							}	
							//------END OF TOPIC-------
							
							//--Start of recommendation --
							String recommendation=null;
							NodeList knomRecommendationList = firstNodeElement.getElementsByTagName("recommendation");
							if(knomRecommendationList.getLength()>0){
								node = knomRecommendationList.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element recommendationElement = (Element) node;
									recommendation = recommendationElement.getTextContent().trim() ;
								}
							}
							//--end of recommendation
							//---- start of getAttribute for recommendation attribute--
							NodeList knomRecommendationAttList = firstNodeElement.getElementsByTagName("recommendation_attribute");
							if(knomRecommendationAttList.getLength()>0){
								node = knomRecommendationAttList.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element recommendationElement = (Element) node;									
									NodeList knomAttributeList = recommendationElement.getElementsByTagName("getAttribute");
									Node attributeNode=null;									
									if(knomAttributeList.getLength()>0){	
										for (int attCondationCount=0;attCondationCount<=knomAttributeList.getLength();attCondationCount++){
											attributeNode = knomAttributeList.item(attCondationCount);	
											Element getAttributeNodeElement = (Element) attributeNode;
											if (getAttributeNodeElement!=null){												
												String getatt_id=null;
												String beanType=null;
												String operand1property=null;
												String operand1propertyValueType=null;
												
												
												getattinfobean= new GetAttributeInfoBean();
												// The id is kept as text; nothing here checks that
												// ids are unique across entries.
												getatt_id=getAttributeNodeElement.getAttribute("getatt_id");
												beanType=getAttributeNodeElement.getAttribute("bean_type");
												operand1property=getAttributeNodeElement.getAttribute("operand1property");
												operand1propertyValueType=getAttributeNodeElement.getAttribute("operand1propertyValueType");
												getattinfobean.setGetatt_id(getatt_id);
												getattinfobean.setMbeanType(beanType);
												getattinfobean.setMbeanPropertyName(operand1property);
												getattinfobean.setMbeanPropertyDataType(operand1propertyValueType);
												
												recommendationGetAttArrayList.add(getattinfobean);
											}	
										} 	
									}
								}
							}
							// -- end of getAttribute for the recommendation 
							customXMLKnoms=new CustomXMLKnoms(mbeantypetoknom,mbeantypetoknom1, topic,recommendation,
									conditionArrayList,recommendationGetAttArrayList);	

						} 
					}//end of if for detect	
				} 
			}// end of for
						
			return customXMLKnoms;
		} catch (ParserConfigurationException e) {
			// Parse and configuration errors are only printed; control falls to the final return,
			// which yields whatever holder was built before the failure, normally null.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return customXMLKnoms;
	}
	
	/**
	 * Reads a list file and returns the filename attribute of every mbean-knom element under any
	 * created_knoms_xml element, in document order. A missing file gives an empty list without
	 * logging; read and parse errors are logged and the list gathered so far, usually empty, is
	 * returned. A new ArrayList is returned on every call, so the mark and make methods can change
	 * it before rewriting the file.
	 */
	public  List getCreatedXMLKnomsInfo(String xmlFileNameAndLoc)
	{
		List xmlKnomFileNameList=new ArrayList();
		//Create file instance
		File file=new File(xmlFileNameAndLoc);	
		if(file.exists()){
			FileInputStream fis=null;
			try
			{
				fis = new FileInputStream(xmlFileNameAndLoc);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// no DOCTYPE, so no external entities are resolved
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(fis);
				doc.getDocumentElement().normalize();
				
				// The wrapper name is what separates created lists from deployed ones; entries
				// outside a created_knoms_xml element are ignored.
				NodeList listOfKnoms = doc.getElementsByTagName("created_knoms_xml");
				
				Node firstKnomNode=null;
				Node mbeanKnomNode=null;
				Element firstNodeElement=null;
				Element mbeanKnomNodeElement=null;
				NodeList mbeanKnomNodeList=null;
				//Iterate all mbean-knom  names
				for(int s=0; s<listOfKnoms.getLength() ; s++){
					
					firstKnomNode = listOfKnoms.item(s);
					if(firstKnomNode.getNodeType() == Node.ELEMENT_NODE){
						firstNodeElement = (Element)firstKnomNode;
						// mbean-knom entries are searched at any depth below the wrapper; an entry
						// without a filename attribute adds an empty string to the list.
						mbeanKnomNodeList = firstNodeElement.getElementsByTagName("mbean-knom");
						for(int mbeanKnomCount=0;mbeanKnomCount<mbeanKnomNodeList.getLength();mbeanKnomCount++){
							mbeanKnomNode = mbeanKnomNodeList.item(mbeanKnomCount);	
							if(mbeanKnomNode.getNodeType() == Node.ELEMENT_NODE){
								mbeanKnomNodeElement = (Element)mbeanKnomNode;
								xmlKnomFileNameList.add(mbeanKnomNodeElement.getAttribute("filename"));
								
							}//end of if
						}// end of internal for
					}//end of if
				}// end of for				
				
			}
			catch (FileNotFoundException e) {
				// A file removed between the exists check and the open lands here and yields an
				// empty list.
				Log.logMessage("Knowledge not found "+e.getMessage(),Log.FATAL);
	        } catch (IOException e) {
	        	Log.logInternalMessage("Knowledge  "+e.getMessage(), 0);
			} catch (ParserConfigurationException e) {
				Log.logInternalMessage("Knowledge  "+e.getMessage(), 0);
			} catch (SAXException e) {
				Log.logMessage("Knowledge  "+e.getMessage(), Log.DEBUG);
			} finally {
				// The input stream is closed on every path, including parse failures, so the file
				// is no longer held open when a writer later recreates it.
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}	
		}//end of if
		return xmlKnomFileNameList;
	}
	/**
	 * Chooses the created list file for a kind and reads it through getCreatedXMLKnomsInfo. The
	 * test ignores case and null falls to the advisor file: Detector or DETECTOR read
	 * detector_created_knoms_xml.xml, while null or any other text reads
	 * advisor_created_knoms_xml.xml, both in localCreatedXMLKnomsExtryFileLocation under
	 * telmezo_home.
	 */
	public  List getCreatedKnomsInfo(String applicable)
	{
		List xmlKnomFileNameList=new ArrayList();
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_created_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_created_knoms_xml"+".xml";
		}
		
		// The empty list made here is replaced by the reader's list on the next line, so the
		// result is exactly what the file lists.
		List createdXMLKnomFileNameList=new ArrayList();
		createdXMLKnomFileNameList=getCreatedXMLKnomsInfo(xmlFileNameAndLoc);
		
		return createdXMLKnomFileNameList;
	}

	/**
	 * Same reading logic as getCreatedXMLKnomsInfo, but the wrapper element must be
	 * deployed_knoms_xml; a created list file passed here yields an empty list because its wrapper
	 * name does not match.
	 */
	public  List getdeployedXMLKnomsInfo(String xmlFileNameAndLoc)
	{
		List xmlKnomFileNameList=new ArrayList();
		//Create file instance
		File file=new File(xmlFileNameAndLoc);
		if(file.exists()){
			FileInputStream fis=null;
			try
			{
				fis = new FileInputStream(xmlFileNameAndLoc);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// no DOCTYPE, so no external entities are resolved
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(fis);
				doc.getDocumentElement().normalize();
				
				NodeList listOfKnoms = doc.getElementsByTagName("deployed_knoms_xml");
				
				Node firstKnomNode=null;
				Node mbeanKnomNode=null;
				Element firstNodeElement=null;
				Element mbeanKnomNodeElement=null;
				NodeList mbeanKnomNodeList=null;
				//Iterate all mbean-knom  names
				for(int s=0; s<listOfKnoms.getLength() ; s++){
					
					firstKnomNode = listOfKnoms.item(s);
					if(firstKnomNode.getNodeType() == Node.ELEMENT_NODE){
						firstNodeElement = (Element)firstKnomNode;
						mbeanKnomNodeList = firstNodeElement.getElementsByTagName("mbean-knom");
						for(int mbeanKnomCount=0;mbeanKnomCount<mbeanKnomNodeList.getLength();mbeanKnomCount++){
							mbeanKnomNode = mbeanKnomNodeList.item(mbeanKnomCount);	
							if(mbeanKnomNode.getNodeType() == Node.ELEMENT_NODE){
								mbeanKnomNodeElement = (Element)mbeanKnomNode;
								xmlKnomFileNameList.add(mbeanKnomNodeElement.getAttribute("filename"));
								
							}//end of if
						}// end of internal for
					}//end of if
				}// end of for				
				
			}
			catch (FileNotFoundException e) {
				Log.logMessage("Knowledge not found "+e.getMessage(),Log.FATAL);
			} catch (IOException e) {
				Log.logInternalMessage("Knowledge  "+e.getMessage(), 0);
			} catch (ParserConfigurationException e) {
				Log.logInternalMessage("Knowledge  "+e.getMessage(), 0);
			} catch (SAXException e) {
				Log.logMessage("Knowledge  "+e.getMessage(), Log.DEBUG);
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}		
		}//end of if
		return xmlKnomFileNameList;
	}
	/**
	 * Chooses detector_deployed_knoms_xml.xml for Detector in any letter case and
	 * advisor_deployed_knoms_xml.xml otherwise, null included, and returns the names that file
	 * lists. Deployed and created files share one directory and differ only by file name.
	 */
	public  List getDeployedKnomsInfo(String applicable)
	{
		List xmlKnomFileNameList=new ArrayList();
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_deployed_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_deployed_knoms_xml"+".xml";
		}
		
		List deployedXMLKnomFileNameList=new ArrayList();
		deployedXMLKnomFileNameList=getdeployedXMLKnomsInfo(xmlFileNameAndLoc);
		return deployedXMLKnomFileNameList;
	}
	/**
	 * Appends one name to the deployed list file: the current entries are read, the name is added
	 * at the end and the whole file is rewritten. No duplicate check is made, so marking the same
	 * name twice lists it twice. Returns true only when the rewrite completes; if the file was
	 * missing the read gives an empty list and the new file holds only this name.
	 */
	public  boolean markEntryToDeployedXMLKnoms(String xmlFileName,String applicable)
	{
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_deployed_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_deployed_knoms_xml"+".xml";
		}
		
		List deployedXMLKnomFileNameList=new ArrayList();
		deployedXMLKnomFileNameList=getdeployedXMLKnomsInfo(xmlFileNameAndLoc);		
		// Added after the existing entries, so the file order records the order in which names
		// were marked.
		deployedXMLKnomFileNameList.add(xmlFileName);
		
		StringBuffer sb=new StringBuffer();		
		// Each name goes inside single quotes as the filename attribute, which
		// getdeployedXMLKnomsInfo reads back; the wrapper tag must stay deployed_knoms_xml for
		// that reader to find the entries.
		sb.append("<deployed_knoms_xml>\r\n");
		
		for(int i=0;i<deployedXMLKnomFileNameList.size();i++){
			sb.append("<mbean-knom filename='"+deployedXMLKnomFileNameList.get(i)+ "' />\r\n");
		}
		
		sb.append("</deployed_knoms_xml>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
			// Set only after the writer closes without an IOException, so false means the file may
			// be unchanged or only partly written.
			statusFlag=true;
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return statusFlag;
	}
	/**
	 * Unlike the String and String array overloads, this form does not read the current file: the
	 * vector's names become the complete deployed list. An empty vector writes a wrapper with no
	 * entries and so clears the list.
	 */
	public  boolean markEntryToDeployedXMLKnoms(Vector xmlFileNameVector,String applicable)
	{
		List xmlFileNameList=new ArrayList();
		// addAll copies the vector's elements into a new list; a null vector throws before any
		// file is written.
		xmlFileNameList.addAll(xmlFileNameVector);
		
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_deployed_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_deployed_knoms_xml"+".xml";
		}
		//The given names replace the current entries
		
		List deployedXMLKnomFileNameList=new ArrayList();
		deployedXMLKnomFileNameList.addAll(xmlFileNameList);
		
		StringBuffer sb=new StringBuffer();		
		sb.append("<deployed_knoms_xml>\r\n");
		
		for(int i=0;i<deployedXMLKnomFileNameList.size();i++){
			sb.append("<mbean-knom filename='"+deployedXMLKnomFileNameList.get(i)+ "' />\r\n");
		}
		
		sb.append("</deployed_knoms_xml>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
			statusFlag=true;
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return statusFlag;
	}
	/**
	 * Reads the current deployed list and appends every name from the array in array order before
	 * rewriting; a file listing a plus the array b, c gives a, b, c. A null array throws before
	 * any file is touched, and an empty array rewrites the file with its existing entries.
	 */
	public boolean markEntryToDeployedXMLKnoms(String[] xmlFileName,String applicable)
	{
		List xmlFileNameList=new ArrayList();
		//Marshal all string into other List
		for(int j=0;j<xmlFileName.length;j++){			
			xmlFileNameList.add(xmlFileName[j]);
		}
		
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_deployed_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_deployed_knoms_xml"+".xml";
		}
		
		List deployedXMLKnomFileNameList=new ArrayList();
		//Marshal current file and put all entries into that list
		deployedXMLKnomFileNameList=getdeployedXMLKnomsInfo(xmlFileNameAndLoc);		
		// The new names follow all existing entries and keep their array order; names already
		// listed are written again.
		deployedXMLKnomFileNameList.addAll(xmlFileNameList);		
		StringBuffer sb=new StringBuffer();		
		sb.append("<deployed_knoms_xml>\r\n");
		
		for(int i=0;i<deployedXMLKnomFileNameList.size();i++){
			sb.append("<mbean-knom filename='"+deployedXMLKnomFileNameList.get(i)+ "' />\r\n");
		}
		
		sb.append("</deployed_knoms_xml>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
			statusFlag=true;
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return statusFlag;
	}
	/**
	 * Schedules the knom file of each name for deletion when the virtual machine exits, in the
	 * directory from localCreatedXMLKnomsKnomXMLInfoXMLFileLocationFileSystemCons; nothing is
	 * removed while the program runs and the list files are not edited. Returns true when at least
	 * one name was given, whether or not its file exists, and false for an empty vector.
	 */
	public  boolean deleteCreatedXMLKnomsToRemove(Vector xmlFileNameVector,String applicable)
	{
		List xmlFileNameList=new ArrayList();
		xmlFileNameList.addAll(xmlFileNameVector);
		
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsKnomXMLInfoXMLFileLocationFileSystemCons;
		
		String knomFileName=null;
		String xmlPath=null;
		
		for(int i=0;i<xmlFileNameList.size();i++){
			knomFileName="";
			// Concatenating with an empty string turns any element into text, so a null element
			// becomes the name null.
			knomFileName=""+xmlFileNameList.get(i);
		
			//xmlPath created
			xmlPath=strFilePathForLocalXML+filesep+knomFileName;
			//The file is removed from the file system when the VM exits
			
			File ff=new File(xmlPath);
			// deleteOnExit only registers the path for removal at exit; it returns nothing and
			// File offers no call to cancel the registration.
			ff.deleteOnExit();
			statusFlag=true;
		}//end of for		
		
		return statusFlag;
	}
	/**
	 * Array form of the previous method, with the same exit-time deletion and the same result:
	 * true for one or more names, false for an empty array.
	 */
	public boolean deleteCreatedXMLKnomsToRemove(String[] xmlFileName,String applicable)
	{
		List xmlFileNameList=new ArrayList();
		//Marshal all string into other List
		
		for(int j=0;j<xmlFileName.length;j++){			
			xmlFileNameList.add(xmlFileName[j]);
		}
		
		
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsKnomXMLInfoXMLFileLocationFileSystemCons;
		
		String knomFileName=null;
		String xmlPath=null;
		
		for(int i=0;i<xmlFileNameList.size();i++){
			knomFileName="";
			knomFileName=""+xmlFileNameList.get(i);
		
			//xmlPath created
			xmlPath=strFilePathForLocalXML+filesep+knomFileName;
			//The file is removed from the file system when the VM exits
			
			File ff=new File(xmlPath);
			ff.deleteOnExit();
			statusFlag=true;
		}//end of for		
		
		return statusFlag;
	}
		/**
		 * Removes the given names from the created list file and rewrites it. removeAll drops
		 * every matching occurrence by equals, so a list a, b, a with a removed becomes b; names
		 * not present are ignored. The kind picks the detector or advisor file as
		 * getCreatedKnomsInfo does.
		 */
		public  boolean markEntryToCreatedXMLKnomsToRemove(String[] xmlFileName,String applicable)
		{
			List xmlFileNameList=new ArrayList();
			//Marshal all string into other List
			for(int j=0;j<xmlFileName.length;j++){			
				xmlFileNameList.add(xmlFileName[j]);
			}
			
			boolean statusFlag=false;
			String filesep=System.getProperty("file.separator");
			String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
			String xmlFileNameAndLoc=null;
			if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
				xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_created_knoms_xml"+".xml";
			}else{
				xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_created_knoms_xml"+".xml";
			}
			
			List createdXMLKnomFileNameList=new ArrayList();
			//Marshal current file and put all entries into that list
			createdXMLKnomFileNameList=getCreatedXMLKnomsInfo(xmlFileNameAndLoc);

			//Drop the given names from the created list
			createdXMLKnomFileNameList.removeAll(xmlFileNameList);
			// The rewritten wrapper is created_knoms_xml, the tag getCreatedXMLKnomsInfo looks
			// for, so the remaining names stay readable by the next call.
			StringBuffer sb=new StringBuffer();		
			sb.append("<created_knoms_xml>\r\n");
			for(int i=0;i<createdXMLKnomFileNameList.size();i++){
				sb.append("<mbean-knom filename='"+createdXMLKnomFileNameList.get(i)+ "' />\r\n");
			}		
			sb.append("</created_knoms_xml>");
			// Write the contents in the file specified
			try {
				// Create an output stream to the XML file
				FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
				OutputStreamWriter out = new OutputStreamWriter(fout);
				// Write the string to the file
				out.write(sb.toString());
				// Close output stream
				out.close();
				statusFlag=true;
			} catch(IOException e) {
				System.err.println(e);
			}
			
			return statusFlag;
		}
	
	/**
	 * Adds one name to the end of the created list file after reading the current entries; as with
	 * the deployed counterpart, a name already listed is written a second time.
	 */
	public  boolean makeEntryToCreatedXMLKnoms(String  xmlFileName,String applicable)
	{
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_created_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_created_knoms_xml"+".xml";
		}
		
		List createdXMLKnomFileNameList=new ArrayList();
		//Marshal current file and put all entries into that list
		createdXMLKnomFileNameList=getCreatedXMLKnomsInfo(xmlFileNameAndLoc);

		// The returned list is a fresh ArrayList, so adding to it changes nothing on disk until
		// the rewrite below completes.
		createdXMLKnomFileNameList.add(xmlFileName);
		
		StringBuffer sb=new StringBuffer();		
		sb.append("<created_knoms_xml>\r\n");
		for(int i=0;i<createdXMLKnomFileNameList.size();i++){
			sb.append("<mbean-knom filename='"+createdXMLKnomFileNameList.get(i)+ "' />\r\n");
		}		
		sb.append("</created_knoms_xml>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
			statusFlag=true;
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return statusFlag;
	}	
	/**
	 * Vector form that overwrites the created list with exactly the given names, as its existing
	 * comment says; the String and String array forms append instead.
	 */
	public  boolean makeEntryToCreatedXMLKnoms(Vector xmlFileNameVector,String applicable)
	{
		List xmlFileNameList=new ArrayList();
		xmlFileNameList.addAll(xmlFileNameVector);
		
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_created_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_created_knoms_xml"+".xml";
		}
		//The given names replace the current entries
		
		List createdXMLKnomFileNameList=new ArrayList();
		createdXMLKnomFileNameList.addAll(xmlFileNameList);

		
		StringBuffer sb=new StringBuffer();		
		sb.append("<created_knoms_xml>\r\n");
		
		for(int i=0;i<createdXMLKnomFileNameList.size();i++){
			sb.append("<mbean-knom filename='"+createdXMLKnomFileNameList.get(i)+ "' />\r\n");
		}
		
		sb.append("</created_knoms_xml>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
			statusFlag=true;
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return statusFlag;
	}
	/**
	 * Appends all array names, in order, to the entries already in the created list file and
	 * rewrites it; duplicates are kept and a null array throws before any file is touched.
	 */
	public boolean makeEntryToCreatedXMLKnoms(String[] xmlFileName,String applicable)
	{
		List xmlFileNameList=new ArrayList();
		//Marshal all string into other List
		
		for(int j=0;j<xmlFileName.length;j++){			
			xmlFileNameList.add(xmlFileName[j]);
		}
		
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_created_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_created_knoms_xml"+".xml";
		}
		
		List createdXMLKnomFileNameList=new ArrayList();
		//Marshal current file and put all entries into that list
		createdXMLKnomFileNameList=getCreatedXMLKnomsInfo(xmlFileNameAndLoc);
				
		createdXMLKnomFileNameList.addAll(xmlFileNameList);
		
		StringBuffer sb=new StringBuffer();		
		sb.append("<created_knoms_xml>\r\n");
		for(int i=0;i<createdXMLKnomFileNameList.size();i++){
			sb.append("<mbean-knom filename='"+createdXMLKnomFileNameList.get(i)+ "' />\r\n");
		}
		
		sb.append("</created_knoms_xml>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
			statusFlag=true;
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return statusFlag;
	}
	/**
	 * Deletes the given names from the deployed list file, every occurrence of each, and rewrites
	 * the rest in their original order; unknown names change nothing, but the file is still
	 * rewritten.
	 */
	public boolean makeEntryToDeployedXMLKnomsToRemove(String[] xmlFileName,String applicable)
	{
		List xmlFileNameList=new ArrayList();
		//Marshal all string into other List
		
		for(int j=0;j<xmlFileName.length;j++){			
			xmlFileNameList.add(xmlFileName[j]);
		}
		
		boolean statusFlag=false;
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsExtryFileLocation;
		String xmlFileNameAndLoc=null;
		if(applicable!=null && applicable.equalsIgnoreCase("Detector")){
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"detector_deployed_knoms_xml"+".xml";
		}else{
			xmlFileNameAndLoc=strFilePathForLocalXML+filesep+"advisor_deployed_knoms_xml"+".xml";
		}
		
		// Despite its name, this list holds the deployed entries, read from the deployed list file
		// chosen above.
		List createdXMLKnomFileNameList=new ArrayList();
		//Marshal current file and put all entries into that list
		createdXMLKnomFileNameList=getdeployedXMLKnomsInfo(xmlFileNameAndLoc);
				
		//Drop the given names from the deployed list
		createdXMLKnomFileNameList.removeAll(xmlFileNameList);
		
		StringBuffer sb=new StringBuffer();		
		sb.append("<deployed_knoms_xml>\r\n");
		for(int i=0;i<createdXMLKnomFileNameList.size();i++){
			sb.append("<mbean-knom filename='"+createdXMLKnomFileNameList.get(i)+ "' />\r\n");
		}
		
		sb.append("</deployed_knoms_xml>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlFileNameAndLoc);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
			statusFlag=true;
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return statusFlag;
	}
	//knom XMl String for topic and description
	public  String createKnomXMLStringToXMLKnomsWithTopicAndDesc(String XMLString,String topic,String desc,String recommendation)
	{
		StringBuffer sb=new StringBuffer();
		GetAttBean tempgetAttBean = null;
		GetAttBean getAttBean = null;
		GetAttributeInfoBean tempGetAttInfoBean = null;
		String alreadymbeanType=null;
		List attBeanList=new ArrayList();
		List relationattBeanList=new ArrayList();
		//Lets convert XML to CustomeKnom object and retrive from its all lists and some of other information which is global
		if(XMLString!=null && !(XMLString.equalsIgnoreCase("null"))&& !(XMLString.equalsIgnoreCase(""))&& !(XMLString.equalsIgnoreCase(" "))){
			//Parsed xml string and get prevous condition value		
			CustomXMLKnoms customXMLKnoms = parseCreateXMLKnomsXMLString(XMLString);
			if(customXMLKnoms!=null){
				//get all info from customXMLKnoms
				alreadymbeanType=customXMLKnoms.getMbeanType();				
				attBeanList=customXMLKnoms.getConditionArrayList();
				List relationattBeanListTemp=customXMLKnoms.getRecommendationGetAttArrayList();
				relationattBeanList.addAll(relationattBeanListTemp);
			}//end of if on customXMLKnoms				
		}//end of if Condition for condition found null or not
		//Lets create full xml with every info which we have
					
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsKnomXMLInfoXMLFileLocationFileSystemCons;
		
		// The name depends only on the current millisecond, so two calls within the same
		// millisecond target the same file and the later write replaces the earlier one.
		String knomFileName="xmlknoms"+System.currentTimeMillis()+".xml";
		String xmlPath=strFilePathForLocalXML+filesep+knomFileName;

		sb.append("<knom>\r\n");
		sb.append("<detect>\r\n");
		sb.append("<mbean-type>\r\n");
		//Take MbeanType from condition as in description it should be all ready for operation
		if(attBeanList.size()>0){
			getAttBean=(GetAttBean)attBeanList.get(0);
		}		
		if(getAttBean!=null) sb.append(getAttBean.getMbeanType()+"\r\n");
		
		sb.append("</mbean-type>\r\n");
		sb.append("<condition>\r\n");
		//Putting all get attribute information in xml by looping it
		for(int i=0;i<attBeanList.size();i++){
			tempgetAttBean=(GetAttBean)attBeanList.get(i);
			// Each condition is written with the same attribute names parseCreateXMLKnomsXMLString
			// reads, so a string produced here parses back into beans with the same field values;
			// each value is escaped for XML and placed between single quotes.
			sb.append("<getAttribute bean_type='"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType())+"'" +
					" operand1property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1property())+ "'"+
					" operand1propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1propertyValueType())+ "'"+
					" bean_type1="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType1())+ "'"+
					" operand2property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2property())+ "'"+
					" operand2propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2propertyValueType())+ "'"+
					" operand2Value="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2Value())+ "'"+
					"  operator="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperator())+ "'"+
					"  relation="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getRelation())+ "'"+
					"  operand1percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP1Value())+ "'"+
					"  operand2percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP2Value())+ "'"+" />\r\n");					
		}//end of for	
		sb.append("</condition>\r\n");	
		//------------------topic---------
		sb.append("<knom-topic>\r\n");
		
		// Topic, description and recommendation texts each go on their own line; a null argument
		// leaves the element empty, and the parser later trims these texts.
		if(topic!=null){
			sb.append(topic+"\r\n");
		}
		sb.append("</knom-topic>\r\n");
		//------------end of topic---------
		//----------------description----------
		sb.append("<knom-desc>\r\n");
		if(desc!=null){
			sb.append(desc+"\r\n");
		}
		sb.append("</knom-desc>\r\n");
		//------------end of description---------
		//----------------recommendation----------
		sb.append("<recommendation>\r\n");
		
		if(recommendation!=null){
			sb.append(recommendation+"\r\n");
		}
		sb.append("</recommendation>\r\n");
		//------------end of recommendation---------
		//start For recommendation_attribute info
		sb.append("<recommendation_attribute>\r\n");
		//Putting all get attribute information in xml by looping it
		for(int i=0;i<relationattBeanList.size();i++){
			tempGetAttInfoBean=(GetAttributeInfoBean)relationattBeanList.get(i);
			sb.append("<getAttribute getatt_id='"+tempGetAttInfoBean.getGetatt_id()+ "'"+
					" bean_type="+"'"+tempGetAttInfoBean.getMbeanType()+ "'"+ 
					" operand1property="+"'"+tempGetAttInfoBean.getMbeanPropertyName()+ "'"+
					" operand1propertyValueType="+"'"+tempGetAttInfoBean.getMbeanPropertyDataType()+ "'"+ " />\r\n");
		}//end of for	
		sb.append("</recommendation_attribute>\r\n");
		//end of recommendation_attribute
		sb.append("</detect>\r\n");
		sb.append("</knom>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlPath);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
		} catch(IOException e) {
			System.err.println(e);
		}
		
		// Only the bare file name is returned; the directory is not part of it, so a reader must
		// join it with the same location constant to open the file.
		return knomFileName;
	}//end of method for creating XML string for the topic and description
	
	//knom XMl String for topic, description and recommendation
	public  String createKnomXMLStringToXMLKnomsWithTopicAndDesc(String XMLString,String topic,String desc,String recommendation,String recommendationxlstring)
	{
		StringBuffer sb=new StringBuffer();
		GetAttBean tempgetAttBean = null;
		GetAttBean getAttBean = null;
		GetAttributeInfoBean tempGetAttInfoBean = null;
		String alreadymbeanType=null;
		List attBeanList=new ArrayList();
		List relationattBeanList=new ArrayList();
		// Both strings are tested against null and against the texts null, empty and a single
		// space in any case; if either test fails, the recommendation attributes come only from
		// XMLString.
		if(recommendation!=null && !(recommendation.equalsIgnoreCase("null"))&& !(recommendation.equalsIgnoreCase(""))&& !(recommendation.equalsIgnoreCase(" ")) &&
				(recommendationxlstring!=null) && !(recommendationxlstring.equalsIgnoreCase("null"))&& !(recommendationxlstring.equalsIgnoreCase(""))&& !(recommendationxlstring.equalsIgnoreCase(" "))){
			CustomXMLKnoms customXMLKnoms = parseCreateXMLKnomsXMLString(recommendationxlstring);
			if(customXMLKnoms!=null){				
				relationattBeanList=customXMLKnoms.getRecommendationGetAttArrayList();
			}//end of if on customXMLKnoms
		}
		
		//Lets convert XML to CustomeKnom object and retrive from its all lists and some of other information which is global
		if(XMLString!=null && !(XMLString.equalsIgnoreCase("null"))&& !(XMLString.equalsIgnoreCase(""))&& !(XMLString.equalsIgnoreCase(" "))){
			//Parsed xml string and get prevous condition value
			CustomXMLKnoms customXMLKnoms = parseCreateXMLKnomsXMLString(XMLString);
			if(customXMLKnoms!=null){
				//get all info from customXMLKnoms
				alreadymbeanType=customXMLKnoms.getMbeanType();				
				attBeanList=customXMLKnoms.getConditionArrayList();
				List relationattBeanListTemp=customXMLKnoms.getRecommendationGetAttArrayList();
				// Attributes from XMLString are appended behind the ones taken from
				// recommendationxlstring, so their order in the output follows this sequence.
				relationattBeanList.addAll(relationattBeanListTemp);
			}//end of if on customXMLKnoms				
		}//end of if Condition for condition found null or not
		//Lets create full xml with every info which we have
					
		String filesep=System.getProperty("file.separator");
		String strFilePathForLocalXML=System.getProperty("telmezo_home")+filesep+localCreatedXMLKnomsKnomXMLInfoXMLFileLocationFileSystemCons;
		
		String knomFileName="xmlknoms"+System.currentTimeMillis()+".xml";
		String xmlPath=strFilePathForLocalXML+filesep+knomFileName;

		sb.append("<knom>\r\n");
		sb.append("<detect>\r\n");
		sb.append("<mbean-type>\r\n");
		//Take MbeanType from condition as in description it should be all ready for operation
		if(attBeanList.size()>0){
			getAttBean=(GetAttBean)attBeanList.get(0);
		}		
		// Like the four-argument form, the mbean-type text comes from the first condition parsed
		// from XMLString and is left empty when there is none.
		if(getAttBean!=null) sb.append(getAttBean.getMbeanType()+"\r\n");
		
		sb.append("</mbean-type>\r\n");
		sb.append("<condition>\r\n");
		//Putting all get attribute information in xml by looping it
		for(int i=0;i<attBeanList.size();i++){
			tempgetAttBean=(GetAttBean)attBeanList.get(i);
			sb.append("<getAttribute bean_type='"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType())+"'" +
					" operand1property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1property())+ "'"+
					" operand1propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1propertyValueType())+ "'"+
					" bean_type1="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType1())+ "'"+
					" operand2property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2property())+ "'"+
					" operand2propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2propertyValueType())+ "'"+
					" operand2Value="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2Value())+ "'"+
					"  operator="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperator())+ "'"+
					"  relation="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getRelation())+ "'"+
					"  operand1percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP1Value())+ "'"+
					"  operand2percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP2Value())+ "'"+" />\r\n");					
		}//end of for	
		sb.append("</condition>\r\n");	
		//------------------topic---------
		sb.append("<knom-topic>\r\n");
		
		if(topic!=null){
			sb.append(topic+"\r\n");
		}
		sb.append("</knom-topic>\r\n");
		//------------end of topic---------
		//----------------description----------
		sb.append("<knom-desc>\r\n");
		if(desc!=null){
			sb.append(desc+"\r\n");
		}
		sb.append("</knom-desc>\r\n");
		//------------end of description---------
		//----------------recommendation----------
		sb.append("<recommendation>\r\n");
		
		if(recommendation!=null){
			sb.append(recommendation+"\r\n");
		}
		sb.append("</recommendation>\r\n");
		sb.append("<recommendation_attribute>\r\n");
		
		//Putting all get attribute information in xml by looping it
		for(int i=0;i<relationattBeanList.size();i++){
			tempGetAttInfoBean=(GetAttributeInfoBean)relationattBeanList.get(i);
			sb.append("<getAttribute getatt_id='"+tempGetAttInfoBean.getGetatt_id()+ "'"+
					" bean_type="+"'"+tempGetAttInfoBean.getMbeanType()+ "'"+ 
					" operand1property="+"'"+tempGetAttInfoBean.getMbeanPropertyName()+ "'"+
					" operand1propertyValueType="+"'"+tempGetAttInfoBean.getMbeanPropertyDataType()+ "'"+ " />\r\n");
		}//end of for	
		sb.append("</recommendation_attribute>\r\n");
		//end of recommendation_attribute
		sb.append("</detect>\r\n");
		sb.append("</knom>");
		// Write the contents in the file specified
		try {
			// Create an output stream to the XML file
			FileOutputStream fout = new FileOutputStream(xmlPath);
			OutputStreamWriter out = new OutputStreamWriter(fout);
			// Write the string to the file
			out.write(sb.toString());
			// Close output stream
			out.close();
		} catch(IOException e) {
			System.err.println(e);
		}
		
		return knomFileName;
	}//end of method for creating XML string for the topic and description
	
	/**
	 * Returns a knom string, not a file, whose conditions are exactly the given attBeanList and
	 * whose recommendation attributes are kept from the previous XMLString. The previous topic and
	 * recommendation texts are not written into the result. An empty list gives an empty string,
	 * and attBeanList must not be null.
	 */
	public  String createKnomXMLStringToXMLKnoms(String XMLString,List attBeanList)
	{		
		StringBuffer sb=new StringBuffer();
		GetAttBean tempgetAttBean = null;
		GetAttributeInfoBean tempGetAttInfoBean = null;
		String alreadymbeanType=null;
		String topic=null;
		String desc=null;
		GetAttBean getAttBean = null;
		List relationattBeanList=new ArrayList();
		
		if(XMLString!=null && !(XMLString.equalsIgnoreCase("null"))&& !(XMLString.equalsIgnoreCase(""))&& !(XMLString.equalsIgnoreCase(" "))){
			//Parsed xml string and get prevous condition value
			CustomXMLKnoms customXMLKnoms = parseCreateXMLKnomsXMLString(XMLString);
			if(customXMLKnoms!=null){
				//get all info from customXMLKnoms
				alreadymbeanType=customXMLKnoms.getMbeanType();
				topic=customXMLKnoms.getTopic();
				desc=customXMLKnoms.getRecommendation();
				relationattBeanList=customXMLKnoms.getRecommendationGetAttArrayList();
			}//end of if on customXMLKnoms				
		}//end of if for  !=null	
		
		// With no conditions nothing is appended at all, so callers get an empty string rather
		// than an empty knom element.
		if(attBeanList.size()>0){
			sb.append("<knom>\r\n");
			sb.append("<detect>\r\n");
			sb.append("<mbean-type>\r\n");
			//Take MbeanType from condition as in description it should be all ready for operation
			getAttBean=(GetAttBean)attBeanList.get(0);
			// Unlike the file-writing forms, the mbean-type text gets no line break before its
			// closing tag; the parser's trim makes both layouts read back the same.
			sb.append(getAttBean.getMbeanType());
			sb.append("</mbean-type>\r\n");
			sb.append("<condition>\r\n");
			//Putting all get attribute information in xml by looping it
			for(int i=0;i<attBeanList.size();i++){
				tempgetAttBean=(GetAttBean)attBeanList.get(i);
				sb.append("<getAttribute bean_type='"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType())+"'" +
						" operand1property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1property())+ "'"+
						" operand1propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1propertyValueType())+ "'"+
						" bean_type1="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType1())+ "'"+
						" operand2property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2property())+ "'"+
						" operand2propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2propertyValueType())+ "'"+
						" operand2Value="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2Value())+ "'"+
						"  operator="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperator())+ "'"+
						"  relation="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getRelation())+ "'"+
						"  operand1percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP1Value())+ "'"+
						"  operand2percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP2Value())+ "'"+" />\r\n");
			}//end of for	
			sb.append("</condition>\r\n");	
			//start For recommendation_attribute info
			sb.append("<recommendation_attribute>\r\n");
			//Putting all get attribute information in xml by looping it
			for(int i=0;i<relationattBeanList.size();i++){
				tempGetAttInfoBean=(GetAttributeInfoBean)relationattBeanList.get(i);
				sb.append("<getAttribute getatt_id='"+tempGetAttInfoBean.getGetatt_id()+ "'"+
						" bean_type="+"'"+tempGetAttInfoBean.getMbeanType()+ "'"+ 
						" operand1property="+"'"+tempGetAttInfoBean.getMbeanPropertyName()+ "'"+
						" operand1propertyValueType="+"'"+tempGetAttInfoBean.getMbeanPropertyDataType()+ "'"+ " />\r\n");
			}//end of for	
			sb.append("</recommendation_attribute>\r\n");
			//end of recommendation_attribute
			sb.append("</detect>\r\n");
			sb.append("</knom>");
		}//end of if for conditions size	
		
		return sb.toString();

	}
	
	/**
	 * Adds one condition to those already in XMLString and returns the rebuilt knom string,
	 * keeping the previous recommendation attributes. The input is trimmed first, so a
	 * whitespace-only string counts as no previous knom. A null getAttBean adds nothing, and if no
	 * conditions remain the result is an empty string.
	 */
	public  String createKnomXMLStringToXMLKnoms(String XMLString,GetAttBean getAttBean)
	{
		StringBuffer sb=new StringBuffer();
		GetAttBean tempgetAttBean = null;
		GetAttributeInfoBean tempGetAttInfoBean = null;		
		String alreadymbeanType=null;
		String topic=null;
		String desc=null;		
		List attBeanList=new ArrayList();
		List relationattBeanList=new ArrayList();
		if(XMLString!=null) XMLString=XMLString.trim();
		if (XMLString!=null&&(!XMLString.equalsIgnoreCase("null")&& !(XMLString.equalsIgnoreCase(""))&& !(XMLString.equalsIgnoreCase(" ")))){
			//Parsed xml string and get prevous condition value	
				CustomXMLKnoms customXMLKnoms = parseCreateXMLKnomsXMLString(XMLString);
				if(customXMLKnoms!=null){
				//get all info from customXMLKnoms
				alreadymbeanType=customXMLKnoms.getMbeanType();
				topic=customXMLKnoms.getTopic();
				desc=customXMLKnoms.getRecommendation();
				// The new bean is added to the list obtained from the parsed holder, so it follows
				// all previous conditions; the first condition, and with it mbean-type, stays the
				// same unless there were none before.
				attBeanList=customXMLKnoms.getConditionArrayList();
				relationattBeanList=customXMLKnoms.getRecommendationGetAttArrayList();
			}//end of if on customXMLKnoms	
		}//end of if for  !=null	
		if(getAttBean!=null)
			attBeanList.add(getAttBean);
	
		if(attBeanList.size()>0){
			sb.append("<knom>\r\n");
			sb.append("<detect>\r\n");
			sb.append("<mbean-type>\r\n");
			//Take MbeanType from condition as in description it should be all ready for operation
			getAttBean=(GetAttBean)attBeanList.get(0);
			sb.append(getAttBean.getMbeanType());
			sb.append("</mbean-type>\r\n");
			sb.append("<condition>\r\n");
			//Putting all get attribute information in xml by looping it
			for(int i=0;i<attBeanList.size();i++){
				tempgetAttBean=(GetAttBean)attBeanList.get(i);
				sb.append("<getAttribute bean_type='"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType())+"'" +
						" operand1property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1property())+ "'"+
						" operand1propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1propertyValueType())+ "'"+
						" bean_type1="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType1())+ "'"+
						" operand2property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2property())+ "'"+
						" operand2propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2propertyValueType())+ "'"+
						" operand2Value="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2Value())+ "'"+
						"  operator="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperator())+ "'"+
						"  relation="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getRelation())+ "'"+
						"  operand1percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP1Value())+ "'"+
						"  operand2percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP2Value())+ "'"+" />\r\n");
			}//end of for	
			sb.append("</condition>\r\n");	
			//------------RElationattInfo---------
			sb.append("<recommendation_attribute>\r\n");
			//Putting all get attribute information in xml by looping it
			for(int i=0;i<relationattBeanList.size();i++){
				tempGetAttInfoBean=(GetAttributeInfoBean)relationattBeanList.get(i);
				sb.append("<getAttribute getatt_id='"+tempGetAttInfoBean.getGetatt_id()+ "'"+
						" bean_type="+"'"+tempGetAttInfoBean.getMbeanType()+ "'"+ 
						" operand1property="+"'"+tempGetAttInfoBean.getMbeanPropertyName()+ "'"+
						" operand1propertyValueType="+"'"+tempGetAttInfoBean.getMbeanPropertyDataType()+ "'"+ " />\r\n");
			}//end of for	
			sb.append("</recommendation_attribute>\r\n");
			//end of recommendation_attribute
			sb.append("</detect>\r\n");
			sb.append("</knom>");
		}//end of if for conditions size	
		return sb.toString();
	}
	
	/**
	 * Adds one recommendation attribute to a previous knom and returns the rebuilt string. Unlike
	 * the condition builders it always produces a knom: with no previous conditions, mbean-type
	 * and condition are written empty. The new attribute follows the existing ones.
	 */
	public  String createGetAttributeStringForDynamicRecemmendation(String XMLString,GetAttributeInfoBean getattBean)
	{
		StringBuffer sb=new StringBuffer();
		GetAttBean tempgetAttBean = null;
		GetAttributeInfoBean tempGetAttInfoBean = null;		
		String alreadymbeanType=null;
		String topic=null;
		String desc=null;		
		List attBeanList=new ArrayList();
		List relationattBeanList=new ArrayList();
		if(XMLString!=null && !(XMLString.equalsIgnoreCase("null"))&& !(XMLString.equalsIgnoreCase(""))&& !(XMLString.equalsIgnoreCase(" "))){
			//Parsed xml string and get prevous condition value
			CustomXMLKnoms customXMLKnoms = parseCreateXMLKnomsXMLString(XMLString);
			if(customXMLKnoms!=null){
				//get all info from customXMLKnoms
				alreadymbeanType=customXMLKnoms.getMbeanType();
				topic=customXMLKnoms.getTopic();
				desc=customXMLKnoms.getRecommendation();
				attBeanList=customXMLKnoms.getConditionArrayList();
				relationattBeanList=customXMLKnoms.getRecommendationGetAttArrayList();
			}//end of if on customXMLKnoms				
		}//end of if for  !=null	

		
		// Added after the parsed attributes, so it is written last inside
		// recommendation_attribute.
		relationattBeanList.add(getattBean);
		GetAttBean getAttBean=null;
		sb.append("<knom>\r\n");
		sb.append("<detect>\r\n");
		sb.append("<mbean-type>\r\n");
		//Take MbeanType from condition as in description it should be all ready for operation
		if(attBeanList.size()>0){
			getAttBean=(GetAttBean)attBeanList.get(0);
			sb.append(getAttBean.getMbeanType());
		}
		sb.append("</mbean-type>\r\n");
		sb.append("<condition>\r\n");
		//Putting all get attribute information in xml by looping it
		for(int i=0;i<attBeanList.size();i++){
			tempgetAttBean=(GetAttBean)attBeanList.get(i);
			
			sb.append("<getAttribute bean_type='"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType())+"'" +
					" operand1property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1property())+ "'"+
					" operand1propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand1propertyValueType())+ "'"+
					" bean_type1="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getMbeanType1())+ "'"+
					" operand2property="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2property())+ "'"+
					" operand2propertyValueType="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2propertyValueType())+ "'"+
					" operand2Value="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperand2Value())+ "'"+
					"  operator="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getOperator())+ "'"+
					"  relation="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getRelation())+ "'"+
					"  operand1percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP1Value())+ "'"+
					"  operand2percentValue="+"'"+StringEscapeUtils.escapeXml(tempgetAttBean.getPercentageOperationOnOP2Value())+ "'"+" />\r\n");
		}//end of for	
		sb.append("</condition>\r\n");	
		//start For recommendation_attribute info
		sb.append("<recommendation_attribute>\r\n");
		//Putting all get attribute information in xml by looping it
		for(int i=0;i<relationattBeanList.size();i++){
			tempGetAttInfoBean=(GetAttributeInfoBean)relationattBeanList.get(i);
			sb.append("<getAttribute getatt_id='"+tempGetAttInfoBean.getGetatt_id()+ "'"+ 
					" bean_type="+"'"+tempGetAttInfoBean.getMbeanType()+ "'"+ 
					" operand1property="+"'"+tempGetAttInfoBean.getMbeanPropertyName()+ "'"+
					" operand1propertyValueType="+"'"+tempGetAttInfoBean.getMbeanPropertyDataType()+ "'"+ " />\r\n");
		}//end of for
		sb.append("</recommendation_attribute>\r\n");
		//end of recommendation_attribute
		sb.append("</detect>\r\n");
		sb.append("</knom>");
		return sb.toString();
	}
	/**
	 * Writes a rule descriptor file at xmlPath, replacing any existing file. The elements come in
	 * fixed order: server vendor category, title, description, rule class, fix and detect bean
	 * types, jar file name, then the classpath jar list. Each value goes on its own line between
	 * its tags, written as given. Errors are printed and not rethrown.
	 */
	public  void writeRulesXML(String xmlPath,String catagory,String title,String details,String ruleClassName,String mbeantype,String mbeantypeD,String jarFileName,String jarNameString){
		OutputStreamWriter out = null;
		try {
			//Create an output stream to the XML file 
			FileOutputStream fout = new FileOutputStream(xmlPath);
			out = new OutputStreamWriter(fout, "ISO-8859-1");
			    
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<knom>\r\n");
			
			//Start of server vender catagory
			out.write("<knom-server-vender>\r\n");
			out.write(catagory);
			out.write("\r\n");
			out.write("</knom-server-vender>\r\n");
			//End of server vender catagory			

			//Start of server vender title
			out.write("<knom-title>\r\n");
			out.write(title);
			out.write("\r\n");
			out.write("</knom-title>\r\n");
			//End of vender title
			//Start of knom description
			out.write("<knom-description>\r\n");
			out.write(details);
			out.write("\r\n");
			out.write("</knom-description>\r\n");
			//End of knom description
			//Start of knom class
			out.write("<knom-class>\r\n");
			out.write(ruleClassName);
			out.write("\r\n");			
			out.write("</knom-class>\r\n");
			//End of knom class			
			//Start of knom mbeanType
			out.write("<knom-mbean-type-args-fix>\r\n");
			out.write(mbeantype);
			out.write("\r\n");			
			out.write("</knom-mbean-type-args-fix>\r\n");
			
			out.write("<knom-mbean-type-args-detect>\r\n");
			out.write(mbeantypeD);
			out.write("\r\n");			
			out.write("</knom-mbean-type-args-detect>\r\n");
			
			//Start of knom jarFileName
			out.write("<knom-jar_file_name>\r\n");
			out.write(jarFileName);
			out.write("\r\n");			
			out.write("</knom-jar_file_name>\r\n");
			//End of knom jarFileName
			//classpath jar file names
			out.write("<knom-classpath-jar_files>\r\n");
			// The comma-separated jar list becomes one element per part, each trimmed: a.jar,
			// b.jar gives the two names a.jar and b.jar. An empty list string still splits into
			// one empty part, so one empty name element is written.
			String result[]=jarNameString.split(",");				
			for (int x=0; x<result.length; x++){
				out.write("<knom-classpath-jar_file-name>\r\n");						        	
				out.write(result[x].trim());
				out.write("\r\n");			
				out.write("</knom-classpath-jar_file-name>\r\n");						        
			}
			out.write("</knom-classpath-jar_files>\r\n");
			out.write("</knom>");
			// Closing the writer flushes its buffer, so the content is complete in the file only
			// once this line runs.
			out.close();
	    } catch(IOException e) {
			System.err.println(e);
	    } finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	}
	/**
	 * Same as writeRuleToXML for rules without bean types: records strFilePath in basicpath, joins
	 * it with knomXMLFileName and passes the rest to writeRulesXMLForNonMbean.
	 */
	public  void writeRuleToXMLForNonMbean(String catagory,String title,String details,String ruleClassName,String jarFileName,String strFilePath,String knomXMLFileName ,String jarNameString){
		String message=null;
		basicpath = strFilePath;
		String filesep = System.getProperty("file.separator");
		String	xmlPath = strFilePath + filesep + knomXMLFileName;
		writeRulesXMLForNonMbean(xmlPath,catagory,title,details,ruleClassName,jarFileName,jarNameString);
	}
	/**
	 * Writes the rule descriptor without the two bean type elements; the other elements use the
	 * same names and order as writeRulesXML, so one reader can handle both layouts.
	 */
	public  void writeRulesXMLForNonMbean(String xmlPath,String catagory,String title,String details,String ruleClassName,String jarFileName,String jarNameString){
		OutputStreamWriter out = null;
		try {
			//Create an output stream to the XML file 
			FileOutputStream fout = new FileOutputStream(xmlPath);
			out = new OutputStreamWriter(fout, "ISO-8859-1");
			    
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<knom>\r\n");
			
			//Start of server vender catagory
			out.write("<knom-server-vender>\r\n");
			out.write(catagory);
			out.write("\r\n");
			out.write("</knom-server-vender>\r\n");
			//End of server vender catagory			

			//Start of server vender title
			out.write("<knom-title>\r\n");
			out.write(title);
			out.write("\r\n");
			out.write("</knom-title>\r\n");
			//End of vender title
			//Start of knom description
			out.write("<knom-description>\r\n");
			out.write(details);
			out.write("\r\n");
			out.write("</knom-description>\r\n");
			//End of knom description
			//Start of knom class
			out.write("<knom-class>\r\n");
			out.write(ruleClassName);
			out.write("\r\n");			
			out.write("</knom-class>\r\n");
			//End of knom class			
			
			
			
			//Start of knom jarFileName
			out.write("<knom-jar_file_name>\r\n");
			out.write(jarFileName);
			out.write("\r\n");			
			out.write("</knom-jar_file_name>\r\n");
			//End of knom jarFileName
			out.write("<knom-classpath-jar_files>\r\n");			
			// A blank jar list writes the wrapper with no child elements, where writeRulesXML
			// would write one empty name.
			if(jarNameString.trim().length()!=0){
				String result[]=jarNameString.split(",");			
				for (int x=0; x<result.length; x++){
					out.write("<knom-classpath-jar_file-name>\r\n");						        	
					out.write(result[x].trim());
					out.write("\r\n");			
					out.write("</knom-classpath-jar_file-name>\r\n");						        
				}
			}
			out.write("</knom-classpath-jar_files>\r\n");
			
			out.write("</knom>");
				
			out.close();
	    } catch(IOException e) {
			System.err.println(e);
	    } finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	}
	/**
	 * Maps an operator code to readable words, ignoring case: gt gives greater than, lteq gives
	 * less than or equal, notc gives not contains. Any other code returns null, which
	 * getReadibleKnomCondition handles for Boolean properties by leaving the words out.
	 */
	public String getReadableOperator(String op){
		String readableOp=null;
		if(op.equalsIgnoreCase("eq")){
			readableOp="equal";
			}
		else if(op.equalsIgnoreCase("lt")){
			readableOp="less than";
			}
		else if(op.equalsIgnoreCase("lteq")){
			readableOp="less than or equal";
			}
		else if(op.equalsIgnoreCase("neq")){
			readableOp="not equal";
			}
		else if(op.equalsIgnoreCase("gt")){
			readableOp="greater than";
			}
		else if(op.equalsIgnoreCase("gteq")){
			readableOp="greater than or equal";
			}
		else if(op.equalsIgnoreCase("not")){
			readableOp="not";
		}//Operators for collection and set values
		else if(op.equalsIgnoreCase("contains")){
			readableOp="contains";
		}
		else if(op.equalsIgnoreCase("notc")){
			readableOp="not contains";
		}
		return readableOp;
	}
	//Builds a readable text of all knom conditions
	public String getReadibleKnomCondition(List attBeanList)
	{
		String indknomsconditions="";
		//Operand 1 and 2 information
		String b1type=null;
		String b2type=null;
		String operand1Prop=null;
		String operand2Prop=null;
		String operand2Val=null;
		String op=null;
		String real=null;
		//End fo Operand 1 and 2 information
		
		GetAttBean tempgetAttBean = null;
		//Now get all parameters from list of condition and make string of each	
		for(int i=0;i<attBeanList.size();i++){
			tempgetAttBean=(GetAttBean)attBeanList.get(i);
			
			//Operand 1 and 2 information
			b1type=tempgetAttBean.getMbeanType();
			b2type=tempgetAttBean.getMbeanType1();
			operand1Prop=tempgetAttBean.getOperand1property();
			operand2Prop=tempgetAttBean.getOperand2property();
			operand2Val=tempgetAttBean.getOperand2Value();
			op=tempgetAttBean.getOperator();
			real=tempgetAttBean.getRelation();
			String operent1percent=tempgetAttBean.getPercentageOperationOnOP1Value();
			String operent2percent=tempgetAttBean.getPercentageOperationOnOP2Value();
			boolean percen1Flag=false;
			boolean percen2Flag=false;
			// A percentage counts as present unless it is the text null or empty, in any case; a
			// null reference also counts as present, because both negated tests then hold.
			if(!(operent1percent!=null && operent1percent.equalsIgnoreCase("null")) && !(operent1percent!=null && operent1percent.equalsIgnoreCase(""))){
				percen1Flag=true;
			}
			if(!(operent2percent!=null && operent2percent.equalsIgnoreCase("null")) && !(operent2percent!=null && operent2percent.equalsIgnoreCase(""))){
				percen2Flag=true;
			}
			//End fo Operand 1 and 2 information	
			
			//Boolean properties are shown with the operator only, without a second operand
			if(tempgetAttBean.getOperand1propertyValueType()!=null && tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.Boolean")){
				// Only the first condition lacks the </br> prefix, so the result begins directly
				// with its relation.
				if(i==0){
					if(getReadableOperator(op)==null ||(getReadableOperator(op)!=null && getReadableOperator(op).equalsIgnoreCase("")) || (getReadableOperator(op)!=null && getReadableOperator(op).equalsIgnoreCase("null"))){	
						// Relation AND, bean T, property P and an unknown operator give AND  (T.P
						// ) with two spaces; with operator not the next branch gives AND not(T.P
						// ).
						indknomsconditions+=real+" "+" ("+b1type+"."+operand1Prop+" )" ;
					}else{
						indknomsconditions+=real+" "+getReadableOperator(op)+"("+b1type+"."+operand1Prop+" )" ;
					}
				}else{
					if(getReadableOperator(op)==null ||(getReadableOperator(op)!=null && getReadableOperator(op).equalsIgnoreCase("")) ||(getReadableOperator(op)!=null && getReadableOperator(op).equalsIgnoreCase("null"))){
						indknomsconditions+="</br>" +real+" "+" ("+b1type+"."+operand1Prop+" "+")" ;
					}else{
						indknomsconditions+= "</br>" +real+" "+getReadableOperator(op)+" ("+b1type+"."+operand1Prop+" "+")" ;
					}	
				}	
			}else{
				//Compare with operand2 value when present, otherwise with the second bean property
				if(i==0){
					// Relation AND, bean T, property P, type java.lang.Integer, first percentage
					// 50, second percentage the text null, operator gt and operand2Value 10: the
					// first part is AND (T.P*50/100 and the second is greater than 10), giving AND
					// (T.P*50/100 greater than 10).
					if(operand2Val!=null && !operand2Val.equalsIgnoreCase("") && !operand2Val.equalsIgnoreCase("null")){
						if(percen1Flag && tempgetAttBean.getOperand1propertyValueType()!=null && (!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+=real+" ("+b1type+"."+operand1Prop+"*"+operent1percent+"/100"+" ";
						}else{
							indknomsconditions+=real+" ("+b1type+"."+operand1Prop+" ";
						}	
						// The second percentage is also gated on the first operand's value type,
						// since no type for operand two is consulted.
						if(percen2Flag && tempgetAttBean.getOperand1propertyValueType()!=null && (!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+=""+getReadableOperator(op)+" "+operand2Val+"*"+operent2percent+"/100" +")";
						}else{
							indknomsconditions+=""+getReadableOperator(op)+" "+operand2Val+")";
						}
					}else{
					
						if(percen1Flag && tempgetAttBean.getOperand1propertyValueType()!=null && (!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+=real+" ("+b1type+"."+operand1Prop+"*"+operent1percent+"/100"+" ";
						}else{
							indknomsconditions+=real+" ("+b1type+"."+operand1Prop+" ";
						}	
					
						// With no literal value the right side is the second bean and its
						// property, for example greater than U.Q) for bean U and property Q.
						if(percen2Flag && tempgetAttBean.getOperand1propertyValueType()!=null &&(!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+=""+getReadableOperator(op)+" "+b2type+"."+operand2Prop+"*"+operent2percent+"/100"+")";
						}else{
							indknomsconditions+=""+getReadableOperator(op)+" "+b2type+"."+operand2Prop+")";
						}
					}	
				}else{
					// Later conditions repeat the same four cases with </br> before the relation,
					// so a second condition appends text such as </br>OR (T.R less than 5).
					if(operand2Val!=null && !operand2Val.equalsIgnoreCase("") && !operand2Val.equalsIgnoreCase("null")){	
						if(percen1Flag && tempgetAttBean.getOperand1propertyValueType()!=null && (!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+="</br>" +real+" ("+b1type+"."+operand1Prop+"*"+operent1percent+"/100"+" ";
						}else{
							indknomsconditions+= "</br>" +real+" ("+b1type+"."+operand1Prop+" ";
						}	
						if(percen2Flag && tempgetAttBean.getOperand1propertyValueType()!=null && (!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+= "" +getReadableOperator(op)+" "+operand2Val+"*"+operent2percent+"/100" +")";
						}else{
							indknomsconditions+= "" +getReadableOperator(op)+" "+operand2Val+")";
						}
					}else{
						if(percen1Flag && tempgetAttBean.getOperand1propertyValueType()!=null && (!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+="</br>" +real+" ("+b1type+"."+operand1Prop+"*"+operent1percent+"/100"+" ";
						}else{
							indknomsconditions+= "</br>" +real+" ("+b1type+"."+operand1Prop+" ";
						}	
						if(percen2Flag && tempgetAttBean.getOperand1propertyValueType()!=null && (!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
							indknomsconditions+= "" +getReadableOperator(op)+" "+b2type+"."+operand2Prop+"*"+operent2percent+"/100" +")";
						}else{
							indknomsconditions+= "" +getReadableOperator(op)+" "+b2type+"."+operand2Prop+")";
						}
					}	
				}
			}//end of if on if property value type is Boolean or not
		}
		return indknomsconditions;
	}
	/**
	 * Parses a knom string and returns the distinct bean types named by its conditions, both
	 * bean_type and bean_type1, trimmed and sorted: types B, A, B give A, B. The text null in any
	 * case is skipped, but an empty type from a missing attribute is kept. The input must parse
	 * into a knom with a detect element for its condition list to be read.
	 */
	public Vector getMBeanTypeFromKnomCOnditionForRecommendation(String knomXMLString)
	{
		Vector v_mbeanType=new Vector();
		// TreeSet drops duplicates and sorts by natural string order, which is case-sensitive, so
		// Server and server both appear.
		Set typeSet=new TreeSet();
		if(knomXMLString!=null && !(knomXMLString.equalsIgnoreCase("null"))&& !(knomXMLString.equalsIgnoreCase(""))&& !(knomXMLString.equalsIgnoreCase(" "))){
			//Parsed xml string and get prevous condition value
			CustomXMLKnoms customXMLKnoms = parseCreateXMLKnomsXMLString(knomXMLString);
			List attBeanList = (customXMLKnoms==null) ? new ArrayList() : customXMLKnoms.getConditionArrayList();

			//Operand 1 and 2 information
			GetAttBean tempgetAttBean = null;
			for(int i=0;i<attBeanList.size();i++){
				tempgetAttBean=(GetAttBean)attBeanList.get(i);
				// The combined test reduces to: not null and not the text null in any letter case.
				if(tempgetAttBean.getMbeanType()!=null && !(tempgetAttBean.getMbeanType()==null ||(tempgetAttBean.getMbeanType().equalsIgnoreCase("null")))){
					typeSet.add(tempgetAttBean.getMbeanType().trim());
				}
				if(tempgetAttBean.getMbeanType1()!=null && !(tempgetAttBean.getMbeanType1()==null ||(tempgetAttBean.getMbeanType1().equalsIgnoreCase("null")))){
					typeSet.add(tempgetAttBean.getMbeanType1().trim());
				}
			}//end of for		
		}		
		// Null or blank input skips parsing and returns an empty vector.
		v_mbeanType.addAll(typeSet);
		return v_mbeanType; 
	}
	/**
	 * Empty entry point; running the class directly does nothing.
	 */
	public static void main(String[] args){
	}
}//end of CreateKnomXML class
