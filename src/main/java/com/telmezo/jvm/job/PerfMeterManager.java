/*
 * Samples a local rstatd service through a single shared instance and turns pairs of raw samples
 * into percentages and per-second rates. The constructor connects only when the
 * applicare.useRSTATD property is "1", so with any other value, or after a failed connect, the
 * client stays null and both getters return null. getStats refreshes the latest sample at most
 * once a second. getComputed keeps an older baseline sample, re-polls about a second later when
 * the baseline is two seconds old, and hands both samples to computeStats.
 */
package com.telmezo.jvm.job;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.utils.Log;
import com.infineco.perfmeter.rstat.ClientCommon;
import com.infineco.perfmeter.rstat.Statscommon;
import com.infineco.perfmeter.rstat.rstatClient;
import com.infineco.perfmeter.rstat.statsvar;

import java.net.InetAddress;

/**
 * Collects and computes system statistics from the local rstatd service 
 */

public class PerfMeterManager{ 

	/**
	 * Serves as both the client timeout in seconds and the period that turns counter deltas into
	 * per-second rates when the two samples carry no usable time gap.
	 */
	private static int REFRESH_SECONDS = 1;
    /**
     * The one statsvar instance shared by every computed Statscommon.
     */
    private static statsvar STATSVAR = new statsvar();
    /**
     * rs is the latest raw sample and last is the baseline it is compared with.
     */
    private Statscommon rs,last;
    /**
     * The times, in milliseconds, at which rs and last were taken.
     */
    private long rsTime,lastTime;
    
    private Statscommon computed;
    
    private ClientCommon client;
    private static PerfMeterManager instance;
    
    /**
     * Logs any failure and leaves client null instead of throwing, so an instance is still
     * created.
     */
    private PerfMeterManager(){
	    try{
	    	if(ApplicareProperties.get("applicare.useRSTATD").equals("1")) {
	    		initConnection();
	    	}
	    }catch(Exception e){
	    	Log.logMessage("Failed to initialize rstat monitoring job. "+e.getMessage(),Log.ERROR);
	    }
    }
    
    public void stop() {
    }
    
    /**
     * Creates the single instance lazily under the class lock and returns null if construction
     * throws a RuntimeException.
     */
    public static PerfMeterManager getInstance(){       
    	if(instance==null){
            synchronized(PerfMeterManager.class){
                if(instance==null){
                	try{
	                    instance = new PerfMeterManager();
                	}catch(RuntimeException e){
                		Log.logMessage("Failed to initialize rstatd monitoring",Log.ERROR);
                		return null;
                	}
                }
            }
        }    
        return instance;
    }
        
    /**
     * Sets client to null before rethrowing, so a half-built connection is never used.
     */
    private void initConnection() {
    	try{
            InetAddress inetAddress = InetAddress.getByName("localhost");
            rstatClient rclient = new  rstatClient(inetAddress,17);
            client = new ClientCommon(rclient);
            client.setTimeOut(1000*REFRESH_SECONDS);
    	}catch(Exception e){
    		client = null;
    		throw new RuntimeException(e);
    	}
    }
    
    public ClientCommon getConnection() {
    	return client; 
    	
    }
    public void setStatscommon(Statscommon statscommon){
    	
    }
    public void notifyError(){
    	
    }
    
    /**
     * Consolidates raw stats into meaningful values.  For Example, 
     * 	1. CPU load from raw values
     * 	2. Average Disks Transfer in last second
     * 	3. Per-second rates of paging, swapping, interrupts and network counters
     */
    
    private void computeStats(){
     try{
    	 // A delta needs two samples, so with either one missing the computed result is cleared.
    	 if(last == null || rs == null){
    		 computed = null;
    		 return;
    	 }
    	/*
    	 * Computed from two polls 
    	 */
    	 
        // Collect CPU loads
        computed = new Statscommon(STATSVAR);
        int usrload = (rs.cp_time[0] - last.cp_time[0]);
        int sysload = (rs.cp_time[2] - last.cp_time[2]);
        int iowload = (rs.cp_time[1] - last.cp_time[1]);
        int idleload = (rs.cp_time[3] - last.cp_time[3]);
        
        // Idle is counted in the total but is left out of the busy figure below. For example,
        // deltas of 30 usr, 10 sys, 5 iow and 55 idle give a total of 100, so cp_time becomes
        // 30+10+5 = 45 percent.
        int totalLoad = usrload + sysload + iowload + idleload;
        usrload = (int)(((double)usrload *100)/totalLoad);
        sysload = (int)(((double)sysload *100)/totalLoad);
        iowload = (int)(((double)iowload *100)/totalLoad);
        
        computed.cp_time = new int[]{ usrload+sysload+iowload };
        // For example, an avenrun[0] of 512 is stored as 2.
        computed.avenrun = new int[]{rs.avenrun[0]/256};
        
        // Collecting last second deltas
        int sum = 0;
        // Sums the transfer deltas over all disks. For example, per-disk deltas of 4 and 6 give
        // 10, which is divided by the time between the two samples, so over one second it gives
        // 10 per second. This expects last.dk_xfer to be at least as long as rs.dk_xfer.
        for ( int i = 0; i <rs.dk_xfer.length; i++){
        	int delta = rs.dk_xfer[i] - last.dk_xfer[i];
        	sum = sum + delta;
        }
        sum = perSecond(sum);
        
        computed.dk_xfer = new int[]{sum};
        
        // Per-second rates of paging, swapping, interrupts and network counters
        computed.v_pgpgout =perSecond(rs.v_pgpgout - last.v_pgpgout);           
        computed.v_pgpgin =perSecond(rs.v_pgpgin - last.v_pgpgin);           
        computed.v_swtch =perSecond(rs.v_swtch - last.v_swtch);           
        computed.v_pswpout =perSecond(rs.v_pswpout - last.v_pswpout);           
        computed.v_pswpin =perSecond(rs.v_pswpin - last.v_pswpin);           
        computed.v_intr =perSecond(rs.v_intr - last.v_intr);  
        computed.if_opackets =perSecond(rs.if_opackets - last.if_opackets);   
        computed.if_ipackets =perSecond(rs.if_ipackets - last.if_ipackets);   
        computed.if_collisions =perSecond(rs.if_collisions - last.if_collisions);   
        computed.if_oerrors =perSecond(rs.if_oerrors - last.if_oerrors);   
        computed.if_ierrors =perSecond(rs.if_ierrors - last.if_ierrors);   
        
    	 }catch(Throwable th){
    		 th.printStackTrace();
    	 }
        
    }
 
    private int perSecond(long delta){
    	long elapsed = rsTime - lastTime;
    	if (elapsed <= 0){
    		elapsed = 1000L * getDelay();
    	}
    	return (int)(delta * 1000 / elapsed);
    }
 
    private int getDelay(){
    	return REFRESH_SECONDS;
    	
    }
    
    /**
     * Direct access to Statscommon 
     */
    public Statscommon getStats(){
    	if (client != null){
    		// Throttles the remote call so that repeated callers within one second share the
    		// cached sample.
    		if (rsTime+1000 <= System.currentTimeMillis()){
    			rs = this.getConnection().RSTATPROC_STATS();
                rsTime = System.currentTimeMillis();
    		}
    		
    		return rs;
    	}else{
    		return null;
    	}
    }
    
    /**
     * Computed Stats that averaged out on 1 second 
     */
    public Statscommon getComputed(){
    	
    	try{
        	if (client != null){
        		getStats();
        		// When the baseline is two seconds old, the current sample becomes the baseline.
        		// The method then sleeps a second and polls again, so the two samples are about
        		// one refresh period apart.
        		if (lastTime+2000 <= System.currentTimeMillis()){
        			last = rs;
        			lastTime = rsTime;
        			
        			try{
        				
        				Thread.sleep(1000);
        			}catch(InterruptedException ie){
        				ie.printStackTrace();
        			}
        			getStats();
        		}
        		// Runs even when no re-baseline happened, which compares the current rs with the
        		// existing last.
        		computeStats();
        	}
        return computed;
    	}catch(Throwable th){
    		th.printStackTrace();
    	}
    	// Reached only after a Throwable, and returns whatever computed held at that point.
    	return computed;
    }
    
    
    public static void main(String args[]){
    	PerfMeterManager manager = PerfMeterManager.getInstance();
    	while(true){
    		// Each getComputed call may poll and recompute, so the values printed below can come
    		// from later calls than this one.
    		Statscommon stats = manager.getComputed();
    		
    		if ( stats != null){
        		System.out.println("CPU: " + manager.getComputed().cp_time[0]);
        		System.out.println("Context Switches: " + manager.getComputed().v_swtch);
    			
    		}
			try{
				Thread.sleep(1000);
			}catch(InterruptedException ie){}
    	}
    }

}
