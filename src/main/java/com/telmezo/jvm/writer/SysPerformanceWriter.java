/*
 * Serves OS performance statistics as a JDOM element. getPerformanceStats asks SigarStats for
 * Windows stats or Unix stats depending on os.name. write serialises the result with XStream under
 * the alias "Statscommon" and parses that text back with SAXBuilder. A null result or any
 * Throwable becomes a "Statscommon" element holding an "error" child. The XStream instance is
 * static and shared, while each writer owns its SAXBuilder.
 */
package com.telmezo.jvm.writer;

import com.telmezo.sigar.SigarStats;
import com.telmezo.utils.Log;
import com.infineco.perfmeter.rstat.Statscommon;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SysPerformanceWriter implements XMLWriter{
	private static XStream xstream;
	private SAXBuilder builder;
	
	static{
		xstream = new XStream();
		xstream.alias("Statscommon", Statscommon.class);
	}
	
	public SysPerformanceWriter(){
		builder = new SAXBuilder();
	}
	
	@Override
	public Element write(HttpServletRequest request,HttpServletResponse response) {
		try{
			Statscommon stats = getPerformanceStats();
			if (stats == null) {
				Log.logMessage("Unable to get OS stats.", Log.INFO);
				return getErrorElement("Unable to get OS stats");
			}
			String xml = xstream.toXML(stats);
			Document xmlDoc = builder.build(new ByteArrayInputStream(xml.getBytes()));
			// The root still belongs to the parsed Document, and JDOM will not add an element that
			// already has a parent. The clone is detached, so callers can attach it elsewhere.
			return (Element)xmlDoc.getRootElement().clone();
		}
		catch(Throwable e){
			Log.error("Exception", e);
			Log.printStacktrace(e);
			Log.logMessage("Unable to get OS stats. " + e.getMessage(), Log.INFO);
			return getErrorElement("Unable to get OS stats");
		}
	}
	
	private Element getErrorElement(String error){
		Element errorRootElement = new Element("Statscommon");
		Element errorElement = new Element("error");
		errorElement.setAttribute("sysperf-error", error);
		errorRootElement.addContent(errorElement);
		return errorRootElement;
	}
	
	/**
	 * Only an os.name starting with "windows", ignoring case, counts as Windows.
	 */
	public static boolean isWindows(){
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
			return true;
		}
        return false;
	}
	
	public static String getServerOS() {
		return System.getProperty("os.name").toLowerCase();
	}	
	
	
	private Statscommon getWindowsStats()throws Exception{
		return SigarStats.getInstance().getOSStats();
	}

	/**
	 * Both paths turn a null result into an exception that the catch below only prints, so the
	 * caller gets null on failure and write maps that to the error element.
	 */
	public Statscommon getPerformanceStats(){
		Statscommon stats = null;
		try {
			stats = null;

			if (isWindows()) {
				stats = getWindowsStats();

				if (stats == null) {
					Log.debug("Throwing exception (win)....");
					throw new Exception("Unable to get OS stats 0");
				}
			} else {

				Log.debug("Getting stats from Manager");				

				stats = SigarStats.getInstance().getUnixStats();

				if (stats == null) {
					Log.debug("Throwing exception (Unix)....");
					throw new Exception("Unable to get OS stats 1");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		return stats;

    }
}
