/*
 * Builds a Swing tree of domain, server, MBean types and MBean names for the applet's server by
 * reading plain-text lines from the GetPersistedData servlet beside the applet's code base. The
 * constructor sends one request for the domain name, one for the types, then one per type for its
 * names, and nests the answers as nodes. Selecting a name leaf opens PersistanceWizard.jsp for
 * that server, type and name in the frame named prop. The fields _URL, br and s are reused across
 * every request.
 */
package com.telmezo.jmx_persist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.InputStreamReader;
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

/*
 Tree of domain, server, MBean types and MBean names, shown by TreeForPersisted.
 */

class GetMBeanTreeForPersisted extends JPanel implements TreeSelectionListener {

	URL _URL = null;
	JTree tree = null;

	DefaultMutableTreeNode addNode = null;
	DefaultMutableTreeNode nameNode = null;
	DefaultMutableTreeNode serv = null;
	DefaultMutableTreeNode dom = null;
	String serverName = null;

	String s = null;
	BufferedReader br = null;


	JApplet ja = null;
	/**
	 * Set when the type listing returns connectionFailure; it keeps the type and name nodes out of
	 * the tree.
	 */
	private boolean dataError = false;

	public GetMBeanTreeForPersisted(TreeForPersisted ja) {
		this.ja = ja;
		Set beanList = null;

		serverName = ja.serverName;

		try {

			setLayout(new BorderLayout());
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			// adding blank space for the domain to be the root node.
			_URL = getDataFileURL("?datatype=domainname");
			// Only the first line of the reply is read; it becomes the root node's label.
			URLConnection connection = _URL.openConnection();
			br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			dom = new DefaultMutableTreeNode(br.readLine());
			br.close();

			// adding the bean names to the domain.
			beanList = new TreeSet();

			// making all the MBean names go below the server node
			serv = new DefaultMutableTreeNode(serverName);
			// Types are kept in a TreeSet, so their nodes come out sorted and without duplicates.
			_URL = getDataFileURL("?datatype=bean&server="+serverName);

			connection = _URL.openConnection();
			br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			while ((s = br.readLine()) != null) {
				// A connectionFailure line stops reading, shows the error page in the prop frame,
				// and leaves the tree with only the domain node.
				if(s.equalsIgnoreCase("connectionFailure")) { // This situation is to handel the connection failure.
					_URL = this.getClass().getClassLoader().getResource("../error_pages/ConnectionFailureMessage.html");
					ja.getAppletContext().showDocument(_URL, "prop");
					dataError = true;                               // set to true to safely disply the error page not the tree.
					break;
				}else
				beanList.add(s);
			}

			br.close();

			if(!dataError)  // if error occur in previous step then this piece of code will not execute
			{
			for (Iterator itr = beanList.iterator(); itr.hasNext();) {
				addNode = new DefaultMutableTreeNode(itr.next());
				serv.add(addNode);
				Set nameList = new TreeSet();

				// adding the names to the bean's types.
				try {

					// The node's parent is the server node, so the server parameter sent here is
					// serverName.
					_URL = getDataFileURL("?datatype=name&type="+addNode.toString()+"&server="+addNode.getParent().toString());
					connection = _URL.openConnection();
					br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					while ((s = br.readLine()) != null) {
						nameList.add(s);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The reader is closed for each type even when the request fails; a failed
					// type simply gets no name children.
					try { if (br != null) br.close(); } catch (Exception e) { e.printStackTrace(); }
				}

				for (Iterator it = nameList.iterator(); it.hasNext();) {
					nameNode = new DefaultMutableTreeNode(it.next());
					addNode.add(nameNode);
				}
			}
			// The server node joins the root only after all its types are filled in.
			dom.add(serv);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tree = new JTree(dom);

		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		ClassLoader cl = this.getClass().getClassLoader();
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

		ToolTipManager.sharedInstance().registerComponent(tree);

		add(new JScrollPane(tree), "Center");
		tree.setCursor(new Cursor(Cursor.HAND_CURSOR));

		tree.addTreeSelectionListener(this);

		// Row 0 is the domain; once it is open, row 1 is the server, so both levels show at start.
		tree.expandRow(0);
		tree.expandRow(1);

		setBounds(0, 0, 800, 600);
		setBackground(new Color(96, 140, 140));
		setVisible(true);
	}

	public void valueChanged(TreeSelectionEvent tse) {

		doEvent();

	}

	private URL getDataFileURL(String param) throws Exception {
		URL documentURL = new URL(ja.getCodeBase().toString() + "../GetPersistedData" + param);

		documentURL = (documentURL == null ? null : documentURL);
		return documentURL;
	}

	private void doEvent() {

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();
		// nothing is selected when the selection was cleared
		if (node == null) {
			return;
		}
		Object nodeInfo = node.getUserObject();

		// Level 3 is a name node (domain 0, server 1, type 2); clicks on any other node do
		// nothing.
		if (node.isLeaf() && node.getLevel() == 3) {
			try {
				String s;
				String type = node.getParent().toString();
				String name = node.toString();
				String server = node.getParent().getParent().toString();
				
				//Encodes the name for use in the URL
				name = URLEncoder.encode(name, "UTF-8");
				
				// The name was UTF-8 encoded above so reserved characters cannot split the query;
				// type and server are appended as they are.
				s=ja.getCodeBase().toString() + "PersistanceWizard.jsp?type=" + type + "&name=" + name + "&server="+server;
				
				ja.getAppletContext().showDocument(new URL(s), "prop");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
