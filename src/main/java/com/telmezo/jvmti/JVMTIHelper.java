/*
 * Obtains heap reports from the native HeapTracker agent class and turns them into XML text.
 * invokeGetLastHeap asks the agent by reflection to produce a report. getHeapTrackerInfo then
 * picks the newest non-empty report file for this server under telmezo_home/aop and reads it
 * whole. getHeapInfo and getHeapInfoOrg strip tokens that would read as tags and return the text,
 * optionally wrapped in an item element. getHeapConfigStatus checks the JVM's launch arguments for
 * a native agent option.
 */
package com.telmezo.jvmti;

import com.telmezo.aop.shared.ApplicareAopManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class JVMTIHelper {

	/**
	 * A sentinel returned by getHeapTrackerInfo on failure; the getHeapInfo methods compare
	 * against it to detect that case.
	 */
	static String error_string="error getting jvmti:getHeapTrackerInfo";
	/**
	 * Every reflection failure is printed to standard error and swallowed.
	 * InvocationTargetException wraps anything thrown by getLastHeap itself.
	 */
	public static void invokeGetLastHeap(){
	    try {
	        ClassLoader appClassLoader = ApplicareAopManager.getInstance().getClass().getClassLoader();
	        Class agentLibClass = Class.forName("HeapTracker", false, ClassLoader.getSystemClassLoader().getParent());
	        Method m = agentLibClass.getMethod("getLastHeap");
	        m.invoke(null);
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
	    catch (SecurityException e) {
	        e.printStackTrace();
	    }
	    catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    }
	    catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    }
	    catch (IllegalAccessException e) {
	        e.printStackTrace();
	    }
	    catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }

	}

	private File getLatestFilefromDir(String dirPath){
		
        File dir = new File(dirPath);
        
        File[] lastheaps = dir.listFiles(new FilenameFilter() {
          public boolean accept(File dir, String name) {
              return name.startsWith((System.getProperty("applicare.agent.name") != null ? System.getProperty("applicare.agent.name") :
                           System.getProperty("server.name") != null ? System.getProperty("server.name") : System.getProperty("weblogic.Name")) + ".lastheap.out.");
          }
      });
          
        
          if (lastheaps == null || lastheaps.length == 0) {
              return null;
          }
          // The first listed file is the starting candidate even if it is empty; a later non-empty
          // file replaces it when it is strictly newer or the current candidate is empty.
          File lastModifiedFile = lastheaps[0];
          for (int i = 1; i < lastheaps.length; i++) {
             if (lastheaps[i].length() > 0 && (lastModifiedFile.length() == 0 || lastModifiedFile.lastModified() < lastheaps[i].lastModified())) {
            	 lastModifiedFile = lastheaps[i];
             }
          }
        // Null here means the chosen candidate is empty, which happens when every listed file
        // is empty.
        if ( lastModifiedFile.length() == 0) {
        	return null;
        }
		return lastModifiedFile;
	}
	
	private String readFile( File file ) throws IOException {
	    BufferedReader reader = new BufferedReader( new FileReader (file));
	    String line  = null;
	    StringBuilder stringBuilder = new StringBuilder();
	    // readLine strips line terminators, so each line is given the platform separator again,
	    // and the result always ends with one.
	    String ls = System.getProperty("line.separator");
	    while( ( line = reader.readLine() ) != null ) {
	        stringBuilder.append( line );
	        stringBuilder.append( ls );
	    }
	    reader.close();
	    return stringBuilder.toString();
	}
		
	public  String getHeapTrackerInfo(){
		
		// The directory and the file-name prefix follow the same rules as
		// ApplicareHeapTrackerJob.deleteOldData, so it deletes the files read here.
		File file = getLatestFilefromDir(System.getProperty("telmezo_home")+"/aop/");
		
		if(file!=null){
			try{
		     return readFile( file );
		}
		catch(IOException e){
			return error_string;
		}
		}
		
		return error_string;
		
	}
	
	public String getHeapInfoOrg(long time,String server){
		String xml="error";
		String heapTrackerInfo = getHeapTrackerInfo();
	        // Names such as <init> and <clinit> in stack text would be read as XML tags once the
	        // report is embedded, so they are removed. None of these patterns contain regex
	        // metacharacters, so they match literally.
	        heapTrackerInfo = heapTrackerInfo.replaceAll("unknown stack", "stack");
	        heapTrackerInfo = heapTrackerInfo.replaceAll("<empty>", "");
	        heapTrackerInfo = heapTrackerInfo.replaceAll("<init>", "");
	        heapTrackerInfo = heapTrackerInfo.replaceAll("<clinit>", "");
		
	       // The sentinel contains none of the replaced tokens, so it survives the replacements
	       // and still compares equal.
	       if(!heapTrackerInfo.equalsIgnoreCase(error_string)){
	        // With time 1000 and server "s1", the result is <items><item date="1000"
	        // server="s1">report</item></items>.
	        xml=String.format("<items><item date=\"%d\" server=\"%s\">%s</item></items>", time,server,heapTrackerInfo);
	       }
		 return xml;
	}
	
	public String getHeapInfo(){
		String xml="error";
		String heapTrackerInfo = getHeapTrackerInfo();
	        heapTrackerInfo = heapTrackerInfo.replaceAll("unknown stack", "stack");
	        heapTrackerInfo = heapTrackerInfo.replaceAll("<empty>", "");
	        heapTrackerInfo = heapTrackerInfo.replaceAll("<init>", "");
	        heapTrackerInfo = heapTrackerInfo.replaceAll("<clinit>", "");
		
	       if(!heapTrackerInfo.equalsIgnoreCase(error_string)){
	        xml=heapTrackerInfo;
	       }
		 return xml;
	}

        

        /**
         * Matches any input argument containing agentlib or agentpath as a substring, so any
         * native agent, not only HeapTracker, returns true.
         */
        public static boolean getHeapConfigStatus()
        {
              RuntimeMXBean RuntimemxBean = ManagementFactory.getRuntimeMXBean();
		      List<String> arguments = RuntimemxBean.getInputArguments();
		      String agentLib = "agentlib";
		      String agentPath = "agentpath";
		      for (String argument : arguments) 
		      {
		            if (argument.contains(agentLib) || argument.contains(agentPath)) 
		           {
		               return true;
		           }
		       }
		       return false;
        }
}
