/*
 * Reads one serialized Transformer.ClassInfo from a fixed file path, then prints its class name
 * and the lengths of its original and modified byte arrays. If the file is missing, or anything
 * throws, the program ends silently.
 */
package com.telmezo.aop.test;

import com.telmezo.aop.agent.Transformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class Dump {
    
    public static void main(String[] args) {
        
        File f = new File("C:/Telmezo/Applicare/server/aop/com.telmezo.reports.servlets.SchedulerAdministration");
        if(!f.exists())return;
        FileInputStream fi = null;
        try {
        fi = new FileInputStream(f);
        ObjectInputStream oi = new ObjectInputStream(fi);
        
        Transformer.ClassInfo c = (Transformer.ClassInfo)oi.readObject();
        System.out.println(c.className);
        System.out.println(c.originalBytes.length);
        System.out.println(c.modifiedBytes.length);
        } catch(Throwable e) {
        } finally {
            if (fi != null) {
                try { fi.close(); } catch(Throwable e) {}
            }
        }
    }
}
