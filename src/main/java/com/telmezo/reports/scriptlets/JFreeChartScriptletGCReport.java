/*
 * Draws a time-series line chart of heap usage for each report group, with the series named from
 * the customField1Name parameter. Each group start creates a new series and collection.
 * afterGroupInit attaches the series, sets showGroup, message and ShowColumnHeader, and, when the
 * group's first row has a dt, builds the chart into the Chart variable. Each detail row reads dt
 * and heapUsed, adds a point to the current series and resets the range axis bounds, so the chart
 * already built reflects every point added after it.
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

public class JFreeChartScriptletGCReport extends JRDefaultScriptlet {

	JFreeChart chart = null;
	Timestamp ts = null;
	TimeSeries closing = null;
	JFreeChart chartCustomField2 = null;
	Timestamp tsCustomField2 = null;
	TimeSeries closingCustomField2 = null;
	TimeSeries closingCustomField3 = null;
	boolean flag = false;

	double tempdouble = 0.0;
	double maxdoublechart = 0.0;
	double mindoublechart = 0.0;
	double maxdoublechart2 = 0.0;
	double mindoublechart2 = 0.0;
	double maxdoublechart3 = 0.0;
	double mindoublechart3 = 0.0;
	/**
	 * Range axis of the chart built for the current group, or null when none was built;
	 * afterDetailEval writes its bounds on every row.
	 */
	ValueAxis valueAxis;
	ValueAxis valueAxis2;
	ValueAxis valueAxis3;

	String maxchart = "0";
	String maxchart2 = "0";
	String maxchart3 = "0";
	String minchart="0";
	String minchart2 = "0";
	String minchart3 = "0";
	/**
	 * Counts charted rows in the current group; only its zero test is used, to seed the minimum
	 * from the first row.
	 */
	int count = 0;
	String label = " ";
	TimeSeriesCollection datasetClose = null;

	public JFreeChartScriptletGCReport() {
	}


	public void beforeReportInit() throws JRScriptletException {
	}

	public void beforePageInit() throws JRScriptletException {
	}

	public void beforeColumnInit() throws JRScriptletException {
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
		datasetClose = new TimeSeriesCollection();
		count = 0;
		maxdoublechart = 0.0;
		mindoublechart = 0.0;
		valueAxis = null;
		// The name comes from a report parameter rather than a field, so every group's series
		// carries the same legend label.
		closing = new TimeSeries((String) getParameterValue("customField1Name"),
				Second.class);
	}

	public void afterGroupInit(String groupName) throws JRScriptletException {
		// Added before the chart is built, so the collection already holds the series the detail
		// rows will fill.
		datasetClose.addSeries(closing);
		if (getFieldValue("dt") == null)
			flag = false;
		else
			flag = true;
		Boolean allowGroupBy=(Boolean)getParameterValue("allowGroupBy");
		if (flag) {
			// showGroup is true only when the group has data and the allowGroupBy parameter is
			// true.
			if (allowGroupBy.equals(new Boolean(true)))
				setVariableValue("showGroup", new Boolean(true));
			else
				setVariableValue("showGroup", new Boolean(false));
		} else {
			setVariableValue("message",
					"No data is available for the specified criteria");
			setVariableValue("showGroup", new Boolean(false));
		}
		// Show the column header only when the group has data
		if (!flag) {
			setVariableValue("ShowColumnHeader", new Boolean(false));
		} else
			setVariableValue("ShowColumnHeader", new Boolean(true));

		if (flag) {
			datasetClose.setDomainIsPointsInTime(true);
			// Built with an empty series; because the plot keeps datasetClose, points added later
			// show up when the chart is drawn.
			JFreeChart chart = ChartFactory.createTimeSeriesChart(" ", "Time",
					" ", datasetClose, true, true, false);
			chart.setBackgroundPaint(Color.white);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			valueAxis = plot.getRangeAxis();
			plot.setDomainCrosshairVisible(true);
			plot.setRangeCrosshairVisible(true);
			XYItemRenderer r = plot.getRenderer();
			if (r instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
			}
			setVariableValue("Chart", new JCommonDrawableRenderer(chart));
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
		ts = (Timestamp) getFieldValue("dt");
		// Rows without dt add nothing and leave the axis untouched; a second row in the same
		// second replaces the earlier point.
		if (ts != null) {
			int date = ts.getDate();
			int month = ts.getMonth();
			int year = ts.getYear();
			int sec = ts.getSeconds();
			int min = ts.getMinutes();
			int day = ts.getDay();
			int hour = ts.getHours();

			// heapUsed goes through toString and parseDouble, so any field type whose text is
			// numeric works; a null field throws.
			tempdouble = Double.parseDouble(getFieldValue("heapUsed")
					.toString());
			if (count == 0) {
				mindoublechart = tempdouble;
			}
			maxdoublechart = Math.max(maxdoublechart, tempdouble);
			mindoublechart = Math.min(mindoublechart, tempdouble);

			// Timestamp months are zero-based and years count from 1900
			closing.addOrUpdate(new Second(sec, min, hour, date, month + 1,
					1900 + year), tempdouble);
			count++;

			// Auto range is turned off so the fixed bounds stay: heap values 120.0, 96.5 and 140.0
			// give an axis from 95.5 to 141.0.
			if (valueAxis != null) {
				valueAxis.setAutoRange(false);
				valueAxis.setLowerBound(mindoublechart - 1.0);
				valueAxis.setUpperBound(maxdoublechart + 1.0);
			}

		}
	}
}
