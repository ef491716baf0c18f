package com.telmezo.advisor.utils;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.utils.Log;

import static org.apache.commons.io.IOUtils.closeQuietly;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This utility class provides methods to load the
 * applicare version informations from properties file.
 */
public class ApplicareVersionManager {
	
	/**
	 * This method is used to load the properties file that stores the current applicare version information and returns the version string.
	 */
	public static String getApplicareVersion()
	{
		String version = new String();
		InputStream inStream = null;
		try {
			inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("applicare-info.properties");
			Properties props =  new Properties();
			
			props.load(inStream);
			version = props.getProperty("version");
			
		} catch (Exception e) {
			Log.error("Failed to load applicare-info.properties",e);
		} finally {
			closeQuietly(inStream);
		}
		
		return version;
	}
	
	/**
	 * This method is used to load the properties file that stores the earlier applicare version information and returns the version string.
	 */
	private static String getApplicareEarlierVersion()
	{
		String earlierVarsion = new String();
		Properties prop = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(ApplicareProperties.EARLIER_VERSION_INFO_FILE);
			prop.load(in);
			earlierVarsion = prop.getProperty("EarlierVersion");
		} catch (FileNotFoundException e1) {
			return earlierVarsion;
		} catch (IOException e2) {
			Log.fatal("Unable to load Applicare properties file from: " + ApplicareProperties.EARLIER_VERSION_INFO_FILE);
		} finally {
			closeQuietly(in);
		}
		return earlierVarsion;
	}
	
	/**
	 * This method is used to update the properties storage file.
	 */
	public static void updateApplicareEarlierVersion()
	{
		Properties prop = new Properties();
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(ApplicareProperties.EARLIER_VERSION_INFO_FILE);
			prop.load(in);
			prop.setProperty("EarlierVersion",getApplicareVersion());
			out = new FileOutputStream(ApplicareProperties.EARLIER_VERSION_INFO_FILE);
			prop.store(out, "");
		} catch (FileNotFoundException e) {
			// the storage file is missing, so create it and store the current version
			File file=new File(ApplicareProperties.EARLIER_VERSION_INFO_FILE);
			try {
				if( !file.exists() )
					file.createNewFile();
				prop.setProperty("EarlierVersion",getApplicareVersion());
				out = new FileOutputStream(ApplicareProperties.EARLIER_VERSION_INFO_FILE);
				prop.store(out, "");
			} catch (IOException e1) {
				Log.fatal("Unable to create applicare-veresion-info.props file");
				Log.error("Failed to load applicare-veresion-info.props",e);
			}
		} catch (IOException e) {
				Log.fatal("Unable to load Applicare properties file from: " + ApplicareProperties.EARLIER_VERSION_INFO_FILE);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}
	
	/**
	 * This method is used to get the applicare version from the earlier version storage file
	 */
	public static int getApplicareEarlierVersionNumber()
	{
		int releaseNumber=0;
		String earlierversion=getApplicareEarlierVersion();
		if(earlierversion!=null && !earlierversion.equals(""))
		{
			earlierversion=earlierversion.substring(0, earlierversion.indexOf("Build Date"));
			earlierversion=earlierversion.replace("Telmezo Applicare", "");
			earlierversion=earlierversion.replaceAll("[-+.^:,]","");
			earlierversion=earlierversion.trim();
		}
		else return releaseNumber;
		try
		{
			releaseNumber=Integer.parseInt(earlierversion);
		}
		catch(NumberFormatException ne)
		{
			return releaseNumber;
		}
		return releaseNumber;
	}
		
	/**
	 * This method is used to get the aspect version by
	 * reading applicare-aspect-info.properties.
	 */
	public static String getApplicareAspectVersion()
	{
		String aspectVersion = new String();
		
		InputStream inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("applicare-aspect-info.properties");
		
		Properties props =  new Properties();
		try {
			
			if (inStream == null)
				throw new FileNotFoundException("applicare-aspect-info.properties");
			props.load(inStream);
			aspectVersion = props.getProperty("version");
			
		} catch (IOException e1) {
			try{
				closeQuietly(inStream);
				inStream = ClassLoader.getSystemClassLoader().getResourceAsStream("applicare-aspect-info.properties");		
				if (inStream == null)
					throw new FileNotFoundException("applicare-aspect-info.properties");
				props.load(inStream);
				aspectVersion = props.getProperty("version");
			}catch(IOException e2)
			{
				// If no such properties file is found in CP then
				// applicare aspect version will be same as the applicare version.
				aspectVersion = getApplicareVersion();
				Log.debug("applicare-aspect-info.properties is not existing on deployment directory. war version will be considered.");
			}
		} catch (Exception e) {
			try{
				closeQuietly(inStream);
				inStream = ClassLoader.getSystemClassLoader().getResourceAsStream("applicare-aspect-info.properties");		
				props.load(inStream);
				aspectVersion = props.getProperty("version");
			}catch(Exception e1)
			{
				Log.error("Failed to load applicare-aspect-info.properties",e);
			}
		} finally {
			closeQuietly(inStream);
		}
		
		return aspectVersion;
	}
}
