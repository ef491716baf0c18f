/*
 * Prepares statements and hands them to ApplicareAopManager. getPS stores SQL text against a
 * statement, and run reads it back. run then ends a SqlContextManager invocation through both
 * endInvocation overloads, with and without a second argument.
 */
package com.telmezo.aop.test;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.SqlContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SqlPrepareStatementTest {
    
    public static void getPS(String sql, Connection con) throws Exception {
        PreparedStatement statement = con.prepareStatement(sql);
        ApplicareAopManager.getInstance().setSql(statement, sql);
    }
    
    public static void run(Connection con) throws Exception {
        PreparedStatement statement = con.prepareStatement("");
        ApplicareAopManager.getInstance().getSql(statement);
        statement.close();
        Object s = "";
        SqlContextManager.endInvocation("gid", s);
        SqlContextManager.endInvocation("gid");
    }
    
}
