/*
 * Defines a named transaction of type Web or Java, with SLA limits, a server and app name, and the
 * URI or class-and-method patterns that identify it. Patterns use simple wildcards: dots match
 * literally, each * matches any run of characters, and a match counts only if it spans the whole
 * input. isMatchingUri and isMatchingMethod return true at the first stored pattern that hits.
 * URIPattern also checks request parameters parsed from its parameters string.
 */
package com.telmezo.aop.shared.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTDefinition implements Serializable {
	public static final String TYPE_WEB = "Web";
	public static final String TYPE_JAVA = "Java";

	private long rl;
	private int clientId;
	private String name;
	private String type;
	private long slaAvg;
	private long slaMax;
	private String serverName;
	private List<URIPattern> uris;
	private List<JavaPattern> methods;
	private String appName;
	/**
	 * Simple class names of exceptions that do not mark a transaction of this definition as
	 * failed.
	 */
	private List<String> excludedExceptions;

	/**
	 * New definitions default to TYPE_WEB and server "ALL"; appName stays null until getAppName
	 * reads it.
	 */
	public BTDefinition() {
		type = TYPE_WEB;
		serverName = "ALL";
	}

	public long getRl() {
		return rl;
	}

	public void setRl(long rl) {
		this.rl = rl;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getSlaAvg() {
		return slaAvg;
	}

	public void setSlaAvg(long slaAvg) {
		this.slaAvg = slaAvg;
	}

	public long getSlaMax() {
		return slaMax;
	}

	public void setSlaMax(long slaMax) {
		this.slaMax = slaMax;
	}

	public List<URIPattern> getUris() {
		return uris;
	}

	public void setUris(List<URIPattern> uris) {
		this.uris = uris;
	}

	public List<JavaPattern> getMethods() {
		return methods;
	}

	public void setMethods(List<JavaPattern> methods) {
		this.methods = methods;
	}

	public void addPattern(URIPattern pattern) {
		if (uris == null) {
			uris = new ArrayList<URIPattern>();
		}
		uris.add(pattern);
	}

	public void addPattern(JavaPattern pattern) {
		if (methods == null) {
			methods = new ArrayList<JavaPattern>();
		}
		methods.add(pattern);
	}

	public boolean isMatchingUri(String uri, Map<String, String[]> params) {
		for (URIPattern uridef : uris) {
			Pattern pattern = Pattern.compile(uridef.uri.replaceAll("\\.",
					"\\\\.").replaceAll("\\*", ".*"));
			Matcher matcher = pattern.matcher(uri);
			if (matcher.find() && matcher.start() == 0
					&& matcher.end() == uri.length()) {
				// A pattern without parsed parameters matches on the URI alone.
				if (uridef.paramMap.size() == 0) {
					return true;
				} else if (uridef.isMatchingParams(params)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Requires methods to be non-null. Both the class and method names must match fully, e.g.
	 * "com.shop.*" with "get*" accepts com.shop.Cart.getTotal but not com.shop.Cart.setTotal.
	 */
	public boolean isMatchingMethod(JavaPattern method) {
		for (JavaPattern javaPattern : methods) {
			Pattern pattern = Pattern.compile(javaPattern.className.replaceAll(
					"\\.", "\\\\.").replaceAll("\\*", ".*"));
			Matcher matcher = pattern.matcher(method.className);
			if (matcher.find() && matcher.start() == 0
					&& matcher.end() == method.className.length()) {
				pattern = Pattern.compile(javaPattern.methodName.replaceAll(
						"\\.", "\\\\.").replaceAll("\\*", ".*"));
				matcher = pattern.matcher(method.methodName);
				if (matcher.find() && matcher.start() == 0
						&& matcher.end() == method.methodName.length()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For an SQL definition: the uri patterns hold SQL text patterns, matched over the whole
	 * statement with the same wildcards as URIs.
	 */
	public boolean isMatchingSql(String sql) {
		return isMatchingText(sql);
	}

	/**
	 * For a web-service definition: the uri patterns hold endpoint address patterns.
	 */
	public boolean isMatchingWs(String ws) {
		return isMatchingText(ws);
	}

	private boolean isMatchingText(String text) {
		if (uris == null || text == null) {
			return false;
		}
		for (URIPattern uridef : uris) {
			Pattern pattern = Pattern.compile(uridef.uri.replaceAll("\\.",
					"\\\\.").replaceAll("\\*", ".*"));
			Matcher matcher = pattern.matcher(text);
			if (matcher.find() && matcher.start() == 0
					&& matcher.end() == text.length()) {
				return true;
			}
		}
		return false;
	}

	public List<String> getExcludedExceptions() {
		return excludedExceptions;
	}

	@Override
	public String toString() {
		return "BTDefinition [rl=" + rl + ", clientId=" + clientId + ", name="
				+ name + ", type=" + type + ", slaAvg=" + slaAvg + ", slaMax="
				+ slaMax + ", serverName=" + serverName + ", uris=" + uris
				+ ", methods=" + methods + "]";
	}

	public static class URIPattern implements Serializable {
		private long btrl;
		private String uri;
		private String parameters;
		private boolean regex;
		private transient Map<String, String> paramMap = new HashMap<String, String>();

		public long getBtrl() {
			return btrl;
		}

		public void setBtrl(long btrl) {
			this.btrl = btrl;
		}

		public String getUri() {
			return uri;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		public String getParameters() {
			return parameters;
		}

		/**
		 * Splits on & and then =, keeping only tokens with exactly one =, so "a=1&flag&b=x=y" adds
		 * just a=1. The map is never cleared: a later call adds to earlier keys and overwrites
		 * repeated ones. Assigning the field directly, as main does with uri, skips this parsing.
		 */
		public void setParameters(String parameters) {
			this.parameters = parameters;
			if (parameters == null) {
				return;
			}
			String[] paramTokens = parameters.split("&");
			for (int i = 0; i < paramTokens.length; i++) {
				String[] keyValues = paramTokens[i].split("=");
				if (keyValues.length == 2) {
					paramMap.put(keyValues[0], keyValues[1]);
				}
			}
		}

		private Object readResolve() {
			paramMap = new HashMap<String, String>();
			setParameters(parameters);
			return this;
		}

		public boolean isRegex() {
			return regex;
		}

		public void setRegex(boolean regex) {
			this.regex = regex;
		}

		/**
		 * Each configured name must be present in params with at least one value, and only the
		 * first value is tested. For example, cond "12*" accepts ["123","x"] but not ["x","123"].
		 */
		private boolean isMatchingParams(Map<String, String[]> params) {
			Iterator<String> iterator = paramMap.keySet().iterator();
			while (iterator.hasNext()) {
				String param = iterator.next();
				String cond = paramMap.get(param);
				String[] val = params.get(param);
				if (val == null || val.length == 0) {
					return false;
				}
				Pattern pattern = Pattern.compile(cond.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*"));
				Matcher matcher = pattern.matcher(val[0]);
				if (!matcher.find() || matcher.start() != 0
						|| matcher.end() != val[0].length()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String toString() {
			return "URIPattern [parameters=" + parameters + ", uri=" + uri
					+ "]";
		}
	}

	public static class JavaPattern implements Serializable {
		private long btrl;
		private String className;
		private String methodName;

		public long getBtrl() {
			return btrl;
		}

		public void setBtrl(long btrl) {
			this.btrl = btrl;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getMethodName() {
			return methodName;
		}

		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public String toString() {
			return "JavaPattern [className=" + className + ", methodName="
					+ methodName + "]";
		}
	}

	/**
	 * Builds a definition with one URI pattern and discards it; nothing is matched or printed.
	 */
	public static void main(String[] args) {
		URIPattern pattern = new URIPattern();
		pattern.uri = "*in*.*";
		List<URIPattern> list = new ArrayList<BTDefinition.URIPattern>();
		list.add(pattern);
		BTDefinition definition = new BTDefinition();
		definition.setUris(list);
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * A null name is replaced by "ALL" and written back to the field, so setServerName(null) later
	 * reads as "ALL".
	 */
	public String getServerName() {
		if(serverName==null){
			serverName = "ALL";
		}
		return serverName;
	}

	/**
	 * Same lazy default as getServerName, using "-" for a null appName.
	 */
	public String getAppName() {
		if(appName==null){
			appName="-";
		}
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
