/*
 * Reports whether hung-server actions were taken; it always returns false.
 */
package com.telmezo.server.service;

public class ServerHungActionService  {

	
	
	public boolean serverHungActions(boolean intelliCheckPermission, boolean blackboxPermission)
	{
		return false;
	
	}
}
