/*
 * Checked exception for the DAO layer; it has no message and no cause.
 */
package com.telmezo.reports.dataclass.dao;

public class DataAccessException extends Exception {}
