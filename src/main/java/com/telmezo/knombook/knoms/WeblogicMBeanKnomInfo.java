/*
 * Describes one MBean knom using the same ten values as WeblogcMBeanKnomXmlInfo, plus a flag
 * telling whether the knom came from the knom bank. Every value is fixed by the constructor and
 * read through getters, with no setters and no validation. The classpath Vector is shared with the
 * caller rather than copied, so later changes to it show through getKnomClasspathNameVector.
 */
package com.telmezo.knombook.knoms;

import java.util.Vector;

public class WeblogicMBeanKnomInfo
{
    /**
     * The true default never survives, because the only constructor overwrites it with its first
     * argument.
     */
    private boolean knomFromKnomBank = true;
    private String serverVendor;
    private String title;
    private String description;
    private String knomClassName;
    private String mbeanTypeToDetectMethod;
    private String mbeanTypeToFixMethod;
    private String knomJarFileName;
    private Vector knomClasspathNameVector;
    private String knomLocation;
    private String knomFileName;

    /**
     * The eleven arguments are assigned in order with no checks. Among the run of String
     * parameters, mbeanTypeToDetectMethod, mbeanTypeToFixMethod and knomJarFileName sit side by
     * side, and the compiler cannot tell them apart if they are swapped.
     */
    public WeblogicMBeanKnomInfo(boolean knomFromKnomBank,
                                 String serverVendor,
                                 String title,
                                 String description,
                                 String knomClassName,
                                 String mbeanTypeToDetectMethod,
                                 String mbeanTypeToFixMethod,
                                 String knomJarFileName,
                                 Vector knomClasspathNameVector, String knomLocation,
                                 String knomFileName)
    {
        this.knomFromKnomBank = knomFromKnomBank;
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

    /**
     * Reports the flag passed to the constructor, not the field's initializer.
     */
    public boolean isKnomFromKnomBank()
    {
        return knomFromKnomBank;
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
