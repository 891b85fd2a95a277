/* Stand-in for Kony Fabric's MiddlewareException: a service call that could not be made. */
package com.konylabs.middleware.exceptions;

public class MiddlewareException extends Exception {

	public MiddlewareException(String message) {
		super(message);
	}
}
