/* Stand-in for Kony Fabric's ServicesManager: it hands each call to the service registered under its name. */
package com.konylabs.middleware.api;

import com.konylabs.middleware.common.JavaService2;

import java.util.Map;

public class ServicesManager {

	final Map<String, JavaService2> services;

	public ServicesManager(Map<String, JavaService2> services) {
		this.services = services;
	}

	public OperationData.Builder getOperationDataBuilder() {
		return new OperationData.Builder();
	}

	public ServiceRequest.Builder getRequestBuilder(OperationData operationData) {
		return new ServiceRequest.Builder(this, operationData);
	}
}
