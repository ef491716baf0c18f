/*
 * Supplies JasperReports with rows of IntelliTraceDetailBean describing profiled call trees.
 * create reads method contexts from the local diagnostic context manager, or, when a server name
 * has been set, fetches profiling XML from that server's agent dashboard. In both cases it walks
 * each top-level method's tree through writeNode, which appends one bean per node to collection.
 * Every row carries a header built from the top-level method's formatted time, invocation count
 * and name. flag is cleared when no rows were produced, so callers can check getFlagForCollection
 * after create.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.DiagnosticContextManager;
import com.telmezo.aop.shared.MethodContext;
import com.telmezo.aop.shared.MethodContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.reports.BeanClasses.IntelliTraceDetailBean;
import com.telmezo.utils.URLUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IntelliTraceDetailDSP extends JRAbstractBeanDataSourceProvider {

	// Orders method contexts by descending time
	private class CustomComparator implements Comparator<MethodContext> {
		public int compare(MethodContext o1, MethodContext o2) {
			// Returning 1 when o1 has the smaller time puts larger times first: times 5 and 9 sort
			// as 9, 5, and equal times compare as 0.
			return o1.getTime() < o2.getTime() ? 1 : o1.getTime() > o2.getTime() ? -1 : 0;
		}
	}
	
	private CustomComparator comparator = new CustomComparator();
	
	private MethodContextManager contextManager = ApplicareAopManager.getInstance().getMethodContextManager();
	private DiagnosticContextManager diagnosticContextManager = ApplicareAopManager.getInstance().getDiagnosticContextManager();
	String trace = null;
	String count = null;
	String time = null;
	boolean flag = true;
	String server =  null;
	
	
	public boolean getFlagForCollection() {
		return flag;
	}

	/**
	 * Rows appended by writeNode; create hands this list to the bean data source and uses its size
	 * to set flag.
	 */
	ArrayList collection = new ArrayList();
	

	public IntelliTraceDetailDSP() {
		super(IntelliTraceDetailBean.class);
	}

	public String message = null;

	public JRDataSource create(JasperReport report) throws JRException {
		if(server==null)
		{	
		// trace is fixed to intelli here, so the test below always picks the diagnostic context
		// manager. It is called with count and time parsed from their strings, which default to 1
		// and 1000 when unset.
		trace = "intelli";
		
		if(count == null) {
			count = "1";
		}
		if(time == null) {
			time = "1000";
		}

		String cTime="";
		MethodContext[] contexts = "method".equals(trace) ? contextManager
				.getMethodContexts(0, 0) : diagnosticContextManager
				.getMethodContexts(Integer.parseInt(count),
						Integer.parseInt(time));

		// Sorting puts the slowest top-level methods first, so their trees come first in the
		// report.
		Arrays.sort(contexts, comparator);
		
		

		for (MethodContext c : contexts) {
			
			
			String mmethod =  c.getMethodName();
			
			
			cTime = getTime(c.getTime());
				
			String cCount = String.valueOf(c.getCount());
			
			// Header shared by every row of this tree; a context of 1500 ms called 3 times under
			// name m gives 1 s 500 ms - 3 inv m.
			mmethod = cTime + " - " + cCount + " inv " + mmethod;
			
			writeNode(c, mmethod);

		}
  }
		else
		{
		
			String reqUrl = ServerRuntimeService.getInstance().getUrl(server);
	    	   // The agent request uses the same count 1 and time 1000 as the local path and
	    	   // carries the server's secret token.
	    	   reqUrl += "/applicare_agent/dashboard?count=1&time=1000&trace=intelli&q=jvmtiProfilingData&token=" + TokenManager.getServerSecretTokenByServerName(server);
	
	    	   String remoteXML = URLUtil.getInstance().getPage(reqUrl);
	           
	    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    	if (!(remoteXML == null || remoteXML.trim().equalsIgnoreCase("")))
    		{
				try {
				// Reject DOCTYPE declarations so external entities cannot be resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = factory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(remoteXML));
				Document doc1 = db.parse(inStream);
				doc1.getDocumentElement().normalize();
				// The document's children are the root element, whose children are the top-level
				// methods. Attribute l gives the method name, t the time in milliseconds and c the
				// invocation count.
				NodeList nodelistOfNodes = doc1.getChildNodes();
				
				for(int nodelistOfNodesCount=0; nodelistOfNodesCount<nodelistOfNodes.getLength(); nodelistOfNodesCount++)
				{
					Node Node_Nodes = nodelistOfNodes.item(nodelistOfNodesCount);
					
					NodeList nodelistOfMainMethods = Node_Nodes.getChildNodes();
					for(int nodelistOfMainMethodCount = 0; nodelistOfMainMethodCount<nodelistOfMainMethods.getLength(); nodelistOfMainMethodCount++) {
						Node Node_MainMethodNodes = nodelistOfMainMethods.item(nodelistOfMainMethodCount);
						String mmethod = ((Element) Node_MainMethodNodes).getAttribute("l");
						Long tim = Long.parseLong(((Element) Node_MainMethodNodes).getAttribute("t"));
						Long cnt = Long.parseLong(((Element) Node_MainMethodNodes).getAttribute("c"));

						mmethod = getTime(tim) + " - " + cnt + " inv " + mmethod;
						
						writeNode(Node_MainMethodNodes , mmethod);
					}
				}
				}
				catch (Exception e) {
					message = e.toString();
					
				}
    		}
		}
		if(collection.size()==0 )
		{
			flag = false;
		}
		
		return new JRBeanCollectionDataSource(collection);
	}
	
	/**
	 * Depth-first walk in which each child, sorted by descending time, becomes a row before its
	 * own children, so the list is in preorder. The top-level context adds no row of its own; its
	 * figures appear only in mmethod.
	 */
	private void writeNode(MethodContext c, String mmethod) {
		MethodContext[] arr = c.getChildMethods();
		Arrays.sort(arr, comparator);
		for (int i = 0; i < arr.length; i++) {
			String methodName = arr[i].getMethodName();
			long time = arr[i].getTime();
			long countN = arr[i].getCount();
			
			collection.add(new IntelliTraceDetailBean(methodName,
					 time , countN, mmethod));
			writeNode(arr[i], mmethod);
		}

	}
	
	/**
	 * XML counterpart of the walk above, reading the name, time and count from the l, t and c
	 * attributes and recursing into each child node.
	 */
	private void writeNode(Node node ,  String mmethod) {
		
		
		if(node.hasChildNodes()) {
			
			for (int i = 0; i <node.getChildNodes().getLength(); i++) {
				
					String methodName = null;
					long time = 0;
					long countN = 0;
					Element firstNodeElement = (Element)node.getChildNodes().item(i);
					methodName = firstNodeElement.getAttribute("l");
					time = Long.parseLong(firstNodeElement.getAttribute("t"));
					countN = Long.parseLong(firstNodeElement.getAttribute("c"));
					
					collection.add(new IntelliTraceDetailBean(methodName,
							 time, countN, mmethod));
				{
					writeNode(node.getChildNodes().item(i) , mmethod);	
				}
			}
		}
		else
		{
			return;
		}
	}

	public void dispose(JRDataSource dataSource) throws JRException {
		
		
	}

	public String getMessage() {
		return message;
	}

	
	// Formats milliseconds as "h m s ms" parts
	private String getTime(long t){
		long i = 0;
		StringBuilder sb = new StringBuilder();
		// A unit is split off when the remainder reaches it. For example, 3723004 gives
		// 1 h 2 m 3 s 4 ms, and exactly 1000 gives 1 s 0 ms.
		if(t>=1000*60*60){
			i = t/(1000 * 60 * 60);
			t = t%(1000 * 60 * 60);
			sb.append(i + " h ");
		}
		if(t>=1000*60){
			i = t/(1000 * 60);
			t = t%(1000 * 60);
			sb.append(i + " m ");
		}
		if(t>=1000){
			i = t/(1000);
			t = t%(1000);
			sb.append(i + " s ");
		}
		sb.append(t + " ms");
		
		return sb.toString();
	}

	
	public String getServer() {
		return server;
	}

	/**
	 * Setting a server before create switches the source from local contexts to that server's
	 * agent.
	 */
	public void setServer(String server) {
		this.server = server;
	}

}
