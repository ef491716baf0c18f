/*
 * Backs the Advisor's custom-check screens. It stores check descriptions as text files under
 * telmezo_home/user_lib and loads MBean and non-MBean checks for advisors and detectors into
 * tables keyed by rule name. It rewrites those check stores with the named rules left out, reading
 * through AdvisorReadXMLUtils or ReadXMLChecksFile and saving through the matching XML writer
 * class. Every path built from a caller's name is first tested with isInsideFolder, and the class
 * also tests classes loaded from URLs for an interface and renders JFreeChart charts to session
 * PNGs.
 */
package com.telmezo.advisor.checks;

import org.apache.commons.io.IOUtils;
import com.telmezo.advisor.dynamic.AdvisorReadXMLUtils;
import com.telmezo.advisor.dynamic.ReadXMLChecksFile;
import com.telmezo.gcchart.NoDataException;
import com.telmezo.utils.Log;

import java.awt.Color;
import java.awt.GradientPaint;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * This will handle all the utility process in the Advisor.And will provides
 * usable methods.
 * 
 */
public class AdvisorUtils {

	/**
	 * Shared reader for the no-argument load methods, created once per AdvisorUtils instance.
	 */
	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();

	/**
	 * Used to delete the check file.
	 */
	public void deleteChekcFile(String filename) {

		String checkDescription = null;
		BufferedReader inputFile = null;

		final String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
				+ "user_lib";

		String filepath = fileLocaldir + filesep + filename + ".txt";
		File outputFile = new File(filepath);

		// A name like ../x would resolve outside user_lib, and in that case nothing is deleted.
		if (!isInsideFolder(new File(fileLocaldir), outputFile)) {
			return;
		}

		// delete the check file now
		outputFile.delete();

	}// end of deleteChekcFile()

	/**
	 * This will update the checkDescription to a text file.
	 */
	public boolean writeCheckInFile(String checkName, String checkDescription) {
		// Returns false both when the path leaves user_lib and when writing fails; true means the
		// description was written and the file closed.
		boolean flag = true;
		final String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
				+ "user_lib";

		String filepath = fileLocaldir + filesep + checkName + ".txt";

		File outputFile = new File(filepath);

		if (!isInsideFolder(new File(fileLocaldir), outputFile)) {
			return false;
		}

		FileWriter fout = null;
		try {
			// FileWriter creates the file or truncates an existing one, so each call replaces the
			// earlier description for that check name.
			fout = new FileWriter(outputFile);
			fout.write(checkDescription);
			fout.close();
			flag = true;

		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fout);
		}
		return flag;
	}// end of writeCheckInFile()

	/**
	 * To get the check description.
	 */
	public String readCheckDescriptionFromFile(String fileName) {

		// Stays null when the path leaves user_lib, the file is missing or the file is empty, so
		// callers must handle null.
		String checkDescription = null;
		BufferedReader inputFile = null;

		final String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
				+ "user_lib";

		String filepath = fileLocaldir + filesep + fileName + ".txt";

		if (!isInsideFolder(new File(fileLocaldir), new File(filepath))) {
			return checkDescription;
		}

		try {

			inputFile = new BufferedReader(new FileReader(filepath));
			String input = null;

			try {
				while ((input = inputFile.readLine()) != null) {
					// Each line is trimmed and lines are rejoined with a newline, so indentation
					// and trailing spaces are lost; lines '  a ' and 'b' come back as 'a',
					// newline, 'b'.
					input = input.trim();

					if (checkDescription != null) {
						checkDescription += "\n" + input;
					} else {
						checkDescription = input;
					}
				}
				inputFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					inputFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return checkDescription;

	}// end of readCheckDescriptionFromFile()

	/**
	 * Tells whether the given file lies inside the given folder.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling such as user_lib2 from matching as a prefix
			// of user_lib, and canonical paths collapse .. and links first. An IOException counts
			// as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}// end of isInsideFolder()

	/**
	 * To get the data for Display.
	 */
	public Hashtable getCheckDataForDisplay() {

		// The rule name is the key, so two checks with the same name leave only the later one. A
		// null list yields an empty table, never null.
		List data = advisorReadXMLUtils.readAdvisorCustomMBeanKnowledgeXML();
		Hashtable ht = new Hashtable();

		if (data != null) {
			Iterator iter = data.iterator();

			while (iter.hasNext()) {
				CustomCheck customCheck = (CustomCheck) iter.next();
				ht.put(customCheck.getRuleName(), customCheck);
			}
			return ht;
		}
		return ht;
	}// end of getCheckDataForDisplay()

	/**
	 * Same mapping as the no-argument form, but reads MBean checks from the XML file at the given
	 * path.
	 */
	public Hashtable getCheckDataForDisplay(String path) {

		ReadXMLChecksFile readXMLChecksFile = new ReadXMLChecksFile();
		List data = readXMLChecksFile.getCollectionOfChecksByXML(path);
		Hashtable ht = new Hashtable();
		if (data != null) {
			Iterator iter = data.iterator();

			while (iter.hasNext()) {
				CustomCheck customCheck = (CustomCheck) iter.next();
				ht.put(customCheck.getRuleName(), customCheck);
			}
			return ht;
		}

		return ht;
	}// end of Hashtable getCheckDataForDisplay

	/**
	 * To get the data for Display.
	 */
	public Hashtable getAdvisorGeneralCheckDataForDisplay() {
		Hashtable ht = null;
		// Non-MBean (general) checks of the Advisor, keyed by rule name, with later duplicates
		// overwriting earlier ones.
		List data = advisorReadXMLUtils
				.readAdvisorNonMbeanCustomKnowledgeXML();
		ht = new Hashtable();

		if (data != null) {
			Iterator iter = data.iterator();

			while (iter.hasNext()) {
				CustomGeneralCheck customGeneralCheck = (CustomGeneralCheck) iter
						.next();
				ht.put(customGeneralCheck.getRuleName(), customGeneralCheck);
			}
			return ht;
		}
		return ht;
	}// end of getAdvisorGeneralCheckDataForDisplay()

	/**
	 * To get the data for Display.
	 */
	public Hashtable getGeneralCheckDataForDisplay(String path) {

		// Reads general checks from the caller-supplied XML path instead of the Advisor's default
		// file.
		ReadXMLChecksFile readXMLChecksFile = new ReadXMLChecksFile();
		List data = readXMLChecksFile.getCollectionOfGeneralChecksByXML(path);
		Hashtable ht = new Hashtable();
		if (data != null) {
			Iterator iter = data.iterator();

			while (iter.hasNext()) {
				CustomGeneralCheck customGeneralCheck = (CustomGeneralCheck) iter
						.next();
				ht.put(customGeneralCheck.getRuleName(), customGeneralCheck);
			}
			return ht;
		}
		return ht;
	}// end of Hashtable getGeneralCheckDataForDisplay(

	/*
	 * To get the Data for Detectors (MBean check) To get the data for Display
	 */
	public Hashtable getCheckDetectorDataForDisplay() {
		// Detector MBean checks, giving an empty table when the reader returns null.
		List data = advisorReadXMLUtils.readDetectorCustomMBeanKnowledgeXML();

		Hashtable ht = new Hashtable();

		if (data != null) {
			Iterator iter = data.iterator();

			while (iter.hasNext()) {
				CustomCheck customCheck = (CustomCheck) iter.next();
				ht.put(customCheck.getRuleName(), customCheck);
			}
			return ht;
		}
		return ht;
	}// end of Hashtable getCheckDetectorDataForDisplay()

	/*
	 * To get the Data for Detectors(non-MBean check) To get the data for Display
	 */
	public Hashtable getDetectorGeneralCheckDataForDisplay() {
		// Detector non-MBean checks, keyed by rule name the same way.
		List data = advisorReadXMLUtils
				.readDetectorNonMbeanCustomKnowledgeXML();
		Hashtable ht = new Hashtable();
		if (data != null) {
			Iterator iter = data.iterator();

			while (iter.hasNext()) {
				CustomGeneralCheck customGeneralCheck = (CustomGeneralCheck) iter
						.next();
				ht.put(customGeneralCheck.getRuleName(), customGeneralCheck);
			}
			return ht;
		}
		return ht;
	}// end of Hashtable getDetectorGeneralCheckDataForDisplay()

	/**
	 * MBean knowledge text(xml) file to update. To update the Data for Display
	 */

	public String upDateChecks(String[] rulesNames, Hashtable ht) {
		String message = "";
		// rulesNames lists the checks to drop, and the set makes each removal lookup fast and
		// ignores repeated names.
		Set set = new HashSet();

		for (int i = 0; i < rulesNames.length; i++) {
			set.add(rulesNames[i]);
		}

		Set keysSet = ht.keySet();
		// keySet is a live view of ht, so removeAll also deletes those entries from the caller's
		// table, which afterwards holds only the kept checks. For example, keys {A,B,C} with
		// rulesNames [B] leave A and C.
		keysSet.removeAll(set);

		Iterator ite = keysSet.iterator();

		Vector v_check_data = new Vector();
		while (ite.hasNext()) {
			v_check_data.add(ht.get(ite.next()));
		}

		// The kept checks replace the stored MBean checks through CreateCheckXMLEncrypted, and the
		// returned message is a constant that does not depend on the write.
		CreateCheckXMLEncrypted createCheckXMLEncrypted = new CreateCheckXMLEncrypted();

		createCheckXMLEncrypted.upDateCheckXML(v_check_data);
		message = "Your Knowledge's are Successfully updated.";
		return message;
	}// end of upDateChecks()

	/**
	 * MBean knowledge text(xml) file to update(here the user can have his own
	 * path). To update the Data for Display
	 */

	public String upDateChecks(String path, String[] rulesNames, Hashtable ht) {
		String message = "";
		Set set = new HashSet();

		for (int i = 0; i < rulesNames.length; i++) {
			set.add(rulesNames[i]);
		}

		Set keysSet = ht.keySet();
		// Same live-view removal as above, so the caller's ht loses the named rules.
		keysSet.removeAll(set);

		Iterator ite = keysSet.iterator();

		List<CustomCheck> list_check_data = new ArrayList<CustomCheck>();
		while (ite.hasNext()) {
			// Values must be CustomCheck, or the cast throws ClassCastException.
			list_check_data.add((CustomCheck) ht.get(ite.next()));
		}

		ReadXMLChecksFile deadXMLChecksFile = new ReadXMLChecksFile();

		// Writes the kept MBean checks to the caller-given path rather than the default location.
		deadXMLChecksFile.updateChecksInfotoCheck(path, list_check_data);
		message = "Your Knowledge's are Successfully updated.";
		return message;
	}// end of updateChecks()

	/**
	 * To update the general (non-MBean) check data in the given file.
	 */

	public String upDateGeneralCheckData(String path, String[] rulesNames,
			Hashtable ht) {
		String message = "";
		Set set = new HashSet();

		for (int i = 0; i < rulesNames.length; i++) {
			set.add(rulesNames[i]);
		}

		Set keysSet = ht.keySet();
		keysSet.removeAll(set);

		Iterator ite = keysSet.iterator();

		List<CustomGeneralCheck> list_check_data = new ArrayList<CustomGeneralCheck>();
		while (ite.hasNext()) {
			// Values here must be CustomGeneralCheck.
			list_check_data.add((CustomGeneralCheck) ht.get(ite.next()));
		}

		ReadXMLChecksFile deadXMLChecksFile = new ReadXMLChecksFile();

		// Rewrites the general checks at path with only the kept entries.
		deadXMLChecksFile.updateNonMBeanChecksInfotoCheck(path,
				list_check_data);
		message = "Your Knowledge's are Successfully updated.";
		return message;
	}// end of updateGeneralCheckData()

	/**
	 * To update the general (non-MBean) check data of the Advisor.
	 */

	public String upDateAdvisorGeneralCheckData(String[] rulesNames,
			Hashtable ht) {
		String message = "";
		Set set = new HashSet();

		for (int i = 0; i < rulesNames.length; i++) {
			set.add(rulesNames[i]);
		}

		Set keysSet = ht.keySet();
		// Removes the named rules from ht itself before the rest are collected.
		keysSet.removeAll(set);

		Iterator ite = keysSet.iterator();

		Vector v_check_data = new Vector();
		while (ite.hasNext()) {
			v_check_data.add(ht.get(ite.next()));
		}

		CreateAdvisorGeneralChecksXML createAdvisorGeneralChecksXML = new CreateAdvisorGeneralChecksXML();

		// Rewrites AdvisorGeneralChecks.xml under user_lib with only the kept checks.
		createAdvisorGeneralChecksXML.upDateCheckXML(v_check_data);
		message = "Your Knowledge's are Successfully updated.";
		return message;
	}// end of upDateAdvisorGeneralCheckData()

	/**
	 * To update the MBean check data for Detectors.
	 */

	public String upDateDetectorChecks(String[] rulesNames, Hashtable ht) {
		String message = "";
		Set set = new HashSet();

		for (int i = 0; i < rulesNames.length; i++) {
			set.add(rulesNames[i]);
		}

		Set keysSet = ht.keySet();
		keysSet.removeAll(set);

		Iterator ite = keysSet.iterator();

		Vector v_check_data = new Vector();
		while (ite.hasNext()) {
			v_check_data.add(ht.get(ite.next()));
		}

		CreateDetectorChecksXMLEncrypted createDetectorChecksXMLEncrypted = new CreateDetectorChecksXMLEncrypted();

		// Detector MBean checks go to the store managed by CreateDetectorChecksXMLEncrypted.
		createDetectorChecksXMLEncrypted.upDateCheckXML(v_check_data);
		message = "Your Knowledge's are Successfully updated.";
		return message;
	}// end of upDateDetectorChecks()

	/**
	 * To update the general (non-MBean) check data for Detectors.
	 */

	public String upDateDetectorGeneralCheckData(String[] rulesNames,
			Hashtable ht) {
		String message = "";
		Set set = new HashSet();

		for (int i = 0; i < rulesNames.length; i++) {
			set.add(rulesNames[i]);
		}

		Set keysSet = ht.keySet();
		keysSet.removeAll(set);

		Iterator ite = keysSet.iterator();

		Vector v_check_data = new Vector();
		while (ite.hasNext()) {
			v_check_data.add(ht.get(ite.next()));
		}

		CreateDetectorGeneralChecksXML createDetectorGeneralChecksXML = new CreateDetectorGeneralChecksXML();

		// Detector general checks are rewritten through CreateDetectorGeneralChecksXML.
		createDetectorGeneralChecksXML.upDateCheckXML(v_check_data);
		message = "Your Knowledge's are Successfully updated.";
		return message;
	}// end of upDateDetectorGeneralCheckData()

	/**
	 * Builds a class loader over the given URL strings, with this class's loader as parent, then
	 * loads className and looks for interfaceName among its directly declared interfaces.
	 * Interfaces inherited through superclasses or superinterfaces are not examined. Returns false
	 * on a malformed URL, a missing class or no match.
	 */
	public boolean isImplementedRightInterface(Vector urlVector,
			String className, String interfaceName) {
		boolean flag = false;
		URLClassLoader urlcl = null;
		Class c = null;
		ArrayList interfaceList = null;

		URL[] urlarray = new URL[urlVector.size()];
		try {
			for (int i = 0; i < urlarray.length; i++) {
				// Each element must be a String URL; one malformed entry ends the loop with urlcl
				// still null, so the method returns false.
				urlarray[i] = new URL((String) urlVector.get(i));
			}

			urlcl = new URLClassLoader(urlarray, this.getClass()
					.getClassLoader());
			urlcl.setDefaultAssertionStatus(true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		interfaceList = new ArrayList();
		if (urlcl != null) {
			try {
				c = urlcl.loadClass(className);
				Class[] inserFaceClassArray = c.getInterfaces();

				for (int intArCount = 0; intArCount < inserFaceClassArray.length; intArCount++) {
					// getName gives the binary name, such as java.io.Serializable, so
					// interfaceName must be fully qualified.
					interfaceList.add(inserFaceClassArray[intArCount].getName());
				}

				if (interfaceList.contains(interfaceName)) {
					flag = true;
				} else {
					flag = false;
				}
			} catch (ClassNotFoundException cnf) {
				cnf.printStackTrace();
			} finally {
				try {
					urlcl.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}// end of isImplementedRightInterface()

	/**
	 * Renders the pie dataset as a 900x350 PNG stored for the session by ServletUtilities and
	 * returns its file name. An empty dataset gives the no-data image name, and any other failure
	 * gives the error image name.
	 */
	public String generatePieChart(DefaultPieDataset dataset,
			HttpSession session, String pchartName) {
		String filename = null;

		Log.logMessage("dataset Size Test " + dataset.getItemCount(), Log.INFO);

		try {
			if (dataset.getItemCount() == 0) {
				Log
						.logMessage("No data has been found");
				// Thrown only to jump to the no-data branch below.
				throw new NoDataException();
			}
			JFreeChart chart = ChartFactory.createPieChart(pchartName,
					dataset, true, true, false);
			// Alpha 0 makes the chart and plot backgrounds fully transparent, so the page behind
			// shows through.
			chart.setBackgroundPaint(new Color(255, 255, 255, 0));

			PiePlot plot = (PiePlot) chart.getPlot();
			plot.setBackgroundPaint(new Color(255, 255, 255, 0));
			plot.setBackgroundImageAlpha(0.0f); // 100% transparent
			plot.setOutlineStroke(null);

			filename = ServletUtilities.saveChartAsPNG(chart, 900, 350, session);
		} catch (NoDataException e1) {
			filename = "public_nodata_500x300.png";
		} catch (IOException e) {
			filename = "public_error_500x300.png";
		} catch (Exception e) {
			filename = "public_error_500x300.png";
		} 

		Log.logMessage("File Name = " + filename, Log.INFO);
		return filename;
	}

	/**
	 * Same pattern as generatePieChart for a vertical bar chart at 350x350, where no data means
	 * zero rows in the dataset.
	 */
	public String generateBarChart(DefaultCategoryDataset dataset,
			HttpSession session, String pchartName) {
		String filename = null;

		try {
			if (dataset.getRowCount() == 0) {
				throw new NoDataException();
			}
			JFreeChart chart = ChartFactory.createBarChart(pchartName, "",
					"Value", dataset, PlotOrientation.VERTICAL, true, true,
					false);

			chart.setBackgroundPaint(Color.white);
			final CategoryPlot plot = chart.getCategoryPlot();
			plot.setOutlineStroke(null);
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			// Integer tick units keep the Value axis from showing fractional ticks.
			rangeAxis
					.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

			final BarRenderer renderer = (BarRenderer) plot.getRenderer();
			renderer.setDrawBarOutline(false);
			renderer.setItemMargin(-0.75);

			// Set the color
			final GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, Color.blue,
					0.0f, 0.0f, Color.blue);
			final GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, Color.red,
					0.0f, 0.0f, Color.red);

			// Both gradients use one colour at each end, so series 0 is solid blue and series 1
			// solid red, while further series keep the renderer's default colours.
			renderer.setSeriesPaint(0, gp0);
			renderer.setSeriesPaint(1, gp1);

			filename = ServletUtilities.saveChartAsPNG(chart, 350, 350, session);
		} catch (NoDataException e1) {
			filename = "public_nodata_500x300.png";
		} catch (IOException e) {
			filename = "public_error_500x300.png";
		} catch (Exception e) {
			filename = "public_error_500x300.png";
			// Here other failures are also logged.
			Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
		}

		return filename;
	}

} // end of class AdvisorUtils
