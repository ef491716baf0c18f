/*
 * Builds a JasperReports bean data source of IntelliTraceBean rows that describe traced methods by
 * total time and invocation count. The create method picks its source from the server field: when
 * it is null, contexts come from the local diagnostic context manager and are sorted by descending
 * time; otherwise XML is fetched from that server's agent and its elements are read. Each row gets
 * a label built by getTime plus the count. Rows go into the shared collection field, which create
 * appends to and does not clear. The flag read by getFlagForCollection turns false when create
 * ends with no rows.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.DiagnosticContextManager;
import com.telmezo.aop.shared.MethodContext;
import com.telmezo.aop.shared.MethodContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.reports.BeanClasses.IntelliTraceBean;
import com.telmezo.reports.BeanClasses.IntelliTraceSummaryBean;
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

public class IntelliTraceSummaryDSP  extends JRAbstractBeanDataSourceProvider 
	{
	
	// Orders method contexts by descending time
	private class CustomComparator implements Comparator<MethodContext>
		{
		

		@Override
		public int compare(MethodContext o1, MethodContext o2)
			{
			// Compares with relational checks instead of subtracting, so large long times cannot
			// overflow an int result; for times 5 and 9 it returns 1, placing 9 first.
			return o1.getTime()<o2.getTime()?1:o1.getTime()>o2.getTime()?-1:0;
			}
		
		}
	
	
	private CustomComparator comparator=new CustomComparator();
	/**
	 * Both managers are taken from the singleton when the provider is constructed, before create
	 * runs.
	 */
	private MethodContextManager contextManager = ApplicareAopManager.getInstance().getMethodContextManager();
	private DiagnosticContextManager diagnosticContextManager = ApplicareAopManager.getInstance().getDiagnosticContextManager();
	String trace=null;
	String count=null;
	String time=null;
	String server=null;
	ServiceLocator sl=null;
	boolean flag=true;
	public boolean getFlagForCollection()
	{
		
		
		return this.flag;
	}

	ArrayList collection = new ArrayList();
	
	public IntelliTraceSummaryDSP() {
		// Passing IntelliTraceBean.class tells the report which bean properties the rows expose.
		super(IntelliTraceBean.class);
	
		
	}
	
	
	

	public String message=null;
	public JRDataSource create(JasperReport report) throws JRException {
		
		// A null server selects the local path; setServer must be called before create to read a
		// remote agent instead.
		if (server == null)
			{
			// With trace set to "intelli", contexts come from diagnosticContextManager, using
			// count 1 and time 1000 unless those fields were already set.
			trace="intelli";
			if(count==null)
				count="1";
			if(time==null)
				time="1000";
			
	    	MethodContext[] contexts = "method".equals(this.trace) ? contextManager.getMethodContexts(0, 0) :
					   				   diagnosticContextManager.getMethodContexts(Integer.parseInt(count), Integer.parseInt(time));
	    	Arrays.sort(contexts, comparator);
				
			String mmethod=null;
			for (MethodContext c : contexts)
				{
				
				mmethod=c.getMethodName();
				// For time 3723004, count 2 and method foo, the label is "1 h 2 m 3 s 4 ms - 2 inv
				// foo".
				mmethod=getTime(c.getTime())+" - "+c.getCount()+" inv "+mmethod;
				
				String method = c.getMethodName();
				long time = c.getTime();
				long countN = c.getCount();
				collection.add(new IntelliTraceBean(method, time, countN, mmethod));
				}
			
			}
		else
		{
			String reqUrl = ServerRuntimeService.getInstance().getUrl(server);
		    // The query fixes the same count, time and trace values as the local defaults, and
		    // adds the server's secret token.
		    reqUrl += "/applicare_agent/dashboard?count=1&time=1000&trace=intelli&q=jvmtiProfilingData&token=" + 
				TokenManager.getServerSecretTokenByServerName(server);
			String remoteXML = URLUtil.getInstance().getPage(reqUrl);
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			
			// A null or blank response skips parsing, leaving no rows added, so flag becomes false
			// below.
			if(remoteXML!=null && !remoteXML.trim().equalsIgnoreCase(""))
				{
				try
					{
					// Reject DTDs so the remote document cannot pull in external entities
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = factory.newDocumentBuilder();
				       InputSource inStream = new InputSource();
				       inStream.setCharacterStream(new StringReader(remoteXML));
				       Document doc1 = db.parse(inStream);
				       doc1.getDocumentElement().normalize();
					       
					       // Walks the document's children, the root element, then casts each
					       // child of the root to Element, reading attributes l as the method
					       // name, t as time and c as count.
					       NodeList nodelistOfNodes = doc1.getChildNodes();
					       for(int nodelistOfNodesCount=0; nodelistOfNodesCount<nodelistOfNodes.getLength(); nodelistOfNodesCount++)
					       {
					    	   Node Node_Nodes = nodelistOfNodes.item(nodelistOfNodesCount);
					    	   NodeList nodelistOfMainMethods = Node_Nodes.getChildNodes();
					        for (int nodelistOfMainMethodCount = 0; nodelistOfMainMethodCount < nodelistOfMainMethods.getLength(); nodelistOfMainMethodCount++)
					        	{
					        	Node Node_MainMethodNodes = nodelistOfMainMethods.item(nodelistOfMainMethodCount);
					        	String mmethod = ((Element) Node_MainMethodNodes).getAttribute("l");
					        	String method =  ((Element) Node_MainMethodNodes).getAttribute("l");
								Long time = Long.parseLong(((Element) Node_MainMethodNodes).getAttribute("t"));
								Long countN = Long.parseLong(((Element) Node_MainMethodNodes).getAttribute("c"));
								mmethod=getTime(time)+" - "+countN+" inv "+mmethod;
								
								collection.add(new IntelliTraceBean(method, time, countN, mmethod));
					        	}
					       }
					       
				       }catch(Exception e)
					{
					// Any parse, cast or number failure surfaces as JRException, so report filling
					// stops.
					throw new JRException(e);
				}
				}
		
			}
		        if(collection.size()==0){
		        	flag=false;
		        }
			return new JRBeanCollectionDataSource(collection);
		}
	
	
	/**
	 * Adds one IntelliTraceSummaryBean for this context, then recurses into its children sorted by
	 * descending time, giving a depth-first list with each parent before its children.
	 */
	private void writeNode(MethodContext c)
	{
	String mmethod=c.getMethodName();
	mmethod=getTime(c.getTime())+" - "+c.getCount()+" inv "+mmethod;
	
	collection.add(new IntelliTraceSummaryBean(mmethod));
	
	MethodContext[] arr = c.getChildMethods();
	Arrays.sort(arr, comparator);
	
	for (int i = 0; i < arr.length; i++) {
		writeNode(arr[i]);
		}

	
	}
	
	/**
	 * Does nothing, so the rows stay in collection after the report is filled.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
		
		
	}
	
public String getMessage()
	{
	return this.message;
	}

    /**
     * Splits milliseconds into hours, minutes and seconds, omitting zero units except ms: 61500
     * gives "1 m 1 s 500 ms" and 500 gives "500 ms".
     */
    private String getTime(long t) {
      long i = 0;
      StringBuilder sb = new StringBuilder();
      if (t >= (60 * 60 * 1000)) {
	      i = t / (60 * 60 * 1000);
	      t = t % (60 * 60 * 1000);
	      sb.append(i).append(" h ");
      }
      if (t >= (60 * 1000)) {
	      i = t / (60 * 1000);
	      t = t % (60 * 1000);
	      sb.append(i).append(" m ");
      }
      if (t >= (1000)) {
	      i = t / 1000;
	      t = t % (1000);
	      sb.append(i).append(" s ");
      }
      sb.append(t).append(" ms");
      return sb.toString();
    }
    
    public String getServer()
    	{
        return server;
    	}

    public void setServer(String server)
    	{
        this.server = server;
    	}
	
	}
