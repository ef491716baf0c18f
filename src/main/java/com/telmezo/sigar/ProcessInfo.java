/*
 * Takes a snapshot of one process through a SigarProxy and renders it as a single XML-style <p>
 * element. The constructor runs each native query (owner, times, memory, state, description, CPU
 * share) in its own try block, so one failing query only leaves its own attributes at a fallback
 * ("???", "?" or zero) while the rest still fill in. The static helpers turn raw millisecond
 * values into short display strings, and toString emits both the formatted and the raw numeric
 * forms.
 */
package com.telmezo.sigar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcCredName;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.ProcTime;
import org.hyperic.sigar.ProcUtil;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;

class ProcessInfo {

    private static SimpleDateFormat LONGF = new SimpleDateFormat("MMM, dd");
    private static SimpleDateFormat SHORTF = new SimpleDateFormat("HH:mm");
    private static NumberFormat NF = new DecimalFormat("#00");
    /**
     * Divisor for turning byte counts into whole megabytes; integer division truncates, so
     * 1,572,864 bytes becomes 1.
     */
    private static int MEGA = 1024 * 1024;

    private long    pid;
    private String  user;
    private String  stime;
    private long    stimel;
    private long    size;
    private long    rss;
    private long    share;
    private String  state;
    private String  time;
    private long    timel;
    private double  cpu;
    private String  command;

    public ProcessInfo(SigarProxy sigar, long pid) {

        this.pid = pid;
        String unknown = "???";

        // local vars
        ProcTime    time = null;

        try {
            ProcCredName cred = sigar.getProcCredName(pid);
            user = cred.getUser();
        } catch (SigarException ex) {
            user = unknown;
        }

        try {
            // The ProcTime is kept in a local so the CPU-time step below can reuse it; if this
            // call fails it stays null, and time becomes "???" while timel stays 0.
            time = sigar.getProcTime(pid);
            stimel = time.getStartTime();
            stime = getStartTime(time.getStartTime());
        } catch (SigarException ex) {
            stime = unknown;
        }

        // On failure size, rss and share keep their default 0, which cannot be told apart from a
        // real zero reading.
        try {
            ProcMem mem = sigar.getProcMem(pid);
            size    = mem.getSize()/MEGA;
            rss     = mem.getResident()/MEGA;
            share   = mem.getShare()/MEGA;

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

        } catch (SigarException ex) {
            command = unknown;
        }

        try {
            ProcCpu cpu = sigar.getProcCpu(pid);
            // Scales the percent by 100 and keeps one decimal: 0.12345 gives 123.45, rounds to
            // 123, then 12.3; on failure cpu stays 0.0.
            this.cpu = Math.round(cpu.getPercent()*1000)/10.0;

        } catch (SigarException x) {
        }
    }

    /**
     * Zero maps to "00:00"; a start under 24 hours ago shows the clock time, and anything older
     * shows the month abbreviation and day.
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
     * Turns milliseconds into minutes:seconds with two-digit seconds, e.g. 125,400 ms gives 125 s
     * and "2:05"; minutes never roll into hours, so 3,725,000 ms gives "62:05".
     */
    private static String getCpuTime(long total) {
        long t = total / 1000;
        return t / 60 + ":" + NF.format(t % 60);
    }

    @Override
    public String toString() {
        // Attributes prefixed with N carry raw numbers; only command and user are XML-escaped
        // because they are the free-text values.
        return
            ("<p command=\"" + StringEscapeUtils.escapeXml(command) +"\"" +
            " Ncpu=\"" + cpu + "\"" +
            " pid=\"" + pid + "\"" +
            " Nrss=\"" + rss + "\"" +
            " Nshare=\"" + share + "\"" +
            " Nsize=\"" + size + "\"" +
            " state=\"" + state + "\"" +
            " stime=\"" + stime + "\"" +
            " Nstimel=\"" + stimel + "\"" +
            " time=\"" + time + "\"" +
            " Ntimel=\"" + timel + "\"" +
            " user=\"" + StringEscapeUtils.escapeXml(user) + "\"" +
            " />");
    }
}
