/*
 * Declares the contract for storing one collection-size event per server.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.CollectionsContext;

public interface CollectionContextDao {
	
	public void insertCollection(CollectionsContext collectionsContext, String serverName);
	
}
