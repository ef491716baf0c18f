/*
 * Reads a whole log file and turns each line into an REMEntry: a bracketed start timestamp, then
 * space-separated fields. Each entry is stamped with the given log id and handed, along with its
 * URL, to the REMManager singleton for insertion.
 */
package com.telmezo.rem.parser;

import com.telmezo.rem.REMManager;
import com.telmezo.rem.domain.REMEntry;
import com.telmezo.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApacheLogParser {
    
    /**
     * The pattern starts with "[" so it matches a line's leading bracket; parse reads only the
     * date prefix and ignores the rest of the line.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);
    
    public void parse(File f, int logId) throws Exception {
        String contents = FileUtil.getContents(f.getAbsolutePath());
        
        for(String line : contents.split("\\r?\\n")) {
            
            REMEntry entry = new REMEntry();
            Date started = format.parse(line);
            entry.setStarted(started);
            // Skips past the closing "] " so the remaining tokens are, in order: remote IP, code,
            // data length, duration, URL, and an optional tag.
            line = line.substring(line.indexOf("] ") + 2);
            String ss[] = line.split(" ");
            entry.setRip(ss[0]);
            entry.setCode(ss[1]);
            entry.setDataLen(Integer.parseInt(ss[2]));
            // The raw duration is divided by 1000 with integer division, e.g. 2500999 becomes
            // 2500.
            entry.setDuration((int)(Long.parseLong(ss[3]) / 1000));
            String url = ss[4];
            // URL words are rejoined with spaces; only a final token starting with ":" becomes the
            // tag. For example, "/a b :home" gives URL "/a b" and tag "home".
            for(int i=5;i<ss.length;i++) {
                if(ss[i].startsWith(":") && i == ss.length - 1) {
                    entry.setTag(ss[i].substring(1));
                }else {
                    url += " " + ss[i];
                }
            }
            entry.setLogId(logId);
            REMManager.getInstance().insert(entry, url);
        }
    }
}
