/*
 * Times JMS message handling per thread and totals the durations per queue or topic name.
 * startMessage records a start time in a thread-local descriptor. endMessage reaches the
 * destination name by reflection, through getDestination and then getQueueName or getTopicName,
 * and adds the elapsed time to a WebServiceContext in an LRU cache. getCollection hands those
 * contexts to the history collector, and clearData empties them.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class JMSManager extends BaseContextManager{

	private static  Class<?>[] EMPTY_CLASS_ARR = new Class[0];
	private static  Object[] EMPTY_OBJECT_ARR = new Object[0];
	private static final int MAX_SIZE = 5000;

	/**
	 * Holds the pending start for the current thread; null means no message is being timed.
	 */
	private static final ThreadLocal<Descriptor> jmsCflow=new ThreadLocal<Descriptor>() {
		protected Descriptor initialValue() {
			return null;
		}
	};

	/**
	 * Access-ordered LinkedHashMap: reads move a key to the end, and once a put pushes the size
	 * above 5000 the least recently used entry is evicted.
	 */
	static Map<String,BaseContext> jmsCache =
			Collections.synchronizedMap(new LinkedHashMap<String,BaseContext>(MAX_SIZE,.75F, true){
				protected boolean removeEldestEntry(Map.Entry<String,BaseContext> eldest){
					if(size() > MAX_SIZE)
						return true;
					return false;
				}
			});

	static Map<String,BaseContext> jmsExceptionCache =
			Collections.synchronizedMap(new LinkedHashMap<String,BaseContext>(MAX_SIZE,.75F, true){
				protected boolean removeEldestEntry(Map.Entry<String,BaseContext> eldest){
					if(size() > MAX_SIZE)
						return true;
					return false;
				}
			});

	private static class Descriptor {		
		private long startTime;	
	}

	public static void startMessage(Object message){
		// Nested starts on the same thread are ignored, so the outermost start time is the one
		// measured.
		if (jmsCflow.get() != null)
			return;
		final Descriptor d = new Descriptor();
		d.startTime = System.currentTimeMillis();
		jmsCflow.set(d);
	}

	public static void endMessage(Object message) {
		System.out.println("endMessage:" + message);
		Descriptor descriptor = jmsCflow.get();
		if (descriptor == null) {
			return;
		} 
		// The descriptor is cleared here so that an early return below does not leave an older
		// start behind for this thread's next message.
		jmsCflow.remove();
		Method destinationMethod = getDestinationMethod(message);
		if(destinationMethod == null) {
			return;	
		}
		
		Object destinationObject = getDestinationObject(destinationMethod, message);
		if(destinationObject == null) {
			return;
		}
		
		// topic destinations may not have a queue name; fall back to the topic name
		Method queueNameMethod = getQueueNameMethod(destinationObject);
		String queueName = null;
		if(queueNameMethod != null) {
			queueName = getQueueOrTopicName(queueNameMethod, destinationObject);
		}
		if(queueName == null) {			
			
			Method topicNameMethod = getTopicNameMethod(destinationObject);
			if(topicNameMethod == null) {
				return;	
			}
			
			queueName = getQueueOrTopicName(topicNameMethod, destinationObject);
			if(queueName == null) {			
				return;
			}			
		}	
		
		WebServiceContext webServiceContext = null;
		synchronized (jmsCache) {
		webServiceContext = (WebServiceContext) jmsCache.get(queueName);
		// getCollection copies the values into a WebServiceContext array, so this cache must
		// receive only that type.
		if (webServiceContext == null) {
			webServiceContext = new WebServiceContext(queueName);
			jmsCache.put(queueName, webServiceContext);
		} 
		}
		
		// Example: a message started at 1000 ms and ended at 1250 ms adds an invocation of 250.
		long time = (System.currentTimeMillis() - descriptor.startTime);
		webServiceContext.addInvocation(time);
		
		// Clearing the descriptor lets the next startMessage on this thread begin timing again.
		jmsCflow.remove();
	}
	
	private static Object getDestinationObject(Method method, Object message) {
		Object destination = null;
		try {
			// setAccessible lets invoke reach a public method declared in a non-public class.
			method.setAccessible(true);
			destination = method.invoke(message, EMPTY_OBJECT_ARR);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.print(1, "JMSManager IllegalArgumentException,  WebService collection failed",e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.print(1, "JMSManager IllegalAccessException,  WebService collection failed",e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.print(1, "JMSManager InvocationTargetException,  WebService collection failed",e);
		} 

		// Returns null on any reflective failure, which endMessage treats as nothing to record.
		return destination;
	}
	
	private static Method getQueueNameMethod(Object clientReq) {
		try {
			// Only public no-argument methods are found. If the method is absent, a stack trace is
			// printed and null is returned so the topic lookup can run.
			return clientReq.getClass().getMethod("getQueueName", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 
		
		return null;
	}

	private static Method getTopicNameMethod(Object clientReq) {
		try {
			return clientReq.getClass().getMethod("getTopicName", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 
		
		return null;
	}
	
	private static Method getDestinationMethod(Object message) {
		try {
			// Unlike the name lookups, a message without getDestination is skipped without any
			// output.
			return message.getClass().getMethod("getDestination", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
		} 
		return null;
	}
	
	private static String getQueueOrTopicName(Method method, Object clientReq) {			
		
		String queueName = null;
		try {
			method.setAccessible(true);
			queueName = (String)method.invoke(clientReq, EMPTY_OBJECT_ARR);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.print(1, "JMSManager IllegalArgumentException,  JMS collection failed", e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.print(1, "JMSManager IllegalAccessException,  JMS collection failed", e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.print(1, "JMSManager InvocationTargetException,  JMS collection failed", e);
		} 
		
		return queueName;
	}

	public void clearData() {		
		if(jmsCache != null) {
			jmsCache.clear();
		}
	}

	public Context[] getCollection() {
		WebServiceContext[] ret = jmsCache.values().toArray(new WebServiceContext[0]);
		return ret;
	}

	@Override
	public String getName() {
		return "JMSProfiling";
	}
}
