/*
 * Pairs DiagnosticContextManager start and end calls that use different keys. In testException,
 * end sits in a finally block, so it runs whether the sleep completes or an interrupt is turned
 * into an SQLException.
 */
package com.telmezo.aop.test;

import com.telmezo.aop.shared.DiagnosticContextManager;

import java.sql.SQLException;

public class Test {

    String x = "b";
    
    private void startAndEnd() {
        DiagnosticContextManager.start(x);
        DiagnosticContextManager.end("a");
    }
    
    private void testException() throws SQLException {
        try {
            System.out.println("abc");
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
                throw new SQLException("bad sql");
            }
        }
        finally {
            DiagnosticContextManager.end("xys");
        }
    }
}
