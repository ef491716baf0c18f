/*
 * Maps the three tuning type labels to the index strings "1", "2" and "3", and maps those indexes
 * to the Jasper report file names for session comparison, cumulative results and per-session
 * reports. getTuningType gives the labels, getTuningTypeIndex turns a label into its index, and
 * each file name getter turns that index into a file name. The getters return null for a null
 * index or any other index. It also formats millisecond durations as text. No state is kept, so
 * instances are interchangeable.
 */
package com.telmezo.reports.utils;

import java.util.ArrayList;

public class TuningUtils {
	
	
	//Tuning report related funcations--------------------------start----------------------------------
	
	public String getTuneSessionComparisonJasperReportFileName(String testType){
		String jasperFIleName = null;
		if(testType!=null && testType.equalsIgnoreCase("1")){
			jasperFIleName = "tune_session_comparison_JVMTuning_report.jasper";
		}
		if(testType!=null && testType.equalsIgnoreCase("2")){
			jasperFIleName = "tune_session_comparison_ThreadTuning_report.jasper";
		}
		if(testType!=null && testType.equalsIgnoreCase("3")){
			jasperFIleName = "tune_session_comparison_JDBCPoolTuning_report.jasper";
		}
		return jasperFIleName;
	}
	
	public String getTuneTypeBaseJasperReportFileName(String testType){
		String jasperFIleName = null;
		if(testType!=null && testType.equalsIgnoreCase("1")){
			jasperFIleName = "tune_JVMCumulativeTuningResults_report.jasper";
		}
		if(testType!=null && testType.equalsIgnoreCase("2")){
			jasperFIleName = "tune_ThreadCumulativeTuningResults_report.jasper";
		}
		if(testType!=null && testType.equalsIgnoreCase("3")){
			jasperFIleName = "tune_JDBCPoolCumulativeTuningResults_report.jasper";
		}
		return jasperFIleName;
	}
	
	public String getEachTuningBaseJasperReportFileName(String testType){
		String jasperFIleName = null;
		if(testType!=null && testType.equalsIgnoreCase("1")){
			jasperFIleName = "TuningReportForEachSessionJVMTuning.jasper";
		}
		if(testType!=null && testType.equalsIgnoreCase("2")){
			jasperFIleName = "TuningReportForEachSessionThreadTuning.jasper";
		}
		if(testType!=null && testType.equalsIgnoreCase("3")){
			jasperFIleName = "TuningReportForEachSessionJDBCPoolTuning.jasper";
		}
		return jasperFIleName;
	
	}
	
	/**
	 * Labels must match exactly, case included; any other label yields "0", which every file name
	 * getter maps to null, and a null label throws NullPointerException.
	 */
	public String getTuningTypeIndex(String tuneType) {
		String testType = "0";
		if(tuneType.equals("JVM Tuning")){
			testType = "1";
		}

		if(tuneType.equals("Threads Tuning")){
			testType = "2";
		}else if(tuneType.equals("ConnectionPool Tuning")){
			testType = "3";
		}
		return testType;

	}
	
	/**
	 * Labels come in index order, so position i holds the label whose index is i + 1.
	 */
	public ArrayList getTuningType(){
		ArrayList TuneTypeList = new ArrayList();
		TuneTypeList.add("JVM Tuning");
		TuneTypeList.add("Threads Tuning");
		TuneTypeList.add("ConnectionPool Tuning");
		return TuneTypeList;
	}
	
/**
 * Same breakdown as in IntelliTraceUtils: 3725000 gives 1 h, then 2 m from 125000, then 5 s from
 * 5000, so "1 h 2 m 5 s 0 ms".
 */
public String getTime(long millis) {
	long delta;
	StringBuilder text = new StringBuilder();
	if (millis >= 3600000) {
		delta = millis/3600000;
		millis = millis%3600000;
		text.append(delta).append(" h ");
	}
	if (millis >= 60000)
	{
		delta = millis/60000;
		millis = millis%60000;
		text.append(delta).append(" m ");
	}
	if (millis >= 1000)
	{
		delta = millis/1000;
		millis = millis%1000;
		text.append(delta).append(" s ");
	}
	text.append(millis).append(" ms");
	return text.toString();
}
	
	public String calculateUptime(long time)
	{

		// Milliseconds are truncated to whole seconds, so 1999 counts as 1 sec.
		long timeInSeconds = time / 1000;
		int days = 0;

		int hours = 0;

		int minutes = 0;

		int seconds = 0;

		StringBuilder builder = null;

		days = (int) timeInSeconds / (24 * 60 * 60);

		timeInSeconds -= days * 24 * 60 * 60;

		hours = (int) timeInSeconds / (60 * 60);

		timeInSeconds -= hours * 60 * 60;

		minutes = (int) timeInSeconds / 60;

		timeInSeconds -= minutes * 60;

		seconds = (int) timeInSeconds;

		builder = new StringBuilder();

		// Leading zero units are dropped, but once a larger unit prints every smaller one follows:
		// 3600000 ms gives "1 hour(s) 0 min(s) 0 sec(s)".
		if (days > 0)
		{
			builder.append(days).append(" day(s) ");
		}

		if (days > 0 || hours > 0)
		{
			builder.append(hours).append(" hour(s) ");
		}

		if (days > 0 || hours > 0 || minutes > 0)
		{
			builder.append(minutes).append(" min(s) ");
		}

		builder.append(seconds).append(" sec(s)");

		return builder.toString();

	}
	
	//Tuning report related funcations--------------------------end----------------------------------
	
	
	
	public TuningUtils(){
		
	}
	public static void main(String[] args) {
	}
	
}
