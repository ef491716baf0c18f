/*
 * Base for a settings object backed by a properties file. A subclass supplies defaults and copies
 * values between its fields and properties. getParameters loads the file, and saveParameters
 * writes it back. getParameters has to run first, because it alone sets folder, filesep and
 * properties.
 */
package com.telmezo.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.naming.InitialContext;

public abstract class JParameters {

	/**
	 * Empty until getParameters runs; before that, saveParameters would resolve the file name
	 * alone.
	 */
	private String folder="", filesep="";
	private String telmezo_home="";
	private boolean isPropertiesFileFound = false;
	private String propertiesFilename;
	private String propertiesDescription;
	private InitialContext ctx=null;

	protected Properties properties = null;

	protected JParameters(String propertiesFilename, String propertiesDescription) {
		this.propertiesFilename = propertiesFilename;
		this.propertiesDescription = propertiesDescription;
	}

	protected abstract void setDefaults(Properties props);

	protected abstract void updateSettingsFromProperties();

	protected abstract void updatePropertiesFromSettings();

	/**
	 * The file location is the telmezo_home system property if set, else the working directory. A
	 * missing or unreadable file is logged, and the subclass still receives the defaults.
	 */
	protected void getParameters() {
		Properties defaults = new Properties();
		FileInputStream in = null;
		this.telmezo_home = System.getProperty("telmezo_home");
		this.folder = System.getProperty("user.dir");
		this.filesep = System.getProperty("file.separator");

		setDefaults(defaults);
		// The defaults act as a backing table, so getProperty finds keys absent from the file,
		// while get and store see only loaded or put entries.
		properties = new Properties(defaults);

		try {
			Log.logMessage("Operating System: " + System.getProperty("os.name"));
			Log.logMessage("OS Architecture: " + System.getProperty("os.arch"));
			Log.logMessage("OS Version: " + System.getProperty("os.version"));

			if (telmezo_home != null) {
				folder = telmezo_home;
				Log.logMessage("Telmezo Home is: " + System.getProperty("telmezo_home"));
				Log.logMessage("Telmezo Home used for finding JVM_Params.props ");
			}

			in = new FileInputStream(folder + filesep + propertiesFilename);

			properties.load(in);
			// Set only after a successful load.
			isPropertiesFileFound = true;
		} catch (FileNotFoundException e) {
			in = null;
			Log.logMessage("Can't find properties file. Using defaults.");
		} catch (IOException e) {
			Log.logMessage("Can't read properties file. Using defaults.");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
				in = null;
			}
		}
		updateSettingsFromProperties();
	}

	/**
	 * Subclass fields are pushed into properties first, and the file is then overwritten. An I/O
	 * failure is only logged and the caller is not told.
	 */
	protected void saveParameters() {
		updatePropertiesFromSettings();
		Log.logMessage("Saving properties: " + propertiesDescription);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(folder + filesep + propertiesFilename);
			properties.store(out, propertiesDescription);
		} catch (IOException e) {
			Log.logMessage("Can't save properties. ");
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
				out = null;
			}
		}
	}

	/**
	 * @return Returns the isPropertiesFileFound.
	 */
	public boolean isPropertiesFileFound() {
		return isPropertiesFileFound;
	}

}
