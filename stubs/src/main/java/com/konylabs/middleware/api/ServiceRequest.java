/* Stand-in for Kony Fabric's ServiceRequest: calls the named service's operation with the inputs. */
package com.konylabs.middleware.api;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Invokes the service found by id in the manager's map in-process, passing the inputs as the
 * second array element and null in the other argument slots; builder headers are dropped, and
 * exceptions other than MiddlewareException are rewrapped as MiddlewareException.
 */
public class ServiceRequest {

	private final ServicesManager manager;
	private final OperationData operation;
	private final Map<String, Object> inputs;

	private ServiceRequest(ServicesManager manager, OperationData operation, Map<String, Object> inputs) {
		this.manager = manager;
		this.operation = operation;
		this.inputs = inputs;
	}

	public Result invokeServiceAndGetResult() throws MiddlewareException {
		JavaService2 service = manager.services.get(operation.serviceId);
		if (service == null) {
			throw new MiddlewareException("Unknown service " + operation.serviceId);
		}
		try {
			return (Result) service.invoke(operation.operationId, new Object[] { null, inputs }, null, null);
		} catch (MiddlewareException e) {
			throw e;
		} catch (Exception e) {
			throw new MiddlewareException(operation.serviceId + "." + operation.operationId + ": " + e);
		}
	}

	public String invokeServiceAndGetJson() throws MiddlewareException {
		return invokeServiceAndGetResult().toString();
	}

	public BufferedHttpEntity invokePassThroughServiceAndGetEntity() throws MiddlewareException, IOException {
		return new BufferedHttpEntity(new StringEntity(invokeServiceAndGetJson(),
				ContentType.create("application/json", StandardCharsets.UTF_8)));
	}

	public static class Builder {

		private final ServicesManager manager;
		private final OperationData operation;
		private Map<String, Object> inputs = new HashMap<>();

		Builder(ServicesManager manager, OperationData operation) {
			this.manager = manager;
			this.operation = operation;
		}

		public Builder withInputs(Map<String, Object> inputs) {
			this.inputs = inputs;
			return this;
		}

		public Builder withHeaders(Map<String, Object> headers) {
			return this;
		}

		public ServiceRequest build() {
			return new ServiceRequest(manager, operation, inputs);
		}
	}
}
