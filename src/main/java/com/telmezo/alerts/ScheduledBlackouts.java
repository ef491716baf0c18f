/*
 * Manages scheduled blackout definitions and the e-mail recipient settings stored with alert
 * definitions, as a Struts action. The blackout actions (edit, delete, save) read an id from the
 * HTTP request or from form fields and go through BlackoutDefinitionDaoImpl. Each of them then
 * calls fetchAlertsConfiguration, which reloads every list the page shows. Recipient settings live
 * in an AlertsConfigurationBean serialized as XStream XML inside each alert definition:
 * processRead loads and merges those beans per server, while createXMLFileForAlert,
 * createXMLFileForAlert1 and processSave write them back. The instance fields carry state between
 * these steps, and calledFrom decides whether stored selections are loaded into the form or the
 * form's selections are written into the bean.
 */
package com.telmezo.alerts;

import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.User;
import com.telmezo.utils.Log;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.dao.EmptyResultDataAccessException;

public class ScheduledBlackouts extends ActionSupport{
    
	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> listUsers;
    private ArrayList<String> selectedUsers;
    private ArrayList<String> listAllAlerts = new ArrayList<String>();
    private List<String> listApps =  new ArrayList<String>();
    private List<String> listServers =  new ArrayList<String>();
    /**
     * The texts "Select Server", "Select Alert" and "Application name..." act as markers for
     * "nothing chosen". Every method compares against these exact strings, so changing the text
     * here also means changing every comparison.
     */
    private String servers ="Select Server";
    private String selectedAlert = "Select Alert";
    private String apps = "Application name...";
    private String globalAlerts = "false";
    private String email = "";
    private ArrayList<String> listEmails = new ArrayList<String>();
    private ArrayList<String> selectedEmails = new ArrayList<String>();
    /**
     * The public actions set this to "fetch", "save" or "add". When email is blank, the XML
     * helpers load stored selections into the form only under "fetch"; under any other value they
     * copy the form's selections into the bean.
     */
    private String calledFrom = "fetch";
    /**
     * applyScope recomputes these flags from type and setup clears them, so the initial true values last
     * only until one of those two runs.
     */
    private boolean enableAlert = true;
    private boolean enableServer = true;
    private boolean enableApp = true;
    private boolean enableAll = true;
    /**
     * Accumulators that createXMLFileForAlertForServer fills across several servers. processRead
     * renews them whenever it is called with index 0, which is
     * how the servers of one application are merged into one set of lists.
     */
    ArrayList<String> emailStrings2 = new ArrayList<String>();
    ArrayList<String> selectedUsers2 = new ArrayList<String>();
    ArrayList<String> selectedEmails2 = new ArrayList<String>();
    
    private int id;
    private String descrition;
    private String frequency;
    private String dp_start_at;
    private String dp_stop_at;
    
    /**
     * Database vendor read in the constructor. Only the exact value "Oracle" makes start and end
     * dates pass through format before they are shown.
     */
    String vendor;
    private boolean secondTab;
    /**
     * Blackout definitions shown in the list; fetchAlertsConfiguration reloads them on every call.
     */
    List<BlackoutDefinition> boList;
    /**
     * Kind of blackout target. It is "1" initially and after setup; saveBlackout rejects "-1"; the
     * other values tested are "App", "Server" and "Alert".
     */
    private String type;

    /**
     * Raw lists bound to the multi-select controls. saveBlackout joins their entries with commas,
     * and editBlackout splits stored comma lists back into them.
     */
    private List cmb_servers;
    private List cmb_app;
    private List cmb_alert;
    
    private boolean editMode;

    /**
     * @return the cmb_app
     */
    public List getCmb_app() {
        return cmb_app;
    }

    /**
     * @param cmb_app the cmb_app to set
     */
    public void setCmb_app(List cmb_app) {
        this.cmb_app = cmb_app;
    }

    /**
     * @return the cmb_alert
     */
    public List getCmb_alert() {
        return cmb_alert;
    }

    /**
     * @param cmb_alert the cmb_alert to set
     */
    public void setCmb_alert(List cmb_alert) {
        this.cmb_alert = cmb_alert;
        
    }
    
    /**
     * Reads the vendor once per action instance and fills the defaults that saveBlackout and
     * editBlackout later test. The selection lists start empty rather than null, so the size
     * checks in saveBlackout still work when the form sends none.
     */
    public ScheduledBlackouts(){
    	
    	new ApplicareProperties();
    	this.vendor = ApplicareProperties.get("applicare.dbVendor");
    	
    	this.secondTab = false;
        this.boList = new ArrayList<BlackoutDefinition>();
        this.type = "1";
        this.cmb_servers = new ArrayList<>();
        this.cmb_app = new ArrayList<>();
        this.cmb_alert = new ArrayList<>();
        
        this.editMode = false;
        this.everyday = "false";
    }
    
    /**
     * Converts a stored timestamp of the form yyyy-MM-dd hh:mm:00 into dd-Mon-yyyy followed by the
     * time with an AM/PM marker. The first tokenizer splits the date from the time on whitespace,
     * and the second splits the date on hyphens. For example, month field 07 and time 09:15:00
     * give day-Jul-year 09:15:00 AM. Any parsing failure prints the stack trace and returns the
     * empty string, because monthString is still unset at that point.
     */
    public String format(String date)
    {
     
    String monthString = "";
    try
    {
    StringTokenizer st1 = new StringTokenizer(date);
    StringTokenizer st2 = new StringTokenizer(st1.nextToken(),"-");
    String time =st1.nextToken();
    // The pattern treats the seconds as the literal text 00. A time whose seconds part is anything
    // else fails to parse and sends the method to the catch block.
    time=new SimpleDateFormat("hh:mm:00 a").format(new SimpleDateFormat("hh:mm:00").parse(time));
    String y=st2.nextToken();
    String m=st2.nextToken();
    String d=st2.nextToken();		
    // Rebuilds the date day-first and round-trips it through SimpleDateFormat, which pads day and
    // month to two digits before the month number is read below.
    date=new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("dd-MM-yyyy").parse(d+"-"+m+"-"+y));
    StringTokenizer tk = new StringTokenizer(date, "-");
    
    String day = tk.nextToken();
    int month = Integer.parseInt(tk.nextToken());
    String year = tk.nextToken();
    
    // The numeric month picks its three-letter name.
    switch(month)
    {
    case 1:
    	monthString = "Jan"+ "";
    break;
    case 2:
    	monthString = "Feb"+ "";
    break;
    case 3:
    	monthString = "Mar"+ "";
    break;
    case 4: 
    	monthString = "Apr"+ "";
    break;
    case 5:
    	monthString = "May"+ "";
    break;
    case 6:
    	monthString = "Jun"+ "";
    break;
    case 7: 
    	monthString = "Jul"+ "";
    break;
    case 8:
    	monthString = "Aug"+ "";
    break;
    case 9: 
    	monthString = "Sep"+ "";
    break;
    case 10: 
    	monthString ="Oct"+ "";
    break;
    case 11:
    	monthString = "Nov"+ "";
    break;  			
    case 12:
    	monthString ="Dec"+ "";
    break;
    default:
    	monthString = "Invalid month";
    break; 
    
    }// switch end
    return( day + "-" + monthString + "-" + year+ " " + time);
    }//try end
    catch (Exception e)
    {
    e.printStackTrace();	
    }
    // Reached only after an exception, when monthString is still the empty string.
    return( monthString);
    }// format function end
    
    /**
     * Loads one blackout for editing. The id comes from the request parameter "id", the
     * definition's fields are copied into the form, and type is derived from whichever of apps or
     * servers holds a real value; apps wins when both do. A missing or non-numeric id throws
     * inside the try, so the action returns ERROR with the generic database message.
     */
    public String editBlackout() throws Exception {
         
        try{
            
            HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
            this.id = Integer.parseInt(request.getParameter("id"));
            
            BlackoutDefinitionDaoImpl bdDao = new BlackoutDefinitionDaoImpl();
            BlackoutDefinition bd = bdDao.getDefById(this.id);
            
            this.descrition = bd.getDescription();
            // Oracle dates are rewritten through format. For other vendors the stored text is
            // shown unchanged.
            if(this.vendor.equals("Oracle")){
                this.dp_start_at = format(bd.getStart_date());
                this.dp_stop_at = format(bd.getEnd_date());
            }else{
            	this.dp_start_at = bd.getStart_date();
            	this.dp_stop_at = bd.getEnd_date();
            }
             
            this.servers = bd.getServers();
            this.selectedAlert = bd.getSelectedAlert();
            this.frequency = bd.getFrequency();
            this.apps = bd.getApps();

            this.editMode = true;

            // A stored comma list such as "a,b" becomes cmb_app entries a and b, so the
            // multi-select shows them as chosen. A definition that holds neither real apps nor
            // real servers keeps type "1".
            if(this.apps!=null && !this.apps.equals("Application name...")){
                this.type = "App";
                this.cmb_app = new ArrayList<>();
                StringTokenizer strings = new StringTokenizer(this.apps, ",");
                while(strings.hasMoreElements()){
                    this.cmb_app.add(strings.nextToken());
                }
            }else if(this.servers!=null && !this.servers.equals("Select Server")){
                this.type = "Server";
                this.cmb_servers = new ArrayList<>();
                StringTokenizer strings = new StringTokenizer(this.servers, ",");
                while(strings.hasMoreElements()){
                    this.cmb_servers.add(strings.nextToken());
                } 
            }
            
            // Reloads the page lists. This also sets email to "" and calledFrom to "fetch".
            this.fetchAlertsConfiguration();
        }
        catch (Exception e){
            e.printStackTrace();
            addActionError( "An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
            return ERROR;
        }  
      
        return SUCCESS;
    }
    
    /**
     * Deletes the blackout whose id is given in the request parameter, then reloads the lists. The
     * success message is added only when nothing threw.
     */
    public String deleteBlackout() throws Exception {
 try{
            
            HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
            int id = Integer.parseInt(request.getParameter("id"));
            
            BlackoutDefinitionDaoImpl bdDao = new BlackoutDefinitionDaoImpl();
            bdDao.delete(id);

            this.fetchAlertsConfiguration();
            // secondTab is set only on success; the error path leaves it unchanged.
            this.secondTab = true;
        }
        catch (Exception e){
            e.printStackTrace();
            addActionError( "An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
            return ERROR;
        }  
        this.addActionMessage("Blackout deleted successfully.");
        return SUCCESS;
  
     }
    
    
    /**
     * Returns the form to a blank new-blackout state: marker texts, type "1", editMode off and
     * every enable flag off. It runs after a rejected type and after a successful save, just
     * before fetchAlertsConfiguration, whose applyScope call sees type "1" and keeps the flags off.
     */
    private void setup(){
        this.selectedAlert = "Select Alert";
        this.apps = "Application name...";
        this.servers = "Select Server";
        this.type = "1";
        
        this.editMode = false;
        
        this.enableAlert = false;
        this.enableServer = false;
        this.enableApp = false;
        this.enableAll = false;
    }
    
/**
 * Validates the form, then inserts or updates one blackout. The checks run in a fixed order. Each
 * failure adds a single error, reloads the lists and returns ERROR without touching the database.
 */
public String saveBlackout() throws Exception{
        
        if(this.type.equals("-1")){
            addActionError("Select a type for blackout.");
            this.setup();
            this.fetchAlertsConfiguration();
            return ERROR;
        }  
        // Only type App checks cmb_app, and type Alert checks cmb_alert further below. Every other
        // type needs at least one entry in cmb_servers to get past this point.
        if(this.type.equals("App")){
            if(this.cmb_app.size()==0){
                addActionError("Please select App/Apps.");
                this.fetchAlertsConfiguration();
                return ERROR;
            }
        }else if(!this.type.equals("Alert")){
            if(this.cmb_servers.size()==0){
                addActionError("Please select Server/Servers.");
                this.fetchAlertsConfiguration();
                return ERROR;
            }
        }     
        if(this.descrition.equals("")){
            addActionError("Enter a description about blackout.");
            this.fetchAlertsConfiguration();
            return ERROR;
        }
        if(this.dp_start_at.equals("")){
            addActionError("Enter a blackout start at time.");
            this.fetchAlertsConfiguration();
            return ERROR;
        }
        if(this.dp_stop_at.equals("")){
            addActionError("Enter a blackout end at time.");
            this.fetchAlertsConfiguration();
            return ERROR;
        }
        Log.info("Entered into saveBlackout method to create Blackout" );
        try

        {

            // Joins the selected apps into a comma list and appends each app's servers, looked up
            // through ServerDaoImpl, to servers. For example, apps A and B whose servers are s1
            // and s2,s3 give apps "A,B" and servers "s1,s2,s3".
            if(this.type.equals("App")){
                int serverCount = 0;
                for(int i=0; i<this.cmb_app.size(); i++){
                    if(i==0)
                        this.apps = this.cmb_app.get(i).toString();
                    else
                        this.apps = this.apps+","+this.cmb_app.get(i).toString();

                        List<String> appservers = new ServerDaoImpl().getServers(this.cmb_app.get(i).toString());
                        for(int ii=0; ii<appservers.size(); ii++){
                            String server = appservers.get(ii);
                            
                            // The servers string starts fresh only at the first server found
                            // across the selected apps; every later server is appended after a comma.
                            if(serverCount++==0)
                                this.servers = server;
                            else
                                this.servers = this.servers+","+server;
                            
                        }
                }
            }else if(this.type.equals("Server")){            
                // For type Server, cmb_servers [s1, s2] becomes "s1,s2", replacing the marker
                // text.
                for(int i=0; i<this.cmb_servers.size(); i++){                
                    if(i==0)
                        this.servers = this.cmb_servers.get(i).toString();
                    else
                        this.servers = this.servers+","+this.cmb_servers.get(i).toString();
                }
                
            }else if(this.type.equals("Alert")){           
                // For type Alert, the chosen alert names are joined with commas into
                // selectedAlert.
                if(this.cmb_alert.size()==0){
                    addActionError("Please select Alert/Alert.");
                    this.fetchAlertsConfiguration();
                    return ERROR;
                }
                for(int i=0; i<this.cmb_alert.size(); i++){
                    if(i==0)
                        this.selectedAlert = this.cmb_alert.get(i).toString();
                    else
                        this.selectedAlert = this.selectedAlert+","+this.cmb_alert.get(i).toString();
                }
            }
              
            // Fields a type does not use keep their marker text. A Server blackout, for example,
            // stores apps as "Application name...", and that value is exactly what editBlackout
            // tests when it picks the type.
            BlackoutDefinition model = new BlackoutDefinition();
            model.setId(this.id);
            model.setDescription(this.descrition);
            model.setFrequency(this.frequency);            
            model.setStart_date(this.dp_start_at);
            model.setEnd_date(this.dp_stop_at);
            model.setServers(this.servers);
            model.setSelectedAlert(this.selectedAlert);
            model.setApps(this.apps);

            BlackoutDefinitionDaoImpl bdDaoImpl= new BlackoutDefinitionDaoImpl();

            // The id is read before insert. A value of 0 means a new definition and selects the
            // "created" message; any other value is treated as an update of that id.
            int id = model.getId();
            bdDaoImpl.insert(model);

            Log.info("Blackout is created for SERVER:"+model.getServers()+"\t APP :"+model.getApps());
            
            // Clears the form after saving so the next page starts empty.
            this.descrition = null;
            this.dp_start_at = null;
            this.dp_stop_at = null;
            this.servers = "Select Server";
            this.selectedAlert = "Select Alert";
            this.apps = "Application name...";
         
            this.setSecondTab(true);
            
            if(id==0)
                this.addActionMessage("Blackout created successfully.");
            else
                this.addActionMessage("Blackout updated successfully.");
            
            // setup runs before the refresh, so applyScope sees type "1" and the reloaded list already
            // contains the saved blackout.
            this.setup();
            this.fetchAlertsConfiguration();
            
        }
        catch (Exception e){
            e.printStackTrace();
            addActionError( "An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
            return ERROR;
        }
        return SUCCESS;
    }

/**
 * Persists the form's recipient selections for the chosen application or server. Setting
 * calledFrom to "save" makes the XML helper copy the form's selections into each bean instead of
 * reading them from it. Blanking email means no address is appended.
 */
public String saveAlertsConfiguration() throws Exception{
        try{
            
            this.calledFrom = "save";
            this.email = "";
            // With an application chosen, each of its servers is read in turn with its index.
            // Index 0 renews the accumulators and later servers add to them.
            if(!this.apps.equals("Application name...")){

                List<String> servers = new ServerDaoImpl().getServers(this.apps);
                for(int i=0; i<servers.size();i++){
                 this.processRead(servers.get(i).toString(),i);
                }
                    
            }else{
               this.processRead(this.servers,0);
            }
             
            // For an application, createXMLFileForAlert1 writes the same bean to every server of
            // the app. Otherwise processSave updates the chosen server's definitions and, because
            // the index is -1, also runs createXMLFileForAlert.
            if(!this.apps.equals("Application name...")){
                List<String> servers = new ServerDaoImpl().getServers(this.apps);
                this.createXMLFileForAlert1(servers);
            }else{

                this.processSave(this.servers,-1);
            }
            
            HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
            UserDaoImpl userDAO = new UserDaoImpl();
            AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();

            List<User> usersList = userDAO.getUsers();
            this.listUsers = getAllUsers(usersList);

            List<AlertDefinition> alertsDefinitions = alertsDAO.getAll();

            this.listAllAlerts = getAllAlerts(alertsDefinitions);

            ServerDaoImpl serverDAO = new ServerDaoImpl();

            this.listApps = serverDAO.getDistinctApps();
            this.listServers = alertsDAO.getDistinctServers();

            this.email = "";      
        
        // Ends with the common refresh, which resets calledFrom to "fetch" and reloads every list.
        this.fetchAlertsConfiguration();
        }
        catch (Exception e){
            // Unlike the blackout actions, no stack trace is printed here; only the generic action
            // error is added.
            addActionError( "An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
            return ERROR;
        }
        return SUCCESS;
    }
    /**
     * Rewrites the XML of every alert definition on one server with the form's selected e-mails
     * and users, keeping each definition's own list of known addresses (none when it has no XML
     * yet). The index argument matters only as -1, which ends the method with
     * createXMLFileForAlert.
     */
    private void processSave(String server,int i)throws Exception{
        
        AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
        List<AlertDefinition> serverAlertDefs = alertsDAO.getAlertDefByServer(server);            


            if(serverAlertDefs.size()>0){
                // The HashSet removes duplicate selected addresses but loses their order.
                Set uniqueEmails = new HashSet ( this.selectedEmails );
                this.selectedEmails = new ArrayList (uniqueEmails); 

                HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
                XStream xStreamInstance = new XStream(new DomDriver());
                xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
                AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
                for(AlertDefinition alertDef : serverAlertDefs){
                    if(alertDef!=null){
                            { 
                                if(alertDef.getSendEmailIdsXML()!=null && alertDef.getSendEmailIdsXML().trim().length()>0){
                                    StringReader xml = new StringReader(alertDef.getSendEmailIdsXML());
                                    ObjectInputStream in = xStreamInstance.createObjectInputStream(xml);
                                    streamObj = (AlertsConfigurationBean)in.readObject();
                                }
                                else{
                                    // no stored e-mail configuration yet, start a new one
                                    streamObj = new AlertsConfigurationBean();
                                }
                                // listEmails is replaced by this definition's known addresses. A
                                // non-blank email is appended both to that list and to the
                                // selections.
                                this.listEmails = streamObj.getAllEmailIds();

                                if(this.email.trim().length() > 0){
                                    this.listEmails.add(this.email);
                                    this.selectedEmails.add(this.email);
                                }

                                streamObj.setAllEmailIds(this.listEmails);
                                streamObj.setSelectedEmailIds(this.selectedEmails);
                                streamObj.setSelectedUserIds(this.selectedUsers);


                                StringWriter stringWriter = new StringWriter();
                                ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
                                out.writeObject(streamObj);
                                out.close();
                                alertDef.setSendEmailIdsXML(stringWriter.toString());                      

                                alertsDAO.updateAlertDefinitionsByServer(alertDef);



                            }

                    }    
                }
    

            }
            
            // The refresh runs once after all definitions are written. It sets email to "" and
            // calledFrom to "fetch", and it also replaces listEmails and the selection lists.
            if(serverAlertDefs.size()>0)
                fetchAlertsConfiguration();
            // If any definition was found, createXMLFileForAlert runs with calledFrom already back
            // to "fetch".
            if(i == -1)
            this.listEmails = createXMLFileForAlert();
    }

    /**
     * Returns the e-mail recipients of the given alert on the given server,
     * or null if there is no such alert or it is paused.
     */
    public ArrayList<String> fetch(String alertName, String server) throws Exception{
        try{
            
            new UserDaoImpl();
            
            // Overwrites selectedAlert as a side effect, and later calls on the same instance see
            // the new value.
            this.selectedAlert = alertName;
            XStream xStreamInstance = new XStream(new DomDriver());
            xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
            AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
            ArrayList<String> emailStrings = new ArrayList<String>();

            AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
            AlertDefinition alertDef = null;
            try{
            // When no definition exists for this alert and server, the exception is logged and
            // null is returned, the same result as for a paused alert.
            alertDef = alertsDAO.getAlertDefSA(this.selectedAlert,server);
            }catch(EmptyResultDataAccessException e){
              Log.error("Failed to send Server Availability email ",e);
              return null;
            }
            // The PAUSED check is reached only when XML is present. A definition with empty XML
            // yields the blank-email path below, which clears the selections.
            if(alertDef.getSendEmailIdsXML()!=null && alertDef.getSendEmailIdsXML().trim().length()>0)
            { if(alertDef.getStatus().equals("PAUSED")) return null;
                

                StringReader xml = new StringReader(alertDef.getSendEmailIdsXML());
                ObjectInputStream in = xStreamInstance.createObjectInputStream(xml);
                streamObj = (AlertsConfigurationBean)in.readObject();
                emailStrings = streamObj.getAllEmailIds();

                // Nothing here is written back. The bean edits affect the returned list only
                // through selectedEmails and selectedUsers.
                if(this.email.trim().length()==0){
                    if(this.calledFrom.equalsIgnoreCase("fetch")){
                        this.selectedEmails = streamObj.getSelectedEmailIds();
                        this.selectedUsers = streamObj.getSelectedUserIds();
                    }
                    else{
                        streamObj.setSelectedEmailIds(this.selectedEmails);
                        streamObj.setSelectedUserIds(this.selectedUsers);
                    }
                }
                else{
                    emailStrings.add(this.email);
                    this.selectedEmails.add(this.email);
                }
                streamObj.setSelectedEmailIds(this.selectedEmails);
                streamObj.setAllEmailIds(emailStrings);
                streamObj.setSelectedUserIds(this.selectedUsers);
            }
            else{
                streamObj = new AlertsConfigurationBean();
                streamObj.setSelectedAlert(this.selectedAlert);

                if(this.email.trim().length()==0){
                    this.selectedEmails = new ArrayList<String>();
                    this.selectedUsers = new ArrayList<String>();
                }
                else {
                    emailStrings.add(this.email);
                    this.selectedEmails.add(this.email);
                }
                streamObj.setSelectedEmailIds(this.selectedEmails);
                streamObj.setAllEmailIds(emailStrings);
                streamObj.setSelectedUserIds(this.selectedUsers);
            }
            
            // listEmails becomes the same list object as selectedEmails, so user addresses added
            // below also land in selectedEmails. For example, selected addresses [a] plus user u1
            // whose address is b give [a, b].
            this.listEmails=this.selectedEmails;
            for (int i=0;i<this.selectedUsers.size();i++){
                
                String email = new UserDaoImpl().getUser(this.selectedUsers.get(i)).getEmail();
                this.listEmails.add(email);
            }

        }
        catch (Exception e){
            // On failure an action error is added, and the method returns whatever listEmails held
            // when the exception hit.
            addActionError("An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
        }
         return listEmails;   
    }
    /**
     * Derives the enable flags from type: App, Server and Alert each switch on their own flag; "1"
     * and "-1" switch all flags off; any other value leaves the flags as they were. enableAll is
     * never set to true here.
     */
    private void applyScope()
    {
        if (this.type.equals("1") || this.type.equals("-1")){
            this.enableAlert = false;
            this.enableServer = false;
            this.enableApp = false;
            this.enableAll = false;
        } 
        else if (this.type.equals("App")){
            this.enableAlert = false;
            this.enableServer = false;
            this.enableApp = true;
            this.enableAll = false;
        }
        else if (this.type.equals("Server")){
            this.enableAlert = false;
            this.enableServer = true;
            this.enableApp = false;
            this.enableAll = false;
        }
        else if (this.type.equals("Alert")){
            this.enableAlert = true;
            this.enableServer = false;
            this.enableApp = false;
            this.enableAll = false;
        }
        
    }
    /**
     * The common refresh that most actions end with. Order matters: applyScope runs first so the flags
     * match type, and calledFrom and email are reset before the XML helpers run so that they load
     * stored selections instead of overwriting them.
     */
    public String fetchAlertsConfiguration() throws Exception{
       
        try{
           applyScope();
           try{ 
           // Any failure from insertServices is ignored, so the rest of the page still loads.
           new ServerAvailabilityConfigDaoImpl().insertServices();
           }catch(Exception e){}
            this.calledFrom = "fetch";
            this.email = "";

            UserDaoImpl userDAO = new UserDaoImpl();
            AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();

            List<AlertDefinition> alertsDefinitions= alertsDAO.getAll();

            this.listAllAlerts = getAllAlerts(alertsDefinitions);
            // A blank alert name defaults to the first name in the alert list.
            if ((this.selectedAlert == null || this.selectedAlert.trim().length()==0) && this.listAllAlerts.size()>0)
               this.setSelectedAlert(this.listAllAlerts.get(0));
            // A chosen server overrides a chosen alert. As a result, createXMLFileForAlert is only
            // reached for an alert name with no server; it then looks that alert up by name and
            // writes its re-serialized XML back.
            if (!this.servers.equals("Select Server"))
                this.selectedAlert = "Select Alert";
            if(!this.selectedAlert.equals("Select Alert")){
            this.listEmails = createXMLFileForAlert();
            }
            List<User> usersList = userDAO.getUsers();
            this.listUsers = getAllUsers(usersList);

            ServerDaoImpl serverDAO = new ServerDaoImpl();

            this.listApps = serverDAO.getDistinctApps();
            // Here the server list comes from ServerDaoImpl, whereas the save and add actions take
            // it from AlertDefinitionDaoImpl.getDistinctServers.
            this.listServers = new ServerDaoImpl().getDistinctServers();
      
            // Performs the same per-server read as the save action, so the recipient lists reflect
            // the chosen application or server.
            if(!this.apps.equals("Application name...")){

                List<String> servers = new ServerDaoImpl().getServers(this.apps);
                for(int i=0; i<servers.size();i++){
                 this.processRead(servers.get(i).toString(),i);
                }
            }else{
               this.processRead(this.servers,0);
            }

            // Reloaded on every call. For Oracle, the dates of the returned objects are converted
            // in place.
            this.boList = new BlackoutDefinitionDaoImpl().getAll();
            
            if(this.vendor.equals("Oracle")){
                for(int i=0; i<this.boList.size(); i++){            
                    this.boList.get(i).setStart_date(this.format(this.boList.get(i).getStart_date()));
                    this.boList.get(i).setEnd_date(this.format(this.boList.get(i).getEnd_date()));
                }
                return SUCCESS;
            }
            
                
            
            return SUCCESS;
        }
        catch (Exception e){
            addActionError( "An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
            return ERROR;
        }
    }

    /**
     * Loads all alert definitions of one server and merges their recipients into the form lists
     * through createXMLFileForAlertForServer. Index 0 starts new accumulators; any other index
     * adds to them, so the servers of one application add up.
     */
    private void processRead(String server,int i)throws Exception{
        
        AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
        List<AlertDefinition> alertDef = null;

            /*reading the alert definitions of the server*/
            alertDef = alertsDAO.getAlertDefByServer(server);

            // Index 0 always renews the accumulators, whether or not its server has definitions.
            if(i==0)
            {
                emailStrings2 = new ArrayList<String>();
                selectedUsers2 = new ArrayList<String>();
                selectedEmails2 = new ArrayList<String>();
            }
            if(alertDef.size()>0){
                this.createXMLFileForAlertForServer(alertDef,emailStrings2,selectedUsers2,selectedEmails2);
                this.listEmails = emailStrings2;
                // A copy, so a later definition does not append the accumulator to itself.
                // listEmails, selectedEmails and selectedUsers are de-duplicated through a HashSet,
                // which loses their order.
                this.selectedUsers = new ArrayList (new HashSet ( selectedUsers2 ));
                Set  s = new HashSet ( this.listEmails );
                this.listEmails = new ArrayList (s);
                Set uniqueEmails = new HashSet ( this.selectedEmails2 );
                this.selectedEmails = new ArrayList (uniqueEmails);                 
            }else{
                // A server without definitions adds nothing to the accumulators, leaves listEmails
                // untouched and only de-duplicates selectedEmails.
                Set uniqueEmails = new HashSet ( this.selectedEmails );
                this.selectedEmails = new ArrayList (uniqueEmails); 
            }

    }
    
    private void saveNow(List<AlertDefinition> alertDefList, ArrayList<String> selectedEmails) throws Exception{
        

    }
    /**
     * For each definition, this decodes the stored bean or creates a new one and applies the same
     * calledFrom and email rule as createXMLFileForAlert. The bean is re-serialized into the
     * object in memory only, with no DAO call. The definition's selected e-mails, selected users
     * and known addresses are then appended to the three lists passed in, which are processRead's
     * accumulator fields.
     */
    private void createXMLFileForAlertForServer(List<AlertDefinition> alertDefList, ArrayList<String> emailStrings2, ArrayList<String> selectedUsers2, ArrayList<String> selectedEmails2) throws Exception {
        
        HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        XStream xStreamInstance = new XStream(new DomDriver());
        xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
        AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
        ArrayList<String> emailStrings = new ArrayList<String>();
        // Null entries are skipped.
        for(AlertDefinition alertDef : alertDefList){
            if(alertDef!=null){
            if(alertDef.getSendEmailIdsXML()!=null && alertDef.getSendEmailIdsXML().trim().length()>0)
            { 
                StringReader xml = new StringReader(alertDef.getSendEmailIdsXML());
                ObjectInputStream in = xStreamInstance.createObjectInputStream(xml);
                streamObj = (AlertsConfigurationBean)in.readObject();
                emailStrings = streamObj.getAllEmailIds();
                if(this.email.trim().length() == 0){
                    if(this.calledFrom.equalsIgnoreCase("fetch")){
                        this.selectedEmails = streamObj.getSelectedEmailIds();
                        this.selectedUsers = streamObj.getSelectedUserIds();
                    }
                    else{
                        streamObj.setSelectedEmailIds(this.selectedEmails);
                        streamObj.setSelectedUserIds(this.selectedUsers);
                    }
                }
                else{
                    emailStrings.add(this.email);
                    this.selectedEmails.add(this.email);
                }
                streamObj.setSelectedEmailIds(this.selectedEmails);
                streamObj.setAllEmailIds(emailStrings);
                streamObj.setSelectedUserIds(this.selectedUsers);
            }
            else{
                // A definition without XML gets a fresh bean. With a blank email, "fetch" mode
                // clears its selections and other modes keep the form's, as for stored XML.
                streamObj = new AlertsConfigurationBean();
                streamObj.setSelectedAlert(this.selectedAlert);
                if(this.email.trim().length() == 0){
                    if(this.calledFrom.equalsIgnoreCase("fetch")){
                        this.selectedEmails = new ArrayList<String>();
                        this.selectedUsers = new ArrayList<String>();
                    }
                }
                else{
                    emailStrings.add(this.email);
                    this.selectedEmails.add(this.email);
                }
                streamObj.setSelectedEmailIds(this.selectedEmails);
                streamObj.setAllEmailIds(emailStrings);
                streamObj.setSelectedUserIds(this.selectedUsers);
            }
            
            StringWriter stringWriter = new StringWriter();
            ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
            out.writeObject(streamObj);
            out.close();
            alertDef.setSendEmailIdsXML(stringWriter.toString());
            boolean b = false;
            
                
            if(calledFrom.equalsIgnoreCase("save"))
                b = true;
                b=false;
            

            // At this point this.selectedEmails and this.selectedUsers hold this definition's
            // stored values under "fetch", or the form's values under "save" or "add", and those
            // are what get appended.
            selectedEmails2.addAll(this.selectedEmails);
            if(this.selectedUsers!=null)
                selectedUsers2.addAll(this.selectedUsers);
            emailStrings2.addAll(emailStrings);


                    }
                }
    }
    
    /**
     * This method validates the email address provided and then adds it to the list of emails.
     */
    public String addAlertsConfigurationEmail() throws Exception {
        // Adds one typed address to the recipients of the chosen application or server and
        // persists the result. Setting calledFrom to "add" makes the helpers write the form's
        // selections into the beans. An invalid address blanks email but the method carries on,
        // and returns ERROR with the validation message only after the rest has run.
        String errmsg="";
        try{
            
            //validation of the email
            this.calledFrom = "add";
            errmsg = this.validateEmail();
            if(errmsg.trim().length()>0)
               this.email="";
            
            
            // The stored recipients are read first, so the new address is added on top of them.
            if(!this.apps.equals("Application name...")){
                List<String> servers = new ServerDaoImpl().getServers(this.apps);
                for(int i=0; i<servers.size();i++){
                 this.processRead(servers.get(i).toString(),i);
                }
            }else{
               this.processRead(this.servers,0);
            }
            if(errmsg.trim().length()==0){
                this.listEmails.add(this.email);
                this.selectedEmails.add(this.email);
            }
            
            // De-duplicates after the add. For example, stored addresses [a] plus adding a again
            // leave a single a in each list.
            Set  s = new HashSet ( this.selectedEmails );
            this.selectedEmails = new ArrayList (s);
            
            s = new HashSet ( this.selectedUsers );
            this.selectedUsers = new ArrayList (s);
            
            s = new HashSet ( this.listEmails );
            this.listEmails = new ArrayList (s);
            
            // Writes back the result. An application gets the same bean on all its servers;
            // otherwise createXMLFileForAlert updates one definition and returns its known
            // addresses.
            if(!this.apps.equals("Application name...")){
                List<String> servers = new ServerDaoImpl().getServers(this.apps);
                this.createXMLFileForAlert1(servers);
            }else{

                this.listEmails = createXMLFileForAlert();
            }

            HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
            UserDaoImpl userDAO = new UserDaoImpl();
            AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
            AlertDefinitionDaoImpl alertsDAO1 = new AlertDefinitionDaoImpl();
            List<User> usersList = userDAO.getUsers();
            this.listUsers = getAllUsers(usersList);

            List<AlertDefinition> alertsDefinitions = alertsDAO.getAll();

            this.listAllAlerts = getAllAlerts(alertsDefinitions);
            
            this.listServers = alertsDAO.getDistinctServers();
            ServerDaoImpl serverDAO = new ServerDaoImpl();

            this.listApps = serverDAO.getDistinctApps();
            // email is cleared so the redisplayed field is empty.
            this.email = "";
            if(errmsg.trim().length()==0)
                return SUCCESS;
            else{
                this.addActionError(errmsg);
                return ERROR;
            }
        }
        catch (Exception e){
            // The message reported here is errmsg when validation had already failed before the
            // exception, otherwise the generic database message.
            e.printStackTrace();
            this.addActionError(errmsg.trim().length()>0 ? errmsg : "An exception occurred. Database may not be available. Contact Telmezo Support if problem persists.");
            return ERROR;

        }
    }

    /**
     * Returns the empty string for a valid address, otherwise a message. Length is checked first,
     * so an address over 40 characters reports the length, not the format.
     */
    private String validateEmail() {
        /*validate e-mail id*/
        if(this.email.length()> 40){
            return "E-mail cannot exceed 40 characters.";
        }
        // The local part takes letters, digits, underscore, hyphen and plus, and may be followed
        // by dot-separated segments without plus. The domain's first label may contain hyphens and
        // later labels may not. The address must end in a dot and a top-level label of at least
        // two letters.
        String EMAIL_PATTERN =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                        + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(this.email);
        if(!matcher.matches()){
            return "Enter a valid Email Address.";
        }
        return "";
    }

    /* This method returns all the name of alerts only.
     * It populates in the list named - listAllAlerts
     */
    private ArrayList<String> getAllAlerts(List<AlertDefinition> alertsDefinitions) {
        // Returns the names in the DAO's order with duplicates kept. The first name becomes the
        // default alert in fetchAlertsConfiguration.
        Iterator<AlertDefinition> alertDefsIterator = alertsDefinitions.iterator();
        ArrayList<String> listAlertNames = new ArrayList<String>();
        while(alertDefsIterator.hasNext()){
            listAlertNames.add(alertDefsIterator.next().getName());
        }
        return listAlertNames;
    }
/**
 * Writes one bean built from the form lists listEmails, selectedEmails and selectedUsers to every
 * listed server through updateAlertDefinitionsByServerSimple, replacing the stored XML without
 * reading it. Every server receives the same serialized text, with no selected alert set in it. An
 * empty server list writes nothing.
 */
private void createXMLFileForAlert1(List <String> servs) throws Exception
{
        HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        XStream xStreamInstance = new XStream(new DomDriver());
        xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
        AlertsConfigurationBean streamObj = new AlertsConfigurationBean();

        AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
        
        for(int i = 0; i<servs.size();i++){
                streamObj.setSelectedEmailIds(this.selectedEmails);
                streamObj.setAllEmailIds(this.listEmails);
                streamObj.setSelectedUserIds(this.selectedUsers);

                StringWriter stringWriter = new StringWriter();
                ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
                out.writeObject(streamObj);
                out.close();
                
                alertsDAO.updateAlertDefinitionsByServerSimple(stringWriter.toString(),servs.get(i).toString());
            
        }
}

    /**
     * Reads, updates and persists the bean of a single definition: the first definition of the
     * chosen server, or the alert found by name when no server is chosen. Returns that
     * definition's known addresses. When no definition is found it returns an empty list and
     * writes nothing.
     */
    private ArrayList<String> createXMLFileForAlert() throws Exception{
        HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        XStream xStreamInstance = new XStream(new DomDriver());
        xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class });
        AlertsConfigurationBean streamObj = new AlertsConfigurationBean();
        ArrayList<String> emailStrings = new ArrayList<String>();

        AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
        AlertDefinition alertDef = null;
        if(!this.servers.equals("Select Server")){
            List<AlertDefinition> alertlist = alertsDAO.getAlertDefByServer(this.servers);
            if(alertlist.size()>0){
            // Only the server's first definition is used; its other definitions are not touched
            // here.
            alertDef = alertlist.get(0); }//select only first alert

        }
        else{
            alertDef = alertsDAO.getAlertDef(this.selectedAlert);
        }
        if(alertDef!=null){
        if(alertDef.getSendEmailIdsXML()!=null && alertDef.getSendEmailIdsXML().trim().length()>0)
        { 
            StringReader xml = new StringReader(alertDef.getSendEmailIdsXML());
            ObjectInputStream in = xStreamInstance.createObjectInputStream(xml);
            streamObj = (AlertsConfigurationBean)in.readObject();
            emailStrings = streamObj.getAllEmailIds();
            // With a blank email, "fetch" replaces the form's selections with the stored ones,
            // while "save" and "add" put the form's selections into the bean. A non-blank email is
            // appended to both the known and the selected addresses regardless of calledFrom.
            if(this.email.trim().length() == 0){
                if(this.calledFrom.equalsIgnoreCase("fetch")){
                    this.selectedEmails = streamObj.getSelectedEmailIds();
                    this.selectedUsers = streamObj.getSelectedUserIds();
                }
                else{
                    streamObj.setSelectedEmailIds(this.selectedEmails);
                    streamObj.setSelectedUserIds(this.selectedUsers);
                }
            }
            else{
                emailStrings.add(this.email);
                this.selectedEmails.add(this.email);
            }
            streamObj.setSelectedEmailIds(this.selectedEmails);
            streamObj.setAllEmailIds(emailStrings);
            streamObj.setSelectedUserIds(this.selectedUsers);
        }
        else{
            // When there is no XML yet, a new bean is created for the currently selected alert
            // name.
            streamObj = new AlertsConfigurationBean();
            streamObj.setSelectedAlert(this.selectedAlert);
            if(this.email.trim().length() == 0){
                this.selectedEmails = new ArrayList<String>();
                this.selectedUsers = new ArrayList<String>();
            }
            else{
                emailStrings.add(this.email);
                this.selectedEmails.add(this.email);
            }
            streamObj.setSelectedEmailIds(this.selectedEmails);
            streamObj.setAllEmailIds(emailStrings);
            streamObj.setSelectedUserIds(this.selectedUsers);
        }
        
        StringWriter stringWriter = new StringWriter();
        ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
        out.writeObject(streamObj);
        out.close();
        // On the server path, the definition's server field is set to the chosen server string
        // before it is updated by server. On the alert path, the definition itself is updated.
        alertDef.setSendEmailIdsXML(stringWriter.toString());
        if(!this.servers.equals("Select Server")){
        alertDef.setServer(this.servers);
        alertsDAO.updateAlertDefinitionsByServer(alertDef);}
        else
        alertsDAO.updateAlertDefinitions(alertDef);
    }
        return emailStrings;
    }

    /**
     * This method returns all the userIds only.
     * @param usersList the users to take the ids from
     * @return the list of user ids
     */
    private ArrayList<String> getAllUsers(List<User> usersList) {
        // Returns the user ids in the DAO's order; they fill listUsers.
        Iterator<User> usersIterator = usersList.iterator();
        ArrayList<String> listUserIds = new ArrayList<String>();
        while(usersIterator.hasNext()){
            listUserIds.add(usersIterator.next().getUserId());
        }
        return listUserIds;
    }


     private String validateData() {
         return "";

     }

    public ArrayList<String> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(ArrayList<String> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public ArrayList<String> getListUsers() {
        return listUsers;
    }

    public void setListUsers(ArrayList<String> listUsers) {
        this.listUsers = listUsers;
    }

    public ArrayList<String> getListAllAlerts() {
        return listAllAlerts;
    }

    public void setListAllAlerts(ArrayList<String> listAllAlerts) {
        this.listAllAlerts = listAllAlerts;
    }

    public String getSelectedAlert() {
        return selectedAlert;
    }

    /**
     * Also used by fetchAlertsConfiguration to default a blank alert to the first known name.
     */
    public void setSelectedAlert(String selectedAlert) {
        this.selectedAlert = selectedAlert;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<String> getListEmails() {
        return listEmails;
    }

    public void setListEmails(ArrayList<String> listEmails) {
        this.listEmails = listEmails;
    }

    public ArrayList<String> getSelectedEmails() {
        return selectedEmails;
    }

    public void setSelectedEmails(ArrayList<String> selectedEmails) {
        this.selectedEmails = selectedEmails;
    }

    public List<String> getListApps() {
        return listApps;
    }

    public void setListApps(List<String> listApps) {
        this.listApps = listApps;
    }

    public String getApps() {
        return apps;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public List<String> getListServers() {
        return listServers;
    }

    public void setListServers(List<String> listServers) {
        this.listServers = listServers;
    }

    public String getServers() {
        return servers;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public String getGlobalAlerts() {
        return globalAlerts;
    }

    public void setGlobalAlerts(String globalAlerts) {
        this.globalAlerts = globalAlerts;
    }

    /**
     * @return the enableAlert
     */
    public boolean isEnableAlert() {
        return enableAlert;
    }

    /**
     * @param enableAlert the enableAlert to set
     */
    public void setEnableAlert(boolean enableAlert) {
        this.enableAlert = enableAlert;
    }

    /**
     * @return the enableServer
     */
    public boolean isEnableServer() {
        return enableServer;
    }

    /**
     * @param enableServer the enableServer to set
     */
    public void setEnableServer(boolean enableServer) {
        this.enableServer = enableServer;
    }

    /**
     * @return the enableApp
     */
    public boolean isEnableApp() {
        return enableApp;
    }

    /**
     * @param enableApp the enableApp to set
     */
    public void setEnableApp(boolean enableApp) {
        this.enableApp = enableApp;
    }

    /**
     * @return the enableAll
     */
    public boolean isEnableAll() {
        return enableAll;
    }

    /**
     * @param enableAll the enableAll to set
     */
    public void setEnableAll(boolean enableAll) {
        this.enableAll = enableAll;
    }

    /**
     * @return the descrition
     */
    public String getDescrition() {
        return descrition;
    }

    /**
     * @param descrition the descrition to set
     */
    public void setDescrition(String descrition) {
        this.descrition = descrition;
    }

    /**
     * @return the frequency
     */
    public String getFrequency() {
        return frequency;
    }

    /**
     * @param frequency the frequency to set
     */
    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * @return the dp_start_at
     */
    public String getDp_start_at() {
        return dp_start_at;
    }

    /**
     * @param dp_start_at the dp_start_at to set
     */
    public void setDp_start_at(String dp_start_at) {
        this.dp_start_at = dp_start_at;
    }

    /**
     * @return the dp_stop_at
     */
    public String getDp_stop_at() {
        return dp_stop_at;
    }

    /**
     * @param dp_end_at the dp_stop_at to set
     */
    public void setDp_stop_at(String dp_end_at) {
        this.dp_stop_at = dp_end_at;
    }

    /**
     * @return the boList
     */
    public List<BlackoutDefinition> getBoList() {
        return boList;
    }

    /**
     * @param boList the boList to set
     */
    public void setBoList(List<BlackoutDefinition> boList) {
        this.boList = boList;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the secondTab
     */
    public boolean isSecondTab() {
        return secondTab;
    }

    /**
     * @param secondTab the secondTab to set
     */
    public void setSecondTab(boolean secondTab) {
        this.secondTab = secondTab;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the cmb_servers
     */
    public List getCmb_servers() {
        return cmb_servers;
    }

    /**
     * @param cmb_servers the cmb_servers to set
     */
    public void setCmb_servers(List cmb_servers) {
        this.cmb_servers = cmb_servers;
    }

    /**
     * @return the editMode
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * @param editMode the editMode to set
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * @return the everyday
     */
    public String getEveryday() {
        return everyday;
    }

    /**
     * @param everyday the everyday to set
     */
    public void setEveryday(String everyday) {
        this.everyday = everyday;
    }

    /**
     * Held as a string, "false" by default from the constructor, and only read or written through
     * its getter and setter here.
     */
    private String everyday;  

}
