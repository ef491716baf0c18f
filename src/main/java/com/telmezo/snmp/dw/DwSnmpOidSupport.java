/*
 * Gives the numeric OID of a MIB tree node: the numbers of the records on the path from the
 * tree's root (which has none) down to the node, joined with dots, e.g. "1.3.6.1.2.1.1.1".
 */
package com.telmezo.snmp.dw;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DwSnmpOidSupport {

	public String getNodeOid(DefaultMutableTreeNode node) {
		StringBuilder oid = new StringBuilder();
		TreeNode[] path = node.getPath();
		// path[0] is the root node
		for (int i = 1; i < path.length; i++) {
			Object record = ((DefaultMutableTreeNode) path[i]).getUserObject();
			if (oid.length() > 0) {
				oid.append('.');
			}
			oid.append(((DwSnmpMibRecord) record).number);
		}
		return oid.toString();
	}
}
