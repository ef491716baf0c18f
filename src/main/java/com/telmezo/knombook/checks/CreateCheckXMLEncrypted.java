/*
 * Stores MBean-bound custom checks as Check.xml under telmezo_home/user_lib. To add one rule,
 * writeRuleToXml calls writeRulesXML. That method takes the stored MBean checks from
 * AdvisorReadXMLUtils, adds the new CustomCheck last through getCustomCheckData, and rewrites the
 * whole file. upDateCheckXML rewrites the same file from a vector the caller supplies. Each entry
 * becomes one custom-check element holding the name, topic, class, MBean type and jar name. I/O
 * failures are printed, never thrown to the caller.
 */
package com.telmezo.knombook.checks;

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

public class CreateCheckXMLEncrypted {

	private final String filesep = System.getProperty("file.separator");
	/**
	 * With telmezo_home /app and separator /, this is /app/user_lib/, so the XML lands at
	 * /app/user_lib/Check.xml. An unset property makes the path start with the text null.
	 */
	private final String basicpath = System.getProperty("telmezo_home")
			+ filesep + "user_lib" + filesep;

	String encryptedname = "Check.enc";

	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();

	private boolean writeFailed; // True when the last writeRulesXML call could not write the file.

	public CreateCheckXMLEncrypted() {

	}

	/**
	 * The success message is returned unless writeRulesXML, which catches and prints IOException
	 * itself, recorded a write failure.
	 */
	public String writeRuleToXml(String ruleName, String ruleTopic,
			String ruleClassName, String mBeanType, String ruleJarFileName) {

		String message = null;

		String tempXML = basicpath + "Check.xml";
		String encryptedFile = basicpath + encryptedname;

		this.writeRulesXML(tempXML, ruleName, ruleTopic, ruleClassName,
				mBeanType, ruleJarFileName);

		message = writeFailed ? "Your knowledge could not be saved."
				: "Your knowledge is successfully saved.";
		return message;

	}

	/**
	 * Every element of v_check_data must be a CustomCheck, or the cast throws ClassCastException.
	 * An empty vector yields an empty custom-checks root. A null vector throws
	 * NullPointerException, which neither catch handles.
	 */
	public void upDateCheckXML(Vector v_check_data) {
		String message = "";

		String tempXML = basicpath + "Check.xml";
		String encryptedFile = basicpath + encryptedname;

		try {
			FileOutputStream fout = new FileOutputStream(tempXML);

			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			try {

			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<custom-checks>\r\n");

			CustomCheck customCheck = null;

			for (int i = 0; i < v_check_data.size(); i++) {
				customCheck = (CustomCheck) v_check_data.get(i);
				out.write("<custom-check ");
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");

				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName())
						+ "\" ");

				// Only getMBeanType is written. The MBeanTypeD value of a CustomCheck is not part
				// of this file's element format.
				out.write("check-MBeanType =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanType())
						+ "\" ");

				out.write("check_jar_name=\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>\r\n");
			}
			out.write("</custom-checks>");
			} finally {
				out.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println(e);
		}

	}

	public void writeRulesXML(String xmlName, String ruleName,
			String ruleTopic, String ruleClassName, String mBeanType,
			String ruleJarFileName) {

		writeFailed = false;
		try {
			// The list is complete before the output stream is opened. Existing entries are
			// written first and the new rule last, and duplicate names are kept.
			Vector v_check_data = getCustomCheckData(ruleName, ruleTopic,
					ruleClassName, mBeanType, ruleJarFileName);

			FileOutputStream fout = new FileOutputStream(xmlName);

			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			try {

			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<custom-checks>\r\n");

			CustomCheck customCheck = null;

			for (int i = 0; i < v_check_data.size(); i++) {
				customCheck = (CustomCheck) v_check_data.get(i);
				out.write("<custom-check ");
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");

				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName())
						+ "\" ");

				out.write("check-MBeanType =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanType())
						+ "\" ");

				out.write("check_jar_name=\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>\r\n");
			}

			out
					.write("</custom-checks>");
			} finally {
				out.close();
			}

		} catch (IOException e) {
			writeFailed = true;
			System.err.println(e);
		}

	}

	/**
	 * Collects the trimmed non-empty lines of a file. A line of spaces passes the emptiness test
	 * and is stored as an empty string, and an IOException ends reading with the partial list.
	 */
	private List getDataFromTextFile(String fileName) {
		List list = new ArrayList();
		String str;

		BufferedReader in;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.equals("")) {
					list.add(str.trim());
				}
			}
			in.close();
		} catch (IOException e) {

		}
		return list;

	}

	public Vector getCustomCheckData(String ruleName, String ruleTopic,
			String ruleClassName, String mBeanType, String ruleJarFileName) {
		Vector v_check_data = null;
		v_check_data = new Vector();

		List data = advisorReadXMLUtils.readAdvisorCustomMBeanKnowledgeXML();
		v_check_data.addAll(data);

		// mBeanType fills both MBean slots of the new entry, so mBeanType X makes getMBeanType()
		// and getMBeanTypeD() both return X.
		v_check_data.add(new CustomCheck(ruleName, ruleTopic, ruleClassName,
				mBeanType, mBeanType, ruleJarFileName));
		return v_check_data;
	}

	public static void main(String[] args) {
	}

}
