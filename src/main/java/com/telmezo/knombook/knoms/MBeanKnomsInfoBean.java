/*
 * Carries four strings about one MBean knom: a server vendor, the value kept in mbeanKnomRL, a
 * location and a file name. They are set once in the constructor without validation and only read
 * back through getters, so an instance never changes after it is built.
 */
package com.telmezo.knombook.knoms;

public class MBeanKnomsInfoBean
{
    private String mbeanServerVendor;
    private String mbeanKnomRL;
    private String knomLocation;
    private String knomFileName;

    public MBeanKnomsInfoBean(String mbeanServerVendor,
                              String mbeanKnomRL,
                              String knomLocation,
                              String knomFileName)
    {
        this.mbeanServerVendor = mbeanServerVendor;
        this.mbeanKnomRL = mbeanKnomRL;
        this.knomLocation = knomLocation;
        this.knomFileName = knomFileName;
    }

    public String getKnomFileName()
    {
        return knomFileName;
    }

    public String getKnomLocation()
    {
        return knomLocation;
    }


    public String getMbeanKnomRL()
    {
        return mbeanKnomRL;
    }

    public String getMbeanServerVendor()
    {
        return mbeanServerVendor;
    }

}
