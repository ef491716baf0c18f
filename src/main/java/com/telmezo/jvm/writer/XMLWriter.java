package com.telmezo.jvm.writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public interface XMLWriter {

	/**
	 * Builds an XML element for the given request
	 * @return the xml element
	 */
	public Element write(HttpServletRequest request,HttpServletResponse response);
	
}
