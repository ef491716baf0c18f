/*
 * Parses a GC log with GCParserDriver and returns the collected statistics as a GCDataStore
 * stamped with this JVM's start time. Each getGCDataStore call builds a fresh driver and reparses
 * the file, so no parser state is kept between calls.
 */
package com.telmezo.gcanalyzer.service;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.gcanalyzer.gcparser.GCDataStore;
import com.telmezo.gcanalyzer.gcparser.GCParserDriver;
import com.telmezo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.BitSet;
import java.util.List;

public class GCManagerImpl implements GCManager { 
    /**
     * JVM start time in epoch milliseconds, read once when this manager is created and copied into
     * every store it returns.
     */
    private long vmStart = ManagementFactory.getRuntimeMXBean().getStartTime();

    public long getVmStart(){
        return vmStart;
    }

    public GCDataStore getGCDataStore() {
        // looks up the GC log file name from the JVM input arguments
        List<String> list = ManagementFactory.getRuntimeMXBean().getInputArguments();
        String fileName = null; 
        if (System.getProperty("gclogfile") == null) {
            System.out.println("System.getProperty(\"gclogfile\") == null) ");           
            System.out.println(" List :"+list);
            for (String argument : list) 
                if (argument.startsWith("-Xloggc:")) {                    
                    fileName = argument.substring(8, argument.length());
                    System.out.println("inside == null. -Xloggc:  File Name :"+fileName);
                }
            for (String argument : list) 
                if (argument.startsWith("-Xverboselog:")) {                    
                    fileName = argument.substring(13, argument.length());
                    System.out.println("inside == null. -Xverboselog:  File Name :"+fileName);
                }                
        }
        else {   
            fileName =System.getProperty("gclogfile");//passed as vm property
            System.out.println("filename " + fileName);            
            }
        System.out.println("Final FileName :"+fileName);
        String server=ServerRuntimeService.getApplicareServerName();
        // The file parsed is the server name plus ".gc", a relative path resolved against the
        // process working directory; a server named "node1" gives "node1.gc".
        fileName=server+".gc";

        File file = new File(fileName);

        // Only the data-collection action is set, so the driver runs with every other action off.
        BitSet actions = new BitSet();
        // set actions we want gc-parser to perform      
        actions.set(GCParserDriver.ACTION_COLLECT_DATA);

        GCParserDriver driver = new GCParserDriver(actions);
        try {
            driver.parse(file);
        }catch (IOException e) {            
            System.out.println("Msg from getGCDataStore method of GCManagerImpl class. Exception :"+e.getMessage());
            Log.error("Exception in parsing GC file: ", e);
            return null;
          }
        
        // The cast throws ClassCastException if gc_stats returns something other than a
        // GCDataStore.
        GCDataStore gcData = (GCDataStore)driver.gc_stats();  
        gcData.vmStart=vmStart;
        return gcData;
    }    
}
