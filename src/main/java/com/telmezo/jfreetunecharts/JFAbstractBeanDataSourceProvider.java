/*
 * Base type for providers whose create() returns named chart data sources in a Hashtable.
 */
package com.telmezo.jfreetunecharts;

import java.util.Hashtable;

/**
 * The classes extending this abstract class 
 * have to implement the create() method
 *
 */
public abstract class JFAbstractBeanDataSourceProvider {
	public abstract Hashtable create();
}
