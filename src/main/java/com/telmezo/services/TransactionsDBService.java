package com.telmezo.services;

import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Provides the DataSource for the database where business transaction
 * details are persisted.
 * 
 * <p>If a file <em>btx.props</em> exists in the <em>agent_home</em> directory
 * and defines a driver, a custom database is used with these properties:</p>
 * <ul>
 * <li>driver=driver_class_name</li>
 * <li>username=user_name</li>
 * <li>password=user_password</li>
 * <li>url=jdbc url</li>
 * <li>testsql=validation query (optional)</li>
 *</ul>
 * <p>Otherwise the default configured database is used.</p>
 */	
public class TransactionsDBService {
    private DataSource dataSource;
    private static TransactionsDBService instance = new TransactionsDBService();
    private boolean customFileExists = false;
    // Stored for url_1, url_2, .. if present
    private Map<String, String> serversToPoll = new HashMap<String, String>();
    
    public static TransactionsDBService getInstance() {
    	return instance;
    }
        
    private TransactionsDBService() {
        File f = new File(System.getProperty("agent_home")+"/btx.props");
        if (f.exists()){
        	//user defined database
        	Properties p = new Properties();
        	try {
				FileInputStream in = new FileInputStream(f);
				try { p.load(in); } finally { in.close(); }
				if (p.getProperty("driver") != null) {
					customFileExists = true;
					BasicDataSource bd = new BasicDataSource();
										
					bd.setDriverClassName(p.getProperty("driver"));
					bd.setUsername(p.getProperty("username"));
					bd.setPassword(p.getProperty("password"));
					bd.setUrl(p.getProperty("url"));
					bd.setMaxActive(50);
					bd.setMaxIdle(10);
					bd.setMinIdle(2);
					if (p.getProperty("testsql") != null){
						bd.setValidationQuery(p.getProperty("testsql"));
						bd.setTestOnBorrow(true);
					}					
					Log.info("Using custom Business transactions database: " + p.getProperty("url"));
					dataSource = (DataSource) bd;
				}
				int i=1;
				String key = "url_" + i;
				String url = p.getProperty(key);
				while (url != null){
					serversToPoll.put(key, url);
					key = "url_" + (++i);
					url = p.getProperty(key);
				}
				
			} catch (Exception ex) {		
				Log.error("Could not use custom Business transactions database from " + f.getPath() + ", using default database", ex);
				customFileExists = false;
			}
        }
        
        if (!customFileExists) {
        	dataSource = ServiceLocator.getInstance().getDataSource();
		}
    }
    

    public DataSource getDataSource() {
        return dataSource;
    }
    
    public Map<String, String> getServersToPoll(){
    	return serversToPoll;
    }

    public void shutdown(){
    }

}
