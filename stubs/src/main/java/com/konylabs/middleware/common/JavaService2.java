/* Stand-in for Kony Fabric's JavaService2: the one method Fabric calls on a Java service. */
package com.konylabs.middleware.common;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;

public interface JavaService2 {

	Object invoke(String methodID, Object[] inputArray, DataControllerRequest request, DataControllerResponse response)
			throws Exception;
}
