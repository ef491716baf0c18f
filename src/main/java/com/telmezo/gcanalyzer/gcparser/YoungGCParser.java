/*
 * Recognises young-collection lines of HotSpot logs up to JDK 8 that ParGCYoungGCParser does not:
 * the plain -verbose:gc form "1.5: [GC 3072K->1024K(4096K), 0.0125 secs]" (also what
 * GCLogController writes for IBM and JRockit logs), and the -XX:+PrintGCDetails forms with a cause
 * and a PSYoungGen, DefNew or ParNew part, e.g. "1.2: [GC (Allocation Failure) 1.2: [DefNew:
 * 1024K->128K(2048K), 0.0100 secs] 4096K->3200K(8192K), 0.0101 secs]".
 */
package com.telmezo.gcanalyzer.gcparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoungGCParser extends GCParser
{
    public YoungGCParser(GCStats gcstats, boolean verbose)
    {
        super(gcstats, verbose);
    }

    @Override
    public boolean parse(String filename, int line, String text)
    {
        Matcher m = _pattern.matcher(text);
        if (m.find()) {
            save_match_state(filename, line, text);
            add_young_gc(m, timestamp_grp,
                         yg_used_beg_grp, yg_used_end_grp, yg_commit_end_grp,
                         th_used_beg_grp, th_used_end_grp, th_commit_end_grp,
                         gc_time_grp);
            return true;
        }

        return false;
    }

    /**
     * The young generation part is optional, so its groups stay null on plain lines.
     */
    private static Pattern _pattern =
        Pattern.compile (timestamp_re + "\\[GC(?: pause)?" + causes_re +
                         "(?:--| \\(promotion failed\\))? *(?:--)?" +
                         "(?:(?:[0-9]+\\.[0-9]+: *)?\\[(?:PSYoungGen|DefNew|ParNew|ASParNew): +" +
                         sizes_re + "(?:, [0-9]+\\.[0-9]+ secs)?\\] )?" +
                         sizes_re + ", " + gc_time_secs_re + "\\]"
                         );
    private static final int timestamp_grp        = 2;
    private static final int yg_used_beg_grp      = 3;
    private static final int yg_used_end_grp      = 5;
    private static final int yg_commit_end_grp    = 7;
    private static final int th_used_beg_grp      = 9;
    private static final int th_used_end_grp      = 11;
    private static final int th_commit_end_grp    = 13;
    private static final int gc_time_grp          = 15;
}
