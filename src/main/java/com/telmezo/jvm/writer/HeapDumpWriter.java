/*
 * Asks the HotSpot diagnostic MBean to write a heap dump named "test-" plus the current millis and
 * ".hprof", which is a relative path resolved against the working directory. It passes live=false,
 * so unreachable objects are included. When that MBean is not registered, nothing is done. It
 * always returns null.
 */
package com.telmezo.jvm.writer;

import java.lang.management.ManagementFactory;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class HeapDumpWriter{

	public Element write(HttpServletRequest request, HttpServletResponse response) {
		try{
			ObjectName name = new ObjectName("com.sun.management:type=HotSpotDiagnostic");
			ObjectInstance instance = null;
			try{
				 instance = ManagementFactory.getPlatformMBeanServer().getObjectInstance(name);
			}catch (InstanceNotFoundException e) {
				
			}
			if(instance!=null){
				ManagementFactory.getPlatformMBeanServer().invoke(name, "dumpHeap", new Object[] {"test-" + System.currentTimeMillis() + ".hprof", false}, new String[] {"java.lang.String", "boolean"});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs a dump with null request and response, which write never reads.
	 */
	public static void main(String [] args){
		HeapDumpWriter dumpWriter = new HeapDumpWriter();
		dumpWriter.write(null, null);
	}
}
