/*
 * Recognises one young-collection line format (PSYoungGen) in a GC log and records it. parse
 * applies the compiled pattern to each line. On a match it saves the match location and passes the
 * matcher to add_young_gc, inherited from GCParser. Along with it go the group numbers for
 * young-generation sizes, total-heap sizes and pause time. The boolean result says whether the
 * line was consumed.
 */
package com.telmezo.gcanalyzer.gcparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParGCYoungGCParser extends GCParser
{
    public ParGCYoungGCParser(GCStats gcstats, boolean verbose)
    {
        super(gcstats, verbose);
    }

    @Override
    public boolean parse(String filename, int line, String text)
    {
        Matcher m = _pattern.matcher(text);
        // find searches anywhere in the text, so leading characters before the timestamp do not
        // stop a match.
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
     * Prints nothing when _debug is null.
     */
    private void debug(String tag, Matcher m)
    {
        if (_debug == null)
            return;

        debug(tag);
        debug();
        
        // Young generation space definition
        debug(m, yg_used_beg_grp,    "yub");
        debug(m, yg_used_end_grp,    " yue");
        debug(m, yg_commit_end_grp,  " yco");
        debug();

        // Total heap space definition
        debug(m, th_used_beg_grp,    "tub");
        debug(m, th_used_end_grp,    " tue");
        debug(m, th_commit_end_grp,  " tco");
        debug();
    }

    /**
     * Matches a middle section like "[GC [PSYoungGen: 1024K->128K(2048K)] 4096K->3200K(8192K), ",
     * optionally with "--" or " (promotion failed)" after "GC". Each size is a number group
     * followed by a K/M unit group.
     */
    private static Pattern _pattern =
        Pattern.compile (timestamp_re + "\\[GC" +
                         "(--| \\(promotion failed\\))? " +
                         "\\[" + "PSYoungGen" + ": +" +
                         "([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\)" +
                         "\\] " +
                         "([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\)" + ", " +
                         gc_time_secs_re + "\\]"
                         );
    /**
     * These numbers must follow the group order in _pattern: the optional marker takes group 3 and
     * units take the odd groups 5 to 15. Adding a capturing group earlier in the pattern shifts
     * every later number.
     */
    private static final int timestamp_grp        = 2;
    private static final int yg_used_beg_grp      = 4;
    private static final int yg_used_end_grp      = 6;
    private static final int yg_commit_end_grp    = 8;
    private static final int th_used_beg_grp      = 10;
    private static final int th_used_end_grp      = 12;
    private static final int th_commit_end_grp    = 14;
    private static final int gc_time_grp          = 16;
}
