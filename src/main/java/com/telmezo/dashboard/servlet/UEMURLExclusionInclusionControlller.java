/*
 * Serves the UEM URL inclusion and exclusion editor, choosing one of four commands by the "q"
 * request parameter. The read command first makes sure the new-format inclusion and exclusion
 * files exist, seeding each from its old-format file via createFile. It then lists their active
 * lines as XML, together with the transformation flag and two EUM settings. The update command
 * parses posted XML and rewrites both files through writeFile, which carries over the exclusion
 * file's "#" comment lines and "!" entries. The other two commands read or store the response time
 * and slow-transaction settings through SettingsDaoImpl.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.aop.agent.Config;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.settings.dao.SettingsDaoImpl;
import com.telmezo.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UEMURLExclusionInclusionControlller {
	/**
	 * Each path is APPLICARE_HOME followed by a Config file name. The "old" files are only read,
	 * as seed content in createFile, while the "new" files are the ones listed and rewritten.
	 */
	private String oldInclusionFilePath = ApplicareProperties.APPLICARE_HOME+Config.oldUEMURLInclusionsFileName;
	private String oldExclusionFilePath = ApplicareProperties.APPLICARE_HOME+Config.oldUEMURLExclusionsFileName;
	private String newInclusionFilePath = ApplicareProperties.APPLICARE_HOME+Config.newUEMURLInclusionsFileName;
	private String newExclusionFilePath = ApplicareProperties.APPLICARE_HOME+Config.newUEMURLExclusionsFileName;
	private static boolean isPackagesWriteInTofile = false;
	/**
	 * Public and static, so one value is shared by every instance and can be set from outside.
	 * This class only reports it in the read response.
	 */
	public static boolean isTransformationCompleted = false;
	/**
	 * These names select elements in the posted XML, and writeFile also compares against them to
	 * decide whether to keep "#" and "!" lines.
	 */
	private static String EXCLUSION_TAG = "exclusion";
	private static String INCLUSION_TAG = "inclusion";
	
	/**
	 * Any value of q other than the four handled below, including null, writes no response at all.
	 */
	public void execute(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

		String command = req.getParameter("q");

		if (command != null && command.equals("eumURLExclusionInclusionDetailsGet")) {
			
			try {
				// Turning off caching makes the browser fetch the lists again after an update
				// instead of showing stale ones.
				response.setHeader("Cache-Control", "no-cache");
				response.setDateHeader("Expires", 0);
				
				// This must run before reading. If a seed copy fails, createFile deletes the
				// partial file, and the reader below then logs it as not found and lists nothing.
				createFile(newInclusionFilePath, oldInclusionFilePath);
				createFile(newExclusionFilePath, oldExclusionFilePath);
				
				StringBuilder sb = new StringBuilder("<data>");
				String line = "";
				
				// A LinkedHashSet drops repeated lines but keeps file order. For example, the
				// lines "a", "#x", "a", "!b", "c" list as inclusions a and c.
				Set<String> includedURLs = new LinkedHashSet<String>();
				sb.append("<inclusions>");
				BufferedReader brInclude = null;
				// A missing or unreadable file is only logged, so the response still goes out with
				// an empty list.
				try{
					brInclude = new BufferedReader(new FileReader(newInclusionFilePath));
				}catch(Exception e){
					Log.logMessage("UEM inclusion file not found: " + e.getMessage(),Log.ERROR);
				}
				if(brInclude != null){
					try {
					while ((line = brInclude.readLine()) != null) {
						line = line.trim();
						// Blank, "#" and "!" lines are hidden from the editor. When the file is
						// saved, writeFile restores them for the exclusion file only.
						if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("!")) {
							
							if (includedURLs.add(line)) {
								boolean canBeAdded = true;
								
								if (canBeAdded){
									// Escaping keeps quotes, ampersands and angle brackets inside
									// a URL from breaking the attribute.
									sb.append("<inclusion url=\"").append(StringEscapeUtils.escapeXml(line)).append("\" ");
									sb.append("/>");
								}
								
							}
						}

					}	
					
					} finally {
					// Closing in finally frees the file even when a read fails. That exception
					// then reaches the outer catch.
					brInclude.close();
					}
				}
				
				sb.append("</inclusions>");
				
				// Exclusions follow the same skip and duplicate rules as the inclusions above.
				Set<String> excludedURLs = new LinkedHashSet<String>();
				sb.append("<exclusions>");
				BufferedReader brExclude = null;
				try{
					brExclude = new BufferedReader(new FileReader(newExclusionFilePath));
				}catch(Exception e){
					Log.logMessage("UEM exclusion file not found: " + e.getMessage(),Log.ERROR);
				}
				if(brExclude != null){
					try {
					while ((line = brExclude.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("!")) {
							
							if (excludedURLs.add(line)) {
								boolean canBeAdded = true;
								
								if (canBeAdded){
									sb.append("<exclusion url=\"").append(StringEscapeUtils.escapeXml(line)).append("\" ");
									sb.append("/>");
								}
								
							}
						}
					}
					} finally {
					brExclude.close();
					}
				}
				sb.append("</exclusions>");
				
				sb.append("<transformationStatus value=\""+isTransformationCompleted+"\" ");
				sb.append("/>");
				SettingsDaoImpl settingsObj = new SettingsDaoImpl();
				// Unlike the DataGet branch, no default is put in here when a setting is missing.
				sb.append("<isSlowTransaction value=\""+StringEscapeUtils.escapeXml(settingsObj.getEumDetails("is_slow_txn"))+"\" ");
				sb.append("/>");
				sb.append("<responseTime value=\""+StringEscapeUtils.escapeXml(settingsObj.getEumDetails("response_time"))+"\" ");
				sb.append("/>");
				sb.append("</data>");
				response.getWriter().write(sb.toString());

			}
			catch (Exception e) {
				// The XML is written only at the very end, so any failure above sends just this
				// plain-text message and never half a document.
				response.getWriter().write("Unable to get the UEM Excluded&Included URLs details. Contact helpdesk@vendor.example if problem persists.");
				Log.logMessage("Error while collecting the UEM Excluded & Included URLs details: " + e.getMessage(), Log.ERROR);
				Log.printStacktrace(e);
			}
		}
		else if(command != null && command.equals("eumURLExclusionInclusionDetailsDataGet")){
			try {
				response.setHeader("Cache-Control", "no-cache");
				response.setDateHeader("Expires", 0);
				
				// Returns only the two settings, using "0" and "false" when nothing is stored.
				StringBuilder sb = new StringBuilder("<data>");
				SettingsDaoImpl settingsObj = new SettingsDaoImpl();
				String respTime = settingsObj.getEumDetails("response_time");
				if(respTime == null){
					respTime = "0";
				}
				sb.append("<responseTime value=\""+StringEscapeUtils.escapeXml(respTime)+"\" ");
				sb.append("/>");
				String isSlowTransaction = settingsObj.getEumDetails("is_slow_txn");
				if(isSlowTransaction == null){
					isSlowTransaction = "false";
				}
				sb.append("<isSlowTransaction value=\""+StringEscapeUtils.escapeXml(isSlowTransaction)+"\" ");
				sb.append("/>");
				
				sb.append("</data>");
				
				response.getWriter().write(sb.toString());
			}
			catch (Exception e) {
				response.getWriter().write("Unable to get the UEM Excluded&Included URLs details. Contact helpdesk@vendor.example if problem persists.");
				Log.logMessage("Error while collecting the UEM Data Get URLs details: " + e.getMessage(), Log.ERROR);
				Log.printStacktrace(e);
			}
		}
		else if (command != null && command.equals("eumURLExclusionInclusionDetailsUpdate")) {
			
			try {
				// The posted document must hold inclusion and exclusion elements with a url
				// attribute. getElementsByTagName finds them at any depth.
				String xml = req.getParameter("xml");

				if (xml == null || xml.length() == 0) {
					response.getWriter().write("Parameter \"xml\" can't be empty");
					return;
				}
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// the posted XML is untrusted: no DOCTYPE, no entity expansion
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbf.setExpandEntityReferences(false);
		        DocumentBuilder db = dbf.newDocumentBuilder();
		        InputSource is = new InputSource();
		        is.setCharacterStream(new StringReader(xml));
		        Document doc = db.parse(is); 
		        doc.getDocumentElement().normalize();
		        // Inclusions are written first. If the exclusion write then fails, the inclusion
		        // file has already changed, yet the caller gets the failure message.
		        writeFile(INCLUSION_TAG, newInclusionFilePath, doc);
		        writeFile(EXCLUSION_TAG, newExclusionFilePath, doc);
		        isPackagesWriteInTofile = true;
				response.getWriter().write("UEM URL inclusion & exclusion details are updated successfully.\nChanges will take effect after server restart.");
			}
			catch (Exception e) {
				response.getWriter().write("Update failed. Contact helpdesk@vendor.example if problem persists.");
				Log.logMessage("Error while updating the UEM URL inclusion exclusion configuration details:" + e.getMessage(), Log.ERROR);
				Log.printStacktrace(e);
			}
		}else if (command != null && command.equals("eumURLExclusionInclusionDetailsConfiguration")) {
			try {
				// Both values are stored as sent, with no checking. A missing parameter passes
				// null to updateEumDetails.
				String responseTime = req.getParameter("responseTime");
				String isSlowTransaction = req.getParameter("isSlowTransaction");
				
				SettingsDaoImpl settingsObj = new SettingsDaoImpl();
				settingsObj.updateEumDetails("response_time", responseTime);
				settingsObj.updateEumDetails("is_slow_txn", isSlowTransaction);
				
				response.getWriter().write("UEM configuration changes are updated successfully.");
		        
			}catch (Exception e) {
				e.printStackTrace();
				response.getWriter().write("Update failed. Contact helpdesk@vendor.example if problem persists.");
				Log.logMessage("Error while saving the UEM configuration details to Property file:" + e.getMessage(), Log.ERROR);
				Log.printStacktrace(e);
			}
		}
	}

	/**
	 * Runs only when the new file does not exist, so an existing file is never overwritten. The
	 * old file is copied line by line with the platform line separator. If the copy throws an
	 * IOException, the new file is deleted, so the next call tries again.
	 */
	private void createFile(String newFile,String oldFile) throws IOException {
		File nf = new File(newFile);
		if(!nf.exists()){
			try {
				nf.createNewFile();
				
				File of = new File(oldFile);
				if(of.exists()){
					FileInputStream ofis = new FileInputStream(of);
					BufferedReader oin = new BufferedReader(new InputStreamReader(ofis));
					BufferedWriter out = null;
					try {
					// Appending to a file that was just created and is empty gives the same result
					// as writing it fresh.
					FileWriter nfstream = new FileWriter(nf,true);
					out = new BufferedWriter(nfstream);
					String aLine = null;
					
					while ((aLine = oin.readLine()) != null) {
						out.write(aLine);
						out.newLine();
					}
	
					} finally {
						try {
							oin.close();
						} finally {
							if (out != null) {
								out.close();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				nf.delete();
			}
		}
	}
	
	/**
	 * Builds the new content in this order: the trimmed url of every tagName element in document
	 * order, then the saved "!" entries, then the saved "#" lines. It then replaces the file with
	 * that content. Example: an exclusion file holding "#note", "!com.a" and "x", with posted url
	 * "y", becomes "y", "!com.a", "#note". Plain lines such as "x" are replaced by the posted
	 * list.
	 */
	private void writeFile(String tagName, String filePath, Document doc)
			throws IOException {
		
		File file = new File(filePath);
		List<String> commentedLinesBackup = new ArrayList<String>();
		Set<String> notExcludePackageBackup = new LinkedHashSet<String>();
		// Only the exclusion file keeps lines the editor never showed. A lone "!" is dropped, and
		// repeated "!" entries collapse into one.
		if(file.exists() && tagName.equals(EXCLUSION_TAG)){
			
		FileInputStream fin = new FileInputStream(filePath);
		try {
			
			BufferedReader r = new BufferedReader(new InputStreamReader(fin));

			String cn;
			while ((cn = r.readLine()) != null) {
				cn = cn.trim();
					if(cn.length() == 0){
						continue;
					}else if(cn.startsWith("#")){
						commentedLinesBackup.add(cn);
					}else if(cn.startsWith("!") && cn.length()>1){
						notExcludePackageBackup.add(cn.substring(1));
					}
			}
			
		} catch (Exception e) {

			e.printStackTrace();
			// A read error stops the update here, before the file is changed.
			throw new IOException("Unable to read " + filePath + ": " + e.getMessage(), e);

		} finally {
			if (fin != null) {
				fin.close();
			}

		}
		}

		NodeList nList = doc.getElementsByTagName(tagName);
		StringBuffer sb = new StringBuffer();
		if (nList != null) {
			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);
				if (nNode != null && nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					String element = eElement.getAttribute("url");
					

					// In DOM, getAttribute returns an empty string for a missing attribute, so
					// elements without a url, or with a blank one, are skipped.
					element = element.trim();
					if (element == null || element.length() == 0) {
						continue;
					}

					boolean canBeAdded = true;

					if (canBeAdded) {
						sb.append(element + "\n");
					}
				}
			}
		}
		
		// Whatever their original order, "!" entries always come back before "#" lines.
		for(String include : notExcludePackageBackup){
			sb.append("!"+include + "\n");
		}
		for(String comment : commentedLinesBackup){
			sb.append(comment + "\n");
		}
		
		
			// Deleting and recreating the file, then writing in append mode, replaces its whole
			// content.
			if (!file.exists()) {
				file.createNewFile();
			}else{
				file.delete();
				file.createNewFile();
			}
	

			FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(sb.toString());
			// The extra newline leaves a blank last line, which the reader skips.
			bw.newLine();
			bw.close();
	
	}
	
	

}
