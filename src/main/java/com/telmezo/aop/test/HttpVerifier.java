/*
 * An ArrayList subclass whose endElement call only clears the RUMManager cflow and trace id; call
 * does nothing.
 */
package com.telmezo.aop.test;

import com.telmezo.aop.shared.RUMManager;

import java.io.Writer;
import java.util.ArrayList;

public class HttpVerifier extends ArrayList<Object> {

    private Writer _out;
    
    public void endElement(String qName){
        RUMManager.removeCflowAndTraceId();
    }
    
    
    public void call() {}
    
}
