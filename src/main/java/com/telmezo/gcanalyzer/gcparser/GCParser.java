/*
 * Base of the GC log line parsers. Each parser recognises one line form with a regular expression
 * and hands the matched groups to add_young_gc or add_full_gc, which turn them into metric values
 * in the shared GCStats: the pause, the heap sizes in MB and the allocation since the previous
 * collection. A size is a number group followed by its unit group (B, K, M or G); a pause is a
 * number group followed by its unit group ("secs" or "ms"). A timestamp group that did not match
 * gets a generated timestamp.
 */
package com.telmezo.gcanalyzer.gcparser;

import java.io.PrintStream;
import java.util.regex.Matcher;

public abstract class GCParser
{
    public GCParser(GCStats gcstats, boolean verbose)
    {
        _stats = gcstats;
        _debug = verbose ? System.err : null;
    }

    /**
     * Returns true when the line was recognised and recorded.
     */
    public abstract boolean parse(String filename, int line, String text);

    protected void save_match_state(String filename, int line, String text)
    {
        _filename = filename;
        _line = line;
        _text = text;
    }

    protected void add_young_gc(Matcher m, int tsGrp,
                                int ygUsedBeg, int ygUsedEnd, int ygCommitEnd,
                                int thUsedBeg, int thUsedEnd, int thCommitEnd,
                                int pauseGrp)
    {
        double time = timestamp(m, tsGrp);
        _stats.add(GCMetric.ygc_time, time, pause(m, pauseGrp));
        add_size(m, GCMetric.yg_used_beg, time, ygUsedBeg);
        add_size(m, GCMetric.yg_used_end, time, ygUsedEnd);
        add_size(m, GCMetric.yg_commit_end, time, ygCommitEnd);
        add_heap(m, time, thUsedBeg, thUsedEnd, thCommitEnd);
        debug("ygc", m, time, pauseGrp);
    }

    protected void add_full_gc(Matcher m, int tsGrp,
                               int thUsedBeg, int thUsedEnd, int thCommitEnd,
                               int pauseGrp)
    {
        double time = timestamp(m, tsGrp);
        _stats.add(GCMetric.fgc_time, time, pause(m, pauseGrp));
        add_heap(m, time, thUsedBeg, thUsedEnd, thCommitEnd);
        debug("fgc", m, time, pauseGrp);
    }

    /**
     * Total heap sizes, and the allocation since the previous collection: heap used now before the
     * collection less heap used after the previous one, and that per second of elapsed time.
     */
    private void add_heap(Matcher m, double time, int thUsedBeg, int thUsedEnd, int thCommitEnd)
    {
        double usedBeg = size(m, thUsedBeg);
        double usedEnd = size(m, thUsedEnd);
        _stats.add(GCMetric.th_used_beg, time, usedBeg);
        _stats.add(GCMetric.th_used_end, time, usedEnd);
        add_size(m, GCMetric.th_commit_end, time, thCommitEnd);

        double alloc = Math.max(0.0, usedBeg - _stats._prev_th_used_end);
        _stats.add(GCMetric.th_alloc, time, alloc);
        double elapsed = time - _stats._prev_time;
        if (elapsed > 0) {
            _stats.add(GCMetric.th_alloc_ela, time, alloc / elapsed);
        }
        _stats._prev_time = time;
        _stats._prev_th_used_end = usedEnd;
    }

    private void add_size(Matcher m, GCMetric metric, double time, int grp)
    {
        if (grp > 0 && m.group(grp) != null) {
            _stats.add(metric, time, size(m, grp));
        }
    }

    private double timestamp(Matcher m, int grp)
    {
        String ts = m.group(grp);
        return ts == null ? _stats.generated_timestamp() : Double.parseDouble(ts);
    }

    /**
     * Size in MB from the number group and the unit group after it.
     */
    protected static double size(Matcher m, int grp)
    {
        double value = Double.parseDouble(m.group(grp));
        char unit = m.group(grp + 1).charAt(0);
        switch (unit) {
        case 'B': return value / (1024 * 1024);
        case 'K': return value / 1024;
        case 'G': return value * 1024;
        default: return value;
        }
    }

    /**
     * Pause in seconds from the number group and the unit group after it.
     */
    protected static double pause(Matcher m, int grp)
    {
        double value = Double.parseDouble(m.group(grp));
        return "ms".equals(m.group(grp + 1)) ? value / 1000 : value;
    }

    private void debug(String kind, Matcher m, double time, int pauseGrp)
    {
        if (_debug == null)
            return;

        debug(_filename + ":" + _line + ": " + kind + " #" + _stats.count(
            kind.equals("ygc") ? GCMetric.ygc_time : GCMetric.fgc_time) + " at " + time);
        debug(m, pauseGrp, " pause");
        debug();
        debug(_text);
        debug();
    }

    protected void debug(String s)
    {
        if (_debug != null)
            _debug.print(s);
    }

    protected void debug()
    {
        if (_debug != null)
            _debug.println();
    }

    protected void debug(Matcher m, int grp, String label)
    {
        if (_debug != null)
            _debug.print(label + "=" + m.group(grp));
    }

    /**
     * Optional "12.345: " timestamp; the seconds are group 2 of the two groups.
     */
    protected static final String timestamp_re = "(([0-9]+\\.[0-9]+): *)?";

    /**
     * "0.0123 secs": the number and its unit, two groups.
     */
    protected static final String gc_time_secs_re = "([0-9]+\\.[0-9]+) (secs)";

    /**
     * "1024K->128K(2048K)": used before, used after and committed, each a number and a unit group.
     */
    protected static final String sizes_re =
        "([0-9]+)([BKMG])->([0-9]+)([BKMG]) ?\\(([0-9]+)([BKMG])\\)";

    /**
     * Any number of causes such as " (Allocation Failure)" or " (System.gc())", no group.
     */
    protected static final String causes_re = "(?: \\((?:[^()]|\\([^()]*\\))*\\))*";

    protected PrintStream _debug;
    protected GCStats _stats;
    private String _filename;
    private int _line;
    private String _text;
}
