/*
 * A process-wide singleton, created eagerly in a static block, that hands out JDBC connections
 * from the data source supplied by ServiceLocator. getConnection returns null when there is no
 * data source or when obtaining a connection throws. In the second case it also stores a
 * user-facing message in errorMessage and logs at debug level. Every caller of the single instance
 * shares errorMessage, and a successful call never clears it.
 */
package com.telmezo.advisor.utils;

import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DBUtils {
   /*Single shared instance of this class*/
   private static DBUtils instance = null;
   private String errorMessage = null;
   
   private DBUtils() 
   {
   }
   
   static 
   {
      instance = new DBUtils();
   }
    

   public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

    /*
     * Gets a connection from the data source of the service locator
     */
    public Connection getConnection() 
    {
       ServiceLocator sl =null;
       DataSource  ds = null;
       String dbVendor = "";
       Connection conn=null;
       sl = ServiceLocator.getInstance();
       ds = sl.getDataSource();
        
        
       try
       {
          
                   
          if (ds != null) 
          {
             conn = ds.getConnection();
          }        
       } 
       catch (SQLException e) {
          errorMessage = "System is unable to establish the connection with database";
          Log.logMessage("Exception while getting Connection:" + e.getMessage(), Log.DEBUG);
          e.printStackTrace();
       } catch (Exception e) {
          errorMessage = "System is unable to establish the connection with database";
          Log.logMessage("Exception while getting Connection:" + e.getMessage(), Log.DEBUG);
          e.printStackTrace();
       }
       return conn;
    }  
    


	public static DBUtils getInstance() {
		return instance;
	}

	public static void setInstance(DBUtils instance1) {
		// Replaces the shared instance for every later getInstance call; passing null makes
		// getInstance return null.
		instance = instance1;
	}

 
}
