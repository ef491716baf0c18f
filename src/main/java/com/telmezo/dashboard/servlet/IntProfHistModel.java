/*
 * Holds the partial results of a profile history request in public mutable fields: per-key data
 * and error maps, percentile maps, chart series keyed by long, and boolean flags that record which
 * part has been filled.
 */
package com.telmezo.dashboard.servlet;

import java.util.HashMap;
import java.util.Map;

public class IntProfHistModel
{
	public boolean isPercentileDone = false;
	public boolean isDataDone = false;
	public boolean isErrorsDone = false;
	public boolean isTotalCountDone = false;

	public long totalCount = 0;
	public Map<String, Map<String, String>> dataMap = new HashMap<String, Map<String, String>>();
	public Map<String, Map<String, Integer>> errorMap = new HashMap<String, Map<String, Integer>>();
	/**
	 * Each map holds the percentile level in its name, keyed by string.
	 */
	public Map<String, Integer> map95 = new HashMap<String, Integer>();
	public Map<String, Integer> map75 = new HashMap<String, Integer>();
	public Map<String, Integer> map50 = new HashMap<String, Integer>();
	public Map<String, Integer> map25 = new HashMap<String, Integer>();
	public Map<String, Integer> map5 = new HashMap<String, Integer>();

	public boolean isChartDataDone = false;
	public boolean isChartErrorsDone = false;
	
	public Map<Long , String> chartDataMap = new HashMap<Long, String>();
	
	public Map<Long , Integer> chartErrorMap = new HashMap<Long, Integer>();
}
