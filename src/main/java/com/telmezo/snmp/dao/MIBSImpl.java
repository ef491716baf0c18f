/*
 * Lists MIB folders stored on disk under telmezo_home/mibs/organizations, which has two levels:
 * organization directories containing MIB directories. getMibsList returns organization and name
 * pairs. getMIBList also joins the names of the files inside each MIB directory. deleteMIBs
 * empties and removes one MIB directory, but only after its canonical path is confirmed to lie
 * inside the organizations folder.
 */
package com.telmezo.snmp.dao;

import com.telmezo.snmp.alerts.web.ManageSnmpDevice;
import com.telmezo.snmp.proto.MibProto;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MIBSImpl implements MIBsDao {
   /**
    * Read once per instance from the system property. Every path below is built on it.
    */
   private String arcHome = System.getProperty("telmezo_home");

	/* (non-Javadoc)
	 * @see com.telmezo.snmp.dao.MIBsDao#getMibsList()
	 */
	public List<MibProto.Mib> getMibsList(){		
		MibProto.MibList.Builder builder = MibProto.MibList.newBuilder();	
		File definedMiblist = new File(arcHome+"/mibs/organizations/");
		File file[]=definedMiblist.listFiles();
		for(int i=0;i<file.length;i++){
			// Only directories count at both levels, so loose files under organizations or under
			// an organization are skipped.
			if(file[i].isDirectory()){
				File[] file1 = file[i].listFiles();
				for(int j=0;j<file1.length;j++){
					if(file1[j].isDirectory()){
						MibProto.Mib mib=MibProto.Mib.newBuilder()
						.setOrganization(file[i].getName())
						.setName(file1[j].getName())
						.build();
						builder.addMib(mib);
					}
				}
			}
		}
		MibProto.MibList mibLists = builder.build();
	return mibLists.getMibList();
	}
	public List<MibProto.Mib> getMIBList(){		
		MibProto.MibList.Builder builder = MibProto.MibList.newBuilder();	
		File definedMiblist = new File(arcHome+"/mibs/organizations/");
		File arr[]=definedMiblist.listFiles();
		for(int i=0;i<arr.length;i++){
			if(arr[i].isDirectory()){
				File[] arr1 = arr[i].listFiles();
				for(int j=0;j<arr1.length;j++){
					if(arr1[j].isDirectory()){
						 File[] files1 =arr1[j].listFiles();						
						   StringBuilder sb=new StringBuilder();
						    for(int k=0; k<files1.length;k++)
						       {
						    	// The separator goes in front of every name except the first. For
						    	// example, a.mib and b.mib give "a.mib, b.mib", in whatever order
						    	// listFiles returns them.
						    	if(sb.length()>0)
						    		sb.append(", ");
						      sb.append(files1[k].getName());
						      }
								MibProto.Mib mib=MibProto.Mib.newBuilder()
								.setOrganization(arr[i].getName())
								.setName(arr1[j].getName())
								.setFileNames(sb.toString())
								.build();
								builder.addMib(mib);
					}
				}
			}
		}
		MibProto.MibList mibList =builder.build();
	    return mibList.getMibList();
			}
	public void deleteMIBs(ManageSnmpDevice manage) {
	    String mibOrg=manage.getMibsName();
	    String mibName=manage.getMibsOrganization();
	    File baseFolder=new File(arcHome+"/mibs/organizations/");
	    File mibfolder=new File(arcHome+"/mibs/organizations/"+mibOrg+"/"+mibName);
	    try {
	    	// Comparing canonical paths resolves ".." and links, so a name that climbs out of the
	    	// base folder is refused and nothing is deleted.
	    	if (!isInside(baseFolder, mibfolder))
	    		return;
	    } catch (IOException e) {
	    	// If a path cannot be resolved, the method returns without deleting anything.
	    	return;
	    }
	    File[] files=mibfolder.listFiles();
	    for(int i=0; i<files.length;i++)
	    {
	    	// Files are removed first because File.delete removes a directory only when it is
	    	// empty. The boolean results are not checked, so a failed delete leaves the folder in
	    	// place.
	    	files[i].delete();
	    }
	    mibfolder.delete();
	    
	}

	private static boolean isInside(File base, File target) throws IOException {
		// For a base of /h/mibs/organizations, the prefix is "/h/mibs/organizations/". A target of
		// /h/mibs/organizations/../x resolves to /h/mibs/x and fails, and the base itself also
		// fails because it lacks the trailing separator.
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
}
