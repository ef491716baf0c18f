/*
 * Builds three pie charts for a JasperReports report from its detail rows: time per method,
 * invocation count per method, and a code-versus-database time split. beforeReportInit creates the
 * three datasets. afterReportInit wraps each dataset in a styled chart and publishes it to the
 * report variables Chart1 to Chart3. afterDetailEval then adds each row's values. The charts hold
 * references to the datasets, not snapshots of them, so rows added after the charts are built
 * still appear when the charts are drawn. This relies on the engine running report init before any
 * detail row is evaluated.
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

public class NewIntelliTraceScriptlet extends JRDefaultScriptlet {

	/**
	 * Slices are keyed by method name and valued by the row's time field. It is filled in
	 * afterDetailEval and drawn as chart1.
	 */
	DefaultPieDataset dataset1 = null;

	/**
	 * Slices are keyed by method name and valued by the row's invocation count. It is drawn as
	 * chart2.
	 */
	DefaultPieDataset dataset2 = null;

	/**
	 * Holds only the two keys Code and Database, which are drawn as chart3.
	 */
	DefaultPieDataset dataset3 = null;

	boolean flag = false;

	/**
	 * Runs before every other callback here, so the datasets exist before afterReportInit hands
	 * them to the charts and before afterDetailEval fills them. Each report run starts from empty
	 * datasets.
	 */
	public void beforeReportInit() throws JRScriptletException {
		dataset1 = new DefaultPieDataset();

		dataset2 = new DefaultPieDataset();

		dataset3 = new DefaultPieDataset();

	} // end beforeReportInit

	public void beforePageInit() throws JRScriptletException {

	} // end beforePageInit

	public void beforeColumnInit() throws JRScriptletException {

	} // end beforeColumnInit

	public void beforeGroupInit(String groupName) throws JRScriptletException {

	} // end beforeGroupInit

	public void afterGroupInit(String groupName) throws JRScriptletException {

	} // end afterGroupInit

	public void afterColumnInit() throws JRScriptletException {

	} // end afterColumnInit

	public void afterPageInit() throws JRScriptletException {

	} // end afterPageInit

	/**
	 * Builds the charts once per report, while the datasets are still empty. createPieChart's last
	 * three arguments turn the legend off, tooltips on and URL generation off.
	 */
	public void afterReportInit() throws JRScriptletException {
		flag = true;
		if (flag) {

			// create a chart...
			JFreeChart chart1 = ChartFactory.createPieChart("Time Spent in(MS)",
					// chart title
					dataset1, // data
					false, // include legend
					true, // tooltips
					false);

			chart1.setBackgroundPaint(java.awt.Color.WHITE);
			TextTitle title1 = chart1.getTitle();

			// Modifying the Title Size.
			title1.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));

			// Modifying the Title Position.
			title1.setPosition(RectangleEdge.BOTTOM);

			// The cast holds because createPieChart builds its chart around a PiePlot.
			PiePlot plot1 = (PiePlot) chart1.getPlot();
			java.awt.Color[] colors = { java.awt.Color.yellow, java.awt.Color.blue, java.awt.Color.green };

			// Removing the Border
			plot1.setOutlineStroke(null);

			// Modifying the Label Attributes
			plot1.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 5));
			// Label gap, maximum label width and link margin are given as fractions, so .01 is one
			// percent and .50 is one half.
			plot1.setLabelGap(.01);
			plot1.setLabelOutlinePaint(null);
			plot1.setLabelShadowPaint(null);
			plot1.setLabelBackgroundPaint(java.awt.Color.WHITE);
			plot1.setMaximumLabelWidth(.50);
			plot1.setLabelLinkMargin(.01);
			plot1.setLabelLinkStroke(new java.awt.BasicStroke(0.01f));

			// setVariableValue stores the wrapped chart in the report variable Chart1, so the
			// report must declare a variable of that name or this call fails with a
			// JRScriptletException.
			setVariableValue("Chart1", new JCommonDrawableRenderer(chart1));

			// create a chart...
			JFreeChart chart2 = ChartFactory.createPieChart("Invocation Count",
					// chart title
					dataset2, // data
					false, // include legend
					true, // tooltips
					false);

			chart2.setBackgroundPaint(java.awt.Color.WHITE);
			TextTitle title2 = chart2.getTitle();

			// Modifying the Title Size.
			title2.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));

			// Modifying the Title Position.
			title2.setPosition(RectangleEdge.BOTTOM);

			PiePlot plot2 = (PiePlot) chart2.getPlot();

			// Removing the Border
			plot2.setOutlineStroke(null);
			plot2.setOutlineStroke(null);

			// Modifying the Label Attributes
			plot2.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 5));
			plot2.setLabelGap(.01);
			plot2.setLabelOutlinePaint(null);
			plot2.setLabelShadowPaint(null);
			plot2.setLabelBackgroundPaint(java.awt.Color.WHITE);
			plot2.setMaximumLabelWidth(.50);
			plot2.setLabelLinkMargin(.01);
			plot2.setLabelLinkStroke(new java.awt.BasicStroke(0.01f));
			// Same title and label styling as chart1, published as Chart2.
			setVariableValue("Chart2", new JCommonDrawableRenderer(chart2));

			// create a chart...
			JFreeChart chart3 = ChartFactory.createPieChart("Cumulative Time (Code vs Database)",
					// chart title
					dataset3, // data
					false, // include legend
					true, // tooltips
					false);

			chart3.setBackgroundPaint(java.awt.Color.WHITE);
			TextTitle title3 = chart3.getTitle();

			// Modifying the Title Size.
			title3.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));

			// Modifying the Title Position.
			title3.setPosition(RectangleEdge.BOTTOM);

			PiePlot plot3 = (PiePlot) chart3.getPlot();

			// Removing the Border
			plot3.setOutlineStroke(null);
			plot3.setOutlineStroke(null);

			// Modifying the Label Attributes
			plot3.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 5));
			plot3.setLabelGap(.01);
			plot3.setLabelOutlinePaint(null);
			plot3.setLabelShadowPaint(null);
			plot3.setLabelBackgroundPaint(java.awt.Color.WHITE);
			plot3.setMaximumLabelWidth(.50);
			plot3.setLabelLinkMargin(.01);
			plot3.setLabelLinkStroke(new java.awt.BasicStroke(0.01f));

			// Chart3 draws dataset3's two keys as its only slices.
			setVariableValue("Chart3", new JCommonDrawableRenderer(chart3));
		} // end If
	} // end afterReportInit

	public void beforeDetailEval() throws JRScriptletException {
		flag = true;
	} // end beforeDetailEval

	/**
	 * Runs once per detail row after its fields are evaluated. Each numeric field goes through
	 * toString before parsing, so the source may supply either numbers or numeric strings. A value
	 * that does not parse throws NumberFormatException out of this callback.
	 */
	public void afterDetailEval() throws JRScriptletException {
		this.flag = true;
		String methodName = null;
		long mxTim = 0;
		long mnTim = 0;
		int count = 0;
		long methodTime = 0;
		long sqlTime = 0;
		methodName = (String) getFieldValue("method");
		count = Integer.parseInt(getFieldValue("count").toString());
		mxTim = Long.parseLong(getFieldValue("mxtime").toString());
		mnTim = Long.parseLong(getFieldValue("mntime").toString());
		methodTime = Long.parseLong(getFieldValue("time").toString());

		// Rows whose method name starts with "SQL:" count as database time
		if (methodName.indexOf("SQL:") == 0) {
			// Example: method SQL:selectUsers with time 40 gives sqlTime 40, while method doWork with
			// time 40 gives sqlTime 0. indexOf equal to 0 demands the exact, case-sensitive prefix at
			// the very start.
			sqlTime = methodTime;
		} else {
			sqlTime = 0;
		}

		// Filling the datasets.
		this.dataset1.setValue(methodName, methodTime);
		this.dataset2.setValue(methodName, count);

		// Both keys add up over all rows, so the chart shows the cumulative split. After
		// the SQL:selectUsers row alone, Code is 0 and Database is 40.
		addToDataset3("Code", methodTime - sqlTime);
		addToDataset3("Database", sqlTime);

	} // end afterDetailEval

	private void addToDataset3(String key, long value) {
		Number old = this.dataset3.getIndex(key) >= 0 ? this.dataset3.getValue(key) : null;
		this.dataset3.setValue(key, old == null ? value : old.longValue() + value);
	}
}
