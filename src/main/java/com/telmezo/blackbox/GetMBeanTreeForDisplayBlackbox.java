/*
 * Builds a Swing panel for an applet that loads black-box data from the GetDataForBlackbox servlet
 * and shows it as a tree of server, then types, then names. All loading happens in the
 * constructor. Each request posts a serialized BlackBoxInput. A "writeFile" request comes first,
 * then a "bean" request that returns type lines, then one "name" request per type. The requests
 * share a file id built from uniqueID. Choosing a leaf opens BlackboxDisplay.jsp in the "prop"
 * frame with the same server, session, date and file id. Errors are printed and the tree shows
 * whatever was loaded.
 */
package com.telmezo.blackbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class GetMBeanTreeForDisplayBlackbox extends JPanel
                     implements TreeSelectionListener {
  URL _URL= null;
  JTree tree = null;
  DefaultMutableTreeNode addNode = null;
  DefaultMutableTreeNode nameNode = null;
  DefaultMutableTreeNode serv = null;

  BufferedReader br = null;
  String s = null;
  JApplet ja = null;
  String serverName=null;
  String sessionId=null;
  String dateTime=null;

  private boolean dataError=false;
  /**
   * Millisecond timestamp taken once per panel. For example, 12345 gives the file id "bbox12345",
   * which every servlet request and the page link in doEvent use.
   */
  private String uniqueID=null;

  public GetMBeanTreeForDisplayBlackbox(TreeForDisplayBlackbox ja) {
      this.ja = ja;
      Set beanList=null;
      serverName=ja.serverName;
      sessionId=ja.sessionId;
      dateTime=ja.dateTime;

      uniqueID=new Long(System.currentTimeMillis()).toString();

      try
      {
    	  _URL = 
        getClass().getClassLoader().getResource("startdisplay.html");
		// Shows startdisplay.html in the "prop" frame while data loads; a failure here is only
		// printed.
		ja.getAppletContext().showDocument(_URL, "prop");
      }
      catch(Exception e)
      {
		e.printStackTrace();
      }
      try {
	    this.setLayout(new BorderLayout());

	    // Set before any tree component is created, so those components use the system look and
	    // feel.
	    UIManager.setLookAndFeel(
		      UIManager.getSystemLookAndFeelClassName());

	  // A TreeSet sorts the returned lines and drops duplicates, so each type appears once and in
	  // order.
	  beanList=new TreeSet();

	  serv = new DefaultMutableTreeNode(serverName);

	  String file="bbox"+uniqueID;
	  String param="?datatype=writeFile"+"*server="+serverName+"*session="+sessionId+"*date="+dateTime;
	  _URL=this.getDataFileURL(param);
	  
	  URLConnection connection = _URL.openConnection();
	  
	  

	  // The first argument selects the stage ("writeFile", "bean" or "name"). The third is "s" for
	  // stages without a type and the type name for the "name" stage.
	  BlackBoxInput bbi=new BlackBoxInput("writeFile",file,"s",serverName,sessionId,dateTime);
	  // Output must be enabled to write the request body; caching is off so every stage reaches
	  // the servlet.
	  connection.setDoInput(true);
	  connection.setDoOutput(true);
	  connection.setUseCaches(false);
	  connection.setDefaultUseCaches(false);

	  // The body is a Java-serialized object, not form data.
	  connection.setRequestProperty("Content-Type",
	  "application/octet-stream");

	  ObjectOutputStream outputToServlet = new
							       ObjectOutputStream(connection.getOutputStream());
	  outputToServlet.writeObject(bbi);
	  outputToServlet.flush();
	  // The object is written and the stream closed before getInputStream reads the reply.
	  outputToServlet.close();
	  br= new BufferedReader(new InputStreamReader(connection.getInputStream()));
	  String s=null;
	  s=br.readLine();
	  br.close();
	  // A "connectionFailure" reply shows the error page and sets dataError. Any other reply
	  // except "success" leaves beanList empty, so only the server node appears. An empty reply
	  // makes s null; this call then throws and the outer catch prints it.
	  if(s.equalsIgnoreCase("connectionFailure"))
	  {
		_URL = getClass().getClassLoader().getResource("../error_pages/ConnectionFailureMessage.html");
		ja.getAppletContext().showDocument(_URL, "prop");
		dataError=true;
	  }
	  else if(s.equalsIgnoreCase("success"))
	  {
		  _URL=this.getDataFileURL("datatype=bean");
		  
		  //get the data from the servlet
		  connection = _URL.openConnection();
		  bbi=new BlackBoxInput("bean",file,"s",serverName,sessionId,dateTime);
		  connection.setDoInput(true);
		  connection.setDoOutput(true);
		  connection.setUseCaches(false);
		  connection.setDefaultUseCaches(false);

		  connection.setRequestProperty("Content-Type",
				    "application/octet-stream");

		  outputToServlet = new
			ObjectOutputStream(connection.getOutputStream());
		  outputToServlet.writeObject(bbi);
		  outputToServlet.flush();
		  outputToServlet.close();
		  br= new BufferedReader(new InputStreamReader(connection.getInputStream()));
		  int i = 0;
		  // Each reply line becomes one type node.
		  while ((s= br.readLine()) != null) {
		    beanList.add(s);
		  }
		  br.close();
	  }

	  Iterator itr=beanList.iterator();

	  while (itr.hasNext())
	  {

	     addNode=new DefaultMutableTreeNode(itr.next());

	     serv.add(addNode);
	     Set nameList=new TreeSet();
	     // Has its own catch, so a failure for one type is printed, leaves that type without
	     // children, and the loop moves on to the next type.
	     try
	     {
		  _URL=this.getDataFileURL("datatype=name&type="+addNode.toString());
		String name1 = addNode.toString();
	     bbi=new BlackBoxInput("name",file,name1,serverName,sessionId,dateTime);

		  connection = _URL.openConnection();
		  connection.setDoInput(true);
		  connection.setDoOutput(true);
		  connection.setUseCaches(false);
		  connection.setDefaultUseCaches(false);

		  connection.setRequestProperty("Content-Type",
				    "application/octet-stream");

		  outputToServlet = new ObjectOutputStream(connection.getOutputStream());
		  outputToServlet.writeObject(bbi);
		  outputToServlet.flush();
		  outputToServlet.close();
		  br= new BufferedReader(new InputStreamReader(connection.getInputStream()));

		   while ((s= br.readLine()) != null) {
			nameList.add(s);

		   }
		   br.close();
		}
		catch(Exception e)
		{
		     e.printStackTrace();
		}
	    Iterator it=nameList.iterator();

	    while(it.hasNext())
	    {
	       nameNode=new DefaultMutableTreeNode(it.next());
	       addNode.add(nameNode);
	    }
	  }

        }
        catch (Exception e) {
          e.printStackTrace();
    }

    // Built after the loading try block, so the tree is shown even when loading failed, possibly
    // with only the server node.
    tree = new JTree(serv);
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    ClassLoader cl = getClass().getClassLoader();
    URL url = cl.getResource("folder_open.gif");
    ImageIcon icon = new ImageIcon(url);
    renderer.setOpenIcon(icon);
    url = cl.getResource("folder_closed.gif");
    icon = new ImageIcon(url);
    renderer.setClosedIcon(icon);
    url = cl.getResource("bullet.gif");
    icon = new ImageIcon(url);
    renderer.setLeafIcon(icon);
    tree.setCellRenderer(renderer);
    // A JTree shows tooltips only after it is registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree);

    this.add(new JScrollPane(tree),BorderLayout.CENTER);

    tree.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // The panel listens to its own tree; each selection change calls doEvent.
    tree.addTreeSelectionListener(this);
   this.setBounds(0,0,800,600);
   this.setBackground(new Color(96,140,140));
   this.setVisible(true);

  }
  public void valueChanged(TreeSelectionEvent tse) {
        doEvent();
  }

  private URL getDataFileURL(String param)throws Exception
  {
	  param+="*file=bbox"+uniqueID;
	  
	  
	  URL  documentURL =new  URL(ja.getCodeBase().toString()+"../GetDataForBlackbox");

	  documentURL = documentURL == null ? null :  documentURL;
	  return documentURL;
  }



  private void doEvent() {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (node == null) return;
    node.getUserObject();
    // In a fully loaded tree a leaf is a name, its parent is the type and its grandparent is the
    // server. A type with no names is also a leaf; its grandparent is null, so the lookup throws,
    // the error is printed and no page opens.
    if (node.isLeaf()) {

     try
     {
	String type=node.getParent().toString();
	String name1=node.toString();
	String name=name1;
	// The name, type and server are URL-encoded, using UTF-8; session and date go into the query
	// as they are.
	name = URLEncoder.encode(name,"UTF-8");
	type = URLEncoder.encode(type,"UTF-8");
	String server=node.getParent().getParent().toString();
	server = URLEncoder.encode(server,"UTF-8");

	// The file id is the same "bbox" plus uniqueID the servlet requests used, so the page reads
	// the data prepared for this panel.
	String s=ja.getCodeBase().toString()+"BlackboxDisplay.jsp?type="+type+"&name="+name+"&server="+server+"&session="+sessionId+"&date="+dateTime+"&file=bbox"+uniqueID;
	ja.getAppletContext().showDocument(new URL(s), "prop");
}
     catch(Exception e)
     {
       e.printStackTrace();
     }
   }
  }
}
