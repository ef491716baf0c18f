/*
 * Serves the dashboard's instrumentation settings through three commands. The read command returns
 * XML listing excluded and included package prefixes, plus counters and diagnostic settings. The
 * update command stores the diagnostic mode and threshold, then rewrites the inclusion and
 * exclusion files from posted XML. The threshold command reports whether the threshold was
 * reached. The static flag isPackagesWriteInTofile links them: until an update succeeds, reads
 * list the Transformer's in-memory packages, and afterwards they read the files that writeFile
 * produced. Names starting with a prefix in neverExcludeSet are filtered out both when listing and
 * when writing.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Transformer;
import com.telmezo.aop.shared.IntellitraceProperties;
import com.telmezo.config.service.ApplicareProperties;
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
import java.util.Arrays;
import java.util.HashSet;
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

public class InstrumentationController {

	private String newTraceExclusionFilePath = ApplicareProperties.APPLICARE_HOME + Config.newTraceExclusionFileName;
	/**
	 * It is required to ensure the backward compatibility.
	 * Read only when the new exclusion file does not exist.
	 */
	private String oldTraceExclusionFilePath = ApplicareProperties.APPLICARE_HOME + Config.oldTraceExclusionFileName;
	private String inclusionFilePath = ApplicareProperties.APPLICARE_HOME + Config.inclusionFileName;

	private static String EXCLUSION_TAG = "exclusion";
	private static String INCLUSION_TAG = "inclusion";
	public static boolean isTransformationCompleted = false;
	/**
	 * Static, so it is shared by every controller instance; it is set only after both files are
	 * rewritten in an update and is never reset here.
	 */
	private static boolean isPackagesWriteInTofile = false;

	public static String[] neverExclude = new String[] {};

	/**
	 * Built from neverExclude when the class loads; any package name starting with one of these
	 * prefixes is skipped in listings and in written files.
	 */
	public static final Set<String> neverExcludeSet = new HashSet<String>(Arrays.asList(neverExclude));

	/**
	 * Dispatches on the q parameter; an absent or unknown q writes nothing to the response.
	 */
	public void execute(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		String command = req.getParameter("q");

		if (command != null && command.equals("instrumentationDetailsGet")) {
			try {
				// No-cache and an already expired date keep the browser from reusing an old
				// listing after an update.
				response.setHeader("Cache-Control", "no-cache");
				response.setDateHeader("Expires", 0);

				// Making sure the inclusion file exists lets the later read open it even on a
				// first run, so an empty list is sent rather than an error being logged.
				createFile(inclusionFilePath);

				StringBuilder sb = new StringBuilder("<data>");
				BufferedReader br = null;

				sb.append("<exclusions>");

				String line = "";

				// Before any update the listing comes from the Transformer's live package sets;
				// after one, it comes from the files, so the user sees the saved lists rather than
				// the running ones.
				if (!isPackagesWriteInTofile) {
					for (String exclude : Transformer.globalExclusionPackages) {
						boolean canBeAdded = true;
						for (String neverExclude : neverExcludeSet) {
							if (exclude.startsWith(neverExclude)) {
								canBeAdded = false;
								break;
							}
						}
						if (canBeAdded) {
							sb.append("<exclusion ");
							sb.append("name=\"").append(StringEscapeUtils.escapeXml(exclude)).append("\" ");
							sb.append("/>");
						}
					}
				} else {
					File exclusionFile = new File(newTraceExclusionFilePath);
					// If neither exclusion file exists, br stays null and the exclusions element
					// is sent empty.
					if (!exclusionFile.exists()) {
						/**
						 * See declaration of this variable.
						 */
						File checkfile = new File(oldTraceExclusionFilePath);

						if (checkfile.exists()) {
							br = new BufferedReader(new FileReader(oldTraceExclusionFilePath));
						}
					} else {
						br = new BufferedReader(new FileReader(newTraceExclusionFilePath));
					}

					if (br != null) {
						Set<String> excludedPackages = new LinkedHashSet<String>();
						while ((line = br.readLine()) != null) {
							line = line.trim();
							// Blank lines, # comments and ! entries are skipped, and the
							// LinkedHashSet drops repeats while keeping first-seen order, so a
							// file with com.a, !com.b, com.a yields one exclusion, com.a.
							if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("!")
									&& excludedPackages.add(line)) {
								boolean canBeAdded = true;

								for (String neverExclude : neverExcludeSet) {
									if (line.startsWith(neverExclude)) {
										canBeAdded = false;
									}
								}
								if (canBeAdded) {
									sb.append("<exclusion ");
									sb.append("name=\"").append(StringEscapeUtils.escapeXml(line)).append("\" ");
									sb.append("/>");
								}
							}
						}
						br.close();
					}
				}

				sb.append("</exclusions>");

				Set<String> includedPackages = new LinkedHashSet<String>();
				sb.append("<inclusions>");

				if (!isPackagesWriteInTofile) {

					for (String include : Transformer.globalInclusionPackages) {
						boolean canBeAdded = true;
						for (String neverExclude : neverExcludeSet) {
							if (include.startsWith(neverExclude)) {
								canBeAdded = false;
							}
						}
						if (canBeAdded) {
							sb.append("<inclusion ");
							sb.append("name=\"").append(StringEscapeUtils.escapeXml(include)).append("\" ");
							sb.append("/>");
						}
					}
				} else {

					br = null;

					// A missing or unreadable inclusion file is only logged, and the inclusions
					// element is then sent empty.
					try {
						br = new BufferedReader(new FileReader(inclusionFilePath));
					} catch (Exception ex) {
						Log.logMessage("Trace inclusion file not found: " + ex.getMessage(), Log.ERROR);
					}

					if (br != null) {
						while ((line = br.readLine()) != null) {
							line = line.trim();
							if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("!")
									&& includedPackages.add(line)) {
								boolean canBeAdded = true;
								for (String neverExclude : neverExcludeSet) {
									if (line.startsWith(neverExclude)) {
										canBeAdded = false;
									}
								}
								if (canBeAdded) {
									sb.append("<inclusion ");
									sb.append("name=\"").append(StringEscapeUtils.escapeXml(line)).append("\" ");
									sb.append("/>");
								}
							}
						}
						br.close();
					}
				}
				sb.append("</inclusions>");

				sb.append("<transformedClasses ");
				// These counters always come from the Transformer's in-memory state, even when the
				// lists above were read from files.
				sb.append("count=\"").append(Transformer.transformedClasses.size()).append("\" ");
				sb.append("/>");
				
				sb.append("<transformedPackages ");
				sb.append("count=\"").append(Transformer.globalInclusionPackages.size()).append("\" ");
				sb.append("/>");
				
				sb.append("<unTransformedClasses ");
				sb.append("count=\"").append(Transformer.unTransformedClasses.size()).append("\" ");
				sb.append("/>");
				
				sb.append("<unTransformedPackages ");
				sb.append("count=\"").append(Transformer.globalExclusionPackages.size()).append("\" ");
				sb.append("/>");

				sb.append("<diagnosticMode ");
				sb.append("value=\"").append(IntellitraceProperties.getDiagnosticMode()).append("\" ");
				sb.append("/>");

				String threshold = IntellitraceProperties.getThresholdValue();

				sb.append("<threshHoldLimit ");
				sb.append("value=\"").append(threshold).append("\" ");
				sb.append("/>");

				sb.append("<transformationStatus ");
				sb.append("value=\"").append(isTransformationCompleted).append("\" ");
				sb.append("/>");

				sb.append("</data>");

				response.getWriter().write(sb.toString());
			} catch (Exception ex) {

				response.getWriter()
						.write("Unable to get the package details. Contact helpdesk@vendor.example if problem persists.");
				Log.logMessage("Error while collecting the package details: " + ex.getMessage(), Log.ERROR);
				Log.printStacktrace(ex);

			}
		} else if (command != null && command.equals("instrumentationDetailsUpdate")) {
			try {
				String mode = req.getParameter("diagnosticMode");
				String limit = req.getParameter("threshHoldLimit");

				// Both settings are required before the XML is looked at; each rejected case
				// returns a message with normal status.
				if (mode == null || mode.length() == 0 || limit == null || limit.length() == 0) {
					response.getWriter().write("diagnosticMode and threshold Limit parameter can't be null or empty.");
					return;
				}

				String xml = req.getParameter("xml");

				if (xml == null || xml.length() == 0) {
					response.getWriter().write("Parameter \"xml\" can't be empty");
					return;
				}

				// Only the exact strings true and false are accepted. The properties are stored
				// and flushed before the XML is parsed, so a malformed xml parameter still leaves
				// the new mode and threshold saved while the package files stay as they were.
				if (mode.equals("true") || mode.equals("false")) {
					IntellitraceProperties.set(IntellitraceProperties.DIAGNOSTIC_KEY, mode);
					IntellitraceProperties.set(IntellitraceProperties.THRESHHOLD_KEY, limit);
					IntellitraceProperties.flushChanges();

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Request XML is untrusted: no DTDs or external entities
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					factory.setExpandEntityReferences(false);
					DocumentBuilder db = factory.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(xml));
					Document doc = db.parse(is);
					doc.getDocumentElement().normalize();

					// Inclusions are written before exclusions; if the second write fails, the
					// inclusion file is already replaced and the flag stays unchanged.
					writeFile(INCLUSION_TAG, inclusionFilePath, doc);

					writeFile(EXCLUSION_TAG, newTraceExclusionFilePath, doc);

					// From now on the read command lists the files instead of the Transformer's
					// sets.
					isPackagesWriteInTofile = true;
					response.getWriter().write(
							"Diagnostic mode, threshold limit and package details are updated successfully.\nChanges will take effect after server restart.");
				} else {
					response.getWriter().write("diagnosticMode should be true or false");
					return;
				}
			} catch (Exception e) {
				response.getWriter().write("Update failed. Contact helpdesk@vendor.example if problem persists.");
				Log.logMessage("Error while updating the intellitrace configuration details:" + e.getMessage(), Log.ERROR);
				Log.printStacktrace(e);
			}

		} else if (command != null && command.equals("instrumentationDetailsThreshold")) {
			// Both values are a boolean and a count, so the XML is built without escaping.
			StringBuilder builder = new StringBuilder();
			builder.append("<data>");
			builder.append(new StringBuilder("<isThreshOldLimitReached>").append(Transformer.isThreshOldLimitReached)
					.toString());
			builder.append("</isThreshOldLimitReached>");
			builder.append(new StringBuilder("<instrumentedClasses>")
					.append(Transformer.transformedClasses.size()).toString());
			builder.append("</instrumentedClasses>");
			builder.append("</data>");

			response.getWriter().write(builder.toString());

		}

	}

	/**
	 * Creates an empty file only when none exists; an existing file is left untouched.
	 */
	private void createFile(String filePath) throws IOException {
		File file = new File(filePath);

		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/**
	 * Rewrites one package file from the elements named tagName in doc, using each element's
	 * trimmed name attribute. For the exclusion file, old # comment lines and ! entries are kept,
	 * but a ! entry is dropped when the same name is now listed for exclusion. Output order is new
	 * names, then surviving ! entries, then comments. Example: an old file holding #note, !com.a
	 * and com.b, with posted exclusions com.a and com.c, becomes com.a, com.c, #note.
	 */
	private void writeFile(String tagName, String filePath, Document doc) throws IOException {

		File file = new File(filePath);
		List<String> commentedLinesBackup = new ArrayList<String>();
		Set<String> notExcludePackageBackup = new LinkedHashSet<String>();

		// The inclusion file keeps nothing from its old content, so any comments in it are lost on
		// each update.
		if (file.exists() && tagName.equals(EXCLUSION_TAG)) {
			FileInputStream fin = new FileInputStream(filePath);
			try {

				BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
				String cn;

				while ((cn = reader.readLine()) != null) {
					cn = cn.trim();
					if (cn.length() == 0) {
						continue;
					}
					if (cn.startsWith("#")) {
						commentedLinesBackup.add(cn);
					} else {
						// A bare ! is ignored; otherwise the name is stored without its prefix and
						// written back with it.
						if (cn.startsWith("!") && cn.length() > 1) {
							notExcludePackageBackup.add(cn.substring(1));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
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
					// getAttribute returns an empty string when the attribute is absent, so such
					// elements are skipped below.
					String element = eElement.getAttribute("name");
					/**
					 * Trimming the element value to drop leading or trailing spaces
					 */
					element = element.trim();
					
					if (element != null && element.length() != 0) {

						if (notExcludePackageBackup.contains(element)) {
							notExcludePackageBackup.remove(element);
						}
						boolean canBeAdded = true;
						for (String neverExclude : neverExcludeSet) {
							if (element.startsWith(neverExclude)) {
								canBeAdded = false;
								break;
							}
						}

						if (canBeAdded) {
							// Duplicates in the posted XML are written as they come; the read
							// command later collapses them.
							sb.append(element).append("\n");
						}
					}
				}
			}
		}

		for (String include : notExcludePackageBackup) {
			sb.append("!").append(include).append("\n");
		}
		for (String comment : commentedLinesBackup) {
			sb.append(comment).append("\n");
		}

		// Deleting and recreating the file means the append-mode writer below starts from empty,
		// so the file ends up holding only the new content.
		if (!file.exists()) {
			file.createNewFile();
		} else {
			file.delete();
			file.createNewFile();
		}

		FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
		BufferedWriter bw = new BufferedWriter(fw);

		bw.write(sb.toString());
		bw.close();
	}

}
