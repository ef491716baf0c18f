/*
 * The MIB browser's tree: the home template's MIB files parsed the way SnmpController q=mibTree
 * does it (organization files first, standard files after), and the OID value forms the parser
 * reads.
 */
package com.telmezo.snmp.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class DwSnmpMibTreeBuilderTest {

	/**
	 * Walks every node in depth-first (postorder) order and returns the first one whose label
	 * equals the name, or null if there is none.
	 */
	private static DefaultMutableTreeNode find(DwSnmpMibTreeBuilder builder, String name) {
		Enumeration<?> e = builder.treeRootNode.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (name.equals(node.toString())) {
				return node;
			}
		}
		return null;
	}

	@Test
	public void buildsTreeFromHomeMibsInAnyOrder() throws Exception {
		// The JTree only gives the builder a tree to fill; it is never shown.
		DwSnmpMibTreeBuilder builder = new DwSnmpMibTreeBuilder(new JTree());
		// The organization's module comes first and names mib-2, which only the standard file defines.
		builder.addInputStream(new FileInputStream(new File("home/mibs/organizations/Local/Host/HOST-SYSTEM.mib")));
		// At this point only the organization file is parsed, so nodes under mib-2 such as
		// sysDescr cannot be placed yet.
		builder.buildTree();
		assertNull(find(builder, "sysDescr"));
		// Adding the standard file and rebuilding must place the nodes that were held back,
		// because sysUpTime is found right after this call.
		builder.loadNewFile(new FileInputStream(new File("home/mibs/standard/BASE-SMI.mib")));

		DefaultMutableTreeNode sysUpTime = find(builder, "sysUpTime");
		assertNotNull(sysUpTime);
		// The OID is built from each node's number, from the root down.
		assertEquals("1.3.6.1.2.1.1.3", builder.oidSupport.getNodeOid(sysUpTime));
		DwSnmpMibRecord record = (DwSnmpMibRecord) sysUpTime.getUserObject();
		assertEquals("TimeTicks", record.syntax);
		assertEquals("read-only", record.access);
		DefaultMutableTreeNode system = find(builder, "system");
		// The system node must have six children, with sysDescr first.
		assertEquals(6, system.getChildCount());
		assertEquals("sysDescr", system.getChildAt(0).toString());
		assertEquals("OCTET STRING(SIZE(0..255))", ((DwSnmpMibRecord) find(builder, "sysName").getUserObject()).syntax);
	}

	@Test
	public void readsLongOidValuesAndSkipsMacrosAndComments() throws Exception {
		// The inline module exercises these forms: a MACRO block, an OID list made of name(number)
		// pairs and a bare number, a trailing "--" comment, a SEQUENCE type, a TRAP-TYPE whose
		// quoted description contains "::=", and "--" inside a quoted description.
		String mib = "TEST-MIB DEFINITIONS ::= BEGIN\n"
				+ "IMPORTS OBJECT-TYPE FROM SNMPv2-SMI;\n"
				+ "OBJECT-TYPE MACRO ::= BEGIN TYPE NOTATION ::= \"SYNTAX\" type(Syntax) VALUE NOTATION ::= value(VALUE ObjectName) END\n"
				+ "acme OBJECT IDENTIFIER ::= { iso org(3) dod(6) internet(1) private(4) enterprises(1) 9999 } -- vendor\n"
				+ "AcmeEntry ::= SEQUENCE { acmeIndex INTEGER, acmeOid OBJECT IDENTIFIER }\n"
				+ "acmeTrap TRAP-TYPE ENTERPRISE acme VARIABLES { acmeCount } DESCRIPTION \"x ::= { y 1 }\" ::= 3\n"
				+ "acmeCount OBJECT-TYPE SYNTAX INTEGER { up(1), down(2) } MAX-ACCESS read-only STATUS current\n"
				+ "  DESCRIPTION \"Count -- not a comment\" ::= { acme 1 }\n"
				+ "END\n";
		DwSnmpMibTreeBuilder builder = new DwSnmpMibTreeBuilder(new JTree());
		builder.addInputStream(new ByteArrayInputStream(mib.getBytes("ISO-8859-1")));
		builder.buildTree();

		// iso is 1, then org(3), dod(6), internet(1), private(4), enterprises(1) and 9999 give
		// acme as 1.3.6.1.4.1.9999, and acmeCount, { acme 1 }, becomes 1.3.6.1.4.1.9999.1. The
		// name(number) pairs also create named nodes, such as enterprises at 1.3.6.1.4.1.
		assertEquals("1.3.6.1.4.1.9999.1", builder.oidSupport.getNodeOid(find(builder, "acmeCount")));
		assertEquals("1.3.6.1.4.1", builder.oidSupport.getNodeOid(find(builder, "enterprises")));
		DwSnmpMibRecord count = (DwSnmpMibRecord) find(builder, "acmeCount").getUserObject();
		// The syntax keeps the enumeration in braces, and the quoted "--" stays part of the
		// description.
		assertEquals("INTEGER { up(1), down(2) }", count.syntax);
		assertEquals("Count -- not a comment", count.description);
		// Neither the trap nor the SEQUENCE member may become a tree node.
		assertNull(find(builder, "acmeTrap"));
		assertNull(find(builder, "acmeOid"));
	}
}
