/*
 * Chooses one of four static DAO instances by a VM name string; any name other than the BEA, IBM
 * or DOTNET constants gets the Sun DAO.
 */
package com.telmezo.jvm.dao;

import com.telmezo.jvm.domain.MemoryUsage;

public class MemoryUsageDaoFactory {

	private static MemoryUsageBeaDaoImpl beaDaoImpl = new MemoryUsageBeaDaoImpl();
	private static MemoryUsageSunDaoImpl sunDaoImpl = new MemoryUsageSunDaoImpl();
	
	private static MemoryUsageIBMDaoImpl ibmDaoImpl = new MemoryUsageIBMDaoImpl();
	
	private static MemoryUsageDotNetDaoImpl donetDaoImpl = new MemoryUsageDotNetDaoImpl();
	public static MemoryUsageDao getMemoryUsageDao() {
	
	    String vm = MemoryUsage.getVM();
	   
		return getMemoryUsageDao(vm);
	}

	public static MemoryUsageDao getMemoryUsageDao(String vm) {
	
		// A null vm throws NullPointerException here.
		if (vm.equals(MemoryUsage.BEA)) {
		
			return beaDaoImpl;
		}
		if(vm.equals(MemoryUsage.IBM))
		{
			
			return ibmDaoImpl;
		}
		if(vm.equals(MemoryUsage.DOTNET)){
			return donetDaoImpl;
		}
		return sunDaoImpl;
	}
}
