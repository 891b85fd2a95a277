package com.portal;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringJoiner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import fabric.Fabric;

/** Runs the services as Fabric does, against a fresh in-memory database and an empty outbox. */
public abstract class ServicesFixture {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections. The
	 * services, connecting to the same URL, see the rows the test inserted.
	 */
	private static final String URL = "jdbc:h2:mem:portal;DB_CLOSE_DELAY=-1";

	@Rule
	public TemporaryFolder outbox = new TemporaryFolder();
	private Connection db;
	private DataControllerRequest request;

	@Before
	public void freshDatabase() throws Exception {
		// The services read these properties. They are set before every test because each test
		// gets a new outbox folder.
		System.setProperty("evaluation.db.url", URL);
		System.setProperty("evaluation.outbox", outbox.getRoot().getPath());
		db = DriverManager.getConnection(URL);
		// The named database outlives each test, so the previous test's tables are dropped before
		// the schema is loaded again.
		db.createStatement().execute("DROP ALL OBJECTS");
		db.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
		request = Fabric.request();
	}

	@After
	public void closeDatabase() throws Exception {
		db.close();
	}

	/** Calls the service with the client's parameters, given as name, value, name, value ... */
	protected Result invoke(JavaService2 service, Object... params) throws Exception {
		HashMap<String, Object> inputs = new HashMap<>();
		// Parameters come in name, value pairs. An odd count throws at the missing value.
		for (int i = 0; i < params.length; i += 2) {
			inputs.put((String) params[i], params[i + 1]);
		}
		// Passes a null first argument and the inputs map second, in the form the services read
		// them.
		return (Result) service.invoke("invoke", new Object[] { null, inputs }, request, new DataControllerResponse());
	}

	/** Enters a row, given as column, value, column, value ...; answers its generated ID. */
	protected String insert(String table, Object... columnsAndValues) throws Exception {
		StringJoiner names = new StringJoiner(", ");
		StringJoiner marks = new StringJoiner(", ");
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			// Quoted names keep their case and let a table be called "user".
			names.add("\"" + columnsAndValues[i] + "\"");
			marks.add("?");
		}
		String sql = "INSERT INTO \"" + table + "\" (" + names + ") VALUES (" + marks + ")";
		try (PreparedStatement statement = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 1; i < columnsAndValues.length; i += 2) {
				// The value at index i goes to marker i / 2 + 1: index 1 to marker 1, index 3 to
				// marker 2.
				statement.setObject(i / 2 + 1, columnsAndValues[i]);
			}
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// Null when the insert generated no key.
			return keys.next() ? keys.getString(1) : null;
		}
	}

	/** A user named name, with the address name@mail.example. */
	protected String user(String name, String roleId) throws Exception {
		return insert("user", "Name", name, "EmailID", name + "@mail.example", "RoleID", roleId);
	}

	/** One column of the row with that ID. */
	protected String column(String table, String column, Object id) throws Exception {
		String sql = "SELECT \"" + column + "\" FROM \"" + table + "\" WHERE \"ID\" = ?";
		try (PreparedStatement statement = db.prepareStatement(sql)) {
			statement.setObject(1, id);
			ResultSet row = statement.executeQuery();
			// Null both when there is no row and when the value is SQL NULL.
			return row.next() ? row.getString(1) : null;
		}
	}

	/** Drops a column, so that the database service fails on every call that names it. */
	protected void dropColumn(String table, String column) throws Exception {
		db.createStatement().execute("ALTER TABLE \"" + table + "\" DROP COLUMN \"" + column + "\"");
	}

	/** The mails in the outbox to that address, one after the other; empty where there are none. */
	protected String mailTo(String address) throws Exception {
		StringBuilder mails = new StringBuilder();
		for (File mail : outbox.getRoot().listFiles()) {
			String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
			if (text.startsWith("To: " + address + "\n")) {
				mails.append(text);
			}
		}
		return mails.toString();
	}
}
