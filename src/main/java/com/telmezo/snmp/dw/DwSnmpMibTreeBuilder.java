/*
 * Builds the MIB tree shown by the MIB browser from MIB module texts. Streams are queued with
 * addInputStream and parsed by buildTree; loadNewFile parses one more module into the same tree.
 * Each record the parser finds is hung under its parent record, children ordered by number; a
 * record whose parent is not known yet waits until a later module defines it. The tree starts
 * with the roots ccitt(0), iso(1) and joint-iso-ccitt(2) under treeRootNode, and becomes the
 * model of the given JTree. oidSupport gives each node's numeric OID.
 */
package com.telmezo.snmp.dw;

import com.telmezo.utils.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DwSnmpMibTreeBuilder implements DwMibParserInterface {

	public DefaultMutableTreeNode treeRootNode;

	public DwSnmpOidSupport oidSupport = new DwSnmpOidSupport();

	private JTree tree;
	private List<InputStream> inputStreams = new ArrayList<InputStream>();
	private Map<String, DefaultMutableTreeNode> nodes = new HashMap<String, DefaultMutableTreeNode>();
	private List<DwSnmpMibRecord> pending = new ArrayList<DwSnmpMibRecord>();

	public DwSnmpMibTreeBuilder(JTree tree) {
		this.tree = tree;
		treeRootNode = new DefaultMutableTreeNode(new DwSnmpMibRecord("MIB Tree", null, 0, DwSnmpMibRecord.IMPLIED));
		addRoot("ccitt", 0);
		addRoot("iso", 1);
		addRoot("joint-iso-ccitt", 2);
		tree.setModel(new DefaultTreeModel(treeRootNode));
	}

	private void addRoot(String name, int number) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new DwSnmpMibRecord(name, null, number, DwSnmpMibRecord.IMPLIED));
		treeRootNode.add(node);
		nodes.put(name, node);
	}

	public void addInputStream(InputStream in) {
		inputStreams.add(in);
	}

	/**
	 * Parses the queued streams into the tree; returns when the tree is complete.
	 */
	public boolean buildTree() {
		boolean ok = true;
		for (InputStream in : inputStreams) {
			ok &= new DwSnmpMibParser(in, this).parseMibFile();
		}
		inputStreams.clear();
		attachPending();
		return ok;
	}

	/**
	 * Parses one more module into the tree.
	 */
	public boolean loadNewFile(InputStream in) {
		boolean ok = new DwSnmpMibParser(in, this).parseMibFile();
		attachPending();
		return ok;
	}

	public void newMibParseToken(DwSnmpMibRecord mibRec) {
		// The first definition of a name is kept.
		if (nodes.containsKey(mibRec.name)) {
			return;
		}
		for (DwSnmpMibRecord record : pending) {
			if (record.name.equals(mibRec.name)) {
				return;
			}
		}
		pending.add(mibRec);
	}

	public void parseMibError(String msg) {
		Log.logMessage("MIB parser: " + msg, Log.INFO);
	}

	/**
	 * Hangs every waiting record whose parent is in the tree, until no more can be placed.
	 */
	private void attachPending() {
		boolean placed = true;
		while (placed) {
			placed = false;
			for (Iterator<DwSnmpMibRecord> it = pending.iterator(); it.hasNext();) {
				DwSnmpMibRecord record = it.next();
				DefaultMutableTreeNode parent = record.parent == null ? treeRootNode : nodes.get(record.parent);
				if (parent != null) {
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(record);
					int index = 0;
					while (index < parent.getChildCount()
							&& ((DwSnmpMibRecord) ((DefaultMutableTreeNode) parent.getChildAt(index)).getUserObject()).number <= record.number) {
						index++;
					}
					parent.insert(node, index);
					nodes.put(record.name, node);
					it.remove();
					placed = true;
				}
			}
		}
		((DefaultTreeModel) tree.getModel()).reload();
	}
}
