/*
 * Builds three pie charts for each report group from traced method rows: time per method,
 * invocation count per method, and a Code versus Database split. Each group start replaces the
 * three datasets. afterGroupInit then builds charts bound to those exact dataset objects and
 * stores them in the report variables Chart1 to Chart3. Every detail row then writes its values
 * into the same objects, so a chart shows its group's rows when it is drawn. beforeGroupInit has
 * to run before any afterDetailEval, because the datasets start out null.
 */
package com.telmezo.reports.scriptlets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.sql.Timestamp;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.ui.RectangleEdge;

public class IntelliTraceDetailScriptlet extends JRDefaultScriptlet {
    Timestamp ts = null;
	TimeSeries closingCustomField1 = null;
	DefaultPieDataset dataset1=null;
	DefaultPieDataset dataset2=null;
	DefaultPieDataset dataset3=null;
	boolean flag=false;
  
	double tempdouble = 0.0;
	double maxdoublechart = 0.0;
	double mindoublechart =0.0;
	ValueAxis  valueAxis1;

    public void beforeReportInit() throws JRScriptletException {}
    public void beforePageInit() throws JRScriptletException {}
    public void beforeColumnInit() throws JRScriptletException {}
    /**
     * New datasets per group keep one group's slices out of the next group's charts, since the
     * charts built in afterGroupInit keep references to these instances.
     */
    public void beforeGroupInit(String groupName) throws JRScriptletException {
    	flag=true;
    	dataset1=new DefaultPieDataset();
		dataset2=new DefaultPieDataset();
		dataset3=new DefaultPieDataset();
    }
    /**
     * Runs at group start, before the group's detail rows, so the datasets are still empty here;
     * JFreeChart reads the dataset it holds when the chart is drawn, which is how rows added later
     * reach these charts.
     */
    public void afterGroupInit(String groupName) throws JRScriptletException {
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
		   	  	      // Every distinct method name becomes its own slice with its own label, so
		   	  	      // labels are kept compact: 5-point text, 0.01 gap and link margin, and at
		   	  	      // most 0.45 of the plot width.
		   	  	      plot.setLabelFont(new Font("SansSerif", Font.PLAIN, 5));
		   	  	      plot.setLabelGap(0.01);
		   	  	      plot.setLabelOutlinePaint(null);
		   	  	      plot.setLabelShadowPaint(null);
		   	  	      plot.setLabelBackgroundPaint(Color.WHITE);
		   	  	      plot.setMaximumLabelWidth(0.45);
		   	          plot.setLabelLinkMargin(0.01);
		   	          plot.setLabelLinkStroke(new BasicStroke(.01f));
		   	          // The report receives the time chart through the variable Chart1, and the
		   	          // two charts below are passed the same way through Chart2 and Chart3.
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
			   	      plot2.setMaximumLabelWidth(0.45);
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
			   	      plot3.setMaximumLabelWidth(0.45);
			   	      plot3.setLabelLinkMargin(0.01);
			   	      plot3.setLabelLinkStroke(new BasicStroke(.01f));
		   	          this.setVariableValue("Chart3", new JCommonDrawableRenderer(chart3));
    	}
    }
    public void afterColumnInit() throws JRScriptletException {}
    public void afterPageInit() throws JRScriptletException {}
    public void afterReportInit() throws JRScriptletException {}
    public void beforeDetailEval() throws JRScriptletException {
  	  flag=true;
    }

    /**
     * Called once per record to read the fields method, count and tim. A null method, count or
     * tim, or text that is not a whole number within int or long range, throws out of this hook.
     */
    public void afterDetailEval() throws JRScriptletException {
    	flag=true;
    	String methodName=null;
		int count=0;
		long methodTime=0;
		long sqlTime=0L;
		methodName=(String)(this.getFieldValue("method"));
		count=Integer.parseInt((this.getFieldValue("count").toString()));
		methodTime=Long.parseLong((this.getFieldValue("tim").toString()));
		// time of SQL entries counts as database time
		if(methodName.indexOf("SQL:")==0)
			sqlTime=methodTime;
		else
			sqlTime=0L;

		// For a row SQL:select with count 3 and tim 120, the time slice is 120, the count slice is
		// 3, and Database grows by 120 while Code does not; for doWork with tim 80, Code grows by
		// 80 and Database by 0.
		dataset1.setValue(methodName,methodTime);
		dataset2.setValue(methodName,count);
		// setValue replaces the value stored under an existing key, so Code and Database are set
		// to the group's running totals and a method name seen twice keeps only its last row.
		dataset3.setValue("Code",current("Code")+methodTime-sqlTime);
		dataset3.setValue("Database",current("Database")+sqlTime);
    }

    private long current(String key) {
    	return dataset3.getIndex(key) < 0 ? 0L : dataset3.getValue(key).longValue();
    }
}
