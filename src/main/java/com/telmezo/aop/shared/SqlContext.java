/*
 * Holds a database name and a data source name for a context built on BaseContext under the given
 * key; only the database name has a setter.
 */
package com.telmezo.aop.shared;

public class SqlContext extends BaseContext {

	private static final long serialVersionUID = 6641215343776408939L;
	
	private String dataSourceName;
	private String databaseName;
	public SqlContext(String key) {
		super(key);
	}
	public String getDataSourceName() {
		return dataSourceName;
	}
	public String getDatabaseName() {
		return databaseName;
	}
	/**
	 * @param databaseName the databaseName to set
	 */
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

}
