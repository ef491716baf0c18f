/*
 * Eagerly created singleton with no other members, reached only through getInstance.
 */
package com.telmezo.advisor.dynamic;

public class AccessRuleMethodObject {
	
	private AccessRuleMethodObject(){}

    private static AccessRuleMethodObject _instance = new AccessRuleMethodObject();
    
    public static AccessRuleMethodObject getInstance(){
    	return _instance;
    }
}
