/*
 * Collects machine-wide load figures from Sigar and from Windows PDH performance counters into a
 * Statscommon and prints each value to standard output. The private constructor opens both native
 * handles, and only main creates an instance and calls getOSStats once. Each metric is read in its
 * own try block, so a failure prints its message and stack trace and the next metric is still
 * read. If either handle failed to open it stays null, and every metric using it then fails inside
 * its own block.
 */
package com.telmezo.sigar;

import com.infineco.perfmeter.rstat.Statscommon;
import com.infineco.perfmeter.rstat.statsvar;

import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.win32.Pdh;
import org.hyperic.sigar.win32.Win32Exception;

public class SigarOSStats {

    /**
     * Counter paths passed to Pdh.getFormattedValue; each reading comes back as a double and is
     * rounded to an int.
     */
    private static final String QR_PROCESSOR_QUEUE_LENGTH = "\\System\\Processor Queue Length";
    private static final String QR_PAGING_FILE_USAGE = "\\Paging File(_Total)\\% Usage";
    private static final String QR_DISK_TRNS = "\\PhysicalDisk(_Total)\\Disk Transfers/sec";
    private static final String QR_CNTX_SWITCHES = "\\System\\Context Switches/sec";


    private static final String PROCESSES_DISABLE = "processes.disable";

    private Sigar sigar;
    private Pdh pdh;

    /**
     * One shared static instance, handed to every Statscommon built by getOSStats.
     */
    private static statsvar STATSVAR = new statsvar();

    /**
     * Construction failures are only printed; the field that failed stays null and the object is
     * still usable for the other source.
     */
    private SigarOSStats() {

        try {
            System.out.println("Loding OS MONITORING... ");
            sigar = new Sigar();

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            System.out.println("Loding PDH...  ");
            pdh = new Pdh();
        } catch (Win32Exception e) {
            System.out.println("Description: " + e.getMessage());
            System.out.println("Error Code: " + e.getErrorCode());
            e.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
        

    /**
     * synchronized so concurrent callers never use the same sigar and pdh handles at once.
     */
    public synchronized void getOSStats() {
        try {
            Statscommon stats = new Statscommon(STATSVAR);
            try {
                try {
                    CpuPerc cpuPerc = this.sigar.getCpuPerc();
                    // Two entries, user then system, each a CpuPerc fraction times 100 rounded,
                    // e.g. 0.237 gives 24.
                    stats.cp_time = new int[]{(int) Math.round(cpuPerc.getUser() * 100), (int) Math.round(cpuPerc.getSys() * 100)};
                    for (int i : stats.cp_time) 
                        System.out.println("CP_TIME >> " + i);

                } catch (Exception ea) {
                    System.out.println("Exception at cpuPerc >> " + ea.getMessage());
                    ea.printStackTrace();
                }
                
                try {
                    // Total process count from getProcStat, narrowed to int.
                    stats.v_pgpgin = (int) this.sigar.getProcStat().getTotal();
                    System.out.println("V_PGPGIN >> " + stats.v_pgpgin);
                } catch (Exception eb) {
                    System.out.println("Exception at v_pgpgin >> " + eb.getMessage());
                    eb.printStackTrace();
                }
                try {
                    // v_intr is fixed at 0 and read from neither source.
                    stats.v_intr = 0;
                    System.out.println("V_INTR >> " + stats.v_intr);
                } catch (Exception ec) {
                    System.out.println("Exception at v_intr >> " + ec.getMessage());
                    ec.printStackTrace();
                }
                try {

                    // if_ipackets receives the number of currently established TCP connections,
                    // narrowed to int.
                    stats.if_ipackets = (int) this.sigar.getTcp().getCurrEstab();
                    System.out.println("IF_IPACKETS >> " + stats.if_ipackets);
                } catch (Exception ed) {
                    System.out.println("Exception at if_ipackets >> " + ed.getMessage());
                    ed.printStackTrace();
                }
                try {
                    // Actual free memory in whole megabytes: 3,221,225,472 bytes / 1024 / 1024
                    // gives 3072.
                    stats.v_pswpin = (int) (this.sigar.getMem().getActualFree() / 1024 / 1024);
                    System.out.println("V_PSWPIN >> " + stats.v_pswpin);
                } catch (Exception ee) {
                    System.out.println("Exception at v_pswpin >> " + ee.getMessage());
                    ee.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("Exception Occured at sigar: " + e.getMessage());
                e.printStackTrace();
            }
            try {
                try {
                    // Single-element array holding the rounded total disk transfers per second
                    // across all physical disks.
                    stats.dk_xfer = new int[]{(int) Math.round(pdh.getFormattedValue(QR_DISK_TRNS))};
                    for (int i : stats.dk_xfer)
                        System.out.println("DK_XFER >> " + i);
                } catch (Exception ef) {
                    System.out.println("Exception at dk_xfer: " + ef.getMessage());
                    ef.printStackTrace();
                }
                try {
                    // Single-element array holding the rounded processor queue length.
                    stats.avenrun = new int[]{(int) Math.round(pdh.getFormattedValue(QR_PROCESSOR_QUEUE_LENGTH))};
                    for (int i : stats.avenrun)
                        System.out.println("AVENRUN >> " + i);
                } catch (Exception eg) {
                    System.out.println("Exception at avenrun: " + eg.getMessage());
                    eg.printStackTrace();
                }
                try {
                    stats.v_swtch = (int) Math.round(pdh.getFormattedValue(QR_CNTX_SWITCHES));
                    System.out.println("V_SWTCH >> " + stats.v_swtch);
                } catch (Exception eh) {
                    System.out.println("Exception at v_swtch: " + eh.getMessage());
                    eh.printStackTrace();
                }
                try {
                    // Rounded percentage of the total paging file in use.
                    stats.v_pswpout = (int) Math.round(pdh.getFormattedValue(QR_PAGING_FILE_USAGE));
                    System.out.println("V_PSWPOUT >> " + stats.v_pswpout);
                } catch (Exception ei) {
                    System.out.println("Exception at v_swtch: " + ei.getMessage());
                    ei.printStackTrace();
                }

            } catch (Exception e) {
                System.out.println("Exception Occured at pdh: " + e.getMessage());
                e.printStackTrace();
            }
        } catch (SecurityException ex) {
                System.out.println("SecurityException Occured: " + ex.getMessage());

		} catch (Exception ex) {
                System.out.println("Win32Exception Occured: " + ex.getMessage());
                ex.printStackTrace();
		}
		
	}

    /**
     * Standalone entry point: opens both handles and takes one reading, with everything reported
     * on standard output.
     */
    public static void main(String[] args) {
        System.out.println("######################### Calling Standalone OS MONITORING #########################");
        SigarOSStats s = new SigarOSStats();
        s.getOSStats();
    }
}
