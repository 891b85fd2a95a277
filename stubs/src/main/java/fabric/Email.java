/*
 * Stand-in for the Fabric Email service: getAllTemplates answers the templates of mailTemplates.json kept beside it,
 * and sendEmail (emailId, content) writes the mail into the same outbox as EmailAdapter.
 */
package fabric;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;

import java.util.Map;
import java.util.Scanner;

public class Email implements JavaService2 {

	@Override
	public Object invoke(String operation, Object[] inputArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {
		Map<?, ?> inputs = (Map<?, ?>) inputArray[1];
		if (operation.equals("sendEmail")) {
			return EmailAdapter.send(inputs.get("emailId"), "", inputs.get("content"));
		}
		if (!operation.equals("getAllTemplates")) {
			throw new MiddlewareException("Unknown operation Email." + operation);
		}
		try (Scanner templates = new Scanner(Email.class.getResourceAsStream("/mailTemplates.json"), "UTF-8")) {
			Result result = JSONToResult.convert(templates.useDelimiter("\\A").next());
			result.addParam("opstatus", "0");
			return result;
		}
	}
}
