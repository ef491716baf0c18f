/*
 * Plots one MBean property over time as a single time-series line chart for the whole report. The
 * series is created once at report start and named from the mbean_property parameter. Every detail
 * row with a dt adds its propertyValue to that series. afterGroupInit sets showGroup and message.
 * afterReportInit sets ShowColumnHeader and, when flag is true, builds the chart into the Chart
 * variable, adding " (in MB)" to the title for properties that start with heap.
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

public class JFreeChartScriptletMBeanReport extends JRDefaultScriptlet {

	JFreeChart chart = null;
	Timestamp ts = null;
	TimeSeries closing = null;
	String mBeanProperty=" ";
	boolean flag = false;

	ValueAxis valueAxis;

	int count=0;
	double tempdouble = 0.0;
	double maxdoublechart = 0.0;
	double mindoublechart = 0.0;
	
	
	public JFreeChartScriptletMBeanReport() {

	}

	public void beforeReportInit() throws JRScriptletException {
		// One series serves the whole report, so points from all groups share one line.
		closing = new TimeSeries((String)getParameterValue("mbean_property"), Second.class);
	}

	public void beforePageInit() throws JRScriptletException {
	}

	public void beforeColumnInit() throws JRScriptletException {
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
	}

	public void afterGroupInit(String groupName) throws JRScriptletException {
		// flag is reset at each group start from whether dt is present, then set true by each
		// detail row.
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
			setVariableValue("message", "No data is available for the specified criteria.");
			setVariableValue("showGroup", new Boolean(false));
		}
	}
	
	public void afterColumnInit() throws JRScriptletException {
	}

	public void afterPageInit() throws JRScriptletException {
	}
	public void afterReportInit() throws JRScriptletException {		
	 // The collection is local, but the chart keeps it, and through it the closing series that
	 // detail rows keep filling.
	 TimeSeriesCollection datasetClose = new TimeSeriesCollection();	
		if (!flag) {
			setVariableValue("ShowColumnHeader", new Boolean(false));

		} else
			setVariableValue("ShowColumnHeader", new Boolean(true));

		if (flag) {
			String mbean_property=getParameterValue("mbean_property").toString();
			
			// Only the title changes and the values are plotted as read; for example, heapUsed
			// becomes heapUsed (in MB).
			if(mbean_property.startsWith("heap"))
					mbean_property=mbean_property+" (in MB)";

			datasetClose.addSeries(closing);
			JFreeChart chart = ChartFactory.createTimeSeriesChart(mbean_property, "Time", " ",
					datasetClose, true, true, false);
			chart.setBackgroundPaint(Color.white);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			// Stored so afterDetailEval can fix the bounds of this chart's range axis.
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
	
	public void beforeDetailEval() throws JRScriptletException {
		flag = true;
	}
	
	public void afterDetailEval() throws JRScriptletException {
		flag = true;
		ts = (Timestamp)getFieldValue("dt");
		if(ts!=null)
		{
			int date =ts.getDate();
			int month=ts.getMonth();
			int year=ts.getYear();
			int sec=ts.getSeconds();
			int min=ts.getMinutes();
			int day=ts.getDay();
			int hour=ts.getHours();

			tempdouble=Double.parseDouble(getFieldValue("propertyValue").toString());
			// Both bounds are seeded from the first row, so the range follows the data even when
			// every value is negative: -5.0 and -2.0 give an axis from -6.0 to -1.0.
			if(count==0)
			{
				maxdoublechart=tempdouble;
				mindoublechart=tempdouble;
			}	
			maxdoublechart=Math.max(maxdoublechart, tempdouble);
			mindoublechart= Math.min(mindoublechart,tempdouble);
			count++;
			// Timestamp months are zero-based and years count from 1900
			closing.addOrUpdate(new Second(sec,min,hour,date,month+1,1900+year), tempdouble);
			// Bounds are rewritten after every row, so they cover all points added so far with one
			// unit of padding on each side.
			valueAxis.setAutoRange(false);
			valueAxis.setLowerBound(mindoublechart-1.0);
			valueAxis.setUpperBound(maxdoublechart+1.0);

		}	
		
	
	}


}
