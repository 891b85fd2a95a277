/* Stand-in for Kony Fabric's OperationData: which service and operation a call goes to. */
package com.konylabs.middleware.api;

/**
 * Keeps only the service and operation ids, and the builder drops any version it is given.
 */
public class OperationData {

	final String serviceId;
	final String operationId;

	private OperationData(String serviceId, String operationId) {
		this.serviceId = serviceId;
		this.operationId = operationId;
	}

	public static class Builder {

		private String serviceId;
		private String operationId;

		public Builder withServiceId(String serviceId) {
			this.serviceId = serviceId;
			return this;
		}

		public Builder withOperationId(String operationId) {
			this.operationId = operationId;
			return this;
		}

		public Builder withVersion(String version) {
			return this;
		}

		public OperationData build() {
			return new OperationData(serviceId, operationId);
		}
	}
}
