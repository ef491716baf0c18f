/*
 * Maps a source unit name to a display tag and a scaling rule, and applies that rule to a value.
 * Both maps are filled once in the static initializer. canConvert checks only the scale map, so
 * "ms" has a tag but cannot be converted.
 */
package com.telmezo.hq.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to convert different units and return their appropriate units and scales
 *
 */
public class ConvertUtil {
	private static Map<String, String> unitToUnit = new HashMap<String, String>();
    private static Map<String, Integer> unitToScale = new HashMap<String, Integer>();
    
    static {
    	initialize();
    }
    
    
    private static void initialize() {
    	unitToUnit.put("none", "");
    	unitToUnit.put("B", " (MB)");
    	unitToUnit.put("percentage", " %");
    	unitToUnit.put("jiffys", " (seconds)");
    	unitToUnit.put("ms", "");

    	unitToScale.put("none", new Integer(0));
    	unitToScale.put("B", new Integer(1));
    	unitToScale.put("percentage", new Integer(2));
    	unitToScale.put("jiffys", new Integer(3));
    }
    
    /**
     * return whether the unit type can be converted or not
     * @param unit
     * @return
     */
    public static boolean canConvert(String unit) {
    	return unitToScale.containsKey(unit);
    }
    
    /**
     * return appropriate unit to show after the main value
     * @param unit
     * @return
     */
    public static String getUnitTag(String unit) {
    	if (unitToUnit.containsKey(unit)) {
    		return unitToUnit.get(unit);
    	}
    	// Unknown units get an empty tag rather than null.
    	return "";
    }
    
    /**
     * convert the initial unit to another scale
     * @param value
     * @param unit
     * @return
     */
    public static Double convert(Double value, String unit) {
    	
    	// The unit must pass canConvert first, because for any other unit the map returns null and
    	// unboxing it throws.
    	switch(unitToScale.get(unit).intValue()) {
	    	case 0: // none
	    		// Rounds to one decimal, so 3.14159 becomes 3.1.
	    		return (double) Math.round(value * 10d) / 10d;
	    		
	    	case 1: // byte to megabyte = base to 2 ^ 20
	    		// Converts bytes to megabytes rounded to six decimals, so 5242880 becomes 5.0.
	    		return (double) Math.round((value/1048576d) * 1000000d) / 1000000d;
	    		
	    	case 2: // percentage
	    		// Takes a fraction and yields a percent with one decimal: 0.4567 gives 456.7,
	    		// which rounds to 457 and then becomes 45.7.
	    		return (double) Math.round((value * 1000d)) / 10d;
	    		
	    	case 3: // jiffys to seconds = base to 100
	    		// Uses 100 jiffys per second, so 250 becomes 2.5.
	    		return (double) Math.round((value/100d) * 1000000d) / 1000000d;
    	
    	}
    	return value;
    }
}
