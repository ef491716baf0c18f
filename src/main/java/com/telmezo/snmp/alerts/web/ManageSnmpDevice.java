/*
 * Handles a web page for managing SNMP devices and uploaded MIB files through Struts 2 action
 * methods, each returning "success" or "error" after adding action messages or errors. Request
 * parameters arrive through the setters. getDeviceFromRequest turns them into a Device, which the
 * DAOs, the invoker factory and the alert manager then consume. Files live under the telmezo_home
 * directory: MIBs in mibs/organizations/<org>/<name>, shared MIBs in mibs/standard and per-device
 * archives in mibs/devices/<device>.zip. Every path built from request input goes through
 * checkWithin before use. Most actions end by calling init so the option lists, device list,
 * organizations and request URL parts are filled for the result page.
 */
package com.telmezo.snmp.alerts.web;

import com.telmezo.snmp.SnmpInvoker;
import com.telmezo.snmp.SnmpInvokerFactory;
import com.telmezo.snmp.alerts.Monitor;
import com.telmezo.snmp.alerts.SnmpAlertManager;
import com.telmezo.snmp.dao.MIBSImpl;
import com.telmezo.snmp.dao.MIBsDao;
import com.telmezo.snmp.dao.SnmpAlertConfigDao;
import com.telmezo.snmp.dao.SnmpAlertConfigDaoImpl;
import com.telmezo.snmp.dao.SnmpDeviceDao;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.snmp.proto.MibProto;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.utils.Log;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;

/**
 * Extends ActionSupport so addActionError and addActionMessage collect the messages returned with
 * each result.
 */
public class ManageSnmpDevice extends ActionSupport {
	
	/**
	 * Form fields bound from request parameters by name. getDeviceFromRequest needs category and
	 * snmpVersion non-null and port parseable as an int.
	 */
	private String category;		
	private String deviceName; 
	private String host; 
	private String community;
	private String securityLevel; 
	private String userName; 
	private String encryptionProtocol; 
	private String mibOrganization; 
	private String categoryName; 
	/**
	 * Only the exact text "Version 2c" selects v2c; getDeviceFromRequest treats any other value as
	 * version 3.
	 */
	private String snmpVersion ; 
	private String port; 
	private String authProtocol;
	private String password ;
	private String encryptionPassword; 
	private String mibName;
	/**
	 * Device actions set "1" and MIB actions set "2", choosing which tab the result page shows.
	 */
	private String tabValue;

	
	/**
	 * Holds the uploaded file. mibFileNameContentType and mibFileNameFileName follow the Struts
	 * upload naming that supplies its content type and original name.
	 */
	private File mibFileName;
	private String mibFileNameContentType;
	private String mibFileNameFileName;
	/**
	 * Organization and name chosen for MIB add or delete; each becomes one directory level under
	 * mibs/organizations.
	 */
	private String mibsOrganization;
	private String mibsName;
	
	/**
	 * Loaded by init from MIBsDao just before getOrganition reads it.
	 */
	private List<MibProto.Mib> mibList = null;

	
	private static final long serialVersionUID = 1L;
	/**
	 * Root folder for all MIB directories and device archives, read from a system property when
	 * the action is created.
	 */
	private String arcHome = System.getProperty("telmezo_home");
	/**
	 * Option lists for the form. init and getCategories add to them without clearing, so each
	 * instance expects a single init call.
	 */
	private List<String> categoryList = new ArrayList<String>();
	private List<String> securityLevelList = new ArrayList<String>(2);
	private List<String> encryptionList = new  ArrayList<String>(2);
	/**
	 * A LinkedHashSet keeps each organization once, in the order first seen in mibList.
	 */
	private Set<String> mibOrganisationList = new LinkedHashSet<String>(2);
	private List<String> snmpVersionList = new ArrayList<String>(2);
	private List<String> authProtocolList = new ArrayList<String>(2);
	/**
	 * A TreeSet keeps the names unique and sorted.
	 */
	private Set<String> mibNameList = new TreeSet<String>();
	
	private List<Device> deviceList = new  ArrayList<Device>(2);
	
	/**
	 * Scheme, host, port and context path of the current request, captured by init and exposed
	 * through getters.
	 */
	private String serverScheme=null;
	private String serverName=null;
	private Integer serverPort=null;
	private String serverContext=null;
	
	
	/**
	 * Password copies sent back with the form; set by updateDeviceDetails when loading and by
	 * upDateHiddenFields before a test.
	 */
	private String hiddenPassword;
	private String hiddenEncryptionPassword;
	
	
	/**
	 * Outcome code exposed to the view: 1 after add or update, 2 after test, 3 after delete, 4
	 * after loading a device for edit.
	 */
	private int resetFlag ;
	//hidden params	
	
	private String hiddencategory;
	/**
	 * Snapshot of the submitted form taken by upDateHiddenFields, so testDevice can return the
	 * entered values with its result.
	 */
	private String hiddencategoryName; 
	private String hiddendeviceName; 
	private String hiddensnmpVersion ; 
	private String hiddenhost; 
	private String hiddenport; 
	private String hiddencommunity;
	private String hiddenauthProtocol;
	private String hiddensecurityLevel;
	private String hiddenuserName;
	private String hiddenmibName;
	private String hiddenmibOrganization;
	private String hiddenencryptionProtocol;
	
	
	
	/**
	 * Set true by getDevice when a stored device is loaded into the form; the bean property is
	 * named "update".
	 */
	private boolean isUpdate=false;
	
	/**
	 * Stored choices of a loaded device, used to preselect drop-downs; filled by
	 * updateDeviceDetails or the setters.
	 */
	private String defaultCategory;
	private String defaultSnmpVersion;
	private String defaultAuthProtocol;
	private String defaultSecurityLevel;
	private String defaultEncryptionProtocol;
	private String defaultMibName;
	private String defaultMibsOrganization;
	

	
	/**
	 * Default entry point. It only runs init, and any failure there becomes the "error" result
	 * with a generic message.
	 */
	public String execute() throws Exception{
		
		final String METHOD = "ManageSnmpDevice:execute ";
		Log.debug(METHOD + " Start ");
		
		try{
		 init();
		}
		catch (Exception e) {
			addActionError("Could not get configuration details.");
			Log.debug(" ERROR :" , e);
			return "error";
		}

		Log.debug(METHOD + " End ");
		return "success";
	
		
	}
	
	/**
	 * Removes the device named by deviceName in order: its live invoker, then each alert config
	 * from both the running monitors and the store, then the device record, then its MIB archive.
	 */
	public String deleteDevice(){
		
		final String METHOD = "ManageSnmpDevice:Deletedevice";
		Log.debug(METHOD + " Start ");
		SnmpDeviceDao snmpdevice = new SnmpDeviceDaoImpl();
		SnmpAlertConfigDao snmpAlertConfigDao =  new SnmpAlertConfigDaoImpl();

		try{
			SnmpInvokerFactory.removeDevice(deviceName);
			Device device = snmpdevice.getDevice(deviceName);
			// Alert configs are keyed by the device's rl value, so the device is read before its
			// record is deleted.
			List<SnmpAlertConfig>  list = snmpAlertConfigDao.getAlertConfigs(device.getRl());
			for (SnmpAlertConfig config :list){
				 // Drops the running monitor for this device and config pair from the alert
				 // manager before the config row is deleted.
				 SnmpAlertManager.getInstance().getMonitors().remove(Monitor.getMonitor(device, config));
				 snmpAlertConfigDao.delete(device.getRl(), config.getOid());
			}
			snmpdevice.delete(deviceName);
			// getDeviceMibFileName throws IllegalArgumentException if the name leads outside
			// mibs/devices; the catch below turns that into the error result.
			File file = new File(getDeviceMibFileName(deviceName));
			if (file.exists())
				file.delete();
			// deviceList is refreshed here and again by init after the try block.
			deviceList = snmpdevice.getDevices();
			resetFlag = 3;
			tabValue="1";
		}
		catch (Exception e) {
			addActionError("Could not delete device details.");
			Log.error(" ERROR :" , e);
			return "error";
		}

		init();
		addActionMessage("Device details deleted successfully");
		Log.debug(METHOD + " End ");
		return "success";

		
	}

	
	/**
	 * Loads a stored device into the form for editing and sets resetFlag 4 and isUpdate so the
	 * page shows edit mode.
	 */
	public String getDevice(){
		
		final String METHOD = "ManageSnmpDevice:getDevice";
		Log.debug(METHOD + " Start ");
		try{
			SnmpDeviceDao snmpdevice = new SnmpDeviceDaoImpl();
			Device device = snmpdevice.getDevice(deviceName);
			updateDeviceDetails(device);
			init();
			// Clears deviceList after init filled it, so the edit view gets an empty list;
			// getCategories has already read the full list.
			deviceList = new  ArrayList<Device>(2);
			isUpdate=true;
			resetFlag = 4;
			return "success";
		}
		catch (Exception e) {
			e.printStackTrace();
			addActionError("Failed to found device details");
			Log.error( METHOD + " End ");
			return "error";
		}
	
	}

	
	/**
	 * Copies a stored Device into the form. Choice fields go to the default* fields and free-text
	 * fields go to the live form fields. A null device leaves every field unchanged.
	 */
	public void updateDeviceDetails(Device device){
		
		if (device != null){
			defaultCategory  = device.getCategory();
			categoryName = device.getCustomCategoryName();			
			deviceName = device.getName();		
			defaultSnmpVersion  = device.getSnmpVersion();
			// Maps a stored "3" to the label "Version 3"; every other stored value, including
			// "2c", becomes "Version 2c".
			if (defaultSnmpVersion .equals("3"))
				defaultSnmpVersion  = "Version 3";
			else 
				defaultSnmpVersion  = "Version 2c";
			host = device.getIp();
			// The stored int port is shown as text, so 161 becomes "161".
			port = Integer.toString(device.getPort());
			community = device.getCommunity();
			defaultAuthProtocol = device.getAuthProtocol();
			defaultSecurityLevel = device.getSecurityLevel();
			password = device.getAuthPassword();
			userName = device.getAuthUsername();
			encryptionPassword = device.getPrivPassword();
			defaultMibName = device.getMibName();
			defaultMibsOrganization= device.getMibOrganization();
			defaultEncryptionProtocol = device.getPrivProtocol();
			
			// Hidden copies start equal to the loaded passwords.
			hiddenPassword =password;
			hiddenEncryptionPassword = encryptionPassword;
			
		}
	}
	
	
	/**
	 * Writes the submitted device with updateDevice, and only a positive returned count counts as
	 * success. A zero count or any exception falls through to the shared error result, and init is
	 * skipped on that path.
	 */
	public String editDevice(){
		final String METHOD = "ManageSnmpDevice:editDevice";
		Log.debug(METHOD + " Start ");
		try{
			Device device = getDeviceFromRequest();		
			SnmpDeviceDao snmpdevice = new SnmpDeviceDaoImpl();
			int Added = snmpdevice.updateDevice(device);
			if (Added >0){
				// The new address and credentials replace the cached device and the running
				// monitors' copy of it.
				SnmpInvokerFactory.removeDevice(device.getName());
				Device saved = snmpdevice.getDevice(device.getName());
				Set<Monitor> monitors = SnmpAlertManager.getInstance().getMonitors();
				for (SnmpAlertConfig config : new SnmpAlertConfigDaoImpl().getAlertConfigs(saved.getRl())) {
					Monitor monitor = Monitor.getMonitor(saved, config);
					if (monitors != null && monitors.remove(monitor))
						monitors.add(monitor);
				}
				init();
				addActionMessage("Device details updated sucessfully");
				resetFlag=1;
				Log.debug(METHOD + " End ");
				return "success";
			}
						
		}catch (Exception e) {
			e.printStackTrace();
		}
		addActionError("Failed to update device details");
		Log.error( METHOD + " End ");
		return "error";
	}

	/**
	 * Steps run in order: build the Device (which parses port), run init, insert the record, and
	 * only then write the MIB archive, so a refused record (a name already stored) leaves that
	 * name's archive as it was. A failure in any step returns "error".
	 */
	public String AddDevice(){
			 	
			SnmpDeviceDao snmpdevice = new SnmpDeviceDaoImpl();
		 
		    final String METHOD = "ManageSnmpDevice:AddDevice";
			Log.debug(METHOD + " Start ");
			try{
		
				Device device = getDeviceFromRequest();
				init();
				 snmpdevice.insert(device);
			    createMibZip(device);
				 deviceList = snmpdevice.getDevices();
			}
			
			catch (Exception e) {
				addActionError("Could not saved device details.");
				Log.error(" ERROR :" , e);
				return "error";
			}			
			tabValue="1";
	     	resetFlag=1;
			addActionMessage("Device details saved successfully");
			Log.debug(METHOD + " End ");
			return "success";
	
		
		
		
	}
	

	
	/**
	 * Puts the form back to starting values: v2c with community "public", the first auth, security
	 * and encryption choices, and a preset MIB organization and name.
	 */
	public void resetFields(){
		category="Servers";
		categoryName="";
		deviceName="";
		snmpVersion="Version 2c";
		host="";
		port="1";
		community = "public";
		authProtocol="MD5";
		securityLevel="Authentication Only";
		password="";
		userName="";
		encryptionPassword="" ;
		encryptionProtocol = "DES";
		mibName="Weblogic 9.2";
		mibOrganization="BEA";
		
	}
	
	

	
	/**
	 * Probes the submitted device without saving it. The hidden snapshot is taken before the try,
	 * so the entered values return even if building the device fails. A test invoker then issues a
	 * single GET.
	 */
	public String testDevice(){
		final String METHOD = "ManageSnmpDevice:testDevice";
		Log.debug(METHOD + " Start ");
		SnmpInvoker invoker=null;		
		tabValue="1";
		resetFlag= 2;
		upDateHiddenFields();
		try {
				
				Device device = getDeviceFromRequest();
				init();				
				invoker = SnmpInvokerFactory.createSnmpInvokerToTest(device);
				// A null invoker skips straight to the error result.
				if (invoker != null ){
					
					// Requests one OID; the text of the first returned value is reported as the
					// device description.
					invoker.get("1.3.6.1.2.1.1.1.0");
					// An empty reply counts as failure, just like a null invoker.
					if (invoker.getValues().size() > 0){
						addActionMessage("SNMP device found. Device description : "+ invoker.getValues().get(0).value_str );
						Log.debug(METHOD + " End ");
						return "success";
					}
				}
			
		}catch(Exception e){
			// Exceptions are printed and end in the same error message as a failed probe.
			e.printStackTrace();
		}
		addActionError("Failed to initialize SNMP module.");
		Log.debug(METHOD + " End ");
		return "error";
	}

	
	/**
	 * Copies every form field into its hidden counterpart so the page can resend them unchanged.
	 */
	public void upDateHiddenFields(){
		
		hiddencategory=category;
		hiddencategoryName=categoryName; 
		hiddendeviceName=deviceName; 
		hiddensnmpVersion=snmpVersion; 
		hiddenhost=host; 
		hiddenport=port; 
		hiddencommunity=community;
		hiddenauthProtocol=authProtocol;
		hiddensecurityLevel=securityLevel;
		hiddenPassword=password;
		hiddenuserName=userName;
		hiddenEncryptionPassword=encryptionPassword;
		hiddenmibName=mibName;
		hiddenmibOrganization=mibOrganization;	
		hiddenencryptionProtocol=encryptionProtocol;
		
	}
	
	
	
	
	/**
	 * Stores an uploaded MIB as mibs/organizations/<org>/<name>/<original file name>. All three
	 * levels are checked against their own parent before any directory is created. Any level whose
	 * canonical path leaves its parent raises IOException, and nothing is written.
	 */
	public String addMibs(){
		
		final String METHOD = "ManageSnmpDevice:addMibs";
		Log.debug(METHOD + " Start ");
		try{    
			Log.logMessage("Adding new MIB. Org: "  + mibsOrganization + " Name: " + mibsName + " File: " + mibFileNameFileName, Log.DEBUG);
			File orgFolder = new File(arcHome + "/mibs/organizations/" + mibsOrganization);
			checkWithin(new File(arcHome + "/mibs/organizations"), orgFolder);
			File nameFolder = new File(orgFolder.getAbsolutePath() +"/" + mibsName);
			checkWithin(orgFolder, nameFolder);
			File mibFile = new File(nameFolder.getAbsolutePath() + "/" +mibFileNameFileName);
			checkWithin(nameFolder, mibFile);
			// mkdir creates just one level, so the organizations directory itself must already
			// exist.
			if (!orgFolder.exists()){
				orgFolder.mkdir();
			}
		
			
			
			// An existing name folder under the organization means a duplicate, so the upload is
			// refused and nothing is copied.
			if (nameFolder.exists()){
				addActionError("MIB with the same name exists for the selected Organization");
				return "error";
				
				
			}
			else{
				nameFolder.mkdir();
			}
			// Copies from the temporary upload file; the source is left in place.
			FileUtils.copyFile(mibFileName, mibFile);
			tabValue="2";
			init();
		}
		catch(IOException ex){
			
			// Only IOException is caught here, which includes checkWithin rejections; runtime
			// exceptions propagate to the framework.
			addActionError("Error uploading MIB Files ");
			Log.error(" ERROR :" , ex);
			return "error";
		}
		
		
		addActionMessage("MIB details saved successfully");
		Log.debug(METHOD + " End ");
		return "success";
	}
	
	
	
	
	/**
	 * Deletes each entry directly inside the MIB folder, then the folder, then the organization
	 * folder if that left it empty. Both paths are checked with checkWithin first.
	 */
	public String deleteMibByName (){
		final String METHOD = "ManageSnmpDevice:deleteMibsList ";
		Log.debug(METHOD + " Start ");
		
		try{
			
			File mibOrgFolder = new File(arcHome + "/mibs/organizations/" + mibsOrganization);
			checkWithin(new File(arcHome + "/mibs/organizations"), mibOrgFolder);
			File mibFolder = new File(arcHome + "/mibs/organizations/" + mibsOrganization + "/" + mibsName);
			checkWithin(mibOrgFolder, mibFolder);
			if (mibFolder != null){
				  
				  // File.delete removes only files and empty directories, so the folder itself
				  // goes only if it held no non-empty subdirectories.
				  File[] list = mibFolder.listFiles();
				  for (int i = 0; i < list.length; i++) {
					  list[i].delete();
				  }
				  
				  mibFolder.delete();
			  }
			
			if (mibOrgFolder != null){
				// The organization folder is kept while other MIB folders remain in it.
				if (mibOrgFolder.isDirectory() && mibOrgFolder.list().length == 0)
					mibOrgFolder.delete();
				tabValue="2";
				init();
			}
			
		}
		catch (Exception e) {
			addActionError("Could not delete MIB details.");
			Log.error(" ERROR :" , e);
			return "error";
		}
		addActionMessage("MIB successfully deleted successfully");
		Log.debug(METHOD + " End ");
		return "success";
	

		
	}
	
	/**
	 * Rebuilds the organization set from mibList using trimmed names, so " BEA" and "BEA" become
	 * one entry.
	 */
	public void getOrganition(){
		
		mibOrganisationList.clear();
		for(MibProto.Mib i :mibList){
			
				mibOrganisationList.add(i.getOrganization().trim());
		}
	}
	
	/**
	 * Adds four built-in categories, then any other category found on stored devices, each once. A
	 * device in "Switches" adds it after "Custom". deviceList must be loaded first.
	 */
	private void getCategories(){		
		
		categoryList.add("Servers");
		categoryList.add("Routers");
		categoryList.add("Databases");
		categoryList.add("Custom");
	
		for (Device device :  deviceList ){
			if (!categoryList.contains(device.getCategory()))
				categoryList.add(device.getCategory());
		}
		
		

	}
	
	 /**
	  * Fills the fixed option lists, loads devices and MIBs from the DAOs, and derives categories
	  * and organizations from them. It also records the request's URL parts, which requires an
	  * active servlet request.
	  */
	 private void init(){
			SnmpDeviceDao snmpdevice = new SnmpDeviceDaoImpl();		 
			MIBsDao mibs = new MIBSImpl();
			
			securityLevelList.add("Authentication Only");
			securityLevelList.add("Authentication and Encryption");
			
			authProtocolList.add("MD5");
			authProtocolList.add("SHA");

			snmpVersionList.add("Version 2c");
			snmpVersionList.add("Version 3");
			
			encryptionList.add("DES");
			encryptionList.add("3DES");
			encryptionList.add("AES 128");
			encryptionList.add("AES 192");
			encryptionList.add("AES 256");
			
			
			// These loads must precede the two calls below, which read deviceList and mibList.
			deviceList = snmpdevice.getDevices();
			mibList = mibs.getMIBList();	
			getCategories();
		    getOrganition();
			
					
			HttpServletRequest request =ServletActionContext.getRequest();
			serverScheme=request.getScheme();
			serverName=request.getServerName();
			serverPort=request.getServerPort();
			serverContext=request.getContextPath();
			
		}
	
	 /**
	  * Builds a Device from the form fields. v2c sets only the community, while v3 sets user,
	  * password and auth protocol. Privacy protocol and password are added only for v3 with
	  * securityLevel "Authentication and Encryption". For example, "Version 3" with
	  * "Authentication Only" gives version "3" with auth fields and no privacy fields.
	  */
	 private Device getDeviceFromRequest() {
		String customerCategory = null;
		// snmpVersion and category must be non-null or equals throws; a port that does not parse
		// throws NumberFormatException.
		boolean isV2 = snmpVersion.equals("Version 2c") ;
		boolean isEncryption = securityLevel != null && securityLevel.equals("Authentication and Encryption") && !isV2;
		// For "Custom" the typed categoryName is stored as the category; any other choice is
		// stored as is.
		if (category.equals("Custom"))
			customerCategory = categoryName;
		else
			customerCategory = category;
		Device.Builder builder = Device.newBuilder().setCategory(customerCategory).setName(deviceName).
				setIp(host).setPort(Integer.parseInt(port)).setMibOrganization(mibOrganization).
				setMibName(mibName).setSnmpVersion(isV2 ? "2c" : "3");
		if (isV2){
			builder.setCommunity(community);
		}
		else{
			builder.setAuthUsername(userName);
			builder.setAuthPassword(password);
			builder.setAuthProtocol(authProtocol);
		}
		if (isEncryption){
			builder.setPrivProtocol(encryptionProtocol);
			builder.setPrivPassword(encryptionPassword);
		}
		// Optional values are set only when present, because protobuf builder setters reject null.
		if (securityLevel != null)
			builder.setSecurityLevel(securityLevel);
		// customCategoryName is stored whenever given, even for a built-in category.
		if (categoryName != null)
			builder.setCustomCategoryName(categoryName);
		
		return builder.build();
	}
	 
	 /**
	  * Writes mibs/devices/<device>.zip with every regular file from mibs/standard plus those in
	  * the device's organization/MIB folder, each stored flat under its bare name. Any exception
	  * is rethrown unchecked for AddDevice's catch to report.
	  */
	 private void createMibZip(Device device){
        try {
            List<File> fileNames = getFilesInDir(arcHome + "/mibs/standard");
            String mibDir = arcHome + "/mibs/organizations/" + device.getMibOrganization() + "/" + device.getMibName();
            // Organization and MIB name come from the form, so the combined folder is checked
            // before any file is listed.
            checkWithin(new File(arcHome + "/mibs/organizations"), new File(mibDir));
            // If both folders hold a file with the same name, ZipOutputStream throws a
            // ZipException on the second entry, and the archive is not completed.
            fileNames.addAll(getFilesInDir(mibDir));
            String outFileName = getDeviceMibFileName(device.getName());
            
            File outFile = new File(outFileName);
            if (outFile.exists())
            	outFile.delete();
            // Create the ZIP file

            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFileName));
            try {
 
            // Compress the files
            byte[] buf = new byte[1024];
            for (File file : fileNames) {
                
            	FileInputStream in = new FileInputStream(file);
                try {
 
                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(file.getName()));
 
                // Transfer bytes from the file to the ZIP file
                int len;
                // Copies through the 1024-byte buffer; a 2500-byte file takes reads of 1024, 1024
                // and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
 
                // Complete the entry
                out.closeEntry();
                } finally {
                    in.close();
                }
            }
 
            } finally {
            // Complete the ZIP file
            out.close();
            }
        } catch (Exception e) {
			throw new RuntimeException(e);
        }
	 }

	/**
	 * Returns the regular files directly inside the folder and skips subdirectories. A missing
	 * path or a non-directory gives an empty list, so a missing MIB folder just adds no entries.
	 */
	private List<File> getFilesInDir(String name) {
		List<File> fileNames = new ArrayList<File>();
		File standard = new File(name);
		
		if (!standard.exists() || !standard.isDirectory())
			return fileNames;
		
        File[] files = standard.listFiles();
        
        for (int i = 0; i < files.length; i++) {
			if (files[i].isFile())
				fileNames.add(files[i]);
		}
		return fileNames;
	}
	
	/**
	 * Builds the archive path for a device name and confirms it stays inside mibs/devices. The
	 * checked IOException is rethrown unchecked so callers need no throws clause.
	 */
	private String getDeviceMibFileName(String device){
		String fileName = arcHome + "/mibs/devices/" + device + ".zip";
		try {
			checkWithin(new File(arcHome + "/mibs/devices"), new File(fileName));
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return fileName;
	}

	/**
	 * Compares canonical paths, which resolve ".", ".." and symbolic links. Appending the
	 * separator makes a sibling such as organizations2 fail, and the base itself fails too. For
	 * example, /h/mibs/organizations/x/../../devices resolves to /h/mibs/devices, lacks the prefix
	 * and throws IOException.
	 */
	private static void checkWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath))
			throw new IOException("Path is outside of " + base.getPath());
	}
		

	/**
	 * Plain accessors that Struts uses to bind request parameters and the view uses to read
	 * results.
	 */
	public String getTabValue() {
		return tabValue;
	}
	public void setTabValue(String tabValue) {
		this.tabValue = tabValue;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getCommunity() {
		return community;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public String getSecurityLevel() {
		return securityLevel;
	}
	public void setSecurityLevel(String securityLevel) {
		this.securityLevel = securityLevel;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getEncryptionProtocol() {
		return encryptionProtocol;
	}
	public void setEncryptionProtocol(String encryptionProtocol) {
		this.encryptionProtocol = encryptionProtocol;
	}
	public String getMibOrganization() {
		return mibOrganization;
	}
	public void setMibOrganization(String mibOrganization) {
		this.mibOrganization = mibOrganization;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getSnmpVersion() {
		return snmpVersion;
	}
	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getAuthProtocol() {
		return authProtocol;
	}
	public void setAuthProtocol(String authProtocol) {
		this.authProtocol = authProtocol;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getEncryptionPassword() {
		return encryptionPassword;
	}
	public void setEncryptionPassword(String encryptionPassword) {
		this.encryptionPassword = encryptionPassword;
	}
	public String getMibName() {
		return mibName;
	}
	public void setMibName(String mibName) {
		this.mibName = mibName;
	}

	/**
	 * Returns the live set that getOrganition refills, not a copy.
	 */
	public Set<String> getMibOrganisationList() {
		return mibOrganisationList;
	}
	public void setMibOrganisationList(Set<String> mibOrganisationList) {
		this.mibOrganisationList = mibOrganisationList;
	}

	public List<Device> getDeviceList() {
		return deviceList;
	}
	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}

	/**
	 * Receives the temporary file the upload creates; addMibs copies from it.
	 */
	public File getMibFileName() {
		return mibFileName;
	}
	public void setMibFileName(File mibFileName) {
		this.mibFileName = mibFileName;
	}
	public String getMibFileNameContentType() {
		return mibFileNameContentType;
	}
	public void setMibFileNameContentType(String mibFileNameContentType) {
		this.mibFileNameContentType = mibFileNameContentType;
	}
	public String getMibFileNameFileName() {
		return mibFileNameFileName;
	}
	public void setMibFileNameFileName(String mibFileNameFileName) {
		this.mibFileNameFileName = mibFileNameFileName;
	}
	public String getMibsOrganization() {
		return mibsOrganization;
	}
	public void setMibsOrganization(String mibsOrganization) {
		this.mibsOrganization = mibsOrganization;
	}
	public String getMibsName() {
		return mibsName;
	}
	public void setMibsName(String mibsName) {
		this.mibsName = mibsName;
	}
	public List<MibProto.Mib> getMibList() {
		return mibList;
	}
	public void setMibList(List<MibProto.Mib> mibList) {
		this.mibList = mibList;
	}

	public void setMibNameList(Set<String> mibNameList) {
		this.mibNameList = mibNameList;
	}
	public Set<String> getMibNameList() {
		return mibNameList;
	}
	public List<String> getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(List<String> categoryList) {
		this.categoryList = categoryList;
	}
	public List<String> getSecurityLevelList() {
		return securityLevelList;
	}
	public void setSecurityLevelList(List<String> securityLevelList) {
		this.securityLevelList = securityLevelList;
	}
	public List<String> getEncryptionList() {
		return encryptionList;
	}
	public void setEncryptionList(List<String> encryptionList) {
		this.encryptionList = encryptionList;
	}
	public List<String> getSnmpVersionList() {
		return snmpVersionList;
	}
	public void setSnmpVersionList(List<String> snmpVersionList) {
		this.snmpVersionList = snmpVersionList;
	}
	public List<String> getAuthProtocolList() {
		return authProtocolList;
	}
	public void setAuthProtocolList(List<String> authProtocolList) {
		this.authProtocolList = authProtocolList;
	}


	public String getCategory() {
		return category;
	}


	public void setCategory(String category) {
		this.category = category;
	}



	public String getServerScheme() {
		return serverScheme;
	}


	public void setServerScheme(String serverScheme) {
		this.serverScheme = serverScheme;
	}


	public String getServerName() {
		return serverName;
	}


	public void setServerName(String serverName) {
		this.serverName = serverName;
	}


	public Integer getServerPort() {
		return serverPort;
	}


	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}


	public String getServerContext() {
		return serverContext;
	}


	public void setServerContext(String serverContext) {
		this.serverContext = serverContext;
	}


	public String getHiddenPassword() {
		return hiddenPassword;
	}


	public void setHiddenPassword(String hiddenPassword) {
		this.hiddenPassword = hiddenPassword;
	}


	public String getHiddenEncryptionPassword() {
		return hiddenEncryptionPassword;
	}


	public void setHiddenEncryptionPassword(String hiddenEncryptionPassword) {
		this.hiddenEncryptionPassword = hiddenEncryptionPassword;
	}


	public int getResetFlag() {
		return resetFlag;
	}


	public void setResetFlag(int resetFlag) {
		this.resetFlag = resetFlag;
	}


	public String getHiddencategory() {
		return hiddencategory;
	}


	public void setHiddencategory(String hiddencategory) {
		this.hiddencategory = hiddencategory;
	}


	public String getHiddencategoryName() {
		return hiddencategoryName;
	}


	public void setHiddencategoryName(String hiddencategoryName) {
		this.hiddencategoryName = hiddencategoryName;
	}


	public String getHiddendeviceName() {
		return hiddendeviceName;
	}


	public void setHiddendeviceName(String hiddendeviceName) {
		this.hiddendeviceName = hiddendeviceName;
	}


	public String getHiddensnmpVersion() {
		return hiddensnmpVersion;
	}


	public void setHiddensnmpVersion(String hiddensnmpVersion) {
		this.hiddensnmpVersion = hiddensnmpVersion;
	}


	public String getHiddenhost() {
		return hiddenhost;
	}


	public void setHiddenhost(String hiddenhost) {
		this.hiddenhost = hiddenhost;
	}


	public String getHiddenport() {
		return hiddenport;
	}


	public void setHiddenport(String hiddenport) {
		this.hiddenport = hiddenport;
	}


	public String getHiddencommunity() {
		return hiddencommunity;
	}


	public void setHiddencommunity(String hiddencommunity) {
		this.hiddencommunity = hiddencommunity;
	}


	public String getHiddenauthProtocol() {
		return hiddenauthProtocol;
	}


	public void setHiddenauthProtocol(String hiddenauthProtocol) {
		this.hiddenauthProtocol = hiddenauthProtocol;
	}


	public String getHiddensecurityLevel() {
		return hiddensecurityLevel;
	}


	public void setHiddensecurityLevel(String hiddensecurityLevel) {
		this.hiddensecurityLevel = hiddensecurityLevel;
	}


	public String getHiddenuserName() {
		return hiddenuserName;
	}


	public void setHiddenuserName(String hiddenuserName) {
		this.hiddenuserName = hiddenuserName;
	}


	public String getHiddenmibName() {
		return hiddenmibName;
	}


	public void setHiddenmibName(String hiddenmibName) {
		this.hiddenmibName = hiddenmibName;
	}


	public String getHiddenmibOrganization() {
		return hiddenmibOrganization;
	}


	public void setHiddenmibOrganization(String hiddenmibOrganization) {
		this.hiddenmibOrganization = hiddenmibOrganization;
	}


	public String getHiddenencryptionProtocol() {
		return hiddenencryptionProtocol;
	}


	public void setHiddenencryptionProtocol(String hiddenencryptionProtocol) {
		this.hiddenencryptionProtocol = hiddenencryptionProtocol;
	}


	/**
	 * Named isUpdate, so the bean property is "update", which pairs with setUpdate.
	 */
	public boolean isUpdate() {
		return isUpdate;
	}


	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}


	public String getDefaultCategory() {
		return defaultCategory;
	}


	public void setDefaultCategory(String defaultCategory) {
		this.defaultCategory = defaultCategory;
	}


	public String getDefaultSnmpVersion() {
		return defaultSnmpVersion;
	}


	public void setDefaultSnmpVersion(String defaultSnmpVersion) {
		this.defaultSnmpVersion = defaultSnmpVersion;
	}


	public String getDefaultSecurityLevel() {
		return defaultSecurityLevel;
	}


	public void setDefaultSecurityLevel(String defaultSecurityLevel) {
		this.defaultSecurityLevel = defaultSecurityLevel;
	}


	public String getDefaultEncryptionProtocol() {
		return defaultEncryptionProtocol;
	}


	public void setDefaultEncryptionProtocol(String defaultEncryptionProtocol) {
		this.defaultEncryptionProtocol = defaultEncryptionProtocol;
	}


	public String getDefaultMibName() {
		return defaultMibName;
	}


	public void setDefaultMibName(String defaultMibName) {
		this.defaultMibName = defaultMibName;
	}


	public String getDefaultMibsOrganization() {
		return defaultMibsOrganization;
	}


	public void setDefaultMibsOrganization(String defaultMibsOrganization) {
		this.defaultMibsOrganization = defaultMibsOrganization;
	}


	public String getDefaultAuthProtocol() {
		return defaultAuthProtocol;
	}


	public void setDefaultAuthProtocol(String defaultAuthProtocol) {
		this.defaultAuthProtocol = defaultAuthProtocol;
	}

	
}
