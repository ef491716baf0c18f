/*
 * Keeps, for one Tuxedo domain, a map from process name to process id scraped from the domain's
 * log files. TUXMonitorJob uses this map to link queue rows to the domain. readProcesses lists the
 * files in the log path whose names match the log pattern regex, oldest first by modification
 * time, and parses each unseen file with readLogFile. It always forgets the newest file, so that
 * file is parsed again on the next call.
 */
package com.telmezo.tuxedo.job;

import org.apache.commons.io.IOUtils;
import com.telmezo.tuxedo.domain.TuxedoDomain;
import com.telmezo.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TuxedoDomainHandler {

	/**
	 * Process names that readLogFile never puts into the map.
	 */
	public static final List<String> tuxprocesses = Arrays.asList("tmshutdown","dmloadcf","tmboot","tmloadcf");

	private TuxedoDomain domain;

	/**
	 * Names of files already parsed. The newest file is taken out at the end of each readProcesses
	 * call.
	 */
	private Set<String> parsedFiles=new HashSet<String>();

	public TuxedoDomain getDomain() {
		return domain;
	}

	public void setDomain(TuxedoDomain domain) {
		this.domain = domain;
	}

	/**
	 * Package-private so TUXMonitorJob can search its ids. A later line overwrites an earlier id
	 * for the same name.
	 */
	Map<String,Integer> processes=new HashMap<String, Integer>(); 

	public TuxedoDomainHandler(TuxedoDomain domain) {
		super();
		this.domain = domain;
	}


	public void readProcesses(){
		File dir=new File(domain.getLogPath());
		File[] list =dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.matches(domain.getLogPattern());
			}
		});
		// listFiles returns null when the path is not a readable directory. In that case, as with
		// no matching files, the map is left unchanged.
		if(list == null || list.length ==0){
			return;
		}
		List<File> listFiles = new ArrayList<File>(Arrays.asList(list));

		Collections.sort(listFiles, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return new Long(o1.lastModified()).compareTo(new Long(o2.lastModified()));
			}
		});

		File lastFile=null;
		for (File f : listFiles) {
			lastFile=f;
			if (parsedFiles.contains(f.getName())) {
				continue;
			}
			readLogFile(f);
			parsedFiles.add(f.getName());
		}
		if(lastFile!=null){
			parsedFiles.remove(lastFile.getName());
		}
	}

	// Takes the process name and id from the part between '!' and ": ", counting dots back from ": "
	private void readLogFile(File file) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = null;
			while((line = br.readLine() )!= null){
				// In "x!SRV.77.3.1: up", x points just after '!'. The backward scan from ": "
				// stops y on the second dot from the end, and z goes back to the dot after SRV,
				// giving name "SRV" and id 77. A dotted name such as "a.b.77.3.1" yields "a.b". A
				// line with '!' at index 0, or with no ": " after it, is skipped.
				int x=line.indexOf("!")+1;
				if(x>1){
					int y=line.indexOf(": ", x);
					if(y>x){
						int dotCount=0;
						while(y>x && dotCount<2){
							if(line.charAt(y)=='.'){//found a dot
								dotCount++;
								if(dotCount==2){
									break;
								}
							}
							y--;
						}
						if(dotCount==2){
							int z=y-1;
							while(z>x){
								if(line.charAt(z)=='.'){
									break;
								}
								z--;
							}
							if(line.charAt(z)=='.'){
								// A non-numeric id throws NumberFormatException out of
								// readProcesses, which the job catches and logs.
								int processId=Integer.parseInt(line.substring(z+1,y));
								String processName=line.substring(x,z);
								if( tuxprocesses.contains(processName) == false ){
									processes.put(processName, processId);
								}
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.printStacktrace(e);
		} catch (IOException e) {
			Log.printStacktrace(e);
		} finally {
			IOUtils.closeQuietly(br);
		}
	}
}
