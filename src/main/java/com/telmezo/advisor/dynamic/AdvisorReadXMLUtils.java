/*
 * Loads rule and check definitions from files under an install directory and turns each XML entry
 * into a rule or check object. Every public method follows the same path. It builds a file path,
 * returns an empty list if the file is absent, and reads the file, decrypting the encrypted
 * variants with PWBDecryption.doIt and a fixed password array. It then parses the text with a DOM
 * builder that has external entities and external DTD loading switched off, walks each container
 * element, and copies the attributes of every child entry into a new AdvisorRule, CustomCheck or
 * CustomGeneralCheck. No state is shared between calls: each method builds and returns its own
 * list, and checked read or parse failures are logged rather than thrown.
 */
package com.telmezo.advisor.dynamic;

import com.telmezo.advisor.PWBDecryption;
import com.telmezo.advisor.checks.CustomCheck;
import com.telmezo.advisor.checks.CustomGeneralCheck;
import com.telmezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no fields, so one instance can serve any number of calls in any order, and each call reads
 * its file from disk again.
 */
public class AdvisorReadXMLUtils {

	/**
	 * Reads the encrypted rule file from misc/rde under the home system property and returns one
	 * AdvisorRule per advisor-rule element inside an advisor-rules element. If that property is
	 * unset, string concatenation turns the null into text, giving a path such as
	 * null/misc/rde/AdvisorRule.enc on a slash-separated system. The method then returns an empty
	 * list when that file does not exist.
	 */
	public  List readAdvisorEmbeddedRuleXML() {
		List dataList = new ArrayList();
		String ADVISOR_RULES = "advisor-rules";
		String ADVISOR_RULE = "advisor-rule";
		String NO = "no";
		// These attribute names are read from each advisor-rule element, in the same order as the
		// AdvisorRule constructor arguments they feed.
		String TYPE = "type";
		String TOPIC = "topic";
		String BTYPE = "btype";
		String BNAME = "bname";
		String COMPARE_NUMBER = "compare-number";
		String SERVER_NAME_ID = "server_name_id";
		String NAME = "name";
		String RULE_FILE_NAME = "filename";
		// Passed to PWBDecryption.doIt together with the raw file bytes; the same array is used by
		// every method here that decrypts.
		char password[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		byte input[] = null;
		String returnedXML = null;
		// Joining with the platform separator keeps the built path valid on both slash and
		// backslash systems.
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")
				+ filesep + "misc" + filesep+ "rde";
		String fileName = "AdvisorRule.enc";
		String filepath = fileLocaldir + filesep + fileName;
		File file = new File(filepath);
		// When the file is absent nothing is read or logged and the empty list is returned
		// directly.
		if (file.exists()) {
			
			FileInputStream fis = null;
			try {

				fis = new FileInputStream(filepath);
				// The buffer is sized from the stream's available count and filled with one read
				// call before the whole array goes to decryption.
				input = new byte[fis.available()];
				fis.read(input);
				// Decryption yields the XML as a String, so it is parsed below through a character
				// reader rather than from the file stream, and any encoding declaration inside the
				// XML has no effect on how characters are decoded.
				returnedXML = PWBDecryption.doIt(password, input);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// setFeature throws ParserConfigurationException when the parser does not
				// recognise a feature name; that lands in the catch below and leaves the list
				// empty.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(returnedXML));
				// A malformed document raises SAXException here, before the loop starts, so no
				// rules are added for it and the logged error leads to an empty result.
				Document doc = docBuilder.parse(inStream);
				 // normalize text representation
			    doc.getDocumentElement ().normalize ();

			    // Collects every advisor-rules element anywhere in the document, in document
			    // order, not only the root element.
			    NodeList elementList = doc.getElementsByTagName("advisor-rules");
			  for(int s=0; s<elementList.getLength() ; s++){


		            Node elementNode = elementList.item(s);
		            // Items from getElementsByTagName are elements, so this test passes for each
		            // one and guards the cast that follows.
		            if(elementNode.getNodeType() == Node.ELEMENT_NODE){


		                  Element element = (Element)elementNode;
		                  // getElementsByTagName searches all descendants, so a rule inside nested
		                  // containers is added once per enclosing container. For example, an
		                  // inner advisor-rules holding 2 rules inside an outer one yields 4
		                  // entries.
		                  NodeList entryList = element.getElementsByTagName("advisor-rule");
		                  int totalServers= entryList.getLength();
		                  for(int serverCount = 0; serverCount < entryList.getLength() ; serverCount++){
		                  Node serverNode = entryList.item(serverCount);
		                  if(serverNode.getNodeType() == Node.ELEMENT_NODE){


		                        Element serverElement = (Element)serverNode;
		                        
		                    
		                        // getAttribute returns an empty string for an absent attribute, so
		                        // a missing field reaches AdvisorRule as empty text rather than
		                        // null. These values are not trimmed, unlike those in the
		                        // custom-check readers.
		                        String type=serverElement.getAttribute(TYPE);
		                        String topic=serverElement.getAttribute(TOPIC);
		                        String btype=serverElement.getAttribute(BTYPE);
		                        String bname=serverElement.getAttribute(BNAME);
		                        String compareNo = serverElement.getAttribute(COMPARE_NUMBER);
		                        String serverNameId = serverElement.getAttribute(SERVER_NAME_ID);
		                        String name = serverElement.getAttribute(NAME);
		                        String filename = serverElement.getAttribute(RULE_FILE_NAME);
		       
		                        // Arguments are positional, so this order must stay aligned with
		                        // the AdvisorRule constructor; entries with missing attributes are
		                        // still added.
		                        dataList.add(new AdvisorRule( type, topic, btype, bname, compareNo, serverNameId, name, filename));
		            }//end of if clause
		                         }//end of for loop with servers

		                  }//end of if clause

		  }


			}

			catch (FileNotFoundException e) {
				// Reached when the file exists but cannot be opened, for example when the path
				// names a directory. It is logged with a level argument of 4, while the other
				// failures use the single-argument form.
				Log.logMessage(
						"Advisor Knowledge  not found "
								+ e.getMessage(), Log.FATAL);
			} catch (IOException e) {
				Log.logMessage("Advisor Knowledge IO " + e.getMessage());

			} catch (ParserConfigurationException e) {
				Log.logMessage("Advisor Knowledge  " + e.getMessage());
			}catch (SAXException e) {
				Log.logMessage("Advisor Knowledge  " + e.getMessage());
			}
			
			finally {               
                // fis stays null if the FileInputStream constructor failed, so close is only tried
                // on a stream that was opened. A close failure is printed and swallowed, so it
                // cannot replace the returned list.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		}

		return dataList;
	}

	/**
	 * Takes the directory as an argument instead of deriving it from system properties, always
	 * joins with a forward slash, and accepts either an encrypted or a plain rule file. It catches
	 * every Exception, including runtime ones from decryption or a constructor, so callers always
	 * get a list back. That list is empty, or holds the rules added before a failure.
	 */
	public List<AdvisorRule> readAdvisorEmbeddedRuleXML(String path) {
		List<AdvisorRule> dataList = new ArrayList<AdvisorRule>();
		String TYPE = "type";
		String TOPIC = "topic";
		String BTYPE = "btype";
		String BNAME = "bname";
		String COMPARE_NUMBER = "compare-number";
		String SERVER_NAME_ID = "server_name_id";
		String NAME = "name";
		String RULE_FILE_NAME = "filename";
		char password[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		byte input[] = null;
		String returnedXML = null;

		// prefer the encrypted rule file, fall back to the plain XML one
		File file = new File(path+ "/" + "AdvisorRule.enc");
		// AdvisorRule.xml is tried only when AdvisorRule.enc is absent; if both exist, the plain
		// file is ignored.
		if(!file.exists()){
		  file = new File(path+ "/" + "AdvisorRule.xml");
		}
		
		if (file.exists()) {
			
			FileInputStream fis = null;
			try {

				fis = new FileInputStream(file);
				input = new byte[fis.available()];
				fis.read(input);
				// The branch is chosen by file name: dir/AdvisorRule.enc has its bytes decrypted,
				// while dir/AdvisorRule.xml has its bytes used as they are.
				if(file.getName().endsWith("enc")){
				  returnedXML = PWBDecryption.doIt(password, input);
				}else{
				  // Converts the bytes with the platform default charset, so how non-ASCII content
				  // in the plain file is read depends on the JVM's default encoding.
				  returnedXML = new String(input);
				}
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(returnedXML));
				Document doc = docBuilder.parse(inStream);
				
				 // normalize text representation
			    doc.getDocumentElement ().normalize ();

			    // Uses the same container and entry names as the no-argument reader, so both
			    // produce the same AdvisorRule list from the same XML text.
			    NodeList elementList = doc.getElementsByTagName("advisor-rules");
			  for(int s=0; s<elementList.getLength() ; s++){


		            Node elementNode = elementList.item(s);
		            if(elementNode.getNodeType() == Node.ELEMENT_NODE){


		                  Element element = (Element)elementNode;
		                  NodeList entryList = element.getElementsByTagName("advisor-rule");
		                  for(int serverCount = 0; serverCount < entryList.getLength() ; serverCount++){
		                  Node serverNode = entryList.item(serverCount);
		                  if(serverNode.getNodeType() == Node.ELEMENT_NODE){


		                        Element serverElement = (Element)serverNode;
		                        
		                    
		                        String type=serverElement.getAttribute(TYPE);
		                        String topic=serverElement.getAttribute(TOPIC);
		                        String btype=serverElement.getAttribute(BTYPE);
		                        String bname=serverElement.getAttribute(BNAME);
		                        String compareNo = serverElement.getAttribute(COMPARE_NUMBER);
		                        String serverNameId = serverElement.getAttribute(SERVER_NAME_ID);
		                        String name = serverElement.getAttribute(NAME);
		                        String filename = serverElement.getAttribute(RULE_FILE_NAME);
		       
		                        // Same attribute-to-constructor mapping as the no-argument reader,
		                        // with untrimmed values.
		                        dataList.add(new AdvisorRule( type, topic, btype, bname, compareNo, serverNameId, name, filename));
		            }//end of if clause
		                         }//end of for loop with servers

		                  }//end of if clause

		  }


			}

			catch (Exception e) {
				// Logs only the exception message. A failure before or during parsing returns the
				// empty list, while one inside the loop returns the rules collected up to that
				// point.
				Log.logMessage("Advisor Knowledge  " + e.getMessage());
				
			}
			
			finally {               
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		}
		return dataList;
	}

	/**
	 * Reads the plain Check.xml from user_lib under the home system property, without decryption,
	 * and returns one CustomCheck per custom-check element inside a custom-checks element,
	 * trimming each attribute value.
	 */
	public List readAdvisorCustomMBeanKnowledgeXML() {	
		List dataList = new ArrayList();
		String ADVISOR_RULES = "custom-checks";
		String ADVISOR_RULE = "custom-check";
		// XML names are case-sensitive, so check-Name with its capital N and check_jar_name with
		// its underscore must match the file exactly.
		String NAME = "check-Name";
		String knowledgeTopicName = "check-topic";
		// Starts as an attribute name, but the loop overwrites it with each entry's class name.
		String knowledgeClassName = "check-class";
		String RuleMBeanTypeName = "check-MBeanType";
		String RuleJarFileName = "check_jar_name";

		char password[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		byte input[] = null;
		String returnedXML = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")
				+ filesep+ "user_lib";
		
		String fileName = "Check.xml";
		String filepath = fileLocaldir + filesep+ fileName;
		File file = new File(filepath);
		if (file.exists()) {
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filepath);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();				
				// Parsing the byte stream directly lets the parser take the character encoding
				// from the document itself, unlike the decrypting readers, which parse an already
				// decoded String.
				Document doc = docBuilder.parse(fis);	
			    doc.getDocumentElement ().normalize ();
			    // The container and entry names come from the locals above, and they are the same
			    // in every custom-check reader.
			    NodeList elementList = doc.getElementsByTagName(ADVISOR_RULES);
			  for(int s=0; s<elementList.getLength() ; s++){
		            Node elementNode = elementList.item(s);
		            if(elementNode.getNodeType() == Node.ELEMENT_NODE){
		                Element element = (Element)elementNode;
		                NodeList entryList = element.getElementsByTagName(ADVISOR_RULE);
		                int totalServers= entryList.getLength();
		                for(int serverCount = 0; serverCount < entryList.getLength() ; serverCount++){
		                    Node serverNode = entryList.item(serverCount);
		                    if(serverNode.getNodeType() == Node.ELEMENT_NODE){
		                        Element serverElement = (Element)serverNode;
		                        String topic = serverElement.getAttribute(knowledgeTopicName);
		                        // trim removes surrounding whitespace, so an attribute written as
		                        // " Memory " becomes "Memory". A missing attribute comes back as
		                        // an empty string, so trim has a string to work on.
		                        topic =topic.trim();
		                        String btype = serverElement.getAttribute(RuleMBeanTypeName);
		                        btype =btype.trim();
		                        // The literal key is needed because knowledgeClassName is
		                        // reassigned on the next line. Using the variable as the key
		                        // would, from the second entry on, look up an attribute named
		                        // after the previous class, such as com.x.MyCheck, and get an
		                        // empty string.
		                        knowledgeClassName = serverElement.getAttribute("check-class");
		                        knowledgeClassName =knowledgeClassName.trim();
		                       
		                        String name = serverElement.getAttribute(NAME);
		                        name =name.trim();
		                        String filename = serverElement.getAttribute(RuleJarFileName);
		                        filename =filename.trim();
		                        	                        	
		                        // CustomCheck takes the name first and the MBean type fourth, an
		                        // order that differs from the order the attributes are read in.
		                        dataList.add(new CustomCheck(name, topic, knowledgeClassName, btype, filename));
		                    }
		                }
		            }
			  }				 
			}
			catch (FileNotFoundException e) {
				// Reached when the existing path cannot be opened; uses level argument 4, matching
				// the other readers' not-found logging.
				Log.logMessage(
						"Knowledge not found "
								+ e.getMessage(), Log.FATAL);
			} catch (IOException e) {
				// IO and configuration failures go to the internal log with a level argument of 0,
				// while parse errors use logMessage with that same level.
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);

			} catch (ParserConfigurationException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);
			}catch (SAXException e) {
				Log.logMessage("Knowledge  " + e.getMessage(),Log.DEBUG);
			}
			
			finally {               
                // Closing in finally releases the file handle on both the success and the
                // logged-failure paths.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		  }
		return dataList;
		}

	/**
	 * Same flow, element format and trimming as the advisor custom MBean reader; the only
	 * difference is the file it reads.
	 */
	public List readDetectorCustomMBeanKnowledgeXML() {	
		List dataList = new ArrayList();
		String ADVISOR_RULES = "custom-checks";
		String ADVISOR_RULE = "custom-check";
		String NAME = "check-Name";
		String knowledgeTopicName = "check-topic";
		String knowledgeClassName = "check-class";
		String RuleMBeanTypeName = "check-MBeanType";
		String RuleJarFileName = "check_jar_name";

		char password[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		byte input[] = null;
		String returnedXML = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")
				+ filesep+ "user_lib";
		
		// Read from the same user_lib directory as Check.xml, so the advisor and detector lists
		// stay separate only because their file names differ.
		String fileName = "DetectorCheck.xml";
		String filepath = fileLocaldir + filesep+ fileName;
		File file = new File(filepath);
		if (file.exists()) {
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filepath);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();				
				Document doc = docBuilder.parse(fis);	
			    doc.getDocumentElement ().normalize ();
			    NodeList elementList = doc.getElementsByTagName(ADVISOR_RULES);
			  for(int s=0; s<elementList.getLength() ; s++){
		            Node elementNode = elementList.item(s);
		            if(elementNode.getNodeType() == Node.ELEMENT_NODE){
		                Element element = (Element)elementNode;
		                NodeList entryList = element.getElementsByTagName(ADVISOR_RULE);
		                int totalServers= entryList.getLength();
		                for(int serverCount = 0; serverCount < entryList.getLength() ; serverCount++){
		                    Node serverNode = entryList.item(serverCount);
		                    if(serverNode.getNodeType() == Node.ELEMENT_NODE){
		                        Element serverElement = (Element)serverNode;
		                        String topic = serverElement.getAttribute(knowledgeTopicName);
		                        topic =topic.trim();
		                        String btype = serverElement.getAttribute(RuleMBeanTypeName);
		                        btype =btype.trim();
		                        // Uses the literal key for the same reason as the advisor reader:
		                        // knowledgeClassName holds the previous entry's class once the
		                        // loop has run once.
		                        knowledgeClassName = serverElement.getAttribute("check-class");
		                        knowledgeClassName =knowledgeClassName.trim();
		                       
		                        String name = serverElement.getAttribute(NAME);
		                        name =name.trim();
		                        String filename = serverElement.getAttribute(RuleJarFileName);
		                        filename =filename.trim();
		                        // Appended in document order; duplicate entries in the file
		                        // produce duplicate CustomCheck objects, since nothing is
		                        // deduplicated.
		                        dataList.add(new CustomCheck(name, topic, knowledgeClassName, btype, filename));
		                    }
		                }
		            }
			  }				 
			}

			catch (FileNotFoundException e) {
				Log.logMessage(
						"Knowledge not found "
								+ e.getMessage(), Log.FATAL);
			} catch (IOException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);

			} catch (ParserConfigurationException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);
			}catch (SAXException e) {
				Log.logMessage("Knowledge  " + e.getMessage(),Log.DEBUG);
			}
			finally {               
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		  }
		return dataList;
		}
	
	
	/**
	 * Reads AdvisorGeneralChecks.xml from user_lib and builds CustomGeneralCheck objects. These
	 * carry no MBean type, so no check-MBeanType attribute is read even if the file has one.
	 */
	public List readAdvisorNonMbeanCustomKnowledgeXML() {	
		List dataList = new ArrayList();
		String ADVISOR_RULES = "custom-checks";
		String ADVISOR_RULE = "custom-check";
		String NAME = "check-Name";
		String knowledgeTopicName = "check-topic";
		String knowledgeClassName = "check-class";
		String RuleJarFileName = "check_jar_name";

		char password[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		byte input[] = null;
		String returnedXML = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")
				+ filesep+ "user_lib";
		
		String fileName = "AdvisorGeneralChecks.xml";
		String filepath = fileLocaldir + filesep+ fileName;
		File file = new File(filepath);
		if (file.exists()) {
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filepath);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();				
				Document doc = docBuilder.parse(fis);	
			    doc.getDocumentElement ().normalize ();
			    // Uses the same custom-checks and custom-check element names as the MBean check
			    // files, so both kinds of file share one layout apart from the MBean type
			    // attribute.
			    NodeList elementList = doc.getElementsByTagName(ADVISOR_RULES);
			  for(int s=0; s<elementList.getLength() ; s++){
		            Node elementNode = elementList.item(s);
		            if(elementNode.getNodeType() == Node.ELEMENT_NODE){
		                Element element = (Element)elementNode;
		                NodeList entryList = element.getElementsByTagName(ADVISOR_RULE);
		                int totalServers= entryList.getLength();
		                for(int serverCount = 0; serverCount < entryList.getLength() ; serverCount++){
		                    Node serverNode = entryList.item(serverCount);
		                    if(serverNode.getNodeType() == Node.ELEMENT_NODE){
		                        Element serverElement = (Element)serverNode;		                             	                 
		                        // Here the name is read first, but the constructor's parameter
		                        // order, not the read order, decides which field each value fills.
		                        String name = serverElement.getAttribute(NAME);
		                        name =name.trim();
		                        String topic = serverElement.getAttribute(knowledgeTopicName);
		                        topic =topic.trim();
		                    
		                        knowledgeClassName = serverElement.getAttribute("check-class");
		                        knowledgeClassName =knowledgeClassName.trim();
		                       
		                        String filename = serverElement.getAttribute(RuleJarFileName);
		                        filename =filename.trim();
		                        	                        	
		                        // Constructor order is name, topic, class name, then jar file
		                        // name.
		                        dataList.add(new CustomGeneralCheck(name, topic, knowledgeClassName,filename));
		                    }
		                }
		            }
			  }				 
			}

			catch (FileNotFoundException e) {
				Log.logMessage(
						"Knowledge not found "
								+ e.getMessage(), Log.FATAL);
			} catch (IOException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);

			} catch (ParserConfigurationException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);
			}catch (SAXException e) {
				Log.logMessage("Knowledge  " + e.getMessage(),Log.DEBUG);
			}
			finally {               
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		  }
		return dataList;
		}

	/**
	 * Detector counterpart of the advisor general-check reader. It reads
	 * DetectorGeneralChecks.xml, and its parsing, trimming and mapping are identical.
	 */
	public List readDetectorNonMbeanCustomKnowledgeXML() {	
		List dataList = new ArrayList();
		String ADVISOR_RULES = "custom-checks";
		String ADVISOR_RULE = "custom-check";
		String NAME = "check-Name";
		String knowledgeTopicName = "check-topic";
		String knowledgeClassName = "check-class";
		String RuleJarFileName = "check_jar_name";

		char password[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		byte input[] = null;
		String returnedXML = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")
				+ filesep+ "user_lib";
		
		String fileName = "DetectorGeneralChecks.xml";
		String filepath = fileLocaldir + filesep+ fileName;
		File file = new File(filepath);
		if (file.exists()) {
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filepath);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();				
				Document doc = docBuilder.parse(fis);	
			    doc.getDocumentElement ().normalize ();
			    NodeList elementList = doc.getElementsByTagName(ADVISOR_RULES);
			  for(int s=0; s<elementList.getLength() ; s++){
		            Node elementNode = elementList.item(s);
		            if(elementNode.getNodeType() == Node.ELEMENT_NODE){
		                Element element = (Element)elementNode;
		                NodeList entryList = element.getElementsByTagName(ADVISOR_RULE);
		                int totalServers= entryList.getLength();
		                for(int serverCount = 0; serverCount < entryList.getLength() ; serverCount++){
		                    Node serverNode = entryList.item(serverCount);
		                    if(serverNode.getNodeType() == Node.ELEMENT_NODE){
		                        Element serverElement = (Element)serverNode;		                             	                 
		                        String name = serverElement.getAttribute(NAME);
		                        name =name.trim();
		                        String topic = serverElement.getAttribute(knowledgeTopicName);
		                        topic =topic.trim();
		                    
		                        knowledgeClassName = serverElement.getAttribute("check-class");
		                        knowledgeClassName =knowledgeClassName.trim();
		                       
		                        String filename = serverElement.getAttribute(RuleJarFileName);
		                        filename =filename.trim();
		                        	                        	
		                        // Entries are added even when attributes are missing, carrying
		                        // empty strings; nothing is validated or skipped.
		                        dataList.add(new CustomGeneralCheck(name, topic, knowledgeClassName,filename));
		                    }
		                }
		            }
			  }				 
			}
			catch (FileNotFoundException e) {
				Log.logMessage(
						"Knowledge not found "
								+ e.getMessage(), Log.FATAL);
			} catch (IOException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);

			} catch (ParserConfigurationException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);
			}catch (SAXException e) {
				Log.logMessage("Knowledge  " + e.getMessage(),Log.DEBUG);
			}
			finally {               
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		  }
		return dataList;
		}

	
	/**
	 * Reads the encrypted applicator.enc from user_lib and decrypts it as the embedded rule reader
	 * does. It then maps its custom-check entries to CustomCheck objects with trimmed attributes,
	 * exactly as the plain Check.xml reader does.
	 */
	public List readApplicatorXML() {	
		List dataList = new ArrayList();
		String ADVISOR_RULES = "custom-checks";
		String ADVISOR_RULE = "custom-check";
		String NAME = "check-Name";
		String knowledgeTopicName = "check-topic";
		String knowledgeClassName = "check-class";
		String RuleMBeanTypeName = "check-MBeanType";
		String RuleJarFileName = "check_jar_name";

		char password[] = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		byte input[] = null;
		String returnedXML = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")
				+ filesep+ "user_lib";
		
		String fileName = "applicator.enc";
		String filepath = fileLocaldir + filesep+ fileName;
		File file = new File(filepath);
		String returned = null;
		if (file.exists()) {
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filepath);
				// An existing but empty file still gets here, so decryption receives a zero-length
				// array rather than being skipped.
				input = new byte[fis.available()];
				fis.read(input);
				// The result is a String, which is why the XML is wrapped in a StringReader below
				// instead of being parsed from fis.
				returnedXML = PWBDecryption.doIt(password, input);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(returnedXML));
				// Decrypted text that is not well-formed XML raises SAXException, which is logged
				// below and yields an empty list.
				Document doc = docBuilder.parse(inStream);
				
			    doc.getDocumentElement ().normalize ();
			    NodeList elementList = doc.getElementsByTagName(ADVISOR_RULES);
			  for(int s=0; s<elementList.getLength() ; s++){
		            Node elementNode = elementList.item(s);
		            if(elementNode.getNodeType() == Node.ELEMENT_NODE){
		                Element element = (Element)elementNode;
		                NodeList entryList = element.getElementsByTagName(ADVISOR_RULE);
		                int totalServers= entryList.getLength();
		                for(int serverCount = 0; serverCount < entryList.getLength() ; serverCount++){
		                    Node serverNode = entryList.item(serverCount);
		                    if(serverNode.getNodeType() == Node.ELEMENT_NODE){
		                        Element serverElement = (Element)serverNode;
		                        String topic = serverElement.getAttribute(knowledgeTopicName);
		                        topic =topic.trim();
		                        String btype = serverElement.getAttribute(RuleMBeanTypeName);
		                        btype =btype.trim();
		                        // Literal key again, because knowledgeClassName is overwritten
		                        // with the class value on the next line.
		                        knowledgeClassName = serverElement.getAttribute("check-class");
		                        knowledgeClassName =knowledgeClassName.trim();
		                       
		                        String name = serverElement.getAttribute(NAME);
		                        name =name.trim();
		                        String filename = serverElement.getAttribute(RuleJarFileName);
		                        filename =filename.trim();
		                        	                        	
		                        // Same argument order as the plain CustomCheck readers, so the
		                        // same entry yields the same object whichever file it came from.
		                        dataList.add(new CustomCheck(name, topic, knowledgeClassName, btype, filename));
		                    }
		                }
		            }
			  }				 
			}

			catch (FileNotFoundException e) {
				// Logged with level argument 4, as in the other readers, when the existing path
				// cannot be opened.
				Log.logMessage(
						"Knowledge not found "
								+ e.getMessage(), Log.FATAL);
			} catch (IOException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);

			} catch (ParserConfigurationException e) {
				Log.logInternalMessage("Knowledge  " + e.getMessage(),0);
			}catch (SAXException e) {
				Log.logMessage("Knowledge  " + e.getMessage(),Log.DEBUG);
			}
			
			finally {               
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		  }
		return dataList;
		}
	


/**
 * Runs only the advisor general-check reader and discards its result, so the outcome shows only
 * through the log and any uncaught runtime exception.
 */
public static void main(String[] args) {
	AdvisorReadXMLUtils dd = new AdvisorReadXMLUtils();
	dd.readAdvisorNonMbeanCustomKnowledgeXML();
}

}
