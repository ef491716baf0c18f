/*
 * Reads a search response stream into a Result. It takes the hit count and offset from the first
 * result element, then builds a LogEntry from each doc element's named fields. Entries are keyed
 * by "logid:sequence", the same form SolrService writes as the id. Highlight lists whose name
 * matches a key replace that entry's text with the highlighted version.
 */
package com.telmezo.loganalyzer.solr;

import com.telmezo.loganalyzer.domain.LogEntry;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SolrResultParser {
	
	public static Result parse(InputStream stream) {
		// the timestamp form SolrDoc writes: local time followed by a literal Z
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Map<String,LogEntry> hits = new HashMap<String, LogEntry>();
		Result result = new Result();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// responses carry no DTD; refuse one to keep external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stream);
			
			NodeList resultNode = doc.getElementsByTagName("result");
			// With no result element, numFound and start are left as Result's defaults.
			if(resultNode!=null&&resultNode.getLength()>0){				
				result.setNumFound(Integer.parseInt(resultNode.item(0)
						.getAttributes().getNamedItem("numFound").getNodeValue()));
	            result.setStart(Integer.parseInt(resultNode.item(0)
						.getAttributes().getNamedItem("start").getNodeValue()));
			}
			
			// entry detail
			NodeList docs = doc.getElementsByTagName("doc");
			for (int i = 0; i < docs.getLength(); i++) {
				Node hit = docs.item(i);
				LogEntry entry = new LogEntry();
				// Every child of a doc is expected to be an element with a name attribute. A
				// whitespace text node would have no attributes and end in the wrapping
				// RuntimeException.
				for (int j = 0; j < hit.getChildNodes().getLength(); j++) {					
					String name = hit.getChildNodes().item(j).getAttributes()
							.getNamedItem("name").getNodeValue();					
					String value = hit.getChildNodes().item(j).getTextContent();					
					if ("sequence".equals(name)) {
						entry.setSequence(Long.parseLong(value));
					} else if ("logid".equals(name)) {
						entry.setLogId(Integer.parseInt(value));
					} else if ("text".equals(name)) {
						entry.setEntry(value);
					} else if ("timestamp".equals(name)) {
						entry.setDate(df.parse(value));
					}
				}
				// Two docs with the same log id and sequence collapse to one entry, and the later
				// one wins.
				hits.put(entry.getLogId() + ":" + entry.getSequence(), entry);				
			}
			
			// highlights
			NodeList hl = doc.getElementsByTagName("lst");
			for (int i = 0; i < hl.getLength(); i++) {
				String id = hl.item(i).getAttributes().getNamedItem("name")
						.getNodeValue();
				// lst elements whose name matches no hit key, such as response headers, are
				// skipped.
				if (hits.containsKey(id)) {
					NodeList content = hl.item(i).getChildNodes();
					for (int j = 0; j < content.getLength(); j++) {

						if ("text".equals(content.item(j).getAttributes()
								.getNamedItem("name").getNodeValue())) {
							// setEntry adds to the text, so the highlight goes into a copy
							// of the hit that holds only the highlighted text
							LogEntry hit = hits.get(id);
							LogEntry highlighted = new LogEntry();
							highlighted.setLogId(hit.getLogId());
							highlighted.setSequence(hit.getSequence());
							highlighted.setDate(hit.getDate());
							highlighted.setEntry(content.item(j).getTextContent());
							hits.put(id, highlighted);
						}
					}
				}
			}
			// The hits come from a HashMap, so their order is not the search order.
			result.setHits(hits.values());
			return result;
		} catch (Exception e) {
			// Parse, number and date failures all surface as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
