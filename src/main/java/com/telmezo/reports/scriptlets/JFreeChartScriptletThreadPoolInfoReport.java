/*
 * Draws three time-series charts, one for each of the customField1, customField2 and customField3
 * columns, plotted against each row's dt timestamp during a JasperReports fill. beforeReportInit
 * creates three empty series named by parameters. afterReportInit builds a chart around each
 * series and stores it in the report variables, and afterDetailEval appends one point per series
 * for every row with a dt. Each chart keeps its own fixed range axis, padded by one unit around
 * that field's running minimum and maximum. flag, set in afterGroupInit and the detail hooks,
 * decides whether the charts and column header appear.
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

/**
 * <p>
 * Uses the beforeReportInit(), afterReportInit(), beforeDetailEval() and afterDetailEval() scriptlet methods
 * to draw dynamic charts of the three custom fields.
 * </p>
 */
public class JFreeChartScriptletThreadPoolInfoReport extends JRDefaultScriptlet {

	JFreeChart chart = null;
	Timestamp ts = null;
	/**
	 * Series for customField1, customField2 and customField3; the charts hold them, so points
	 * added later are still plotted.
	 */
	TimeSeries closing = null;
	JFreeChart chartCustomField2 = null;
	Timestamp tsCustomField2 = null;
	TimeSeries closingCustomField2 = null;
	TimeSeries closingCustomField3 = null;
	/**
	 * True when data was seen: afterGroupInit sets it from whether dt is null, and the detail
	 * hooks set it true.
	 */
	boolean flag = false;

	double tempdouble = 0.0;
	/**
	 * Running bounds per chart. The maximums start at 0.0 and never drop below it, while the
	 * minimums are seeded from the first row.
	 */
	double maxdoublechart = 0.0, mindoublechart = 0.0;
	double maxdoublechart2 = 0.0, mindoublechart2 = 0.0;
	double maxdoublechart3 = 0.0, mindoublechart3 = 0.0;
	/**
	 * Range axes of the three charts. afterReportInit assigns them, and afterDetailEval needs them
	 * to be non-null.
	 */
	ValueAxis valueAxis, valueAxis2, valueAxis3;
	String maxchart = "0";
	String maxchart2 = "0";
	String maxchart3 = "0";
	String minchart = "0";
	String minchart2 = "0";
	String minchart3 = "0";
	/**
	 * Number of rows with a non-null dt already processed; zero marks the first such row.
	 */
	int count = 0;

	public void beforeReportInit() throws JRScriptletException {
		// Each series' name, and so its legend label, comes from its own parameter. Second.class
		// gives one-second periods.
		closing = new TimeSeries((String) getParameterValue("customField1Name"),
				Second.class);
		closingCustomField2 = new TimeSeries((String) getParameterValue("customField2Name"),
				Second.class);
		closingCustomField3 = new TimeSeries((String) getParameterValue("customField3Name"),
				Second.class);
	}

	public void beforePageInit() throws JRScriptletException {
	}

	public void beforeColumnInit() throws JRScriptletException {
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
	}

	public void afterGroupInit(String groupName) throws JRScriptletException {
		// The group counts as empty when its first row's dt is null.
		if (getFieldValue("dt") == null) {
			flag = false;
		} else {
			flag = true;
		}
		// When dt is present, a null allowGroupBy makes the equals call below throw
		// NullPointerException.
		Boolean allowGroupBy = (Boolean) getParameterValue("allowGroupBy");
		if (flag) {
			// showGroup is true only when data exists and allowGroupBy is true.
			if (allowGroupBy.equals(new Boolean(true))) {
				setVariableValue("showGroup", new Boolean(true));
			} else {
				setVariableValue("showGroup", new Boolean(false));
			}
		} else {
			setVariableValue("message", "No data is available for the specified criteria");
			setVariableValue("showGroup", new Boolean(false));
		}
	}

	public void afterColumnInit() throws JRScriptletException {
	}

	public void afterPageInit() throws JRScriptletException {
	}

	public void afterReportInit() throws JRScriptletException {
		if (!flag) {
			setVariableValue("ShowColumnHeader", new Boolean(false));
		} else {
			setVariableValue("ShowColumnHeader", new Boolean(true));
		}
		// When flag is false no chart is built and valueAxis, valueAxis2 and valueAxis3 stay null.
		if (flag) {
			TimeSeriesCollection datasetClose = new TimeSeriesCollection();
			datasetClose.addSeries(closing);
			datasetClose.setDomainIsPointsInTime(true);
			// Arguments are a blank title, a "Time" domain label, a blank value label, a legend,
			// tooltips and no URLs.
			JFreeChart chart = ChartFactory.createTimeSeriesChart(" ", "Time",
					" ", datasetClose, true, true, false);

			chart.setBackgroundPaint(Color.white);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			// The axis is kept so afterDetailEval can reset its bounds on every row.
			valueAxis = plot.getRangeAxis();
			plot.setDomainCrosshairVisible(true);
			plot.setRangeCrosshairVisible(true);
			

			XYItemRenderer r = plot.getRenderer();
			if (r instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
			}
			// The report variables are offset from the field numbers: Chart holds customField1,
			// Chart1 holds customField2 and Chart2 holds customField3.
			setVariableValue("Chart", new JCommonDrawableRenderer(chart));
			

			TimeSeriesCollection datasetCloseCustomField2 = new TimeSeriesCollection();
			datasetCloseCustomField2.addSeries(closingCustomField2);
			JFreeChart chartCustomField2 = ChartFactory
					.createTimeSeriesChart(" ", "Time", " ",
							datasetCloseCustomField2, true, true, false);

			chartCustomField2.setBackgroundPaint(Color.white);
			XYPlot plot2 = (XYPlot) chartCustomField2.getPlot();
			plot2.setBackgroundPaint(Color.lightGray);
			plot2.setDomainGridlinePaint(Color.white);
			plot2.setRangeGridlinePaint(Color.white);
			valueAxis2 = plot2.getRangeAxis();
			plot2.setDomainCrosshairVisible(true);
			plot2.setRangeCrosshairVisible(true);
			
			XYItemRenderer r2 = plot2.getRenderer();
			if (r2 instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer2 = (XYLineAndShapeRenderer) r2;
			}
			setVariableValue("Chart1", new JCommonDrawableRenderer(
					chartCustomField2));

			TimeSeriesCollection datasetCloseCustomField3 = new TimeSeriesCollection();
			datasetCloseCustomField3.addSeries(closingCustomField3);
			JFreeChart chartCustomField3 = ChartFactory
					.createTimeSeriesChart(" ", "Time", " ",
							datasetCloseCustomField3, true, true, false);

			chartCustomField3.setBackgroundPaint(Color.white);
			XYPlot plot3 = (XYPlot) chartCustomField3.getPlot();
			plot3.setBackgroundPaint(Color.lightGray);
			plot3.setDomainGridlinePaint(Color.white);
			plot3.setRangeGridlinePaint(Color.white);
			valueAxis3 = plot3.getRangeAxis();
			plot3.setDomainCrosshairVisible(true);
			plot3.setRangeCrosshairVisible(true);
			
			XYItemRenderer r3 = plot3.getRenderer();
			if (r3 instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer3 = (XYLineAndShapeRenderer) r3;
			}
			setVariableValue("Chart2", new JCommonDrawableRenderer(
					chartCustomField3));
		}
	}

	public void beforeDetailEval() throws JRScriptletException {
		flag = true;
	}

	public void afterDetailEval() throws JRScriptletException {
		flag = true;
		int date;
		int month;
		int year;
		int sec;
		int min;
		int dow;
		int hour;

		// Rows with a null dt add no points and leave every axis untouched.
		ts = (Timestamp) (getFieldValue("dt"));
		if (ts != null) {
			date = ts.getDate();
			month = ts.getMonth();
			year = ts.getYear();
			sec = ts.getSeconds();
			min = ts.getMinutes();
			dow = ts.getDay();
			hour = ts.getHours();
			// the first row seeds the minimums so they are not stuck at zero
			tempdouble = Double.parseDouble(getFieldValue("customField1").toString());
			if(count==0){
				mindoublechart = tempdouble;
			} 
			maxdoublechart = Math.max(maxdoublechart, tempdouble);
			mindoublechart = Math.min(mindoublechart, tempdouble);
			// Second wants months 1 to 12 and a full year, so the zero-based Timestamp month gets
			// 1 added and getYear(), counted from 1900, gets 1900 added. addOrUpdate overwrites a
			// value already held for the same second.
			closing.addOrUpdate(new Second(sec, min, hour, date, month + 1,	1900 + year), tempdouble);

			tempdouble = Double.parseDouble(getFieldValue("customField2").toString());
			if(count==0){
				mindoublechart2 = tempdouble;
			} 
			maxdoublechart2 = Math.max(maxdoublechart2, tempdouble);
			mindoublechart2 = Math.min(mindoublechart2, tempdouble);
			closingCustomField2.addOrUpdate(new Second(sec, min, hour, date,
					month + 1, 1900 + year), tempdouble);

			tempdouble = Double.parseDouble(getFieldValue("customField3").toString());
			if(count==0){
				mindoublechart3 = tempdouble;
			} 
			maxdoublechart3 = Math.max(maxdoublechart3, tempdouble);
			mindoublechart3 = Math.min(mindoublechart3, tempdouble);
			closingCustomField3.addOrUpdate(new Second(sec, min, hour, date,
					month + 1, 1900 + year), tempdouble);
			
			// The count rises only after all three fields are read, so the seeding above applies
			// to all three minimums on the first dated row alone.
			count++;	
			valueAxis.setAutoRange(false);
			// Worked example: for customField1 values 5, 3 and 9, the minimum is seeded at 5 and
			// falls to 3, and the maximum reaches 9, so this axis spans 2 to 10.
			valueAxis.setLowerBound(mindoublechart - 1) ;
			valueAxis.setUpperBound(maxdoublechart + 1) ;
			
			valueAxis2.setAutoRange(false);
			valueAxis2.setLowerBound(mindoublechart2 - 1) ;
			valueAxis2.setUpperBound(maxdoublechart2 + 1) ;
			
			valueAxis3.setAutoRange(false);
			valueAxis3.setLowerBound(mindoublechart3 - 1) ;
			valueAxis3.setUpperBound(maxdoublechart3 + 1) ;
		}
	}
}
