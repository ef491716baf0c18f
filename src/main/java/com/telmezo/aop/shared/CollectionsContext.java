/*
 * One collection or map seen growing past the threshold: its size, class name (reference), the
 * stack trace where it grew, when it was first and last seen, and a weak reference to the object
 * itself so that it can be dropped once the application releases it.
 */
package com.telmezo.aop.shared;

import java.lang.ref.WeakReference;

public class CollectionsContext {

	private int size;
	private String stackTrace;
	private long time;
	private long started_at;
	private String reference;
	private WeakReference weakReference;

	public CollectionsContext() {
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getStarted_at() {
		return started_at;
	}

	public void setStarted_at(long started_at) {
		this.started_at = started_at;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public WeakReference getWeakReference() {
		return weakReference;
	}

	public void setWeakReference(WeakReference weakReference) {
		this.weakReference = weakReference;
	}
}
