/*
 * Builds the chart images shown on advisor and detector result pages and turns them into URLs a
 * page can load. One group of methods gathers recommendation counts per MBean type, either by
 * walking nested run, server, type and name beans or by querying the advisor, detection and
 * IntelliCheck database helpers. getProblemCount totals such a count map, and
 * getDetectorDisplayPieChart charts it. generatePieChart and generateBarChart render a JFreeChart
 * dataset to a PNG stored through ServletUtilities in the caller's HTTP session and return its
 * file name, or a fixed placeholder image name when there is no data or rendering fails. The
 * callers then map that name either to a static image path or to the DisplayChart servlet.
 */
package com.telmezo.advisor.checks;

import com.telmezo.advisor.dynamic.AdviosrRecommendation;
import com.telmezo.advisor.dynamic.DynamicAdvisorDBUtils;
import com.telmezo.advisor.dynamic.beans.ListOFRunsAndServerRecommendationbean;
import com.telmezo.advisor.dynamic.beans.ListOFRunsAndServerServerNameAndRecommendationArray;
import com.telmezo.advisor.dynamic.beans.MBeanNameAndRecommendationbean;
import com.telmezo.advisor.dynamic.beans.MbeanTypeAndRecommendationbean;
import com.telmezo.advisor.dynamic.beans.RecommendationDetail;
import com.telmezo.advisor.dynamic.beans.ServerNameAndRecommendationArray;
import com.telmezo.advisor.dynamic.beans.ServerNameAndRecommendationbean;
import com.telmezo.detection.utils.DetectionUtils;
import com.telmezo.detection.utils.IntelliCheckDBUtils;
import com.telmezo.gcchart.NoDataException;
import com.telmezo.utils.Log;

import java.awt.Color;
import java.awt.GradientPaint;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.UnknownKeyException;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class GeneratePieChartUtil{

	/**
	 * Sums recommendation details per MBean type across the NORMAL_RULE, CR_RULE and
	 * CUSTOMMBEAN_RULE lists, adds the CUSTOM_NON_MBEN_CHECK list as one extra slice, and returns
	 * the chart URL. For example, two runs that each report 3 details under the same type give one
	 * slice of 6, because each type's count is added to any value already in the dataset.
	 */
	public String getStandardPieChart (HashMap normalRuleListMap, HttpServletRequest request) {
		String graphURL = null;
		ListOFRunsAndServerRecommendationbean runBean = null;
		ServerNameAndRecommendationbean serverNameAndRecommendationbean = null;
		MbeanTypeAndRecommendationbean mbeanTypeAndRecommendationbean = null;
		MBeanNameAndRecommendationbean mbeanNameAndRecommendationbean = null;
		RecommendationDetail recommendationDetail = null;
		
		ServerNameAndRecommendationbean serverNameAndRecarray[] = null;
		MbeanTypeAndRecommendationbean MbeanTypembeanArray[] = null;
		MBeanNameAndRecommendationbean mbeanNameAndRecommendationbeanArray[] = null;
		RecommendationDetail recommendationDetailArray[] = null;
		
		// Adding normalRuleList to the dataset for display in pieChart
		
		DefaultPieDataset dataset = new DefaultPieDataset();

		// All four keys must be present in the map with List values, since addAll throws
		// NullPointerException for a null collection.
		List normalRuleList = new ArrayList();
		normalRuleList.addAll((List)normalRuleListMap.get("NORMAL_RULE"));
		normalRuleList.addAll((List)normalRuleListMap.get("CR_RULE"));
		normalRuleList.addAll((List)normalRuleListMap.get("CUSTOMMBEAN_RULE"));
		int runIndex = 0;
		
		// Null entries are skipped, and each non-null entry must be a
		// ListOFRunsAndServerRecommendationbean or the cast fails.
		for(runIndex=0; runIndex<normalRuleList.size(); runIndex++){
			
			if(normalRuleList.get(runIndex) != null){
				runBean = (ListOFRunsAndServerRecommendationbean) normalRuleList.get(runIndex);
				String runname = runBean.getRunAnchar();
				String run = runBean.getRun();
				
				serverNameAndRecarray = runBean.getServerNameAndRecommendationbean();
				if(serverNameAndRecarray != null){
					int serveridx = 0;
					for(serveridx=0; serveridx<serverNameAndRecarray.length; serveridx++){
						serverNameAndRecommendationbean = serverNameAndRecarray[serveridx];
							String servername = serverNameAndRecommendationbean.getServerName();
							String servernameanchar = serverNameAndRecommendationbean.getRunServerNameAnchar();
							MbeanTypembeanArray = serverNameAndRecommendationbean.getMbeanTypeAndRecommendationbean();
							int mbeanidx = 0;
							
							// Only the server array is null-checked, so each server bean must
							// supply non-null type arrays and each type bean non-null name arrays.
							for(mbeanidx=0; mbeanidx<MbeanTypembeanArray.length; mbeanidx++ ){
								mbeanTypeAndRecommendationbean = MbeanTypembeanArray[mbeanidx];
								String mbeantypeName = mbeanTypeAndRecommendationbean.getMbeanType();
								String mbeantypeAnchar = mbeanTypeAndRecommendationbean.getRunServerNameMbeanTypeAnchar();
								int countRule = 0;
								
								mbeanNameAndRecommendationbeanArray = mbeanTypeAndRecommendationbean.getMbeanNameAndRecommendationbean();
								int nameidx = 0;
								// countRule totals detail entries across every MBean name of this
								// type, and a name with a null detail array adds nothing.
								for(nameidx=0; nameidx<mbeanNameAndRecommendationbeanArray.length; nameidx++){
									mbeanNameAndRecommendationbean = mbeanNameAndRecommendationbeanArray[nameidx];
									String mbeanName = mbeanNameAndRecommendationbean.getMbeanName();
									
									recommendationDetailArray =  mbeanNameAndRecommendationbean.getRecommendationDetail();
									if(recommendationDetailArray != null){
										countRule =  countRule + recommendationDetailArray.length;
									}
								}
								// set the value into dataset
								Number num = null;
								// getValue throws UnknownKeyException for a type not seen yet,
								// which leaves num null so the slice starts from this server's
								// count alone.
								try{
									num = dataset.getValue(mbeanTypeAndRecommendationbean.getMbeanType());
								}catch(UnknownKeyException ex){
									// key not yet in the dataset
								}
								if(num != null){
									int cc = num.intValue();
									countRule = countRule + cc;
								}
								// setValue replaces the existing slice value, so the merged total
								// has to be computed first and then written back.
								dataset.setValue(mbeanTypeAndRecommendationbean.getMbeanType(),countRule);
							}
					}
				}
			}
		}
		// display non-MBean checks in pie chart
		List nonMbeanCheckRuleList = new ArrayList();
		nonMbeanCheckRuleList.addAll((List)normalRuleListMap.get("CUSTOM_NON_MBEN_CHECK"));
		ListOFRunsAndServerServerNameAndRecommendationArray listRunsServerNameAndRecArray = null;
		RecommendationDetail[] recdetailsarray = null ;
		RecommendationDetail recdetail = null;
		
		int c=0;
		// Each element must be a ListOFRunsAndServerServerNameAndRecommendationArray, and every
		// server's detail count across all runs lands in the single NonMBeanKnoms slice.
		for (c=0; c < nonMbeanCheckRuleList.size(); c++) {
			listRunsServerNameAndRecArray = (ListOFRunsAndServerServerNameAndRecommendationArray) nonMbeanCheckRuleList.get(c);
			String run = listRunsServerNameAndRecArray.getRun();
			String runanchar = listRunsServerNameAndRecArray.getRunAndServerNameAnchar();
			ServerNameAndRecommendationArray[] serverNameAndRecommendationArray = listRunsServerNameAndRecArray.getServerNameAndRecommendationArray();
			ServerNameAndRecommendationArray serverNameAndRecommendationArrayobj = null;
			int index = 0;
			for ( index = 0; index< serverNameAndRecommendationArray.length; index++) {
				int countRule = 0;
				serverNameAndRecommendationArrayobj =  serverNameAndRecommendationArray[index];
				 recdetailsarray = serverNameAndRecommendationArrayobj.getRecommendationDetail();
				 String servername = serverNameAndRecommendationArrayobj.getServerName();
				 if(recdetailsarray != null){
					countRule =  countRule + recdetailsarray.length;
				 }
				// Accumulates into the running total, so servers with 2 and then 5 details leave
				// the slice at 2 and then 7.
				Number num = null;
				try{
					num = dataset.getValue("NonMBeanKnoms");
				}catch(UnknownKeyException ex){
					// key not yet in the dataset
				}
				if(num != null){
					int cc = num.intValue();
					countRule = countRule + cc;
				}
				dataset.setValue("NonMBeanKnoms",countRule);
			}
		}
		  String pchartName = "Recommendations Type";
			 String url = generatePieChart(dataset, request.getSession(), pchartName);
			// The two placeholder names that generatePieChart can return are served from the
			// static images folder. Any other name is a session-stored chart fetched through the
			// DisplayChart servlet under the web app's context path.
			if((url.equalsIgnoreCase("public_nodata_500x300.png")) || (url.equalsIgnoreCase("public_error_500x300.png"))){
				graphURL= "../images/"+ url;
			} else {
				graphURL = request.getContextPath() + "/servlet/DisplayChart?filename=" + url;
			}
	return graphURL;
	}
	
	/**
	 * Draws two single-bar series, the examined-aspect count and the recommendation count, each
	 * labelled with its own number. With aspec 40, recom 5 and prob "Problems", the series keys
	 * become "40 Aspects Examined" and "5 Problems", and the categories become "Aspects Examined"
	 * and "Problems".
	 */
	public String getBarChart(int aspec, int recom, String prob, HttpServletRequest request){
		String barURL = null;
		 DefaultCategoryDataset dataset1 = new DefaultCategoryDataset();
		 String First = aspec+" Aspects Examined";
		 String Second = recom+" "+prob+"";
		 dataset1.addValue(aspec, First,"Aspects Examined" );
		 dataset1.addValue(recom, Second, prob);
		 String pchartName="Analysis Results";
		 String burl=null;
		 burl = generateBarChart(dataset1, request.getSession(), pchartName);
		 // Uses the same routing as the pie charts: a placeholder name maps to the images folder,
		 // and anything else goes through the DisplayChart servlet.
		 if (((burl != null) && (burl.equalsIgnoreCase("public_nodata_500x300.png"))) || ((burl != null) && (burl.equalsIgnoreCase("public_error_500x300.png")))){
			 barURL= "../images/"+burl;
		 } else {
		 barURL = request.getContextPath()+"/servlet/DisplayChart?filename="+burl;
		 }
	return barURL;
	}
	
	/**
	 * Sums the values of a type-to-count map by parsing each value's toString, so values may be
	 * Integer objects or numeric strings. For example, {A=3, B=4} gives 7, and an empty map gives
	 * 0.
	 */
	public int getProblemCount(HashMap mBeanCountMap) {
		int probCount = 0;
		if(!mBeanCountMap.isEmpty()) {
			Set set = mBeanCountMap.keySet();
			Iterator iterator = set.iterator();
			String mbeanType = null;
			int count = 0;
			while(iterator.hasNext()){
				mbeanType=(String)iterator.next();
				count = Integer.parseInt(mBeanCountMap.get(mbeanType).toString());
				probCount += count; 
			}
			return probCount;
		} else {
			return probCount;
		}
	}
	
	/**
	 * Passes each key of the count map through getProperSubSystemName and uses the result as the
	 * slice label. If two keys give the same label, setValue keeps only the later count rather
	 * than summing them. An empty map returns null instead of a URL.
	 */
	public String getDetectorDisplayPieChart(HashMap mBeanCountMap, HttpServletRequest request) {
		String graphURL = null;
		String url = null;
		if(!mBeanCountMap.isEmpty()) {
			Set set = mBeanCountMap.keySet();
			Iterator iterator = set.iterator();
			String mbeanType = null;
			int count = 0;
			DefaultPieDataset dataset = new DefaultPieDataset();
			DetectionUtils detectionUtils = new DetectionUtils();
			while(iterator.hasNext()){
				mbeanType=(String)iterator.next();
				count = Integer.parseInt(mBeanCountMap.get(mbeanType).toString());
				mbeanType = detectionUtils.getProperSubSystemName(mbeanType);
				dataset.setValue(mbeanType,count);
			}
			String pchartName = "Recommendations Type";
			url = generatePieChart(dataset, request.getSession(), pchartName);
			if((url.equalsIgnoreCase("public_nodata_500x300.png")) || (url.equalsIgnoreCase("public_error_500x300.png"))){
				graphURL = "../images/"+ url;
			} else {
				graphURL = request.getContextPath() + "/servlet/DisplayChart?filename=" + url;
			}			
			return graphURL;
		} else {
			return graphURL;
		}
	}
	
	/**
	 * Builds a map from MBean type to a count for the chosen server, type and MBean filters over
	 * the given runs. "All Servers", "All Types" and "All MBeans", matched case-insensitively,
	 * widen each filter to the full list from AdvisorDBUtils; any other value is used as the
	 * single choice. Row counts from every server are summed per type. Then each check
	 * recommendation from DynamicAdvisorDBUtils adds one to its type, and general checks are
	 * stored as one total under NONMBeanCustomKnoms.
	 */
	public HashMap getDetectorMapChart(String beanType, String beanName, List listForRuns, 
			String serverName, Vector v_server ,HttpServletRequest request) {
		int recCount = 0;
		HashMap mBeanCountMap = new HashMap();
		AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
		Set servers = new TreeSet();
		if(serverName.equalsIgnoreCase("All Servers")) {
			servers = advisorDBUtils.getServersForDetectorSet();
		} else {
			servers.add(serverName);
		}
		Iterator iterator = servers.iterator();
		while(iterator.hasNext()) {
			String server = (String)iterator.next();
			List types = new ArrayList();
			if(beanType.equalsIgnoreCase("All Types")) {
				types = advisorDBUtils.getDetectorBeanTypeList(server,listForRuns);
			} else {
				types.add(beanType);
			}
			try {
				Iterator it = types.iterator();
				while(it.hasNext()) {
					String type = (String)it.next();
					List dataList = new ArrayList();
					if(beanName.equalsIgnoreCase("All MBeans")) {
						dataList = advisorDBUtils.getDetectorAllBeansDataList(server,type,listForRuns);
					} else {
						dataList = advisorDBUtils.getDetectorSelectedBeanDataList(server,type,beanName,listForRuns);
					}
					// Values are Integer objects read back through toString, so a type found on
					// two servers with 3 and then 4 rows ends at 7.
					if(mBeanCountMap.containsKey(type)){
						int count = Integer.parseInt(mBeanCountMap.get(type).toString());
						count += dataList.size();
						mBeanCountMap.remove(type);
						mBeanCountMap.put(type,new Integer(count));
					}else {
						int count = 0;
						count += dataList.size();
						mBeanCountMap.put(type,new Integer(count));
					}
				}
			}catch (Exception e) {
				Log.error("Failed to count MBean types for server " + server, e);
			}
		}
		java.util.ArrayList checkRuleList = null;
		DynamicAdvisorDBUtils dynamicAdvisorDBUtils = null;
		dynamicAdvisorDBUtils = new DynamicAdvisorDBUtils();
		checkRuleList = dynamicAdvisorDBUtils.getDetectorCheckDataForDisplay(serverName,beanType,beanName,listForRuns);
		recCount += checkRuleList.size();
		String privesRecarea = null;
		String privesType = null;
		AdviosrRecommendation rec = null;
		
		for(int i=0; i< checkRuleList.size(); i++) {
			rec = (AdviosrRecommendation) checkRuleList.get(i);
			privesRecarea = rec.getRecommendationArea();
			privesType = rec.getMBeanType();
			// Each recommendation adds one to its own MBean type and creates the entry at 1 if the
			// type has no entry yet. This means the map can hold types that the earlier row
			// queries never listed.
			if(mBeanCountMap.containsKey(privesType)){
				int count = Integer.parseInt(mBeanCountMap.get(privesType).toString());
				count++;
				mBeanCountMap.remove(privesType);
				mBeanCountMap.put(privesType,new Integer(count));
			} else {
				int count = 0;
				count++;
				mBeanCountMap.put(privesType,new Integer(count));
			}
		}
		// general (non-MBean) detection checks
		checkRuleList = dynamicAdvisorDBUtils.getGeneralDetectionCheckDataForDisplay(serverName, listForRuns, v_server);
		recCount += checkRuleList.size();
		String privesServerName = null;
		// The key is added only when at least one general check exists, and put replaces any
		// earlier value under that key rather than adding to it.
		if(checkRuleList.size() > 0){
			mBeanCountMap.put("NONMBeanCustomKnoms", new Integer(checkRuleList.size()));
		}
		return mBeanCountMap;
	}
	
	/**
	 * Uses the same counting scheme as getDetectorMapChart, but the server list, type lists, row
	 * lists and both check queries come from IntelliCheckDBUtils.
	 */
	public HashMap getIntelliCHeckMap(String beanType, String beanName, List listForRuns, 
			String serverName, Vector v_server ,HttpServletRequest request) {
		int recCount = 0;
		HashMap mBeanCountMap = new HashMap();
		IntelliCheckDBUtils intelliCheckDBUtils = new IntelliCheckDBUtils();
		AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
		Set servers = new TreeSet();
		if(serverName.equalsIgnoreCase("All Servers")) {
			servers = intelliCheckDBUtils.getServersForIntelliCheckDetectorSet();
		} else {
			servers.add(serverName);
		}
		Iterator iterator = servers.iterator();
		while(iterator.hasNext()) {
			String server = (String)iterator.next();
			List types = new ArrayList();
			if(beanType.equalsIgnoreCase("All Types")) {
				types = intelliCheckDBUtils.getIntelliCheckDetectorBeanTypeList(server,listForRuns);
			} else {
				types.add(beanType);
			}
			try {
				Iterator it = types.iterator();
				while(it.hasNext()) {
					String type = (String)it.next();
					List dataList = new ArrayList();
					if(beanName.equalsIgnoreCase("All MBeans")) {
						dataList = intelliCheckDBUtils.getIntelliCheckDetectorAllBeansDataList(server,type,listForRuns);
					} else {
						dataList = intelliCheckDBUtils.getIntelliCheckDetectorSelectedBeanDataList(server,type,beanName,listForRuns);
					}
					if(mBeanCountMap.containsKey(type)){
						int count = Integer.parseInt(mBeanCountMap.get(type).toString());
						count += dataList.size();
						mBeanCountMap.remove(type);
						mBeanCountMap.put(type,new Integer(count));
					}else {
						int count = 0;
						count += dataList.size();
						mBeanCountMap.put(type,new Integer(count));
					}
				}
			}catch (Exception e) {
				Log.error("Failed to count MBean types for server " + server, e);
			}
		}
		java.util.ArrayList checkRuleList = null;
		DynamicAdvisorDBUtils dynamicAdvisorDBUtils = null;
		dynamicAdvisorDBUtils = new DynamicAdvisorDBUtils();
		checkRuleList = intelliCheckDBUtils.getIntelliCheckDetectorCheckDataForDisplay(serverName,beanType,beanName,listForRuns);
		recCount += checkRuleList.size();
		String privesRecarea = null;
		String privesType = null;
		AdviosrRecommendation rec = null;
		
		for(int i=0; i< checkRuleList.size(); i++) {
			rec = (AdviosrRecommendation) checkRuleList.get(i);
			privesRecarea = rec.getRecommendationArea();
			privesType = rec.getMBeanType();
			if(mBeanCountMap.containsKey(privesType)){
				int count = Integer.parseInt(mBeanCountMap.get(privesType).toString());
				count++;
				mBeanCountMap.remove(privesType);
				mBeanCountMap.put(privesType,new Integer(count));
			} else {
				int count = 0;
				count++;
				mBeanCountMap.put(privesType,new Integer(count));
			}
		}
		// general (non-MBean) detection checks
		checkRuleList = intelliCheckDBUtils.getGeneralIentlliCheckDetectionCheckDataForDisplay(serverName, listForRuns, v_server);
		recCount += checkRuleList.size();
		String privesServerName = null;
		if(checkRuleList.size() > 0){
			mBeanCountMap.put("NONMBeanCustomKnoms", new Integer(checkRuleList.size()));
		}
		return mBeanCountMap;
	}

	/**
	 * An empty dataset is turned into NoDataException so that it ends in the no-data placeholder
	 * instead of a blank chart. Any other failure, including an IOException while saving, gives
	 * the error placeholder. On success, ServletUtilities writes a 900x350 PNG as a temporary file
	 * tied to the session and returns its generated name.
	 */
	public String generatePieChart(DefaultPieDataset dataset,HttpSession session,String pchartName){
		 JFreeChart chart = null;
	     String filename=null;
	     Log.logMessage("dataset Size Test "+dataset.getItemCount(), Log.INFO);
	     try {
			 if(dataset.getItemCount()==0){ 
				 Log.logMessage("No data has been found");
				throw new NoDataException();
			 }
			 chart = ChartFactory.createPieChart(pchartName, dataset, true, true, false);
			 // An alpha of 0 makes the chart and plot backgrounds fully transparent, so the page
			 // background shows through the PNG.
			 chart.setBackgroundPaint(new Color(255,255,255,0));			 
			 PiePlot plot = (PiePlot) chart.getPlot();
			 plot.setBackgroundPaint(new Color(255,255,255,0));
			 plot.setBackgroundImageAlpha(0.0f);
			 plot.setOutlineStroke(null);

			 filename = ServletUtilities.saveChartAsPNG(chart, 900, 350, session);
		}
		 catch(NoDataException e1){
			 filename = "public_nodata_500x300.png";
		 }
		 catch (IOException e) {
			 filename = "public_error_500x300.png";
		 }catch (Exception e) {
			 filename = "public_error_500x300.png";
			}	 
		 Log.logMessage("File Name = "+filename, Log.INFO);
		 return filename;
	 }
	 	/**
	 	 * Follows generatePieChart for a category dataset: zero rows give the no-data placeholder,
	 	 * and errors give the error placeholder. Only the general exception case is logged, at
	 	 * level 3. Success yields a 350x350 session PNG.
	 	 */
	 	public String generateBarChart(DefaultCategoryDataset dataset,HttpSession session,String pchartName){
		 JFreeChart chart = null;
	     String filename=null;
	     try {
			 if(dataset.getRowCount()==0){ 
				throw new NoDataException();
			 }

			 chart = ChartFactory.createBarChart(pchartName,"","Value",dataset, PlotOrientation.VERTICAL,true,true,false);
			 chart.setBackgroundPaint(Color.white);
			 CategoryPlot plot = chart.getCategoryPlot();
			 plot.setOutlineStroke(null);
			 plot.setBackgroundPaint(Color.lightGray);
		     plot.setDomainGridlinePaint(Color.white);
		     plot.setRangeGridlinePaint(Color.white );
			 NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
			 // Integer tick units keep the value axis on whole numbers, which suits counts.
			 rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			 BarRenderer  renderer = (BarRenderer) plot.getRenderer();
			 renderer.setDrawBarOutline(false);

			 renderer.setItemMargin(-0.75);
			 // Each gradient starts and ends at the same point with the same colour, so series 0
			 // paints solid blue and series 1 solid red. In getBarChart, series 0 is the
			 // examined-aspect bar.
			 GradientPaint gp0 = new GradientPaint(
	                    0.0f, 0.0f, Color.blue, 
	                    0.0f, 0.0f, Color.blue);
	            GradientPaint gp1 = new GradientPaint(
	                    0.0f, 0.0f, Color.red, 
	                    0.0f, 0.0f, Color.red);
			 renderer.setSeriesPaint(0, gp0);
			 renderer.setSeriesPaint(1, gp1);
			 filename = ServletUtilities.saveChartAsPNG(chart, 350, 350, session);
		}
		 catch(NoDataException e1){
			 filename = "public_nodata_500x300.png";
		 }
		 catch(IOException e){
			 filename = "public_error_500x300.png";
		 }catch (Exception e) {
			 filename = "public_error_500x300.png";
			 Log.logMessage("Exception "+e.getMessage(), Log.ERROR);
		 }	
		return filename;		 
	}
}
