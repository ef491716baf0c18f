/*
 * Queries the blackbox_scheduler table for each server and its frequency, and returns whatever
 * list MySQLUtils builds from those two columns.
 */
package com.telmezo.blackbox;

import com.telmezo.utils.MySQLUtils;

import java.util.ArrayList;
import java.util.List;

public class BlackBoxDbSch{

	MySQLUtils msu=new MySQLUtils();
	String message=" ";
	// Reads the configured server and frequency pairs from the database
	public List blackboxSch(){
		List listresult = new ArrayList();
		String sql="select server,frequency from blackbox_scheduler";
		listresult=msu.getMultiColumnObjectList(sql);
		return listresult;
	}

}
