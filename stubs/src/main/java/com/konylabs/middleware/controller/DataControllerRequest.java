/* Stand-in for Kony Fabric's DataControllerRequest: it hands the services their ServicesManager. */
package com.konylabs.middleware.controller;

import com.konylabs.middleware.api.ServicesManager;

public class DataControllerRequest {

	private final ServicesManager servicesManager;

	public DataControllerRequest(ServicesManager servicesManager) {
		this.servicesManager = servicesManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}
