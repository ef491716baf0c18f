/*
 * Declares storage for blackout definitions: insert, list all, fetch by int id, delete by id.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.definitions.BlackoutDefinition;

import java.util.List;

public interface BlackoutDefinitionDao {

	void insert(BlackoutDefinition definition);
	
	List<BlackoutDefinition> getAll();
	
	BlackoutDefinition getDefById(int id);
	
	void delete(int id);
}
