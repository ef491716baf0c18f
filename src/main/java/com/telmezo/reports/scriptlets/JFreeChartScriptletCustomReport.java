/*
 * Builds a time-series line chart for each report group from rows that carry a dt timestamp and a
 * numeric value field. Each group start creates a fresh TimeSeries and collection. afterGroupInit
 * attaches the series, sets the showGroup and message variables, and, when the group has a dt,
 * creates the chart and stores it in the chart variable. Each detail row then adds a point to that
 * same series and adjusts the range axis, so the chart already handed to the report shows the data
 * added after it was built.
 */
package com.telmezo.reports.scriptlets;

import java.awt.Color;
import java.sql.Timestamp;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class JFreeChartScriptletCustomReport  extends JRDefaultScriptlet{

	JFreeChart chart = null;
	Timestamp ts = null;
	TimeSeries closing = null;
	boolean flag = false;

	double tempdouble = 0.0;
	double maxdoublechart = 0.0;
	double mindoublechart = 0.0;
	ValueAxis valueAxis;
	int count=0;
	String label=" ";	
	TimeSeriesCollection datasetClose=null;


	public JFreeChartScriptletCustomReport() {

	}
	public void beforeReportInit() throws JRScriptletException {
	}

	public void beforePageInit() throws JRScriptletException {
	}
	public void beforeColumnInit() throws JRScriptletException {
	}
	public void beforeGroupInit(String groupName) throws JRScriptletException {
		// Runs at each group start, so every group gets its own empty series, named from the
		// current row's customField.
		datasetClose = new TimeSeriesCollection();
		closing = new  TimeSeries((String)getFieldValue("customField"), Second.class);
		count = 0;
	}
	public void afterGroupInit(String groupName) throws JRScriptletException {
		datasetClose.addSeries(closing);
		// A null dt at group start is taken to mean the group has no rows to chart.
		if (getFieldValue("dt") == null)
			flag = false;
		else
			flag = true;
		Boolean allowGroupBy=(Boolean)getParameterValue("allowGroupBy");
		if (flag) {
			if (allowGroupBy.equals(new Boolean(true)))
				setVariableValue("showGroup", new Boolean(true));
			else
				setVariableValue("showGroup", new Boolean(false));
		} else {
			setVariableValue("message", "No data is available for the specified criteria");
			setVariableValue("showGroup", new Boolean(false));
		}
		if (flag )
		{
			datasetClose.setDomainIsPointsInTime(true);
			// The chart is created while the series is still empty; it keeps datasetClose, so
			// points added later in afterDetailEval appear in it.
			JFreeChart chart = ChartFactory.createTimeSeriesChart(" ", "Time", " ",datasetClose, true, true, false);
			chart.setBackgroundPaint(Color.white);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			// Kept in a field so afterDetailEval can set fixed bounds on this chart's range axis.
			valueAxis=plot.getRangeAxis();
			
			plot.setDomainCrosshairVisible(true);
			plot.setRangeCrosshairVisible(true);
			XYItemRenderer r = plot.getRenderer();
			if(r instanceof XYLineAndShapeRenderer)
			{
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
			}	
			setVariableValue("chart", new JCommonDrawableRenderer(chart));
		}
		
	}
	public void afterColumnInit() throws JRScriptletException {
	}
	public void afterPageInit() throws JRScriptletException {
	}
	public void afterReportInit() throws JRScriptletException {

	}

	public void beforeDetailEval() throws JRScriptletException {
		flag = true;
	}

	public void afterDetailEval() throws JRScriptletException {
		flag = true;
		ts = (Timestamp)getFieldValue("dt");
		// Rows without dt are skipped entirely; two rows in the same second keep only the later
		// value, because addOrUpdate keys the series by Second.
		if(ts!=null)
		{
			int date =ts.getDate();
			int month=ts.getMonth();
			int year=ts.getYear();
			int sec=ts.getSeconds();
			int min=ts.getMinutes();
			int day=ts.getDay();
			int hour=ts.getHours();
			tempdouble=Double.parseDouble(getFieldValue("value").toString());
			// count is reset at each group start, so the minimum and maximum are seeded from the
			// group's first row and the bounds span only this group's values.
			if(count==0)
			{
				mindoublechart=tempdouble;
				maxdoublechart=tempdouble;
			}	
			maxdoublechart=Math.max(maxdoublechart, tempdouble);
			mindoublechart= Math.min(mindoublechart,tempdouble);
			// Timestamp months are zero-based and years count from 1900
			closing.addOrUpdate(new Second(sec,min,hour,date,month+1,1900+year), tempdouble);
			count++;
			// Auto range is off so the bounds stay fixed with one unit of padding: values 9.0,
			// 12.5 and 15.0 give an axis from 8.0 to 16.0.
			valueAxis.setAutoRange(false);
			valueAxis.setLowerBound(mindoublechart-1.0);
			valueAxis.setUpperBound(maxdoublechart+1.0);

		}	
	}


}
