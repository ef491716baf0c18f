/*
 * Base for settings kept in a properties file: a subclass supplies defaults and copies values
 * between its own fields and the Properties object. getParameters fills the defaults, loads the
 * file over them, and then always calls updateSettingsFromProperties, even when the file is
 * missing or unreadable. saveParameters does the reverse copy and writes back to the same folder.
 * Run getParameters first: until then properties is null and the folder and separator are empty.
 */
package com.telmezo.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.naming.InitialContext;

abstract public class Parameters 
{

	private String folder = "";
	private String filesep = "";
	private String telmezo_home = "";
	
	private boolean isPropertiesFileFound = false;
	private String propertiesFilename;
	private String propertiesDescription;
	
	private InitialContext ctx = null;
	protected Properties properties = null;
	
	protected Parameters(String propertiesFilename, String propertiesDescription)
	{
		this.propertiesFilename = propertiesFilename;
		this.propertiesDescription = propertiesDescription;
	}
	
	abstract protected void setDefaults(Properties defaults);
	abstract protected void updatePropertiesFromSettings();
	abstract protected void updateSettingsFromProperties();
		
	protected void getParameters()
	{
		Properties defaults = new Properties();
		FileInputStream in = null;
		this.telmezo_home =  System.getProperty("telmezo_home");
		this.folder = System.getProperty("user.dir"); 
		this.filesep = System.getProperty("file.separator"); 
		setDefaults(defaults);
		// Defaults sit behind the loaded values, so getProperty falls back to the default for any
		// key the file lacks.
		properties = new Properties(defaults);
		try {
			Log.logMessage("Current Directory is: "+System.getProperty("user.dir"));
			System.out.println("==\n==");
			System.out.println("Telmezo Home is: "+System.getProperty("telmezo_home"));
			System.out.println("Log4j Config File: "+System.getProperty("log4j.config"));
			System.out.println("==\n==");
			Log.logLicenseInfo("==\n==");
			Log.logLicenseInfo("Telmezo Home is: "+System.getProperty("telmezo_home"));
			Log.logLicenseInfo("Log4j Config File: "+System.getProperty("log4j.config"));
			Log.logLicenseInfo("==\n==");
			Log.logMessage("Operating System: "+System.getProperty("os.name"));
			Log.logMessage("OS Architecture: "+System.getProperty("os.arch"));
			Log.logMessage("OS Version: "+System.getProperty("os.version"));
			// When telmezo_home is set, it replaces the working directory as the folder where the
			// file is looked for.
			if ((telmezo_home !=null ))
			{
				folder = telmezo_home;
				Log.logMessage("Telmezo Home used for finding Applicare.props ");
			}
			
			Log.logMessage("Telmezo Home is: "+System.getProperty("telmezo_home"));
			in = new FileInputStream( folder + filesep + propertiesFilename);
			properties.load(in);
			isPropertiesFileFound = true;
		} catch (FileNotFoundException e) {
			in = null;
			Log.logMessage("Can't find properties file. Using defaults.");
		} catch (IOException e) {
			Log.logMessage("Can't read properties file. Using defaults.");
		} finally {
			if (in != null) {
				try {in.close();}catch (IOException e) {}
				in = null;
			}
		}
		updateSettingsFromProperties();
	}
	
	protected void saveParameters()
	{
		updatePropertiesFromSettings();
		Log.logMessage("Saving properties: "+propertiesDescription);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream( folder + filesep + propertiesFilename);
			// Properties.store writes only entries set directly on properties, not its defaults.
			properties.store(out, propertiesDescription);
		} catch (IOException e) {
			// Failures are only logged, so the caller gets no sign that nothing was saved.
			Log.logMessage("Can't save properties. ");
		} finally {
			if (out != null) {
				try {out.close();}catch (IOException e) {}
				out = null;
			}
		}
	}

	public boolean isPropertiesFileFound() {
		return isPropertiesFileFound;
	}

	
}
