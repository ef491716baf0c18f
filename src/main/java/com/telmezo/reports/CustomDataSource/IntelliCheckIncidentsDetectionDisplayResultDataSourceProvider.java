/*
 * Builds the rows of a JasperReports detection report as DetectionBean objects, drawn from three
 * sources. The sources are per-MBean detector results, custom detection checks and general
 * detection checks. A caller first sets the server, bean type, bean name and the list of run
 * timestamps through the setters, then calls create. create calls getData, which walks servers,
 * then types, then data rows to make "Detection Result" beans. When runs are given, getData
 * appends beans from two SQL queries, each built with placeholder lists and a positional parameter
 * list whose order must match the placeholders. getDetectorRunsVector separately returns the
 * sorted distinct check timestamps in a time window, using the same filter sentinels.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.DynamicAdvisorUtils;
import com.telmezo.detection.utils.IntelliCheckDBUtils;
import com.telmezo.reports.BeanClasses.DetectionBean;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.MySQLUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Serves DetectionBean rows to a report through JRAbstractBeanDataSourceProvider. Each instance
 * keeps filter state in fields, so a new or re-set instance is needed per report run.
 */
public class IntelliCheckIncidentsDetectionDisplayResultDataSourceProvider extends JRAbstractBeanDataSourceProvider {
    /**
     * Either a concrete server id or the sentinel "All Servers", compared ignoring case. It must
     * be set before create, because getData calls equalsIgnoreCase on it and a null value throws
     * NullPointerException.
     */
    String serverName = null;
    /**
     * Either a concrete MBean type or the sentinel "All Types". Like serverName, it must be
     * non-null before create.
     */
    String beanType = null;
    /**
     * Either a concrete MBean name or the sentinel "All MBeans". It must be non-null before
     * create.
     */
    String beanName = null;
    
        
    /**
     * Run timestamps as strings, each parsed with DateParserUtil.parseTimestampString. When it is
     * null or empty, getData adds no custom or general check rows, and the per-MBean lookups
     * receive it unchanged.
     */
    List listForRuns = null;
    
    /**
     * Holds the text returned by msu.testConnection() in the constructor, and getMessage exposes
     * it.
     */
    String message = " ";
    /**
     * Starts true and is cleared by create when getData returns no rows. Each create sets it
     * again from its own result.
     */
    boolean flag = true;
    
    /**
     * Runs every SQL query in this class. It is shared by all methods of the instance.
     */
    MySQLUtils msu = new MySQLUtils();
    String dbVendor = "";
    AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils() ;
    IntelliCheckDBUtils intelliCheckDBUtils = new IntelliCheckDBUtils();
    /**
     * Passing DetectionBean.class tells the base provider which bean properties the report fields
     * map to. The connection is probed once here, at construction time.
     */
    public IntelliCheckIncidentsDetectionDisplayResultDataSourceProvider() {
        super(DetectionBean.class);
        message = msu.testConnection();
        
    }
    
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    
    public void setBeanType(String beanType){
         this.beanType = beanType;
    }
    
    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }
    
    /**
     * Reports whether the last create produced at least one row.
     */
    public boolean getFlagForCollection()
    {
        return flag;
    }
    
    /**
     * The report engine calls this method. The rows come entirely from getData, wrapped in a
     * JRBeanCollectionDataSource.
     */
    public JRDataSource create(JasperReport report) throws JRException {
       
        ArrayList collection = new ArrayList();
        
        // getData always builds an ArrayList, so this cast holds.
        collection = (ArrayList)getData();
        // An empty result still returns a valid, empty data source. The caller learns about it
        // only through getFlagForCollection.
        flag = true;
        if(collection.size()==0)
        {
            flag =false;
        }
        return new JRBeanCollectionDataSource(collection);
    }
    
    public void dispose(JRDataSource dataSource) throws JRException {
    
    }
    
    
    
    /**
     * Builds a SQL IN list with one placeholder per value, for example size 3 gives "(?,?,?)". The
     * caller must add exactly size values to the parameter list in the same position.
     */
    public String prepareInString(int size)
    {
        String inString = "('nothing')";
    // For size 0 or less, the literal list "('nothing')" is returned. It keeps the IN clause valid
    // while using no parameter slot, so the parameter order stays aligned.
    if(size>0)
    {
        inString = "(?";
        for (int i = 1;i<size;i++)
        {
            inString=inString+",?";
        }
        inString = inString+")";
        return inString;
        
    }else
    {
        return inString;
    }
    }
    
    /**
     * Returns the column expression unchanged. Callers pass it into prepareInStringForDates.
     */
    public String dateString(String column)
    {
        return column;
    }
    /**
     * Builds an OR chain of equality tests on one column, for example var "c.dt" and size 2 give
     * "(c.dt=?or c.dt=?)". Each ? takes one run timestamp.
     */
    public String prepareInStringForDates(String var, int size)
    {
        // For size 0 the result is a blank. The resulting SQL would then end in "and  order by",
        // so callers must supply at least one run; getData does this by checking listForRuns
        // before calling.
        String inString = " ";
    if(size>0)
    {
        inString = "("+var+"=?";
        for (int i = 1;i<size;i++)
        {
            inString=inString+"or "+var+"=?";
        }
        inString = inString+")";
        return inString;
        
    }else
    {
        return inString;
    }
    }
    
    /**
     * Returns the distinct dt values of custom checks whose session_id falls between two
     * timestamps, ascending. It covers 2 × 2 × 2 = 8 combinations of the server, type and name
     * sentinels. Each branch appends its parameters in the exact order of the placeholders in its
     * query.
     */
    public Vector getDetectorRunsVector(String server_name, String mbean_type, String mbean_name, String fd, String td, Vector servers, Vector types, Vector names)
    {
    Vector vector = new Vector();
    // Inputs shorter than 19 trimmed characters, the length of a full "yyyy-MM-dd HH:mm:ss" value,
    // make the method return an empty vector without querying.
    if(fd==null||fd.trim().length()<=18||td==null||td.trim().length()<=18) 
    {
    }
    else
    {
         // The first parameter is always "2", which binds di.flag=? at the start of every query
         // below.
         List checkList = new ArrayList();
         checkList.add("2");
         String query = null;
         DateParserUtil dateParserUtil = new DateParserUtil();
         Timestamp fdtimestamp = dateParserUtil.parseTimestampString(fd);
         Timestamp tdtimestamp = dateParserUtil.parseTimestampString(td);
         
       
         // With "All Servers", the server ids come from the servers vector. Otherwise the single
         // server_name is bound by position.
         if(server_name.equalsIgnoreCase("All Servers"))
         {
                // Stays "('nothing')" with no parameters when servers is empty, so the later
                // placeholders keep their positions.
                String serversInString= "('nothing')";
                if(servers.size()>0)
                {
                    serversInString = prepareInString(servers.size());
                    checkList.addAll(servers);
                }
                
            if(mbean_type.equalsIgnoreCase("All Types"))
            {
                String typesInString= "('nothing')";
                if(types.size()>0)
                {
                    typesInString = prepareInString(types.size());
                    checkList.addAll(types);
                    
                }
                
                if(mbean_name.equalsIgnoreCase("All MBeans"))
                {
            String namesInString= "('nothing')";
            if(names.size()>0)
            {
                namesInString = prepareInString(names.size());
                checkList.addAll(names);
            }
       
            // Parameter order here is flag, servers…, types…, names…, from, to. That matches the
            // placeholder order in this query.
            query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id in "+serversInString+" and btype in "+typesInString+" and bname in "+namesInString+"  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
              checkList.add(fdtimestamp);
              checkList.add(tdtimestamp);
              
                }
            else
            {
             query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id in "+serversInString+" and btype in "+typesInString+" and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
              checkList.add(mbean_name);
              checkList.add(fdtimestamp);
              checkList.add(tdtimestamp);
              
                }
            
                }
            else
                {
                    if(mbean_name.equalsIgnoreCase("All MBeans"))
                    {
                    // mbean_type is added before the names because btype =? comes before bname in
                    // the query.
                    checkList.add(mbean_type);
                    String namesInString= "('nothing')";
                    if(names.size()>0)
                    {
                        namesInString = prepareInString(names.size());
                        checkList.addAll(names);
                    }
       
                    query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and  server_name_id in "+serversInString+" and btype =? and bname in  "+namesInString+"  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
                    checkList.add(fdtimestamp);
                    checkList.add(tdtimestamp);
                    
                }
                else
                    {
                        query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and  server_name_id in "+serversInString+" and btype =? and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
                        checkList.add(mbean_type);
                        checkList.add(mbean_name);
                        checkList.add(fdtimestamp);
                        checkList.add(tdtimestamp);
              
                }
            }
         }else
         {
          // From here on, the single server_name binds server_name_id =?, so it is always added
          // right after the flag.
          if(mbean_type.equalsIgnoreCase("All Types"))
            {
                // The server is added before the types, because server_name_id =? precedes the
                // btype IN list.
                checkList.add(server_name);
                String typesInString= "('nothing')";
                if(types.size()>0)
                {
                    typesInString = prepareInString(types.size());
                    checkList.addAll(types);
                    
                }
                if(mbean_name.equalsIgnoreCase("All MBeans"))
                {
            String namesInString= "('nothing')";
            if(names.size()>0)
            {
                namesInString = prepareInString(names.size());
                checkList.addAll(names);
            }
       
            query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and  server_name_id =? and btype in "+typesInString+" and bname in "+namesInString+"  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
              checkList.add(fdtimestamp);
              checkList.add(tdtimestamp);
                }
                else
                {
                query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and  server_name_id =? and btype in "+typesInString+" and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
              checkList.add(mbean_name);
              checkList.add(fdtimestamp);
              checkList.add(tdtimestamp);
                }
            }else
            {
                if(mbean_name.equalsIgnoreCase("All MBeans"))
                {
                    checkList.add(server_name);
                    checkList.add(mbean_type);
                    String namesInString= "('nothing')";
                    if(names.size()>0)
                    {
                        namesInString = prepareInString(names.size());
                        checkList.addAll(names);
                    }
                    query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and  server_name_id =? and btype =? and bname in "+namesInString+"  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
                    checkList.add(fdtimestamp);
                    checkList.add(tdtimestamp);
                }
                else
                {
                query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and  server_name_id =? and btype =? and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
                // All three filters are concrete here, so the order is flag, server, type, name,
                // from, to.
                checkList.add(server_name);
                checkList.add(mbean_type);
                checkList.add(mbean_name);
                checkList.add(fdtimestamp);
                checkList.add(tdtimestamp);
                }
                
            }
            
         }
          
         // The TreeSet removes duplicate dt values and sorts the query results in natural String
         // order before the vector is refilled.
         TreeSet ts = new TreeSet();
         ts.addAll(vector);
         ts.addAll(msu.getSingleColumnStringVector(query,checkList));
         vector.clear();
         vector.addAll(ts);
    }
    
    return vector; 
    
    }
    
    /**
     * Queries custom checks for the given runs and turns each row into a DetectionBean. The
     * parameter list is built in SQL placeholder order: flag "2", server ids, optional type,
     * optional name, then one timestamp per run.
     */
    public ArrayList getDetectorCheckDataForDisplay(String serverName, String beanType, String beanName, List listForRuns)
        {
            ArrayList checkResultList = new ArrayList();
             
            DateParserUtil dateParserUtil = new DateParserUtil();
            
            List list = new ArrayList();
            // Binds di.flag=?, the first placeholder in sql.
            list.add("2");
            
            String sql = null;
            List tempList = new ArrayList();
            sql = "select topic, btype, bname, c.dt, recommendation, server_name_id  from checks c,domain_info di where c.dt=di.dt and di.flag=? and  checkflag='0' and ";
            // For "All Servers" the IN list covers every detector server. Otherwise it covers just
            // the one id. Either way, tempList gives the placeholder count.
            if(serverName.equalsIgnoreCase("All Servers"))
            {
                tempList.addAll(intelliCheckDBUtils.getServersForIntelliCheckDetector());
                list.addAll(tempList);
            }
            else
            {
                tempList.add(serverName);
                list.add(serverName);
            }
            
            // If the server lookup returns nothing, this yields "('nothing')" and adds no
            // parameters.
            String serversInString = prepareInString(tempList.size());
            sql = sql + "server_name_id in "+serversInString;
            
            // A type filter is added only for a concrete type. The sentinel drops the btype
            // condition entirely.
            if(beanType.equalsIgnoreCase("All Types"))
            {
            }
            else
            {
                list.add(beanType);
                sql = sql + " and btype=?";
            }
            
            // A name filter is added only for a concrete name. Its parameter follows the type
            // parameter to match the SQL order.
            if(beanName.equalsIgnoreCase("All MBeans"))
            {
                
            }
            else
            {
                list.add(beanName);
                sql = sql + " and bname=?";
            }
            // One "c.dt=?" term per run is added, so listForRuns must be non-empty. Rows are
            // ordered by time, server, type, name, then topic.
            sql = sql +" and "+ prepareInStringForDates(dateString("c.dt"),listForRuns.size()) + " order by c.dt, server_name_id, btype, bname, topic";
            
           

            // Run timestamps are added last, because the c.dt terms are the last placeholders in
            // sql.
            if(listForRuns.size()>0)
            {
                for (Iterator it = listForRuns.iterator(); it.hasNext() ;)
                {
                    String singleRun = (String)it.next();
                    list.add(dateParserUtil.parseTimestampString(singleRun)); 
                }           
            }
            
                List resultlist;
           
                // Each result row is a List of columns in select order: topic, btype, bname, dt,
                // recommendation, server_name_id.
                resultlist = msu.getMultiColumnObjectList(sql, list);
               
                List rowList = null;
            
                Iterator resultListIter = resultlist.listIterator();
            
           
                DynamicAdvisorUtils dynamicAdvisorUtils = new DynamicAdvisorUtils();
                
                String rec = null;
                String dateText = null;
                Timestamp timestamp = null;
                while(resultListIter.hasNext())
                {
                    rowList = (List)resultListIter.next();
                    // In this method the recommendation is used as plain text, with no hyperlink
                    // conversion.
                    rec = rowList.get(4).toString();
                    
                    // The Timestamp constructor takes the year minus 1900 and a zero-based month,
                    // hence the -1900 and -1 below. A dt string shorter than 19 characters throws
                    // StringIndexOutOfBoundsException.
                    dateText = rowList.get(3).toString();
                    // dateText is in "yyyy-MM-dd HH:mm:ss" form
                    timestamp = new Timestamp(Integer.parseInt(dateText.substring(0,4))-1900, Integer.parseInt(dateText.substring(5,7))-1, Integer.parseInt(dateText.substring(8,10)), Integer.parseInt(dateText.substring(11,13)), Integer.parseInt(dateText.substring(14,16)), Integer.parseInt(dateText.substring(17,19)), 0);

                    String serv = rowList.get(5).toString();
                    // The bean gets server, type, name, an empty property, the topic in the value
                    // slot, the recommendation as problem, the time and the label "Custom
                    // Detection Check".
                    checkResultList.add(new DetectionBean(serv,rowList.get(1).toString(), rowList.get(2).toString(),"", rowList.get(0).toString(), rec, timestamp,"Custom Detection Check"));
                }
            return checkResultList;
        }
    
    /**
     * Queries general checks for the given runs. There is no type or name filter; the flag '2' is
     * written directly into the SQL rather than bound. Parameters are server id(s) followed by one
     * timestamp per run.
     */
    public ArrayList getGeneralDetectionCheckDataForDisplay(String serverName,List listForRuns)
        {
            
            ArrayList checkResultList = new ArrayList();

            Vector v_server = null;
            
            String sql = null;
            
            DateParserUtil dateParserUtil = new DateParserUtil();
            
            List list = new ArrayList();
            
            // There is no flag placeholder here, so the first parameter bound is a server id.
            sql = "select topic, d.dt, recommendation, server_name_id  from domain_info d, generalchecks c where d.dt=c.dt and d.flag='2'and checkflag='0' and ";
            
            // For "All Servers", the IN list is sized from getServersForGeneralDetection, which is
            // a different server source from the one the custom query uses.
            if(serverName.equalsIgnoreCase("All Servers")){
            v_server = advisorDBUtils.getServersForGeneralDetection();
                list.addAll(v_server);
                String serversInString = prepareInString(v_server.size());
                sql = sql + "server_name_id in "+serversInString;
            }
            else{
                // A single server is bound as server_name_id =? in the first parameter slot.
                list.add(serverName);
                sql=sql +"server_name_id =? ";
            }
            
            // As in the custom query, an empty listForRuns would leave a blank here, so callers
            // must pass at least one run.
            sql = sql +" and "+ prepareInStringForDates(dateString("d.dt"),listForRuns.size()) + " order by d.dt, server_name_id,  topic";
            
            if(listForRuns.size()>0)
            {
                for (Iterator it = listForRuns.iterator(); it.hasNext() ;)
                {
                    String singleRun = (String)it.next();
                    list.add(dateParserUtil.parseTimestampString(singleRun));
                }
            }
                
            List resultlist;
                // The columns come back in select order: topic, dt, recommendation,
                // server_name_id.
                resultlist = msu.getMultiColumnObjectList(sql, list);                  
                List rowList = null;
                Iterator resultListIter = resultlist.listIterator();
                
                DynamicAdvisorUtils dynamicAdvisorUtils = new DynamicAdvisorUtils();
                String rec = null;
                String dateText = null;
                Timestamp timestamp = null;

                while(resultListIter.hasNext())
                {
                    rowList = (List)resultListIter.next();
                    
                    rec = rowList.get(2).toString();
                    // Unlike the custom check rows, the recommendation here is passed through
                    // getStringWithHyperlink before being stored.
                    rec = dynamicAdvisorUtils.getStringWithHyperlink(rec);
                    
                    dateText = rowList.get(1).toString();
                    // This parses dt from fixed character positions, the same way as in
                    // getDetectorCheckDataForDisplay.
                    timestamp = new Timestamp(Integer.parseInt(dateText.substring(0,4))-1900, Integer.parseInt(dateText.substring(5,7))-1, Integer.parseInt(dateText.substring(8,10)), Integer.parseInt(dateText.substring(11,13)), Integer.parseInt(dateText.substring(14,16)), Integer.parseInt(dateText.substring(17,19)), 0);
                    
                    String serv = rowList.get(3).toString();
                    // Type, name and property are empty because general checks carry no MBean
                    // details. These rows still use the "Custom Detection Check" label.
                    checkResultList.add(new DetectionBean(rowList.get(3).toString(),"", "","", rowList.get(0).toString(), rec, timestamp,"Custom Detection Check"));
                }
                             
            return checkResultList;
        }
        
  /**
   * Builds the full row list in three parts. First come the per-MBean detector results for every
   * server, type and data row. Then, only when runs are given, it appends the custom check rows
   * and the general check rows.
   */
  public Collection getData()      
  {
        ArrayList collection = new ArrayList();
        
        // A TreeSet means servers are visited in sorted order when the lookup's own set is not
        // used.
        Set servers = new TreeSet();
        if(serverName.equalsIgnoreCase("All Servers")){
            servers = intelliCheckDBUtils.getServersForIntelliCheckDetectorSet();
            
        }
        else{
            servers.add(serverName);
        }
        for (Iterator it = servers.iterator(); it.hasNext() ;)
        {
            String server = (String)it.next();
            List types = new ArrayList();
            // For "All Types", the types are those the detector recorded for this server and runs.
            // Otherwise only beanType is used.
            if(beanType.equalsIgnoreCase("All Types"))
            {
                types = intelliCheckDBUtils.getIntelliCheckDetectorBeanTypeList(server,listForRuns);
                
                
            }
            else
            {
               types.add(beanType);
            }
            
        
            for (Iterator ite = types.iterator(); ite.hasNext() ;)
            {
                String type = (String)ite.next();
                List dataList = new ArrayList();
                // For "All MBeans", the data comes from all beans of this type. Otherwise it is
                // limited to beanName.
                if(beanName.equalsIgnoreCase("All MBeans"))
                {
                    dataList = intelliCheckDBUtils.getIntelliCheckDetectorAllBeansDataList(server,type,listForRuns);
                                  
                }
                else
                {
                    dataList = intelliCheckDBUtils.getIntelliCheckDetectorSelectedBeanDataList(server,type,beanName,listForRuns);
                }
                
                // Each element is an ArrayList of Strings holding exactly five values in fixed
                // order. Fewer elements makes itr.next() throw NoSuchElementException.
                for (Iterator iter = dataList.iterator(); iter.hasNext() ;)
                {
                    // A new record is made for each row, but beans are built from the local
                    // variables below.
                    ArrayList record = new ArrayList();
                    record.add(server);
                    record.add(type);
                    
                    ArrayList arr = (ArrayList)iter.next();
                    int i = 0;
                    
                    // each record holds: mbean name, property, value, problem code, date
                    Iterator itr = arr.iterator();
                            String mbeanname = "";
                            String string = "";
                            String property = "";
                            String property_value = "";
                            String problem = "";
                            String dateText = "";
                            
                            itr.hasNext();
                            // The first element is the MBean name.
                            string = (String)itr.next();
                            mbeanname = string;
                            
                            itr.hasNext();
                            string = (String)itr.next();
                            property = string;
                            
                            itr.hasNext();
                            string = (String)itr.next();
                            property_value = string;
                            
                            itr.hasNext();
                            string = (String)itr.next();
                            // Problem codes map as 1 to "VALUE HIGH", 0 to "VALUE LOW" and 2 to
                            // "VALUE NOT IN DESIRED RANGE". Any other number leaves problem empty,
                            // and a non-numeric code throws NumberFormatException.
                            if(Integer.parseInt(string)==1){
                                problem = "VALUE HIGH";
                            }
                            else if(Integer.parseInt(string)==0){
                                problem = "VALUE LOW";
                                
                            }
                            else if(Integer.parseInt(string)==2){
                                problem = "VALUE NOT IN DESIRED RANGE";
                            }
                            
                            itr.hasNext();
                            dateText = (String)itr.next();
                            // The fifth element is parsed as "yyyy-MM-dd HH:mm:ss" from fixed
                            // positions, with year minus 1900 and a zero-based month.
                            Timestamp timestamp = new Timestamp(Integer.parseInt(dateText.substring(0,4))-1900, Integer.parseInt(dateText.substring(5,7))-1, Integer.parseInt(dateText.substring(8,10)), Integer.parseInt(dateText.substring(11,13)), Integer.parseInt(dateText.substring(14,16)), Integer.parseInt(dateText.substring(17,19)), 0);

                            
                            // These rows carry the property and its value, along with the label
                            // "Detection Result".
                            collection.add(new DetectionBean(server,type,mbeanname,property,property_value,problem,timestamp,"Detection Result"));
                  
               }   
            
        
      }
        
  }
        
        AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils() ;

        
        Vector vservers = intelliCheckDBUtils.getServersForIntelliCheckDetector();
        Vector vTypes= intelliCheckDBUtils.getMBeanTypeForIntelliCheckDetector(serverName,vservers);
        Vector vNames = intelliCheckDBUtils.getMbeanNameForIntelliCheckDetector(serverName,beanType,vservers,vTypes);
       
       // This guard keeps both run-based queries from being built with an empty OR chain on dt.
       if(listForRuns!=null&&listForRuns.size()!=0)
       {
            // Custom check rows follow all detector rows, and general check rows come last. The
            // report sees them in this order.
            collection.addAll(getDetectorCheckDataForDisplay(serverName,beanType,beanName,listForRuns));
            collection.addAll(getGeneralDetectionCheckDataForDisplay(serverName,listForRuns));
       }
        
     return collection;
    }
      
    /**
     * Returns the result of the connection test made in the constructor.
     */
    public String getMessage() {
        return message;
    }

    public List getListForRuns() {
        return listForRuns;
    }

    /**
     * This must be called before create for run-based rows to appear, since getData reads the
     * field directly.
     */
    public void setListForRuns(List listForRuns) {
        this.listForRuns = listForRuns;
    }
    
    
    
}
