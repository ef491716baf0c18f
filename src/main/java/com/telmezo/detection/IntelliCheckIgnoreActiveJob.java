/*
 * Quartz job that switches stored ignore entries on once their activation time arrives. It acts
 * only when the job data carries the IntelliCheck key that IntellicheckIgnoreListener sets. It
 * then looks up a DataSource through ServiceLocator and runs one update. The update marks Active
 * every Inactive row of intellicheck_schedule whose activation_date is earlier than the current
 * time in milliseconds. Finally it closes the connection.
 */
package com.telmezo.detection;

import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IntelliCheckIgnoreActiveJob implements Job {

	ServiceLocator sl                   = null;
	DataSource     ds                   = null;
	Connection     conn                 = null;
	PreparedStatement pstmt=null;
    

	public void execute( JobExecutionContext context )
		    throws JobExecutionException
		  {
			String intelliCheck=null;
			boolean successFlag=false;
			
		  	intelliCheck=context.getJobDetail().getJobDataMap().getString("IntelliCheck");
		  	// Without the IntelliCheck entry the job returns without touching the database.
		  	if(intelliCheck!=null){
		  	try
		    {
		    		sl = ServiceLocator.getInstance();
		    		ds = sl.getDataSource();
		   }
		    catch ( Exception e )
		    {
		      Log.logMessage( "Jobs are not scheduled, Exception while getting "
			 		         + "dataSource: " + "IntelliCheckIgnore Scheduler can\ufffdt schedule job:" + e.getMessage(), Log.FATAL );
		    }
		  		
		    try
		    {
		    		// If the lookup above failed, ds is null, so no connection is opened and the
		    		// update is skipped. Only the lookup failure is logged.
		    		if ( ds != null ) conn = ds.getConnection();
		    		
		    		if ( conn != null )
		    		{
		    			
		    			long timeInMillis =System.currentTimeMillis();
		    			int i=0;
		    			// activate ignore entries whose activation date has passed
		    			String sql="update intellicheck_schedule set status_flage='Active' where status_flage='Inactive' and activation_date<"+timeInMillis;
		    			pstmt = conn.prepareStatement(sql);
			    		i=pstmt.executeUpdate();
			    		if(i>0){
			    			successFlag=true;
			    		}else{
			    			successFlag=false;
			    		}
		    		
		    		}
		    }
		   
		    
		   catch ( Exception e )
		    {
		    	Log.logMessage( "Exception while scheduling job :" + "IntelliCheckIgnore Scheduler can\ufffdt schedule job.:" + e.getMessage(), Log.FATAL );
		    	Log.logMessage("Exception while scheduling job in IntellicheckIgnoreListener.java :" + "IntelliCheckIgnore Scheduler can\ufffdt schedule job.:" + e.getMessage(), Log.DEBUG );
		    	e.printStackTrace();
		    }
		    
		    finally
		    {
		    		
		      if ( pstmt != null )
		      {
		        try{pstmt.close();}
		        catch ( SQLException e )
		        {
		          Log.logMessage("Exception while closing the Statement " + e.getMessage( ) );
		        }
		      }
		      // Closing the connection in finally runs whether the update succeeded or threw.
		      if ( conn != null )
		      {
		        try{conn.close();}
		        catch ( SQLException e )
		        {
		          Log.logMessage("Exception while closing the Connection " + e.getMessage( ) );
		        }
		        catch(Exception se)
		        {
		          Log.logMessage("Exception while closing connection " + se.getMessage(), Log.ERROR );
		        }
		      }
		      
		    }
		  	}
		  }
}
