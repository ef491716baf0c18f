/*
 * Reads and writes knom-related rows in a relational database reached through the data source from
 * ServiceLocator, and deletes matching local xml files from disk. Most methods open a connection
 * into the shared conn field with getConnection, run prepared statements, and release it through
 * closeConnection in a finally block; the upDateCheck, manage-list, batch and knom-table methods
 * use a local connection and close it directly. The refresh methods delete every row of a table,
 * then insert one row per item of a collection from AdvisorUtils; the mbean and non-mbean
 * refreshes call a runExecuteUpdate overload per item, and each call opens and closes its own
 * connection. Errors are mostly printed and swallowed, so callers get null, an empty or partial
 * result, false, or nothing, rather than an exception.
 */
package com.telmezo.knombook.checks;

import com.telmezo.knombook.knoms.MBeanKnomsInfoBean;
import com.telmezo.knombook.knoms.NonMBeanKnomInfo;
import com.telmezo.knombook.knoms.WeblogicMBeanKnomInfo;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialBlob;

public class KnomDBUtils {
	/**
	 * Shared connection for the methods that end in closeConnection. Those methods assign it,
	 * setEnv reuses it while it is open, and closeConnection closes it and sets it back to null. A
	 * call on one instance therefore releases whatever connection another method on that instance
	 * was holding.
	 */
	Connection conn = null;
	ResultSet rs = null;
	/**
	 * Created by setEnv on the shared connection. selectXmlKnomNumber and the two table-refresh
	 * methods close it before running their own statements.
	 */
	Statement st = null;
	PreparedStatement pstat;	
	/**
	 * sl and ds are refreshed by every getConnection and setEnv call. A data source from an
	 * earlier call stays here and is used again if a later lookup throws.
	 */
	ServiceLocator sl = null;
	DataSource ds = null;
	MySQLUtils msu = new MySQLUtils();
	/**
	 * Set by setEnv to a failure text when no data source or open connection is available.
	 * Otherwise it keeps its initial single space.
	 */
	String message = " ";
	/**
	 * Holds the text of the most recent query run by upDateCheck, upDateCheckNonMbean or the two
	 * manage-list methods.
	 */
	String sql;
    HttpSession session;
    
    public KnomDBUtils() {
	}
	
	/**
	 * @param session
	 */
	public KnomDBUtils(HttpSession session) {
		// Keeps the caller's session. The no-argument constructor leaves it null.
		this.session = session;
	}
	
	/**
	 * Inserts one user_info row. If getConnection returns null, nothing is inserted and no error
	 * is raised. Any failure is printed and rethrown as a RuntimeException, unlike most methods
	 * here, and the shared connection is closed in either case.
	 */
	public void insertUserInfo(String userid,String password,String firstname,String foldername)
	   {
	      try{
	    	  conn = getConnection();
	    		if(conn != null) {
	    			// There is no column list, so the table's column order must match the order of
	    			// the four values bound below: userid, password, firstname, foldername.
	    			String query ="insert into user_info values(?,?,?,?)";
		    		PreparedStatement pstmt = null;
		    		pstmt = conn.prepareStatement(query);
		    		pstmt.setString(1,userid);
		    		pstmt.setString(2, password);
		    		pstmt.setString(3, firstname);
		    		pstmt.setString(4, foldername);
		    		pstmt.executeUpdate();
	    		        
	    		} 
		}


	      catch(Exception e)
	      {

System.out.println(e);
throw new RuntimeException(e);
	      }
	      finally{
	    	  closeConnection();
	      }

	   }

	/**
	 * Keeps one knom_download row per emailid by deleting all existing rows for it and then
	 * inserting the new knom_current and xml_knom values. Failures are printed and not rethrown.
	 * If the delete throws, no insert runs. If the insert throws, the old row is already gone.
	 */
	public void insertKnomNumber(String emailid, String knom_current,String xml_knom)
	   {
	      
		PreparedStatement pstmt = null;
		PreparedStatement newpstmt = null;
		String delete_query = null;
		String sqlQuery = null;
	      try{
	    	  
	    	  conn = getConnection();
	    		if(conn != null) {
	    			
	    		  delete_query = "delete from knom_download where emailid=?";
	    		  newpstmt = conn.prepareStatement(delete_query);
	    		  newpstmt.setString(1,emailid);
	    		  int sql = newpstmt.executeUpdate();
	    		  // Both branches run the same insert, so the outcome does not depend on how many
	    		  // old rows the delete removed, including zero.
	    		  if (sql > 0)
	    		  {
	    			sqlQuery ="insert into knom_download(emailid,knom_current,xml_knom) values(?,?,?)";
		    		pstmt = conn.prepareStatement(sqlQuery);
		    		pstmt.setString(1,emailid);
		    		pstmt.setString(2,knom_current);
		    		pstmt.setString(3,xml_knom);
		    		pstmt.executeUpdate();
	    		  }
	    		  else
	    		  {
	    		    sqlQuery ="insert into knom_download(emailid,knom_current,xml_knom) values(?,?,?)";
	    		    pstmt = conn.prepareStatement(sqlQuery);
	    			pstmt.setString(1,emailid);
	    		    pstmt.setString(2,knom_current);
	    		    pstmt.setString(3,xml_knom);
	    		    pstmt.executeUpdate();
	    			
	    		  }
	    		        
	    		} 
		}


	      catch(Exception e)
	      {

				e.printStackTrace();
			
	      }
	      finally{
	    	  
	    	  try
			  {
	    		  // The statements are closed before closeConnection releases the shared
	    		  // connection they were prepared on.
	    		  if (newpstmt != null) newpstmt.close();
	    		  if (pstmt != null) pstmt.close();
			  }
			  catch (SQLException e)
			  {
				  e.printStackTrace();
			  }  
	    	  
	    	  closeConnection();
	      }

	   }
	
	/**
	 * Returns knom_current from the first knom_download row for emailid. It returns null when
	 * there is no such row, when no connection is available, or when any exception is caught. The
	 * local rs hides the rs field, so the field is left untouched.
	 */
	public String selectKnomNumber(String emailid)
	   {
		String select_query = null;
		
		PreparedStatement newpstmt = null;
		ResultSet rs = null;
		
		String sqlQuery = null;
		try{
	    	  
	    	  conn = getConnection();
	    		if(conn != null) {
	    			
	    		  select_query = "select knom_current from knom_download where emailid=?";
	    		  newpstmt = conn.prepareStatement(select_query);
	    		  newpstmt.setString(1,emailid);
	    		  rs = newpstmt.executeQuery();
	    		  if (rs.next())
	    		  {
	    			return rs.getString(1);  		    	  
				  }
				  else
				  {
					
	    			return null;  
				  }
	    		        		        
	    		}
		else
		{
			return null;
		}		
		}
	      


	      catch(Exception e)
	      {

				e.printStackTrace();
				return null;
			
	      }
	      finally{
	    	  
	    	  try
			  {
				  if (rs != null) rs.close();
	    		  if (newpstmt != null) newpstmt.close();
			  }
			  catch (SQLException e)
			  {
				  e.printStackTrace();
			  }  
	    	  
	    	  closeConnection();
	      }

	   }
	/**
	 * Same lookup as selectKnomNumber, but for the xml_knom column. setEnv runs first and may
	 * leave the shared connection open and a Statement in st. The connection is reused below, and
	 * the finally block's closeConnection releases it on every path.
	 */
	public String selectXmlKnomNumber(String emailid)
	{
	  setEnv();
		
	
	  String select_query = null;
	  PreparedStatement newpstmt = null;
	  ResultSet rs = null;	
	  String sqlQuery = null;
      try{
  	  	  // Opens a connection only when setEnv did not leave one in the field.
  	  	  if (conn == null) conn = getConnection();
  	  	  // Only the prepared statement is needed here, so the Statement that setEnv just created
  	  	  // is closed.
  	  	  if (st != null) st.close();
	  	  if(conn != null)
	  	  {			
	  		select_query = "select xml_knom from knom_download where emailid=?";
	  	    newpstmt = conn.prepareStatement(select_query);
	  	    newpstmt.setString(1,emailid);
	  	    rs = newpstmt.executeQuery();
	  	    if (rs.next())
	  	    {
	  	    	return rs.getString(1);  		    	  
			}
			else
			{
				return null;  
			}
	  	        		        
	  	}
	    else
		{
		  return null;
		}		
	 }
	 catch(Exception e)
	 {
         e.printStackTrace();
		 return null;
	 }		
	 finally{
		    try
			{
				if (rs != null) 
					rs.close();
	    		
				if (newpstmt != null) 
					newpstmt.close();
			}		
			
			catch (SQLException e)
			{
				e.printStackTrace();
			}  
			
			  closeConnection();
	    }

}


	   
	   
	   
	   
	   
	   public void insertKnomType()
	   {
		  String onDuplicate = null;
		  AdvisorUtils utils = new AdvisorUtils();
		  List knomType = utils.getKnomTypeInfoCollection();
		  Iterator i = knomType.iterator();
		  String sqlQuery= null;
		  setEnv();

		  String newsql1 = null;
		  String newsql2 = null;
		  String newsql3 = null;
		  int newcount1 = 0;
		  int newcount2 = 0;
		  int newcount3 = 0;
		  String s = null;
		  
		  try
		  {

			if (conn == null) conn = getConnection();
			// The Statement from setEnv is not used; the delete below runs on a fresh Statement.
			if (st != null) st.close();
			if(conn != null)
			{
				newsql3 = "delete from knom_type";
	          	Statement newstmt = conn.createStatement();
	          	newcount3 = newstmt.executeUpdate(newsql3);
	          	
	          	
	          	// The delete count only chooses between two identical insert loops, so an empty
	          	// table and a populated table end with the same rows. If the delete throws, the
	          	// catch is reached and no rows are inserted.
	          	if(newcount3 > 0)
	          	{
					while (i.hasNext())
					{
						// Each item must be a String. Any other type throws ClassCastException,
						// which the catch prints; rows inserted before that item remain.
						s = (String) i.next();
						sqlQuery = "insert into knom_type(knom_type) values(?)";
						PreparedStatement stmt = conn.prepareStatement(sqlQuery);
						stmt.setString(1, s);
						stmt.executeUpdate();
					}
			  }
			  else
			  {
				while (i.hasNext())
				{
					s = (String) i.next();
					sqlQuery = "insert into knom_type(knom_type) values(?)";
					PreparedStatement stmt = conn.prepareStatement(sqlQuery);
					stmt.setString(1, s);
					stmt.executeUpdate();
				}
			  }
		  }		
	      }
	      catch(Exception e)
	      {
				e.printStackTrace();
	      }
	      
	      finally
		  {
	      closeConnection();
		  }
	   }
	   
	   /**
	    * Replaces the contents of mbean_server_vendor_info with the vendor names from
	    * AdvisorUtils, using the same delete-then-insert flow as insertKnomType. The rl values of
	    * these rows are what runExecuteUpdate's subquery looks up. The vendors must therefore be
	    * stored before insertMBeanknomInfo runs, or that column will not find its vendor.
	    */
	   public void insertMbeanServerVendorInfo()
	   {
		  String onDuplicate = null;
		  AdvisorUtils utils = new AdvisorUtils();
		  List mbeanServerVendorInfo = utils.getMBeanKnomMbeanServerVendorInfoCollection();
		  Iterator i = mbeanServerVendorInfo.iterator();
		  String sqlQuery= null;
		  setEnv();

		  String newsql1 = null;
		  String newsql2 = null;
		  String newsql3 = null;
		  int newcount1 = 0;
		  int newcount2 = 0;
		  int newcount3 = 0;
		  String s = null;
		  try
		  {

  		  if (conn == null) conn = getConnection();
  		  if (st != null) st.close();
		  if(conn != null)
		  {
			newsql3 = "delete from mbean_server_vendor_info";
          	Statement newstmt = conn.createStatement();
          	newcount3 = newstmt.executeUpdate(newsql3);
          	
          	if(newcount3 > 0)
          	{
				while (i.hasNext())
				{
					s = (String) i.next();
					sqlQuery = "insert into mbean_server_vendor_info(mbean_server_vendor) values(?)";
					PreparedStatement stmt = conn.prepareStatement(sqlQuery);
					stmt.setString(1, s);
					stmt.executeUpdate();
				}
			  }
			  else
			  {
		
				while (i.hasNext())
				{
					s = (String) i.next();
					sqlQuery = "insert into mbean_server_vendor_info(mbean_server_vendor) values(?)";
					PreparedStatement stmt = conn.prepareStatement(sqlQuery);
					stmt.setString(1, s);
					stmt.executeUpdate();
				}
			  }
		  }		
	      }
	      catch(Exception e)
	      {
				e.printStackTrace();
	      }
	      
	      finally
		  {
	      closeConnection();
		  }
	  
	   }
	  
	  /**
	   * method having query to insert all mbean knoms files name, location and RL from mbean server
	   *
	   */
	  public void insertMBeanknomInfo(String userFolder)
	  {
		 // Replaces mbean_knoms_info with the beans for userFolder. The delete runs on its own
		 // short connection. Each bean is then passed to the five-argument runExecuteUpdate, which
		 // opens and closes a connection per row.
		 String onDuplicate = null;
		  
		 AdvisorUtils utils = new AdvisorUtils();
		 List mBeanknomInfo = utils.getMBeanKnomInfoCollection(userFolder);
		 Iterator i = mBeanknomInfo.iterator();
		 String sqlQuery= null;

		 String newsql1 = null;
		 String newsql2 = null;
		 String newsql3 = null;
		 int newcount1 = 0;
		 int newcount2 = 0;
		 int newcount3 = 0;
		 
    
		 newsql3 = "delete from mbean_knoms_info";
		 String mbeanServerVendor = null;
		 int mbeanKnomRL ;
		 String knomLocation ;
		 String mbeanKnomRL1 ;
		 String fileName;

		  try
		  {
          // If getConnection returns null, createStatement throws NullPointerException. The catch
          // prints it and nothing is deleted or inserted.
          conn = getConnection();
        	Statement newstmt = conn.createStatement();
        	newcount3 = newstmt.executeUpdate(newsql3);
        	newstmt.close();
        	// The connection is released right after the delete because each runExecuteUpdate call
        	// below reassigns and closes the shared conn field.
        	closeConnection();
        	
        	if(newcount3 > 0)
        	{
        		while (i.hasNext())
				{
					  MBeanKnomsInfoBean knomInfo = (MBeanKnomsInfoBean) i.next();
				      fileName = knomInfo.getKnomFileName();
					  knomLocation = knomInfo.getKnomLocation();
					  mbeanKnomRL1 = knomInfo.getMbeanKnomRL();
			          mbeanServerVendor= knomInfo.getMbeanServerVendor();
			          // The bean holds the rl as text, for example "12" becomes 12. Non-numeric
			          // text throws NumberFormatException, which stops the loop at that bean and
			          // leaves the rows inserted before it in place.
			          mbeanKnomRL =Integer.parseInt(mbeanKnomRL1);
			          sqlQuery = new StringBuilder("insert into mbean_knoms_info(mbean_knom_rl,location,file_name,mbean_server_vendor_info_rl) values(").append("'").append(knomInfo).append("'").append(")").toString();																																												
		            
			          this.runExecuteUpdate(sqlQuery,mbeanKnomRL,knomLocation,fileName,mbeanServerVendor);			          
				}        		
          	}
          	else
          	{
        		while (i.hasNext())
				{
                	MBeanKnomsInfoBean knomInfo = (MBeanKnomsInfoBean) i.next();
                	fileName = knomInfo.getKnomFileName();
					knomLocation = knomInfo.getKnomLocation();
					mbeanKnomRL1 = knomInfo.getMbeanKnomRL();
			        mbeanServerVendor= knomInfo.getMbeanServerVendor();
			        mbeanKnomRL =Integer.parseInt(mbeanKnomRL1);
				    sqlQuery = new StringBuilder("insert into mbean_knoms_info(mbean_knom_rl,location,file_name,mbean_server_vendor_info_rl) values(").append("'").append(knomInfo).append("'").append(")").toString();																																																		
				
                	this.runExecuteUpdate(sqlQuery,mbeanKnomRL,knomLocation,fileName,mbeanServerVendor);
                	
               	 }
             }
	
	      }
	      catch(Exception e)
	      {
 		 
				e.printStackTrace();
	      }
	      
	      finally
		  {
	      closeConnection();
		  }
	}
	   
	   
	   
	  /**
	   * Inserts one mbean_knoms_info row from the given values. The vendor column is filled by a
	   * subquery that finds the rl of the mbean_server_vendor_info row with the same vendor name.
	   * When no vendor matches, the subquery yields NULL. When more than one row matches, the
	   * database rejects the insert, and the error is printed. The return value is 0 both after a
	   * successful insert and after a failure.
	   */
	  public int runExecuteUpdate(String sql,int mbeanKnomRL,String knomLocation,String fileName,String mbeanServerVendor)
	  {
		 int no = 0;
		 
		 String onDuplicate = null;
		 String sqlQuery= null;
		 
		
			 try
			  {
			
			    conn = getConnection();
			    if(conn != null)
			  {
			        // Binding order matters: rl, location, file name, then the vendor name used by
			        // the subquery.
			        sqlQuery= "insert into mbean_knoms_info(mbean_knom_rl,location,file_name,mbean_server_vendor_info_rl) values(?,?,?,(SELECT rl FROM mbean_server_vendor_info where mbean_server_vendor=?))";
			        PreparedStatement pstmt =conn.prepareStatement(sqlQuery);
			        pstmt.setInt(1,mbeanKnomRL);
			        pstmt.setString(2,knomLocation );
			        pstmt.setString(3,fileName);
			        pstmt.setString(4,mbeanServerVendor);
			        pstmt.executeUpdate();
			       }
		     }
		    
		     catch(Exception e)
		     {
			  e.printStackTrace();
			    return no; 
		     }
		     finally
		     {
		      //This method is used to close the connection
		      closeConnection();
		     }
		     return no;
	                    
	  }
	  
	  /**
	   * method having query to insert all non_mbean knoms files name, location and RL from server
	   *
	   */
	   public void insertNonMBeanknomInfo(String userFolder)
	{
		  // Replaces non_mbean_knoms_info with the knoms for userFolder. The flow is the same as
		  // insertMBeanknomInfo: a delete on its own connection, then one four-argument
		  // runExecuteUpdate per item. Items are cast to MBeanKnomsInfoBean, and only the file
		  // name, location and rl are used.
		  String onDuplicate = null;
		  
		  AdvisorUtils utils = new AdvisorUtils();
		  List nonMBeanknomInfo = utils.getNonMBeanKnomInfoCollection(userFolder);//---------------------------------this can retrive information of all non mbean knoms-----------------------------   
		  Iterator i = nonMBeanknomInfo.iterator();
		  String sqlQuery= null;
		 
		  String newsql1 = null;
		  String newsql2 = null;
		  String newsql3 = null;
		  int newcount1 = 0;
		  int newcount2 = 0;
		  int newcount3 = 0;
		  
		  
		  String knomLocation ;
		  String mbeanKnomRL1 ;
		  String fileName;
		  newsql3 = "delete from non_mbean_knoms_info";
		  int mbeanKnomRL ;
		  
   		  try
		  {
      	     conn = getConnection();
			
               Statement newstmt = conn.createStatement();
	           newcount3=newstmt.executeUpdate(newsql3); 
	           newstmt.close();
	           // Released here because runExecuteUpdate reassigns and closes the shared conn field
	           // for every row.
	           closeConnection();
          	
          	if(newcount3 > 0)
          	{
	     		  while (i.hasNext())
				  {
				 MBeanKnomsInfoBean knomInfo = (MBeanKnomsInfoBean) i.next();
				 fileName = knomInfo.getKnomFileName();
				 knomLocation = knomInfo.getKnomLocation();
				 mbeanKnomRL1 = knomInfo.getMbeanKnomRL();
				 // Same parsing rule as the mbean refresh: a non-numeric rl stops the loop, and
				 // earlier rows stay inserted.
				 mbeanKnomRL =Integer.parseInt(mbeanKnomRL1);
			     sqlQuery = "insert into non_mbean_knoms_info(non_mbean_knom_rl,location,file_name)";																																											
			      
		 	     this.runExecuteUpdate(sqlQuery,mbeanKnomRL,knomLocation,fileName);
			      
		 	     	}
		       	
            	
             }
	 	       else
	 	         {
	 		    while (i.hasNext())
				{
				    MBeanKnomsInfoBean knomInfo = (MBeanKnomsInfoBean) i.next();
				    fileName = knomInfo.getKnomFileName();
					knomLocation = knomInfo.getKnomLocation();
					mbeanKnomRL1 = knomInfo.getMbeanKnomRL();
					mbeanKnomRL =Integer.parseInt(mbeanKnomRL1);
			        sqlQuery = "insert into non_mbean_knoms_info(non_mbean_knom_rl,location,file_name)";																																																		
			        
	                this.runExecuteUpdate(sqlQuery,mbeanKnomRL,knomLocation,fileName);
	 		        
	 		     }
		      }
				
		     }
	     
		     catch(Exception e)
		     {
				e.printStackTrace();
		     }
		
		    
	
	       finally
		   {
	          closeConnection();
		   }
	     }
	   
	   /**
	    * method having query to insert all non_mbean knoms files name, location and RL
	    *
	    */
		   public void insertNonMBeanknomInfo()
		{
			  // Same as insertNonMBeanknomInfo(String), but the knoms come from the no-argument
			  // AdvisorUtils collection instead of a user folder.
			  String onDuplicate = null;
			  
			  AdvisorUtils utils = new AdvisorUtils();
			  List nonMBeanknomInfo = utils.getNonMBeanKnomInfoCollection();//------------------------this can retrive information of all non mbean knoms-----------------------------   
			  Iterator i = nonMBeanknomInfo.iterator();
			  String sqlQuery= null;
			 
			  String newsql1 = null;
			  String newsql2 = null;
			  String newsql3 = null;
			  int newcount1 = 0;
			  int newcount2 = 0;
			  int newcount3 = 0;
			  
			  
			  String knomLocation ;
			  String mbeanKnomRL1 ;
			  String fileName;
			  newsql3 = "delete from non_mbean_knoms_info";
			  int mbeanKnomRL ;
			  
	   		  try
			  {
         	     conn = getConnection();
				
                   Statement newstmt = conn.createStatement();
		           newcount3=newstmt.executeUpdate(newsql3); 
		           newstmt.close();
		           // The delete's connection is closed before the per-row inserts, each of which
		           // opens its own connection.
		           closeConnection();
	          	
	          	if(newcount3 > 0)
	          	{
		     		  while (i.hasNext())
					  {
					 MBeanKnomsInfoBean knomInfo = (MBeanKnomsInfoBean) i.next();
					 fileName = knomInfo.getKnomFileName();
					 knomLocation = knomInfo.getKnomLocation();
					 mbeanKnomRL1 = knomInfo.getMbeanKnomRL();
					 mbeanKnomRL =Integer.parseInt(mbeanKnomRL1);
				     sqlQuery = "insert into non_mbean_knoms_info(non_mbean_knom_rl,location,file_name)";																																											
				     this.runExecuteUpdate(sqlQuery,mbeanKnomRL,knomLocation,fileName);
				      
			 	     	}
			       	
	            	
	             }
		 	       else
		 	         {
		 		    while (i.hasNext())
					{
					    MBeanKnomsInfoBean knomInfo = (MBeanKnomsInfoBean) i.next();
					    fileName = knomInfo.getKnomFileName();
						knomLocation = knomInfo.getKnomLocation();
						mbeanKnomRL1 = knomInfo.getMbeanKnomRL();
						mbeanKnomRL =Integer.parseInt(mbeanKnomRL1);
				        sqlQuery = "insert into non_mbean_knoms_info(non_mbean_knom_rl,location,file_name)";																																																		
		                this.runExecuteUpdate(sqlQuery,mbeanKnomRL,knomLocation,fileName);
		 		        
		 		     }
			      }
					
			     }
		     
			     catch(Exception e)
			     {
					e.printStackTrace();
			     }
			
			    
		
		       finally
			   {
		          closeConnection();
			   }
	  }
       
		 /**
		  * Inserts one non_mbean_knoms_info row with the rl, location and file name bound in that
		  * order. Like the mbean overload, it returns 0 whether or not the insert succeeded.
		  * Errors are printed, and the shared connection is closed in the finally block.
		  */
		 public int runExecuteUpdate(String sql,int mbeanKnomRL,String knomLocation,String fileName)
		 {
			 int no = 0;
			 
			 String onDuplicate = null;
			 String sqlQuery= null;
			 
			
		    try
		     {
		      conn = getConnection();
		      if(conn != null)
		      {
		        sqlQuery= "insert into non_mbean_knoms_info(non_mbean_knom_rl,location,file_name) values(?,?,?)";
		        PreparedStatement pstmt =conn.prepareStatement(sqlQuery);
		        pstmt.setInt(1,mbeanKnomRL);
		        pstmt.setString(2,knomLocation);
		        pstmt.setString(3,fileName);
		        
		        pstmt.executeUpdate();
		        
		      }
		      }
		     
		    catch(Exception e)
		     {
			  e.printStackTrace();
			  return no;
		     }
		    
		    finally
		    {
		      //This method is used to close the connection
		      closeConnection();
		    }
		    
		    return no;
		                    
		}
	   
	   
		
	/**
	 * Copies the names into a Vector and hands them to upDateCheck, which deletes those local
	 * mbean knoms and their xml files. The success message is returned only when upDateCheck
	 * returns normally; an SQLException there surfaces as a RuntimeException. A null array, or a
	 * null element (through toString), throws NullPointerException.
	 */
	public String upDateChecks(String[] rulesNames, Hashtable ht) 
	{

		String message = "";
		Vector v_check_data = new Vector();

		for (int i = 0; i < rulesNames.length; i++) {
			v_check_data.add(rulesNames[i].toString());
		}
		upDateCheck(v_check_data);
		message = "Your Knowledge's are Successfully updated.";

		return message;
	}
	
	/**
	 * This method deletes the given local mbean knoms from local_mbean_knoms_info
	 * together with their xml files.
	 * 
	 * @param v_check_data
	 *            Vector having the file names of the knoms.
	 */

	public void upDateCheck(Vector v_check_data) {
		String dbVendor = null;

		String file_name = null;
		String filesep = System.getProperty("file.separator");
		// Directory of the local knom xml files under the telmezo_home system property, for
		// example /opt/t/user_lib/user/localknoms/xml/ when the property is /opt/t. If the
		// property is unset, Java string concatenation puts the text "null" at the start of the
		// path.
		String file_dir = System.getProperty("telmezo_home") + filesep+
				          "user_lib" + filesep + "user" + filesep +
				          "localknoms" + filesep+"xml" + filesep;
		int count = 0;
		Connection conn = null;
		conn = this.getConnection();
		boolean isKnomFromKnomBank = true;
		if (conn != null) {
			PreparedStatement pstmt = null;
			String serverName = null;
			Vector allServers = null;

			try {

				sql = "delete from local_mbean_knoms_info  where file_name=?";
				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < v_check_data.size(); i++) {
					pstmt.setString(1, v_check_data.get(i).toString());
					count = pstmt.executeUpdate();
					// delete the local knom xml file as well
					if(count > 0)
					{
						file_name = file_dir+v_check_data.get(i).toString()+".xml";
						File f = new File(file_name);
						// Only a file whose resolved path stays under file_dir is removed. A name
						// such as ../other therefore deletes its row but no file.
						if (isInsideDirectory(file_dir, f)) {
							f.delete();
						}
					}
				}

				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
				// The SQLException is rethrown, unlike upDateCheckNonMbean, which only prints it.
				// Names processed before the failure stay deleted, because each executeUpdate has
				// already run.
				throw new RuntimeException(e);
			}
			 finally 
			{
				if (conn != null) {
					try {
							conn.close(); // return to the pool
						}
					catch (SQLException e1) {
							e1.printStackTrace();
						}
				}
			}
		   }
	    }
	
	/**
	 * Same as upDateChecks, but for the non-mbean knom table. Because upDateCheckNonMbean swallows
	 * SQLException, the success message comes back even when deletes failed.
	 */
	public String upDateAdvisorGeneralCheckData(String[] rulesNames, Hashtable ht) 
	{

		String message = "";
		Vector v_check_data = new Vector();

		for (int i = 0; i < rulesNames.length; i++) {
			v_check_data.add(rulesNames[i].toString());
		}
		upDateCheckNonMbean(v_check_data);
		message = "Your Knowledge's are Successfully updated.";

		return message;
	}
	
	/**
	 * This method deletes the given local non mbean knoms from local_non_mbean_knoms_info
	 * together with their xml files.
	 * 
	 * @param v_check_data
	 *            Vector having the file names of the knoms.
	 */
	
	public void upDateCheckNonMbean(Vector v_check_data) 
	{

		String file_name = null;
		String filesep = System.getProperty("file.separator");
		String file_dir = System.getProperty("telmezo_home") + filesep+
				          "user_lib" + filesep + "user" + filesep +
				          "localknoms" + filesep+"xml" + filesep;
		int count = 0;
		Connection conn = null;
		conn = this.getConnection();
		boolean isKnomFromKnomBank = true;
		if (conn != null) {
			PreparedStatement pstmt = null;
			String serverName = null;
			Vector allServers = null;

			try {

				// Same per-name row-then-file deletion as upDateCheck, but on
				// local_non_mbean_knoms_info and with the same xml directory.
				sql = "delete from local_non_mbean_knoms_info  where file_name=?";
				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < v_check_data.size(); i++) {
					pstmt.setString(1, v_check_data.get(i).toString());
					count = pstmt.executeUpdate();
					// delete the local knom xml file as well
					if(count > 0)
					{
						file_name = file_dir+v_check_data.get(i).toString()+".xml";
						File f = new File(file_name);
						if (isInsideDirectory(file_dir, f)) {
							f.delete();
						}
					}
				}

				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			 finally {
				if (conn != null) {
					try {
							conn.close(); // return to the pool
						}
					catch (SQLException e1) {
							e1.printStackTrace();
						}
					}
			}
		}
    }

	/**
	 * This method returns the local Weblogic 9.x mbean knoms in a Hashtable.
	 * 
	 * @return Hashtable having WeblogicMBeanKnomInfo beans as
	 *         values and their titles as keys.
	 */
     
	public Hashtable getCheckDataForDisplay() 
	{

		List data = null;
		// The list always arrives non-null from getMBeanKnomsArrayListForManage, so an empty table
		// yields an empty Hashtable.
		data =getMBeanKnomsArrayListForManage("Weblogic 9.x");
		Hashtable ht = new Hashtable();

		if (data != null) 
		{
			Iterator iter = data.iterator();
			while (iter.hasNext())
			{
				WeblogicMBeanKnomInfo weblogicMBeanKnomInfo = (WeblogicMBeanKnomInfo) iter.next();
				// Keyed by title, so a later knom with the same title replaces an earlier one. A
				// null title makes Hashtable.put throw NullPointerException, which is not caught
				// here.
				ht.put(weblogicMBeanKnomInfo.getTitle(), weblogicMBeanKnomInfo);
			}
			return ht;
		} 
        else 
		{
			return ht;
		}
	}

	/**
	 * This method returns the local non mbean knoms in a Hashtable.
	 * 
	 * @return Hashtable having NonMBeanKnomInfo beans as
	 *         values and their titles as keys.
	 */
     
	public Hashtable getAdvisorGeneralCheckDataForDisplay() 
	{

		List data = null;
		data =getNonMBeanKnomsArrayListForManage("Weblogic 9.x");
		Hashtable ht = new Hashtable();

		if (data != null) 
		{
			Iterator iter = data.iterator();
			while (iter.hasNext())
			{
				NonMBeanKnomInfo nonMBeanKnomInfo = (NonMBeanKnomInfo) iter.next();
				// Same title keying as getCheckDataForDisplay: duplicate titles keep the last
				// bean, and a null title throws.
				ht.put(nonMBeanKnomInfo.getTitle(), nonMBeanKnomInfo);
			}
			return ht;
		} 
        else 
		{
			return ht;
		}
	}
	
	/**
	 * This method gets data from local_non_mbean_knoms_info table and stores into NonMBeanKnomInfo bean
	 * 
	 * @param mbean_Server_vendor : not used
	 * @return List : List containing the NonMBeanKnomInfo objects
	 */
	public List getNonMBeanKnomsArrayListForManage(String mbean_Server_vendor)
	{
		List collection = new ArrayList();
		String dbVendor = null;
		Connection conn = null;
		conn = this.getConnection();
		boolean isKnomFromKnomBank = true;
		if (conn != null) {
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			String serverName = null;
			Vector allServers = null;

			try {
						sql = "select location, file_name from  local_non_mbean_knoms_info";
						isKnomFromKnomBank = false;
					    pstmt = conn.prepareStatement(sql);
					
						rs = pstmt.executeQuery();
						NonMBeanKnomInfo nonMBeanKnomInfo = null;
						AdvisorUtils advisorUtils = new AdvisorUtils();
						
						while (rs.next()) {
							
							
							nonMBeanKnomInfo = advisorUtils.getNonMBeanKnomInfoBean(rs.getString(1),rs.getString(2),isKnomFromKnomBank);
								collection.add(nonMBeanKnomInfo);
						}
						rs.close();
						pstmt.close();

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					try {
						conn.close(); // return to the pool
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return collection;
	} 
	
	/**
	 * This method gets data from local_mbean_knoms_info table
	 * and stores into WeblogicMBeanKnomInfo bean
	 * 
	 * @param mbean_Server_vendor : String used to identify the mbean vendor
	 * @return List : List containing the WeblogicMBeanKnomInfo objects
	 */
	public List getMBeanKnomsArrayListForManage(String mbean_Server_vendor) 
	{
		List collection = new ArrayList();
		String dbVendor = null;
		Connection conn = null;
		conn = this.getConnection();
		boolean isKnomFromKnomBank = true;
		if (conn != null) {
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			String serverName = null;
			Vector allServers = null;

			try {
					WeblogicMBeanKnomInfo weblogicMBeanKnomInfo = null;
					AdvisorUtils advisorUtils = new AdvisorUtils();		

					
						sql = "select location, file_name from local_mbean_knoms_info  where mbean_server_vendor=?";
					    pstmt = conn.prepareStatement(sql);
					    pstmt.setString(1, mbean_Server_vendor);	
					    rs = pstmt.executeQuery();
						isKnomFromKnomBank = false;
						while (rs.next()) {
							
						
						weblogicMBeanKnomInfo = advisorUtils.getWeblogicMBeanKnomInfoBean(rs.getString(1),rs.getString(2),isKnomFromKnomBank);
						collection.add(weblogicMBeanKnomInfo);
					}
					rs.close();
					pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally 
			{
				if (conn != null) {
					try {
						conn.close(); // return to the pool
					}
					catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return collection;
	}
	

	/**
	 * This method inserts knoms into the knom table using batch execution.
	 * 
	 * @param sql :
	 *            not used, the knom insert query is always used.
	 * @param list
	 *            containing Lists of multiple parameters to be inserted into
	 *            DB
	 */
   public void runExecuteBatchUpdateForMultipleParams(String sql, List list)
   {
        List innerList = null;

        Connection conn = null;

        PreparedStatement pstat = null;
        PreparedStatement pmt = null ;
        ResultSet ra = null;
        
        sql="insert into knom(title,knom_rl,vendor,definition,emailid,advisor,detector,deployed) values(?,?,?,?,?,?,?,?)"; 
        conn = this.getConnection();

        try {

            if (conn != null) {
                

                pstat = conn.prepareStatement(sql);
                Iterator iter = list.iterator();
                String title=null,knom_rl=null,vendor=null,definition=null,emailid=null,advisor=null,detector=null,deployed=null;
                	
                SerialBlob sb = null;
                while (iter.hasNext()) {
                	innerList = (List) iter.next();
                	
                	title=(String)innerList.get(0);
                	knom_rl=(String)innerList.get(1);
                	vendor=(String)innerList.get(2);
                	definition=(String) innerList.get(3);
                	// The definition is stored as a blob of its bytes in the platform default
                	// charset. A null definition throws NullPointerException, which aborts the
                	// whole batch.
                	byte[] data = definition.getBytes();
                	sb = new SerialBlob(data);
                	emailid=(String)innerList.get(4);
                	advisor=(String)innerList.get(5);
                	detector=(String)innerList.get(6);
                	deployed=(String)innerList.get(7);
                	
                	//Checking the database whether the knom with some title ,for some vendor and rl exists or not
                	String qry="select title from knom where title=? and knom_rl=? and vendor=?";
                	pmt=conn.prepareStatement(qry);
                	pmt.setString(1,title);
                	pmt.setString(2,knom_rl);
                	pmt.setString(3,vendor);
                	ra=pmt.executeQuery();
                	// The existence check sees only rows already in the table, not earlier entries
                	// in this batch. Two identical inner lists in one call are therefore both
                	// added.
                	if(!ra.next())
                	{
                	  pstat.setString(1, title);
                	  pstat.setString(2, knom_rl);
                	  pstat.setString(3, vendor);
                	  pstat.setBlob(4, sb);
                	  pstat.setString(5, emailid);
                	  pstat.setString(6, advisor);
                	  pstat.setString(7, detector);
                	  pstat.setString(8, deployed);
                	  pstat.addBatch();
                	}
                	ra.close();
                	pmt.close();
                }
               
                pstat.executeBatch();
                
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            //This method is used to close the connection
           
            try {
                if (ra != null) ra.close();
                if (pmt != null) pmt.close();
                if (pstat != null) pstat.close();
                // Closes the local connection. The closeConnection call below acts only on the
                // separate shared field.
                if (conn != null) conn.close(); // return to the pool
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeConnection();
        }
    }
    
   
   
   /**
    * This method retrieves the knomrl,vendor,title
    * from database for given emailid
    * @param emailid
    * @return List containing the above data
    */
   public List getXmlKnomInfoFromTable(String emailid)
	{
		String sql = "select distinct knom_rl,vendor,title from knom where emailid=?";
		List infoList = null;
		List xmlKnomInfoList = new ArrayList();		
			
		Connection conn = null;		
		PreparedStatement pstmt = null;
		
		conn=this.getConnection();
		try
		{
			if(conn != null)
			{
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1,emailid);
				rs = pstmt.executeQuery();
				while(rs.next())
				{
					infoList = new ArrayList();
					infoList.add(rs.getString(1));
					infoList.add(rs.getString(2));
					infoList.add(rs.getString(3));
					xmlKnomInfoList.add(infoList);
					 
				}				
				return xmlKnomInfoList;
			}
		}
	   catch (Exception e)
	   {
		   e.printStackTrace();
		   return xmlKnomInfoList;
	   }
	   finally 
	   {
		   try
		   {
			   if (conn != null) conn.close(); // return to the pool
		   }
		   catch (SQLException e1)
		   {
			   e1.printStackTrace();
		   }
		   closeConnection();
	   }
	   return xmlKnomInfoList;
		
	}
   
   /**
    * This method retrieves the definition of the knom with rl 2.
    * @return Blob holding the definition
    */
   public Blob getBlobInfoFromKnomTable()
	{
		String sql = "select definition from knom where rl=?";
		Blob data = null;
		Connection conn = null;		
		PreparedStatement pstmt = null;
		
		conn=this.getConnection();
		try
		{
			if(conn != null)
			{
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1,2);
				rs = pstmt.executeQuery();
				while(rs.next())
				{
					data = rs.getBlob(1);
				}				
				return data;
			}
		}
	   catch (Exception e)
	   {
		   e.printStackTrace();
		   return data;
	   }
	   finally 
	   {
		   try
		   {
			   if (conn != null) conn.close(); // return to the pool
		   }
		   catch (SQLException e1)
		   {
			   e1.printStackTrace();
		   }
		   closeConnection();
	   }
	   return data;		
	}
   
   /**
    * Deletes the knom rows matching emailid, title and knomrl. If any were removed, it also drops
    * knomrl from the user's space-separated knom_current list in knom_download. It returns true
    * only when rows were deleted and the knom_download update changed a row.
    */
   public boolean deleteXmlKnomInfoFromTable(String emailid,String title,String knomrl)
   {
	   String sql = "delete from knom where emailid=? and title=? and knom_rl=?";
	   boolean xmlKnomInfoList = false;		
			
	   Connection conn = null;		
	   PreparedStatement pstmt = null;
	   conn=this.getConnection();
	   try
	   {
		   if(conn != null)
		   {
			   pstmt = conn.prepareStatement(sql);
			   pstmt.setString(1,emailid);
			   pstmt.setString(2,title);
			   pstmt.setString(3,knomrl);
			
			   int ct = pstmt.executeUpdate();
			   if(ct > 0)
			   {
		        String query = "select knom_CURRENT from knom_download where EMAILID=?";
		        List list = new ArrayList();
		        list.add(emailid);
		        MySQLUtils msu = new MySQLUtils();
		        String str = msu.getSingleString(query, list);
			    // Example: knom_current "3 7 12" with knomrl "7" splits into 3, 7 and 12. The kept
			    // tokens build " 3 12 ", which trims to "3 12". Matching ignores case. Any
			    // exception here, such as a null from getSingleString, is printed and returns
			    // false after the knom rows are already deleted.
			    String[] tokens = str.split(" ");
			    String newtok = " ";
			    for(int i=0; i<tokens.length; i++)
			    {
			    	if(!tokens[i].equalsIgnoreCase(knomrl))
			    	{
			    		newtok += tokens[i]+" ";
			    	}
			    }
			    
			    String qry="update knom_download  set knom_current =? where emailid=?";
     			List list1 = new ArrayList();
     			list1.add(newtok.trim());
     			list1.add(emailid);
     			int ct1= msu.runExecuteUpdate(qry, list1);
     			if(ct1 > 0)
     				xmlKnomInfoList = true;
			  }
			  return xmlKnomInfoList;
		   }
	   }
	   catch (Exception e)
	   {
		   e.printStackTrace();
		   return xmlKnomInfoList;
	   }
	   finally 
	   {
	       if (conn != null) 
	       {
				try 
				{
					conn.close(); // return to the pool
				}
				catch (SQLException e1) 
				{
					e1.printStackTrace();
				}
	       }
		   if(pstmt != null)
		   {
			   try
			   {
				   	pstmt.close();
			   }
			   catch(SQLException e1)
			   {
				   e1.printStackTrace();
			   }
		   }
		   closeConnection();
	   }
	   return xmlKnomInfoList;
    }

	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links before comparison.
	 * Appending the separator makes /a/xml2/f count as outside /a/xml. If either path cannot be
	 * resolved, the IOException is printed and false is returned, so the caller deletes nothing.
	 */
	private boolean isInsideDirectory(String dir, File f)
	{
		try
		{
			String base = new File(dir).getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Looks up the data source on every call and returns a new connection from it, or null if none
	 * could be obtained. It does not store the connection in the conn field; callers assign it or
	 * keep it local, and must check for null.
	 */
	public Connection getConnection() 
	{
		Connection conn = null;
		
		try 
		{
			sl = ServiceLocator.getInstance();
			ds = sl.getDataSource();
		} 
		catch (Exception e) 
		{
		  Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.DEBUG);
		  e.printStackTrace();
		}
		
		try 
		{
			if (ds != null) 
			{
			  conn = ds.getConnection();
			}
		} 
		catch (SQLException e) 
		{
			 Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
			 e.printStackTrace();
		}
		catch (Exception e) 
		{
			 Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
			 e.printStackTrace();
		}
		return conn;
	}

	/**
	 * Makes sure the shared conn field holds an open connection, reusing one that is still open,
	 * and creates a Statement in st on it. Failures only set message and print the error. Callers
	 * must later call closeConnection, since the connection is left open.
	 */
	private void setEnv() 
	{
		sl = ServiceLocator.getInstance();
		try 
		{
			ds = sl.getDataSource();

		} 
		catch (Exception e) 
		{
			message = "System is unable to establish the connection with database";
			e.printStackTrace();
		}

		try 
		{
			if (ds != null )
			{
				if(conn == null || conn.isClosed())
				{
					conn = ds.getConnection();
				}
			}	
			if (conn != null && !conn.isClosed())
			{
			
					st = conn.createStatement();
			
			} 
			else
			{
				message = "System is unable to establish the connection with database";
			}

		} 
		catch (Exception e) 
		{
			
			message = "System is unable to establish the connection with database";
			e.printStackTrace();
		}
		
	}

	/**
	 * Closes the shared connection and sets it to null, so the next setEnv or shared-field check
	 * opens a fresh one. A second call does nothing. If close throws, conn keeps its reference.
	 */
	public void closeConnection() 
	{
		try 
		{
			if (conn != null)
			{
				conn.close();
				conn = null;

			}
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}

	}
}
