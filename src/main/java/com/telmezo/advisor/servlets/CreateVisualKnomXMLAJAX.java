/*
 * Turns a submitted knom condition XML, together with topic, description and recommendation, into
 * a stored knom through CreateKnomXML. It then records the returned file name as either a deployed
 * or a created entry, along with the applicable value. The deploystatus parameter picks the
 * branch, and a case-insensitive "true" chooses deployment. A one-line confirmation is printed and
 * null is returned, so Struts performs no forward and the printed text is the whole reply.
 */
package com.telmezo.advisor.servlets;

import com.telmezo.knombook.utils.CreateKnomXML;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CreateVisualKnomXMLAJAX extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String topic=request.getParameter("topic");
		String recommendation=request.getParameter("recommendation");
		String recommendationxmlstring=request.getParameter("recommendationxmlstring");
		String deploystatus=request.getParameter("deploystatus");
		String description=request.getParameter("description");
		String knomXMLString=request.getParameter("knomXMLString");
		
		String applicable=request.getParameter("applicable");
		
		PrintWriter out = response.getWriter();
		
		CreateKnomXML createKnomXML=new CreateKnomXML();
		String xmlStringFileName=null;
		
		// The returned name is the key passed to whichever entry method runs below, so creation
		// has to finish before anything is recorded.
		xmlStringFileName = createKnomXML.createKnomXMLStringToXMLKnomsWithTopicAndDesc(knomXMLString, topic,description,recommendation,recommendationxmlstring);
		
		boolean status=false;
		String message="Your knom has been created successfully.";
		
		if(deploystatus.equalsIgnoreCase("true")){
			createKnomXML.markEntryToDeployedXMLKnoms(xmlStringFileName,applicable);
			message="Your knom has been created and deployed successfully.";
			status=true;
		}else{
			createKnomXML.makeEntryToCreatedXMLKnoms(xmlStringFileName,applicable);
			message="Your knom has been created successfully.";
			status=true;
		}
		out.println(message);
		return null;
		
	}

}
