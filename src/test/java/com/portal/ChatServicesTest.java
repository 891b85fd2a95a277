package com.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.portal.messages.getMessages;
import com.portal.messages.messages;
import com.portal.notification.Notification;
import com.portal.notification.ReadMessages;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Chat services. Alice's chat belongs to application 7, and Eve is the other party.
 */
public class ChatServicesTest extends ServicesFixture {

	private String alice;
	private String eve;
	private String chat;

	@Before
	public void chatOfAnApplication() throws Exception {
		alice = user("Alice", "TRAINEE");
		eve = user("Eve", "EVALUATOR");
		insert("userroles", "ID", "TRAINEE", "RoleName", "Trainee");
		chat = insert("chattable", "ApplicationID", "7", "UserID", alice);
	}

	/**
	 * An IsRead of 1 marks a message unread; ReadMessages sets it to 0.
	 */
	private String message(String chatId, String from, String to, int isRead) throws Exception {
		return insert("messages", "ChatID", chatId, "FromUser", from, "ToUser", to, "Message", "From " + from, "IsRead", isRead);
	}

	@Test
	public void notificationListsUnreadMessagesAndSendsTheFilledTemplate() throws Exception {
		// Only the first message is both to Eve and unread, so Eve gets one chat row.
		message(chat, alice, eve, 1);
		message(chat, alice, eve, 0);
		message(chat, eve, alice, 1);

		Dataset chats = invoke(new Notification(), "userID", eve).getDatasetById("Chats");

		assertEquals(1, chats.getAllRecords().size());
		Record row = chats.getRecord(0);
		assertEquals("Alice", row.getParamValueByName("Name"));
		assertEquals("Trainee", row.getParamValueByName("Role"));
		assertEquals("7", row.getParamValueByName("ApplicationID"));
		String mail = row.getParamValueByName("MailContent");
		assertTrue(mail, mail.startsWith("Hi Alex,") && mail.contains("assessment Sample assessment.") && !mail.contains("##"));
		assertTrue(mailTo("recipient@mail.example").contains(mail));
	}

	@Test
	public void readMessagesMarksTheChatsMessagesRead() throws Exception {
		String first = message(chat, alice, eve, 1);
		String second = message(chat, eve, alice, 1);
		// A message in another chat keeps IsRead 1.
		String otherChat = message(insert("chattable", "ApplicationID", "8", "UserID", alice), alice, eve, 1);

		invoke(new ReadMessages(), "chatID", chat);

		assertEquals("0", column("messages", "IsRead", first));
		assertEquals("0", column("messages", "IsRead", second));
		assertEquals("1", column("messages", "IsRead", otherChat));
	}

	@Test
	public void messagesTagsTheSenderOfEachMessage() throws Exception {
		message(chat, alice, eve, 1);
		message(chat, eve, alice, 1);

		Dataset list = invoke(new messages(), "ApplicationID", "7", "userID", alice).getDatasetById("messages");

		// Sender is "User" for messages from the chat's user and "Evaluator" for the rest, in the
		// order they were inserted.
		assertEquals("User", list.getRecord(0).getParamValueByName("Sender"));
		assertEquals("Evaluator", list.getRecord(1).getParamValueByName("Sender"));
	}

	@Test
	public void getMessagesTagsTheSenderOfEachMessage() throws Exception {
		message(chat, alice, eve, 1);
		message(chat, eve, alice, 1);

		// getMessages answers its records at the top level of the result, not in a dataset.
		List<Record> list = invoke(new getMessages(), "ApplicationID", "7", "userID", alice).getAllRecords();

		assertEquals(2, list.size());
		assertEquals("User", list.get(0).getParamValueByName("Sender"));
		assertEquals("Evaluator", list.get(1).getParamValueByName("Sender"));
	}
}
