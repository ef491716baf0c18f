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
        Log.logMessage("BLACKBOX_LOG_MESAGE In side the create BlackBox",1);
this.server = server;
       
        Log.logMessage("BLACKBOX_LOG_MESAGE ServerName to  BlackBox "+this.server,1);

        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of JMXDataSource",1);
        Log.logMessage(" BLACKBOX_LOG_MESAGE After Creating object of JMXDataSource" ,1);
        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of wl9jmxutils" ,1);
        Log.logMessage("BLACKBOX_LOG_MESAGE After Creating object of wl9jmxutils" ,1);
    }


     public CreateBlackboxWithServiceURLCaching() {
        Log.logMessage("BLACKBOX_LOG_MESAGE In side the create BlackBox",1);

        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of JMXDataSource",1);
        Log.logMessage(" BLACKBOX_LOG_MESAGE After Creating object of JMXDataSource" ,1);
        Log.logMessage("BLACKBOX_LOG_MESAGE Before Creating object of wl9jmxutils" ,1);
        Log.logMessage("BLACKBOX_LOG_MESAGE After Creating object of wl9jmxutils" ,1);
    }

    /**
     * This is the run method of the BlackBox
     * @throws Exception Exception from MBeanService
     * @return boolean
     */
    @SuppressWarnings({ "unchecked" })
    public boolean  runBlackbox() throws Exception
    {
        boolean successFlag = false;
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
        Log.logMessage("BLACKBOX_LOG_MESAGE In side runBlackbox ",1);
         
        Log.logMessage("BLACKBOX_LOG_MESAGE Before license check ",1);
        InitL il = new InitL();
        Log.logMessage("BLACKBOX_LOG_MESAGE Going to check license for black box",1);
        il.checkLicense(true);
        Log.logMessage("BLACKBOX_LOG_MESAGE in side blackbox for check license",1);
        StringBuffer str = new StringBuffer();
        MySQLUtils msu = new MySQLUtils();
        if(il.isLicensed())
        {
            JMXConnector connector = null ;
            MBeanServerConnection connection = null;
            JMXServiceURL serviceURL = null;

            Log.logMessage("BLACKBOX_LOG_MESAGE License is valid for black box",1);
            
            
            message = msu.testConnection();
          
            System.out.println("message"+message);

            
            Log.logMessage("BLACKBOX_LOG_MESAGE value of message is ="+message+"done",1);
            ObjectName scope = null;
            if(message.equals(" "))
             { System.out.println("p1");
                Log.logMessage("BLACKBOX_LOG_MESAGE Going to get data for black box",1);
               String saveType = ApplicareProperties.get("applicare.blackboxSaveType");
                Log.logMessage("BLACKBOX_LOG_MESAGE Value of saveType = "+saveType, 1);
                MBeanService service =  ServiceFactory.getMBeanService();
                mBeanTypes  = service.getMBeanTypes();
                System.out.println("**mBeanTypes** "+mBeanTypes);
                System.out.println("***mBeanTypes.size()*** "+mBeanTypes.size());
                Log.logMessage("BLACKBOX_LOG_MESAGE Total Number of MBean Types = "+mBeanTypes.size(), 1);
               try
                {
               it = mBeanTypes.iterator();
                while(it.hasNext())
                {try
                    {
                    type = (String) it.next();
                        if(saveType.equalsIgnoreCase("numeric")) // saveType will contain numeric or all data. If saveType is numeric then following block will get executed
                        {
                            System.out.println("Numeric Only Blackbox");
                            Log.logMessage("BLACKBOX_LOG_MESAGE numeric only black box", 1);
                            propertySet = service.getNumericProperties(type);
                            Log.logMessage("BLACKBOX_LOG_MESAGE After getting propertySet for numeric black box " + propertySet.size(), 1);
                            System.out.println("BLACKBOX_LOG_MESAGE After getting propertySet for numeric black box " + propertySet.size());
                        }
                        else // saveType will contain numeric or all data. If saveType is all then following block will get executed
                        {
                            System.out.println("All Data Blackbox");
                            Log.logMessage("BLACKBOX_LOG_MESAGE All Data Blackbox", 1);
                            propertySet = service.getReturnsProperties(type);
                            Log.logMessage("BLACKBOX_LOG_MESAGE After getting propertySet for All Data black box " + propertySet.size(), 1);
                            System.out.println("BLACKBOX_LOG_MESAGE After getting propertySet for All Data black box " + propertySet.size());
                        }
                           
                    Log.logMessage("BLACKBOX_LOG_MESAGE -------------------------------------------", 1);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Going to get runtime mbeans for Black Box ", 1);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Type " + type , 1);
                    Log.logMessage("BLACKBOX_LOG_MESAGE server "+ server,1);
                    Log.logMessage("BLACKBOX_LOG_MESAGE-------------------------------------------", 1);
                    rmbeanNames  = new  HashSet();

                    rmbeanNames  =  service.getMBeansObjectNames("*:Type="+type+",*");//To get all Mbeans
                    System.out.println("BLACKBOX_LOG_MESAGE Number of runtime mbeans " + rmbeanNames.size());
                    Log.logMessage("BLACKBOX_LOG_MESAGE Number of runtime mbeans " + rmbeanNames.size(), 1);
                        if(rmbeanNames.size() > 0)
                        {
                            itr = rmbeanNames.iterator();
                            while(itr.hasNext())
                            {try
                            {
                                objectName = (ObjectName) itr.next();
                                System.out.println("BLACKBOX_LOG_MESAGE objectName MBean Name " + objectName);
                                name = null;
                               if(service.getMBeanName(objectName) != null)
                                {
                                    name = service.getMBeanName(objectName).toString();
                                }
                                Log.logMessage("BLACKBOX_LOG_MESAGE  MBean Name " + name, 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE ****************Property Name And Value************************", 1);
                                iterator = propertySet.iterator();

                                       
                               while(iterator.hasNext())
                                {
                                    property = (String) iterator.next();
                                    try{

                                    Log.logMessage("BLACKBOX_LOG_MESAGE Going to get property value for " + property +"of the mbean name " + name, 1);
                                    value = service.getAttribute(objectName,property).toString();
                                    Log.logMessage("BLACKBOX_LOG_MESAGE After get the value " + value, 1);
                                    try
                                    {
                                        if(name!=null)
                                        str.append("property&" + property + "mtype#" + type + "mname$" + name + "pvalue%" + value);//For Creating string Buffer for blackbox data with delimitrs as predifined
                                    }
                                    catch(Exception ie)
                                    {
                                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception in appending value for Property Name " + property , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + ie.getMessage() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + ie.getCause() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + ie.getLocalizedMessage() , 1);
                                    }
                                    }
                                    catch(Exception e)
                                    {
                                        Log.logMessage("BLACKBOX_LOG_MESAGE Ignoring the exception while trying to get value of " + property + " for mbean type " + type + " Name " + name, 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , 1);
                                    }
                                }
                                Log.logMessage("****************End of Property Name And Value  ************************", 1);
                            }
                            catch(Exception e)
                            {
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception while iterating runtimembean for get value", 1);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , 1);
                            }
                            }
                            rmbeanNames.clear();
                            rmbeanNames = null;
                        }
                }
                catch(Exception e)
                {
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception while iterating mbean types", 1);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , 1);
                    e.printStackTrace();
                }
                }
                }
                catch(Exception e)
                {
                    throw e;
                }

                Log.logMessage("BLACKBOX_LOG_MESAGE Black Box is created Sucessfully but need to save in to database",1);
                Log.logMessage("BLACKBOX_LOG_MESAGE Now its going to save data in to the data base",1);
                String data = null;
                    try
                    {
                    data = str.toString();
                        System.out.println("Size of data: "+data.length());
                        
                        
                    }
                    catch(Exception e)
                    {
                        Log.logMessage("BLACKBOX_LOG_MESAGE Exception while getting string from string buffer", 4);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getMessage() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getCause() , 1);
                                Log.logMessage("BLACKBOX_LOG_MESAGE Exception is " + e.getLocalizedMessage() , 1);
                        e.printStackTrace();
                    }
                    
                String dbVendor ="Derby";
                Log.logMessage("BLACKBOX_LOG_MESAGE DB Vendor "+dbVendor, 1);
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
                    Log.logMessage("BLACKBOX_LOG_MESAGE Black box is saved into mysql data bse",1);
                }
                
                else if(dbVendor.equalsIgnoreCase("Derby"))
                {
                     list.add(WLTuneEngine.getInstance().getSessionID());
                list.add(dateParserUtil.getTimestamp(System.currentTimeMillis()));
                list.add(server);
                list.add(data);
                String sql="insert into blackbox(session_id,dt,server_name_id,info) values(?,?,?,?)";
                    msu.runExecuteUpdate(sql, list);
                    Log.logMessage("BLACKBOX_LOG_MESAGE Black box is saved into Derby data bse",1);
                    System.out.println("BLACKBOX_LOG_MESAGE Black box is saved into Derby data bse");
                }
                
                list.clear();
                list=null;
                data=null;
                str=null;
                successFlag = true;
                msu=null;
                Log.logMessage("BLACKBOX_LOG_MESAGE Black Box is created and saved successfully",1);
                Log.logMessage("BLACKBOX_LOG_MESAGE also the value of successFlag is set to " +successFlag ,1);
            } 
            else
            {
                Log.logMessage("BLACKBOX_LOG_MESAGE message is getting some value in mysqlutils"+message ,1);
                Log.logMessage("BLACKBOX_LOG_MESAGE That is why its not creating black box",1);
            }
        }
        else
        {
            Log.logMessage("BLACKBOX_LOG_MESAGE You do not have valid Applicare license for creation of black box",1);
        }
        return successFlag;
    }
    
    
    /**
     * returns the description of the exception and error
     * @return the description of the else part of the runBlackBox
     */
    public String getMessage(){
        return message;
    }
}
