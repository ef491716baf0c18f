/*
 * Wraps NSClient4j so that every performance-counter read is sent twice. The first result is
 * returned, and the outcome of the second call is thrown away. The constructors only pass the
 * host, port and optional password to the parent.
 */
package com.telmezo.jvm.job;

import org.nsclient4j.NSClient4JException;
import org.nsclient4j.NSClient4j;

public class CustomNSClient extends NSClient4j {

	public CustomNSClient(String hostName, int portNumber, String password) throws NSClient4JException {
		super(hostName, portNumber, password);
	}

	public CustomNSClient(String hostName, int portNumber) throws NSClient4JException {
		super(hostName, portNumber);
	}

	@Override
	public String getPerfMonCounter(String counterName) throws NSClient4JException {
		// A failure on this first query reaches the caller; only the repeat query's exception is
		// swallowed.
		String val = super.getPerfMonCounter(counterName);
		// query the counter a second time, ignoring any failure
		try {
			super.getPerfMonCounter(counterName);
		} catch (Exception e) {
		}
		return val;
	}

}
