/* Stand-in for Kony Fabric's DataControllerResponse: the services only pass it through. */
package com.konylabs.middleware.controller;

public class DataControllerResponse {
}
