/*
 * Declares storage for blackout definitions: insert, list all, fetch by int id, delete by id.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.definitions.BlackoutDefinition;

import java.sql.Timestamp;
import java.util.List;

public interface BlackoutDefinitionDao {

	void insert(BlackoutDefinition definition);
	
	List<BlackoutDefinition> getAll();

	/**
	 * Blackouts whose window overlaps [from, to].
	 */
	List<BlackoutDefinition> getAll(Timestamp from, Timestamp to);
	
	BlackoutDefinition getDefById(int id);
	
	void delete(int id);
}
