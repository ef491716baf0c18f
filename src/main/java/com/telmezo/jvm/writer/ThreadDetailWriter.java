/*
 * Reports thread details as XML from the platform ThreadMXBean, chosen by the "q" parameter.
 * "deadlock" is the default and lists every monitor-deadlocked thread. "stacktrace" lists the one
 * thread named by threadId. getThreadElement adds the thread's state, lock data, counts and full
 * stack to each entry, and adds a stuck-thread description when RunningThreadMonitor reports that
 * thread as stuck. Any failure is rethrown unchecked.
 */
package com.telmezo.jvm.writer;

import com.telmezo.aop.shared.RunningThreadMonitor;
import com.telmezo.config.service.ApplicareProperties;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class ThreadDetailWriter implements XMLWriter{

	private static String DEADLOCK_INFO="deadlock";
	private static String STACKTRACE_INFO="stacktrace";
	
	@Override
	public Element write(HttpServletRequest request,HttpServletResponse response) {
		try{
			String q = request.getParameter("q");
			String threadId = request.getParameter("threadId");
			if(q ==null){
				q=DEADLOCK_INFO;
			}
			if(threadId ==null){
				threadId ="";
			}
			
			Element root = new Element("thread-info");
		    ThreadMXBean threadMBean= ManagementFactory.getThreadMXBean();
		    ThreadInfo ti = null;
		    if(q.equals(DEADLOCK_INFO)){
		    	// findMonitorDeadlockedThreads returns null when no thread is deadlocked. In that
		    	// case the empty root is returned at the end. A depth of Integer.MAX_VALUE asks
		    	// for the whole stack.
		    	long [] ids = threadMBean.findMonitorDeadlockedThreads();
			    if(ids !=null){
			    	for(int i=0;i<ids.length;i++){
			    		ti = threadMBean.getThreadInfo(ids[i], Integer.MAX_VALUE);
			    		if(ti !=null){
			    			root.addContent(getThreadElement(ti));
			    		}
			    	}
			    	return root;
			    }
		    }else if(q.equals(STACKTRACE_INFO)){
		    	// A missing threadId was defaulted to "", which parseLong rejects, and that
		    	// becomes a RuntimeException. getThreadInfo returns null for a thread that is dead
		    	// or unknown, which leaves the root empty.
		    	ti = threadMBean.getThreadInfo(Long.parseLong(threadId), Integer.MAX_VALUE);
		    	if(ti !=null){
	    			root.addContent(getThreadElement(ti));
	    		}
	    		return root;
		    }
		    
		    
		    return root;
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

		public Element getThreadElement(ThreadInfo ti) {
		Element tElement = new Element("thread");
		tElement.setAttribute("id",ti.getThreadId()+"");
		tElement.setAttribute("name",ti.getThreadName());
		tElement.setAttribute("state",ti.getThreadState().toString());
		tElement.setAttribute("lock-name",(ti.getLockName() !=null)?ti.getLockName():"");
		tElement.setAttribute("lock-owner-name", (ti.getLockOwnerName() !=null)?ti.getLockOwnerName():"");
		tElement.setAttribute("blocked-count",ti.getBlockedCount()+"");
		tElement.setAttribute("waited-count",ti.getWaitedCount()+"");
		
		// The stuck-thread map is rebuilt for every thread element, using the limit from
		// "applicare.stuckthread.max". That property must parse as an int.
		Map<Long,RunningThreadMonitor.ThreadDesc> stuckThread = RunningThreadMonitor.getStuckThreads(Integer.parseInt(ApplicareProperties.get("applicare.stuckthread.max")));
		
		if(stuckThread.containsKey(ti.getThreadId())){
			tElement.setAttribute("stuck-desc",stuckThread.get(ti.getThreadId()).getDesc());
		}
		
		Element stElement = new Element("stack-trace");
		StringBuilder sb = new StringBuilder();
		
		// Frames are joined into one text node, and each frame ends with a newline.
		for(StackTraceElement e :ti.getStackTrace()){
			sb.append(e.toString()+"\n");
		}
		stElement.addContent(sb.toString());
		tElement.addContent(stElement);
		return tElement;
	}
}
