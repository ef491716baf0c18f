/*
 * Turns raw log text that arrives in chunks into timestamped entries and sends them to the search
 * index under one log id. A line that starts with a parsable timestamp opens a new entry. Later
 * lines without one go to that entry. Finished entries get the log id and a rising sequence
 * number, then go to a locked buffer that is emptied into the index at the end of each print call.
 * State carries over between calls: the partial last line and the open entry are kept, so chunks
 * must be passed in order.
 */
package com.telmezo.loganalyzer.destination;

import com.telmezo.loganalyzer.domain.LogEntry;
import com.telmezo.loganalyzer.solr.SolrService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The Class LogAnalyzerDestination.
 */
public class LogAnalyzerDestination {

	/** The log id. */
	private int logId = 1;

	/** The buffer. */
	private ArrayList<LogEntry> buffer = new ArrayList<LogEntry>();

	/** The solr service. */
	private static SolrService solrService = new SolrService();

	/** The counter. */
	private long counter = System.currentTimeMillis();

	/** The dateformat. */
	private SimpleDateFormat dateformat;

	/** The pattern. */
	private String pattern = "yyyy-MM-dd HH:mm:ss,SSS";

	/** The last line. */
	private String lastLine = null;

	private LogEntry le = null;

	/**
	 * Instantiates a new log analyzer destination.
	 * 
	 * @param logId
	 *            the log id
	 */
	public LogAnalyzerDestination(int logId) {
		this.logId = logId;
		this.dateformat = new SimpleDateFormat(pattern);
	}

	/**
	 * Gets the log id.
	 * 
	 * @return the log id
	 */
	public int getLogId() {
		return logId;
	}

	/**
	 * Flush entry.
	 * 
	 * @param e
	 *            the e
	 */
	private void flushEntry(LogEntry e) {
		if (e != null) {
			e.setLogId(logId);
			e.setSequence(counter++);
			synchronized (buffer) {
				buffer.add(e);
			}
		}
	}

	/**
	 * Flush buffer.
	 */
	private void flushBuffer() {
		if (buffer.size() == 0)
			return;
		ArrayList<LogEntry> l = new ArrayList<LogEntry>();
		synchronized (buffer) {
			l.addAll(buffer);
			buffer.clear();
		}
		solrService.addToIndex(l);
	}

	/**
	 * Example: print("a\nb") handles "a" and holds back "b". A later print("c\n") then handles the
	 * joined line "bc".
	 */
	public void print(String s) {
		if (lastLine != null)
			s = lastLine + s;
		lastLine = null;
		// Trailing empty strings are dropped by split, so a chunk that ends in "\n" yields only
		// complete lines.
		String[] lines = s.split("\\r?\\n");
		int length = lines.length;
		boolean b = true;
		// an unterminated last line is kept for the next call
		if (!s.endsWith("\n")) {
			length--;
			lastLine = lines[length];
			b = false;
		}
		for (int i = 0; i < length; i++) {
			String line = lines[i];
			Date d = getDate(line);
			// A dated line closes the previous entry and opens a new one. An undated line before
			// any entry is dropped.
			if (d != null) {
				flushEntry(le);
				le = new LogEntry();
				le.setDate(d);
				le.setEntry(line);
			} else if (le != null) {
				le.setEntry(line);
			}
		}
		// The open entry is closed only when the chunk ended on a line break, because otherwise it
		// may still go on.
		if (b) {
			flushEntry(le);
			le = null;
		}
		flushBuffer();
	}

	public void clear() {
		// Removes every indexed document carrying this log id.
		solrService.delete(logId);
	}

	
	private Date getDate(String s) {
		// The line must be longer than the 23-character pattern, and its first 23 characters must
		// parse with it. Otherwise there is no date.
		if (s.length() > pattern.length()) {
			try {
				Date date = dateformat.parse(s.substring(0, pattern.length()));
				return date;
			} catch (ParseException e) {
			}
		}
		return null;
	}

}
