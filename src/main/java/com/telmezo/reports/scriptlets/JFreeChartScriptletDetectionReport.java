/*
 * Counts detail rows per MBeanType and draws the counts as a pie chart, with the same header and
 * showGroup handling as the other detection scriptlet. The count map hm and the pie dataset are
 * instance fields created once, so counts accumulate across every group of the report. After each
 * row the count for that row's type goes up by one. When flag is true, all counts are copied into
 * the dataset and a new pie chart is built and stored in DetectorPieChart, replacing the previous
 * value.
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

public class JFreeChartScriptletDetectionReport extends JRDefaultScriptlet {
	boolean flag = false;
	/**
	 * Lives for the whole report; setValue on an existing key replaces its value, so repeated
	 * copies from hm do not duplicate slices.
	 */
	DefaultPieDataset dataset = new DefaultPieDataset();
	/**
	 * Maps each MBeanType to its row count, stored as an Integer.
	 */
	HashMap hm = new HashMap();

	public void beforeReportInit() throws JRScriptletException {
	}

	public void beforePageInit() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : "
				+ getFieldValue("serverName") + ", " + "Date : "
				+ getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  "
				+ getFieldValue("MBeanType"));
	}

	public void beforeColumnInit() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : "
				+ getFieldValue("serverName") + ", " + "Date : "
				+ getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  "
				+ getFieldValue("MBeanType"));
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : "
				+ getFieldValue("serverName") + ", " + "Date : "
				+ getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  "
				+ getFieldValue("MBeanType"));
	}

	public void afterGroupInit(String groupName) throws JRScriptletException {
		// flag is set only here, so the pie chart is rebuilt after detail rows only while the
		// latest group started with a non-null MBeanType.
		if (getFieldValue("MBeanType") == null)
			flag = false;
		else
			flag = true;
		if (flag) {
			setVariableValue("showGroup", new Boolean(true));
		} else {
			setVariableValue("message",
					"No data is available for the specified criteria.");
			setVariableValue("showGroup", new Boolean(false));
		}
	}

	public void afterColumnInit() throws JRScriptletException {
	}

	public void afterPageInit() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : "
				+ getFieldValue("serverName") + ", " + "Date : "
				+ getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  "
				+ getFieldValue("MBeanType"));
	}

	public void afterReportInit() throws JRScriptletException {
	}

	public void beforeDetailEval() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : "
				+ getFieldValue("serverName") + ", " + "Date : "
				+ getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  "
				+ getFieldValue("MBeanType"));
	}

	public void afterDetailEval() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : "
				+ getFieldValue("serverName") + ", " + "Date : "
				+ getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  "
				+ getFieldValue("MBeanType"));

		// Count the rows per MBean type
		String mbeanType = (String) getFieldValue("MBeanType");
		// For rows of types A, A, B the map ends as A=2, B=1. If a stored value cannot be parsed,
		// count stays 0 and the entry is reset to 0 rather than incremented.
		if (hm.containsKey(mbeanType)) {
			int count = 0;
			try {
				count = Integer.parseInt(hm.get(mbeanType).toString());
				count++;
			} catch (NumberFormatException e) {
			} catch (Exception exp) {
			}
			hm.remove(mbeanType);
			hm.put(mbeanType, new Integer(count));
		} else {
			int count = 0;
			count++;
			hm.put(mbeanType, new Integer(count));
		}
		// The chart is rebuilt from all counts on every detail row, and each call replaces the
		// variable's previous value.
		if (flag) {
			// Pie Graph
			Set keySet = hm.keySet();
			String key = null;
			Iterator itr = keySet.iterator();
			while (itr.hasNext()) {
				key = (String) itr.next();
				int count = 0;
				try {
					// An entry that fails to parse or be added is skipped without notice, keeping
					// any slice it had from an earlier row.
					count = Integer.parseInt(hm.get(key).toString());
					dataset.setValue(key, count);
				} catch (NumberFormatException e) {
				} catch (Exception exp) {
				}
			}
			JFreeChart AdvisorPieChart = ChartFactory.createPieChart(
					"Recommendations Type", dataset, true, true, false);
			AdvisorPieChart.setBackgroundPaint(Color.WHITE);
			PiePlot plot1 = (PiePlot) AdvisorPieChart.getPlot();
			// A null outline stroke means no outline is drawn around the pie plot.
			plot1.setOutlineStroke(null);
			Color[] colors = { Color.yellow, Color.blue, Color.green };
			PieRenderer colorforgraphs = new PieRenderer(colors);
			colorforgraphs.setColor(plot1, dataset);
			setVariableValue("DetectorPieChart", new JCommonDrawableRenderer(
					AdvisorPieChart));
		}
	}

	/**
	 * Assigns section colours from a fixed palette by key position, cycling when there are more
	 * keys than colours.
	 */
	public static class PieRenderer {
		private Color[] color;

		public PieRenderer(Color[] color) {
			this.color = color;
		}

		public void setColor(PiePlot plot, DefaultPieDataset dataset) {
			List keys = dataset.getKeys();
			for (int i = 0; i < keys.size(); i++) {
				// Wraps the index around the palette: with three colours, the fourth and fifth
				// sections get the first and second colours again. An empty array makes the modulo
				// divide by zero.
				int aInt = i % color.length;
				plot.setSectionPaint(i, color[aInt]);
			}
		}
	}
}
