/*
 * Parses a GC log at a fixed path with GCParserDriver and prints how many values the th_alloc
 * metric holds, then a running total of them. An IOException from parsing is printed, and the
 * program then stops without reading the statistics.
 */
package com.telmezo.gcanalyzer;

import com.telmezo.gcanalyzer.gcparser.GCDataStore;
import com.telmezo.gcanalyzer.gcparser.GCMetric;
import com.telmezo.gcanalyzer.gcparser.GCParserDriver;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.BitSet;

public class Main {

	public Main() {
	}

	public static void main(String[] args) {
	    DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
	    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
	    dfs.setDecimalSeparator(',');	
		
		String fileName = "C:/myAppServer.gc";
		
        File gc_file = new File(fileName);
        BitSet actions = new BitSet();
        actions.set(GCParserDriver.ACTION_COLLECT_DATA);

        GCParserDriver parser = new GCParserDriver(actions);
        
        try {
			parser.parse(gc_file);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
        GCDataStore gcData = (GCDataStore) parser.gc_stats();
        
        System.out.println(gcData.data(GCMetric.th_alloc).size());
        
        double total = 0;
        for(Object o : gcData.data(GCMetric.th_alloc)) {
            // Each element must be a Double or the cast throws ClassCastException; the cumulative
            // sum is printed after every element.
            total = total + (Double)o;
            System.out.println(total);	
        }
	}

}
