package com.telmezo.services;

public class LogMonitorService {

	public LogMonitorService() {
	}

    public static void start(){
    }
}
