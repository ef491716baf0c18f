/*
 * Counts detail rows per MBean type and shows the counts as a pie chart in the report variable
 * AdvisorPieChart. It also decides at each group start whether that group is shown. afterGroupInit
 * sets showGroup, plus a no-data message when the field MBeanName is null. afterDetailEval updates
 * a running count map and, while flag is set, copies every count into the dataset and rebuilds the
 * chart, so the chart built from the last row carries the final totals.
 */
package com.telmezo.reports.scriptlets;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

public class JFreeChartScriptletAdviserReport extends JRDefaultScriptlet {

	boolean flag = false;
	DefaultPieDataset dataset = new DefaultPieDataset();
	HashMap hm= new HashMap();
	public void beforeReportInit() throws JRScriptletException {

	}

	public void beforePageInit() throws JRScriptletException {

	}

	public void beforeColumnInit() throws JRScriptletException {
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
	}

	/**
	 * A null MBeanName at group start marks the group as empty: showGroup becomes false, message
	 * gets the no-data text, and flag is cleared, which stops chart rebuilding in afterDetailEval
	 * until a group with a name starts.
	 */
	public void afterGroupInit(String groupName) throws JRScriptletException {
		if (getFieldValue("MBeanName") == null) {
			flag = false;
		} else {
			flag = true;
		}
		if (flag == true) {
			this.setVariableValue("showGroup", new Boolean(true));
		} else {
			this.setVariableValue("message",
					"No data is available for the specified criteria.");
			this.setVariableValue("showGroup", new Boolean(false));
		}
	}

	public void afterColumnInit() throws JRScriptletException {
	}

	public void afterPageInit() throws JRScriptletException {
	}

	public void afterReportInit() throws JRScriptletException {
		flag = true;
		
	}

	public void beforeDetailEval() throws JRScriptletException {
	}

	public void afterDetailEval() throws JRScriptletException {
		String mbeanType = (String) getFieldValue("MBeanType");
		
		// count occurrences per MBean type
		if(hm.containsKey(mbeanType)){
			int count = 0;
			try{
				count = Integer.parseInt(hm.get(mbeanType).toString());
				count++;
			}catch (NumberFormatException e) {
			}catch(Exception e){
			}
			hm.remove(mbeanType);
			hm.put(mbeanType,new Integer(count));
		}else{
			int count = 0;
			count++;
			hm.put(mbeanType,new Integer(count));
		}
		
		// Copies every count on each row, so a type seen earlier keeps its slice and setValue
		// replaces its old value with the current total.
		if (flag) {
			Set keySet = hm.keySet();
			String key=null;
			int count=0;
			Iterator itr = keySet.iterator();
			while(itr.hasNext()){
				key = (String) itr.next();
				count = 0;
				try{
					count = Integer.parseInt(hm.get(key).toString());
		            dataset.setValue(key,count);
				}catch(NumberFormatException e){
				}catch(Exception e){
				}
				
			}

			//Create Pie for recommendation types
			JFreeChart AdvisorPieChart = ChartFactory.createPieChart(
					"Recommendations Type", // chart title 
					dataset, // data set 
					true, // include legend 
					true, 
					false); 
	
			AdvisorPieChart.setBackgroundPaint(Color.WHITE);
	
			PiePlot plot1 = (PiePlot)AdvisorPieChart.getPlot();
			plot1.setOutlineStroke(null);
	
			Color yellow = Color.yellow;
			Color blue = Color.blue;
			Color green = Color.green;
	
			Color colors1[] = { yellow, blue, green};
	
			new PieRenderer(colors1).setColor(plot1, dataset);
	
			this.setVariableValue("AdvisorPieChart", new JCommonDrawableRenderer(AdvisorPieChart));
		}
	}

	/**
	 * Holds a color palette; setColor paints pie sections by index and cycles through the palette,
	 * so with three colors section 3 takes color 0 again.
	 */
	public static class PieRenderer {
		private Color[] color;

		public PieRenderer(Color[] color) {
			this.color = color;
		}

		public void setColor(PiePlot plot, DefaultPieDataset dataset) {
			List keys = dataset.getKeys();
			int aInt;

			for (int i = 0; i < keys.size(); i++) {
				aInt = i % this.color.length;
				plot.setSectionPaint(i, color[aInt]);
			}
		}

	}

}
