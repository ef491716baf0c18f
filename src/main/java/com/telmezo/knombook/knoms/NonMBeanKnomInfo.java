/*
 * Describes one knom that carries no MBean type strings: vendor, title, description, class name,
 * jar file, a classpath Vector, location and file name, plus a flag for whether it came from the
 * knom bank. The constructor sets every value once and getters read them back; nothing is checked
 * or derived.
 */
package com.telmezo.knombook.knoms;

import java.util.Vector;

public class NonMBeanKnomInfo
{
    /**
     * The true initializer is always replaced, because the only constructor assigns this field
     * from its argument.
     */
    private boolean knomFromKnomBank = true;
    private String serverVendor;
    private String title;
    private String description;
    private String knomClassName;
    private String knomJarFileName;
    /**
     * Raw Vector with no fixed element type; the caller's reference is kept, so changes made
     * through it or through the getter are seen by both sides.
     */
    private Vector knomClasspathNameVector;
    /**
     * Capitalised unlike the other fields; getKnomLocation reads this field, so a rename must
     * change both.
     */
    private String KnomLocation;
    private String knomFileName;

    public NonMBeanKnomInfo(boolean knomFromKnomBank,
                            String serverVendor,
                      String title,
                        String description,
                        String knomClassName,
                        String knomJarFileName,
                        Vector knomClasspathNameVector,
                        String knomLocation,
                        String knomFileName)
    {
        this.knomFromKnomBank = knomFromKnomBank;
        this.serverVendor = serverVendor;
        this.title = title;
        this.description = description;
        this.knomClassName = knomClassName;
        this.knomJarFileName = knomJarFileName;
        this.knomClasspathNameVector = knomClasspathNameVector;
        this.KnomLocation = knomLocation;
        this.knomFileName = knomFileName;
    }

    public boolean isKnomFromKnomBank()
    {
        return knomFromKnomBank;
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
        return KnomLocation;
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
