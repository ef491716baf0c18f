/*
 * Running statistics of a GC log parse: the number of values of each metric, and the
 * state the parsers carry from one collection to the next (time and heap used at the end of the
 * previous collection, and the generated timestamps handed to lines that carry none).
 */
package com.telmezo.gcanalyzer.gcparser;

import java.util.EnumMap;
import java.util.Map;

public class GCStats
{
    /**
     * Records one value of a metric taken at the given time (seconds since JVM start).
     */
    public void add(GCMetric metric, double time, double value)
    {
        Integer n = _count.get(metric);
        _count.put(metric, n == null ? 1 : n + 1);
    }

    public int count(GCMetric metric)
    {
        Integer n = _count.get(metric);
        return n == null ? 0 : n;
    }

    /**
     * The next timestamp for a collection whose line has none: one second after the previous one.
     */
    double generated_timestamp()
    {
        return _ts_gen.next();
    }

    private Map<GCMetric, Integer> _count = new EnumMap<GCMetric, Integer>(GCMetric.class);
    private NumberIterator _ts_gen = new NumberIterator(0.0, 1.0);

    /**
     * Time (seconds) and total heap used (MB) at the end of the previous collection.
     */
    double _prev_time = 0.0;
    double _prev_th_used_end = 0.0;
}
