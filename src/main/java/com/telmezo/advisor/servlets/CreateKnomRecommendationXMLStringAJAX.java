/*
 * Builds a get-attribute condition from the request's type, property name and property data type,
 * and hands it with the posted recommendationxmlstring to CreateKnomXML. The string returned by
 * CreateKnomXML is written back unchanged as an uncached text/xml body. The action itself only
 * gathers parameters, fills a GetAttributeInfoBean and echoes the returned string.
 */
package com.telmezo.advisor.servlets;

import com.telmezo.knombook.utils.CreateKnomXML;
import com.telmezo.xmlknoms.GetAttributeInfoBean;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CreateKnomRecommendationXMLStringAJAX extends Action {

@Override
public ActionForward execute(
		ActionMapping mapping, 
		ActionForm form,
		HttpServletRequest request, HttpServletResponse response) 
		throws IOException, ServletException {
	

String btype = request.getParameter("btype");
String property_name = request.getParameter("property_name");
 String recommendation= request.getParameter("recommendation");
 String recommendationxmlstring = request.getParameter("recommendationxmlstring");
 
 String property_name_op1_type = request.getParameter("property_name_op1_type");
 
 
 // Identifier text; for example, btype X and property_name y give connection.getAttribute(X,y),
 // and a missing parameter appears as the text null.
 String condition_id = "connection.getAttribute(" + btype +","+ property_name+")";
 
 
 GetAttributeInfoBean getAttributeInfoBean = new GetAttributeInfoBean();
 // setting for query information
 getAttributeInfoBean.setGetatt_id(condition_id);
 getAttributeInfoBean.setMbeanType(btype);
 getAttributeInfoBean.setMbeanPropertyName(property_name);
 getAttributeInfoBean.setMbeanPropertyDataType(property_name_op1_type);
 CreateKnomXML createKnomXML = new CreateKnomXML();
 // The returned string replaces the posted one, and it is the only thing written to the response
 // below.
 recommendationxmlstring = createKnomXML.createGetAttributeStringForDynamicRecemmendation(recommendationxmlstring, getAttributeInfoBean);
 
// Create a PrintWriter which you use to write the response
 response.setContentType("text/xml");
 response.setHeader("Cache-Control", "no-cache");
 StringBuffer sbc= new StringBuffer();

 sbc.append(recommendationxmlstring);
 PrintWriter out = response.getWriter();
 out.println(sbc.toString());



// A null forward tells Struts the response is already written, so no view is rendered.
return null;


	
	
}
}
