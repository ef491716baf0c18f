/*
 * Takes one condition described by request parameters and a client-supplied condition XML string,
 * and returns updated XML together with human-readable renderings of the conditions. The condition
 * is loaded into a GetAttBean and passed to CreateKnomXML twice: once with the posted
 * knomXMLString and once with null. The first result is parsed back into a list of conditions, and
 * the first loop renders each one as text, putting "</br>" before every condition after the first.
 * A second loop renders only the new condition. The two texts and two XML strings are joined by a
 * literal marker into one text/xml response, and escapeHtml encodes values placed into the text.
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

public class CreateKnomXMLStringAJAX extends Action{

public ActionForward execute(
					ActionMapping mapping, 
					ActionForm form,
					HttpServletRequest request, HttpServletResponse response)
throws IOException, ServletException {
// Any parameter may be absent, in which case its value is null and is stored in the bean as null.
String btype1 = request.getParameter("btype1");
String btype2 = request.getParameter("btype2");
String prop_name_op1 = request.getParameter("prop_name_op1");
String prop_name_op2 = request.getParameter("prop_name_op2");
String prop_name_op1_type = request.getParameter("prop_name_op1_type");
String prop_name_op2_type = request.getParameter("prop_name_op2_type");
String  relation = request.getParameter("relation");
String operator= request.getParameter("operator");
String property_value= request.getParameter("property_value");
String knomXMLString= request.getParameter("knomXMLString");

// These are optional percentages applied to operand 1 and operand 2 when the condition text is
// rendered below.
String property_name1_percent_value = request.getParameter("property_name1_percent_value");

String property_name2_percent_value = request.getParameter("property_name2_percent_value");







// The bean carries the new condition through both XML calls and, through the alias below, through
// the query loop.
GetAttBean getAttBean = new GetAttBean();
// setting for query information
getAttBean.setMbeanType(btype1);
getAttBean.setOperand1property(prop_name_op1);
getAttBean.setMbeanType1(btype2);
getAttBean.setOperand2property(prop_name_op2);
getAttBean.setOperator(operator);
getAttBean.setRelation(relation);
getAttBean.setOperand2Value(property_value);
getAttBean.setOperand1propertyValueType(prop_name_op1_type);
getAttBean.setOperand2propertyValueType(prop_name_op2_type);

getAttBean.setPercentageOperationOnOP1Value(property_name1_percent_value);
getAttBean.setPercentageOperationOnOP2Value(property_name2_percent_value);

// This is a second reference to the same bean, not a copy; the query loop below renders the new
// condition through it.
GetAttBean GetAttBeanForCurrentCondition = getAttBean;


String conditionXMLString=null;
CreateKnomXML createKnomXML = new CreateKnomXML();
// The returned string replaces the posted one and is both parsed and sent back. The second call
// passes null in place of the posted string, and its result is sent as the XML for the new
// condition.
knomXMLString = createKnomXML.createKnomXMLStringToXMLKnoms(knomXMLString, getAttBean);
String indisualKnomXMLString = createKnomXML.createKnomXMLStringToXMLKnoms(null, getAttBean);

String knomsconditions=null;
// parsing for generating string of conditions

CustomXMLKnoms customXMLKnoms = createKnomXML.parseCreateXMLKnomsXMLString(knomXMLString);


List attBeanList = new ArrayList();
attBeanList = customXMLKnoms.getConditionArrayList();
String b1type= null,b2type=null,operand1Prop=null,operand2Prop=null,operand2Val=null
	,op=null,real=null;
GetAttBean tempgetAttBean = null;
// The text opens with "(" here and is closed after the loop, so all rendered conditions sit inside
// one pair of parentheses.
knomsconditions = "(";
for(int i=0;i< attBeanList.size();i++){
	tempgetAttBean = (GetAttBean)attBeanList.get(i);
	// Values are escaped because the text is shown as markup. A null getter result stays null and
	// concatenates as the word null. The operator is kept raw and is only passed to
	// getReadableOperator.
	b1type= escapeHtml(tempgetAttBean.getMbeanType());
	b2type=escapeHtml(tempgetAttBean.getMbeanType1());
	operand1Prop= escapeHtml(tempgetAttBean.getOperand1property());
	operand2Prop=escapeHtml(tempgetAttBean.getOperand2property());
	operand2Val=escapeHtml(tempgetAttBean.getOperand2Value());
	op=tempgetAttBean.getOperator();
	real=escapeHtml(tempgetAttBean.getRelation());
	String operent1percent = escapeHtml(tempgetAttBean.getPercentageOperationOnOP1Value());
	String operent2percent = escapeHtml(tempgetAttBean.getPercentageOperationOnOP2Value());
	
	
	// A flag is set only when its percentage is non-null, non-empty and not the word null in any
	// letter case.
	boolean percen1Flag =false;
	boolean percen2Flag =false;
	
	
	if(operent1percent!=null && !operent1percent.equalsIgnoreCase("null") 
			&& !operent1percent.equalsIgnoreCase(""))
		
		percen1Flag =true;
	
	if(operent2percent!=null && !operent2percent.equalsIgnoreCase("null") 
			&& !operent2percent.equalsIgnoreCase(""))
		
		percen2Flag =true;
		
	
	
	// A Boolean operand 1 is rendered on its own, with an optional readable operator before it and
	// no operand 2.
	if(tempgetAttBean.getOperand1propertyValueType()!=null &&
			tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.Boolean")){
	
		// The first condition gets no line break or relation prefix; later ones start with "</br>"
		// and the relation.
		if(i==0)
		{
		
		
			// The operator is left out when its readable form is null, empty or the word null.
			if(createKnomXML.getReadableOperator(op)==null ||
					(createKnomXML.getReadableOperator(op)!=null && 
							createKnomXML.getReadableOperator(op).equalsIgnoreCase("")) ||
					(createKnomXML.getReadableOperator(op)!=null && 
						createKnomXML.getReadableOperator(op).equalsIgnoreCase("null")))
			{
			
			// For example, b1type A and operand1Prop flag append " (A.flag )" after the opening
			// parenthesis.
			knomsconditions = knomsconditions + " " 
			+ "(" + b1type + "." +operand1Prop + " )";
			}
			
		
			else
			{


				// With a readable operator R, the first Boolean condition renders as " R(A.flag
				// )", with no space before the parenthesis.
				knomsconditions = knomsconditions + " " + createKnomXML.getReadableOperator(op) + 
				"(" + b1type + "." +operand1Prop + " )";
		
			}

		}
		else
		{

		
		if(createKnomXML.getReadableOperator(op)==null ||
				(createKnomXML.getReadableOperator(op)==null || createKnomXML.getReadableOperator(op)!=null && 
					createKnomXML.getReadableOperator(op).equalsIgnoreCase("")) ||
					(createKnomXML.getReadableOperator(op)!=null && 
						createKnomXML.getReadableOperator(op).equalsIgnoreCase("null")))
		{
		
	knomsconditions = knomsconditions + "</br>"
	+ real + " " + 
	 " (" + b1type +"" + "." + operand1Prop + " " +  ")";
	
	
		}
		else
		{
		
// For a later Boolean condition, relation rel, operator R, A and flag give "</br>rel R (A.flag )".
knomsconditions = knomsconditions + "</br>"
	+ real + " " + createKnomXML.getReadableOperator(op)  + " (" + b1type +
				"" + "."
			+ operand1Prop + " " +  ")";
	
		
		}
	}
	}
	
else
	{
		
// A non-empty operand 2 value makes the comparison against that literal; otherwise operand 2 is
// b2type.operand2Prop.
if(i==0){
	
	
	//check whether the condition value is set (not null, "" or "null")
	if(operand2Val!=null && !operand2Val.equalsIgnoreCase("") &&
		!operand2Val.equalsIgnoreCase("null"))
	{
		
		
		// A percentage is applied only when operand 1's value type is set and is not
		// java.lang.String, and the same operand 1 type test also governs the operand 2
		// percentage. For example, x with percentage 50 renders as A.x*50/100.
		if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			knomsconditions = knomsconditions + "(" + b1type + "." +operand1Prop + "*"+ operent1percent + "/100 ";
		}
		else{
			knomsconditions = knomsconditions + "(" + b1type + "." +operand1Prop  + " ";
		}
		
		

		if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			knomsconditions = knomsconditions + createKnomXML.getReadableOperator(op) + " "
			 + operand2Val + "*"+ operent2percent+ "/100" + ")";
			
		}
		else{
			// Trace with no percentages: A, x, readable operator R and value 5 give "((A.x R 5)"
			// so far, and "((A.x R 5))" after the closing parenthesis if this is the only
			// condition.
			knomsconditions = knomsconditions + createKnomXML.getReadableOperator(op) + " "
			 + operand2Val +  ")";
		}
		
		
		

}
else
{
	
	
	// Here operand 2 is another property, rendered as b2type.operand2Prop with its own optional
	// percentage.
	if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
			!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
	
		knomsconditions = knomsconditions + "(" + b1type + "." +operand1Prop + "*"+ operent1percent + "/100 ";
	}
	else{
		knomsconditions = knomsconditions + "(" + b1type + "." +operand1Prop  + " ";
	}
	
	

	if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
			!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
	
		knomsconditions = knomsconditions + createKnomXML.getReadableOperator(op) + " "
		 + b2type + "." +operand2Prop + "*"+ operent2percent + "/100" + ")";
	}
	else{
		knomsconditions = knomsconditions + createKnomXML.getReadableOperator(op) + " "
		 + b2type + "." +operand2Prop  + ")";
	}
	
	
	
	
}
}
else{
	// In this branch the readable operator is appended together with operand 1, so only the value
	// and its percentage follow.
	if(operand2Val!=null && !operand2Val.equalsIgnoreCase("") &&
			!operand2Val.equalsIgnoreCase("null"))
	{
		
		if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			knomsconditions = knomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop + "*"+ operent1percent + "/100" + " "
			+ createKnomXML.getReadableOperator(op) + " ";
		}
		else{
			knomsconditions = knomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop  + " "
			+ createKnomXML.getReadableOperator(op) + " ";
		}
		
		

		if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			// For example, value 80 with percentage 10 appends "80*10/100)".
			knomsconditions = knomsconditions + operand2Val + "*"+ operent2percent+ "/100" + ")";
			}
		else{
			knomsconditions = knomsconditions + operand2Val + ")";
			
		}
		

				}
	
	else
	{
		
		
		// For a later condition comparing two properties, the relation and operand 1 come first,
		// then the operator and operand 2.
		if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			knomsconditions = knomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop + "*"+ operent1percent + "/100" + " ";
				

		}
		else{
			knomsconditions = knomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop  + " ";
			
		}
		
		

		if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			knomsconditions = knomsconditions + createKnomXML.getReadableOperator(op) + " " 
			+b2type + "." +operand2Prop + "*"+ operent2percent + "/100" + ")";
		}
		else{
			knomsconditions = knomsconditions + createKnomXML.getReadableOperator(op) + " " 
			+b2type + "." +operand2Prop + ")";
		}
		
		
		
	}
}
}
}
// This closes the opening parenthesis; with two conditions the result looks like "((A.x R
// 5)</br>rel (B.y R C.z))".
knomsconditions = knomsconditions + ")";




// for querying 

attBeanList = new ArrayList();
// The list now holds only the new condition, so the loop runs once with i equal to 0 and the
// first-condition branches produce the query text.
attBeanList.add(GetAttBeanForCurrentCondition);
// Unlike the full text, this starts empty with no wrapping parentheses, and the relation is
// written even for the first condition.
String indknomsconditions ="";
for(int i=0;i< attBeanList.size();i++){
	tempgetAttBean = (GetAttBean)attBeanList.get(i);
	b1type= escapeHtml(tempgetAttBean.getMbeanType());
	b2type=escapeHtml(tempgetAttBean.getMbeanType1());
	operand1Prop= escapeHtml(tempgetAttBean.getOperand1property());
	operand2Prop=escapeHtml(tempgetAttBean.getOperand2property());
	operand2Val=escapeHtml(tempgetAttBean.getOperand2Value());
	op=tempgetAttBean.getOperator();
	real=escapeHtml(tempgetAttBean.getRelation());
	// Percentages come from getAttBean, which is the same object as the single list element.
	String operent1percent = escapeHtml(getAttBean.getPercentageOperationOnOP1Value());
	String operent2percent = escapeHtml(getAttBean.getPercentageOperationOnOP2Value());
	
	
	boolean percen1Flag =false;
	boolean percen2Flag =false;
	
	
	if(operent1percent!=null && !operent1percent.equalsIgnoreCase("null") 
			&& !operent1percent.equalsIgnoreCase(""))
		
		percen1Flag =true;
	
	if(operent2percent!=null && !operent2percent.equalsIgnoreCase("null") 
			&& !operent2percent.equalsIgnoreCase(""))
		
		percen2Flag =true;
		
	
	
	if(tempgetAttBean.getOperand1propertyValueType()!=null &&
			tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.Boolean")){
	
		if(i==0)
		{
		
		
			
			if(createKnomXML.getReadableOperator(op)==null ||
					(createKnomXML.getReadableOperator(op)!=null && 
							createKnomXML.getReadableOperator(op).equalsIgnoreCase("")) ||
					(createKnomXML.getReadableOperator(op)!=null && 
						createKnomXML.getReadableOperator(op).equalsIgnoreCase("null")))
			{
			
				// For example, relation rel, A and flag with no operator give "rel  (A.flag )".
				indknomsconditions = indknomsconditions + real+ " " 
			+ " (" + b1type + "." +operand1Prop + " )";
			}
			
		
			else
			{


				indknomsconditions = indknomsconditions + real + " " + createKnomXML.getReadableOperator(op) + 
				"(" + b1type + "." +operand1Prop + " )";
		
			}

		}
		else
		{

		
		if(createKnomXML.getReadableOperator(op)==null ||
				(createKnomXML.getReadableOperator(op)==null || createKnomXML.getReadableOperator(op)!=null && 
					createKnomXML.getReadableOperator(op).equalsIgnoreCase("")) ||
					(createKnomXML.getReadableOperator(op)!=null && 
						createKnomXML.getReadableOperator(op).equalsIgnoreCase("null")))
		{
		
			indknomsconditions = indknomsconditions + "</br>"
	+ real + " " + 
	  " (" + b1type +"" + "." + operand1Prop + " " +  ")";
	
	
		}
		else
		{
		
			indknomsconditions = indknomsconditions + "</br>"
	+ real + " " + createKnomXML.getReadableOperator(op)  + " (" + b1type +
				"" + "."
			+ operand1Prop + " " +  ")";
	
		
		}
	}
	}
	
else
	{
		
if(i==0){
	
	
	
	//check whether the condition value is set (not null, "" or "null")
	if(operand2Val!=null && !operand2Val.equalsIgnoreCase("") &&
		!operand2Val.equalsIgnoreCase("null"))
	{
		
		
		if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			// This is the same rendering as the full text's first condition, but prefixed by the
			// relation, for example "rel (A.x*50/100 ".
			indknomsconditions = indknomsconditions + real+ " (" + b1type + "." +operand1Prop + "*"+ operent1percent + "/100 ";
		}
		else{
			indknomsconditions = indknomsconditions  + real+ " (" + b1type + "." +operand1Prop  + " ";
		}
		
		

		if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " "
			 + operand2Val + "*"+ operent2percent+ "/100" + ")";
			
		}
		else{
			indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " "
			 + operand2Val +  ")";
		}
		
		
		

}
else
{
	
	
	if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
			!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
	
		indknomsconditions = indknomsconditions + real+ " (" + b1type + "." +operand1Prop + "*"+ operent1percent + "/100 ";
	}
	else{
		indknomsconditions = indknomsconditions  + real+ " (" + b1type + "." +operand1Prop  + " ";
	}
	
	

	if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
			!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
	
		indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " "
		 + b2type + "." +operand2Prop + "*"+ operent2percent + "/100" + ")";
	}
	else{
		indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " "
		 + b2type + "." +operand2Prop  + ")";
	}
	
	
	
	
}
}
else{
	// In these later-condition branches the operator is appended with operand 2, not with operand
	// 1 as in the full text.
	if(operand2Val!=null && !operand2Val.equalsIgnoreCase("") &&
			!operand2Val.equalsIgnoreCase("null"))
	{
		
		if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			indknomsconditions = indknomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop + "*"+ operent1percent + "/100" + " ";
			
		}
		else{
			indknomsconditions = indknomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop  + " ";
			
		}
		
		

		if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " " 
			+ operand2Val + "*"+ operent2percent+ "/100" + ")";
			}
		else{
			indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " " 
			+ operand2Val + ")";
			
		}
		

				}
	
	else
	{
		
		
		if(percen1Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			indknomsconditions = indknomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop + "*"+ operent1percent + "/100" + " ";
				

		}
		else{
			indknomsconditions = indknomsconditions + "</br>" 
			+ real + " ("+ b1type + "." +operand1Prop  + " ";
			
		}
		
		

		if(percen2Flag && (tempgetAttBean.getOperand1propertyValueType()!=null &&
				!tempgetAttBean.getOperand1propertyValueType().equalsIgnoreCase("java.lang.String"))){
		
			indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " " 
			+b2type + "." +operand2Prop + "*"+ operent2percent + "/100" + ")";
		}
		else{
			indknomsconditions = indknomsconditions + createKnomXML.getReadableOperator(op) + " " 
			+b2type + "." +operand2Prop + ")";
		}
		
		
		
	}
}
}
}

// end of query









StringBuffer sb = new StringBuffer();
sb.append("<xml-condition-info>\n");

sb.append("<xml-condition-string>\n");
sb.append(knomsconditions);
sb.append("</xml-condition-string>\n");

sb.append("<xml-condition-xml-string\n");
sb.append(knomXMLString);
sb.append("</xml-condition-xml-string\n");

sb.append("</xml-condition-info>");

// Create a PrintWriter which you use to write the response
 response.setContentType("text/xml");
 response.setHeader("Cache-Control", "no-cache");
 StringBuffer sbc= new StringBuffer();

 // The body layout is: full text, marker, returned XML, marker, query text, marker, XML of the new
 // condition. The literal xml-condition-xml-string is the only separator between these four parts.
 sbc.append(knomsconditions);
 sbc.append("xml-condition-xml-string");
 sbc.append(knomXMLString);
 sbc.append("xml-condition-xml-string");
 
 // sending for query purpose also
 sbc.append(indknomsconditions);
 sbc.append("xml-condition-xml-string");
 sbc.append(indisualKnomXMLString);
 
 
 // println adds a line separator after the last part.
 PrintWriter out = response.getWriter();
 out.println(sbc.toString());



// A null forward tells Struts the action has written the response itself.
return null;
}

/**
 * Replaces the five markup-significant characters with entities and copies all others unchanged;
 * null returns null. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
 */
private static String escapeHtml(String value) {
	if (value == null) {
		return null;
	}
	// Capacity starts at the input length, and the builder grows when entities make the output
	// longer.
	StringBuilder escaped = new StringBuilder(value.length());
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		switch (c) {
		case '<': escaped.append("&lt;"); break;
		case '>': escaped.append("&gt;"); break;
		case '&': escaped.append("&amp;"); break;
		case '"': escaped.append("&quot;"); break;
		case '\'': escaped.append("&#39;"); break;
		default: escaped.append(c);
		}
	}
	return escaped.toString();
}


}
