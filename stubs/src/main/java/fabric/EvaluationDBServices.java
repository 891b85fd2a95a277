/*
 * Stand-in for the Fabric EvaluationDBServices integration service: its get, create and update operations run against
 * a real SQL database through JDBC (H2), at the URL it is given; src/main/resources/schema.sql is applied on first use.
 */
package fabric;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvaluationDBServices implements JavaService2 {

	/** Each operation's table; the answer's dataset is named after it. */
	private static final Map<String, String> TABLES = new HashMap<>();
	static {
		TABLES.put("getUserDetails", "user");
		TABLES.put("createUser", "user");
		TABLES.put("updateUserDetails", "user");
		TABLES.put("getApplications", "applications");
		TABLES.put("createApplication", "applications");
		TABLES.put("updateApplication", "applications");
		TABLES.put("getAssessment", "assessments");
		TABLES.put("getAssessmentuserroles", "assessmentuserroles");
		TABLES.put("getUserroles", "userroles");
		TABLES.put("getAppStatus", "app_status");
		TABLES.put("getChattable", "chattable");
		TABLES.put("getMessages", "messages");
		TABLES.put("updateMessages", "messages");
		TABLES.put("getRolepermissions", "rolepermissions");
		TABLES.put("candidateinfoGet", "candidateinfo");
		TABLES.put("candidateinfoUpdate", "candidateinfo");
		TABLES.put("getCandidateStatus", "candidate_status");
	}

	/** One condition of a $filter, "Field eq value" or "Field ne value", and the word that joins it to the next. */
	private static final Pattern CONDITION = Pattern.compile("\\G\\s*(\\w+) (eq|ne) ('(?:[^']|'')*'|[^']*?)(?: (and|or) |$)");

	private final String url;
	private boolean schemaApplied;

	public EvaluationDBServices(String url) {
		this.url = url;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object invoke(String operation, Object[] inputArray, DataControllerRequest request,
			DataControllerResponse response) throws Exception {
		String table = TABLES.get(operation);
		if (table == null) {
			throw new MiddlewareException("Unknown operation EvaluationDBServices." + operation);
		}
		Map<String, Object> inputs = new LinkedHashMap<>((Map<String, Object>) inputArray[1]);
		try (Connection connection = connect()) {
			if (operation.startsWith("create")) {
				return create(connection, table, inputs);
			}
			if (operation.toLowerCase().contains("update")) {
				return update(connection, table, inputs);
			}
			// In this stub only $filter is read, with eq and ne conditions joined by and or or;
			// other OData inputs such as $select, $orderby, $top and $skip are ignored, unlike a
			// Fabric RDBMS integration service, which also takes them and further $filter
			// operators such as gt and lt.
			return select(connection, table, (String) inputs.get("$filter"));
		} catch (SQLException e) {
			Result result = new Result();
			result.addParam("opstatus", "-1");
			result.addParam("errmsg", e.getMessage());
			return result;
		}
	}

	/**
	 * The rows that match a filter such as "UserID eq '4' and ApplicationStatus ne STATUS002 or ..."; all without one.
	 * A value is an OData string literal, in single quotes with a quote inside it doubled, or bare text without quotes.
	 */
	private Result select(Connection connection, String table, String filter) throws SQLException {
		List<Object> values = new ArrayList<>();
		StringJoiner where = new StringJoiner(" OR ", " WHERE ", "").setEmptyValue("");
		if (filter != null) {
			Matcher term = CONDITION.matcher(filter);
			StringJoiner conditions = new StringJoiner(" AND ", "(", ")");
			int end = 0;
			while (term.find()) {
				conditions.add(quote(term.group(1)) + (term.group(2).equals("ne") ? " IS DISTINCT FROM ?" : " = ?"));
				String value = term.group(3);
				values.add(value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'") : value);
				if (!"and".equals(term.group(4))) {
					where.add(conditions.toString());
					conditions = new StringJoiner(" AND ", "(", ")");
				}
				end = term.end();
			}
			if (end < filter.length()) {
				throw new SQLException("Invalid $filter: " + filter);
			}
		}
		Dataset dataset = new Dataset();
		dataset.setId(table);
		try (PreparedStatement statement = prepare(connection, "SELECT * FROM " + quote(table) + where, values)) {
			ResultSet rows = statement.executeQuery();
			ResultSetMetaData columns = rows.getMetaData();
			while (rows.next()) {
				Record record = new Record();
				for (int column = 1; column <= columns.getColumnCount(); column++) {
					record.addParam(columns.getColumnLabel(column), rows.getString(column));
				}
				dataset.addRecord(record);
			}
		}
		Result result = new Result();
		result.addParam("opstatus", "0");
		result.addDataset(dataset);
		return result;
	}

	/** Inserts the inputs as columns and answers the created row. */
	private Result create(Connection connection, String table, Map<String, Object> inputs) throws SQLException {
		StringJoiner names = new StringJoiner(", ");
		StringJoiner marks = new StringJoiner(", ");
		inputs.keySet().forEach(name -> {
			names.add(quote(name));
			marks.add("?");
		});
		String sql = "INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")";
		try (PreparedStatement statement = connection.prepareStatement(sql, new String[] { "ID" })) {
			setValues(statement, new ArrayList<>(inputs.values()));
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			keys.next();
			return select(connection, table, "ID eq " + keys.getString(1));
		}
	}

	/** Sets the other inputs on the row whose ID is given, and answers that row. */
	private Result update(Connection connection, String table, Map<String, Object> inputs) throws SQLException {
		Object id = inputs.remove("ID");
		StringJoiner sets = new StringJoiner(", ");
		inputs.keySet().forEach(name -> sets.add(quote(name) + " = ?"));
		List<Object> values = new ArrayList<>(inputs.values());
		values.add(id);
		try (PreparedStatement statement = prepare(connection, "UPDATE " + quote(table) + " SET " + sets + " WHERE \"ID\" = ?", values)) {
			statement.executeUpdate();
		}
		return select(connection, table, "ID eq " + id);
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<Object> values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		setValues(statement, values);
		return statement;
	}

	private static void setValues(PreparedStatement statement, List<Object> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			statement.setObject(i + 1, values.get(i));
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private Connection connect() throws SQLException {
		Connection connection = DriverManager.getConnection(url);
		if (!schemaApplied) {
			connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			schemaApplied = true;
		}
		return connection;
	}
}
