/*
 * Contract for reading the deployed applications as a list of strings.
 */
package com.telmezo.server.service;

import java.util.ArrayList;

public interface ApplicationsService {
	ArrayList<String> getDeployedApps();

}
