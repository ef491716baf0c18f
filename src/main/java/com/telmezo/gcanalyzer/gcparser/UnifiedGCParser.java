/*
 * Recognises the pause lines of JDK 9+ unified GC logging (-Xlog:gc, and -Xloggc on those JDKs)
 * with the default uptime decoration, e.g.
 * "[0.139s][info][gc] GC(0) Pause Young (Normal) (G1 Evacuation Pause) 23M->3M(64M) 8.234ms" and
 * "[0.368s][info][gc] GC(45) Pause Full (System.gc()) 34M->19M(56M) 3.035ms".
 */
package com.telmezo.gcanalyzer.gcparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnifiedGCParser extends GCParser
{
    public UnifiedGCParser(GCStats gcstats, boolean verbose)
    {
        super(gcstats, verbose);
    }

    @Override
    public boolean parse(String filename, int line, String text)
    {
        Matcher m = _pattern.matcher(text);
        if (m.find()) {
            save_match_state(filename, line, text);
            if (m.group(kind_grp).equals("Young")) {
                add_young_gc(m, timestamp_grp, 0, 0, 0,
                             th_used_beg_grp, th_used_end_grp, th_commit_end_grp,
                             gc_time_grp);
            } else {
                add_full_gc(m, timestamp_grp,
                            th_used_beg_grp, th_used_end_grp, th_commit_end_grp,
                            gc_time_grp);
            }
            return true;
        }

        return false;
    }

    private static Pattern _pattern =
        Pattern.compile ("\\[([0-9]+\\.[0-9]+)s\\](?:\\[[^\\]]*\\])* GC\\([0-9]+\\) Pause (Young|Full)" +
                         causes_re + " +" + sizes_re + " +([0-9]+\\.[0-9]+)(ms)"
                         );
    private static final int timestamp_grp        = 1;
    private static final int kind_grp             = 2;
    private static final int th_used_beg_grp      = 3;
    private static final int th_used_end_grp      = 5;
    private static final int th_commit_end_grp    = 7;
    private static final int gc_time_grp          = 9;
}
