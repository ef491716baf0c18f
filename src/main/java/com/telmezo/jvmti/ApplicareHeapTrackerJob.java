/*
 * A Quartz job that switches a native heap tracking hook on or off based on how close the JVM's
 * committed heap is to its maximum. execute compares the ratio of totalMemory to maxMemory with a
 * configured percentage, forces the result off when "HeapTracker" profiling is disabled in
 * ApplicareAopManager, and passes it to switchMemProfiling. When tracking is switched on, it also
 * asks JVMTIHelper to have the agent write its latest heap report. switchMemProfiling and
 * getComment reach the agent's HeapTracker class by reflection and share its static engaged field.
 * getComment reads that field back for a status text, and deleteOldData removes the report files
 * left in the aop directory.
 */
package com.telmezo.jvmti;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.config.service.ApplicareProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ApplicareHeapTrackerJob implements Job {

  /**
   * Holds the raw percentage text, read once when the class is initialised; null means the default
   * of 90 is used.
   */
  private static final String THRESHOLD_PERCENT;

  public static void deleteOldData() {

    File accumFile = new File(System.getProperty("telmezo_home") + "/aop/");

    File[] lastheaps = accumFile.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // The prefix comes from applicare.agent.name, then server.name, then weblogic.Name; if all
        // three are null, string concatenation yields the prefix "null.lastheap.out.".
        return name.startsWith((System.getProperty("applicare.agent.name") != null ? System.getProperty("applicare.agent.name") :
                     System.getProperty("server.name") != null ? System.getProperty("server.name") : System.getProperty("weblogic.Name")) + ".lastheap.out.");
      }
    });

    // listFiles returns null when the directory does not exist or cannot be read, so there is
    // nothing to delete.
    if (lastheaps == null) {
      return;
    }

    for (File f : lastheaps) {
      f.delete();
    }

  }

  static {
    THRESHOLD_PERCENT = ApplicareProperties.get("heapTracker.thresholdPercent");
  }

  public void execute(JobExecutionContext context) throws JobExecutionException {

    long totalMemory = Runtime.getRuntime().totalMemory();
    long maxMemory = Runtime.getRuntime().maxMemory();

    // This parse sits before the try block, so a non-numeric setting throws NumberFormatException
    // out of execute on every run.
    double HEAP_PERCENTAGE_THRESHOLD = THRESHOLD_PERCENT == null ? 90 : Double.parseDouble(THRESHOLD_PERCENT);
    HEAP_PERCENTAGE_THRESHOLD /= 100;

    try {
      // The ratio is committed heap over maximum heap, not live objects. For example, 950 MB
      // committed of 1000 MB max gives 0.95, which beats a 0.90 threshold; exactly 0.90 does not,
      // because the test is strict.
      double usedHeap = totalMemory / (double) maxMemory;
      boolean flag = usedHeap > HEAP_PERCENTAGE_THRESHOLD;

      // Disabled profiling wins over the heap test, so tracking is turned off even when the heap
      // is full.
      if (!ApplicareAopManager.getInstance().isProfilingEnabled("HeapTracker")) {
        flag = false;
      }

      // Called on every run with either value, so tracking turns off again once the ratio falls
      // back under the threshold.
      switchMemProfiling(flag);
      if (flag) {
        JVMTIHelper.invokeGetLastHeap();
      }
    }
    catch (Exception e) {
    }

  }

  /**
   * Calls the agent's static enableTracing(int) with 1 or 0, then mirrors the same value into its
   * public static int field engaged, which getComment reads. Lookup and invocation failures
   * propagate to the caller.
   */
  public static void switchMemProfiling(boolean p_flag) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, NoSuchFieldException {
    ClassLoader appClassLoader = ApplicareAopManager.getInstance().getClass().getClassLoader();
    // Resolved through the parent of the system class loader without initialising the class, so
    // HeapTracker must be visible there rather than only to the application loader.
    Class agentLibClass = Class.forName("HeapTracker", false, ClassLoader.getSystemClassLoader().getParent());
    Method m = agentLibClass.getMethod("enableTracing", int.class);
    m.invoke(null, (p_flag == true ? 1 : 0));

    Field engaged = agentLibClass.getField("engaged");
    engaged.setInt(null, (p_flag == true ? 1 : 0));
  }

  public static String getComment() {

    try {
      ClassLoader appClassLoader = ApplicareAopManager.getInstance().getClass().getClassLoader();
      Class agentLibClass = Class.forName("HeapTracker", false, ClassLoader.getSystemClassLoader().getParent());
      Field engaged = agentLibClass.getField("engaged");

      // Here the threshold stays in percent and is divided by 100 only for formatting; "85" prints
      // as 85.0% in an English locale.
      double HEAP_PERCENTAGE_THRESHOLD = THRESHOLD_PERCENT == null ? 90 : Double.parseDouble(THRESHOLD_PERCENT);

      long totalMemory = Runtime.getRuntime().totalMemory();
      long maxMemory = Runtime.getRuntime().maxMemory();

      // A percentage: 950 MB committed of 1000 MB max gives 95.0, printed as 95.0%.
      double usedHeap = 100 * totalMemory / (double) maxMemory;

      int isEngaged = engaged.getInt(null);

      NumberFormat formatter;
      formatter = NumberFormat.getPercentInstance();
      formatter.setMinimumFractionDigits(1);

      return "Heap Tracker is" + (isEngaged == 1 ? "" : " not") + " active." +
          " Threshold for activation is " + formatter.format(HEAP_PERCENTAGE_THRESHOLD / 100) + " of heap usage." +
          " Current heap usage is " + formatter.format(usedHeap / 100);
    } catch (ClassNotFoundException e) {
      // Every lookup or access failure gives the same text. A NumberFormatException from the
      // threshold is not caught here and leaves the method.
      return "Heap tracker not loaded";
    }
    catch (SecurityException e) {
      return "Heap tracker not loaded";
    }
    catch (NoSuchFieldException e) {
      return "Heap tracker not loaded";
    }
    catch (IllegalArgumentException e) {
      return "Heap tracker not loaded";
    }
    catch (IllegalAccessException e) {
      return "Heap tracker not loaded";
    }
  }

}
