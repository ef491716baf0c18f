/*
 * Holds one configured sensor as a plain mutable bean. It records the server, apps, MBean and
 * MBean type the sensor reads, the property, the dashboard and sensor name, a load interval, the
 * last check time and whether it is paused. Fields start as null, zero or false and change only
 * through the setters, which store values as given with no checks. SensorsDao returns lists of
 * these from its configured-sensor queries.
 */
package com.telmezo.sensors.domain;

import java.sql.Timestamp;

/**
 * 
 * Sensor Model object
 * 
 */
public class Sensor
{
    /**
     * Kept as a long, while SensorsDao.getRealData takes rl as an int, so passing getRl() there
     * needs a narrowing cast.
     */
    private long rl;

    /**
     * server, apps, mbean, mbeanType, property, dashboard and sensorName mirror the parameters of
     * SensorsDao.insertSensorDashboard, in the same order.
     */
    private String server;

    private String apps;

    private String mbean;

    private String mbeanType;

    private String property;

    private String dashboard;

    private String sensorName;

    /**
     * Kept as text; nothing here parses or checks it.
     */
    private String loadInterval;

    /**
     * getLastCheck returns and setLastCheck stores the same Timestamp object, so changing it
     * through one reference changes the sensor's value too.
     */
    private Timestamp lastCheck;

    /**
     * False for a new Sensor until setPaused(true).
     */
    private boolean paused;

    /**
     * @return the rl
     */
    public long getRl()
    {
        return rl;
    }

    /**
     * @param rl
     *            the rl to set
     */
    public void setRl(long rl)
    {
        this.rl = rl;
    }

    /**
     * @return the server
     */
    public String getServer()
    {
        return server;
    }

    /**
     * @param server
     *            the server to set
     */
    public void setServer(String server)
    {
        this.server = server;
    }

    /**
     * @return the apps
     */
    public String getApps()
    {
        return apps;
    }

    /**
     * @param apps
     *            the apps to set
     */
    public void setApps(String apps)
    {
        this.apps = apps;
    }

    /**
     * @return the mbean
     */
    public String getMbean()
    {
        return mbean;
    }

    /**
     * @param mbean
     *            the mbean to set
     */
    public void setMbean(String mbean)
    {
        this.mbean = mbean;
    }

    /**
     * @return the mbeanType
     */
    public String getMbeanType()
    {
        return mbeanType;
    }

    /**
     * @param mbeanType
     *            the mbeanType to set
     */
    public void setMbeanType(String mbeanType)
    {
        this.mbeanType = mbeanType;
    }

    /**
     * @return the property
     */
    public String getProperty()
    {
        return property;
    }

    /**
     * @param property
     *            the property to set
     */
    public void setProperty(String property)
    {
        this.property = property;
    }

    /**
     * @return the dashboard
     */
    public String getDashboard()
    {
        return dashboard;
    }

    /**
     * @param dashboard
     *            the dashboard to set
     */
    public void setDashboard(String dashboard)
    {
        this.dashboard = dashboard;
    }

    /**
     * @return the sensorName
     */
    public String getSensorName()
    {
        return sensorName;
    }

    /**
     * @param sensorName
     *            the sensorName to set
     */
    public void setSensorName(String sensorName)
    {
        this.sensorName = sensorName;
    }

    /**
     * @return the loadInterval
     */
    public String getLoadInterval()
    {
        return loadInterval;
    }

    /**
     * @param loadInterval
     *            the loadInterval to set
     */
    public void setLoadInterval(String loadInterval)
    {
        this.loadInterval = loadInterval;
    }

    /**
     * @return the lastCheck
     */
    public Timestamp getLastCheck()
    {
        return lastCheck;
    }

    /**
     * @param lastCheck
     *            the lastCheck to set
     */
    public void setLastCheck(Timestamp lastCheck)
    {
        this.lastCheck = lastCheck;
    }

    /**
     * @return the paused
     */
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * @param paused
     *            the paused to set
     */
    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

}
