/*
 * The series a GC log parse yields. Sizes are in MB and times in seconds since the JVM started:
 * ygc_time and fgc_time hold the pause of each young and full collection, yg_* the young
 * generation and th_* the total heap before (beg) and after (end) a collection and its committed
 * size (commit_end). th_alloc is the MB allocated between the end of the previous collection and
 * the start of this one, th_alloc_ela that amount per second of elapsed time.
 */
package com.telmezo.gcanalyzer.gcparser;

public enum GCMetric
{
    ygc_time,
    fgc_time,
    yg_used_beg,
    yg_used_end,
    yg_commit_end,
    th_used_beg,
    th_used_end,
    th_commit_end,
    th_alloc,
    th_alloc_ela
}
