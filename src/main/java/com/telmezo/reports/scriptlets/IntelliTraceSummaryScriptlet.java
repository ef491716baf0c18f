/*
 * Report-level version of the three trace pie charts. It follows the same flow as
 * IntelliTraceSelectedMethodScriptlet but reads row time from the field tim. Datasets are created
 * in beforeReportInit. Charts are bound to them and exported through Chart1, Chart2 and Chart3 in
 * afterReportInit. Each afterDetailEval call then feeds one record into all three datasets.
 * Because the charts are built before any rows arrive, their content comes from whatever the
 * datasets hold when the report draws them.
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

public class IntelliTraceSummaryScriptlet extends JRDefaultScriptlet {
	
	DefaultPieDataset dataset1=null;
	DefaultPieDataset dataset2=null;
	DefaultPieDataset dataset3=null;
	boolean flag=false;
	
	/**
	 * Must run before afterReportInit and afterDetailEval, both of which dereference these three
	 * fields.
	 */
	public void beforeReportInit() throws JRScriptletException {
		flag=true;
		this.dataset1=new DefaultPieDataset();
		this.dataset2=new DefaultPieDataset();
		this.dataset3=new DefaultPieDataset();
	}
    public void beforePageInit() throws JRScriptletException {}
    public void beforeColumnInit() throws JRScriptletException {}
    public void beforeGroupInit(String groupName) throws JRScriptletException {}
    public void afterGroupInit(String groupName) throws JRScriptletException {}
    public void afterColumnInit() throws JRScriptletException {}
    public void afterPageInit() throws JRScriptletException {}
    
	
	/**
	 * The three charts share one style: no legend, tooltips on, no URLs, a white background and a
	 * bold 10-point title placed under the pie.
	 */
	public void afterReportInit() throws JRScriptletException {
		flag=true;
		if(flag){
		JFreeChart chart= ChartFactory.createPieChart(
		        "Time Spent in(MS)",  // Title
		        this.dataset1,           // Dataset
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
	    
	   // Each method name gets its own slice label, so labels are kept small with 5-point text and
	   // a 0.01 gap to the pie.
	   plot.setLabelFont(new Font("SansSerif", Font.PLAIN, 5));
	   plot.setLabelGap(0.01);
	    plot.setLabelOutlinePaint(null);
	    // remove label shadow paint
	    plot.setLabelShadowPaint(null);
	    // set label background color
	    plot.setLabelBackgroundPaint(Color.WHITE);
	    // limit label width
	    plot.setMaximumLabelWidth(0.45);
	    plot.setLabelLinkMargin(0.01);
	    plot.setLabelLinkStroke(new BasicStroke(.01f));
	    
		// The report receives the finished time chart through the variable Chart1.
		this.setVariableValue("Chart1", new JCommonDrawableRenderer(chart));
		
		
		
		JFreeChart chart2= ChartFactory.createPieChart(
		        "Invocation Count",  // Title
		        this.dataset2,           // Dataset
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
	    // remove label shadow paint
	    plot2.setLabelShadowPaint(null);
	    // set label background color
	    plot2.setLabelBackgroundPaint(Color.WHITE);
	    // limit label width
	    plot2.setMaximumLabelWidth(0.45);
	    plot2.setLabelLinkMargin(0.01);
	    plot2.setLabelLinkStroke(new BasicStroke(.01f));
	    
		this.setVariableValue("Chart2", new JCommonDrawableRenderer(chart2));
		
		
		JFreeChart chart3= ChartFactory.createPieChart(
		        "Cumulative Time (Code vs Database)",  // Title
		        this.dataset3,           // Dataset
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
	    // remove label shadow paint
	    plot3.setLabelShadowPaint(null);
	    // set label background color
	    plot3.setLabelBackgroundPaint(Color.WHITE);
	    // limit label width
	    plot3.setMaximumLabelWidth(0.45);
	    plot3.setLabelLinkMargin(0.01);
	    plot3.setLabelLinkStroke(new BasicStroke(.01f));
	    
		this.setVariableValue("Chart3", new JCommonDrawableRenderer(chart3));
		}
		
	}
	
	
	
    public void beforeDetailEval() throws JRScriptletException {
    	flag=true;
    	
    }

    /**
     * Called once per record; reads method, count and tim from the current row. A null value
     * throws a NullPointerException and non-numeric text throws a NumberFormatException, and
     * either one propagates out of this hook.
     */
    public void afterDetailEval() throws JRScriptletException {
    	flag=true;
    	String methodName=null;
		int count=0;
		long methodTime=0;
		long sqlTime=0;
		methodName=(String)(this.getFieldValue("method"));
		count=Integer.parseInt((this.getFieldValue("count").toString()));
		methodTime=Long.parseLong((this.getFieldValue("tim").toString()));
		// time of SQL entries counts as database time
		if(methodName.indexOf("SQL:")==0)
			sqlTime=methodTime;
		else
			sqlTime=0L;
		// Rows SQL:insert (count 1, tim 15) then calc (count 4, tim 30) leave time slices of 15
		// and 30 and count slices of 1 and 4. Code ends at 30 and Database at 15, because each row
		// adds its time to one of the two keys.
		this.dataset1.setValue(methodName,methodTime);
		this.dataset2.setValue(methodName,count);
		this.dataset3.setValue("Code",(this.dataset3.getIndex("Code")<0?0L:this.dataset3.getValue("Code").longValue())+methodTime-sqlTime);
		this.dataset3.setValue("Database",(this.dataset3.getIndex("Database")<0?0L:this.dataset3.getValue("Database").longValue())+sqlTime);
    }
}
