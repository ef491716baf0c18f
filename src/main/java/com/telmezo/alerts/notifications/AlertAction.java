/*
 * Defines the handler contract for one queued alert, plus distinct bit flags that can be
 * OR-combined.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.AlertQueue;

public interface AlertAction {

	public static final int CREATE_BLACKBOX     = 0x01;
	public static final int CREATE_PROCESS_SNAP = 0x02;
	public static final int CREATE_THREAD_DUMP  = 0x04;
	
	
	public void processAlert(AlertQueue alert);
	
}
