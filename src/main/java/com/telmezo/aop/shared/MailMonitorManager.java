/*
 * Times outgoing mail per thread and aggregates it by sender and reply-to addresses. sendMessage
 * stores a start time in a thread-local descriptor and ignores nested sends while one is pending.
 * endMessage reads getFrom and getReplyTo from the message reflectively and keys on the first
 * sender plus the joined reply-to list. It then adds the elapsed time to the matching MailContext
 * in a bounded cache. The descriptor is removed whenever endMessage finds one, and the next
 * sendMessage on that thread then starts a fresh measurement.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MailMonitorManager extends BaseContextManager {
	private static Class<?> EMPTY_CLASS_ARR[] = new Class[0];
	private static Object EMPTY_OBJECT_ARR[] = new Object[0];
	private static final int MAX_SIZE = 5000;
	/**
	 * Null means no send is being timed on this thread.
	 */
	private static final ThreadLocal<Descriptor> mailCflow = new ThreadLocal<Descriptor>() {
		protected Descriptor initialValue() {
			return null;
		}
	};

	private static class Descriptor {
		private long startTime;
	}

	/**
	 * The map is access-ordered and evicts the least recently used key once it holds more than
	 * MAX_SIZE keys.
	 */
	static Map<String, BaseContext> mailCache = Collections
			.synchronizedMap(new LinkedHashMap<String, BaseContext>(MAX_SIZE, 0.75f,
					true) {
				protected boolean removeEldestEntry(Map.Entry<String, BaseContext> eldest) {
					if (size() > MAX_SIZE) {
						return true;
					}
					return false;
				}
			});

	public static void sendMessage(Object message, Object[] address) {
		// A send already in progress on this thread keeps its original start time.
		if (mailCflow.get() != null) {
			return;
		}
		Descriptor d = new Descriptor();
		d.startTime = System.currentTimeMillis();
		mailCflow.set(d);
	}

	private static Object[] getFromOrReplyToObject(Method method, Object message) {
		Object[] fromAddress = null;
		try {
			method.setAccessible(true);
			// The accessor's result must be an array; reflection failures are printed, logged
			// through Log and turned into a null result.
			fromAddress = (Object[]) method.invoke(message, EMPTY_OBJECT_ARR);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.print(1,
					"MailMonitorManager IllegalArgumentException,  mail collection failed",
					e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.print(1,
					"MailMonitorManager IllegalAccessException,  mail collection failed",
					e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.print(1,
					"MailMonitorManager InvocationTargetException,  mail collection failed",
					e);
		}
		return fromAddress;
	}

	private static Method getFromMethod(Object message) {
		Method method;
		try {
			method = message.getClass().getMethod("getFrom", EMPTY_CLASS_ARR);
			return method;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Method getReplyToMethod(Object message) {
		Method method;
		try {
			method = message.getClass().getMethod("getReplyTo", EMPTY_CLASS_ARR);
			return method;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void endMessage(Object message, Object[] address) {
		Descriptor descriptor = mailCflow.get();
		if (descriptor == null) {
			return;
		}
		mailCflow.remove();

		Method fromMethod = getFromMethod(message);
		if (fromMethod == null) {
			return;
		}

		String fromAddress = null;
		Object fromAddressObject[] = getFromOrReplyToObject(fromMethod, message);
		if (fromAddressObject != null && fromAddressObject.length > 0) {

			// Only the first sender goes into the key; any further senders are ignored.
			fromAddress = fromAddressObject[0].toString();

			Method replyToMethod = getReplyToMethod(message);
			if (replyToMethod == null) {
				return;
			}

			String toAddress = "";
			Object toAddressObject[] = getFromOrReplyToObject(replyToMethod, message);

			if (toAddressObject != null && toAddressObject.length > 0) {
				for (Object object : toAddressObject) {
					// Each reply-to address is followed by a comma, so a and b give a,b, after the
					// trailing comma is stripped below.
					toAddress = new StringBuilder(toAddress).append(object.toString())
							.append(",").toString();
				}
			}
			if (toAddress.length() > 0) {
				toAddress = toAddress.substring(0, toAddress.length() - 1);
			}

			MailContext mailContext = null;

			// For example, sender x with reply-to a,b gives the key x$$$a,b, where $$$ separates
			// the sender from the recipients.
			String key = new StringBuilder(String.valueOf(fromAddress)).append("$$$").append(toAddress)
					.toString();
			synchronized (mailCache) {
				mailContext = (MailContext) mailCache.get(key);

				if (mailContext == null) {
					mailContext = new MailContext(key);
					mailCache.put(key, mailContext);
				}
			}
			mailContext.setToAddress(toAddress);

			long time = System.currentTimeMillis() - descriptor.startTime;

			mailContext.addInvocation(time);

			mailCflow.remove();
		}
	}

	public void clearData() {
		if (mailCache != null) {
			mailCache.clear();
		}
	}

	public Context[] getCollection() {
		MailContext[] ret = mailCache.values().toArray(new MailContext[0]);
		return ret;
	}

	@Override
	public String getName() {
		return "MailProfiling";
	}

}
