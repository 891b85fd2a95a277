/*
 * Scores a multiple-choice submission and then advances or closes the related application. The
 * request map in inputArray[1] supplies the answer key, the selections, the pass mark, the user ID
 * and the application ID. The mark is counted by matching sNo entries, and the user and candidate
 * records are then looked up through EvaluationDBServices. A mark at or above the pass mark sets
 * the application to STATUS004 and emails every user holding a role with CANDIDATE_CREATE
 * permission; a lower mark sets STATUS006, deactivates the candidate and the user, and emails the
 * candidate. Errors come back as ErrorCode and ErrorMessage params on the returned Result.
 */
package com.portal.mcqAssessment;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.common.utils.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class McqDetails implements JavaService2 {

	/**
	 * Maps error codes to the message text sent back with them; code 02 is looked up when the
	 * application update fails.
	 */
	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static {

		ERROR_CODE.put("01", "Invalid Username or Password");
		ERROR_CODE.put("02", "Error while getting data from updating record");
	}
	private static final Logger LOG = Logger.getLogger(McqDetails.class);

	/**
	 * Delegates to checkMcq; if that still throws, the exception is only logged and an empty
	 * Result is returned with no error params.
	 */
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();

		try {

			result = checkMcq(inputArray, dcRequest, dcResponse);
		} catch (Exception e) {
			LOG.error("invoke " + e);
		}

		return result;
	}

	/**
	 * Runs scoring and all follow-up calls in one pass. Any exception inside, such as malformed
	 * JSON, a missing sNo or answer key, or a non-numeric BenchmarkScore, is caught at the end and
	 * turned into ErrorCode 03 with the exception text, keeping the params already added.
	 */
	public Result checkMcq(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {

		Result finalResult = new Result();
		try {
			Result resultUpdate = new Result();
			Result resultUser = new Result();
			Result resultEmail = new Result();
			Result resultID = new Result();
			Result resultRolePerms = new Result();
			Result resultRecuriter = new Result();
			Result resultCandidateUpdate = new Result();
			Result resultUserUpdate = new Result();

			HashMap<String, Object> headersMessage = new HashMap<String, Object>();
			Map<String, Object> inputMapemail = new HashMap<>();
			HashMap<String, Object> inputmail = new HashMap<>();
			HashMap<String, Object> inputMapGetRoles = new HashMap<>();
			Map<String, Object> inputMapUser = new HashMap<>();
			HashMap<String, Object> inputMapUpdate = new HashMap<>();
			HashMap<String, Object> inputMapRecuriter = new HashMap<>();
			HashMap<String, Object> inputMapUpdateCandidate = new HashMap<>();
			HashMap<String, Object> inputMapCandidate = new HashMap<>();
			HashMap<String, Object> inputMapUpdateUser = new HashMap<>();

			HashMap<String, Object> inputMapMcq = (HashMap<String, Object>) inputArray[1];

			LOG.debug("Inside MCQ details----->");
			String answers = (String) inputMapMcq.get("Answers");
			String totalQuestions = (String) inputMapMcq.get("TotalQuestions");
			String benchmark_score = (String) inputMapMcq.get("BenchmarkScore");
			String selectedAnswers = (String) inputMapMcq.get("SelectedAnswers");
			String user_id = (String) inputMapMcq.get("user_id");
			String appId = (String) inputMapMcq.get("ApplicationID");
			String JobCategory = null;
			String RecuriterEmailID = null;
			String RecuriterName = null;
			String RoleID = null;
			String candidateID = null;

			// Added before any parsing, so every response, error ones included, echoes the raw
			// request map under details.
			finalResult.addParam(new Param("details", inputMapMcq.toString()));

			LOG.debug("MCQ answer----->" + answers);
			LOG.debug("MCQ selectedAnswers----->" + selectedAnswers);

			int mark = 0;
			// answersArray is parsed from SelectedAnswers and selectedAnswersArray from Answers;
			// the comparison below is symmetric, so only the pairing matters.
			JSONArray answersArray = new JSONArray(selectedAnswers);
			JSONArray selectedAnswersArray = new JSONArray(answers);

			String tempSno = null;

			String tempSelectedSno = null;

			String tempSelectedAnswer = null;
			String tempSnoAnswer = null;
			LOG.debug("answersArray lenght----->" + answersArray.length());
			LOG.debug("selectedAnswersArray lenght----->" + selectedAnswersArray.length());

			// one mark for every question whose sNo and answer match in both lists
			for (int i = 0; i < answersArray.length(); i++) {
				// Every entry of one list is compared with every entry of the other using exact,
				// case-sensitive string equality, so a question listed twice with the same answer
				// counts twice. Example: key [{sNo 1, A}, {sNo 2, C}] and selections [{sNo 1, A},
				// {sNo 2, B}] give mark 1.
				for (int j = 0; j < selectedAnswersArray.length(); j++) {
					JSONObject answersobject = answersArray.getJSONObject(i);
					JSONObject selectedAnswersobject = selectedAnswersArray.getJSONObject(j);

					tempSno = answersobject.getString("sNo");

					LOG.debug("MCQ tempSno----->" + tempSno);

					tempSelectedSno = selectedAnswersobject.getString("sNo");

					if (tempSelectedSno.equals(tempSno)) {
						tempSnoAnswer = answersobject.getString("answer");
						tempSelectedAnswer = selectedAnswersobject.getString("answer");

						if (tempSnoAnswer.equals(tempSelectedAnswer)) {

							mark++;
						}
					}

				}
			}
			// parseInt throws on an empty or non-numeric BenchmarkScore, which ends in the code 03
			// path. With BenchmarkScore "3" and mark 3 the candidate passes, because the test
			// below is mark >= passScore.
			int passScore = Integer.parseInt(benchmark_score);

			inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(user_id));
			resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser,
					headersMessage, dcRequest);
			// Only the first user record is used; its Name goes into the emails and its EmailID
			// keys the candidate lookup.
			Dataset ds = resultUser.getDatasetById("user");
			Record userRecord = ds.getRecord(0);
			String UserName = userRecord.getParamValueByName("Name");
			String EmailId = userRecord.getParamValueByName("EmailID");

			inputMapCandidate.put("$filter", "EmailID eq " + ServiceUtils.filterValue(EmailId));

			resultID = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoGet", inputMapCandidate,
					headersMessage, dcRequest);

			// If the candidate lookup fails, neither branch runs, so only details is returned,
			// with no Status or FinalMark.
			if (resultID.getParamValueByName("opstatus").equals("0")) {

				Dataset dsCandiate = resultID.getDatasetById("candidateinfo");

				// When no candidate matches, candidateID and JobCategory stay null and both
				// branches still run with those nulls.
				if (dsCandiate != null && dsCandiate.getAllRecords().size() > 0) {

					Record recUser = dsCandiate.getRecord(0);

					candidateID = recUser.getParamValueByName("ID");
					JobCategory = recUser.getParamValueByName("JobCategory");

				}

				if (mark >= passScore) {

					finalResult.addParam(new Param("Status", "Pass"));

					inputMapUpdate.put("ID", appId);

					inputMapUpdate.put("ApplicationStatus", "STATUS004");
					inputMapUpdate.put("MCQScore", mark);

					// This is the only call whose outcome stops the flow: a nonzero opstatus
					// returns ErrorCode 02 before any email is sent and without FinalMark.
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication", inputMapUpdate,
							headersMessage, dcRequest);
					if (!resultUpdate.getParamValueByName("opstatus").equals("0")) {
						finalResult.addParam(new Param("ErrorMessage", ERROR_CODE.get("02")));
						finalResult.addParam(new Param("ErrorCode", "02"));
						return finalResult;
					}

					finalResult.addParam(new Param("Sucess", "Updated"));

					// Recipients are found role by role: every user whose role grants
					// CANDIDATE_CREATE.
					inputMapGetRoles.put("$filter", "PermissionID eq CANDIDATE_CREATE");
					resultRolePerms = ServiceUtils.invokeService("EvaluationDBServices", "getRolepermissions",
							inputMapGetRoles, headersMessage, dcRequest);

					if (resultRolePerms.getParamValueByName("opstatus").equals("0")) {

						Dataset dsRole = resultRolePerms.getDatasetById("rolepermissions");

						if (dsRole != null && dsRole.getAllRecords().size() > 0) {

							for (int role = 0; role < dsRole.getAllRecords().size(); role++) {
								Record r = dsRole.getRecord(role);

								RoleID = r.getParamValueByName("RoleID");
								finalResult.addParam(new Param("RoleID", RoleID));
								// The filter and mail maps are reused across iterations, and each
								// put replaces the previous role's or recipient's value.
								inputMapRecuriter.put("$filter", "RoleID eq " + ServiceUtils.filterValue(RoleID));
								resultRecuriter = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails",
										inputMapRecuriter, headersMessage, dcRequest);
								if (resultRecuriter.getParamValueByName("opstatus").equals("0")) {

									Dataset dsRec = resultRecuriter.getDatasetById("user");
									if (dsRec != null && dsRec.getAllRecords().size() > 0) {

										for (int users = 0; users < dsRec.getAllRecords().size(); users++) {

											Record recUser = dsRec.getRecord(users);

											RecuriterName = recUser.getParamValueByName("Name");
											RecuriterEmailID = recUser.getParamValueByName("EmailID");

											finalResult.addParam(new Param("RecuriterEmailID", RecuriterEmailID));

											inputmail.put("to", RecuriterEmailID);
											inputmail.put("subject", "Confirmation of the candidature!");
											inputmail.put("message", "Hi " + ServiceUtils.escapeHtml(RecuriterName)
													+ ",<br><br> This is to let you know that the candidate " + ServiceUtils.escapeHtml(UserName)
													+ "applied for the job role " + JobCategory
													+ " has passed the MCQ round with the mark of " + mark
													+ ".Kindly approve the attended MCQ assessment. <br><br>Regards,<br><br>Team Northwind.");

											// The send result is not checked, so the response is
											// the same whether or not the email went out.
											resultEmail = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputmail,
													headersMessage, dcRequest);

										}
									}

								} else {
									// A failed user lookup for one role records code 03, but the
									// loop goes on to the next role.
									finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
									finalResult.addParam(new Param("ErrorCode", "03"));

								}
							}
						}
					} else {
						finalResult.addParam(new Param("ErrorMessage", "Roles not found"));
						finalResult.addParam(new Param("ErrorCode", "01"));
					}

				} else {
					finalResult.addParam(new Param("Status", "Fail"));

					inputMapUpdate.put("ID", appId);
					inputMapUpdate.put("MCQScore", mark);

					inputMapUpdate.put("ApplicationStatus", "STATUS006");
					// The application update, candidate deactivation, user deactivation and
					// rejection email run in this order. None of their results is checked, so a
					// failure in one neither stops the next nor changes the response.
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication", inputMapUpdate,
							headersMessage, dcRequest);

					inputMapUpdateCandidate.put("ID", candidateID);
					inputMapUpdateCandidate.put("Status", "STATUS011");
					inputMapUpdateCandidate.put("IsActive", "0");

					resultCandidateUpdate = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoUpdate",
							inputMapUpdateCandidate, headersMessage, dcRequest);

					inputMapUpdateUser.put("ID", user_id);
					inputMapUpdateUser.put("isActive", "0");
					resultUserUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateUserDetails",
							inputMapUpdateUser, headersMessage, dcRequest);

					inputMapemail.put("to", EmailId);
					inputMapemail.put("subject", " Rejected by Northwind Careers!");
					inputMapemail.put("message", "Hi " + ServiceUtils.escapeHtml(UserName)
							+ ",<br><br>Sorry for the inconvenience, Try after some time. <br><br>Regards,<br><br>Team Northwind.");
					resultEmail = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputMapemail, headersMessage,
							dcRequest);

				}

				// Reached after either branch, so FinalMark carries the mark whether the candidate
				// passed or failed.
				String finalMark = String.valueOf(mark);
				finalResult.addParam(new Param("FinalMark", finalMark));
			}

		} catch (Exception error) {
			LOG.error("Exception in getOverdue" + error);

			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode", "03"));
		}

		return finalResult;
	}

}
