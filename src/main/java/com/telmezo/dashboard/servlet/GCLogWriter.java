/*
 * Sends a GC log back to the client in one of two forms. For an admin server, the log string given
 * to the constructor is parsed by GCParserDriver, and getString turns the resulting metric series
 * into comma-separated lines. Otherwise the local "<server>.gc" file is streamed unchanged, and
 * the constructor's log and vmStart are not used.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.gcanalyzer.gcparser.GCDataStore;
import com.telmezo.gcanalyzer.gcparser.GCMetric;
import com.telmezo.gcanalyzer.gcparser.GCParserDriver;
import com.telmezo.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.BitSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GCLogWriter extends AbstractController {
    private String gcLog;
    private long vmStart;
    private String server;

    /**
     * vmStart is only echoed on the first output line; GCLogController passes a session id here.
     */
    public GCLogWriter(String server, String gcLog, long vmStart) {
        super();
        this.server = server;
        this.gcLog = gcLog;
        this.vmStart= vmStart;
	}
    
    public void execute(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {

        try {
            if (ServerRuntimeService.getInstance().isAdmin()){
            	String output = getString();
            	PrintWriter writer = response.getWriter();
            	writer.write(output);
            }
            else
            {
            	// Unlike GCLogController, this read leaves the file's content in place.
            	String server = ServerRuntimeService.getApplicareServerName();
            	File f= new File(server + ".gc");
            	FileReader fr= new FileReader(f);
            	BufferedReader br= new BufferedReader(fr);
            	
			try
			{
            	String s=br.readLine();
            	while(s!=null)
            	{
            		response.getWriter().write(s+"\n");
            		s=br.readLine();
            	}
            
			}finally{
			try {
				br.close();
			} finally {
			// The writer is closed whether or not the read succeeds.
			response.getWriter().close();
			}
			}
            }
        }
        catch (FileNotFoundException e) {
        	e.printStackTrace();
            Log.logMessage("Error executing GCLogWriter: " + e.getMessage(),
                    Log.INFO);
            Log.printStacktrace(e);
        } catch (IOException e) {
        	e.printStackTrace();
            Log.logMessage("Error executing GCLogWriter: " + e.getMessage(),
                    Log.INFO);
            Log.printStacktrace(e);
        }
    }

    @SuppressWarnings("deprecation")

	public String getString() {
    	
    	StringBuffer sb = new StringBuffer();

    	BitSet actions = new BitSet();
    	actions.set(3);
    	GCParserDriver driver = new GCParserDriver(actions);
    	driver.parseString(gcLog);
    	GCDataStore gcData = (GCDataStore) driver.gc_stats();

    	
    	if(gcData==null){
    		sb.append(server + ",0\n");
    		return sb.toString();
    	}
    	ArrayList<Double> ygTimes,ygData,fgTimes,fgData;
    	sb.append(server + ","+vmStart +"\n");
    	
    	ygTimes = gcData.time(GCMetric.ygc_time);
    	ygData = gcData.data(GCMetric.ygc_time);
    	
    	fgTimes = gcData.time(GCMetric.fgc_time);
    	fgData = gcData.data(GCMetric.fgc_time);
    	Log.debug("YGC time: " + GCMetric.ygc_time);
    	Log.debug("FGC time: " + GCMetric.fgc_time);
    	// The data and time lists of one metric are paired by index, so they must be the same
    	// length.
    	for(int i=0;i<ygData.size();i++){
    		sb.append(ygData.get(i)+":"+ygTimes.get(i)+",");
    	}
    	sb.append("\n");
    	for(int i=0;i<fgData.size();i++){
    		sb.append(fgData.get(i)+":"+fgTimes.get(i)+",");
    	}
    	ArrayList<Double> allocData = gcData.data(GCMetric.th_used_end);
    	ArrayList<Double> allocTime = gcData.time(GCMetric.th_used_end);
    	Log.debug("th_used_end: " + GCMetric.th_used_end);
    	sb.append("\n");
    	for(int i=0;i<allocTime.size();i++){
    		sb.append(allocTime.get(i)+",");
    	}
    	sb.append("\n");
    	for(int i=0;i<allocData.size();i++){
    		sb.append(allocData.get(i)+",");
    	}
    	allocData = gcData.data(GCMetric.th_alloc_ela);
    	sb.append("\n");
    	for(int i=0;i<allocData.size();i++){
    		sb.append(allocData.get(i)+",");
    	}
    	allocData = gcData.data(GCMetric.th_alloc);
    	sb.append("\n");
    	// Running total of allocations
    	double total=0;
    	// For th_alloc values 10, 5 and 7 this writes "10.0,15.0,22.0,".
    	for(int i=0;i<allocData.size();i++){
    		total = total + allocData.get(i);
    		sb.append(total+",");
    	}
      
        return sb.toString();
    }
    
}
