/*
 * Reads a JMeter XML result log (testResults with one httpSample or sample element per request,
 * attributes t = elapsed ms, s = success, lb = label, rm = response message, assertion results
 * nested): the total time of the top-level samples, one error per failed sample and one
 * transaction per sample with the trace id its request header carried.
 */
package com.telmezo.jmeter;

import com.telmezo.synthtxn.domain.JMeterError;
import com.telmezo.synthtxn.domain.JMeterTxn;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the result XML once, in the constructor, and keeps the total, transactions and errors for
 * the getters. The constructor walks only the root's direct sample children; read handles each of
 * them and, by recursion, the samples nested inside, adding to the shared lists.
 */
public class JMeterParser {

	/**
	 * Prefix of the request header line whose remainder, trimmed, becomes the trace id.
	 */
	private static final String TRACE_HEADER = "_ap_trace_id:";

	private long totalTime = 0;
	private List<JMeterError> errors = new ArrayList<JMeterError>();
	private List<JMeterTxn> txns = new ArrayList<JMeterTxn>();

	public JMeterParser(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (isSample(n)) {
				Element sample = (Element) n;
				// Only top-level samples add to the total, so sub-samples are not counted twice:
				// top-level t=120 and t=80, the first holding a sub-sample of t=50, give 200.
				totalTime += parseLong(sample.getAttribute("t"));
				read(sample);
			}
		}
	}

	private static boolean isSample(Node n) {
		return n.getNodeType() == Node.ELEMENT_NODE && ("httpSample".equals(n.getNodeName()) || "sample".equals(n.getNodeName()));
	}

	private void read(Element sample) {
		// A missing s attribute reads as an empty string, so only an explicit false marks a
		// failure.
		boolean success = !"false".equalsIgnoreCase(sample.getAttribute("s"));
		String failure = null;
		String traceId = null;
		NodeList children = sample.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (isSample(n)) {
				// Nested samples are recorded first, so a parent's transaction follows its
				// children's in the list.
				read((Element) n);
			} else if ("assertionResult".equals(n.getNodeName())) {
				Element a = (Element) n;
				// Only the first assertion that failed or errored supplies the message; text
				// searches all descendants of the assertion.
				if (failure == null && ("true".equals(text(a, "failure")) || "true".equals(text(a, "error")))) {
					failure = text(a, "failureMessage");
				}
			} else if ("requestHeader".equals(n.getNodeName())) {
				for (String line : n.getTextContent().split("\n")) {
					if (line.startsWith(TRACE_HEADER)) {
						// If several lines carry the header, the last one wins; trim also drops a
						// trailing carriage return.
						traceId = line.substring(TRACE_HEADER.length()).trim();
					}
				}
			}
		}
		JMeterTxn txn = new JMeterTxn();
		txn.setName(sample.getAttribute("lb"));
		txn.setDuration(parseLong(sample.getAttribute("t")));
		txn.setTraceId(traceId);
		txn.setSuccess(success);
		txns.add(txn);
		if (!success) {
			JMeterError error = new JMeterError();
			error.setLabel(sample.getAttribute("lb"));
			// Without a failing assertion, the response message is used.
			error.setMessage(failure != null ? failure : sample.getAttribute("rm"));
			errors.add(error);
		}
	}

	private static String text(Element e, String child) {
		NodeList l = e.getElementsByTagName(child);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	/**
	 * Missing attributes read as empty strings and give 0 here, as does any non-numeric value.
	 */
	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public long getTotalTime() {
		return totalTime;
	}

	public List<JMeterError> getErrors() {
		return errors;
	}

	public List<JMeterTxn> getTxns() {
		return txns;
	}
}
