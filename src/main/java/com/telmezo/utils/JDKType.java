/*
 * Lists three JDK vendor kinds.
 */
package com.telmezo.utils;

public enum JDKType {
	JROCKIT, IBM, ORACLE;
}
