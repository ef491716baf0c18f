/*
 * Persists one SQL exception context together with the name of the reporting server.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.SQLExceptionContext;

public interface SQLExceptionContextDao {

	public void insertExceptionDetails(
			SQLExceptionContext exceptionContext,String serverName) ;
}
