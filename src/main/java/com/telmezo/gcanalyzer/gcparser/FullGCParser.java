/*
 * Recognises full-collection lines of HotSpot logs up to JDK 8: the plain form
 * "1.5: [Full GC 3072K->1024K(4096K), 0.0125 secs]" and the -XX:+PrintGCDetails forms with a cause,
 * generation parts before the total heap and a PermGen or Metaspace part after it, e.g.
 * "[Full GC (Ergonomics) [PSYoungGen: ..] [ParOldGen: ..] 3200K->2900K(8192K), [Metaspace: ..], 0.0456 secs]".
 */
package com.telmezo.gcanalyzer.gcparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullGCParser extends GCParser
{
    public FullGCParser(GCStats gcstats, boolean verbose)
    {
        super(gcstats, verbose);
    }

    @Override
    public boolean parse(String filename, int line, String text)
    {
        Matcher m = _pattern.matcher(text);
        if (m.find()) {
            save_match_state(filename, line, text);
            add_full_gc(m, timestamp_grp,
                        th_used_beg_grp, th_used_end_grp, th_commit_end_grp,
                        gc_time_grp);
            return true;
        }

        return false;
    }

    private static Pattern _pattern =
        Pattern.compile (timestamp_re + "\\[Full GC" + causes_re + " *" +
                         "(?:(?:[0-9]+\\.[0-9]+: *)?\\[[^\\[\\]]*\\] *)*" +
                         sizes_re + "(?:,? \\[[^\\[\\]]*\\])*" + ", " +
                         gc_time_secs_re + "\\]"
                         );
    private static final int timestamp_grp        = 2;
    private static final int th_used_beg_grp      = 3;
    private static final int th_used_end_grp      = 5;
    private static final int th_commit_end_grp    = 7;
    private static final int gc_time_grp          = 9;
}
