/*
 * Reads this JVM's GC log: the start time of the JVM and the GC data parsed from its log file.
 */
package com.telmezo.gcanalyzer.service;

import com.telmezo.gcanalyzer.gcparser.GCDataStore;

public interface GCManager {

    /**
     * Start of this JVM in ms since the epoch.
     */
    public long getVmStart();

    /**
     * Null when the log cannot be read.
     */
    public GCDataStore getGCDataStore();
}
