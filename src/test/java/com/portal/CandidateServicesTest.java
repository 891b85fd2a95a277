package com.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.portal.ApprovalMail.ApprovalMail;
import com.portal.candidateApproval.CandidateApproval;
import com.portal.candidateAssignedAssessment.CandidateAssignedAssessment;
import com.portal.login.checkLogin;
import com.portal.mcqAssessment.McqDetails;

import org.junit.Before;
import org.junit.Test;

public class CandidateServicesTest extends ServicesFixture {

	/**
	 * Model answers keyed by question number sNo, in the single-quoted form the services read;
	 * each test passes its own selection in the same form.
	 */
	private static final String ANSWERS = "[{'sNo':'1','answer':'A'},{'sNo':'2','answer':'B'},{'sNo':'3','answer':'C'}]";

	@Before
	public void recruiter() throws Exception {
		user("Rita", "RECRUITER");
		insert("rolepermissions", "RoleID", "RECRUITER", "PermissionID", "CANDIDATE_CREATE");
	}

	private String candidate(String name) throws Exception {
		return insert("candidateinfo", "CandidateName", name, "EmailID", name + "@mail.example", "JobCategory", "Developer");
	}

	/**
	 * The application starts at STATUS002; evaluatorId may be null, as the MCQ tests pass it.
	 */
	private String application(String userId, String roleId, String evaluatorId) throws Exception {
		return insert("applications", "UserID", userId, "RoleID", roleId, "EvaluatorID", evaluatorId, "ApplicationStatus",
				"STATUS002");
	}

	@Test
	public void mcqPassesAtTheBenchmarkAndFailsBelowIt() throws Exception {
		String carl = user("Carl", "PROSPECTIVE_CANDIDATE");
		candidate("Carl");
		String carlsTest = application(carl, "PROSPECTIVE_CANDIDATE", null);
		String dora = user("Dora", "PROSPECTIVE_CANDIDATE");
		String dorasCandidacy = candidate("Dora");
		String dorasTest = application(dora, "PROSPECTIVE_CANDIDATE", null);

		// Selections are matched by sNo, not by position: 2-B and 1-A are right and 3-D is wrong,
		// giving 2, which equals benchmark 2 and passes.
		assertEquals("Pass", invoke(new McqDetails(), "Answers", ANSWERS, "TotalQuestions", "3", "BenchmarkScore", "2",
				"SelectedAnswers", "[{'sNo':'2','answer':'B'},{'sNo':'1','answer':'A'},{'sNo':'3','answer':'D'}]",
				"user_id", carl, "ApplicationID", carlsTest).getParamValueByName("Status"));
		assertEquals("STATUS004", column("applications", "ApplicationStatus", carlsTest));
		assertEquals("2", column("applications", "MCQScore", carlsTest));
		assertTrue(mailTo("Rita@mail.example").contains("Carlapplied for the job role Developer has passed the MCQ round with the mark of 2"));

		// Here 1-A is right, 2-C is wrong and question 3 is unanswered, so the score of 1 is below
		// 2 and the attempt fails.
		assertEquals("Fail", invoke(new McqDetails(), "Answers", ANSWERS, "TotalQuestions", "3", "BenchmarkScore", "2",
				"SelectedAnswers", "[{'sNo':'1','answer':'A'},{'sNo':'2','answer':'C'}]",
				"user_id", dora, "ApplicationID", dorasTest).getParamValueByName("Status"));
		// Failing closes everything: the application gets STATUS006, the candidacy STATUS011 and
		// IsActive 0, and the user isActive 0. The candidate gets a rejection mail.
		assertEquals("STATUS006", column("applications", "ApplicationStatus", dorasTest));
		assertEquals("STATUS011", column("candidateinfo", "Status", dorasCandidacy));
		assertEquals("0", column("candidateinfo", "IsActive", dorasCandidacy));
		assertEquals("0", column("user", "isActive", dora));
		assertTrue(mailTo("Dora@mail.example").contains("Rejected by Northwind Careers!"));
	}

	@Test
	public void approvedResumeGetsAUserThatLogsInAndRejectedOneIsClosed() throws Exception {
		String carl = candidate("Carl");
		String dora = candidate("Dora");

		invoke(new ApprovalMail(), "ID", carl, "Status", "SELECTEDFORROUND1", "ResumeApprover", "Rita");
		assertEquals("STATUS007", column("candidateinfo", "Status", carl));
		assertEquals("Rita", column("candidateinfo", "ResumeApprover", carl));
		assertTrue(mailTo("Rita@mail.example").contains("Carl has been shortlisted for the postion Developer"));
		String mail = mailTo("Carl@mail.example");
		// The generated password is cut from the credentials mail. It starts 14 characters, the
		// length of "Password:&nbsp", after that marker begins and ends before "<br><br>Regards".
		// Logging in with it proves the new user row and its stored password work.
		String password = mail.substring(mail.indexOf("Password:&nbsp") + 14, mail.indexOf("<br><br>Regards"));
		assertEquals("PROSPECTIVE_CANDIDATE", invoke(new checkLogin(), "userid", "Carl@mail.example", "Password", password)
				.getRecordById("user_attributes").getParamValueByName("RoleID"));

		// A rejected resume closes the candidacy: STATUS011, RejectedBy set to the approver,
		// IsActive 0 and a mail to the candidate.
		invoke(new ApprovalMail(), "ID", dora, "Status", "REJECTED", "ResumeApprover", "Rita");
		assertEquals("STATUS011", column("candidateinfo", "Status", dora));
		assertEquals("Rita", column("candidateinfo", "RejectedBy", dora));
		assertEquals("0", column("candidateinfo", "IsActive", dora));
		assertTrue(mailTo("Dora@mail.example").contains("Resume Rejected"));
	}

	@Test
	public void candidateApprovalStartsRejectsConfirmsOrMovesToTheNextRound() throws Exception {
		String carl = user("Carl", "PROSPECTIVE_CANDIDATE");
		String candidacy = candidate("Carl");

		String round = application(carl, "PROSPECTIVE_CANDIDATE", null);
		// Application 100 is a separate row with a fixed ID; Status STATUS002 sets that
		// application's status, the one value this step checks.
		insert("applications", "ID", 100, "ApplicationStatus", "STATUS004");
		invoke(new CandidateApproval(), "userID", carl, "Status", "STATUS002", "Approver", "Eve", "CurrentRound",
				"STATUS007", "applicationID", "100");
		assertEquals("STATUS002", column("applications", "ApplicationStatus", 100));

		// From round STATUS007, STATUS008 updates the candidacy and its Round1Approver, closes the
		// round's application as STATUS005 and mails the recruiter.
		invoke(new CandidateApproval(), "userID", carl, "Status", "STATUS008", "Approver", "Eve", "CurrentRound",
				"STATUS007", "applicationID", round);
		assertEquals("STATUS008", column("candidateinfo", "Status", candidacy));
		assertEquals("Eve", column("candidateinfo", "Round1Approver", candidacy));
		assertEquals("STATUS005", column("applications", "ApplicationStatus", round));
		assertTrue(mailTo("Rita@mail.example").contains("Carl has been selected to the next round for the position Developer"));

		// From STATUS008, STATUS010 records the approver as both ConfirmedBy and Round2Approver,
		// deactivates the user and mails the candidate.
		invoke(new CandidateApproval(), "userID", carl, "Status", "STATUS010", "Approver", "Otto", "CurrentRound",
				"STATUS008", "applicationID", round);
		assertEquals("STATUS010", column("candidateinfo", "Status", candidacy));
		assertEquals("Otto", column("candidateinfo", "ConfirmedBy", candidacy));
		assertEquals("Otto", column("candidateinfo", "Round2Approver", candidacy));
		assertEquals("0", column("user", "isActive", carl));
		assertTrue(mailTo("Carl@mail.example").contains("You have been selected ."));

		String dora = user("Dora", "PROSPECTIVE_CANDIDATE");
		String dorasCandidacy = candidate("Dora");
		String dorasRound = application(dora, "PROSPECTIVE_CANDIDATE", null);
		// Rejection with STATUS011 sets RejectedBy, closes the application as STATUS006 and
		// deactivates the user.
		invoke(new CandidateApproval(), "userID", dora, "Status", "STATUS011", "Approver", "Eve", "CurrentRound",
				"STATUS007", "applicationID", dorasRound);
		assertEquals("STATUS011", column("candidateinfo", "Status", dorasCandidacy));
		assertEquals("Eve", column("candidateinfo", "RejectedBy", dorasCandidacy));
		assertEquals("STATUS006", column("applications", "ApplicationStatus", dorasRound));
		assertEquals("0", column("user", "isActive", dora));
	}

	@Test
	public void anEvaluatorSeesTheApplicationsOfRolesThatAttendAssessments() throws Exception {
		String eve = user("Eve", "EVALUATOR");
		String carl = user("Carl", "PROSPECTIVE_CANDIDATE");
		insert("candidateinfo", "CandidateName", "Carl", "EmailID", "Carl@mail.example", "Status", "STATUS007");
		insert("rolepermissions", "RoleID", "PROSPECTIVE_CANDIDATE", "PermissionID", "CANDIDATE_ASSESSMENT_ATTEND");
		insert("rolepermissions", "RoleID", "INTERN", "PermissionID", "CANDIDATE_ASSESSMENT_ATTEND");
		// Three of five applications are expected: this one, the next and the last. Their roles
		// hold CANDIDATE_ASSESSMENT_ATTEND and their evaluator is the one queried. The row with
		// evaluator 99 and the TRAINEE row, whose role lacks the permission, are left out.
		String carls = application(carl, "PROSPECTIVE_CANDIDATE", eve);
		String interns = application(carl, "INTERN", eve);
		application(carl, "INTERN", "99");
		application(carl, "TRAINEE", eve);
		String daves = application(user("Dave", "PROSPECTIVE_CANDIDATE"), "PROSPECTIVE_CANDIDATE", eve);

		Dataset list = invoke(new CandidateAssignedAssessment(), "EvaluatorID", eve).getDatasetById("CandidateApplicationList");

		assertEquals(3, list.getAllRecords().size());
		assertEquals(carls, list.getRecord(0).getParamValueByName("ApplicationID"));
		// Candidacy status STATUS007 is returned as SELECTEDFORROUND1, the Status value that
		// ApprovalMail stores as STATUS007 in the test above.
		assertEquals("SELECTEDFORROUND1", list.getRecord(0).getParamValueByName("CandidateStatus"));
		assertEquals("IN PROGRESS", list.getRecord(0).getParamValueByName("ApplicationStatus"));
		assertEquals(interns, list.getRecord(1).getParamValueByName("ApplicationID"));
		Record dave = list.getRecord(2);
		assertEquals(daves, dave.getParamValueByName("ApplicationID"));
		// This applicant has no candidateinfo row, so both candidate fields must stay null rather
		// than repeat those of record 0.
		assertNull(dave.getParamValueByName("CandidateStatus"));
		assertNull(dave.getParamValueByName("CandidateStatusID"));
	}

	@Test
	public void candidatesWhoseAddressHoldsAQuoteAreScoredApprovedAndListed() throws Exception {
		String eve = user("Eve", "EVALUATOR");
		// The apostrophe reaches every service through the user name and the derived address.
		String ann = user("O'Hara", "PROSPECTIVE_CANDIDATE");
		String candidacy = candidate("O'Hara");
		insert("rolepermissions", "RoleID", "PROSPECTIVE_CANDIDATE", "PermissionID", "CANDIDATE_ASSESSMENT_ATTEND");
		String test = application(ann, "PROSPECTIVE_CANDIDATE", eve);

		// All three answers are right against benchmark 1, so the MCQ passes; the approval then
		// moves the candidacy to STATUS008, which the list shows as SELECTEDFORROUND2.
		assertEquals("Pass", invoke(new McqDetails(), "Answers", ANSWERS, "TotalQuestions", "3", "BenchmarkScore", "1",
				"SelectedAnswers", ANSWERS, "user_id", ann, "ApplicationID", test).getParamValueByName("Status"));
		invoke(new CandidateApproval(), "userID", ann, "Status", "STATUS008", "Approver", "Eve", "CurrentRound",
				"STATUS007", "applicationID", test);
		assertEquals("STATUS008", column("candidateinfo", "Status", candidacy));
		assertEquals("SELECTEDFORROUND2", invoke(new CandidateAssignedAssessment(), "EvaluatorID", eve)
				.getDatasetById("CandidateApplicationList").getRecord(0).getParamValueByName("CandidateStatus"));
	}

	@Test
	public void anUnknownUserOrCandidateChangesNothingAndMailsNobody() throws Exception {
		// User 99 doesn't exist: approval returns ErrorCode 01 and leaves the application at
		// STATUS002.
		String round = application("99", "PROSPECTIVE_CANDIDATE", null);
		Result approval = invoke(new CandidateApproval(), "userID", "99", "Status", "STATUS011", "Approver", "Eve",
				"CurrentRound", "STATUS007", "applicationID", round);
		assertEquals("01", approval.getParamValueByName("ErrorCode"));
		assertEquals("STATUS002", column("applications", "ApplicationStatus", round));

		Result resume = invoke(new ApprovalMail(), "ID", "99", "Status", "SELECTEDFORROUND1", "ResumeApprover", "Rita");
		assertEquals("01", resume.getParamValueByName("ErrorCode"));
		// Candidacy 99 doesn't exist either. The recruiter is user 1, so a user wrongly created
		// here would get ID 2. Neither the recruiter nor an address rendered as "null" may receive
		// mail.
		assertNull(column("user", "ID", 2));
		assertEquals("", mailTo("Rita@mail.example") + mailTo("null"));
	}
}
