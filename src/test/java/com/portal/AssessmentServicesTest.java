/*
 * Tests the assessment workflow services against the fixture's database and outbox. Each test
 * seeds rows with insert, calls one service through invoke, then reads columns back with column
 * and sent mail with mailTo. JUnit runs the fixture's @Before ahead of this class's, so every test
 * starts from an empty schema holding a trainee, an evaluator, assessment A1 and the TRAINEE role
 * name. Applications are dated relative to today, so the date-driven services see the same day
 * offsets on any run.
 */
package com.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.portal.completeAssessment.CompleteAssessment;
import com.portal.emailNotification.MailNotification;
import com.portal.emailNotification.OverdueNotification;
import com.portal.mapAssessment.MapAssessment;
import com.portal.myAssessment.ViewMyAssessment;
import com.portal.overDue.Overdue;
import com.portal.submitAssessment.SubmitAssessment;
import com.portal.viewApplication.ViewApplication;
import com.portal.viewAssessment.ViewAssessment;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Before;
import org.junit.Test;

public class AssessmentServicesTest extends ServicesFixture {

	/**
	 * Generated IDs of the trainee and the evaluator, as strings; their addresses are their names
	 * at mail.example, which the mail checks use.
	 */
	private String alice;
	private String eve;

	@Before
	public void usersAndAssessment() throws Exception {
		alice = user("Alice", "TRAINEE");
		eve = user("Eve", "EVALUATOR");
		// The assessment gets the fixed ID A1 so services can be called with it, and mail texts
		// contain "Java basics(A1)". The userroles row supplies the name "Trainee" that the views
		// return as Role.
		insert("assessments", "ID", "A1", "AssessmentName", "Java basics", "AssessmentInstructions", "Read it",
				"AssessmentType", "MCQ");
		insert("userroles", "ID", "TRAINEE", "RoleName", "Trainee");
	}

	/** An application of Alice's to A1, evaluated by Eve, started some days ago. */
	private String application(String status, int duration, int startedDaysAgo) throws Exception {
		// StartDate is today minus startedDaysAgo; with duration 5, startedDaysAgo 6 makes start
		// plus duration fall on yesterday, which the overdue test counts on.
		return insert("applications", "UserID", alice, "AssessmentID", "A1", "EvaluatorID", eve, "RoleID", "TRAINEE",
				"ApplicationStatus", status, "Duration", duration, "StartDate",
				Date.valueOf(LocalDate.now().minusDays(startedDaysAgo)));
	}

	private static String ids(Result result, String datasetId, String column) {
		StringBuilder ids = new StringBuilder();
		Dataset dataset = result.getDatasetById(datasetId);
		// The null check sits in the loop condition, so a result without that dataset yields an
		// empty string instead of throwing. IDs are joined in dataset order, so the assertions
		// check order as well as membership.
		for (int i = 0; dataset != null && i < dataset.getAllRecords().size(); i++) {
			ids.append(dataset.getRecord(i).getParamValueByName(column)).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void mapAssessmentCreatesTheApplicationAndMailsUserAndEvaluator() throws Exception {
		Result result = invoke(new MapAssessment(), "UserID", alice, "AssessmentID", "A1", "EvaluatorID", eve,
				"RoleID", "TRAINEE", "Duration", "5", "ApplicationStatus", "STATUS001");

		assertEquals("SUCCESS", result.getParamValueByName("Status"));
		// The new ID is read from the returned "applications" dataset and then looked up in the
		// table, proving the row was really stored.
		String id = result.getDatasetById("applications").getRecord(0).getParamValueByName("ID");
		assertEquals("STATUS001", column("applications", "ApplicationStatus", id));
		assertTrue(mailTo("Alice@mail.example").contains("mapped with an assessment Java basics(A1)"));
		assertTrue(mailTo("Eve@mail.example").contains("as a evaluator"));
	}

	@Test
	public void mapAssessmentFailsWithoutMailWhenTheEvaluatorIsUnknownOrTheApplicationIsNotStored() throws Exception {
		// Evaluator "99" was never inserted. The service must report FAILURE and mail nobody, not
		// even the trainee, whose lookup succeeds.
		Result unknownEvaluator = invoke(new MapAssessment(), "UserID", alice, "AssessmentID", "A1", "EvaluatorID", "99",
				"RoleID", "TRAINEE", "Duration", "5", "ApplicationStatus", "STATUS001");
		assertEquals("FAILURE", unknownEvaluator.getParamValueByName("Status"));
		assertEquals("", mailTo("Alice@mail.example"));

		// Without the Duration column the insert fails, so this checks that neither party is
		// mailed when the row cannot be stored.
		dropColumn("applications", "Duration");
		Result notStored = invoke(new MapAssessment(), "UserID", alice, "AssessmentID", "A1", "EvaluatorID", eve,
				"RoleID", "TRAINEE", "Duration", "5", "ApplicationStatus", "STATUS001");
		assertEquals("FAILURE", notStored.getParamValueByName("Status"));
		assertEquals("", mailTo("Alice@mail.example") + mailTo("Eve@mail.example"));
	}

	@Test
	public void viewApplicationNamesAssessmentRoleStatusAndUser() throws Exception {
		String id = application("STATUS002", 5, 0);

		Record row = invoke(new ViewApplication(), "EvaluatorID", eve).getDatasetById("ApplicationList").getRecord(0);

		assertEquals(id, row.getParamValueByName("ApplicationID"));
		assertEquals("Java basics", row.getParamValueByName("AssessmentName"));
		assertEquals("Trainee", row.getParamValueByName("Role"));
		// The stored code STATUS002 comes back as the text "IN PROGRESS".
		assertEquals("IN PROGRESS", row.getParamValueByName("ApplicationStatus"));
		assertEquals("Alice", row.getParamValueByName("Name"));
	}

	@Test
	public void viewAssessmentListsAssessmentsPerRole() throws Exception {
		insert("assessmentuserroles", "AssessmentID", "A1", "RoleID", "TRAINEE", "Duration", 5);

		Record row = invoke(new ViewAssessment()).getDatasetById("Assessments").getRecord(0);

		assertEquals("Java basics", row.getParamValueByName("AssessmentName"));
		assertEquals("Trainee", row.getParamValueByName("Role"));
		assertEquals("5", row.getParamValueByName("Duration"));
	}

	@Test
	public void viewsLeaveEmptyWhatTheLookupsOfALaterRowDoNotFind() throws Exception {
		application("STATUS002", 5, 0);
		// This row names a user, assessment, role and status that don't exist. The next row pairs
		// the trainee with unknown assessment A9 and evaluator 99, so the later record of each
		// view has lookups that find nothing.
		insert("applications", "UserID", "99", "AssessmentID", "A9", "EvaluatorID", eve, "RoleID", "INTERN",
				"ApplicationStatus", "STATUS009");
		insert("applications", "UserID", alice, "AssessmentID", "A9", "EvaluatorID", "99", "ApplicationStatus", "STATUS001");
		insert("assessmentuserroles", "AssessmentID", "A1", "RoleID", "TRAINEE", "Duration", 5);
		insert("assessmentuserroles", "AssessmentID", "A9", "RoleID", "INTERN", "Duration", 5);

		Record application = invoke(new ViewApplication(), "EvaluatorID", eve).getDatasetById("ApplicationList").getRecord(1);
		// The field name is the assertion message, so a failure names the column that still held a
		// value, such as one left over from record 0.
		for (String field : new String[] { "AssessmentName", "Role", "ApplicationStatus", "Name" }) {
			assertNull(field, application.getParamValueByName(field));
		}
		Record assessment = invoke(new ViewAssessment()).getDatasetById("Assessments").getRecord(1);
		assertNull(assessment.getParamValueByName("AssessmentName"));
		assertNull(assessment.getParamValueByName("Role"));
		// The Mandatory tab lists both of the trainee's applications; record 1 is the A9 one,
		// whose assessment name and Name lookups find nothing.
		Record mine = invoke(new ViewMyAssessment(), "UserID", alice, "tabClick", "Mandatory").getDatasetById("ApplicationList").getRecord(1);
		assertNull(mine.getParamValueByName("AssessmentName"));
		assertNull(mine.getParamValueByName("Name"));
	}

	@Test
	public void myAssessmentTabsSelectByStatus() throws Exception {
		String started = application("STATUS002", 5, 0);
		String overdue = application("STATUS003", 5, 9);
		String approved = application("STATUS005", 5, 9);
		String mapped = application("STATUS001", 5, 0);

		// Current holds the STATUS002 and STATUS003 rows, Completed only the STATUS005 one, and
		// Mandatory all four in insertion order, so the STATUS001 row appears only there.
		assertEquals(started + " " + overdue, ids(invoke(new ViewMyAssessment(), "UserID", alice, "tabClick", "Current"),
				"ApplicationList", "ApplicationID"));
		assertEquals(approved, ids(invoke(new ViewMyAssessment(), "UserID", alice, "tabClick", "Completed"),
				"ApplicationList", "ApplicationID"));
		assertEquals(started + " " + overdue + " " + approved + " " + mapped, ids(invoke(new ViewMyAssessment(),
				"UserID", alice, "tabClick", "Mandatory"), "ApplicationList", "ApplicationID"));
	}

	@Test
	public void submitAssessmentMarksItSubmittedAndMailsTheEvaluator() throws Exception {
		String id = application("STATUS002", 5, 0);

		// Keys here start lower-case (applicationID, assessmentID, assessmentName), unlike the
		// ones MapAssessment reads.
		invoke(new SubmitAssessment(), "applicationID", id, "Name", "Alice", "assessmentID", "A1",
				"assessmentName", "Java basics", "ApplicantComments", "Done");

		assertEquals("STATUS004", column("applications", "ApplicationStatus", id));
		assertEquals("Done", column("applications", "ApplicantComments", id));
		assertTrue(mailTo("Eve@mail.example").contains("Alice has submitted his assessment Java basics(A1)"));
	}

	@Test
	public void aFailedUpdateIsReportedAndMailsNobody() throws Exception {
		String id = application("STATUS002", 5, 0);

		// Dropping ApplicantComments makes the submit update fail. The result carries ErrorCode
		// "02" and no "Sucess" parameter, and the evaluator gets no mail.
		dropColumn("applications", "ApplicantComments");
		Result submit = invoke(new SubmitAssessment(), "applicationID", id, "Name", "Alice", "assessmentID", "A1",
				"assessmentName", "Java basics", "ApplicantComments", "Done");
		assertEquals("02", submit.getParamValueByName("ErrorCode"));
		assertNull(submit.getParamValueByName("Sucess"));
		assertEquals("", mailTo("Eve@mail.example"));

		// ApplicationStatus is dropped next, so CompleteAssessment's update fails the same way,
		// and the trainee must not receive an outcome mail.
		dropColumn("applications", "ApplicationStatus");
		Result complete = invoke(new CompleteAssessment(), "applicationID", id, "applicationStatus", "STATUS005",
				"assessmentID", "A1", "assessmentName", "Java basics");
		assertEquals("02", complete.getParamValueByName("ErrorCode"));
		assertEquals("", mailTo("Alice@mail.example"));
	}

	@Test
	public void completeAssessmentSetsTheStatusAndMailsTheOutcome() throws Exception {
		// The application starts at STATUS004, the status a submit produces; completing with
		// STATUS006 stores it and mails the trainee that it was REJECTED.
		String id = application("STATUS004", 5, 0);

		invoke(new CompleteAssessment(), "applicationID", id, "applicationStatus", "STATUS006", "assessmentID", "A1",
				"assessmentName", "Java basics");

		assertEquals("STATUS006", column("applications", "ApplicationStatus", id));
		assertTrue(mailTo("Alice@mail.example").contains("it has been REJECTED"));
	}

	@Test
	public void overdueMarksStartedApplicationsPastTheirDuration() throws Exception {
		// All three rows have duration 5. The STATUS002 row started 6 days ago ended yesterday and
		// moves to STATUS003. The one started 5 days ago ends today and stays. The STATUS004 row
		// of the same age as the first is left alone.
		String past = application("STATUS002", 5, 6);
		String lastDay = application("STATUS002", 5, 5);
		String submitted = application("STATUS004", 5, 6);

		invoke(new Overdue());

		assertEquals("STATUS003", column("applications", "ApplicationStatus", past));
		assertEquals("STATUS002", column("applications", "ApplicationStatus", lastDay));
		assertEquals("STATUS004", column("applications", "ApplicationStatus", submitted));
	}

	@Test
	public void startReminderGoesTwoDaysAfterMapping() throws Exception {
		// The trainee's STATUS001 row mapped 2 days ago gets a reminder. The evaluator's STATUS001
		// row mapped 1 day ago and STATUS002 row mapped 2 days ago do not, so both age and status
		// decide.
		insert("applications", "UserID", alice, "AssessmentID", "A1", "ApplicationStatus", "STATUS001", "CreatedTs",
				Timestamp.valueOf(LocalDateTime.now().minusDays(2)));
		insert("applications", "UserID", eve, "AssessmentID", "A1", "ApplicationStatus", "STATUS001", "CreatedTs",
				Timestamp.valueOf(LocalDateTime.now().minusDays(1)));
		insert("applications", "UserID", eve, "AssessmentID", "A1", "ApplicationStatus", "STATUS002", "CreatedTs",
				Timestamp.valueOf(LocalDateTime.now().minusDays(2)));

		invoke(new MailNotification());

		assertTrue(mailTo("Alice@mail.example").contains("Java basics(A1)  assessment mapped to you hasn't been started"));
		assertEquals("", mailTo("Eve@mail.example"));
	}

	@Test
	public void dueReminderGoesTwoDaysBeforeTheDueDate() throws Exception {
		// Duration 5 each. The trainee's STATUS002 row started 3 days ago is due in 2 days and is
		// mailed. The evaluator's STATUS002 row started 2 days ago is due in 3, and its STATUS001
		// row of the same age as the trainee's is skipped for its status.
		application("STATUS002", 5, 3);
		insert("applications", "UserID", eve, "AssessmentID", "A1", "ApplicationStatus", "STATUS002", "Duration", 5,
				"StartDate", Date.valueOf(LocalDate.now().minusDays(2)));
		insert("applications", "UserID", eve, "AssessmentID", "A1", "ApplicationStatus", "STATUS001", "Duration", 5,
				"StartDate", Date.valueOf(LocalDate.now().minusDays(3)));

		invoke(new OverdueNotification());

		assertTrue(mailTo("Alice@mail.example").contains("Java basics(A1)  will be due in two days"));
		assertEquals("", mailTo("Eve@mail.example"));
	}

	@Test
	public void remindersOfAnApplicationWhoseUserIsGoneReachNobodyElse() throws Exception {
		insert("applications", "UserID", alice, "AssessmentID", "A1", "ApplicationStatus", "STATUS001", "CreatedTs",
				Timestamp.valueOf(LocalDateTime.now().minusDays(2)));
		// User 99 and assessment A9 don't exist, and their rows follow the trainee's for both
		// reminder kinds. A lookup that finds nothing must not reuse the trainee's address.
		insert("applications", "UserID", "99", "AssessmentID", "A9", "ApplicationStatus", "STATUS001", "CreatedTs",
				Timestamp.valueOf(LocalDateTime.now().minusDays(2)));
		application("STATUS002", 5, 3);
		insert("applications", "UserID", "99", "AssessmentID", "A9", "ApplicationStatus", "STATUS002", "Duration", 5,
				"StartDate", Date.valueOf(LocalDate.now().minusDays(3)));

		invoke(new MailNotification());
		invoke(new OverdueNotification());

		assertTrue(mailTo("Alice@mail.example").contains("Start date remainder"));
		assertTrue(mailTo("Alice@mail.example").contains("Overdue remainder"));
		// Both reminder kinds reach the trainee, yet no mail to that address names A9.
		assertFalse(mailTo("Alice@mail.example").contains("(A9)"));
	}
}
