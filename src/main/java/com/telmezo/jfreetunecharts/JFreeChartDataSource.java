/*
 * Pairs a list of chart points with a map of extra properties, handed out by a provider's
 * create(). The provider below fills the collection from the database and gives each entry a new
 * empty map.
 */
package com.telmezo.jfreetunecharts;

import java.util.ArrayList;
import java.util.HashMap;

public class JFreeChartDataSource {
	private ArrayList collection = null;
    private HashMap property = null;
    
	/**
	 * @return Returns the collection.
	 */
	public ArrayList getCollection() {
		return collection;
	}
	/**
	 * @param collection The collection to set.
	 */
	public void setCollection(ArrayList collection) {
		this.collection = collection;
	}
	/**
	 * @return Returns the property.
	 */
	public HashMap getProperty() {
		return property;
	}
	/**
	 * @param property The property to set.
	 */
	public void setProperty(HashMap property) {
		this.property = property;
	}

}
