/*
 * Stand-in for the Kony Fabric host, which is not to be had here: it creates a service class, calls invoke with the
 * client's parameters in inputArray[1] as Fabric does, and prints the Result as JSON.
 * Usage: fabric.Fabric <service class> [name=value ...]; settings are the system properties
 * evaluation.db.url (EvaluationDBServices) and evaluation.outbox (EmailAdapter, Email).
 */
package fabric;

import com.konylabs.middleware.api.ServicesManager;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

	public static void main(String[] args) throws Exception {
		HashMap<String, Object> params = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] param = args[i].split("=", 2);
			params.put(param[0], param[1]);
		}
		JavaService2 service = (JavaService2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		System.out.println(service.invoke(args[0], new Object[] { null, params }, request(), new DataControllerResponse()));
	}

	/** A request whose ServicesManager reaches the stand-in services behind the Java services. */
	public static DataControllerRequest request() {
		Map<String, JavaService2> services = new HashMap<>();
		services.put("EvaluationDBServices",
				new EvaluationDBServices(System.getProperty("evaluation.db.url", "jdbc:h2:./target/evaluation")));
		services.put("EmailAdapter", new EmailAdapter());
		services.put("Email", new Email());
		return new DataControllerRequest(new ServicesManager(services));
	}
}
