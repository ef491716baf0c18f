/*
 * Builds the same three pie charts as IntelliTraceDetailScriptlet, but once for the whole report
 * rather than per group, and it reads row time from the field time. beforeReportInit creates the
 * datasets. afterReportInit binds charts to them and stores them in Chart1 to Chart3 before any
 * row is read. afterDetailEval then adds every record of the report to those same datasets, so the
 * charts cover all rows when they are drawn.
 */
package com.telmezo.reports.scriptlets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleEdge;

public class IntelliTraceSelectedMethodScriptlet extends JRDefaultScriptlet {

    DefaultPieDataset dataset1=null;
	DefaultPieDataset dataset2=null;
	DefaultPieDataset dataset3=null;
	boolean flag=false;
	long codeTime=0;
	long dbTime=0;

	/**
	 * Runs first in the report lifecycle, so the datasets exist before afterReportInit passes them
	 * to the charts and before the first afterDetailEval writes into them.
	 */
	public void beforeReportInit() throws JRScriptletException {
		dataset1=new DefaultPieDataset();
		dataset2=new DefaultPieDataset();
		dataset3=new DefaultPieDataset();
	}

	public void beforePageInit() throws JRScriptletException {}
    public void beforeColumnInit() throws JRScriptletException {}
    public void beforeGroupInit(String groupName) throws JRScriptletException {}
    public void afterGroupInit(String groupName) throws JRScriptletException {}
    public void afterColumnInit() throws JRScriptletException {}
    public void afterPageInit() throws JRScriptletException {}

	/**
	 * Builds the charts while the datasets are still empty; each chart keeps its dataset reference
	 * and draws the values present at render time.
	 */
	public void afterReportInit() throws JRScriptletException {
		flag=true;
		if(flag){
			  JFreeChart chart= ChartFactory.createPieChart(
	    	      "Time Spent in(MS)",  // Title
	            dataset1,           // Dataset
	            false,               // Legend
	            true,               // Tooltips
	            false               // urls
		        );
	    	  chart.setBackgroundPaint(Color.WHITE);
	    	  TextTitle title = chart.getTitle();
	          title.setFont(new Font("SansSerif", Font.BOLD, 10));
	          title.setPosition(RectangleEdge.BOTTOM);
	          Color yellow = Color.yellow;
	          Color blue = Color.blue;
	          Color green = Color.green;
			  PiePlot plot = (PiePlot)chart.getPlot();
	          Color colors [] = {yellow,blue,green};
	  	      plot.setOutlineStroke(null);
	  	      plot.setLabelFont(new Font("SansSerif", Font.PLAIN, 5));
	  	      plot.setLabelGap(0.01);
	  	      plot.setLabelOutlinePaint(null);
	  	      plot.setLabelShadowPaint(null);
	  	      plot.setLabelBackgroundPaint(Color.WHITE);
	  	      // Labels here may span up to half the plot width, a little wider than the 0.45 used
	  	      // by the detail and summary charts.
	  	      plot.setMaximumLabelWidth(0.5);
	          plot.setLabelLinkMargin(0.01);
	          plot.setLabelLinkStroke(new BasicStroke(.01f));
	          // Chart1 carries per-method time; Chart2 and Chart3 below carry invocation count and
	          // the Code versus Database split.
	          this.setVariableValue("Chart1", new JCommonDrawableRenderer(chart));

	      JFreeChart chart2= ChartFactory.createPieChart(
	    	      "Invocation Count",  // Title
	            dataset2,           // Dataset
	            false,               // Legend
	            true,               // Tooltips
	            false               // urls
	        );
	    	  chart2.setBackgroundPaint(Color.WHITE);
	    	  TextTitle title2 = chart2.getTitle();
	          title2.setFont(new Font("SansSerif", Font.BOLD, 10));
	          title2.setPosition(RectangleEdge.BOTTOM);
			  PiePlot plot2 = (PiePlot)chart2.getPlot();
	          plot2.setOutlineStroke(null);
	  	      plot2.setOutlineStroke(null);
		  	  plot2.setLabelFont(new Font("SansSerif", Font.PLAIN, 5));
		      plot2.setLabelGap(0.01);
		      plot2.setLabelOutlinePaint(null);
		      plot2.setLabelShadowPaint(null);
		      plot2.setLabelBackgroundPaint(Color.WHITE);
		      plot2.setMaximumLabelWidth(0.5);
		      plot2.setLabelLinkMargin(0.01);
		      plot2.setLabelLinkStroke(new BasicStroke(.01f));
	          this.setVariableValue("Chart2", new JCommonDrawableRenderer(chart2));

	          JFreeChart chart3= ChartFactory.createPieChart(
	    	      "Cumulative Time (Code vs Database)",  // Title
	            dataset3,           // Dataset
	            false,               // Legend
	            true,               // Tooltips
	            false               // urls
	        );
	    	  chart3.setBackgroundPaint(Color.WHITE);
	    	  TextTitle title3 = chart3.getTitle();
	          title3.setFont(new Font("SansSerif", Font.BOLD, 10));
	          title3.setPosition(RectangleEdge.BOTTOM);
			  PiePlot plot3 = (PiePlot)chart3.getPlot();
	          plot3.setOutlineStroke(null);
	  	      plot3.setOutlineStroke(null);
		  	  plot3.setLabelFont(new Font("SansSerif", Font.PLAIN, 5));
		      plot3.setLabelGap(0.01);
		      plot3.setLabelOutlinePaint(null);
		      plot3.setLabelShadowPaint(null);
		      plot3.setLabelBackgroundPaint(Color.WHITE);
		      plot3.setMaximumLabelWidth(0.5);
		      plot3.setLabelLinkMargin(0.01);
		      plot3.setLabelLinkStroke(new BasicStroke(.01f));
	          this.setVariableValue("Chart3", new JCommonDrawableRenderer(chart3));
		}
	}

    public void beforeDetailEval() throws JRScriptletException {
    	flag=true;
    }

    /**
     * Called once per record; unlike the other two trace scriptlets it reads time from a field
     * named time, so a field with that name must exist. A null or non-numeric value throws out of
     * this hook.
     */
    public void afterDetailEval() throws JRScriptletException {
    	flag=true;
    	String methodName=null;
		int count=0;
		long methodTime=0;
		long sqlTime=0;
		methodName=(String)(this.getFieldValue("method"));
		count=Integer.parseInt((this.getFieldValue("count").toString()));
		methodTime=Long.parseLong((this.getFieldValue("time").toString()));
		// time of SQL entries counts as database time
		if(methodName.indexOf("SQL:")==0)
			sqlTime=methodTime;
		else
			sqlTime=0;
		// A row doWork with count 2 and time 40 gives a time slice of 40 and a count slice of 2,
		// with Code 40 and Database 0; Code and Database accumulate over all rows read.
		dataset1.setValue(methodName,methodTime);
		dataset2.setValue(methodName,count);
		codeTime+=methodTime-sqlTime;
		dbTime+=sqlTime;
		dataset3.setValue("Code",codeTime);
		dataset3.setValue("Database",dbTime);
    }

}
