/*
 * Holds the same per-process snapshot as a mutable bean, with getters and setters for every field
 * plus a server name and a composite command_pid key. It has three constructors: an empty one to
 * be filled through setters, a full one that queries every attribute through a SigarProxy, and one
 * whose limited flag skips the owner, start time, state and CPU-time queries. Every query sits in
 * its own try block, so a failure only affects its own fields. The static helpers format start
 * time and CPU time the same way in both query constructors.
 */
package com.telmezo.sigar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcCredName;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.ProcTime;
import org.hyperic.sigar.ProcUtil;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;

public class ProcessesDetails {

    
    /**
     * The two date formats are shared by all instances: "HH:mm" for recent starts, month and day
     * for older ones.
     */
    private static SimpleDateFormat LONGF = new SimpleDateFormat("MMM, dd");
    private static SimpleDateFormat SHORTF = new SimpleDateFormat("HH:mm");
    private static NumberFormat NF = new DecimalFormat("#00");
    private static int MEGA = 1024 * 1024;

    private long pid;
    private String user;
    private String stime;
    private long stimel;
    private long size;
    private long rss;
    private long share;
    private String state;
    private String time;
    private long timel;
    private double cpu;
    private String command;
    /**
     * No constructor assigns severName; it is only set through setSeverName.
     */
    private String severName;
    /**
     * Built as command + "_pid_" + pid, e.g. "java_pid_4120"; it stays null when the description
     * lookup fails, since only command gets "???" then.
     */
    private String command_pid;
    
    /**
     * Leaves every field at its Java default, for callers that populate the object through
     * setters.
     */
    public ProcessesDetails() {
    }

    public ProcessesDetails(SigarProxy sigar, long p_id) {
        
        this.pid = p_id;

        // local vars
        ProcTime time = null;
        String unknown = "???";

        try {
            ProcCredName cred = sigar.getProcCredName(pid);
            user = cred.getUser();
        } catch (SigarException ex) {
            user = unknown;
        }

        try {
            // Kept in a local so the CPU-time step further down can reuse the same reading; on
            // failure it stays null and time becomes "???".
            time = sigar.getProcTime(pid);
            stimel = time.getStartTime();
            stime = getStartTime(time.getStartTime());
        } catch (SigarException ex) {
            stime = unknown;
        }

        // A failed memory query leaves size, rss and share at 0; readings below 1 MB also truncate
        // to 0.
        try {
            ProcMem mem = sigar.getProcMem(pid);
            size = mem.getSize() / MEGA;
            rss = mem.getResident() / MEGA;
            share = mem.getShare() / MEGA;

        } catch (SigarException x) {
        }

        try {
            ProcState state = sigar.getProcState(pid);
            this.state = String.valueOf(state.getState());

        } catch (SigarException x) {
            this.state = "?";
        }

        if (time != null) {
            this.time = getCpuTime(time.getTotal());
            this.timel = time.getTotal();
        } else {
            this.time = unknown;
        }

        try {
            command = ProcUtil.getDescription(sigar, pid);
            // Set only when the description succeeds, so the composite key never contains the
            // "???" fallback.
            command_pid = command+"_pid_"+pid;

        } catch (SigarException ex) {
            command = unknown;
        }

        try {
            ProcCpu cpu = sigar.getProcCpu(pid);
            // Keeps one decimal of the value times 100: 0.0456 gives 45.6, rounds to 46, then 4.6;
            // on failure cpu stays 0.0.
            this.cpu = Math.round(cpu.getPercent() * 1000) / 10.0;

        } catch (SigarException x) {
        }       
        
    }
    
    /**
     * With limited true, user, stime, state and time stay null and stimel and timel stay 0;
     * memory, command, command_pid and CPU are always collected.
     */
    public ProcessesDetails(SigarProxy sigar, long p_id, boolean limited) {

        this.pid = p_id;

        // local vars
        ProcTime time = null;
        String unknown = "???";

        if (!limited) {
            try {
                ProcCredName cred = sigar.getProcCredName(pid);
                user = cred.getUser();
            } catch (SigarException ex) {
                user = unknown;
            }

            try {
                time = sigar.getProcTime(pid);
                stimel = time.getStartTime();
                stime = getStartTime(time.getStartTime());
            } catch (SigarException ex) {
                stime = unknown;
            }
        }

        try {
            ProcMem mem = sigar.getProcMem(pid);
            size = mem.getSize() / MEGA;
            rss = mem.getResident() / MEGA;
            share = mem.getShare() / MEGA;

        } catch (SigarException x) {
        }

        if (!limited) {
            try {
                ProcState state = sigar.getProcState(pid);
                this.state = String.valueOf(state.getState());

            } catch (SigarException x) {
                this.state = "?";
            }

            // time can only be non-null when limited is false, because it is fetched in the first
            // skipped block.
            if (time != null) {
                this.time = getCpuTime(time.getTotal());
                this.timel = time.getTotal();
            } else {
                this.time = unknown;
            }
        }

        try {
            command = ProcUtil.getDescription(sigar, pid);
            command_pid = command+"_pid_"+pid;

        } catch (SigarException ex) {
            command = unknown;
        }

        try {
            ProcCpu cpu = sigar.getProcCpu(pid);
            this.cpu = Math.round(cpu.getPercent() * 1000) / 10.0;

        } catch (SigarException x) {
        }
    }

    /**
     * The boundary is strict: a start exactly 86,400,000 ms ago already takes the month-and-day
     * form, and a start time ahead of the clock gives a negative gap and the short form.
     */
    private static String getStartTime(long time) {
        if (time == 0) {
            return "00:00";
        }

        long timeNow = System.currentTimeMillis();
        // started less than one day (in milliseconds) ago
        if ((timeNow - time) < 86400000L) {
            return SHORTF.format(new Date(time));
        } else {
            return LONGF.format(new Date(time));
        }
    }

    /**
     * Same minutes:seconds conversion as ProcessInfo: 59,999 ms truncates to 59 s and "0:59".
     */
    private static String getCpuTime(long total) {
        long t = total / 1000;
        return t / 60 + ":" + NF.format(t % 60);
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public long getStimel() {
        return stimel;
    }

    public void setStimel(long stimel) {
        this.stimel = stimel;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getRss() {
        return rss;
    }

    public void setRss(long rss) {
        this.rss = rss;
    }

    public long getShare() {
        return share;
    }

    public void setShare(long share) {
        this.share = share;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimel() {
        return timel;
    }

    public void setTimel(long timel) {
        this.timel = timel;
    }

    public double getCpu() {
        return cpu;
    }

    public void setCpu(double cpu) {
        this.cpu = cpu;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getSeverName() {
        return severName;
    }

    public void setSeverName(String severName) {
        this.severName = severName;
    }   

    public String getCommand_pid() {
        return command_pid;
    }

    public void setCommand_pid(String command_pid) {
        this.command_pid = command_pid;
    }
    
}
