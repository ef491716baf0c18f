/*
 * Declares the storage operations for multi-sensors, which are named groups of property
 * identifiers (mpi ids). It covers creating and renaming a group and rebuilding its links, reading
 * linked sensors and time-ranged values, and writing and clearing temporary value rows under a
 * session key.
 */
package com.telmezo.sensors.dao;

import com.telmezo.sensors.domain.MultiSensor;
import com.telmezo.sensors.domain.MultiSensorPropValue;
import com.telmezo.sensors.domain.Sensor;
import com.telmezo.sensors.domain.SingleSensorPropValue;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MultiSensorDao {
	
	public String addMultiSensor(final String sensorName, Set<Integer> propertyIds);
	/**
	 * A null sensorId checks the name against every multi-sensor; a non-null one leaves that
	 * sensor out, so renaming a sensor to its own name is not reported as a clash.
	 */
	public boolean isMultiSensorNameExists(final String sensorId, final String sensorName);
	void insertMultiSensorProps(String sensorId, List<Integer> list) ;
	void deleteMultiSensorProps(final String sensorId);

	public void updateMultiSensor(String sensorId, String sensorName, Set<Integer> propertyIds);

	List<Sensor> getMultiSensor(String sensorId);
	List<MultiSensor> getAllMultiSensorsName();

	SingleSensorPropValue getSensorProperty(int mpiId);

	Map<Timestamp,SingleSensorPropValue> getSensorPropValue(int mpiId, Timestamp fromDate, Timestamp toDate);

	/**
	 * The returned session key is what deletetMultiSensorPropValueTemp needs to remove the same
	 * rows.
	 */
	String insertMultiSensorPropValueTemp(String sensorId, final List<MultiSensorPropValue> multiSensorPropValue);

	/**
	 * Keys are mpi ids and values are their positions among the sensor's linked properties.
	 */
	Map<Integer,Integer> getSensorMPIIDSetWithPos(String sensorId);

	void deletetMultiSensorPropValueTemp(final String sensorId, final String session);

}
