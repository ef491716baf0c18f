/*
 * Turns a list of XYAreaDateNumberChartBean points into a one-series stacked area chart, saves it
 * as a PNG tied to the HTTP session, and writes the matching HTML image map to the given writer.
 * Both overloads follow the same steps: fill an XYSeries, wrap it in a table dataset, build date
 * and number axes, a renderer and a plot, then render the chart and write the map. The first pins
 * the y axis to bounds from the caller and shows full timestamps in tooltips. The second
 * auto-ranges from zero and shows day-level dates. Each returns the saved image name, or a fixed
 * placeholder name when there is no data or any step fails.
 */
package com.telmezo.jfreetunecharts;

import com.telmezo.gcchart.NoDataException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;

public class ChartUtils {
	/**
	 * This method contains code to set properties for XYAreaChart For Each
	 * Session Comparison and provides entire functionality of Graph Generation.
	 * 
	 * @param list
	 * @param session
	 * @param pw
	 * @param xLabel
	 * @param yLabel
	 * @param sessionID
	 * @param chartSizeX
	 * @param chartSizeY
	 * @param minValue
	 * @param maxValue
	 * @return
	 */
	static public String generateXYAreaChartForEachSessionComparison(
			ArrayList list, HttpSession session, PrintWriter pw, String xLabel,
			String yLabel, String sessionID, int chartSizeX, int chartSizeY,
			int minValue, int maxValue) {
		// Stays null until rendering succeeds; every exit path replaces it with either the saved
		// name or a placeholder.
		String filename = null;
		try {
			// An empty list goes to the no-data placeholder instead of producing a blank chart.
			if (list.size() == 0) {
				throw new NoDataException();
			}
			Iterator iter = list.listIterator();

			// Auto-sorting keeps points in time order whatever the list order. Duplicate x values
			// are refused because DefaultTableXYDataset rejects series that allow them.
			XYSeries dataSeries = new XYSeries("Heap", true, false);

			XYAreaDateNumberChartBean xyAreaDateNumberChartBean = null;
			while (iter.hasNext()) {
				xyAreaDateNumberChartBean = (XYAreaDateNumberChartBean) iter
						.next();
				// A bean with a null date, or a timestamp already in the series, makes this call
				// throw; that point is skipped and the loop continues.
				try {
					dataSeries.add(xyAreaDateNumberChartBean.getDate()
							.getTime(), xyAreaDateNumberChartBean
							.getNumberValue());
				} catch (Exception e) {

				}
			}

			DefaultTableXYDataset dataset = new DefaultTableXYDataset();

			dataset.addSeries(dataSeries);

			// Catches the case where the list was non-empty but every point was skipped.
			if (dataset.getItemCount() == 0) {
				throw new NoDataException();
			}
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE, d MMM yyyy HH:mm:ss Z", Locale.UK);

			// Each tooltip shows the series key, x formatted by sdf and y by the default number
			// format, e.g. "Heap: (formatted time, 1,234)".
			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator(
					"{0}: ({1}, {2})", sdf, NumberFormat.getInstance());

			DateAxis xAxis = new DateAxis(null);
			// Zero margins make the area start and end exactly at the first and last timestamps.
			xAxis.setLowerMargin(0.0);
			xAxis.setUpperMargin(0.0);
			xAxis.setLabel(xLabel);

			NumberAxis yAxis = new NumberAxis(null);
			// With auto-range off the axis spans exactly minValue to maxValue, and points outside
			// that span are clipped.
			yAxis.setAutoRange(false);
			yAxis.setLowerBound(minValue);
			yAxis.setUpperBound(maxValue);
			yAxis.setLabel(yLabel);

			StackedXYAreaRenderer renderer = new StackedXYAreaRenderer(
					5, ttg, null);
			
			renderer.setSeriesPaint(0, new Color(96, 140, 140));
			renderer.setSeriesPaint(1, new Color(206, 230, 255));
			renderer.setSeriesPaint(2, new Color(255, 230, 230));
			renderer.setSeriesPaint(3, new Color(206, 255, 206));
			renderer.setShapePaint(Color.blue);
			renderer.setShapeStroke(new BasicStroke(0.5f));
			// Offsets of -3 with a size of 6 centre a 6-pixel circle on each data point.
			renderer.setShape(new Ellipse2D.Double(-3, -3, 6, 6));
			renderer.setOutline(true);
			XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);

			// At 65% opacity, gridlines show through the filled area.
			plot.setForegroundAlpha(0.65f);

			// Runs after the plot is built because an auto-ranging axis reads its plot's data;
			// auto-range is off here, so the fixed bounds stay.
			yAxis.configure();
			JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT,
					plot, true);

			chart.setBackgroundPaint(Color.white);

			// The entity collection gathers one region per plotted point during rendering.
			// writeImageMap turns those regions into tooltip areas, so the same info object must
			// go to both calls.
			ChartRenderingInfo info = new ChartRenderingInfo(
					new StandardEntityCollection());
			// Renders at the requested pixel size into a temporary file registered with the
			// session and returns its name, which also names the image map.
			filename = ServletUtilities.saveChartAsPNG(chart, chartSizeX, chartSizeY, info, session);
			ChartUtilities.writeImageMap(pw, filename, info, false);
			pw.flush();
		} catch (NoDataException e) {
			// Callers receive a placeholder name in place of a generated file.
			filename = "public_nodata_500x300.png";
		} catch (Exception e) {
			// Any other failure, including a list element that is not an
			// XYAreaDateNumberChartBean, is printed and mapped to the error placeholder.
			e.printStackTrace(System.out);
			filename = "public_error_500x300.png";
		}
		return filename;

	}

	/**
	 * This method contains code to set properties for XYAreaChart For Each
	 * Session Comparison and provides entire functionality of Graph Generation.
	 * 
	 * @param list
	 * @param session
	 * @param pw
	 * @param xLabel
	 * @param yLabel
	 * @param sessionID
	 * @param chartSizeX
	 * @param chartSizeY
	 * @return
	 */
	static public String generateXYAreaChartForEachSessionComparison(
			ArrayList list, HttpSession session, PrintWriter pw, String xLabel,
			String yLabel, String sessionID, int chartSizeX, int chartSizeY) {
		String filename = null;
		try {

			if (list.size() == 0) {
				throw new NoDataException();
			}
			Iterator iter = list.listIterator();

			XYSeries dataSeries = new XYSeries("Heap", true, false);

			XYAreaDateNumberChartBean xyAreaDateNumberChartBean = null;
			while (iter.hasNext()) {
				xyAreaDateNumberChartBean = (XYAreaDateNumberChartBean) iter
						.next();
				try {
					dataSeries.add(xyAreaDateNumberChartBean.getDate()
							.getTime(), xyAreaDateNumberChartBean
							.getNumberValue());
				} catch (Exception e) {

				}
			}

			DefaultTableXYDataset dataset = new DefaultTableXYDataset();

			dataset.addSeries(dataSeries);

			if (dataset.getItemCount() == 0) {
				throw new NoDataException();
			}

			// Day-level format, so tooltips for points on the same day show the same x text.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);

			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator(
					"{0}: ({1}, {2})", sdf, NumberFormat.getInstance());

			DateAxis xAxis = new DateAxis(null);
			xAxis.setLowerMargin(0.0);
			xAxis.setUpperMargin(0.0);
			xAxis.setLabel(xLabel);

			NumberAxis yAxis = new NumberAxis(null);
			// Auto-range stays on and always includes zero, so the axis starts at 0 even when all
			// values are high.
			yAxis.setAutoRangeIncludesZero(true);
			yAxis.setLabel(yLabel);

			StackedXYAreaRenderer renderer = new StackedXYAreaRenderer(
					5, ttg, null);

			renderer.setSeriesPaint(0, new Color(96, 140, 140));
			renderer.setSeriesPaint(1, new Color(206, 230, 255));
			renderer.setSeriesPaint(2, new Color(255, 230, 230));
			renderer.setSeriesPaint(3, new Color(206, 255, 206));
			renderer.setShapePaint(Color.blue);
			renderer.setShapeStroke(new BasicStroke(0.5f));
			renderer.setShape(new Ellipse2D.Double(-3, -3, 6, 6));
			renderer.setOutline(true);
			XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);

			plot.setForegroundAlpha(0.65f);

			// Must follow plot construction: with auto-range on, this computes the y range from
			// the dataset through the plot.
			yAxis.configure();
			JFreeChart chart = new JFreeChart(null,
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			chart.setBackgroundPaint(Color.white);

			ChartRenderingInfo info = new ChartRenderingInfo(
					new StandardEntityCollection());

			filename = ServletUtilities.saveChartAsPNG(chart, chartSizeX, chartSizeY, info, session);
			ChartUtilities.writeImageMap(pw, filename, info, false);
			pw.flush();
		} catch (NoDataException e) {
			filename = "public_nodata_500x300.png";
		} catch (Exception e) {

			// Unlike the other overload, this failure is not printed.
			filename = "public_error_500x300.png";
		}

		return filename;

	}

}
