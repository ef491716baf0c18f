/*
 * Holds one MBean knom description: vendor, title, description, class name, the strings returned
 * by getMbeanTypeToDetectMethod and getMbeanTypeToFixMethod, jar file, classpath Vector, location
 * and file name. It has the same fields as WeblogicMBeanKnomInfo except the knom-bank flag. Like
 * that class, it is filled once by the constructor and afterwards only read.
 */
package com.telmezo.knombook.knoms;

import java.util.Vector;

public class WeblogcMBeanKnomXmlInfo
{
    private String serverVendor;
    private String title;
    private String description;
    private String knomClassName;
    private String mbeanTypeToDetectMethod;
    private String mbeanTypeToFixMethod;
    private String knomJarFileName;
    /**
     * Stored by reference, not copied, so getKnomClasspathNameVector returns the very Vector
     * passed to the constructor; the code does not fix its element type.
     */
    private Vector knomClasspathNameVector;
    private String knomLocation;
    private String knomFileName;

    /**
     * The ten arguments are assigned positionally with no checks, and any of them may be null.
     * Seven adjacent String parameters precede the Vector, so callers must keep
     * mbeanTypeToDetectMethod, mbeanTypeToFixMethod and knomJarFileName in this order, because the
     * compiler cannot catch a swap.
     */
    public WeblogcMBeanKnomXmlInfo(String serverVendor,
                            String title,
                            String description,
                            String knomClassName,
                            String mbeanTypeToDetectMethod,
                            String mbeanTypeToFixMethod,
                            String knomJarFileName,
            Vector knomClasspathNameVector,
            String knomLocation,
            String knomFileName)
    {
        this.serverVendor = serverVendor;
        this.title = title;
        this.description = description;
        this.knomClassName = knomClassName;
        this.mbeanTypeToDetectMethod = mbeanTypeToDetectMethod;
        this.mbeanTypeToFixMethod = mbeanTypeToFixMethod;
        this.knomJarFileName = knomJarFileName;
        this.knomClasspathNameVector = knomClasspathNameVector;
        this.knomLocation = knomLocation;
        this.knomFileName = knomFileName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getKnomClassName()
    {
        return knomClassName;
    }

    public Vector getKnomClasspathNameVector()
    {
        return knomClasspathNameVector;
    }

    public String getKnomFileName()
    {
        return knomFileName;
    }

    public String getKnomJarFileName()
    {
        return knomJarFileName;
    }

    public String getKnomLocation()
    {
        return knomLocation;
    }


    public String getMbeanTypeToDetectMethod()
    {
        return mbeanTypeToDetectMethod;
    }

    public String getMbeanTypeToFixMethod()
    {
        return mbeanTypeToFixMethod;
    }

    public String getServerVendor()
    {
        return serverVendor;
    }

    public String getTitle()
    {
        return title;
    }
}
