/*
 * Turns chunks of text from a followed log into dated LogEntry records for the shared index
 * service. print splits each chunk into lines, opens a new entry at every line with a parsable
 * date, and hands dateless lines to the open entry. It pushes finished entries through flushEntry
 * and flushBuffer before returning. detectDatePattern picks the date pattern a file is followed
 * with.
 */
package com.telmezo.loganalyzer;

import com.telmezo.loganalyzer.domain.LogEntry;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.loganalyzer.solr.SolrService;
import com.telmezo.utils.BaseLogFollower;
import com.telmezo.utils.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class LogFollower extends BaseLogFollower {

	private ArrayList<LogEntry> buffer = new ArrayList<LogEntry>();
	
	private static SolrService solrService = new SolrService();
	
	private LogEntry le = null;
	
	{
		// sets the base class's prefix, which names the tracking file
		trackerPrefix = "logfile_";
	}

	public LogFollower(LogFile logFile)
	{
		super(logFile);
	}
	
	private void flushEntry(LogEntry e)
	{
		if (e != null)
		{
			e.setLogId(logId);
			// Sequence numbers come from counter, which clear resets to 0.
			e.setSequence(counter++);
			
			synchronized(buffer)
			{
				buffer.add(e);
			}
		}		
	}
	
	private void flushBuffer()
	{
		if (buffer.size() == 0)
			return;
		
		// Copies and empties the buffer under its lock, then calls the index outside it.
		ArrayList<LogEntry> l = new ArrayList<LogEntry>();
		synchronized(buffer)
		{
			l.addAll(buffer);
			buffer.clear();
		}
		solrService.addToIndex(l);
	}
		
	@Override
	public void print(String s) {
		
		// A partial line kept from the last chunk is joined on: "ab" then "c\nd" yields the line
		// "abc" and keeps "d" for next time.
		if (lastLine != null)
			s = lastLine + s;
		
		lastLine = null;
		
		String [] lines = s.split("\\r?\\n");
		
		int length = lines.length;
		boolean shouldFlush = true;
		// Without a trailing newline the last piece may be incomplete, so it is held back and the
		// open entry stays open.
		if (!s.endsWith("\n"))
		{
			length--;
			lastLine = lines[length];
			shouldFlush = false;
		} 

		for(int i=0; i<length; i++)
		{
			String line = lines[i];
			
			Date d = PatternDetector.getDate(logFile.getPattern(), line);
			
			if ((d == null) && (line.length() > 0)) {
				
				 //Added for WebSphere_SystemOut_log.log log file
				
				try {
					
					 // Retries without the first character, for lines with one extra character
					 // before the date.
					 d = PatternDetector.getDate(logFile.getPattern(), line.substring(1));//ignore a prefix character before each entry in WAS log file
					 
					 Log.info("Found WAS Date: " + d);
					 
				} catch (Exception e) {
					 
					 Log.debug("Could not get date", e);
				}
			}
			
			if (d != null)
			{
				Log.info("Flushing entry with date:"+ d);
				
				flushEntry(le);
				
				le = new LogEntry();
				le.setDate(d);
				le.setEntry(line);
			}
			else
			{
				if (le != null)
					le.setEntry(line);
			}
		}
		
		// A chunk ending on a newline closes the open entry, so dateless lines at the start of the
		// next chunk find no entry and are dropped.
		if (shouldFlush)
		{
			flushEntry(le);
			le = null;
		}
		flushBuffer();
		
	}
	
	@Override
	public void clear()
	{
		solrService.delete(logId);
		counter = 0;
	}
	
	public static String detectDatePattern(String path)
	{
		byte[] byteArray = new byte[4096];
		
		int numBytesRead = 0;
		try 
		{
			FileInputStream fis = new FileInputStream(path);
			BufferedInputStream bis = new BufferedInputStream(fis);
			// read at most 4K bytes from the beginning of the file
			numBytesRead = bis.read(byteArray, 0, byteArray.length);
			
			bis.close();
			fis.close();
		}
		catch(IOException e)
		{
			Log.printStacktrace(e);
		}
		
		// An empty file makes read return -1 and a read error leaves 0, so both return null, as do
		// files under 10 bytes.
		if (numBytesRead < 10) // too less data in file
		{
			return null;
		}
		
		String s = new String(byteArray, 0, numBytesRead);

		 // Added for WebSphere_SystemOut_log.log log file
		if(isWAS(s)){
			
			return getWASDatePattern();

		}
				
		// Only the first line decides, and it must parse with the pattern it produced.
		String []lines = s.split("\\r?\\n");
		
		String p = PatternDetector.getPattern(lines[0]);
		if (p == null)
			return null;

		Date date = PatternDetector.getDate(p, lines[0]);
		if(date != null)
		{
			Log.debug("Detected log file pattern: " + date);
			return p;
		}
		
		return null;
	}
	
	
	/**
	 * added for WebSphere_SystemOut_log.log log file
	 * @param logFileContent the text of the log file
	 * @return true if file is a WAS log file else false.
	 */
	public static boolean isWAS(String logFileContent) {

		String WASServerStr = "WebSphere";
		String headerStart = "Start Display Current Environment";
		String headerEnd = "End Display Current Environment";
		boolean isWAS = false;

		
		// All three markers must appear; detectDatePattern passes at most the first 4096 bytes.
		if (logFileContent.contains(WASServerStr) && 
				logFileContent.contains(headerStart) && 
				logFileContent.contains(headerEnd)) {
			
			isWAS = true;

		}
		
		return isWAS;
	}
	
	/**
	 * 
	 * added for WebSphere_SystemOut_log.log log file
	 * @return the date pattern used in WAS log files
	 */
	public static String getWASDatePattern() {
		
		// Parsing stops after the seconds, so trailing text such as ":708 GMT]" does not stop a
		// match.
		return "MM/dd/yy HH:mm:ss";
		
	}

	
	public static void main(String [] args)
	{
		System.out.println(detectDatePattern("E:\\apache-tomcat-6.0.14\\logs\\jakarta_service_20100705.log"));
		System.out.println(PatternDetector.getDate("MM/dd/yy HH:mm:ss", "05/29/12 18:37:24:708 GMT] 00000064 SystemOut     O content...[5/29/12 18:34:55:889 GMT] 00000064 SystemOut     O content...[5/29/12 18:33:43:128 GMT] 00000064 SystemOut     O   content...[5/29/12 18:32:30:224 GMT] 00000064 SystemOut     O   content...[5/29/12 18:30:20:210 GMT] 00000060 BinaryHeap    >  minimum Entry".substring(1)));
	}
}
