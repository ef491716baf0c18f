/*
 * Declares how HTTP and web service error details are saved per server and how HTTP errors are
 * read back. insertErrorDetails is overloaded on the context type, and reads filter by server name
 * and a time range given as a Date array.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.WebServiceErrorContext;

import java.util.Date;
import java.util.List;

public interface HttpErrorContextDao {

    /**
     * Insert HTTP error details
     * @param httpErrorDO
     * @param serverName
     */
    public void insertErrorDetails(HttpErrorContext httpErrorDO, String serverName);

    /**
     * Get HTTP error details
     * @param serverName
     * @param timeRange
     */
    public List<HttpErrorContext> getErrorDetails(String serverName, Date[] timeRange) throws Exception;

    /**
     * Insert web service error details
     * @param webServiceErrorContextDO
     * @param serverName
     */
    public void insertErrorDetails(WebServiceErrorContext webServiceErrorContextDO, String serverName);
}
