/*
 * Reports HTTP request throughput in requests per second, computed from the summed counts of all
 * HTTP contexts. The state is kept in static fields between calls, so every instance shares it.
 */
package com.telmezo.server.service;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.Context;

public class ThroughputService {

	private static long lastPoll;
	private static int lastReqCount;
	private static double lastThroughput;
	
	public ThroughputService() {
		
	}

	
	public void test(){
		
	}
	
	
	public static synchronized double getThroughput() {
		
		
		long start = System.currentTimeMillis();
		// polled again within 2 seconds: reuse the last value
		if((System.currentTimeMillis()-lastPoll)<2000){
			return lastThroughput; 
		}
		
		
		
		int reqCount = 0;
		try {
			
		 Context contexts[] = ApplicareAopManager.getInstance().getHttpContextManager().getCollection(); 
	     for ( Context c : contexts ) 
	     { 
	     Integer count = c.getCount();
	     reqCount+=count;
	     }
		
	    
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		double throughput = 0;
		
		
		// The first poll only records a baseline and returns 0. Later polls divide the growth in
		// count by the elapsed seconds and round up to one decimal; for example, 25 more requests
		// over 4 s gives 6.3. A drop in the count gives 0.
		if(lastPoll!=0) {
			throughput = reqCount-lastReqCount;
			if(throughput>0) {
				double secs = (System.currentTimeMillis()-lastPoll)/1000D;
				throughput = Math.ceil((throughput*10)/secs)/10;
			}
		}
		
		
		lastPoll = start;
		lastReqCount = reqCount;
		if(throughput<0)
			throughput = 0;
		lastThroughput = throughput;
		
		return throughput;
	}
}
