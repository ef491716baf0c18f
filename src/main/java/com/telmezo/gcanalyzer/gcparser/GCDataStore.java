/*
 * GC statistics that also keep every value: for each metric the list of values and the list of
 * the times they were taken, paired by index. vmStart is the JVM start (ms since the epoch) that the
 * times are relative to; the owner sets it.
 */
package com.telmezo.gcanalyzer.gcparser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class GCDataStore extends GCStats
{
    public long vmStart;

    @Override
    public void add(GCMetric metric, double time, double value)
    {
        super.add(metric, time, value);
        data(metric).add(value);
        time(metric).add(time);
    }

    /**
     * Never null: a metric with no values has an empty list.
     */
    public ArrayList<Double> data(GCMetric metric)
    {
        return list(_data, metric);
    }

    public ArrayList<Double> time(GCMetric metric)
    {
        return list(_time, metric);
    }

    private static ArrayList<Double> list(Map<GCMetric, ArrayList<Double>> map, GCMetric metric)
    {
        ArrayList<Double> list = map.get(metric);
        if (list == null) {
            list = new ArrayList<Double>();
            map.put(metric, list);
        }
        return list;
    }

    private Map<GCMetric, ArrayList<Double>> _data = new EnumMap<GCMetric, ArrayList<Double>>(GCMetric.class);
    private Map<GCMetric, ArrayList<Double>> _time = new EnumMap<GCMetric, ArrayList<Double>>(GCMetric.class);
}
