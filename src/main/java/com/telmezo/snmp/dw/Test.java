/*
 * Loads every entry of a MIB zip archive into one Swing tree and prints it as indented XML-style
 * markup. main reads each entry into memory, hands it to DwSnmpMibTreeBuilder, and then passes
 * treeRootNode to writeString, which recurses depth-first and uses oidSupport to attach each
 * leaf's OID.
 */
package com.telmezo.snmp.dw;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang.StringEscapeUtils;

public class Test {
	

	public static void main( String[] args ) {
		
		JTree myTree = new JTree();
		
		DwSnmpMibTreeBuilder treeSupport = new DwSnmpMibTreeBuilder( myTree );

		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream( "E:/Example/Monitor/server/mibs/devices/Win2k.zip" ));
		}
		catch ( FileNotFoundException e1 ) {
			e1.printStackTrace();
			// Without the archive there is nothing to load, so main stops instead of using a null
			// stream.
			return;
		}
		
		//get the zipped file list entry
		ZipEntry ze = null;
		byte[] buffer = new byte[1024];

		int count = 0;
		try {
			while ((ze = zis.getNextEntry()) != null) {
				System.out.println( "Adding file " + ze.getName() );
				
				count++;
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				int len;
				// read returns -1 at the end of the current entry, which ends the copy; the buffer
				// only sets the chunk size.
				while ((len = zis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				}
				
				// the first file builds the tree, later files are merged into it
				if ( count == 1 ) {
					treeSupport.addInputStream( new ByteArrayInputStream( out.toByteArray() ) );
					try {
						treeSupport.buildTree();
					}
					catch ( Exception e ) {
						e.printStackTrace();
						zis.close();
						return;
					}
				}
				else
					treeSupport.loadNewFile( new ByteArrayInputStream( out.toByteArray() ) );
				
				zis.closeEntry();			
				
			}
			
			
			zis.close();
			
			
			StringBuilder sb = new StringBuilder();
			writeString( sb, 0, treeSupport.treeRootNode, treeSupport );
			
			System.out.println( sb.toString() );
			
			
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
		
	// Writes the tree below node as nested <node> elements, leaves carry their OID
	private static void writeString( StringBuilder sb, int ind, TreeNode node, DwSnmpMibTreeBuilder treeSupport ) {
		
		// One tab per depth level follows a newline, so a depth of 2 gives a newline and two tabs.
		String indent = "\n";
		
		for ( int i = 0 ; i < ind ; i++ ) {
			indent += "\t";
		}

		sb.append( indent );
		
		sb.append( "<node label=\""  );
		// Escaping stops quotes, ampersands and angle brackets in a label from breaking the
		// attribute.
		sb.append( StringEscapeUtils.escapeXml( node.toString() ) );
		sb.append( "\" " );
		
		if ( node.isLeaf() ) {

			sb.append( "oid=\"" );
			// Leaves must be DefaultMutableTreeNode instances, or this cast throws
			// ClassCastException.
			sb.append( treeSupport.oidSupport.getNodeOid( (DefaultMutableTreeNode) node ) );
			sb.append( "\"/>" );

		}
		else {
			
			sb.append( ">" );
			
			// Incremented once, before the loop, so every child is exactly one level deeper.
			ind++;
			for ( int j = 0 ; j < node.getChildCount() ; j++ ) {
				writeString( sb, ind, node.getChildAt( j ), treeSupport );
			}

			// Reusing this node's indent lines the closing tag up with its opening tag.
			sb.append( indent + "</node>" );

		}
		
	}
}
