/*
 * Records an approver's decision on a candidate and sends the matching notifications through
 * middleware service calls. invoke hands the request to approveCandidate, which looks up the user
 * by ID, then finds the candidate record by that user's email, then branches on the requested
 * Status to update the candidate, application and user records and send emails through the
 * EmailAdapter service. Each lookup feeds the next: userID gives the email, and the email gives
 * the candidate ID and job category. Failures come back as ErrorMessage/ErrorCode params on the
 * returned Result rather than as thrown exceptions. In the shortlist branch it also finds every
 * role holding the CANDIDATE_CREATE permission and emails each user in those roles.
 */
package com.portal.candidateApproval;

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

import org.apache.log4j.Logger;

public class CandidateApproval implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	private static final Logger LOG;
	static {
		/* ERROR_CODES add here */
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");
		LOG = Logger.getLogger(CandidateApproval.class);
	}

	/**
	 * Any exception that escapes approveCandidate is logged, and the empty Result created before
	 * the call is returned, so the caller gets a response with no params instead of an error.
	 */
	@Override
	public Object invoke(String methodID, @SuppressWarnings("rawtypes") Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = approveCandidate(inputArray, dcRequest, dcResponse);

		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}

	/**
	 * Expects inputArray[1] to be a HashMap with the keys userID, Status, Approver, CurrentRound
	 * and applicationID. If Status is null, or CurrentRound is null in a branch that reads it, the
	 * equals call throws; the catch below turns that into ErrorCode 03.
	 */
	public Result approveCandidate(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {
		String UserEmailId = null;
		String candidateID = null;
		String Name = null;
		String Status = null;
		String RecuriterEmailID = null;
		String RecuriterName = null;
		String Approver = null;
		String JobCategory = null;
		String currentRound = null;
		String userID = null;
		String RoleID = null;

		Result finalResult = new Result();
		try {
			Result resultUser = new Result();
			Result resultUpdate = new Result();
			Result resultRecuriter = new Result();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> inputMap = (HashMap<String, Object>) inputArray[1];

			Result resultEmailID = new Result();
			Result resultID = new Result();
			Result resultRolePerms = new Result();

			HashMap<String, Object> headersMessage = new HashMap<String, Object>();
			HashMap<String, Object> headersemail = new HashMap<String, Object>();
			HashMap<String, Object> inputmail = new HashMap<String, Object>();

			HashMap<String, Object> inputMapCandidate = new HashMap<String, Object>();
			HashMap<String, Object> inputMapUpdateCandidate = new HashMap<String, Object>();
			HashMap<String, Object> inputMapUpdateUser = new HashMap<String, Object>();
			HashMap<String, Object> headersUpdate = new HashMap<String, Object>();
			HashMap<String, Object> inputMapUpdate = new HashMap<String, Object>();
			HashMap<String, Object> inputMapRecuriter = new HashMap<String, Object>();
			HashMap<String, Object> inputMapUser = new HashMap<String, Object>();
			HashMap<String, Object> inputMapGetRoles = new HashMap<String, Object>();
			userID = (String) inputMap.get("userID");
			Status = (String) inputMap.get("Status");
			Approver = (String) inputMap.get("Approver");
			currentRound = (String) inputMap.get("CurrentRound");
			String applicationID = (String) inputMap.get("applicationID");

			// The user is selected with a $filter on ID, so at most the first matching record is
			// used below.
			inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(userID));
			resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser,
					headersMessage, dcRequest);

			// A nonzero opstatus returns at once with code 01, before any record is touched.
			if (resultUser.getParamValueByName("opstatus").equals("0")) {
				Dataset dsUser = resultUser.getDatasetById("user");
				if (dsUser != null) {
					if (dsUser.getAllRecords().size() > 0) {
						Record recUser = dsUser.getRecord(0);
						UserEmailId = recUser.getParamValueByName("EmailID");
						Name = recUser.getParamValueByName("Name");
					}
				}
			} else {
				finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
				return finalResult;
			}
			// Also covers opstatus 0 with a missing or empty user dataset, because UserEmailId
			// stays null in that case.
			if (UserEmailId == null) {
				finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
				return finalResult;
			}

			// The candidate is matched by the user's email, not by userID, so the two records are
			// linked only through EmailID.
			inputMapCandidate.put("$filter", "EmailID eq " + ServiceUtils.filterValue(UserEmailId));
			resultID = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoGet", inputMapCandidate,
					headersMessage, dcRequest);

			// If candidateinfo is missing or empty, candidateID and JobCategory stay null, and the
			// branches below still run with a null candidate ID.
			if (resultID.getParamValueByName("opstatus").equals("0")) {
				Dataset ds = resultID.getDatasetById("candidateinfo");
				if (ds != null) {
					if (ds.getAllRecords().size() > 0) {
						Record recUser = ds.getRecord(0);
						candidateID = recUser.getParamValueByName("ID");
						JobCategory = recUser.getParamValueByName("JobCategory");

					}
				}

				// STATUS002 only updates the application status: there is no candidate update and
				// no email, and no param is added, so the returned Result is empty.
				if (Status.equals("STATUS002")) {
					inputMapUpdate.put("ID", applicationID);
					inputMapUpdate.put("ApplicationStatus", "STATUS002");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication",
							inputMapUpdate, headersMessage, dcRequest);
				} else if (Status.equals("STATUS011")) {
					// Rejection: marks the candidate rejected and inactive, sets the application
					// to STATUS006, deactivates the user and emails the candidate. resultUpdate is
					// overwritten by each call and never checked, so a failed update does not stop
					// the later steps.
					inputMapUpdateCandidate.put("ID", candidateID);
					inputMapUpdateCandidate.put("Status", "STATUS011");
					inputMapUpdateCandidate.put("RejectedBy", Approver);
					inputMapUpdateCandidate.put("IsActive", "0");

					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoUpdate",
							inputMapUpdateCandidate, headersUpdate, dcRequest);

					inputMapUpdate.put("ID", applicationID);
					inputMapUpdate.put("ApplicationStatus", "STATUS006");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication",
							inputMapUpdate, headersMessage, dcRequest);
					inputMapUpdateUser.put("ID", userID);
					inputMapUpdateUser.put("isActive", "0");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateUserDetails",
							inputMapUpdateUser, headersMessage, dcRequest);

					inputmail.put("to", UserEmailId);
					inputmail.put("subject", " Rejected by Acme Horizon!");
					// Name goes through ServiceUtils.escapeHtml before it is placed inside this
					// HTML message body.
					inputmail.put("message",
							"Hi " + ServiceUtils.escapeHtml(Name) + "," + "<br><br>" + "Sorry for the inconvenience," + " Try after some time."
									+ " <br><br>" + "Regards," + "<br><br>" + "Team Acme.");

					resultEmailID = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputmail, headersemail,
							dcRequest);

				} else if (Status.equals("STATUS010")) {
					// Confirmation follows the same order as rejection, but sets ConfirmedBy,
					// records the round approver and moves the application to STATUS005.
					inputMapUpdateCandidate.put("ID", candidateID);
					inputMapUpdateCandidate.put("Status", "STATUS010");
					inputMapUpdateCandidate.put("ConfirmedBy", Approver);
					inputMapUpdateCandidate.put("IsActive", "0");
					/* record the approver of the current round */
					if (currentRound.equals("STATUS007")) {
						// The round code picks the approver column: STATUS007 sets Round1Approver,
						// STATUS008 sets Round2Approver and STATUS009 sets Round3Approver. Any
						// other CurrentRound sets none of them.
						inputMapUpdateCandidate.put("Round1Approver", Approver);
					} else if (currentRound.equals("STATUS008")) {
						inputMapUpdateCandidate.put("Round2Approver", Approver);
					} else if (currentRound.equals("STATUS009")) {
						inputMapUpdateCandidate.put("Round3Approver", Approver);
					}

					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoUpdate",
							inputMapUpdateCandidate, headersUpdate, dcRequest);

					inputMapUpdate.put("ID", applicationID);
					inputMapUpdate.put("ApplicationStatus", "STATUS005");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication",
							inputMapUpdate, headersMessage, dcRequest);

					inputMapUpdateUser.put("ID", userID);
					inputMapUpdateUser.put("isActive", "0");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateUserDetails",
							inputMapUpdateUser, headersMessage, dcRequest);

					inputmail.put("to", UserEmailId);
					inputmail.put("subject", "Confirmed by Acme Horizon!");
					inputmail.put("message",
							"Hi " + ServiceUtils.escapeHtml(Name) + "," + "<br><br>"
									+ "You have been selected . <br><br>Regards," + "<br><br>"
									+ "Team Acme.");

					resultEmailID = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputmail, headersemail,
							dcRequest);

				} else {
					// Any other Status is stored on the candidate as given, and the user stays
					// active. For example, Status STATUS008 with CurrentRound STATUS007 stores
					// Status STATUS008 and Round1Approver=Approver, and sets the application to
					// STATUS005.
					inputMapUpdateCandidate.put("ID", candidateID);
					inputMapUpdateCandidate.put("Status", Status);

					if (currentRound.equals("STATUS007")) {
						inputMapUpdateCandidate.put("Round1Approver", Approver);
					} else if (currentRound.equals("STATUS008")) {
						inputMapUpdateCandidate.put("Round2Approver", Approver);
					} else if (currentRound.equals("STATUS009")) {
						inputMapUpdateCandidate.put("Round3Approver", Approver);
					}

					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoUpdate",
							inputMapUpdateCandidate, headersUpdate, dcRequest);

					inputMapUpdate.put("ID", applicationID);
					inputMapUpdate.put("ApplicationStatus", "STATUS005");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication",
							inputMapUpdate, headersMessage, dcRequest);

					// Added before the emails and role lookups, so it stays in the result even
					// when those later steps add error params.
					finalResult.addParam(new Param("Sucess", "Updated"));

					inputmail.put("to", UserEmailId);
					inputmail.put("subject", "Shortlisted  by Acme Horizon!");
					inputmail.put("message",
							"Hi " + ServiceUtils.escapeHtml(Name) + "," + "<br><br>"
									+ "You have been selected to the next round.Will get back to you regarding the next round"
									+ "<br><br>" + "Regards," + "<br><br>" + "Team Acme.");

					resultEmailID = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputmail, headersemail,
							dcRequest);

					// The permission value is a fixed literal, so unlike the other filters it is
					// not passed through filterValue.
					inputMapGetRoles.put("$filter", "PermissionID eq " + "CANDIDATE_CREATE");
					resultRolePerms = ServiceUtils.invokeService("EvaluationDBServices", "getRolepermissions",
							inputMapGetRoles, headersMessage, dcRequest);

					if (resultRolePerms.getParamValueByName("opstatus").equals("0")) {
						Dataset dsRole = resultRolePerms.getDatasetById("rolepermissions");
						if (dsRole != null) {
							if (dsRole.getAllRecords().size() > 0) {

								// Adds a RoleID param to the result for each role that holds the
								// permission, then looks up that role's users.
								for (int role = 0; role < dsRole.getAllRecords().size(); role++) {
									Record r = dsRole.getRecord(role);

									RoleID = r.getParamValueByName("RoleID");
									finalResult.addParam(new Param("RoleID", RoleID));

									// inputMapRecuriter is reused on every pass, and each pass
									// overwrites $filter so that only the current role is queried.
									inputMapRecuriter.put("$filter", "RoleID eq " + ServiceUtils.filterValue(RoleID));
									resultRecuriter = ServiceUtils.invokeService("EvaluationDBServices",
											"getUserDetails", inputMapRecuriter, headersMessage, dcRequest);

									if (resultRecuriter.getParamValueByName("opstatus").equals("0")) {
										Dataset dsRec = resultRecuriter.getDatasetById("user");
										if (dsRec != null) {
											if (dsRec.getAllRecords().size() > 0) {

												// Each user in the role gets its own email.
												// inputmail is reused, and its to, subject and
												// message keys are overwritten each time, so no
												// value carries over. A user found under several
												// matching roles is emailed once per role.
												for (int users = 0; users < dsRec.getAllRecords().size(); users++) {
													Record recUser = dsRec.getRecord(users);
													RecuriterName = recUser.getParamValueByName("Name");

													RecuriterEmailID = recUser.getParamValueByName("EmailID");
													finalResult.addParam(
															new Param("RecuriterEmailID", RecuriterEmailID));

													inputmail.put("to", RecuriterEmailID);
													inputmail.put("subject", "Confirmation of the candidature!");
													inputmail.put("message",
															"Hi " + ServiceUtils.escapeHtml(RecuriterName) + "," + "<br><br>" + ServiceUtils.escapeHtml(Name)
																	+ " has been selected to the next round for the position "
																	+ JobCategory + "."
																	+ " This is a reminder to assign the next round of assignments for the candidate. "
																	+ "<br><br>" + "Regards," + "<br><br>"
																	+ "Team Acme.");

													resultEmailID = ServiceUtils.invokeService("EmailAdapter",
															"sendEmail", inputmail, headersemail, dcRequest);

												}

											}
										}
									} else {

										// A failed user lookup for one role adds code 03, but the
										// loop goes on to the next role.
										finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
										finalResult.addParam(new Param("ErrorCode", "03"));

									}

								}

							}
						}

					} else {

						// A failed permission lookup adds code 01 next to the Sucess param that
						// was already added, after the candidate and application have already been
						// updated.
						finalResult.addParam(new Param("ErrorMessage", "Roles not found"));
						finalResult.addParam(new Param("ErrorCode", "01"));
					}

				}

			} else {

				// A failed candidate lookup stops all updates and emails and reports FAILURE with
				// code 02.
				finalResult.addParam(new Param("Status", "FAILURE"));
				finalResult.addParam(new Param("ErrorCode", "02"));
			}

		} catch (Exception error) {
			// Any exception, such as a ClassCastException on inputArray[1] or a null Status, adds
			// the exception text under code 03. Params added before the failure remain in the
			// result.
			LOG.error("Exception in createAssessment" + error);
			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode", "03"));

		}
		return finalResult;
	}
}
