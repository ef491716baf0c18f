/*
 * Reads a GC log, from a file or a string, line by line and offers each line to the line parsers in
 * turn until one takes it. Bit 3 of the actions asks for the data to be kept (a GCDataStore with
 * every value); otherwise only running statistics (GCStats) are kept. Bit 0 prints each match.
 */
package com.telmezo.gcanalyzer.gcparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class GCParserDriver
{
    public static final int ACTION_VERBOSE = 0;
    public static final int ACTION_COLLECT_DATA = 3;

    public GCParserDriver(BitSet actions)
    {
        _stats = actions.get(ACTION_COLLECT_DATA) ? new GCDataStore() : new GCStats();
        boolean verbose = actions.get(ACTION_VERBOSE);
        _parsers.add(new ParGCYoungGCParser(_stats, verbose));
        _parsers.add(new YoungGCParser(_stats, verbose));
        _parsers.add(new FullGCParser(_stats, verbose));
        _parsers.add(new UnifiedGCParser(_stats, verbose));
    }

    public void parse(File file) throws IOException
    {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            int line = 0;
            String text;
            while ((text = reader.readLine()) != null) {
                parse_line(file.getPath(), ++line, text);
            }
        } finally {
            reader.close();
        }
    }

    /**
     * A null string is an empty log.
     */
    public void parseString(String log)
    {
        if (log == null)
            return;

        String[] lines = log.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            parse_line("-", i + 1, lines[i]);
        }
    }

    public GCStats gc_stats()
    {
        return _stats;
    }

    private void parse_line(String filename, int line, String text)
    {
        for (GCParser parser : _parsers) {
            if (parser.parse(filename, line, text))
                return;
        }
    }

    private GCStats _stats;
    private List<GCParser> _parsers = new ArrayList<GCParser>();
}
