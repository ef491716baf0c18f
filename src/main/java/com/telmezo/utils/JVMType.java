/*
 * Lists three JVM vendor kinds.
 */
package com.telmezo.utils;

public enum JVMType {
	JROCKIT, IBM, ORACLE;
}
