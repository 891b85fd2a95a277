/*
 * Stand-in for the Fabric EmailAdapter service: there is no mail server here, so sendEmail (to, subject, message)
 * writes each mail as a file into the outbox folder, the system property evaluation.outbox (default target/outbox).
 */
package fabric;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class EmailAdapter implements JavaService2 {

	@Override
	public Object invoke(String operation, Object[] inputArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {
		if (!operation.equals("sendEmail")) {
			throw new MiddlewareException("Unknown operation EmailAdapter." + operation);
		}
		Map<?, ?> inputs = (Map<?, ?>) inputArray[1];
		return send(inputs.get("to"), inputs.get("subject"), inputs.get("message"));
	}

	static Result send(Object to, Object subject, Object message) throws IOException {
		Path outbox = Paths.get(System.getProperty("evaluation.outbox", "target/outbox"));
		Files.createDirectories(outbox);
		String mail = "To: " + to + "\nSubject: " + subject + "\n\n" + message + "\n";
		Files.write(Files.createTempFile(outbox, "mail", ".txt"), mail.getBytes(StandardCharsets.UTF_8));
		Result result = new Result();
		result.addParam("opstatus", "0");
		return result;
	}
}
