/*
 * Keeps an in-memory Properties object backed by a per-server props file under the telmezo_home
 * directory, and reloads it from disk on most reads. Changes made with set, setProperty or clear
 * stay in memory until flushChanges writes the whole set back.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class IntellitraceProperties {
    public static String THRESHHOLD_KEY = "applicare.IntelliTraceThreshold";
    public static String DIAGNOSTIC_KEY = "diagnostic.mode";
    private static Properties properties = new Properties();

    public static final String APPLICARE_HOME = System.getProperty("telmezo_home");
    public static final String FILE_NAME = System.getProperty("telmezo_home") + "/Applicare_" + Config.getServerName() + ".props";

    // Load the properties on startup.
    static {
	reload();
    }

    public static String get(String prop) {		
	// Reloading merges the file over memory: keys in the file overwrite unsaved in-memory values,
	// and keys absent from the file are kept.
	reload();			
	String val = properties.getProperty(prop);
		
	if(val == null) {
	    Log.print(1,"Requested property not found in property file " + prop);
	}		
	return val;
    }

    public static long getLong(String prop, long def) {	
	// Unlike get, this reads memory without reloading; a missing or unparsable value returns def.
	String val = properties.getProperty(prop);
	long i = def;
	if(val != null) {
	    try {
		i = Long.parseLong(val);
	    } catch(Throwable t) {
		Log.print(1,"Failed to convert Applicare property " + prop + " value " + val + " to int");							
	    }
	}
	return i;
    }

    public static void reload() {
	try {
		File f = new File(FILE_NAME);
		// A missing file is created, seeded with a 22000 threshold and diagnostic mode off, and
		// stored, so later reloads find both keys.
		if(!f.exists()) {
			f.createNewFile();
			InputStream in = new FileInputStream(FILE_NAME);
            properties.load(in);
            in.close();
            properties.setProperty(THRESHHOLD_KEY, "22000");
            properties.setProperty(DIAGNOSTIC_KEY, "false");
            FileOutputStream out = new FileOutputStream(FILE_NAME);
            properties.store(out, "");
            out.close();
		}else {
			InputStream in = new FileInputStream(FILE_NAME);
			properties.load(in);
			in.close();
		}
	} catch (Exception e) {
	    Log.print(1, "Failed to load Applicare_AdminServer.props", e);
	}
    }
	public static void setProperty(String key,String value)
	{
		properties.setProperty(key, value);
	}

    public static void set(String key, String value) {
        properties.setProperty(key, value);
    }

    public static void clear(String key) {
		try {
			// Removes the key from memory only; a later reload brings it back if the file still
			// has it.
			properties.remove(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}

    public static void flushChanges() {
		try {
			FileOutputStream out = new FileOutputStream(FILE_NAME);
			properties.store(out, "");
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getThresholdValue() {
	  reload();
	  String thresHoldValue = properties.getProperty(THRESHHOLD_KEY);
    return thresHoldValue;
	}

	public static boolean getDiagnosticMode() {
	  reload();
	  boolean diagnosticMode = false;	  
	  // A missing key gives false.
	  diagnosticMode = Boolean.parseBoolean(properties.getProperty(DIAGNOSTIC_KEY));	  
 	  return diagnosticMode;
	}
}
