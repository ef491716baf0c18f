/*
 * Stand-in for the Solr search server the log analyzer talks to (SolrService: POST /solr/update,
 * GET /solr/select), which cannot run here as a web application: an in-memory index of the
 * documents it is sent. update takes Solr's XML update messages (<add><doc><field name=..>,
 * <delete><id> or <query>field:value</query>, <commit/>, <optimize/>); added and deleted documents
 * become visible at the next commit, and a document replaces the one of the same id. select
 * answers a query of space-separated terms, all of which must match: field:value (an exact value,
 * or a word of a text field), a bare word (a word of the text field), "AND" (ignored), *:* or an
 * empty query (every document); ten documents from start, in the order they were added, written
 * unindented in Solr's XML response form with the field types of the log analyzer's schema (id
 * and text str, logid int, sequence long, timestamp date).
 */
package solr;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SolrIndex
{
	private static final int ROWS = 10;

	private final Map<String, Map<String, String>> docs = new LinkedHashMap<String, Map<String, String>>();
	private final List<Object> pending = new ArrayList<Object>();

	/**
	 * Applies one update message and returns Solr's status response.
	 */
	public synchronized String update(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element root = doc.getDocumentElement();
		String op = root.getTagName();
		if (op.equals("add"))
		{
			NodeList list = root.getElementsByTagName("doc");
			for (int i = 0; i < list.getLength(); i++)
			{
				Map<String, String> fields = new LinkedHashMap<String, String>();
				NodeList children = ((Element) list.item(i)).getElementsByTagName("field");
				for (int j = 0; j < children.getLength(); j++)
				{
					Element field = (Element) children.item(j);
					fields.put(field.getAttribute("name"), field.getTextContent());
				}
				pending.add(fields);
			}
		}
		else if (op.equals("delete"))
		{
			NodeList ids = root.getElementsByTagName("id");
			for (int i = 0; i < ids.getLength(); i++)
			{
				pending.add("id:" + ids.item(i).getTextContent().trim());
			}
			NodeList queries = root.getElementsByTagName("query");
			for (int i = 0; i < queries.getLength(); i++)
			{
				pending.add(queries.item(i).getTextContent().trim());
			}
		}
		else if (op.equals("commit") || op.equals("optimize"))
		{
			commit();
		}
		else
		{
			throw new IllegalArgumentException("Unknown update command: " + op);
		}
		return "<response><lst name=\"responseHeader\"><int name=\"status\">0</int><int name=\"QTime\">0</int></lst></response>";
	}

	@SuppressWarnings("unchecked")
	private void commit()
	{
		for (Object change : pending)
		{
			if (change instanceof String)
			{
				List<String> remove = new ArrayList<String>();
				for (Map.Entry<String, Map<String, String>> e : docs.entrySet())
				{
					if (matches(e.getValue(), (String) change))
					{
						remove.add(e.getKey());
					}
				}
				for (String id : remove)
				{
					docs.remove(id);
				}
			}
			else
			{
				Map<String, String> fields = (Map<String, String>) change;
				docs.remove(fields.get("id"));
				docs.put(fields.get("id"), fields);
			}
		}
		pending.clear();
	}

	/**
	 * Returns the documents matching q from the start'th on, in Solr's XML response form.
	 */
	public synchronized String select(String q, int start)
	{
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> fields : docs.values())
		{
			if (matches(fields, q))
			{
				hits.add(fields);
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		sb.append("<lst name=\"responseHeader\"><int name=\"status\">0</int><int name=\"QTime\">0</int></lst>");
		sb.append("<result name=\"response\" numFound=\"").append(hits.size()).append("\" start=\"").append(start).append("\">");
		for (int i = Math.max(start, 0); i < hits.size() && i < start + ROWS; i++)
		{
			sb.append("<doc>");
			for (Map.Entry<String, String> field : hits.get(i).entrySet())
			{
				String type = typeOf(field.getKey());
				sb.append('<').append(type).append(" name=\"").append(escape(field.getKey())).append("\">");
				sb.append(escape(field.getValue())).append("</").append(type).append('>');
			}
			sb.append("</doc>");
		}
		sb.append("</result></response>");
		return sb.toString();
	}

	private static String typeOf(String field)
	{
		if (field.equals("logid"))
		{
			return "int";
		}
		if (field.equals("sequence"))
		{
			return "long";
		}
		if (field.equals("timestamp"))
		{
			return "date";
		}
		return "str";
	}

	private static boolean matches(Map<String, String> fields, String q)
	{
		if (q == null)
		{
			return true;
		}
		for (String term : q.trim().split("\\s+"))
		{
			if (term.length() == 0 || term.equals("AND") || term.equals("*:*"))
			{
				continue;
			}
			String field = "text";
			String value = term;
			int colon = term.indexOf(':');
			if (colon > 0)
			{
				field = term.substring(0, colon);
				value = term.substring(colon + 1);
			}
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
			{
				value = value.substring(1, value.length() - 1);
			}
			String actual = fields.get(field);
			if (actual == null)
			{
				return false;
			}
			if (value.equals("*") || actual.equals(value))
			{
				continue;
			}
			if (!typeOf(field).equals("str") || !containsWord(actual, value))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean containsWord(String text, String word)
	{
		String w = word.toLowerCase(Locale.ROOT);
		for (String token : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}_]+"))
		{
			if (token.equals(w))
			{
				return true;
			}
		}
		return false;
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
