/*
 * Reads MBean attributes through the MBeanService from ServiceFactory and returns them as text or
 * as numbers. getNumberAttribute builds on getAttribute, so a missing value becomes an exception
 * instead of null.
 */
package com.telmezo.advisor;

import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;

import javax.management.ObjectInstance;

public class RuleMethods {
    
    private static MBeanService service = ServiceFactory.getMBeanService();
    
    
    public String getAttribute( ObjectInstance oi, String attribute) {
        Object o = service.getAttribute(oi.getObjectName(), attribute);
        // A null attribute value is passed through as null so that getNumberAttribute can detect
        // it.
        if (o == null)
            return null;
        return o.toString();
    }
    
    public double getNumberAttribute( ObjectInstance oi, String attribute) {
        String o = getAttribute(oi, attribute);
        if (o == null) {
            throw new RuntimeException("Value not found for mbean attribute "+attribute);
        }
        // Double.parseDouble turns "42" into 42.0. A value that is not numeric, such as "true",
        // throws NumberFormatException.
        return Double.parseDouble(""+o);
    }
    
    public String getKeyValue( ObjectInstance oi, String key) {
        // Returns null when the ObjectName has no property with this key.
        return oi.getObjectName().getKeyProperty(key);
    }

}
