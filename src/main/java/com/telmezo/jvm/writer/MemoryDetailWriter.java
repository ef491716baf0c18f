/*
 * Writes the memory use of this JVM for the realtime view: heap and non-heap usage (bytes used,
 * committed and max) and one element per memory pool, e.g.
 * <memory-info><heap used committed max/><non-heap used committed max/><pool name type used committed max/>...</memory-info>.
 */
package com.telmezo.jvm.writer;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class MemoryDetailWriter implements XMLWriter {

	@Override
	public Element write(HttpServletRequest request, HttpServletResponse response) {
		try {
			Element root = new Element("memory-info");
			MemoryMXBean memoryMBean = ManagementFactory.getMemoryMXBean();
			root.addContent(getUsageElement("heap", memoryMBean.getHeapMemoryUsage()));
			root.addContent(getUsageElement("non-heap", memoryMBean.getNonHeapMemoryUsage()));
			for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
				if (!pool.isValid()) {
					continue;
				}
				Element pElement = getUsageElement("pool", pool.getUsage());
				pElement.setAttribute("name", pool.getName());
				pElement.setAttribute("type", pool.getType().toString());
				root.addContent(pElement);
			}
			return root;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Element getUsageElement(String name, MemoryUsage usage) {
		Element element = new Element(name);
		element.setAttribute("used", usage.getUsed() + "");
		element.setAttribute("committed", usage.getCommitted() + "");
		element.setAttribute("max", usage.getMax() + "");
		return element;
	}
}
