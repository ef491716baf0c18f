/*
 * Parses a pointcut-like expression such as "!execution(public * com.x..*.get*(int))" into access,
 * return, class, method and parameter patterns, then answers whether a class name or a method
 * descriptor matches it. The constructor runs parseRule once; isMatchingClass is the coarse
 * per-class filter and isMatchingMethod the per-method check against JVM descriptors. Class and
 * method names are compared through regexes built by getPattern and cached statically across all
 * rules, while return and parameter types become descriptor text through getJavaPattern and are
 * compared exactly.
 */
package com.telmezo.aop.agent.exp;

import com.telmezo.aop.shared.Logger;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Rule {

	/**
	 * False when the expression contains "!" anywhere; every constraint check is then inverted.
	 */
	private boolean accept = true;
	private int access = -1;
	private String classPattern;
	private boolean isAnd = false;
	private String methodPattern;
	/**
	 * Either ".." for any parameters, or the concatenated descriptor form, e.g. "int, long[]"
	 * becomes "I[J".
	 */
	private String paramPattern;
	private String returnPattern;
	private String expression;

	/**
	 * Keyed by the raw pattern text and never cleared; access is guarded by synchronizing on the
	 * map itself.
	 */
	private static Map<String, Pattern> patternCache = new HashMap<String, Pattern>();

	/**
	 * Parse failures are only printed, so later pattern fields stay null and the rule is partly
	 * built.
	 */
	public Rule(String expression) {
		this.expression = expression.trim();

		try {
			parseRule();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isAnd() {
		return this.isAnd;
	}

	public boolean isMatchingClass(String name) {
		try {
			// A rejecting rule with method-level constraints is decided per method, not per class
			if (accept || (access == -1
					&& methodPattern.equals("*")
					&& returnPattern.equals("*")
					&& paramPattern.equals(".."))) {
				if (accept) {
					return getPattern(classPattern).matcher(name).matches();
				} else {
					return !getPattern(classPattern).matcher(name).matches();
				}
			} else {
				// A rejecting rule with method constraints lets every class through so
				// isMatchingMethod can decide.
				return true;
			}
		} catch (Throwable e) {
			Logger.log("isMatchingClass", e);
		}

		return false;
	}

	/**
	 * For an accepting rule every specified constraint must match and the first failing one
	 * returns false; for a rejecting rule the first matching constraint returns false, so accept ^
	 * val expresses both cases in one test. Any exception is logged and counts as no match.
	 */
	public boolean isMatchingMethod(String name, int accessCode, String desc, String className) {
		try {
			if (access == -1 && methodPattern.equals("*")
					&& returnPattern.equals("*") && paramPattern.equals("..")) {
				return true;
			}

			boolean val = false;
			// A rejecting rule applies only to methods of classes its class pattern matches;
			// methods elsewhere pass.
			if (!this.accept) {
				if (!getPattern(classPattern).matcher(className).matches()) {
					return true;
				}
			}

			if (access > -1) {
				// E.g. access PUBLIC (1) against accessCode 9 (public static) gives 1, so the
				// modifier is present.
				int code = access & accessCode;
				val = (code != 0);

				if (accept ^ val) {
					return false;
				}
			}

			if (!methodPattern.equals("*")) {
				val = getPattern(methodPattern).matcher(name).matches();

				if (accept ^ val) {
					return false;
				}
			}

			if (!paramPattern.equals("..")) {
				// For "(ILjava/lang/String;)V" the parameter part is "ILjava/lang/String;",
				// compared as plain text, not as a regex.
				String params = desc.substring(desc.indexOf("(") + 1,
						desc.indexOf(")"));

				val = params.equals(paramPattern);

				if (accept ^ val) {
					return false;
				}
			}

			if (returnPattern.equals("*")) {
				return true;
			}

			String params = desc.substring(desc.indexOf(")") + 1);

			val = params.equals(returnPattern);

			if (accept ^ val) {
				return false;
			} else {
				return true;
			}
			} catch (Throwable e) {
				Logger.log("isMatchingMethod", e);
			}
		return false;
	}

	/**
	 * Builds an anchored regex: "*" matches one name segment without dots, while ".." becomes ".%"
	 * and then a dot followed by any dotted run. E.g. "com.x..*" matches "com.x.a.B", but
	 * "com.x.*" does not.
	 */
	private Pattern getPattern(String pattern) {
		synchronized (patternCache) {
			Pattern p = patternCache.get(pattern);

			if (p != null) {
				return p;
			}

			StringBuilder sb = new StringBuilder("^");

			String converted = pattern.replaceAll("\\.\\.", "\\.%");

			for (int i = 0; i < converted.length(); i++) {
				char c = converted.charAt(i);

				if (c == '*') {
					sb.append("[a-zA-Z0-9_\\$]*");
				} else if (c == '%') {
					sb.append("[a-zA-Z0-9_\\$\\.]*");
				} else if (c == '.') {
					sb.append("\\.");
				} else if (c == '$') {
					sb.append("\\$");
				} else if (c == '(') {
					sb.append("\\(");
				} else if (c == ')') {
					sb.append("\\)");
				} else if (c == ']') {
					sb.append("\\]");
				} else if (c == '[') {
					sb.append("\\[");
				} else {
					sb.append(c);
				}
			}

			sb.append("$");

			p = Pattern.compile(sb.toString());
			patternCache.put(pattern, p);
			return p;
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("Rule [accept=").append(accept)
				.append(", access=").append(access).append(", classPattern=")
				.append(classPattern).append(", isAnd=").append(isAnd)
				.append(", methodPattern=").append(methodPattern)
				.append(", paramPattern=").append(paramPattern)
				.append(", returnPattern=").append(returnPattern).append("]")
				.toString();
	}

	/**
	 * E.g. "execution(public int com.x.Foo.get(int, java.lang.String))" gives access PUBLIC,
	 * returnPattern "I", classPattern "com.x.Foo", methodPattern "get" and paramPattern
	 * "ILjava/lang/String;". A missing piece throws, which the constructor catches.
	 */
	private void parseRule() throws Exception {
		// Check if it is accept or reject
		if (expression.contains("!")) {
			accept = false;
		}

		if (expression.contains("&& ")) {
			isAnd = true;
		}

		// Should have execution keyword
		int i = expression.indexOf("execution(");
		if (i == -1) {
			throw new Exception();
		}

		String rest = expression.substring(i + "execution(".length());
		rest = rest.trim();

		// Check access
		if (rest.startsWith("private")) {
			access = Modifier.PRIVATE;
		} else if (rest.startsWith("protected")) {
			access = Modifier.PROTECTED;
		} else if (rest.startsWith("public")) {
			access = Modifier.PUBLIC;
		}

		if (access > -1) {
			// Cuts at the first space, so the modifier keyword must be followed by whitespace.
			rest = rest.substring(rest.indexOf(" ")).trim();
		}

		// Check return type
		i = rest.indexOf(" ");
		if(i==-1){
			throw new Exception();
		}
		returnPattern = rest.substring(0, i);
		if(returnPattern.length()==0){
			throw new Exception();
		}
		
		if (!returnPattern.equals("*")) {
			returnPattern = getJavaPattern(returnPattern);
		}

		// Check method
		rest = rest.substring(i + 1);
		i = rest.indexOf("(");
		if(i==-1){
			throw new Exception();
		}
		methodPattern = rest.substring(0, i);
		if(methodPattern.length()==0){
			throw new Exception();
		}
		// Everything before the last dot is the class; "com.x..get" leaves "com.x." here, and the
		// appended dot restores ".." so getPattern still treats it as a package-depth wildcard.
		classPattern = methodPattern.substring(0,methodPattern.lastIndexOf(".")).trim();
		if(classPattern.endsWith(".")){
			classPattern+=".";
		}
		methodPattern = methodPattern.substring(methodPattern.lastIndexOf(".") + 1);

		// Check param type
		rest = rest.substring(i + 1);
		i = rest.indexOf(")");
		if(i==-1){
			throw new Exception();
		}
		paramPattern = rest.substring(0, i);
		if (!paramPattern.equals("..") && !paramPattern.equals("")) {
			paramPattern = getJavaPattern(paramPattern);
		}
	}

	/**
	 * Primitives map to their descriptor letters, other names to "L...;" with dots turned into
	 * slashes, and each trailing "[]" adds a leading "[". E.g. "java.lang.String[][], long"
	 * becomes "[[Ljava/lang/String;J". Names are used as written, so only fully qualified ones can
	 * match a descriptor.
	 */
	private String getJavaPattern(String pattern) {

		String[] types = pattern.trim().split(",");

		StringBuilder sb = new StringBuilder();

		for (String type : types) {
			type = type.trim();
			while (type.lastIndexOf("[]") > -1) {
				sb.append("[");

				type = type.substring(0, type.lastIndexOf("[]")).trim();
			}

			if (type.equals("boolean")) {
				sb.append("Z");
			} else if (type.equals("char")) {
				sb.append("C");
			} else if (type.equals("byte")) {
				sb.append("B");
			} else if (type.equals("short")) {
				sb.append("S");
			} else if (type.equals("int")) {
				sb.append("I");
			} else if (type.equals("float")) {
				sb.append("F");
			} else if (type.equals("long")) {
				sb.append("J");
			} else if (type.equals("double")) {
				sb.append("D");
			} else if (type.equals("void")) {
				sb.append("V");
			} else {
				sb.append("L").append(type.replaceAll("\\.", "/")).append(";");
			}
		}

		return sb.toString();
	}

	public static void main(String[] args) {
		Rule r = new Rule(
				"&& execution( * org.apache.axis2.engine.AxisEngine.send(org.apache.axis2.context.MessageContext))");

		System.out.println(r);

		System.out.println(r
				.isMatchingClass("com.companyX.servlet.OrderProcessingServlet"));

		System.out.println(r.isMatchingClass("org.apache.axis2.engine.AxisEngine"));
	}

}
