/*
 * Turns a user's XML definition into a stored row, and deletes definitions by id. save parses the
 * XML, copies its attributes in a fixed order and passes the result to the shared
 * DataPreserveImpl.
 */
package com.telmezo.dataPreserve.dao;

public class DataPreserveService 
{
	DataPreserveImpl dataDeletionPreventionImpl = new DataPreserveImpl();
	private static DataPreserveService instance = new DataPreserveService();

	public static DataPreserveService getInstance() 
	{
		if (instance == null) 
		{
			instance = new DataPreserveService();
		}
		return instance;
	}
	
	public void save(int userId, String xml)
	{
		DataPreserveContext def = new DataPreserveContext(xml);
		def.setUserId(userId);
		def.setConfDesc();
		def.setConfigName();
		// These parse steps run outside the try, so a missing or non-numeric date attribute throws
		// out of save itself.
		def.setCreatedDate();
		def.setFromDate();
		def.setToDate();
		
		try
		{
			dataDeletionPreventionImpl.save(def);
		} catch (Exception e)
		{
			throw new RuntimeException("Error occured At DataPreserve service ", e);
		}
	}
	
	public void deletePreserveDataDef(String ids)
	{
		// Ids are separated by two colons, so "a::b" deletes a and then b.
		String[] arr = ids.split("::");
		
		for(String id : arr)
		{
			dataDeletionPreventionImpl.deleteDef(id);
		}
	}
}
