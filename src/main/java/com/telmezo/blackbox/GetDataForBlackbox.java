/*
 * Serves POST requests whose body is a serialized BlackBoxInput. That object's data type decides
 * the action. "writeFile" loads a stored blackbox info string by server, session and date and
 * writes it to a local file named after the input's file name. "bean" and "name" read that file's
 * cached records from BlackboxCache and print either each record's MBean type or, for records of
 * the requested type, the MBean name, one per line. Deserialization accepts only BlackBoxInput and
 * classes directly in java.lang, and any read failure gets a 400 response. Records are parsed
 * using the multi-character markers if all four appear in the set, and otherwise using the older
 * single-character ones.
 */
package com.telmezo.blackbox;

import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetDataForBlackbox extends HttpServlet {

    /**
     * String to get SQL query
     */
    String sql=null;

   /**
    * Initializes the servlet
    * @param config Servlet Config object. Container parameter
    * @throws javax.servlet.ServletException Exception if container encounters an error
    */
    @Override
    public void init(ServletConfig config) throws ServletException {
        // Calling super keeps the config stored, so getServletConfig and the other inherited
        // accessors keep working.
        super.init(config);
    }

    /**
     * Method to handle the request sent by the client
     * @param request Request object comes from client. Container parameter
     * @param response Response objects to write the output. Container parameter
     * @throws javax.servlet.ServletException Exception if container encounters an error
     * @throws IOException Exception if, an input or output error is detected when the servlet handles the POST request
     */
   @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
       request.getParameter("datatype");

        response.setContentType("text/plain");
        // This value is replaced by bbi.getDataType() once the body is read, so only the
        // serialized object decides which branch runs.
        String dataType = request.getParameter("datatype");
        PrintWriter out = response.getWriter();
        ObjectInputStream inputFromApplet = null;
        BlackBoxInput bbi=null;
        BufferedReader inTest = null;

        try
        {
            inputFromApplet = new ObjectInputStream(request.getInputStream())
            {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    // Allows BlackBoxInput and classes directly in java.lang, whose last dot sits
                    // at index 9. For example, java.lang.String has its last dot at 9 and passes,
                    // while java.lang.reflect.Proxy has its last dot at 17 and is rejected.
                    if(!name.equals(BlackBoxInput.class.getName()) && !(name.startsWith("java.lang.") && name.lastIndexOf('.') == 9))
                    {
                        throw new InvalidClassException(name, "Unexpected class in request");
                    }
                    return super.resolveClass(desc);
                }
            };

            // A body holding an allowed java.lang object instead of a BlackBoxInput fails this
            // cast, and the catch below answers with 400.
            bbi=(BlackBoxInput) inputFromApplet.readObject();

              inputFromApplet.close();
        }
        catch(Exception e)
        {
            Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        dataType = bbi.getDataType();
        MySQLUtils msu = new MySQLUtils();
        String message = msu.testConnection();
        BlackboxCache bbc = BlackboxCache.getInstance();
        // getName keeps only the last path element, so "logs/run1.txt" becomes "run1.txt". The
        // file is then resolved against the process working directory.
        String fname = new File(bbi.getFileName()).getName();
        String beanType = bbi.getType();
        List list=new ArrayList();

        // After a failed connection test, "writeFile" stops after printing "connectionFailure".
        // The other data types go on to read the cache, so their output starts with that line.
        if(!message.equals(" "))
        {
             out.println("connectionFailure");
             if(dataType.equalsIgnoreCase("writeFile"))
             {
                 return;
             }
        }
            String info ="";
            if(dataType.equalsIgnoreCase("writeFile"))
            {
                String server = bbi.getServerName();

                String sessionId = bbi.getSessionId();

                String date = bbi.getDateTime();
                String dbVendor="";
                // The vendor is fixed to Derby, so the info string always comes from
                // getInfFromBlackbox.
                dbVendor="Derby";
           if(dbVendor.equalsIgnoreCase("MySql"))
                {
                    sql="select info from blackbox where server_name_id=? and session_id=? and dt=?";
                list.add(server);
                list.add(sessionId);
                list.add(date);
                info=msu.getSingleString(sql, list);
                }
           
           else if(dbVendor.equalsIgnoreCase("Oracle"))
           {
               info=msu.getInfFromBlackbox(server, sessionId, date);
           }
           else if(dbVendor.equalsIgnoreCase("Derby"))
           {
               info=msu.getInfFromBlackbox(server, sessionId, date);
               
           }
                // Passing false truncates any existing file with this name instead of appending to
                // it.
                BufferedWriter file = new BufferedWriter(new FileWriter(fname, false));
                try
                {
                    file.write(info);
                }
                finally
                {
                    file.close();
                }
                // Printed only after the file has been written and closed; a write failure
                // propagates as an IOException instead.
                out.println("success");

            }
            else
            {

                // Records come from the cache keyed by the file name, not from the database.
                Set dataStr = bbc.getFileInfo(fname);
                
                /* Checks whether the blackbox data uses the newer delimiters */
                boolean isHaveNewSymbleForBlackBox=false;
                // The markers are searched in the text of the whole set, so one record with all
                // four markers switches every record to the new parsing.
                String txt=dataStr.toString();
                if(txt.indexOf("property&")==-1 || txt.indexOf("mtype#")==-1 || txt.indexOf("mname$")==-1 || txt.indexOf("pvalue%")==-1)
                {
                    isHaveNewSymbleForBlackBox=false;
                }
                else
                {
                     isHaveNewSymbleForBlackBox=true;
                }
                
                if(isHaveNewSymbleForBlackBox)
                {
                if(dataType.equalsIgnoreCase("bean"))
                {
                    Iterator iter = dataStr.iterator();
                    while(iter.hasNext())
                    {
                        String rec = (String)iter.next();
                        try
                        {
                            // Both "mtype#" and "mname$" are six characters long, hence the +6.
                            // For example, property&Xmtype#ServerRuntimemname$AdminServerpvalue%3
                            // yields ServerRuntime. One line is printed per record, so a type
                            // repeats once for each stored property.
                            String bean=rec.substring(rec.indexOf("mtype#")+6,rec.indexOf("mname$"));
                        out.println(bean);
                        }
                        catch(Exception e)
                        {
                            Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
                        }
                        
                    }
                }

                else if(dataType.equalsIgnoreCase("name"))
                {
                    beanType = bbi.getType();

                    Iterator iter = dataStr.iterator();
                    while(iter.hasNext())
                    {
                        String rec = (String)iter.next();
                        try
                        {
                            String bean=rec.substring(rec.indexOf("mtype#")+6,rec.indexOf("mname$"));
                            // Exact, case-sensitive match against the type sent in the
                            // BlackBoxInput.
                            if(bean.equals(beanType))
                            {
                                try
                                {
                                    // A record without "pvalue%" makes substring throw, and the
                                    // record is logged and skipped.
                                    String nameId=rec.substring(rec.indexOf("mname$")+6,rec.indexOf("pvalue%"));
                                    out.println(nameId);
                                }
                                catch(Exception e)
                                {
                                    Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
                        }
                        
                        
                    }
                    
                }
                 }
                else // Older blackbox data with single-character delimiters
                {
                    if(dataType.equalsIgnoreCase("bean"))
                    {
                        Iterator iter = dataStr.iterator();
                        while(iter.hasNext())
                        {
                            String rec = (String)iter.next();
                            try
                            {
                                // Older records use single '#', '$' and '%' characters; the first
                                // occurrence of each is taken, so a record lacking '$' throws and
                                // is skipped.
                                String bean=rec.substring(rec.indexOf('#')+1,rec.indexOf('$'));
                                out.println(bean);
                            }
                            catch(Exception e)
                            {
                                Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
                            }

                        }
                    }
                    else if(dataType.equalsIgnoreCase("name"))
                    {
                        beanType = bbi.getType();

                        Iterator iter = dataStr.iterator();
                        while(iter.hasNext())
                        {
                            String rec = (String)iter.next();
                            try
                            {
                                String bean=rec.substring(rec.indexOf('#')+1,rec.indexOf('$'));
                                if(bean.equals(beanType))
                                {
                                    try
                                    {
                                        // Prints the text between the first '$' and the first '%'
                                        // as the MBean name, for records whose type matched.
                                        String nameId=rec.substring(rec.indexOf('$')+1,rec.indexOf('%'));
                                        out.println(nameId);
                                    }
                                    catch(Exception e)
                                    {
                                        Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                Log.logMessage("Exception "+e.getMessage(), Log.DEBUG);
                            }


                        }

                    }
                }
            }
    }
   
}
