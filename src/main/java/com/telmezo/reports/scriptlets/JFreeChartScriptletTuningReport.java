/*
 * Charts the measurement named by chart_type as two titled time series, "Before Tuning" and "After
 * Tuning", during a JasperReports fill. The first is fed by minSessionIdDt and minChartTypeValue,
 * the second by maxSessionIdDt and maxChartTypeValue. beforeReportInit creates the empty series,
 * afterReportInit wraps them in charts stored in report variables, and afterDetailEval adds one
 * point per series for each row. Both range axes share one fixed span derived from the running
 * extremes of both series.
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
public class JFreeChartScriptletTuningReport extends JRDefaultScriptlet {

	JFreeChart BeforeTuneingChart = null;
	JFreeChart AfterTuneingChart = null;
	/**
	 * The current row's two timestamps; each afterDetailEval call replaces them.
	 */
	Timestamp tsBeforeTuning = null;
	Timestamp tsAfterTuning = null;
	TimeSeries timeSeriesBeforeTuning = null;
	TimeSeries timeSeriesAfterTuning = null;
	/**
	 * Decides whether the charts and column header appear: afterPageInit clears it when both
	 * timestamp fields are null, and the detail hooks set it.
	 */
	boolean flag = false;

	double tempdouble = 0.0;
	/**
	 * Running maximum over both series, starting at 0.0, so it is never negative.
	 */
	double maxdouble = 0.0;
	double doubleAfter = 0.0;
	double maxdoubleY = 0.0;
	long maxlongY = 0;
	/**
	 * Range axes of the two charts, set only when afterReportInit builds them and rebounded on
	 * every detail row.
	 */
	ValueAxis valueAxis, valueAxis2;
	String minValue = "0";
	String maxValue = "0";
	/**
	 * Running minimum over both series, starting at 0.0, so it is never positive.
	 */
	double mindouble = 0.0;

	public void beforeReportInit() throws JRScriptletException {
		// chart_type names both series and their legend entries; Second.class makes each point one
		// second long.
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
        // A row carrying only one of the two timestamps still counts as data.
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
		// With flag false, no charts are built and valueAxis and valueAxis2 remain null.
		if (flag) {
			TimeSeriesCollection datasetBeforeClosing = new TimeSeriesCollection();
			datasetBeforeClosing.addSeries(timeSeriesBeforeTuning);
			// The chart gets a fixed title, a "Time" domain label, a blank value label, a legend,
			// tooltips and no URLs.
			BeforeTuneingChart = ChartFactory.createTimeSeriesChart(
					"Before Tuning",
					"Time", " ", datasetBeforeClosing, true, true, false);
			TimeSeriesCollection datasetAfterClosing = new TimeSeriesCollection();
			datasetAfterClosing.addSeries(timeSeriesAfterTuning);
			AfterTuneingChart = ChartFactory.createTimeSeriesChart(
					"After Tuning",
					"Time", " ", datasetAfterClosing, true, true, false);

			BeforeTuneingChart.setBackgroundPaint(Color.white);
			XYPlot plot = (XYPlot) BeforeTuneingChart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			// Kept so afterDetailEval can move this axis's bounds as values arrive.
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
      
        // Any non-Timestamp field value makes this cast throw ClassCastException.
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
          // Parsing the text form accepts any numeric field type. A null value gives
          // NullPointerException, and non-numeric text gives NumberFormatException.
          tempdouble = Double.parseDouble(getFieldValue("minChartTypeValue").toString());		                   		  
          maxdouble = Math.max(maxdouble, tempdouble);
          mindouble = Math.min(mindouble, tempdouble);
		  // Timestamp months run 0 to 11 and its years count from 1900, while Second takes months
		  // 1 to 12 and full years, so month 0 becomes 1. addOrUpdate keeps only the later value
		  // when two rows share one second.
		  timeSeriesBeforeTuning.addOrUpdate(new Second(sec, min, hour, date,month+1, 1900+year ),tempdouble ); 
        }
        
        // This branch runs whenever the after-tuning timestamp is present.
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
        
		// The string round trip returns the same doubles, since Double.toString output parses back
		// exactly.
		maxValue = maxdouble + "";
		minValue = mindouble + "";
		
		// both charts share one fixed range, padded by one unit on each side
		valueAxis.setAutoRange(false);
		// Worked example: for values -2, 6 and 3, mindouble becomes -2 and maxdouble 6, so both
		// axes span -3 to 7. The bounds from the last row are the ones that remain.
		valueAxis.setLowerBound(Double.parseDouble(minValue) - 1) ;
		valueAxis.setUpperBound(Double.parseDouble(maxValue) + 1) ;
		
		valueAxis2.setAutoRange(false);
		valueAxis2.setLowerBound(Double.parseDouble(minValue) - 1) ;
		valueAxis2.setUpperBound(Double.parseDouble(maxValue) + 1) ;
		
		flag_tsBeforeTuning = false;
        flag_tsAfterTuning = false;
	}
}
