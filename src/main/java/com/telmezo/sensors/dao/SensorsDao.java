/*
 * Declares the data access contract for sensors. It covers reading sensor info and configured
 * sensors, and inserting, renaming, resuming, deleting and copying sensors and dashboard sensors.
 * It also covers storing sensor data and writing sensor data out to a PrintWriter.
 */
package com.telmezo.sensors.dao;

import com.telmezo.jmx_persist.beans.SensorsInfoBean;
import com.telmezo.sensors.domain.Sensor;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The sensors dao
 * 
 *
 */
public interface SensorsDao
{
    public Map<Integer, SensorsInfoBean> getSensorsInfo(String dbServer);

    public List<Sensor> getConfiguredSensors();

    public List<Sensor> getConfiguredSensorsDashboard();

    public List<Sensor> getRealTimeConfiguredSensorsDashboard(List<String> mbeans);

    public void insertSensor(String server, String apps, String mbean, String mbeanType);

    /**
     * Takes the sensor's values as a name-to-value map plus its paused flag, with the target given
     * by database server and database name.
     */
    public void insertSensorData(String dbServer, String dataBaseName, Map<String, String> dataValues, String sensorName, String attribute, String sensorType,
            boolean isSensorPaused);

    public String updateSensor(int SensorId, String sensName);

    /**
     * Works on several sensor ids at once with a resume flag, unlike the single-id overload, which
     * takes a new sensor name.
     */
    public String updateSensor(String[] sensorId, boolean resume);

    public void deleteSensor(int sensorId);

    public void deleteDashboardSensor(int sensorId, String dashBoardName);

    public void copySensor(String[] sensorIdArray, String collectorHost);

    public void copyDashboardSensor(String[] sensorIdArray, String collectorHost, String dashBoard);

    public void insertSensorDashboard(String server, String apps, String mbean, String mbeanType, String property, String dashboard, String sensorName,
            boolean isSensorPaused);

    public boolean insertSensorDashboard(String attribute, String name, String type, String server, String dashboard,
            String sensorName, String intervals, boolean isNew, String userId, boolean isPrivate, boolean paused, boolean autoCreated);

    public void copyDashboardSensor(String[] sensorIdArray, String collectorHost, String dashBoard, String userId);

    /**
     * Writes its output to the caller's writer rather than returning it; getRealDataNew returns a
     * String instead.
     */
    public void getData(Date startDateTime, Date endDate, String database, PrintWriter writer);

    public void getRealData(int rl, SensorsInfoBean sensorsInfo, final PrintWriter writer);

    public String getRealDataNew(String database, SensorsInfoBean sensorsInfo);

    public int getDashboardsCount(String database);

    public Map<Integer, String> getIntervalsMap(String[] rowIds);

}
