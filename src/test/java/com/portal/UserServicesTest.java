package com.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.portal.ResetPassword.Reset;
import com.portal.createUser.CreateUser;
import com.portal.login.checkLogin;
import com.portal.login.sampleLogin;

import java.util.Collections;

import org.junit.Test;

public class UserServicesTest extends ServicesFixture {

	private void register(String name, String password) throws Exception {
		invoke(new CreateUser(), "Name", name, "EmailID", name + "@mail.example", "Password", password, "RoleID", "TRAINEE");
	}

	@Test
	public void createUserStoresTheEncryptedPasswordAndMailsTheCredentials() throws Exception {
		Result result = invoke(new CreateUser(), "Name", "Alice", "EmailID", "alice@mail.example", "Password", "secret1",
				"RoleID", "TRAINEE");

		// The success text is matched exactly, under the key SUCCESS.
		assertEquals("Usercreated successfully", result.getParamValueByName("SUCCESS"));
		assertEquals("alice@mail.example", column("user", "EmailID", 1));
		// The stored password must differ from the plain text, while the credentials mail still
		// carries the plain one.
		assertNotEquals("secret1", column("user", "Password", 1));
		assertTrue(mailTo("alice@mail.example").contains("Password:&nbspsecret1"));
	}

	@Test
	public void aRegisteredUserLogsInAndAWrongPasswordIsRefused() throws Exception {
		register("Alice", "secret1");

		Result login = invoke(new checkLogin(), "userid", "Alice@mail.example", "Password", "secret1");
		Record user = login.getRecordById("user_attributes");
		assertEquals("1", user.getParamValueByName("ID"));
		assertEquals("TRAINEE", user.getParamValueByName("RoleID"));
		// The session token is expected to be 10 characters long.
		assertEquals(10, login.getRecordById("security_attributes").getParamValueByName("session_token").length());

		// A wrong password gives ErrorCode 01 and no user_attributes; an unknown address gives 01
		// with Status FAILURE.
		Result wrong = invoke(new checkLogin(), "userid", "Alice@mail.example", "Password", "secret2");
		assertEquals("01", wrong.getParamValueByName("ErrorCode"));
		assertNull(wrong.getRecordById("user_attributes"));

		Result unknown = invoke(new checkLogin(), "userid", "Bob@mail.example", "Password", "secret1");
		assertEquals("01", unknown.getParamValueByName("ErrorCode"));
		assertEquals("FAILURE", unknown.getParamValueByName("Status"));
	}

	@Test
	public void sampleLoginAnswersTheEmailServiceRequest() throws Exception {
		register("Alice", "secret1");

		Result login = invoke(new sampleLogin(), "username", "Alice@mail.example", "Password", "secret1");

		// The reply nests the records emailServiceRequest, emails and email. The recipients record
		// holds a recipient dataset whose first entry has type TO.
		Record email = login.getRecordById("emailServiceRequest").getRecordById("emails").getRecordById("email");
		assertEquals("BFS", email.getParamValueByName("senderName"));
		assertEquals("TO", email.getRecordById("recipients").getDatasetById("recipient").getRecord(0).getParamValueByName("type"));
		assertEquals("01", invoke(new sampleLogin(), "username", "Bob@mail.example", "Password", "secret1")
				.getParamValueByName("ErrorCode"));
	}

	@Test
	public void aUserWithAQuoteInTheAddressAndMarkupInTheNameRegistersLogsInAndResets() throws Exception {
		// The address holds an apostrophe and the name holds a comma and an ampersand; the mail
		// greets the user with the ampersand escaped as &amp;.
		invoke(new CreateUser(), "Name", "O'Brien, Ann & Co", "EmailID", "o'brien@mail.example", "Password", "secret1",
				"RoleID", "TRAINEE");
		assertTrue(mailTo("o'brien@mail.example").contains("Hi O'Brien, Ann &amp; Co,"));

		Record user = invoke(new checkLogin(), "userid", "o'brien@mail.example", "Password", "secret1").getRecordById("user_attributes");
		assertEquals("1", user.getParamValueByName("ID"));
		// In user_attributes the name's spaces come back as underscores.
		assertEquals("O'Brien,_Ann_&_Co", user.getParamValueByName("Name"));
		assertEquals("BFS", invoke(new sampleLogin(), "username", "o'brien@mail.example", "Password", "secret1")
				.getRecordById("emailServiceRequest").getRecordById("emails").getRecordById("email").getParamValueByName("senderName"));
		assertEquals("SUCCESS", invoke(new Reset(), "EmailID", "o'brien@mail.example", "oldPassword", "secret1",
				"newPassword", "secret2").getParamValueByName("Status"));
	}

	@Test
	public void aFailingDatabaseIsReportedWithoutThePasswordAndWithoutMail() throws Exception {
		register("Alice", "secret1");
		// Storing a 300-character new password is expected to fail with ErrorCode 02 and no
		// Status.
		String longPassword = String.join("", Collections.nCopies(300, "x"));
		Result reset = invoke(new Reset(), "EmailID", "Alice@mail.example", "oldPassword", "secret1", "newPassword", longPassword);
		assertEquals("02", reset.getParamValueByName("ErrorCode"));
		assertNull(reset.getParamValueByName("Status"));

		// With EmailID dropped, both logins fail with 02, and the error message must not contain
		// the typed password.
		dropColumn("user", "EmailID");
		for (Result login : new Result[] { invoke(new checkLogin(), "userid", "Alice@mail.example", "Password", "secret1"),
				invoke(new sampleLogin(), "username", "Alice@mail.example", "Password", "secret1") }) {
			assertEquals("02", login.getParamValueByName("ErrorCode"));
			assertFalse(login.getParamValueByName("ErrorMessage").contains("secret1"));
		}

		// A failed registration returns no SUCCESS and ErrorCode 02, and sends no credentials
		// mail.
		Result created = invoke(new CreateUser(), "Name", "Bob", "EmailID", "bob@mail.example", "Password", "secret1", "RoleID", "TRAINEE");
		assertNull(created.getParamValueByName("SUCCESS"));
		assertEquals("02", created.getParamValueByName("ErrorCode"));
		assertEquals("", mailTo("bob@mail.example"));
	}

	@Test
	public void resetStoresTheNewPasswordOnlyAfterTheOldOne() throws Exception {
		register("Alice", "secret1");

		// A wrong old password is refused with 01 and the new one is not stored, since logging in
		// with it still fails.
		Result wrong = invoke(new Reset(), "EmailID", "Alice@mail.example", "oldPassword", "nope", "newPassword", "secret2");
		assertEquals("01", wrong.getParamValueByName("ErrorCode"));
		assertEquals("01", invoke(new checkLogin(), "userid", "Alice@mail.example", "Password", "secret2")
				.getParamValueByName("ErrorCode"));

		// With the right old password the reset succeeds, and the new password logs in as user 1.
		Result reset = invoke(new Reset(), "EmailID", "Alice@mail.example", "oldPassword", "secret1", "newPassword", "secret2");
		assertEquals("SUCCESS", reset.getParamValueByName("Status"));
		assertEquals("1", invoke(new checkLogin(), "userid", "Alice@mail.example", "Password", "secret2")
				.getRecordById("user_attributes").getParamValueByName("ID"));
	}
}
