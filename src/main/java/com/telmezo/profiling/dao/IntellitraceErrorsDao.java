/*
 * Declares recording of SQL, JNDI and HTTP errors per server, plus reads of the stored errors as
 * text or chart data. insertHttpError is overloaded to accept either an error context or a
 * response context.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.HttpResponseContext;
import com.telmezo.aop.shared.JNDIContext;
import com.telmezo.aop.shared.SQLExceptionContext;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public interface IntellitraceErrorsDao {

	public void insertSqlErrors(SQLExceptionContext sqlec, String server_name);

	public void insertJndiErrors(JNDIContext jndiContext, String serverName);

	public void insertHttpError(HttpErrorContext httpErrorContext,
			String serverName);

	public void insertHttpError(HttpResponseContext responseContext,
			String serverName);

	/**
	 * The parameters match getCollections in CollectionContextDaoImpl, with an extra type
	 * argument. The result is returned as a StringBuilder.
	 */
	public StringBuilder getErrors(Date start, Date end, List<String> servers, String startVal,
			String limitVal, String type, boolean isCountRequired, boolean paging);

	/**
	 * Chart data is written to the given stream instead of being returned.
	 */
	public void getErrorsChartData(Date start, Date end, List<String> servers, OutputStream out);

}
