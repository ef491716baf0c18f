/*
 * Static lookup of a rule folder name that always returns null.
 */
package com.telmezo.advisor.utils;

public class ServerRuleFolder {
    
    public static String getRuleFolderName(){
        
        return null;
    }
}
