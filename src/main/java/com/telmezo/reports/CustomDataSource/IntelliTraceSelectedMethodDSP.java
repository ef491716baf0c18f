/*
 * Builds IntelliTraceSelectedMethodBean rows for JasperReports covering only the call tree of one
 * method, the one named by methodName. create gathers top-level method contexts locally from the
 * diagnostic context manager, or, when server is set, from profiling XML fetched from that
 * server's agent. It keeps only the entries whose name matches methodName, ignoring case. Each
 * match's tree is walked by writeNode, which adds one bean per node carrying the node's own
 * figures plus the selected method's name, formatted time and invocation count. flag is cleared
 * when nothing was added, and getFlagForCollection exposes it after create.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.DiagnosticContextManager;
import com.telmezo.aop.shared.MethodContext;
import com.telmezo.aop.shared.MethodContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.reports.BeanClasses.IntelliTraceSelectedMethodBean;
import com.telmezo.utils.ServiceLocator;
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

public class IntelliTraceSelectedMethodDSP extends JRAbstractBeanDataSourceProvider {
		// Orders method contexts by descending time
		private class CustomComparator implements Comparator<MethodContext> {
			public int compare(MethodContext o1, MethodContext o2) {
				// Larger times sort first: times 5 and 9 end up as 9, 5, and equal times compare
				// as 0.
				return o1.getTime() < o2.getTime() ? 1 : o1.getTime() > o2.getTime() ? -1 : 0;
			}
		}
		
		private CustomComparator comparator = new CustomComparator();
		
		private MethodContextManager contextManager = ApplicareAopManager.getInstance().getMethodContextManager();
		private DiagnosticContextManager diagnosticContextManager = ApplicareAopManager.getInstance()
				.getDiagnosticContextManager();
		String trace = null;
		String count = null;
		String time = null;
		/**
		 * Rows added by writeNode, handed by create to the bean data source and counted to set
		 * flag.
		 */
		ArrayList collection = new ArrayList();
		/**
		 * Name of the method whose tree is reported, so it must be set before create. With it left
		 * null, equalsIgnoreCase returns false for every entry and no row is made.
		 */
		String methodName = null;
		String server = null;
		boolean flag =true;

		public String getMethodName() {
			return methodName;
		}

		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}

		ServiceLocator sl = null;
		

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public boolean getFlagForCollection() {
			return flag;
		}
		

		public IntelliTraceSelectedMethodDSP() {
			super(IntelliTraceSelectedMethodBean.class);
		}

		public String message = null;

		public JRDataSource create(JasperReport report) throws JRException {
			// A null server selects local data; setServer switches create to the remote agent.
			if(server==null)
			{
			trace = "intelli";

			
			if(count == null) {
				count = "1";
			}
			if(time == null) {
				time = "1000";
			}
			

			// trace was just set to intelli, so the diagnostic context manager always supplies the
			// list, using count 1 and time 1000 unless they were set.
			MethodContext[] contexts = "method".equals(trace) ? contextManager
					.getMethodContexts(0, 0) : diagnosticContextManager
					.getMethodContexts(Integer.parseInt(count),
							Integer.parseInt(time));

			Arrays.sort(contexts, comparator);
			

			for (MethodContext c : contexts) {
				
				String mmethod =  c.getMethodName();
				// Several top-level entries with the same name each add their tree, in descending
				// time order.
				if(mmethod.equalsIgnoreCase(methodName))   
				{
					String ts = getTime(c.getTime());
					long invcount = c.getCount();
					// ts and invcount are the selected method's own figures, copied into every row
					// of its tree so the report can show them beside each descendant.
					writeNode(c, mmethod , ts , invcount);
				}

			}
		}
			
			else
			{
				String reqUrl = ServerRuntimeService.getInstance().getUrl(server);
		    	   // The remote query uses the same count 1 and time 1000 as the local path and
		    	   // authenticates with the server's secret token.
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
					// The root element's children are the top-level methods, with the name in
					// attribute l, the time in milliseconds in t and the count in c.
					NodeList nodelistOfNodes = doc1.getChildNodes();
					
					for(int nodelistOfNodesCount=0; nodelistOfNodesCount<nodelistOfNodes.getLength(); nodelistOfNodesCount++)
					{
						Node Node_Nodes = nodelistOfNodes.item(nodelistOfNodesCount);
						
						NodeList nodelistOfMainMethods = Node_Nodes.getChildNodes();
						for(int nodelistOfMainMethodCount = 0; nodelistOfMainMethodCount<nodelistOfMainMethods.getLength(); nodelistOfMainMethodCount++) {
							

							Node Node_MainMethodNodes = nodelistOfMainMethods.item(nodelistOfMainMethodCount);
							
							Element ele = (Element) Node_MainMethodNodes;
							String mmethod = ele.getAttribute("l");
							
							// Names are compared before t and c are parsed, so the numbers of a
							// non-matching entry are never read.
							if(mmethod.equalsIgnoreCase(methodName)) {
								Long tim = Long.parseLong(ele.getAttribute("t"));
								String ts = getTime(tim);
								
								Long cnt = Long.parseLong(ele.getAttribute("c"));

								writeNode(Node_MainMethodNodes, mmethod , ts ,cnt);
							}
						}
					}
					}
					catch (Exception e) {
						message = e.toString();
						e.printStackTrace();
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
		 * Preorder walk in which each child, sorted by descending time, becomes a row before its
		 * descendants. Each row holds the child's raw time tim for numeric use as well as its
		 * formatted text.
		 */
		private void writeNode(MethodContext c, String mmethod , String ts , long invcount) {
			MethodContext[] arr = c.getChildMethods();
			Arrays.sort(arr, comparator);
			for (int i = 0; i < arr.length; i++) {
				String method = arr[i].getMethodName();
				long tim = arr[i].getTime();
				String time = getTime(tim);
				long countN = arr[i].getCount();
				collection.add(new IntelliTraceSelectedMethodBean(method,
						time, countN, mmethod , tim , ts , invcount));
				writeNode(arr[i], mmethod , ts , invcount);
			}

		}
		
		
		/**
		 * XML counterpart of the walk above, taking the name, time and count from the l, t and c
		 * attributes and recursing into each child node.
		 */
		private void writeNode(Node node ,  String mmethod , String ts , long invcount) {
			if(node.hasChildNodes()) {
				for (int i = 0; i <node.getChildNodes().getLength(); i++) {
					
						String method = null;
						long tim = 0;
						long countN = 0;
						Element firstNodeElement = (Element)node.getChildNodes().item(i);
						method = firstNodeElement.getAttribute("l");
						tim = Long.parseLong(firstNodeElement.getAttribute("t"));
						countN = Long.parseLong(firstNodeElement.getAttribute("c"));
						
						String time = getTime(tim);
						collection.add(new IntelliTraceSelectedMethodBean(method,
								time, countN , mmethod , tim , ts , invcount));
					
					
						writeNode(node.getChildNodes().item(i), mmethod , ts , invcount);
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
			// Units are split off when the remainder reaches them. For example,
			// 3723004 formats as 1 h 2 m 3 s 4 ms, and exactly 60000 as 1 m 0 ms.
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
		
}
