/*
 * Removes one condition from a knom's condition list and sends back the updated conditions in two
 * forms. CreateKnomXML parses both request parameters into CustomXMLKnoms. When the removal set
 * holds exactly one condition, the first list entry matching it on every compared field is
 * dropped. The remaining list is rendered as readable text and also turned back into condition
 * XML, and the reply joins the two with the literal marker xml-condition-xml-string.
 */
package com.telmezo.advisor.servlets;

import com.telmezo.knombook.utils.CreateKnomXML;
import com.telmezo.xmlknoms.CustomXMLKnoms;
import com.telmezo.xmlknoms.GetAttBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateKnomConditionXmlString extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		String knomXMLString=request.getParameter("knomXMLString");
		String removeXMLConditionString=request.getParameter("removeXMLConditionString");
		
		GetAttBean getAttBean=null;
		CreateKnomXML createKnomXML=new CreateKnomXML();
		
		CustomXMLKnoms removeKnomXMLKnoms=createKnomXML.parseCreateXMLKnomsXMLString(removeXMLConditionString);
	
		List removeKnomXMLKnomsList=new ArrayList();
		removeKnomXMLKnomsList=removeKnomXMLKnoms.getConditionArrayList();
		
		String xmlCondationString=null;
		CustomXMLKnoms customXMLKnoms=createKnomXML.parseCreateXMLKnomsXMLString(knomXMLString);
		
		List attBeanList=new ArrayList();
		attBeanList=customXMLKnoms.getConditionArrayList();
		
		String b1type=null;
		String b2type=null;
		String operand1Prop=null;
		String operand2Prop=null;
		String operand2Val=null;
		String op=null;
		String real=null;
		
		GetAttBean tempgetAttBean=null;
		GetAttBean needtoremovegetAttBean=null;
		
		// The loop reads the parsed list through this alias, while attBeanList is replaced by a
		// new list that collects the conditions that are kept.
		List tempattBeanList=attBeanList;
		
		// With zero or several conditions to remove, nothing is dropped and the list is rendered
		// as parsed.
		if(removeKnomXMLKnomsList.size()==1){
			
			attBeanList=new ArrayList();
			needtoremovegetAttBean=(GetAttBean)removeKnomXMLKnomsList.get(0);
			boolean removedBooleanFlag=false;
			
			for(int i=0; i<tempattBeanList.size();i++){
				
				tempgetAttBean=(GetAttBean)tempattBeanList.get(i);
				b1type=tempgetAttBean.getMbeanType();
				b2type=tempgetAttBean.getMbeanType1();
				operand1Prop=tempgetAttBean.getOperand1property();
				operand2Prop=tempgetAttBean.getOperand2property();
				operand2Val=tempgetAttBean.getOperand2Value();
				op=tempgetAttBean.getOperator();
				real=tempgetAttBean.getRelation();
				
				// Nine fields must match, ignoring case. Each comparison calls equalsIgnoreCase on
				// the list entry's value, so those fields must be non-null.
				if(
						tempgetAttBean.getMbeanType().equalsIgnoreCase(needtoremovegetAttBean.getMbeanType()) &&
						tempgetAttBean.getMbeanType1().equalsIgnoreCase(needtoremovegetAttBean.getMbeanType1()) &&
						tempgetAttBean.getOperand1property().equalsIgnoreCase(needtoremovegetAttBean.getOperand1property()) &&
						tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase(needtoremovegetAttBean.getOperand1propertyValueType()) &&
						tempgetAttBean.getOperand2property().equalsIgnoreCase(needtoremovegetAttBean.getOperand2property()) &&
						tempgetAttBean.getOperand2propertyValueType().equalsIgnoreCase(needtoremovegetAttBean.getOperand2propertyValueType()) &&
						tempgetAttBean.getOperand2Value().equalsIgnoreCase(needtoremovegetAttBean.getOperand2Value()) &&
						tempgetAttBean.getOperator().equalsIgnoreCase(needtoremovegetAttBean.getOperator()) &&
						tempgetAttBean.getRelation().equalsIgnoreCase(needtoremovegetAttBean.getRelation()) 
				  ){
					
				
					// Only the first match is skipped and later identical conditions are kept, so
					// duplicates lose one copy per request; for example, [A, B, A] with A removed
					// gives [B, A].
					if(!removedBooleanFlag){
						//if it is first occurrence then ignore it
						//null operation						
					}else{
						attBeanList.add(tempgetAttBean);
					}
					
					
					removedBooleanFlag=true;
				}else{
					attBeanList.add(tempgetAttBean);
				}
				
			}
			
		}
		
		String knomsconditions="(";
			
		for(int i=0; i<attBeanList.size();i++){
			
			tempgetAttBean=(GetAttBean)attBeanList.get(i);
			
			b1type=tempgetAttBean.getMbeanType();
			b2type=tempgetAttBean.getMbeanType1();				
			operand1Prop=tempgetAttBean.getOperand1property();
			operand2Prop=tempgetAttBean.getOperand2property();				
			operand2Val=tempgetAttBean.getOperand2Value();				
			op=tempgetAttBean.getOperator();				
			real=tempgetAttBean.getRelation();
				
			
			// The first condition has no leading relation. Each later one is preceded by a </br>
			// break and its own relation, so the first condition's relation is never shown.
			if(i==0){			
				
				// A literal value counts only when it is non-null, not empty and not the text
				// "null" in any case. Otherwise the right side is the second bean type and
				// property.
				if(
						operand2Val!=null && !(operand2Val!=null && operand2Val.equalsIgnoreCase("")) &&
						operand2Val!=null && !(operand2Val!=null && operand2Val.equalsIgnoreCase("null"))
						){
					knomsconditions+="(";
					knomsconditions+=b1type+"."+operand1Prop + " "+createKnomXML.getReadableOperator(op)+ " " + operand2Val ;
					knomsconditions+=")";
				}else{
					knomsconditions+="(";
					knomsconditions+=b1type+"."+operand1Prop + " "+createKnomXML.getReadableOperator(op)+ " " + b2type+"."+operand2Prop;
					knomsconditions+=")";
				}
			}else{
				
				if(
						operand2Val!=null && !(operand2Val!=null && operand2Val.equalsIgnoreCase("")) &&
						operand2Val!=null && !(operand2Val!=null && operand2Val.equalsIgnoreCase("null"))
						){
					knomsconditions+="</br>"+real+" (";
					knomsconditions+=b1type+"."+operand1Prop + " "+createKnomXML.getReadableOperator(op)+ " " + operand2Val ;
					knomsconditions+=")";										
				}else{
					knomsconditions+="</br>"+real+" (";
					knomsconditions+=b1type+"."+operand1Prop + " "+createKnomXML.getReadableOperator(op)+ " " + b2type+"."+operand2Prop;
					knomsconditions+=")";
				}				
			}
		}
		
		// The conditions are wrapped in one outer pair of parentheses. For example, x.a against
		// value 5 followed by AND y.b against z.c gives ((x.a <op> 5)</br>AND (y.b <op> z.c)). An
		// empty list leaves just "()", which the length check turns into an empty string.
		knomsconditions+=")";		
		if(knomsconditions.length()<=2){
			knomsconditions="";					
		}
		
		// The XML is rebuilt from the kept beans, so it matches the readable text above.
		knomXMLString=createKnomXML.createKnomXMLStringToXMLKnoms("null",attBeanList);
		
		// Construct the XML
		StringBuffer sb = new StringBuffer();
		sb.append("<xml-condition-info>\n");
		
		
		sb.append("<xml-condition-string>\n");
		sb.append(knomsconditions);
		sb.append("</xml-condition-string>\n");
		
		sb.append("<xml-condition-xml-string\n");
		sb.append(knomXMLString);
		sb.append("</xml-condition-xml-string\n");
		
		sb.append("</xml-condition-info>");
		
			
		// Set the type of data we are sending back to the browser - the HttpResponse
		  response.setContentType("text/xml"); 		  
		  response.setHeader("Cache-Control","no-cache");
		 
		  
		  // Only this text is written: the readable conditions, then the marker, then the XML,
		  // followed by the line break that println adds.
		  StringBuffer sbc=new StringBuffer();
		  sbc.append(knomsconditions); 
		  sbc.append("xml-condition-xml-string");
		  sbc.append(knomXMLString);
		  
		  PrintWriter out = response.getWriter();
		  out.println(sbc.toString());
		  
		
		
		
		
		return null;
	}

}
