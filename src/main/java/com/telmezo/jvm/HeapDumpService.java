/*
 * Writes a heap dump of this JVM through the HotSpot diagnostic MBean and returns the dump file's
 * path. It returns null if that MBean is not registered or if any step throws; a thrown error is
 * logged first.
 */
package com.telmezo.jvm;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class HeapDumpService
{
  /**
   * Resolved once, when the class loads; if telmezo_home is unset, string concatenation gives the
   * relative path "null/heapdumps".
   */
  private static String dumpFolder = System.getProperty("telmezo_home") + "/heapdumps";
  /**
   * The name only goes down to the minute, so two dumps for the same server name within one minute
   * get the same file name.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
  
  public static String dumpHeap()
  {
    try
    {
      ObjectName name = new ObjectName("com.sun.management:type=HotSpotDiagnostic");
      
      ObjectInstance instance = null;
      try
      {
        instance = ManagementFactory.getPlatformMBeanServer().getObjectInstance(name);
      }
      catch (InstanceNotFoundException e) {}
      if (instance == null) {
        return null;
      }
      File folder = new File(dumpFolder);
      if (!folder.exists()) {
        folder.mkdir();
      }
      String fileName = ServerRuntimeService.getApplicareServerName();
      fileName = fileName + "_" + dateFormat.format(new Date()) + ".hprof";
      fileName = folder.getPath() + System.getProperty("file.separator") + fileName;
      
      // Calls the MBean's dumpHeap(String, boolean) operation by name; false asks for all objects,
      // not only live ones, to be written to the file "<server>_yyyyMMdd_HHmm.hprof".
      ManagementFactory.getPlatformMBeanServer().invoke(name, "dumpHeap", new Object[] { fileName, Boolean.valueOf(false) }, new String[] { String.class.getName(), "boolean" });
      
      return fileName;
    }
    catch (Throwable e)
    {
      Log.printStacktrace(e);
    }
    return null;
  }
}
