/*
 * Answers the data-prefixed knoms commands by writing plain-text lines to the response: all MBean
 * type names, property and type pairs for one type, or the MBean names of one type. The combined
 * type list is built on the first request from the MBean service's config and runtime type sets
 * and is reused afterwards. Property and name queries go to the helper on every call.
 */
package com.telmezo.knoms.servlet;

import com.telmezo.knoms.util.KnomMBeanHelper;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.Log;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class DataService 
{
	Set<String> configBeans = null;
	
	Set<String> runtimeBeans = null;
	
	/**
	 * Volatile, so a thread that sees a non-null value in the unsynchronized check in service also
	 * sees the set that populateMBeansTypes filled in.
	 */
	volatile Set<String> allBeans = null;
	
	Map<String,Map> propertyCache = new HashMap<String,Map>();
	
	void service( HttpServletRequest req ,HttpServletResponse res ) throws Exception
	{
		String command = req.getParameter("q");
		
		// First Init
		if( allBeans == null ) populateMBeansTypes();
		
		PrintWriter out = new PrintWriter( res.getOutputStream() );
		
		if( command.equals("dataMBeanTypes") )
		{
		
			for( String type : allBeans ) out.println( type );
			out.flush();
			return;
		}
		
		if( command.equals("dataMBeanProperties") )
		{
		
			String type = req.getParameter("type");
			Map map = KnomMBeanHelper.getInstance().getPropertiesAndTypes( type );
			// Each entry becomes one "key,value" line, so a map of two properties prints two
			// lines.
			for( Object key : map.keySet() ) out.println( key + "," + map.get(key) );
			out.flush();
			
			return;
		}	
		
		if( command.equals("dataMBeanNames") )
		{
		
			String type = req.getParameter("type");
			Set<String> set = KnomMBeanHelper.getInstance().getMBeanNames( type );
			for( String name : set ) out.println( name );
			out.flush();
			return;
		}			
		
		Log.logMessage( "Unknown command in Knoms Controller, Data Service : " + command, Log.ERROR );
	}
	
	private synchronized void populateMBeansTypes()
	{
		if( allBeans != null ) return;
		runtimeBeans = new TreeSet<String>();
		configBeans = new TreeSet<String>();

		MBeanService service =ServiceFactory.getMBeanService();		

		configBeans.addAll( service.getAllConfigMBeanTypeSet() );
		runtimeBeans.addAll( service.getAllRuntimeMBeanTypeSet() );		
		
		// The set is filled locally and assigned last, so other threads never see a partly filled
		// allBeans; the TreeSet sorts the names and keeps a type listed in both sources only once.
		Set<String> beans = new TreeSet<String>();
		beans.addAll( runtimeBeans );
		beans.addAll( configBeans );
		allBeans = beans;
	}
}
