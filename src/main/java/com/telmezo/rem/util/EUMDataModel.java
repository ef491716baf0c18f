/*
 * Holds CountryDesc entries and five string-to-integer maps in public mutable fields, all created
 * empty; the two flags start false and nothing in this class sets them.
 */
package com.telmezo.rem.util;

import com.telmezo.rem.domain.CountryDesc;

import java.util.HashMap;
import java.util.Map;

public class EUMDataModel {
	
	public boolean isPercentileDone = false;
	public boolean isDataDone = false;
	
	public Map<String, CountryDesc> dataMap = new HashMap<String, CountryDesc>();
	public Map<String,Integer> map95 = new HashMap<String, Integer>();
	public Map<String,Integer> map75 = new HashMap<String, Integer>();
	public Map<String,Integer> map50 = new HashMap<String, Integer>();
	public Map<String,Integer> map25 = new HashMap<String, Integer>();
	public Map<String,Integer> map5 = new HashMap<String, Integer>();		

}
