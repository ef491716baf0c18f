/*
 * Obtains a connection from a DataSource and then registers the connection together with its
 * source with JdbcConnectionContextManger.
 */
package com.telmezo.aop.test;

import com.telmezo.aop.shared.JdbcConnectionContextManger;

import java.sql.Connection;

import javax.sql.DataSource;

public class JDBCConnectionTest {
    private void test(DataSource ds ) throws Exception {
        Connection c = ds.getConnection();
        JdbcConnectionContextManger.addConnection(c, ds);
    }

}
