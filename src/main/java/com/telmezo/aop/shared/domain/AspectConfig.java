/*
 * One aspect entry of aop.xml: its name (an aspect class name, or a generated or RemoteAspect
 * name), the pointcut expression of its pointcut element, and its data elements by name (for
 * remote calls "label" and "transaction"). The data map exists from construction and is filled in
 * place by the parser.
 */
package com.telmezo.aop.shared.domain;

import java.util.HashMap;
import java.util.Map;

public class AspectConfig {
    private String name;
    private String expression;
    private Map<String, String> data = new HashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Map<String, String> getData() {
        return data;
    }
}
