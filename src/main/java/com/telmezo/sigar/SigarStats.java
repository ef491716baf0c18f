/*
 * Collects operating-system metrics through one shared Sigar instance and reshapes them for
 * callers: numeric snapshots packed into Statscommon records, a top-like text report wrapped in
 * XML, file-system lists, and per-process lists or maps. Windows snapshots mix Sigar readings with
 * PDH performance counters, while Unix snapshots use Sigar alone. The constructor is private and a
 * static instance is built eagerly, so every caller goes through getInstance. Every public
 * instance method is synchronized on that one object, so Sigar calls made through these methods
 * never overlap. All process listings return empty when the processes.disable system property
 * equals true, ignoring case.
 */
package com.telmezo.sigar;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.processesSnapsServices.NetConnSnapBean;
import com.telmezo.utils.Log;
import com.infineco.perfmeter.rstat.Statscommon;
import com.infineco.perfmeter.rstat.statsvar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemMap;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetConnection;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.ProcStat;
import org.hyperic.sigar.ProcUtil;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.Swap;
import org.hyperic.sigar.Tcp;
import org.hyperic.sigar.cmd.Uptime;
import org.hyperic.sigar.win32.Pdh;

public class SigarStats {
	
	/**
	 * Native Sigar handle created in the constructor and used by every method below.
	 */
	private Sigar sigar;
	
	/**
	 * Windows performance-counter handle, created on the first getOSStats call and reused by every
	 * later call.
	 */
	private Pdh pdh;
	
	/**
	 * Single statsvar shared by every Statscommon record this class builds.
	 */
	private static statsvar STATSVAR=new statsvar();
	
	private static SigarStats _instance=new SigarStats();
	
	/**
	 * PDH counter paths read by getOSStats; each is fetched as a formatted double and rounded to
	 * an int.
	 */
	private static final String QR_PROCESSOR_QUEUE_LENGTH="\\System\\Processor Queue Length";
	
	private static final String QR_PAGING_FILE_USAGE="\\Paging File(_Total)\\% Usage";
	
	private static final String QR_DISK_TRNS="\\PhysicalDisk(_Total)\\Disk Transfers/sec";
	
	private static final String QR_CNTX_SWITCHES="\\System\\Context Switches/sec";
	
	/**
	 * System property checked before any process listing; only the value true, in any case,
	 * disables them.
	 */
	private static final String PROCESSES_DISABLE="processes.disable";
	
	/**
	 * Bytes per megabyte, used for whole-MB integer division; for example, 3221225472 bytes
	 * divided by MEGA gives 3072.
	 */
	private static final int MEGA=1024*1024;
	
	/**
	 * Set by the first failure inside getUnixStats, and nothing shown resets it, so only that
	 * first failure is thrown to a caller.
	 */
	private static boolean sigarExceptionCatchOnlyOnce=false;
	
	public static SigarStats getInstance(){
		return _instance;
	}
	
	
	private SigarStats() {
		try {
			sigar = new Sigar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales the combined CPU fraction to a whole percent, so 0.456 gives 46; returns -1 when
	 * Sigar throws, so callers must treat a negative value as no reading.
	 */
	public synchronized int getCPUUsage(){
		try {
			return (int)Math.round(sigar.getCpuPerc().getCombined()*100);
		} catch (SigarException e) {
			Log.printStacktrace(e);
		}
		return -1;
	}
	
	
	
	public  synchronized   Statscommon getOSStats()throws Exception{
		
		Statscommon stats = new Statscommon(STATSVAR);
		
		CpuPerc cpuPerc=sigar.getCpuPerc();
		
		// Two-element array of user and system percent; for example, user 0.123 and sys 0.05 give
		// {12, 5}.
		stats.cp_time= new int[]{(int)Math.round(cpuPerc.getUser() * 100),(int)Math.round(cpuPerc.getSys() * 100)};
	 
		// The Windows layout reuses these field names: v_pgpgin holds the total process count,
		// if_ipackets the established TCP connections, and v_pswpin the free memory in MB.
		stats.v_pgpgin=(int)sigar.getProcStat().getTotal();
 		stats.v_intr=0;
 		
		stats.if_ipackets=(int)sigar.getTcp().getCurrEstab();
		
		stats.v_pswpin=(int)(sigar.getMem().getActualFree()/MEGA);
		
		try{
		
			
			
			// The handle is created here rather than in the constructor, so only callers of
			// getOSStats ever construct it.
			if(pdh==null)
				pdh =new Pdh();
			
			stats.dk_xfer=new int[]{(int)Math.round(pdh.getFormattedValue(QR_DISK_TRNS))};
			
			stats.avenrun=new int[]{(int)Math.round(pdh.getFormattedValue(QR_PROCESSOR_QUEUE_LENGTH))};
			
			stats.v_swtch=(int)Math.round(pdh.getFormattedValue(QR_CNTX_SWITCHES));
			
			stats.v_pswpout=(int)Math.round(pdh.getFormattedValue(QR_PAGING_FILE_USAGE));
			
			
		}catch(Exception e ){
			// Any failure in the block, including Pdh construction, zeroes all four counter fields
			// and overwrites any already read. The record is still returned with the Sigar-based
			// fields set above.
			stats.dk_xfer=new int[1];
			
			stats.avenrun=new int[1];
			
			stats.v_swtch=0;
			
			stats.v_pswpout=0;
		}

		return stats;
	}
	
	/**
	 * Unlike getOSStats, this fills a four-element cp_time holding user, sys, wait and combined
	 * percent, and adds swap paging and used-swap figures.
	 */
	public  synchronized Statscommon getUnixStats()throws Exception{
		
		Statscommon stats = new Statscommon(STATSVAR);
		
		CpuPerc cpuPerc=sigar.getCpuPerc();
		
		// An exception from getCpuPerc above escapes directly; only the reads inside this block
		// fall under the once-only rule below.
		try{
		
			stats.cp_time= new int[]{(int)Math.round(cpuPerc.getUser() * 100),
								(int)Math.round(cpuPerc.getSys() * 100),
								(int)Math.round(cpuPerc.getWait() * 100),
								(int)Math.round(cpuPerc.getCombined() * 100)
								};
			
			// The first load-average value is scaled by 100 to keep two decimals as an int, so
			// 1.57 gives 157.
			stats.avenrun=new int[]{(int)Math.round(sigar.getLoadAverage()[0]*100)};
			
			stats.v_pgpgin=(int)sigar.getSwap().getPageIn();
			
			stats.v_pgpgout=(int)sigar.getSwap().getPageOut();
			
			stats.v_intr=(int)sigar.getProcStat().getTotal();
			
			stats.if_ipackets=(int)sigar.getTcp().getCurrEstab();
			
			stats.v_pswpin=(int)(sigar.getMem().getActualFree()/MEGA);
			
			stats.v_pswpout=(int)(sigar.getSwap().getUsed()/MEGA);
		
		}catch(Exception e ){
			 
			// Only the first failure is reported to the caller
			if(!sigarExceptionCatchOnlyOnce){
				sigarExceptionCatchOnlyOnce=true;
				// Later failures fall through and return a record holding only the fields set
				// before the failing call.
				throw new Exception();
			}
		}

		return stats;
	}
	
	/**
	 * Builds a plain-text summary of time, process counts, CPU, memory and swap, XML-escaped
	 * inside a desc element. One line per process, from ProcessInfo's string form, is appended
	 * unescaped after that element. On any error, whatever was built so far is still wrapped and
	 * returned.
	 */
	public synchronized String getTopStats(){
		
		//This check is to not display Processes stats
		if(System.getProperty(PROCESSES_DISABLE)!=null && "true".equals(System.getProperty(PROCESSES_DISABLE).toLowerCase()))
			return "";
		
		StringBuilder sb=new StringBuilder();
		StringBuilder pb=new StringBuilder();
		

		try {  
            sb.append("Current Time :").append(Uptime.getInfo(this.sigar));  
            sb.append("\n");
            
            ProcStat stat = this.sigar.getProcStat();
            
            sb.append(stat.getTotal() + " processes: " +
                    stat.getSleeping() + " sleeping, " +
                    stat.getRunning() + " running, " +
                    stat.getZombie() + " zombie, " +
                    stat.getStopped() + " stopped... " + stat.getThreads() + " threads").append("\n");
            
            sb.append(sigar.getCpuPerc()).append("\n");  
            Mem mem = this.sigar.getMem();  
            
            // Negative free-memory values are shown as 0 instead of being divided.
            sb.append ("Mem: " + mem.getTotal() / MEGA + "M available, " +  
                    mem.getActualUsed() / MEGA + "M used, " + (mem.getActualFree()>0? mem.getActualFree()/MEGA:0) + "M free, "+Math.round(mem.getFreePercent())+"% free").append("\n");  
              
            Swap swap = this.sigar.getSwap();  
            // The swap percentage is computed on whole bytes, so 536870912 free of 2147483648
            // total gives 25. A total of zero skips the division and shows 0.
            sb.append ("Swap: "+ (swap.getTotal()>0? swap.getTotal() / MEGA:0) + "M available, " +  
                    (swap.getUsed()>0? swap.getUsed() / MEGA:0) + "M used, " + (swap.getFree()>0? swap.getFree() / MEGA:0) + "M free, "+(swap.getTotal()>0?Math.round((swap.getFree()*100)/swap.getTotal()):0)+"% free");
            sb.append("\n");
            
            // If building any ProcessInfo throws, the loop stops, so later processes are missing
            // from the returned text.
            long pids[] = this.sigar.getProcList();  
            ProcessInfo info=null;
      
            for (int i = 0; i < pids.length; i++) {  
                long pid = pids[i];  
                info=new ProcessInfo(sigar,pid);
                pb.append(info).append("\n");
            }  
      
             
		} catch (Exception e) {
			Log.logMessage("Error executing SigarStats getTopStats: "+e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
		return "<items>\n" +
				"<desc>\n"+
				StringEscapeUtils.escapeXml(sb.toString())+"\n"+
				"</desc>"+
				pb.toString()+"\n"+
				"</items>";
	}
	
	/**
	 * Synchronized pass-throughs to Sigar; their exceptions reach the caller unchanged.
	 */
	public synchronized Tcp getTCP()throws Exception{
		return sigar.getTcp();
	}
	
	public synchronized Mem getMem()throws Exception{
		return sigar.getMem();
	}
	
	public synchronized  Swap getSwap()throws Exception{ 
		return sigar.getSwap();
	}
	
	public  synchronized double[] getLoadAverage()throws Exception{
		return sigar.getLoadAverage();
	}
	
	/**
	 * Lists only file systems of type 2 (local disk) and type 4, sorted by their string form
	 * @return the matching file systems
	 */
	public  synchronized List<FileSystem> getHDFileSystems(){
		
		ArrayList<FileSystem> list=new ArrayList<FileSystem>();
		
		// If the map cannot be read, the error is printed and an empty list is sorted and
		// returned.
		try {
			FileSystemMap map= sigar.getFileSystemMap();
			for(Object f:map.values()){
				FileSystem fs=(FileSystem)f;
				
				if(fs.getType()==FileSystem.TYPE_LOCAL_DISK || fs.getType()==FileSystem.TYPE_RAM_DISK)
					list.add(fs);
			}
			
		} catch (SigarException e) {
			e.printStackTrace();
		}
		
		// Sorting by each entry's string form makes the result independent of the map's iteration
		// order.
		Collections.sort(list, new Comparator<FileSystem>() {
			@Override
			public int compare(FileSystem f1, FileSystem f2) {
				return f1.toString().compareTo(f2.toString());
			}
		});
		return list;
	}
	
	/**
	 * Builds one ProcessesDetails per pid; if one throws, the list holds only the entries built
	 * before it.
	 */
	public synchronized List<ProcessesDetails> getProcessesList() throws Exception{
		List<ProcessesDetails>  p_list=new ArrayList<ProcessesDetails>();
		
		//This check is to not display Processes stats
		if(System.getProperty(PROCESSES_DISABLE)!=null && "true".equals(System.getProperty(PROCESSES_DISABLE).toLowerCase()))
			return p_list;

		try {  
         
            long pids[] = this.sigar.getProcList(); 
            ProcessesDetails info=null;
            for (int i = 0; i < pids.length; i++) {  
                long pid = pids[i];  
                info=new ProcessesDetails(sigar,pid);
                p_list.add(info);
            }  
		} catch (Exception e) {
			Log.logMessage("Error executing SigarStats getProcessesList: "+e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
		return p_list;
	}
 
    /**
     * Same walk as getProcessesList, but each entry uses the three-argument ProcessesDetails
     * constructor with true.
     */
    public synchronized List<ProcessesDetails> getProcessesVlaueList() throws Exception{
    	
    	List<ProcessesDetails>  p_list=new ArrayList<ProcessesDetails>();
    	
    	//This check is to not display Processes stats
		if(System.getProperty(PROCESSES_DISABLE)!=null && "true".equals(System.getProperty(PROCESSES_DISABLE).toLowerCase()))
			return p_list;
		
        try {  
         
            long pids[] = this.sigar.getProcList();  
            ProcessesDetails info=null;
            for (int i = 0; i < pids.length; i++) {  
                long pid = pids[i];  
                info=new ProcessesDetails(sigar,pid,true);
                p_list.add(info);
            }  
		} catch (Exception e) {
			Log.logMessage("Error executing SigarStats getProcessesVlaueList: "+e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
		return p_list;
	}
    
    /**
     * Groups pids by Sigar's process description. For example, java with pids 10 and 20 plus a
     * single sshd yields java_pid_10, java_pid_20 and sshd. HashMap iteration leaves the order of
     * names unspecified.
     */
    public synchronized  List<String> getProcessesNameList() throws Exception{
        List<String>  p_list=new ArrayList<String>();
    	
    	//This check is to not display Processes stats
		if(System.getProperty(PROCESSES_DISABLE)!=null && "true".equals(System.getProperty(PROCESSES_DISABLE).toLowerCase()))
			return p_list;
		//Map<processesName ,List<pid>>
		Map<String,List<Long>> processes_pid__map;
        try {  
        	
            long pids[] = this.sigar.getProcList();  
          
            String processesName=null;
            List<Long> processes_pids=null;
            processes_pid__map=new HashMap<String,List<Long>>();
            for (int i = 0; i < pids.length; i++) {  
				long pid = pids[i];
				try{
					processesName=ProcUtil.getDescription(sigar, pid);
				}catch(SigarException e){
					// The process ended after the pid list was read; skip it
					continue;
				}
				processes_pids=new ArrayList<Long>();
				// An existing list is extended in place, and the put below stores that same list
				// again under the same key.
				if(processes_pid__map.containsKey(processesName)){
					processes_pids=processes_pid__map.get(processesName);
					processes_pids.add(pid);
				}
				else{
					processes_pids=new ArrayList<Long>();
					processes_pids.add(pid);
				}		
				processes_pid__map.put(processesName, processes_pids);
            }  
            
            String p_name=null;
            List<Long> p_pid=null;
            for (Map.Entry<String,List<Long>> ent:processes_pid__map.entrySet()){
            	p_name=ent.getKey();
            	p_pid=ent.getValue();
            	if(p_pid!=null){
            		// Names shared by several processes get the pid appended
            		if(p_pid.size()>1){
                		for(long _pid:p_pid)
                			p_list.add(p_name+"_pid_"+_pid);
                	}else{
                		p_list.add(p_name); 
                	}
            	}
 
            }
            
           
		} catch (Exception e) {
			Log.logMessage("Error executing SigarStats getProcessesNameList: "+e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
		return p_list;
	}
   
    
    /**
     * Keys each detail by its command, or by getCommand_pid when several processes share a
     * command, so single-instance commands can be looked up by plain name.
     */
    public synchronized Map<String,ProcessesDetails> getProcessesDetailList() throws Exception{
   	 
          Map<String,ProcessesDetails> p_DetailMap=new HashMap<String,ProcessesDetails>();
       	
       	//This check is to not display Processes stats
   		if(System.getProperty(PROCESSES_DISABLE)!=null && "true".equals(System.getProperty(PROCESSES_DISABLE).toLowerCase()))
   			return p_DetailMap;
   		//Map<processesName ,List<ProcessesDetails>>
   		Map<String,List<ProcessesDetails>> processes_d__map;
           try {  
           	
               long pids[] = this.sigar.getProcList();  
             
               String processesName=null;
               ProcessesDetails info  =null;
               List<ProcessesDetails> processes_d  =null;
            
               processes_d__map=new HashMap<String,List<ProcessesDetails>>();
               for (int i = 0; i < pids.length; i++) {  
 				long pid = pids[i];
 				// Each detail is built with the flag set to true, as in getProcessesVlaueList, and
 				// its command is the grouping key.
 				info=new ProcessesDetails(sigar,pid,true);
                processesName=info.getCommand();
 				
                processes_d=new ArrayList<ProcessesDetails>();
 				if(processes_d__map.containsKey(processesName)){
 					processes_d=processes_d__map.get(processesName);
 					processes_d.add(info);
 				}
 				else{
 					processes_d=new ArrayList<ProcessesDetails>();
 					processes_d.add(info);
 				}		
 				processes_d__map.put(processesName, processes_d);
               }  
               
               String p_name=null;
               List<ProcessesDetails> p_pD=null;
               for (Map.Entry<String,List<ProcessesDetails>> ent:processes_d__map.entrySet()){
               	p_name=ent.getKey();
               	p_pD=ent.getValue();
               	if(p_pD!=null){
               		// Commands shared by several processes are keyed by command and pid
               		if(p_pD.size()>1){
                   		for(ProcessesDetails detail:p_pD)
                   			p_DetailMap.put(detail.getCommand_pid(), detail);
                   	}else if(p_pD.size()==1){
                   		p_DetailMap.put(p_name, p_pD.get(0)); 
                   	}
               	}
    
               }
               
              
   		} catch (Exception e) {
   			Log.logMessage("Error executing SigarStats getProcessesDetailList: "+e.getMessage(), Log.ERROR);
   			Log.printStacktrace(e);
   		}
   		return p_DetailMap;
   	}
    
    /**
     * The live network connections of this machine (TCP, UDP, raw and unix; client and server
     * side), stamped with the current time and this server's name. Empty when Sigar cannot list
     * them.
     */
    public synchronized List<NetConnSnapBean> getNetConnectionsList() {
    	List<NetConnSnapBean> beans = new ArrayList<NetConnSnapBean>();
    	try {
    		Date now = new Date();
    		String serverName = ServerRuntimeService.getApplicareServerName();
    		NetConnection[] connections = sigar.getNetConnectionList(NetFlags.CONN_CLIENT | NetFlags.CONN_SERVER
    				| NetFlags.CONN_TCP | NetFlags.CONN_UDP | NetFlags.CONN_RAW | NetFlags.CONN_UNIX);
    		for (NetConnection c : connections) {
    			NetConnSnapBean bean = new NetConnSnapBean();
    			bean.setDt(now);
    			bean.setServerName(serverName);
    			bean.setLocalAddress(c.getLocalAddress());
    			bean.setRemoteAddress(c.getRemoteAddress());
    			bean.setLocalPort((int) c.getLocalPort());
    			bean.setRemotePort((int) c.getRemotePort());
    			bean.setType(c.getTypeString());
    			bean.setState(c.getStateString());
    			bean.setSendQueue(c.getSendQueue());
    			bean.setReceiveQueue(c.getReceiveQueue());
    			beans.add(bean);
    		}
    	} catch (Exception e) {
    		Log.logMessage("Error executing SigarStats getNetConnectionsList: " + e.getMessage(), Log.ERROR);
    		Log.printStacktrace(e);
    	}
    	return beans;
    }

    /**
     * The live connections as <items><desc>counts per type</desc><n localAddress remoteAddress type
     * localPort remotePort state receiveQueue sendQueue/>...</items>, the form snapshots are stored in.
     */
    public String getNetConnectionsDetail() {
    	StringBuilder pb = new StringBuilder();
    	Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
    	counts.put("tcp", 0);
    	counts.put("udp", 0);
    	counts.put("raw", 0);
    	counts.put("unix", 0);
    	for (NetConnSnapBean bean : getNetConnectionsList()) {
    		String type = bean.getType().toLowerCase();
    		if (counts.containsKey(type)) {
    			counts.put(type, counts.get(type) + 1);
    		}
    		pb.append("\n<n localAddress=\"").append(StringEscapeUtils.escapeXml(bean.getLocalAddress()))
    			.append("\" remoteAddress=\"").append(StringEscapeUtils.escapeXml(bean.getRemoteAddress()))
    			.append("\" type=\"").append(bean.getType())
    			.append("\" localPort=\"").append(bean.getLocalPort())
    			.append("\" remotePort=\"").append(bean.getRemotePort())
    			.append("\" state=\"").append(bean.getState())
    			.append("\" receiveQueue=\"").append(bean.getReceiveQueue())
    			.append("\" sendQueue=\"").append(bean.getSendQueue())
    			.append("\" />");
    	}
    	return "<items>\n<desc>\nConnection    TCP: " + counts.get("tcp") + "  UDP: " + counts.get("udp")
    			+ "  RAW: " + counts.get("raw") + "  UNIX: " + counts.get("unix") + "\n</desc>" + pb + "\n</items>";
    }

    /**
     * Hands out the shared Sigar; calls made through the returned object are outside this class's
     * lock.
     */
    public synchronized  SigarProxy getSigar(){
    	return sigar;
    }
    
    /**
     * Prints the filtered file systems, then each one's usage percent, printing and continuing
     * past any directory whose usage cannot be read.
     */
    public static void main(String[] args) {
 
    	List<FileSystem> list=SigarStats.getInstance().getHDFileSystems();
    	
    	
    	System.out.println(list);
    	
    	
    	for(FileSystem fileSystem :list)
			try {
				
				System.out.println(SigarStats.getInstance().getSigar().getFileSystemUsage(fileSystem.getDirName()).getUsePercent());
				
			} catch (SigarException e) {
				e.printStackTrace();
			}
	} 
    
    
}
