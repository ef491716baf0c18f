/*
 * Plots the measurement named by the chart_type parameter as two time-series charts during a
 * JasperReports fill. One chart uses each row's minSessionIdDt and minChartTypeValue, the other
 * its maxSessionIdDt and maxChartTypeValue. beforeReportInit creates the two empty series,
 * afterReportInit builds the charts around them and stores them in the BeforeTuneingChart and
 * AfterTuneingChart variables, and afterDetailEval adds one point per series for each row. Both
 * range axes get one shared fixed span, taken from the running minimum and maximum of every value
 * in either series.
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
 * to draw dynamic before and after tuning charts.
 * </p>
 */
public class JFreeChartScriptletSessionComparisonTuningReport extends JRDefaultScriptlet {

	JFreeChart BeforeTuneingChart = null;
	JFreeChart AfterTuneingChart = null;
	/**
	 * Hold the current row's two timestamps; every afterDetailEval overwrites them.
	 */
	Timestamp tsBeforeTuning = null;
	Timestamp tsAfterTuning = null;
	TimeSeries timeSeriesBeforeTuning = null;
	TimeSeries timeSeriesAfterTuning = null;
	/**
	 * Gates chart building and the column header: afterPageInit sets it false when both timestamp
	 * fields are null, and the detail hooks set it true.
	 */
	boolean flag = false;

	/**
	 * The value parsed most recently; it is reused for both series within one row.
	 */
	double tempdouble = 0.0;
	/**
	 * Running maximum over both series; starting at 0.0, it never drops below zero.
	 */
	double maxdouble = 0.0;
	double doubleAfter = 0.0;
	double maxdoubleY = 0.0;
	long maxlongY = 0;
	/**
	 * Range axes of the before and after charts. They are assigned only in afterReportInit's
	 * charting branch and are rebounded on every detail row.
	 */
	ValueAxis valueAxis, valueAxis2;
	String minValue = "0";
	String maxValue = "0";
	/**
	 * Running minimum over both series; starting at 0.0, it never rises above zero.
	 */
	double mindouble = 0.0;

	public void beforeReportInit() throws JRScriptletException {
		// Both series take their name, and so their legend label, from chart_type. Second.class
		// gives each point a one-second period.
		timeSeriesBeforeTuning = new TimeSeries((String) getParameterValue("chart_type"), Second.class);
		timeSeriesAfterTuning = new TimeSeries((String) getParameterValue("chart_type"), Second.class);
	}	
	

	public void beforePageInit() throws JRScriptletException {
	}

	public void beforeColumnInit() throws JRScriptletException {
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
	}

	public void afterGroupInit(String groupName) throws JRScriptletException {
	}

	public void afterColumnInit() throws JRScriptletException {
	}

    public void afterPageInit() throws JRScriptletException { 
        // Only the case where both timestamps are null counts as no data; a row with just one of
        // them still sets flag true.
        if (getFieldValue("minSessionIdDt")==null && getFieldValue("maxSessionIdDt")==null) {
            flag =false;
            setVariableValue("message", "No data is available for the specified criteria.");
        } else {
            flag = true;        
        }
    }

	public void afterReportInit() throws JRScriptletException {
		if (!flag) {
			setVariableValue("ShowColumnHeader", new Boolean(false));
		} else {
			setVariableValue("ShowColumnHeader", new Boolean(true));
		}		
		// When flag is false no chart is built, valueAxis and valueAxis2 stay null and the two
		// chart variables are never set.
		if (flag) {
			TimeSeriesCollection datasetBeforeClosing = new TimeSeriesCollection();
			datasetBeforeClosing.addSeries(timeSeriesBeforeTuning);
			// Arguments are a blank title, a "Time" domain label, a blank value label, a legend,
			// tooltips and no URLs.
			BeforeTuneingChart = ChartFactory.createTimeSeriesChart(
					" ",
					"Time", " ", datasetBeforeClosing, true, true, false);
			TimeSeriesCollection datasetAfterClosing = new TimeSeriesCollection();
			datasetAfterClosing.addSeries(timeSeriesAfterTuning);
			AfterTuneingChart = ChartFactory.createTimeSeriesChart(
					" ",
					"Time", " ", datasetAfterClosing, true, true, false);

			BeforeTuneingChart.setBackgroundPaint(Color.white);
			XYPlot plot = (XYPlot) BeforeTuneingChart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			// The axis is kept so afterDetailEval can reset its bounds as rows arrive.
			valueAxis = plot.getRangeAxis();
			
			plot.setDomainCrosshairVisible(true);
			plot.setRangeCrosshairVisible(true);

			XYItemRenderer r = plot.getRenderer();
			if (r instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
			}

			AfterTuneingChart.setBackgroundPaint(Color.white);
			XYPlot plot2 = (XYPlot) AfterTuneingChart.getPlot();
			plot2.setBackgroundPaint(Color.lightGray);
			plot2.setDomainGridlinePaint(Color.white);
			plot2.setRangeGridlinePaint(Color.white);
			valueAxis2 = plot2.getRangeAxis();			
			plot2.setDomainCrosshairVisible(true);
			plot2.setRangeCrosshairVisible(true);

			XYItemRenderer r2 = plot2.getRenderer();
			if (r2 instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r2;
			}

			setVariableValue("BeforeTuneingChart", new JCommonDrawableRenderer(
					BeforeTuneingChart));
			setVariableValue("AfterTuneingChart", new JCommonDrawableRenderer(
					AfterTuneingChart));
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
		boolean flag_tsBeforeTuning = false;
        boolean flag_tsAfterTuning = false;
      
        // A field value of any type other than Timestamp makes this cast throw ClassCastException.
        tsBeforeTuning = (Timestamp)(getFieldValue("minSessionIdDt"));
        if(tsBeforeTuning != null){
          flag_tsBeforeTuning = true;
        }
        tsAfterTuning = (Timestamp)(getFieldValue("maxSessionIdDt"));
        if(tsAfterTuning != null){
          flag_tsAfterTuning = true;
        }
        if (tsBeforeTuning != null && flag_tsBeforeTuning == true && flag_tsBeforeTuning == true){
          date = tsBeforeTuning.getDate();
          month = tsBeforeTuning.getMonth();
          year = tsBeforeTuning.getYear();
          sec = tsBeforeTuning.getSeconds();
          min = tsBeforeTuning.getMinutes();
          dow = tsBeforeTuning.getDay();
          hour = tsBeforeTuning.getHours();
          // Parsing the text form accepts any numeric field type. A null value throws
          // NullPointerException, and non-numeric text throws NumberFormatException.
          tempdouble = Double.parseDouble(getFieldValue("minChartTypeValue").toString());		                   		  
          maxdouble = Math.max(maxdouble, tempdouble);
          mindouble = Math.min(mindouble, tempdouble);
		  // Second expects months 1 to 12 and a full year, but Timestamp gives a zero-based month
		  // and years since 1900, so month 0 becomes 1. addOrUpdate replaces a value already held
		  // for that second, so the later of two rows in one second wins; both still count toward
		  // maxdouble and mindouble.
		  timeSeriesBeforeTuning.addOrUpdate(new Second(sec, min, hour, date,month+1, 1900+year ),tempdouble ); 
        }
        
        // A point is added whenever tsAfterTuning is non-null.
        if (tsAfterTuning != null && flag_tsAfterTuning == true && flag_tsAfterTuning == true){
          date = tsAfterTuning.getDate();
          month = tsAfterTuning.getMonth();
          year = tsAfterTuning.getYear();
          sec = tsAfterTuning.getSeconds();
          min = tsAfterTuning.getMinutes();
          dow = tsAfterTuning.getDay();
          hour = tsAfterTuning.getHours();
          tempdouble = Double.parseDouble(getFieldValue("maxChartTypeValue").toString());
          maxdouble = Math.max(maxdouble, tempdouble);
          mindouble = Math.min(mindouble, tempdouble);
  		  timeSeriesAfterTuning.addOrUpdate(new Second(sec, min, hour, date,month+1, 1900+year ),tempdouble ); 
        }
        
		// Double.toString output parses back to exactly the same double, so the bounds below equal
		// mindouble and maxdouble.
		maxValue = maxdouble + "";
		minValue = mindouble + "";
		
		// both charts share one fixed range, padded by one unit on each side
		valueAxis.setAutoRange(false);
		// Worked example: for values 4, 7 and 5, mindouble stays 0 and maxdouble reaches 7, so
		// both axes span -1 to 8. Each row may widen the span; the bounds set on the last row are
		// the ones that stand.
		valueAxis.setLowerBound(Double.parseDouble(minValue) - 1) ;
		valueAxis.setUpperBound(Double.parseDouble(maxValue) + 1) ;
		
		valueAxis2.setAutoRange(false);
		valueAxis2.setLowerBound(Double.parseDouble(minValue) - 1) ;
		valueAxis2.setUpperBound(Double.parseDouble(maxValue) + 1) ;
		
		flag_tsBeforeTuning = false;
        flag_tsAfterTuning = false;
	}
}
