/*
 * Builds one snapshot of MBean attribute values as a delimited string and stores it as a row in
 * the blackbox table. runBlackbox first checks the license through InitL, then tests the database
 * through MySQLUtils. It then walks every MBean type the MBeanService reports and reads the chosen
 * property set from each MBean of that type. The applicare.blackboxSaveType property decides
 * whether that set holds numeric properties only or all returned properties. The records go into
 * one StringBuffer, which is inserted with the session id, a timestamp and the server name held by
 * this object. The message field keeps the connection test result so callers can learn through
 * getMessage why a run saved nothing.
 */
package com.telmezo.blackbox;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.pack.InitL;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.wltune.WLTuneEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;

/**
 * Blackbox
 * Creates a blackbox
 */
public class CreateBlackboxWithServiceURLCaching {

    /**
     * Holds a single space until runBlackbox overwrites it with the connection test result; data
     * is collected only while it still equals a single space, so any other text is the reason the
     * run was skipped.
     */
    String message = " ";

      /**
     * Stores the Server Name to which the User is Connected
     */
    String server = null;


    /**
     * Constructor of the CreateBlackboxWithServiceURLCaching
     * @param server WebLogic Server Name
     */
    public CreateBlackboxWithServiceURLCaching(String server) {
        Log.logMessage("BLACKBOX_LOG_MESAGE In side the create BlackBox",Log.INFO);
// This name is passed as the server_name_id value of the insert, so the no-arg constructor leaves
// that value null.
this.server = server;
       
        Log.logMessage("BLACKBOX_LOG_MESAGE ServerName to  BlackBox "+this.server,Log.INFO);

        // These four calls only log; no JMX data source or utility object is created here, and the
        // no-arg constructor does the same.
        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of JMXDataSource",Log.INFO);
        Log.logMessage(" BLACKBOX_LOG_MESAGE After Creating object of JMXDataSource" ,Log.INFO);
        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of wl9jmxutils" ,Log.INFO);
        Log.logMessage("BLACKBOX_LOG_MESAGE After Creating object of wl9jmxutils" ,Log.INFO);
    }


     /**
      * Leaves server null, so a later runBlackbox adds null to the insert parameters in place of a
      * server name.
      */
     public CreateBlackboxWithServiceURLCaching() {
        Log.logMessage("BLACKBOX_LOG_MESAGE In side the create BlackBox",Log.INFO);

        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of JMXDataSource",Log.INFO);
        Log.logMessage(" BLACKBOX_LOG_MESAGE After Creating object of JMXDataSource" ,Log.INFO);
        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of wl9jmxutils" ,Log.INFO);
        Log.logMessage("BLACKBOX_LOG_MESAGE After Creating object of wl9jmxutils" ,Log.INFO);
    }

    /**
     * This is the run method of the BlackBox
     * @throws Exception Exception from MBeanService
     * @return boolean
     */
    @SuppressWarnings({ "unchecked" })
    public boolean  runBlackbox() throws Exception
    {
        // Becomes true only after the insert has returned, so a false result means the license,
        // the connection test or the type listing stopped the run.
        boolean successFlag = false;
        // Declared once and reused across all loop iterations; name is reset for each MBean so a
        // value read for one MBean is never stored under the previous MBean's name.
        Set mBeanTypes = null;
        Set rmbeanNames = null;
        Set propertySet = null;
        Set  objects=null;
        Iterator it = null;
        Iterator itr = null;
        Iterator iterator = null;
        String type = null;
        String name = null;
        String property = null;
        String value = null;
        ObjectName objectName = null;
        Log.logMessage("BLACKBOX_LOG_MESAGE In side runBlackbox ",Log.INFO);
         
        Log.logMessage("BLACKBOX_LOG_MESAGE Before license check ",Log.INFO);
        InitL il = new InitL();
        Log.logMessage("BLACKBOX_LOG_MESAGE Going to check license for black box",Log.INFO);
        // The license check has to run before isLicensed is read, because the result is taken from
        // this same InitL instance.
        il.checkLicense(true);
        Log.logMessage("BLACKBOX_LOG_MESAGE in side blackbox for check license",Log.INFO);
        StringBuffer str = new StringBuffer();
        // The same MySQLUtils object performs the connection test and, later, the insert.
        MySQLUtils msu = new MySQLUtils();
        if(il.isLicensed())
        {
            JMXConnector connector = null ;
            MBeanServerConnection connection = null;
            JMXServiceURL serviceURL = null;

            Log.logMessage("BLACKBOX_LOG_MESAGE License is valid for black box",Log.INFO);
            
            
            // A single-space result means the database is reachable; any other text is kept in the
            // field and returned by getMessage.
            message = msu.testConnection();
          
            System.out.println("message"+message);

            
            Log.logMessage("BLACKBOX_LOG_MESAGE value of message is ="+message+"done",Log.INFO);
            ObjectName scope = null;
            if(message.equals(" "))
             { System.out.println("p1");
                Log.logMessage("BLACKBOX_LOG_MESAGE Going to get data for black box",Log.INFO);
               // If this property is missing, saveType is null and the comparison inside the loop
               // throws for every type. Each of those exceptions is logged and skipped, so an
               // empty blackbox is still saved and the method returns true.
               String saveType = ApplicareProperties.get("applicare.blackboxSaveType");
                Log.logMessage("BLACKBOX_LOG_MESAGE Value of saveType = "+saveType, Log.INFO);
                MBeanService service =  ServiceFactory.getMBeanService();
                mBeanTypes  = service.getMBeanTypes();
                System.out.println("**mBeanTypes** "+mBeanTypes);
                // This size call sits outside the try, so a null type set ends the run with an
                // exception before anything is saved.
                System.out.println("***mBeanTypes.size()*** "+mBeanTypes.size());
                Log.logMessage("BLACKBOX_LOG_MESAGE Total Number of MBean Types = "+mBeanTypes.size(), Log.INFO);
               try
                {
               it = mBeanTypes.iterator();
                while(it.hasNext())
                {try
                    {
                    type = (String) it.next();
                        // The match ignores case; any value other than "numeric", such as "all",
                        // takes the all-returns property set.
                        if(saveType.equalsIgnoreCase("numeric")) // saveType will contain numeric or all data. If saveType is numeric then following block will get executed
                        {
                            System.out.println("Numeric Only Blackbox");
                            Log.logMessage("BLACKBOX_LOG_MESAGE numeric only black box", Log.INFO);
                            propertySet = service.getNumericProperties(type);
                            Log.logMessage("BLACKBOX_LOG_MESAGE After getting propertySet for numeric black box " + propertySet.size(), Log.INFO);
                            System.out.println("BLACKBOX_LOG_MESAGE After getting propertySet for numeric black box " + propertySet.size());
                        }
                        else // saveType will contain numeric or all data. If saveType is all then following block will get executed
                        {
                            System.out.println("All Data Blackbox");
                            Log.logMessage("BLACKBOX_LOG_MESAGE All Data Blackbox", Log.INFO);
                            propertySet = service.getReturnsProperties(type);
                            Log.logMessage("BLACKBOX_LOG_MESAGE After getting propertySet for All Data black box " + propertySet.size(), Log.INFO);
                            System.out.println("BLACKBOX_LOG_MESAGE After getting propertySet for All Data black box " + propertySet.size());
                        }
                           
                    Log.logMessage("BLACKBOX_LOG_MESAGE -------------------------------------------", Log.INFO);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Going to get runtime mbeans for Black Box ", Log.INFO);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Type " + type , Log.INFO);
                    Log.logMessage("BLACKBOX_LOG_MESAGE server "+ server,Log.INFO);
                    Log.logMessage("BLACKBOX_LOG_MESAGE-------------------------------------------", Log.INFO);
                    rmbeanNames  = new  HashSet();

                    // This is a JMX pattern that matches MBeans in every domain whose Type key
                    // equals the current type, with any further keys allowed. For example, type
                    // ServerRuntime gives "*:Type=ServerRuntime,*".
                    rmbeanNames  =  service.getMBeansObjectNames("*:Type="+type+",*");//To get all Mbeans
                    System.out.println("BLACKBOX_LOG_MESAGE Number of runtime mbeans " + rmbeanNames.size());
                    Log.logMessage("BLACKBOX_LOG_MESAGE Number of runtime mbeans " + rmbeanNames.size(), Log.INFO);
                        // A type with no matching MBeans adds nothing, and its property set is
                        // simply replaced on the next iteration.
                        if(rmbeanNames.size() > 0)
                        {
                            itr = rmbeanNames.iterator();
                            while(itr.hasNext())
                            {try
                            {
                                // An exception thrown for one MBean skips only that MBean's
                                // remaining properties; the catch below moves on to the next
                                // object name.
                                objectName = (ObjectName) itr.next();
                                System.out.println("BLACKBOX_LOG_MESAGE objectName MBean Name " + objectName);
                                name = null;
                               // When no name is returned, the properties are still read and
                               // logged but nothing is appended, because of the name check below.
                               if(service.getMBeanName(objectName) != null)
                                {
                                    name = service.getMBeanName(objectName).toString();
                                }
                                Log.logMessage("BLACKBOX_LOG_MESAGE  MBean Name " + name, Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE ****************Property Name And Value************************", Log.INFO);
                                iterator = propertySet.iterator();

                                       
                               while(iterator.hasNext())
                                {
                                    property = (String) iterator.next();
                                    try{

                                    Log.logMessage("BLACKBOX_LOG_MESAGE Going to get property value for " + property +"of the mbean name " + name, Log.INFO);
                                    // If the attribute value is null, toString throws, and the
                                    // outer catch skips just that property.
                                    value = service.getAttribute(objectName,property).toString();
                                    Log.logMessage("BLACKBOX_LOG_MESAGE After get the value " + value, Log.INFO);
                                    try
                                    {
                                        // Each record is "property&P" "mtype#T" "mname$N"
                                        // "pvalue%V" joined with no separator, and records follow
                                        // each other with nothing between them. For example,
                                        // P=OpenSocketsCurrentCount, T=ServerRuntime,
                                        // N=AdminServer and V=3 gives
                                        // property&OpenSocketsCurrentCountmtype#ServerRuntimemname$AdminServerpvalue%3.
                                        // These are the markers GetDataForBlackbox searches for.
                                        if(name!=null)
                                        str.append("property&" + property + "mtype#" + type + "mname$" + name + "pvalue%" + value);//For Creating string Buffer for blackbox data with delimitrs as predifined
                                    }
                                    catch(Exception ie)
                                    {
                                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception in appending value for Property Name " + property , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + ie.getMessage() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + ie.getCause() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + ie.getLocalizedMessage() , Log.INFO);
                                    }
                                    }
                                    catch(Exception e)
                                    {
                                        Log.logMessage("BLACKBOX_LOG_MESAGE Ignoring the exception while trying to get value of " + property + " for mbean type " + type + " Name " + name, Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , Log.INFO);
                                    }
                                }
                                Log.logMessage("****************End of Property Name And Value  ************************", Log.INFO);
                            }
                            catch(Exception e)
                            {
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception while iterating runtimembean for get value", Log.INFO);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , Log.INFO);
                            }
                            }
                            // The name set is rebuilt for every type, so it is emptied here once
                            // its MBeans have been read.
                            rmbeanNames.clear();
                            rmbeanNames = null;
                        }
                }
                catch(Exception e)
                {
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception while iterating mbean types", Log.INFO);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , Log.INFO);
                    e.printStackTrace();
                }
                }
                }
                catch(Exception e)
                {
                    // Only failures of the type iterator itself reach this catch, because each
                    // type has its own catch; rethrowing ends the run without an insert.
                    throw e;
                }

                Log.logMessage("BLACKBOX_LOG_MESAGE Black Box is created Sucessfully but need to save in to database",Log.INFO);
                Log.logMessage("BLACKBOX_LOG_MESAGE Now its going to save data in to the data base",Log.INFO);
                String data = null;
                    try
                    {
                    // Holds every appended record; if no record was appended, an empty string is
                    // saved.
                    data = str.toString();
                        System.out.println("Size of data: "+data.length());
                        
                        
                    }
                    catch(Exception e)
                    {
                        Log.logMessage("BLACKBOX_LOG_MESAGE Exception while getting string from string buffer", Log.FATAL);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , Log.INFO);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , Log.INFO);
                        e.printStackTrace();
                    }
                    
                // The vendor is fixed to Derby, so only the Derby branch runs; both branches build
                // the same parameter list and the same SQL.
                String dbVendor ="Derby";
                Log.logMessage("BLACKBOX_LOG_MESAGE DB Vendor "+dbVendor, Log.INFO);
                System.out.println("BLACKBOX_LOG_MESAGE DB Vendor"+dbVendor);
                DateParserUtil dateParserUtil=new DateParserUtil();
                List list=new ArrayList();
                
                if(dbVendor.equalsIgnoreCase("MySql"))
                {
                list.add(WLTuneEngine.getInstance().getSessionID());
                list.add(dateParserUtil.getTimestamp(System.currentTimeMillis()));
                list.add(server);
                list.add(data);
                String sql="insert into blackbox(session_id,dt,server_name_id,info) values(?,?,?,?)";
                    msu.runExecuteUpdate(sql, list);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Black box is saved into mysql data bse",Log.INFO);
                }
                
                else if(dbVendor.equalsIgnoreCase("Derby"))
                {
                     // The parameters are added in the order of the placeholders: session id,
                     // timestamp, server name, then the concatenated data.
                     list.add(WLTuneEngine.getInstance().getSessionID());
                list.add(dateParserUtil.getTimestamp(System.currentTimeMillis()));
                list.add(server);
                list.add(data);
                String sql="insert into blackbox(session_id,dt,server_name_id,info) values(?,?,?,?)";
                    // This call is not inside a try, so a database failure is thrown out of
                    // runBlackbox and successFlag stays false.
                    msu.runExecuteUpdate(sql, list);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Black box is saved into Derby data bse",Log.INFO);
                    System.out.println("BLACKBOX_LOG_MESAGE Black box is saved into Derby data bse");
                }
                
                // Clears and drops the large data string and buffer once they are stored, and sets
                // the success flag only after that.
                list.clear();
                list=null;
                data=null;
                str=null;
                successFlag = true;
                msu=null;
                Log.logMessage("BLACKBOX_LOG_MESAGE Black Box is created and saved successfully",Log.INFO);
                Log.logMessage("BLACKBOX_LOG_MESAGE also the value of successFlag is set to " +successFlag ,Log.INFO);
            } 
            else
            {
                // The run returns false here, and message keeps the connection test text for
                // getMessage.
                Log.logMessage("BLACKBOX_LOG_MESAGE message is getting some value in mysqlutils"+message ,Log.INFO);
                Log.logMessage("BLACKBOX_LOG_MESAGE That is why its not creating black box",Log.INFO);
            }
        }
        else
        {
            // The message field is left unchanged on this path, so getMessage can still return a
            // single space even though no blackbox was made.
            Log.logMessage("BLACKBOX_LOG_MESAGE You do not have valid Applicare license for creation of black box",Log.INFO);
        }
        return successFlag;
    }
    
    
    /**
     * returns the description of the exception and error
     * @return the description of the else part of the runBlackBox
     */
    public String getMessage(){
        // Returns the connection test text from the most recent runBlackbox call, or a single
        // space if there was none or the test passed.
        return message;
    }
}
