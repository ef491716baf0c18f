/*
 * Declares no methods, so callers reach every query through the implementing class type.
 */
package com.telmezo.jmx_persist.dao;

public interface SensorsDao {


}
