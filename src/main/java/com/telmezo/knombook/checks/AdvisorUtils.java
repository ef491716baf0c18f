/*
 * Provides file, XML and chart services for the knom book and custom-check pages. Custom-check
 * text files under telmezo_home/user_lib are written, read or scheduled for deletion. The
 * custom-check lists from AdvisorReadXMLUtils become tables keyed by rule name, and the upDate
 * methods take such a table and rewrite the stored checks without the chosen rules. Knom XML files
 * under user_lib/user/knombunch are parsed into info beans and lists, and datasets are rendered as
 * JFreeChart PNGs stored for the HTTP session. Every path built from a caller-supplied name must
 * pass isInsideFolder before any file is opened. Errors are printed and returned as null, false,
 * an empty list or a placeholder image name instead of being thrown.
 */
package com.telmezo.knombook.checks;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.AdvisorReadXMLUtils;
import com.telmezo.gcchart.NoDataException;
import com.telmezo.knombook.knoms.MBeanKnomsInfoBean;
import com.telmezo.knombook.knoms.NonMBeanKnomInfo;
import com.telmezo.knombook.knoms.WeblogcMBeanKnomXmlInfo;
import com.telmezo.knombook.knoms.WeblogicMBeanKnomInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each method rebuilds its paths from the telmezo_home and file.separator system properties on
 * every call, so a changed property takes effect on the next call. Apart from the reader field, no
 * method here depends on state left by an earlier call.
 */
public class AdvisorUtils {
	
	/**
	 * Source of the four custom-check lists that the getXxxForDisplay methods turn into tables; it
	 * is created once per AdvisorUtils instance.
	 */
	AdvisorReadXMLUtils	advisorReadXMLUtils	= new AdvisorReadXMLUtils();
	AdvisorDBUtils advisorDBUtils = null;
	
	HttpSession session;
	
	/**
	 * This function is called to delete check from file(Custom  Check)    
	 * @param filename
	 */
	public void deleteChekcFile(String filename){
		
		String checkDescription = null;
		BufferedReader inputFile = null;
		String filesep = System.getProperty("file.separator");
		// The file name is built as telmezo_home/user_lib/<filename>.txt; for example, filename
		// "cpuCheck" gives user_lib/cpuCheck.txt, the same path writeCheckInFile and
		// readCheckDescriptionFromFile use for that name.
		String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib";
		String filepath = fileLocaldir+filesep+filename+".txt";
		 
	    // the file is removed at once
	    File outputFile = new File(filepath);
	    // A name such as "../x" would resolve above user_lib, so the method returns without
	    // deleting anything when the canonical path is not inside that folder.
	    if (!isInsideFolder(fileLocaldir, filepath)) {
	    	return;
	    }
	    // The method reports nothing to its caller, whether or not the file could be deleted.
	    outputFile.delete();
	    
	}
	
	/**
	 * This function is called to write check to file(Custom Check)    
	 * @param checkName
	 * @param checkDescription
	 * @return boolean flag
	 */
	public boolean writeCheckInFile(String checkName,String checkDescription){
		
		boolean flag = true;
				
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib";
		// The file name is built the same way as in deleteChekcFile, so the checkName given here
		// is the name later passed to the read and delete methods.
		String filepath = fileLocaldir+filesep+checkName+".txt";
	    
	    // Create file
	    File outputFile = new File(filepath);
	    FileWriter fout = null;
	    // A path that escapes user_lib gives false before any file is created, which callers see
	    // the same way as a failed write.
	    if (!isInsideFolder(fileLocaldir, filepath)) {
	    	return false;
	    }
	    
	    try {
			// FileWriter creates the file or truncates an existing one, so a second write under
			// the same checkName replaces the earlier description completely; the text is written
			// in the platform default charset.
			fout = new FileWriter(outputFile);
			fout.write(checkDescription);
			fout.close();
			flag = true;
		} catch (IOException e) {
			// Any IOException during create, write or close turns the result into false; the stack
			// trace is the only other trace of the failure.
			flag = false;
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * 
	 * @param fileName
	 * @return checkDescription
	 */
	public String readCheckDescriptionFromFile(String fileName){
		
		String checkDescription = null;
		BufferedReader inputFile = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib";
		// The path matches the one writeCheckInFile uses for the same name, so a description
		// written there is read back here.
		String filepath = fileLocaldir+filesep+fileName+".txt";
		// A name that escapes user_lib gives null, the same result as a missing or empty file, so
		// callers cannot tell these cases apart.
		if (!isInsideFolder(fileLocaldir, filepath)) {
			return checkDescription;
		}
		
		try {
			inputFile = new BufferedReader(new FileReader(filepath));
			String input = null;
			
			try {
				// Each line is trimmed and lines are joined with a single newline, with no
				// trailing newline. For example, the lines "  a " and "b" give "a\nb". Leading
				// indentation and blank-line padding at line ends are lost, and an empty file
				// leaves the result null.
				while((input = inputFile.readLine()) != null)
				{
					input = input.trim();
					if(checkDescription != null)
					{
						checkDescription = checkDescription + "\n" +input;
					}
					else
					{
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
		
	}
	
	/**This function is called to get the advisor custom MBean checks, keyed by rule name
	 * @return ht(Hashtable)
	 */
	public Hashtable getCheckDataForDisplay()
	{
		// The reader returns a list of CustomCheck objects, or null when there is nothing to read.
		List data = advisorReadXMLUtils.readAdvisorCustomMBeanKnowledgeXML();
		// Hashtable rejects null keys and values, so a check whose rule name is null makes put
		// throw instead of being skipped.
		Hashtable ht = new Hashtable<String, CustomCheck>();
		
		if(data != null)
		{
			// When two checks share a rule name, the later one in the list replaces the earlier,
			// so the table can hold fewer entries than the list.
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				CustomCheck customCheck = (CustomCheck) iterator.next();
				ht.put(customCheck.getRuleName(), customCheck);				 
			}
			// Both branches return the same table, which is empty when the reader gave null, so
			// callers never receive null.
			return ht;
		}
		else
		{
			return ht;
		}
	}
	
	/**This function is called to get the advisor non-MBean custom checks, keyed by rule name
	 * @return ht(Hashtable)
	 */
	public Hashtable getAdvisorGeneralCheckDataForDisplay()
	{
		// Same shape as getCheckDataForDisplay, but the list comes from the advisor non-MBean XML
		// and holds CustomGeneralCheck objects.
		List data = advisorReadXMLUtils.readAdvisorNonMbeanCustomKnowledgeXML();
		Hashtable ht = new Hashtable<String, CustomGeneralCheck>();
		
		if(data != null)
		{
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				CustomGeneralCheck customGeneralCheck = (CustomGeneralCheck) iterator.next();
				ht.put(customGeneralCheck.getRuleName(), customGeneralCheck);				 
			}
			return ht;
		}
		else
		{
			return ht;
		}
	}
	
	/**This function is called to get the detector custom MBean checks, keyed by rule name
	 * @return ht(Hashtable)
	 */
	public Hashtable getCheckDetectorDataForDisplay()
	{
		// Same shape as getCheckDataForDisplay, but the list comes from the detector custom MBean
		// XML.
		List data = advisorReadXMLUtils.readDetectorCustomMBeanKnowledgeXML();
		Hashtable ht = new Hashtable<String, CustomCheck>();
		
		if(data != null)
		{
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				CustomCheck customCheck = (CustomCheck) iterator.next();
				ht.put(customCheck.getRuleName(), customCheck);				 
			}
			return ht;
		}
		else
		{
			return ht;
		}
	}
	
	/**This function is called to get the detector non-MBean custom checks, keyed by rule name
	 * @return ht(Hashtable)
	 */
	public Hashtable getDetectorGeneralCheckDataForDisplay()
	{
		// Same shape as getAdvisorGeneralCheckDataForDisplay, but the list comes from the detector
		// non-MBean XML.
		List data = advisorReadXMLUtils.readDetectorNonMbeanCustomKnowledgeXML();
		Hashtable ht = new Hashtable<String, CustomGeneralCheck>();
		
		if(data != null)
		{
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				CustomGeneralCheck customGeneralCheck = (CustomGeneralCheck) iterator.next();
				ht.put(customGeneralCheck.getRuleName(), customGeneralCheck);				 
			}
			return ht;
		}
		else
		{
			return ht;
		}
	}
	
	
	/**This function is called to rewrite the advisor custom MBean checks without the given rules
	 * @return message
	 */
	public String upDateChecks(String rulesNames[],Hashtable ht)
	{
		// The method rewrites the advisor custom MBean check XML from every entry in ht whose key
		// is not in rulesNames. A null rulesNames throws NullPointerException before anything is
		// written.
		String message = "";
		
		// Putting the names in a set makes duplicates in rulesNames harmless, and names with no
		// matching key are ignored by removeAll.
		Set set = new HashSet();
		
		for (int i = 0; i < rulesNames.length; i++) {
			set.add(rulesNames[i]);
		}

		Set keysSet = ht.keySet();

		// keySet is a live view of ht, so removeAll deletes those entries from the caller's
		// Hashtable itself. After this call ht holds only the surviving checks. For example, keys
		// {A, B, C} with rulesNames {B} leave ht with A and C.
		keysSet.removeAll(set);

		Iterator ite = keysSet.iterator();

		Vector v_check_data = new Vector();

		while (ite.hasNext()) {
			// Hashtable iteration order is unspecified, so the checks reach the XML writer in no
			// particular order, not in their original file order.
			v_check_data.add(ht.get(ite.next()));
		}

		CreateCheckXMLEncrypted createCheckXMLEncrypted = new CreateCheckXMLEncrypted();

		// The whole remaining set is handed over in one call; an empty vector results when every
		// key was removed.
		createCheckXMLEncrypted.upDateCheckXML(v_check_data);
		
		// The same success text is returned whatever upDateCheckXML did, since no result from it
		// is examined.
		message = "Your Knowledge's are Successfully updated.";
		
		return message;
	}
	
	/**This function is called to rewrite the advisor general checks without the given rules
	 * @return message
	 */
	public String upDateAdvisorGeneralCheckData(String rulesNames[],Hashtable ht)
	{
		// Same removal-and-rewrite steps as upDateChecks, including removing the named entries
		// from the caller's table, but the survivors are written by CreateAdvisorGeneralChecksXML.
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

		CreateAdvisorGeneralChecksXML createAdvisorGeneralChecksXML = new CreateAdvisorGeneralChecksXML();

		createAdvisorGeneralChecksXML.upDateCheckXML(v_check_data);
		
		message = "Your Knowledge's are Successfully updated.";
		
		return message;
	}
	
	/**This function is called to rewrite the detector custom MBean checks without the given rules
	 * @return message
	 */
	public String upDateDetectorChecks(String rulesNames[],Hashtable ht)
	{
		// Same removal-and-rewrite steps as upDateChecks, with the survivors written by
		// CreateDetectorChecksXMLEncrypted.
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

		createDetectorChecksXMLEncrypted.upDateCheckXML(v_check_data);
		
		message = "Your Knowledge's are Successfully updated.";
		
		return message;
	}
	
	
	/**This function is called to rewrite the detector general checks without the given rules
	 * @return message
	 */
	public String upDateDetectorGeneralCheckData(String rulesNames[],Hashtable ht)
	{
		// Same removal-and-rewrite steps as upDateChecks, with the survivors written by
		// CreateDetectorGeneralChecksXML.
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

		CreateDetectorGeneralChecksXML createDetectorGeneralChecksXML= new CreateDetectorGeneralChecksXML();

		createDetectorGeneralChecksXML.upDateCheckXML(v_check_data);
		
		message = "Your Knowledge's are Successfully updated.";
		
		return message;
	}
	
	/**
	 * checks Whether the className, loaded from the given URLs, implements the named interface
	 * @param urlVector
	 * @param className
	 * @param interfaceName
	 * @return
	 */
	public boolean isImplementedRightInterface( Vector urlVector, String className, String interfaceName )
	{
		boolean flag = false;
		URLClassLoader urlcl = null;
		Class c = null;		

		// Each element of urlVector must be a String URL; any other element type makes the cast
		// throw ClassCastException.
		URL[] urlarray = new URL[urlVector.size()];
		try
		{
			for ( int i = 0; i < urlarray.length; i++ )
			{
				// One malformed URL stops the loop, urlcl stays null, and the method returns false
				// without trying to load the class.
				urlarray[i] = new URL( ( String ) urlVector.get( i ) );
			}
			// With this class's loader as parent, a class name that the parent can already resolve
			// is loaded from there rather than from the given URLs.
			urlcl = new URLClassLoader( urlarray, this.getClass().getClassLoader() );
			// Assertions are switched on for classes this loader defines, so assert statements in
			// the loaded class run if it is later used.
			urlcl.setDefaultAssertionStatus( true );
		}
		catch ( MalformedURLException e1 )
		{
			e1.printStackTrace();
		}

		ArrayList interfaceList = new ArrayList();
		if ( urlcl != null )
		{
			try
			{
				// className must be the fully qualified binary name; a class that cannot be found
				// is printed and the result stays false.
				c = urlcl.loadClass( className );
				// getInterfaces lists only the interfaces the class itself declares. An interface
				// inherited through a superclass or a parent interface is not in the list, and
				// such a class gives false.
				Class[] inserFaceClassArray = c.getInterfaces();
				for ( int intArCount = 0; intArCount < inserFaceClassArray.length; intArCount++ )
				{
					interfaceList.add( inserFaceClassArray[intArCount].getName() );					
				}

				// The comparison is on fully qualified names, so interfaceName must be given in
				// that form, for example "java.io.Serializable" rather than "Serializable".
				if ( interfaceList.contains( interfaceName ) )
				{
					flag = true;
				}
				else
				{
					flag = false;
				}
			}
			catch ( ClassNotFoundException cnf )
			{
				cnf.printStackTrace();
			}
			finally
			{
				try
				{
					urlcl.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}

		}
		return flag;

	}

	/**
	 * Same direct-interface test as the URL-based overload, for a class the caller has already
	 * loaded. A null c throws NullPointerException, and interfaces inherited through a superclass
	 * or parent interface are not counted.
	 */
	public boolean isImplementedRightInterface( Class c, String interfaceName )
	{
		boolean flag = false;
		ArrayList interfaceList = new ArrayList();
		Class[] inserFaceClassArray = c.getInterfaces();
		for ( int intArCount = 0; intArCount < inserFaceClassArray.length; intArCount++ )
		{
			interfaceList.add( inserFaceClassArray[intArCount].getName() );					
		}
		if ( interfaceList.contains( interfaceName ) )
		{
			flag = true;
		}
		else
		{
			flag = false;
		}		
		return flag;

	}
	
	/**
	 * The method renders a pie chart of dataset with pchartName as its title and returns the name
	 * of the PNG stored for session. The PNG is 900 by 350 pixels. An empty dataset gives the
	 * fixed name public_nodata_500x300.png, and a write failure gives public_error_500x300.png, so
	 * callers always get a name to show.
	 */
	public String generatePieChart(DefaultPieDataset dataset,HttpSession session,String pchartName)
	{
        String filename = null;
        
        try {
        	   
    		// Throwing here sends an empty dataset straight to the no-data placeholder, so no
    		// empty chart is drawn or saved.
    		if (dataset.getItemCount()==0) throw new NoDataException() ;
    		 // The three flags ask for a legend and tooltips and leave out URL generation.
    		 JFreeChart chart =  ChartFactory.createPieChart(
	                  pchartName,  // chart title
	                  dataset,        // data
	                  true,           // include legend
	                  true,
	                  false
	              );
    		 
    		 chart.setBackgroundPaint(Color.decode("#E4EAEC"));
    		 PiePlot plot = (PiePlot)chart.getPlot();
    		 plot.setOutlineStroke(null);
    		 plot.setBackgroundPaint(Color.decode("#E4EAEC"));
    		 // The label gap and link margin are fractions of the plot size, so 0.01 keeps labels
    		 // close to the pie. A maximum label width of 0.50 lets a label take up to half the
    		 // plot width before it wraps.
    		 plot.setLabelGap(0.01);
    		 plot.setLabelBackgroundPaint(Color.WHITE);
    		 plot.setMaximumLabelWidth(0.50);
    		 plot.setLabelLinkMargin(0.01);
    		 plot.setLabelLinkStroke(new BasicStroke(0.01f));
              
	          // ServletUtilities writes the PNG to a temporary file bound to the session and
	          // returns that file's generated name, which is what the caller uses to serve the
	          // image.
	          filename = ServletUtilities.saveChartAsPNG(chart, 900, 350,session);
		} catch (NoDataException e1) {
			  filename = "public_nodata_500x300.png";
		} catch (IOException e) {
			  filename = "public_error_500x300.png";
		}
		
 	    return filename; 
    }
	
	/**
	 * Bar-chart counterpart of generatePieChart with a vertical orientation and a "Value" range
	 * axis. The image is 350 by 250 pixels, and it uses the same placeholder names for no data and
	 * for write errors.
	 */
	public String generateBarChart(DefaultCategoryDataset dataset,HttpSession session,String pchartName){
		 
		String filename = null;
		
		try {
			
			
    		// getRowCount counts series, so a dataset with no series goes to the no-data
    		// placeholder. A series whose values are all zero still produces a chart.
    		if (dataset.getRowCount()==0) throw new NoDataException() ;
    		    		
            // The domain axis label is empty, and the flags ask for a legend and tooltips without
            // URLs.
            JFreeChart chart= ChartFactory.createBarChart(
                	pchartName,
                    "",
                    "Value",
                    dataset,PlotOrientation.VERTICAL,
                    true, 
                    true, 
                    false
                    );
            
            chart.setBackgroundPaint(Color.decode("#E4EAEC"));
            
            CategoryPlot plot = chart.getCategoryPlot();
            plot.setOutlineStroke(null);
            
            plot.setBackgroundPaint(Color.lightGray);
            plot.setDomainGridlinePaint(Color.white);
            plot.setRangeGridlinePaint(Color.white);
            
            NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
            // Integer tick units keep the range axis from showing fractional ticks, which suits
            // counts.
            rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
             		 
  		 	  
		 BarRenderer renderer = (BarRenderer) plot.getRenderer();
      	 
            renderer.setDrawBarOutline(false);
            
            renderer.setItemMargin(-0.75);
            // Both end points and both colours are the same, so each paint is a solid colour: blue
            // for series 0 and red for series 1. Any further series get the renderer's default
            // paints.
            GradientPaint gp0 = new GradientPaint(
                    0.0f, 
                    0.0f, 
                    Color.blue,
                    0.0f, 
                    0.0f, 
                    Color.blue
                );
                GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, 
                    Color.red, 0.0f, 0.0f, Color.red
                );
            renderer.setSeriesPaint(0, gp0);
            renderer.setSeriesPaint(1, gp1);
		 
		 // The PNG is saved the same way as the pie chart; an IOException here yields the error
		 // placeholder name.
		 filename = ServletUtilities.saveChartAsPNG(chart, 350, 250,session);
		 
		 } catch (NoDataException e1) {
			  filename = "public_nodata_500x300.png";
		} catch (IOException e) {
			  filename = "public_error_500x300.png";
		}
		
		return filename;
	 }
	/**
	 * get WeblogicMBeanKnomInfo from xml,return WeblogicMBeanKnomInfo 
	 * getWeblogicMBeanKnomInfoBean(String knomLocation,String knomFileName,boolean isKnomFromKnomBank)
	 *
	 * @param knomLocation,knomFileName
	 * @return WeblogicMBeanKnomInfo
	 * 
	 */
		public WeblogicMBeanKnomInfo getWeblogicMBeanKnomInfoBean(String knomLocation,String knomFileName,boolean isKnomFromKnomBank){
			
			WeblogicMBeanKnomInfo weblogicMBeanKnomInfo = null;
			
			String filesep = System.getProperty("file.separator");
			String fileLocaldir = null;
			
			// For a knom from the bank the file is read directly from knombunch/<knomLocation>,
			// otherwise from knombunch/<knomLocation>/xmlknoms/localknoms. For example, location
			// "lib1" and file "k1" give knombunch/lib1/k1.xml or
			// knombunch/lib1/xmlknoms/localknoms/k1.xml.
			if(isKnomFromKnomBank)
				fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch"+filesep + knomLocation;
			else
				fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch"+filesep+knomLocation+filesep + "xmlknoms"+filesep+"localknoms";
			
			String filepath = fileLocaldir+filesep+knomFileName+".xml";
			
			String serverVendor = null;
			String title = null;
			String description = null;
			String knomClassName = null;
			String mbeanTypeToDetectMethod = null;
			// The containment test is against the knombunch root rather than fileLocaldir, so
			// knomLocation may point at any folder below knombunch. A path that escapes the root
			// gives null.
			if (!isInsideFolder(System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch", filepath)) {
				return weblogicMBeanKnomInfo;
			}
			String mbeanTypeToFixMethod = null;
			String knomJarFileName = null;
			Vector knomClasspathNameVector = new Vector();
			
			File file = new File(filepath);
			
			// A missing file skips parsing and returns null, the same result as a parse failure.
			if (file.exists()) {
				try 
				{
					FileInputStream fis = new FileInputStream(filepath);
	
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// keep external entities out of the parsed knom file
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					Document doc = docBuilder.parse(fis);
					
					// normalize text representation
					doc.getDocumentElement().normalize();
			
					// Every knom element in the document is visited, and the fields are declared
					// outside the loop. When the file has several knom elements, a later one
					// overwrites only the fields whose tags it contains.
					NodeList elementList = doc.getElementsByTagName("knom");
					
					for (int s = 0; s < elementList.getLength(); s++) 
					{
						Node elementNode = elementList.item(s);
						if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
						{
							Element element = (Element) elementNode;
							
							//-------Get knom-server-vendor ----------//
							NodeList knomServerVendorList = element.getElementsByTagName("knom-server-vendor");
							int totalServers = knomServerVendorList.getLength();
							Element serverElement = null;
							Node node  = null; 
							
							// For each tag only the first matching descendant is read, and its
							// text is trimmed. A missing tag leaves that field null or at the
							// value from an earlier knom element.
							if(totalServers>0)
							{
								node = knomServerVendorList.item(0);
							
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									serverVendor = serverElement.getTextContent().trim();									
								}
							}
							
							//-------Get knom-title ----------//
							knomServerVendorList = element.getElementsByTagName("knom-title");
							totalServers = knomServerVendorList.getLength();
							
							if(totalServers>0)
							{
								node = knomServerVendorList.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									title = serverElement.getTextContent().trim();									
								}
							}
							
							//-------Get knom-description ----------//
							knomServerVendorList = element.getElementsByTagName("knom-description");
							totalServers = knomServerVendorList.getLength();
							if(totalServers>0)
							{
								node = knomServerVendorList.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									description = serverElement.getTextContent().trim();									
								}
							}
							
							//-------Get knom-class ----------//
							knomServerVendorList = element.getElementsByTagName("knom-class");
							totalServers = knomServerVendorList.getLength();	
							
							if(totalServers>0)
							{
								node = knomServerVendorList.item(0);
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									knomClassName = serverElement.getTextContent().trim();									
								}
							}
							
							//-------Get knom-mbean-type-args-fix ----------//
							knomServerVendorList = element.getElementsByTagName("knom-mbean-type-args-fix");
							totalServers = knomServerVendorList.getLength();
							
							if(totalServers>0)
							{
								node = knomServerVendorList.item(0);
														
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									mbeanTypeToFixMethod = serverElement.getTextContent().trim();
								}								
							}
							
							//-------Get knom-mbean-type-args-detect ----------//
							knomServerVendorList = element.getElementsByTagName("knom-mbean-type-args-detect");
							totalServers = knomServerVendorList.getLength();
							
							if(totalServers>0)
							{
								node = knomServerVendorList.item(0);
														
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									mbeanTypeToDetectMethod = serverElement.getTextContent().trim();
								}								
							}
							
							//-------Get knom-jar_file_name ----------// 
							knomServerVendorList = element.getElementsByTagName("knom-jar_file_name");
							totalServers = knomServerVendorList.getLength();
							
							if(totalServers>0)
							{
								node = knomServerVendorList.item(0);
														
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									knomJarFileName = serverElement.getTextContent().trim();
								}								
							}
							
							//-------Get knom-classpath-jar_files ----------//
							
							knomServerVendorList = element.getElementsByTagName("knom-classpath-jar_files");
							totalServers = knomServerVendorList.getLength();
							
							for (int serverCount = 0; serverCount < knomServerVendorList.getLength(); serverCount++) {							
								
								node = knomServerVendorList.item(serverCount);
								
								if (node.getNodeType() == Node.ELEMENT_NODE) 
								{
									serverElement = (Element) node;
									
									NodeList entryList = serverElement.getElementsByTagName("knom-classpath-jar_file-name");
									
									totalServers = entryList.getLength();
									
									for (int nameCount = 0; nameCount < totalServers; nameCount++)
									{
										Node serverNode = entryList.item(nameCount);

										if (serverNode.getNodeType() == Node.ELEMENT_NODE) 
										{
											serverElement = (Element) serverNode;
											knomClasspathNameVector.add(serverElement.getTextContent().trim());									
										}
									}
								}
								
							}
							
						}

				}
				
				// The bean is built after a successful parse even when no knom element exists, in
				// which case every text field is null and the classpath vector is empty.
				weblogicMBeanKnomInfo = new WeblogicMBeanKnomInfo(
							isKnomFromKnomBank,serverVendor,title,description,knomClassName,
							mbeanTypeToDetectMethod,mbeanTypeToFixMethod,
							knomJarFileName,knomClasspathNameVector,knomLocation,knomFileName
						);
				
			} catch (FileNotFoundException e) 
			{
				// All four failures are only printed. Since the bean is created only after the
				// whole document is read, any of them leaves the result null.
				e.printStackTrace();
			} catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			} catch (SAXException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return weblogicMBeanKnomInfo;
	}
		/**
		 * get NonMBeanKnomInfo from xml,return NonMBeanKnomInfo 
		 * @param knomLocation,knomFileName
		 * @return NonMBeanKnomInfo
		 * 
		 */
			public NonMBeanKnomInfo getNonMBeanKnomInfoBean(String knomLocation,String knomFileName,boolean isKnomFromKnomBank){
				
				NonMBeanKnomInfo nonMBeanKnomInfo = null;
				
				String filesep = System.getProperty("file.separator");
				String fileLocaldir = null;
				
				// Directory choice and path shape match getWeblogicMBeanKnomInfoBean, so the same
				// knomLocation and knomFileName find the same file.
				if(isKnomFromKnomBank)
					fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch"+filesep + knomLocation;
				else
					fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch"+filesep+knomLocation+filesep + "xmlknoms"+filesep+"localknoms";
				
				String filepath = fileLocaldir+filesep+knomFileName+".xml";
				
				String serverVendor = null;
				String title = null;
				String description = null;
				String knomClassName = null;
				String knomJarFileName = null;
				Vector knomClasspathNameVector = new Vector();
				// As in the WebLogic variant, the path is checked against the knombunch root, and
				// a path outside it gives null.
				if (!isInsideFolder(System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch", filepath)) {
					return nonMBeanKnomInfo;
				}
				
				File file = new File(filepath);
				
				if (file.exists()) {
					try 
					{
						FileInputStream fis = new FileInputStream(filepath);
			
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						// keep external entities out of the parsed knom file
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(fis);
						
						// normalize text representation
						doc.getDocumentElement().normalize();
				
						// Parsing follows the WebLogic variant, but the two MBean type tags are
						// not read, since this bean has no fields for them.
						NodeList elementList = doc.getElementsByTagName("knom");
						
						for (int s = 0; s < elementList.getLength(); s++) 
						{
							Node elementNode = elementList.item(s);
							if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
							{
								Element element = (Element) elementNode;
								
								//-------Get knom-server-vendor ----------//
								NodeList knomServerVendorList = element.getElementsByTagName("knom-server-vendor");
								int totalServers = knomServerVendorList.getLength();
								Element serverElement = null;
								Node node  = null; 
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
								
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										serverVendor = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-title ----------//
								knomServerVendorList = element.getElementsByTagName("knom-title");
								totalServers = knomServerVendorList.getLength();
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										title = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-description ----------//
								knomServerVendorList = element.getElementsByTagName("knom-description");
								totalServers = knomServerVendorList.getLength();
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										description = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-class ----------//
								knomServerVendorList = element.getElementsByTagName("knom-class");
								totalServers = knomServerVendorList.getLength();	
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										knomClassName = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-jar_file_name ----------// 
								knomServerVendorList = element.getElementsByTagName("knom-jar_file_name");
								totalServers = knomServerVendorList.getLength();
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
															
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										knomJarFileName = serverElement.getTextContent().trim();
									}								
								}
								
								//-------Get knom-classpath-jar_files ----------//
								
								knomServerVendorList = element.getElementsByTagName("knom-classpath-jar_files");
								totalServers = knomServerVendorList.getLength();
								
								for (int serverCount = 0; serverCount < knomServerVendorList.getLength(); serverCount++) {							
									
									node = knomServerVendorList.item(serverCount);
									
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										
										NodeList entryList = serverElement.getElementsByTagName("knom-classpath-jar_file-name");
										
										totalServers = entryList.getLength();
										
										for (int nameCount = 0; nameCount < totalServers; nameCount++)
										{
											Node serverNode = entryList.item(nameCount);

											if (serverNode.getNodeType() == Node.ELEMENT_NODE) 
											{
												serverElement = (Element) serverNode;
												knomClasspathNameVector.add(serverElement.getTextContent().trim());									
											}
										}
									}
									
								}
								
							}

					}
					
					// Created only after a successful parse; an existing file with no knom element
					// still gives a bean with null text fields.
					nonMBeanKnomInfo = new NonMBeanKnomInfo(
								isKnomFromKnomBank,serverVendor,title,description,knomClassName,
								knomJarFileName,knomClasspathNameVector,knomLocation,knomFileName
							);
					
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				} catch (SAXException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			return nonMBeanKnomInfo;
		}
		
			/**
			 * Reads the knom types listed in knombunch/knoms-type.xml
			 *
			 * @return list of type names
			 * 
			 */
				public List getKnomTypeInfoCollection(){
					
					List knomTypeList = new ArrayList();
					
					String filesep = System.getProperty("file.separator");
					
					String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch";
					
					// The path is fixed and built from no caller input, so no containment check is
					// made. A missing file gives an empty list.
					String filepath = fileLocaldir+filesep + "knoms-type.xml";
					
					File file = new File(filepath);
					
					if (file.exists()) {
						try 
						{
							FileInputStream fis = new FileInputStream(filepath);
			
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							// keep external entities out of the parsed file
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(fis);
							
							// normalize text representation
							doc.getDocumentElement().normalize();
					
							// Every type element under every knoms-type element is collected in
							// document order. Duplicates are kept and each value is trimmed.
							NodeList elementList = doc.getElementsByTagName("knoms-type");
							
							for (int s = 0; s < elementList.getLength(); s++) 
							{
								Node elementNode = elementList.item(s);
								if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
								{
									Element element = (Element) elementNode;
									
									//-------Get type ----------//
									NodeList knomServerVendorList = element.getElementsByTagName("type");
									int totalServers = knomServerVendorList.getLength();
									Element serverElement = null;
									Node node  = null; 
									
									for (int i = 0; i < knomServerVendorList.getLength(); i++) {
											node = knomServerVendorList.item(i);
										
											if (node.getNodeType() == Node.ELEMENT_NODE) 
											{
												serverElement = (Element) node;
												String serverVendor = serverElement.getTextContent().trim();
												// The document is parsed in full before this loop
												// runs, so a parse error gives an empty list, never
												// a partial one.
												knomTypeList.add(serverVendor.toString());									
											}
									}
								}

						}
						
					} catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} catch (ParserConfigurationException e) 
					{
						e.printStackTrace();
					} catch (SAXException e) 
					{
						e.printStackTrace();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				return knomTypeList;
			}
		
			/**
			 * Reads the MBean server vendor names listed in knombunch/mbean-server-vendor.xml
			 *
			 * @return list of vendor names
			 */
			public List getMBeanKnomMbeanServerVendorInfoCollection(){
				
				List mbeanknomMBeanServerVendorTypeList = new ArrayList();
				
				String filesep = System.getProperty("file.separator");
				
				String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch";
				
				// Fixed path with no caller input, read the same way as knoms-type.xml. A missing
				// or unparsable file gives an empty list.
				String filepath = fileLocaldir+filesep + "mbean-server-vendor.xml";
				
				File file = new File(filepath);
				
				if (file.exists()) {
					try 
					{
						FileInputStream fis = new FileInputStream(filepath);
		
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						// keep external entities out of the parsed file
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(fis);
						
						// normalize text representation
						doc.getDocumentElement().normalize();
				
						// Every vendor-name element under every mbean-knoms-server-vendor element
						// is added in document order, trimmed, with duplicates kept.
						NodeList elementList = doc.getElementsByTagName("mbean-knoms-server-vendor");
						
						for (int s = 0; s < elementList.getLength(); s++) 
						{
							Node elementNode = elementList.item(s);
							if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
							{
								Element element = (Element) elementNode;
								
								//-------Get vendor-name ----------//
								NodeList knomServerVendorList = element.getElementsByTagName("vendor-name");
								int totalServers = knomServerVendorList.getLength();
								Element serverElement = null;
								Node node  = null; 
								for (int i = 0; i < knomServerVendorList.getLength(); i++) {
										node = knomServerVendorList.item(i);
									
										if (node.getNodeType() == Node.ELEMENT_NODE) 
										{
											serverElement = (Element) node;
											String serverVendor = serverElement.getTextContent().trim();
											mbeanknomMBeanServerVendorTypeList.add(serverVendor.toString());									
										}
								}
							}

					}
					
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				} catch (SAXException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
				return mbeanknomMBeanServerVendorTypeList;
		}
		/**
		 * Reads the MBean knoms listed in knombunch/userFolder/mbean_knoms.xml
		 *
		 * @param userFolder
		 * @return list of MBeanKnomsInfoBean
		 * 
		 */
			public List getMBeanKnomInfoCollection(String userFolder){
				
				List mbeanKnomInfoCollection = new ArrayList();
				
				String filesep = System.getProperty("file.separator");
				
				String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch";
				
				// userFolder is placed between knombunch and the file name; for example, "alice"
				// gives knombunch/alice/mbean_knoms.xml.
				String filepath = fileLocaldir+filesep+userFolder+filesep + "mbean_knoms.xml";
				// A userFolder such as "../.." would leave knombunch, and then the empty list is
				// returned, so callers cannot tell it apart from a missing file.
				if (!isInsideFolder(fileLocaldir, filepath)) {
					return mbeanKnomInfoCollection;
				}
				
				File file = new File(filepath);
				
				if (file.exists()) {
					try 
					{
						FileInputStream fis = new FileInputStream(filepath);
		
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						// keep external entities out of the parsed file
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(fis);
						
						// normalize text representation
						doc.getDocumentElement().normalize();
				
						// Each mbean-knom element under an mbean-knoms element becomes one bean,
						// in document order.
						NodeList elementList = doc.getElementsByTagName("mbean-knoms");
						
						for (int s = 0; s < elementList.getLength(); s++) 
						{
							Node elementNode = elementList.item(s);
							if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
							{
								Element element = (Element) elementNode;
								
								//-------Get mbean-knom ----------//
								NodeList knomServerVendorList = element.getElementsByTagName("mbean-knom");
								int totalServers = knomServerVendorList.getLength();
								Element serverElement = null;
								Node node  = null; 
								
								for (int i = 0; i < knomServerVendorList.getLength(); i++) {
										node = knomServerVendorList.item(i);
									
										if (node.getNodeType() == Node.ELEMENT_NODE) 
										{
											serverElement = (Element) node;
											
											// DOM getAttribute returns an empty string for a
											// missing attribute, so trim never sees null. Absent
											// vendor, knom_rl, location or filename attributes
											// become empty strings in the bean.
											MBeanKnomsInfoBean mbeanKnomsInfoBean = new  MBeanKnomsInfoBean(
																			serverElement.getAttribute("vendor").trim(),
																			serverElement.getAttribute("knom_rl").trim(),
																			serverElement.getAttribute("location").trim(),
																			serverElement.getAttribute("filename").trim());
											
											mbeanKnomInfoCollection.add(mbeanKnomsInfoBean);
											
										}
								}
							}

					}
					
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				} catch (SAXException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
				return mbeanKnomInfoCollection;
		}
			
			/**
			 * Reads the non-MBean knoms listed in knombunch/userFolder/non_mbean_knoms.xml
			 *
			 * @param userFolder
			 * @return list of MBeanKnomsInfoBean
			 * 
			 */
				public List getNonMBeanKnomInfoCollection(String userFolder){
					
					List mbeanKnomInfoCollection = new ArrayList();
					
					String filesep = System.getProperty("file.separator");
					
					String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch";
					
					// Same layout as getMBeanKnomInfoCollection, but the file is
					// knombunch/<userFolder>/non_mbean_knoms.xml.
					String filepath = fileLocaldir+filesep+userFolder+filesep + "non_mbean_knoms.xml";
					if (!isInsideFolder(fileLocaldir, filepath)) {
						return mbeanKnomInfoCollection;
					}
					
					File file = new File(filepath);
					
					if (file.exists()) {
						try 
						{
							FileInputStream fis = new FileInputStream(filepath);
			
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							// keep external entities out of the parsed file
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(fis);
							
							// normalize text representation
							doc.getDocumentElement().normalize();
					
							// The root and item tag names use an underscore after non, unlike the
							// hyphenated mbean-knoms tags, so files for this reader must use
							// non_mbean-knoms and non_mbean-knom.
							NodeList elementList = doc.getElementsByTagName("non_mbean-knoms");
							
							for (int s = 0; s < elementList.getLength(); s++) 
							{
								Node elementNode = elementList.item(s);
								if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
								{
									Element element = (Element) elementNode;
									
									//-------Get non_mbean-knom ----------//
									NodeList knomServerVendorList = element.getElementsByTagName("non_mbean-knom");
									int totalServers = knomServerVendorList.getLength();
									Element serverElement = null;
									Node node  = null; 
									
									for (int i = 0; i < knomServerVendorList.getLength(); i++) {
											node = knomServerVendorList.item(i);
										
											if (node.getNodeType() == Node.ELEMENT_NODE) 
											{
												serverElement = (Element) node;
												
												// Non-MBean entries are stored in MBeanKnomsInfoBean
												// as well, with the same four attributes and the
												// same empty-string result for missing ones.
												MBeanKnomsInfoBean mbeanKnomsInfoBean = new  MBeanKnomsInfoBean(
																				serverElement.getAttribute("vendor").trim(),
																				serverElement.getAttribute("knom_rl").trim(),
																				serverElement.getAttribute("location").trim(),
																				serverElement.getAttribute("filename").trim());
												
												mbeanKnomInfoCollection.add(mbeanKnomsInfoBean);
												
											}
									}
								}

						}
						
					} catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} catch (ParserConfigurationException e) 
					{
						e.printStackTrace();
					} catch (SAXException e) 
					{
						e.printStackTrace();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
					return mbeanKnomInfoCollection;
			}
		
			/**
			 * Reads the non-MBean knoms listed in knombunch/non_mbean_knoms.xml
			 *
			 * @return list of MBeanKnomsInfoBean
			 * 
			 */
				public List getNonMBeanKnomInfoCollection(){
					
					List mbeanKnomInfoCollection = new ArrayList();
					
					String filesep = System.getProperty("file.separator");
					
					String fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch";
					
					// Reads non_mbean_knoms.xml directly under knombunch, the shared list rather
					// than a user folder's. The path takes no caller input and so is not checked
					// for containment.
					String filepath = fileLocaldir+filesep + "non_mbean_knoms.xml";
					
					File file = new File(filepath);
					
					if (file.exists()) {
						try 
						{
							FileInputStream fis = new FileInputStream(filepath);
			
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							// keep external entities out of the parsed file
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(fis);
							
							// normalize text representation
							doc.getDocumentElement().normalize();
					
							// Same tags and same bean mapping as the userFolder variant.
							NodeList elementList = doc.getElementsByTagName("non_mbean-knoms");
							
							for (int s = 0; s < elementList.getLength(); s++) 
							{
								Node elementNode = elementList.item(s);
								if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
								{
									Element element = (Element) elementNode;
									
									//-------Get non_mbean-knom ----------//
									NodeList knomServerVendorList = element.getElementsByTagName("non_mbean-knom");
									int totalServers = knomServerVendorList.getLength();
									Element serverElement = null;
									Node node  = null; 
									
									for (int i = 0; i < knomServerVendorList.getLength(); i++) {
											node = knomServerVendorList.item(i);
										
											if (node.getNodeType() == Node.ELEMENT_NODE) 
											{
												serverElement = (Element) node;
												
												MBeanKnomsInfoBean mbeanKnomsInfoBean = new  MBeanKnomsInfoBean(
																				serverElement.getAttribute("vendor").trim(),
																				serverElement.getAttribute("knom_rl").trim(),
																				serverElement.getAttribute("location").trim(),
																				serverElement.getAttribute("filename").trim());
												
												mbeanKnomInfoCollection.add(mbeanKnomsInfoBean);
												
											}
									}
								}

						}
						
					} catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} catch (ParserConfigurationException e) 
					{
						e.printStackTrace();
					} catch (SAXException e) 
					{
						e.printStackTrace();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
					return mbeanKnomInfoCollection;
			}
		
      /**
		 * Reads the knom file knombunch/folderName/knomFileName into a WeblogcMBeanKnomXmlInfo
		 *
		 * @param folderName,knomFileName
		 * @return WeblogcMBeanKnomXmlInfo
		 * 
		 */
			public WeblogcMBeanKnomXmlInfo setJavaMBeanKnomXMLInfoBean(String folderName ,String knomFileName){
				
				WeblogcMBeanKnomXmlInfo weblogcMBeanKnomXmlInfo = null;
				
				String filesep = System.getProperty("file.separator");
				String fileLocaldir = null;
								
				fileLocaldir = System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch"+filesep+folderName;
								
				// No .xml is appended here, so knomFileName must carry its own extension, unlike
				// the get...KnomInfoBean methods.
				String filepath = fileLocaldir+filesep+knomFileName;
				// The path is checked against the knombunch root, so folderName may name any
				// folder below it. A path outside it gives null.
				if (!isInsideFolder(System.getProperty("telmezo_home")+filesep + "user_lib"+filesep + "user"+filesep+"knombunch", filepath)) {
					return weblogcMBeanKnomXmlInfo;
				}
				
				String serverVendor = null;
				String title = null;
				String description = null;
				String knomClassName = null;
				String mbeanType = null;
				String mbeanTypeToFixMethod = null;
				String knomJarFileName = null;
				Vector knomClasspathNameVector = new Vector();
				
				File file = new File(filepath);
				
				if (file.exists()) {
					try 
					{
						FileInputStream fis = new FileInputStream(filepath);
		
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						// keep external entities out of the parsed knom file
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(fis);
						
						// normalize text representation
						doc.getDocumentElement().normalize();
				
						// Tag reading matches getWeblogicMBeanKnomInfoBean, and fields from later
						// knom elements overwrite earlier ones when their tags are present.
						NodeList elementList = doc.getElementsByTagName("knom");
						
						for (int s = 0; s < elementList.getLength(); s++) 
						{
							Node elementNode = elementList.item(s);
							if (elementNode.getNodeType() == Node.ELEMENT_NODE) 
							{
								Element element = (Element) elementNode;
								
								//-------Get knom-server-vendor ----------//
								NodeList knomServerVendorList = element.getElementsByTagName("knom-server-vendor");
								int totalServers = knomServerVendorList.getLength();
								Element serverElement = null;
								Node node  = null; 
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
								
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										serverVendor = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-title ----------//
								knomServerVendorList = element.getElementsByTagName("knom-title");
								totalServers = knomServerVendorList.getLength();
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										title = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-description ----------//
								knomServerVendorList = element.getElementsByTagName("knom-description");
								totalServers = knomServerVendorList.getLength();
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										description = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-class ----------//
								knomServerVendorList = element.getElementsByTagName("knom-class");
								totalServers = knomServerVendorList.getLength();	
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										knomClassName = serverElement.getTextContent().trim();									
									}
								}
								
								//-------Get knom-mbean-type-args-fix ----------//
								knomServerVendorList = element.getElementsByTagName("knom-mbean-type-args-fix");
								totalServers = knomServerVendorList.getLength();
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
															
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										mbeanType = serverElement.getTextContent().trim();
									}								
								}
								
								//-------Get knom-mbean-type-args-detect ----------//
								knomServerVendorList = element.getElementsByTagName("knom-mbean-type-args-detect");
								totalServers = knomServerVendorList.getLength();
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
															
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										mbeanTypeToFixMethod = serverElement.getTextContent().trim();
									}								
								}
								
								//-------Get knom-jar_file_name ----------// 
								knomServerVendorList = element.getElementsByTagName("knom-jar_file_name");
								totalServers = knomServerVendorList.getLength();
								
								if(totalServers>0)
								{
									node = knomServerVendorList.item(0);
															
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										knomJarFileName = serverElement.getTextContent().trim();
									}								
								}
								
								//-------Get knom-classpath-jar_files ----------//
								
								knomServerVendorList = element.getElementsByTagName("knom-classpath-jar_files");
								totalServers = knomServerVendorList.getLength();
								
								for (int serverCount = 0; serverCount < knomServerVendorList.getLength(); serverCount++) {							
									
									node = knomServerVendorList.item(serverCount);
									
									if (node.getNodeType() == Node.ELEMENT_NODE) 
									{
										serverElement = (Element) node;
										
										NodeList entryList = serverElement.getElementsByTagName("knom-classpath-jar_file-name");
										
										totalServers = entryList.getLength();
										
										for (int nameCount = 0; nameCount < totalServers; nameCount++)
										{
											Node serverNode = entryList.item(nameCount);

											if (serverNode.getNodeType() == Node.ELEMENT_NODE) 
											{
												serverElement = (Element) serverNode;
												knomClasspathNameVector.add(serverElement.getTextContent().trim());									
											}
										}
									}
									
								}
								
							}

					}
					
					// The folder and file name given by the caller are stored in the bean
					// unchanged. The bean is built only after a successful parse, so any failure
					// returns null.
					weblogcMBeanKnomXmlInfo = new WeblogcMBeanKnomXmlInfo(serverVendor,title,description,knomClassName,mbeanType,mbeanTypeToFixMethod,knomJarFileName,knomClasspathNameVector,folderName,knomFileName);
					
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				} catch (SAXException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			return weblogcMBeanKnomXmlInfo;
		}

	/**
	 * Returns true only when path resolves to something strictly below baseDir. Every file method
	 * here depends on this test to keep caller-supplied names inside their folder.
	 */
	private boolean isInsideFolder(String baseDir, String path)
	{
		try {
			// Canonical paths resolve "..", "." and symbolic links, so the test is made on the
			// real locations. For example, user_lib/../secret.txt resolves to a sibling of
			// user_lib and fails.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is added so that a sibling sharing the prefix does not match: base
			// /h/user_lib becomes /h/user_lib/, which rejects /h/user_lib2/x. A target equal to
			// the base itself also fails.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// If a canonical path cannot be computed, the path is treated as outside, so the
			// caller gives its empty or failure result.
			return false;
		}
	}
}
