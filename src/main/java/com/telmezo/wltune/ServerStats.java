/*
 * Chooses where CPU utilization comes from, once, when the class loads. If os.name starts with
 * "Windows" and applicare.useSNMP is "1", it opens an SNMP v1 session to localhost and does one
 * trial read of cpuPercent_OID; in every other case it relies on SigarStats. The static
 * initializer builds the only instance that getInstance returns, so this choice is fixed from then
 * on. getCPUUtilization takes the same branch on every call, reuses comInterface, and overwrites
 * the fields newVars, pair, snmpOID and snmpValue each time.
 */
package com.telmezo.wltune;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.sigar.SigarStats;
import com.telmezo.utils.Log;

import java.net.InetAddress;

import snmp.SNMPObject;
import snmp.SNMPObjectIdentifier;
import snmp.SNMPSequence;
import snmp.SNMPVarBindList;
import snmp.SNMPv1CommunicationInterface;

public class ServerStats {

	private static ServerStats _instance;
	private String osType = null;
	private InetAddress hostAddress = null;
	private SNMPv1CommunicationInterface comInterface = null;
	/**
	 * The community string and version are passed unchanged to the SNMPv1CommunicationInterface
	 * constructor; nothing changes them after that.
	 */
	private String community = "public"; 
	private int version = 0;
	private String cpuPercent_OID = "1.3.6.1.4.1.9600.1.1.5.1.5.1.48";
	private SNMPVarBindList newVars = null;
	private SNMPSequence pair = null;
	private SNMPObjectIdentifier snmpOID = null;
	private SNMPObject snmpValue = null;
	private boolean isSNMPUsed = false;

	private ServerStats(){

		Log.logMessage("Operating System: " + System.getProperty("os.name"));
		Log.logMessage("OS Architecture: " + System.getProperty("os.arch"));
		Log.logMessage("OS Version: " + System.getProperty("os.version"));

		if("1".equals(ApplicareProperties.get("applicare.useSNMP"))){
			isSNMPUsed = true;
		}

		System.out.println("Operating System :"+System.getProperty("os.name"));
		// The length check keeps substring(0,7) from throwing on short names. For example, "Linux"
		// has 5 characters and becomes Unix, and "Windows 10" becomes Windows; any name that does
		// not start with "Windows" counts as Unix.
		if(System.getProperty("os.name").length() >= 7 && (System.getProperty("os.name").substring(0,7)).equals("Windows")){
			osType = "Windows"; 			
		} else {
			osType = "Unix";
		}
		// On Unix no SNMP session is opened, even when useSNMP is "1", so getCPUUtilization always
		// falls back to SigarStats there.
		if(osType.compareTo("Unix")==0){
			if("1".equals(ApplicareProperties.get("applicare.useRSTATD"))){

			}
		}else{
			if(isSNMPUsed){	
				try{
					hostAddress = InetAddress.getByName("localhost");
					comInterface =
						new SNMPv1CommunicationInterface(version, hostAddress, community);

					Log.logMessage("Retrieving value corresponding to OID "+ cpuPercent_OID);
					newVars = comInterface.getMIBEntry(cpuPercent_OID);

					// The reply's first element is a sequence whose slot 0 holds the identifier
					// and slot 1 the value; a wrong cast throws and lands in the catch below.
					pair = (SNMPSequence) newVars.getSNMPObjectAt(0);
					snmpOID = (SNMPObjectIdentifier) pair.getSNMPObjectAt(0);
					snmpValue = pair.getSNMPObjectAt(1);

					Log.logMessage("Retrieved value: type "+snmpValue.getClass().getName()+", value "+snmpValue.toString());
				}
				catch(Exception e1){
					Log.logMessage("Exception in getting SNMP Connection: " +e1);
					Log.logMessage("Error Message      :  " +e1.getMessage());
					Log.logMessage("Stack Trace:  " +e1.getStackTrace());
				}
			}
		}
	}

	static{
		// This runs the constructor during class initialization, so its logging and the SNMP trial
		// read happen on first use of ServerStats.
		Log.logMessage("Creating Server Stats");
		_instance  = new ServerStats();
		Log.logMessage("Server Stats Created");
	}

	public static ServerStats getInstance(){
		return _instance;
	}

	/**
	 * Returns a whole-number percentage. It stays 0 if the SNMP read fails before the value is
	 * parsed.
	 */
	public int getCPUUtilization(){
		int cpuUsedPercent =0;
		if(osType.compareTo("Unix")==0){
			cpuUsedPercent =  SigarStats.getInstance().getCPUUsage();
		}else{
			if(!isSNMPUsed){
				cpuUsedPercent =  SigarStats.getInstance().getCPUUsage();
			}else{
				try{
					Log.logMessage("Retrieving value corresponding to OID "+ cpuPercent_OID);
					newVars = comInterface.getMIBEntry(cpuPercent_OID);
					Log.logMessage("Retrieving value corresponding to OID 2"+ newVars);
					pair = (SNMPSequence) newVars.getSNMPObjectAt(0);
					Log.logMessage("Retrieving value corresponding to OID 3"+ pair);
					snmpOID = (SNMPObjectIdentifier) pair.getSNMPObjectAt(0);
					Log.logMessage("Retrieving value corresponding to OID 4"+ snmpOID);
					snmpValue = pair.getSNMPObjectAt(1);
					Log.logMessage("Retrieving value corresponding to OID 5"+ snmpValue);
					// The value is parsed from its text form; "37" gives 37, while text that is
					// not an integer throws NumberFormatException and the result stays 0.
					cpuUsedPercent =  Integer.valueOf(snmpValue.toString());
					Log.logMessage("Retrieved value: type "+snmpValue.getClass().getName()+", value "+snmpValue.toString());
					// Sigar is read here only for logging. If it throws, the SNMP value assigned
					// above is still returned.
					Log.logMessage("CPU Usage from Native Interface: " + SigarStats.getInstance().getCPUUsage());
				}
				catch(Exception e1){
					Log.logMessage("Exception in getting SNMP Connection: " +e1);
					Log.logMessage("Error Message      :  " +e1.getMessage());
					Log.logMessage("Stack Trace:  " +e1.getStackTrace());
				}
			}
		}
		return cpuUsedPercent;
	}

	/**
	 * The private constructor is called directly, so this run builds a second instance besides the
	 * one class initialization already made.
	 */
	public static void main(String[] args) {
		ServerStats ss = new ServerStats();
		Log.logMessage("CPU Usage from Native Interface: " + ss.getCPUUtilization());
	}

}
