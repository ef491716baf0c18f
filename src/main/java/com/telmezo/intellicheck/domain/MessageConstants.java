/*
 * Holds the type codes stored with each message. MessageConstructor compares a message's type with
 * these codes to pick its text template, and a type that matches no code falls back to the raw
 * attribute string.
 */
package com.telmezo.intellicheck.domain;

public abstract class MessageConstants {

	public static final String TYPE_STUCK_THREADS = "THREADS_STUCK";
	public static final String TYPE_JDBC_LEAK = "JDBC_CONNECTION_LEAK";
	public static final String TYPE_JDBC_FAILED_RES_REQ = "JDBC_FAILED_RES_REQ";
	public static final String TYPE_JDBC_WAITING_FOR_CONNECTION_HIGH = "JDBC_WAITING_FOR_CONNECTION_HIGH";
	public static final String TYPE_JDBC_STATE = "JDBC_CONNECTION_STATE";
	/**
	 * No branch in MessageConstructor.toMessage matches this value, so messages of this type are
	 * shown as their raw attribute string.
	 */
	public static final String TYPE_TXN_ROLLBACK = "Transaction Rollback";
	public static final String TYPE_TXN_ROLLBACK_SYSTEM = "TXN_ROLLBACK_SYSTEM";
	public static final String TYPE_TXN_ROLLBACK_TIMEOUT = "TXN_ROLLBACK_TIMEOUT";
	public static final String TYPE_TXN_ROLLBACK_RESOURCE = "TXN_ROLLBACK_RESOURCE";
	public static final String TYPE_TXN_ROLLBACK_APP = "TXN_ROLLBACK_APP";
	public static final String TYPE_THREAD_POOL_BUSY_PERCENTAGE = "THREAD_POOL_BUSY_PERCENTAGE";
	public static final String TYPE_JDBC_POOL_BUSY_PERCENTAGE = "JDBC_POOL_BUSY_PERCENTAGE";

}
