/*
 * Follows a log file and turns lines whose first token starts with "@" into TuxEntry records that
 * hold the service, start time and duration. print gets raw chunks of text and holds back an
 * unfinished last line until the next chunk arrives. Entries build up in memory and are read with
 * getEntries.
 */
package com.telmezo.tuxedo.parser;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.tuxedo.domain.TuxEntry;
import com.telmezo.utils.BaseLogFollower;

import java.util.ArrayList;
import java.util.Date;

public class PerformanceStatsParser extends BaseLogFollower{
	
	/**
	 * Divisor for the duration scaling, read from a property with a default of 100.
	 */
	private static final long CLK_TCK = ApplicareProperties.getLong("applicare.clkTck", 100);
	private ArrayList<TuxEntry> entries = new ArrayList<TuxEntry>();
	
	public PerformanceStatsParser(LogFile logFile) {
		super(logFile);
		trackerPrefix = "tuxst_";
	}
	
	public void clear(){
	}

	public void print(String text) {
		// lastLine, inherited from the base class, holds the unfinished end of the previous chunk
		// and is joined to the front of this one.
		if(lastLine != null) text = lastLine + text;
		lastLine = null; 
		String[] lines = text.split("\\r?\\n");
		int length = lines.length;
		
		// When a chunk does not end with a newline, its last piece is kept back and left out of
		// this pass.
		if(!text.endsWith("\n")) 
			lastLine = lines[--length];//get the last line
		
		for(int i=0;i < length;i++){
		String line = lines[i];
		String[] tokens = line.trim().split(" +");
		// A line needs more than five tokens, because indices 2, 3 and 5 are read.
		if(tokens.length > 5 && tokens[0].startsWith("@")) {
			TuxEntry e = new TuxEntry();
			e.setLogId(logId);
			e.setLogServer(logFile.getName());
			e.setService(tokens[0].substring(1));//remove the @ prefix
			
			try {
			long lsdate = Long.parseLong(tokens[2]) * 1000;//seconds to milliseconds conversion
			Date sdate = new Date(lsdate);
			e.setStarted(sdate);
			
			long lstime = Long.parseLong(tokens[3]);
			long letime = Long.parseLong(tokens[5]);
			// The result is (token5 - token3) * 1000 / CLK_TCK. With 500 and 750 and the default
			// 100, that gives 2500.
			long elapsed = ((letime - lstime) * 1000)/CLK_TCK;
			e.setDuration((int)elapsed);
			
			entries.add(e);
			} catch (NumberFormatException ex) {
				// a line whose numeric fields cannot be read is skipped
			}
		}}
	}
	
	public ArrayList<TuxEntry> getEntries() {
		return entries;
	}

	public static void main(String[] args) {
		LogFile f = new LogFile();
		f.setId(1);
		f.setPath("E:\\Apps\\tttTxRpt\\stderr");
		PerformanceStatsParser parser = new PerformanceStatsParser(f);
		parser.run();
	}
}
