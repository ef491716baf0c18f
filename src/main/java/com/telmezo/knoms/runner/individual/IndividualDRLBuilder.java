/*
 * Writes the DRL for an "Individual" definition, where each property is addressed as a
 * type::name::property triple. The when-part binds an MBeanHelper fact as m and evaluates every
 * condition of the definition inside one eval, each through a typed three-argument getter on m.
 * The then-part passes a message to m.setResult, with ${...} placeholders replaced by getProperty
 * calls. Placeholders in condition values take their getter from the type KnomMBeanHelper reports
 * for the first and third parts of the triple.
 */
package com.telmezo.knoms.runner.individual;

import com.telmezo.knoms.runner.DRLBuilder;
import com.telmezo.knoms.util.KnomMBeanHelper;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class IndividualDRLBuilder extends DRLBuilder{

	
	@Override
	protected String getImports() {
		return "import com.telmezo.knoms.runner.wl.MBeanHelper";
	}

	@Override
	protected String getLhs() 
	{
		StringBuilder sb = new StringBuilder();

		sb.append("\t\t").append("m : MBeanHelper();").append("\n");
		sb.append("\t\t").append("eval(");
		
		//Conditions
		for (Map<String,String> map : def.getLhs()) 
		{
			sb.append(getConditionFromString(map.get("cond")));
			sb.append(getStringNotEqual(map.get("operator"), map.get("type")));
			sb.append("m.");
			String type = map.get("type");
			sb.append(getFunctionNameFromType(type));
			sb.append("(");

			// property must split into at least three parts on "::"; for example
			// "JDBC::pool1::ActiveCount" gives the arguments "JDBC", "pool1", "ActiveCount", while
			// fewer parts throw ArrayIndexOutOfBoundsException.
			String[] params = splitParams(map.get("property"));
			sb.append("\"").append(params[0]).append("\",");
			sb.append("\"").append(params[1]).append("\",");
			sb.append("\"").append(params[2]).append("\")");
			
			sb.append(getOperatorFromString(map.get("operator"), map.get("type"))).append(" ");
			sb.append(parseValue(map.get("value"), map.get("type")));
			sb.append(getStringOperatorEnd(map.get("operator"), map.get("type")));
		}
		
		sb.append(");");
		return sb.toString();
	}

	private String[] splitParams(String param)
	{
		return param.split("::");
	}
	
	/**
	 * Turns a condition value into a Java expression: literal text is escaped and each ${a::b::c}
	 * becomes a typed getter call. Example for a String type: x${T::n::P}y yields "x" +
	 * m.getProperty("T","n","P")+ "y", assuming KnomMBeanHelper reports a non-numeric type for T
	 * and P.
	 */
	private String parseValue(String value,String type)
	{
		String message = value;
		boolean isString = "java.lang.String".equals(type);
		StringBuilder sb = new StringBuilder();
		
		if (isString) {
			sb.append("\"");
		}
		//Loop through and build parameter lookups
		
		while (message.indexOf("${") > -1 && message.indexOf("${") < message.lastIndexOf("}")) {
			sb.append(
					StringEscapeUtils.escapeJava(message.substring(0, message.indexOf("${"))));
			message = message.substring(message.indexOf("${") + 2, message.length());
			
			String property = message.substring(0, message.indexOf("}"));
			
			if (isString) {
				sb.append("\" + ");
			}
			
			String []params = splitParams(property);
			sb.append(" m.");
			sb.append(getFunctionNameFromType(
					KnomMBeanHelper.getInstance().getPropertyType(params[0],params[2])
			));
						
			sb.append("(");
			sb.append("\"").append(params[0]).append("\",");
			sb.append("\"").append(params[1]).append("\",");
			sb.append("\"").append(params[2]).append("\")");
			
			if (isString) {
				sb.append("+ \"");
			}
			
			message = message.substring(message.indexOf("}") + 1, message.length());
		}
		
		sb.append(StringEscapeUtils.escapeJava(message));
		if (isString) {
			sb.append("\"");
		}
		
		return sb.toString();
	}

	/**
	 * Maps a boxed or primitive type name to the MBeanHelper getter that casts to it; every other
	 * name, java.lang.String included, maps to getProperty, which returns an Object. A null type
	 * throws.
	 */
	private String getFunctionNameFromType(String type)
	{
		StringBuilder sb = new StringBuilder();
		if (type.equals("java.lang.Integer") || type.equals("int"))
			sb.append("getPropertyInt");
		else if(type.equals("java.lang.Long") || type.equals("long"))
			sb.append("getPropertyLong");
		else if(type.equals("java.lang.Float") || type.equals("float"))
			sb.append("getPropertyFloat");
		else if(type.equals("java.lang.Double") || type.equals("double"))
			sb.append("getPropertyDouble");
		else if(type.equals("java.lang.Boolean") || type.equals("boolean"))
			sb.append("getPropertyBoolean");
		else
			sb.append("getProperty");
		
		return sb.toString();
	}
	
	/**
	 * Only the first then-part entry's "value" is used, and each ${a::b::c} in it becomes an
	 * untyped getProperty call joined by string concatenation. Example: "Count is ${T::n::P}"
	 * becomes m.setResult("Count is " + m.getProperty("T","n","P") + "");
	 */
	@Override
	protected String getRhs() {
		//Build alert message
		String message = def.getRhs().get(0).get("value");
		StringBuilder sb = new StringBuilder("\"");
		
		//Loop through and build parameter lookups
		while (message.indexOf("${") > -1 && message.indexOf("${") < message.lastIndexOf("}")) {
			sb.append(
					StringEscapeUtils.escapeJava(message.substring(0, message.indexOf("${"))));
			message = message.substring(message.indexOf("${") + 2, message.length());
			sb.append("\" + m.getProperty(");
			
			String property = message.substring(0, message.indexOf("}"));
			String []params = splitParams(property);
			
			sb.append("\"").append(params[0]).append("\",");
			sb.append("\"").append(params[1]).append("\",");
			sb.append("\"").append(params[2]).append("\")");
			
			sb.append(" + \"");
			
			message = message.substring(message.indexOf("}") + 1, message.length());
		}
		
		sb.append(StringEscapeUtils.escapeJava(message)).append("\"");
		
		return new StringBuilder("\t\tm.setResult(").append(sb.toString()).append(");").toString();
	}

}
