/*
 * Assembles a Drools DRL source text for one rule definition. build stores the definition in a
 * shared field, then writes the package header, the subclass's imports, a rule name taken from the
 * "title" metadata, the subclass's when-part and then-part, and "end", and logs the text at debug
 * level. Subclasses read def from getImports, getLhs and getRhs, which run only after build has
 * set it. The protected helpers turn the words used in a definition's conditions into Java
 * operator text, with string comparisons written as equals calls.
 */
package com.telmezo.knoms.runner;

import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.utils.Log;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class DRLBuilder {

	/**
	 * Replaced at the start of every build call, so the subclass methods always see the definition
	 * currently being built.
	 */
	protected RuleDef def;
	
	public String build(RuleDef def) {
		this.def = def;
		
		StringBuilder sb = new StringBuilder("package com.telmezo.knoms\n\n");
		
		sb.append(getImports()).append("\n\n");
		
		//Specify name
		sb.append(getRuleName()).append("\n");
		//Start Condition
		sb.append("\twhen\n");
		
		//Conditions
		sb.append(getLhs()).append("\n\n");
		//Actions
		sb.append("\tthen\n");
		sb.append(getRhs()).append("\n");
		//specify end;
		sb.append("\nend");
		
		String rule = sb.toString();
		Log.logMessage("Rule: \n" + rule, Log.DEBUG);
		return rule;
	}

	protected abstract String getImports();
	
	protected String getRuleName(){
		String title = def.getMetaData("title");
		// A null, empty or blank title falls back to the rule name "test".
		if (title == null || title.trim().length() == 0)
			title = "test";
	
		return "rule \"" + title + "\"";
	}
	protected abstract String getLhs();
	

	protected abstract String getRhs();
	
	/**
	 * Any value other than "and" or "or", null included, yields a single space, so a condition
	 * without a joiner simply follows the text before it.
	 */
	protected String getConditionFromString(String cond) {
		if ("and".equalsIgnoreCase(cond))
			return " && ";
		else if ("or".equalsIgnoreCase(cond))
			return " || ";
		else 
			
		return " ";
	}

	/**
	 * Example: for type java.lang.String and operator "not equal", this helper,
	 * getOperatorFromString and getStringOperatorEnd give "!", ".equals(" and ") ", so a condition
	 * reads !m.getProperty("Name").equals( "abc") ; for type int and "equal" they give "", " == "
	 * and " ".
	 */
	protected String getStringNotEqual(String operator,String type) {
		operator = operator == null ? "" : operator.trim();
		if ("java.lang.String".equals(type) && operator.equalsIgnoreCase("not equal")) {
			return "!";
		}
		return "";
	}

	protected String getStringOperatorEnd(String operator,String type) {
		operator = operator == null ? "" : operator.trim();
		if ("java.lang.String".equals(type) && (operator.equalsIgnoreCase("equal") || operator.equalsIgnoreCase("not equal"))) {
			return ") ";
		}
		return " ";
	}
	
	/**
	 * Any unrecognised operator is returned trimmed but otherwise unchanged, so a definition can
	 * place raw operator text into the rule.
	 */
	protected String getOperatorFromString(String operator,String type) {
		operator = operator == null ? "" : operator.trim();
		if (operator.equalsIgnoreCase("equal")) {
			if ("java.lang.String".equals(type)) {
				return ".equals(";
			}
			return " == ";
		} else if (operator.equalsIgnoreCase("not equal")) {
			if ("java.lang.String".equals(type)) {
				return ".equals(";
			}
			return " != ";
		} else if (operator.equalsIgnoreCase("less than")) {
			return " < ";
		} else if (operator.equalsIgnoreCase("greater than")) {
			return " > ";
		} else if (operator.equalsIgnoreCase("less than or equal")) {
			return " <= ";
		} else if (operator.equalsIgnoreCase("greater than or equal")) {
			return " >= ";
		} else if (operator.equalsIgnoreCase("is")) {
			return " == ";
		} 
		
		//Assume it is dirty and just pass straight through
		return operator;
	}
	
	/**
	 * Only string values are Java-escaped; other types pass through as written. Unlike the
	 * operator helpers, a null type throws here.
	 */
	protected String getValueString(String value, String type) {
		if (type.equals("java.lang.String")) {
			return StringEscapeUtils.escapeJava(value);
		}
		return value;
	}
}
