/*
 * Builds the list of assessment applications assigned to one evaluator by chaining lookups against
 * EvaluationDBServices. invoke hands off to getCandidateApplications. That method reads the roles
 * holding the CANDIDATE_ASSESSMENT_ATTEND permission and turns them into a $filter over
 * applications. For each application it then fetches the user, candidate, candidate status,
 * application status, role and assessment. Each application becomes one record in the
 * CandidateApplicationList dataset, filled with whatever its lookups found. Failed lookups add
 * ErrorMessage and ErrorCode params to the same Result instead of stopping the loop.
 */
package com.portal.candidateAssignedAssessment;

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

public class CandidateAssignedAssessment implements JavaService2 {

	/**
	 * Static table from two-digit code to message, filled once by the static block below when the
	 * class loads.
	 */
	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();

	static {
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");
	}
	private static final Logger LOG = Logger.getLogger(CandidateAssignedAssessment.class);

	/**
	 * Middleware entry point that ignores methodID, so every call runs the same lookup. An
	 * exception escaping getCandidateApplications is logged here, and the empty Result created
	 * above is returned instead of being rethrown.
	 */
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {

		Result result = new Result();
		try {
			result = getCandidateApplications(inputArray, dcRequest, dcResponse);
		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;

	}

	/**
	 * Expects inputArray[1] to be a HashMap of request inputs that carries EvaluatorID. The
	 * returned Result can hold both the dataset and error params, so callers should check for
	 * ErrorCode as well as for the dataset.
	 */
	public Result getCandidateApplications(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {
		Result finalResult = new Result();

		try {

			// Placeholders only; each one is replaced by the return of its matching invokeService
			// call before it is read.
			Result resultRolePerms = new Result();
			Result resultApplication = new Result();
			Result resultUser = new Result();
			Result resultAppStatus = new Result();
			Result resultRoles = new Result();
			Result resultAssessment = new Result();
			Result resultCandidate = new Result();
			Result resultCandidateStatus = new Result();

			@SuppressWarnings("unchecked")
			HashMap<String, Object> inputMapsubmit = (HashMap<String, Object>) inputArray[1];

			// headersMessage stays empty and is passed to every call. The input maps are reused
			// across loop iterations and only their $filter key is ever set, so each put replaces
			// the previous application's filter.
			HashMap<String, Object> headersMessage = new HashMap<String, Object>();
			HashMap<String, Object> inputMapRole = new HashMap<String, Object>();
			HashMap<String, Object> inputMapGetRoles = new HashMap<String, Object>();
			HashMap<String, Object> inputMapAssessment = new HashMap<String, Object>();
			HashMap<String, Object> inputMapUser = new HashMap<String, Object>();
			HashMap<String, Object> inputMapApplication = new HashMap<String, Object>();
			HashMap<String, Object> inputMapStatus = new HashMap<String, Object>();
			HashMap<String, Object> inputCanidate = new HashMap<String, Object>();
			HashMap<String, Object> inputCanidateStatus = new HashMap<String, Object>();

			String evaluatorID = (String) inputMapsubmit.get("EvaluatorID");
			String UserEmailId = null;
			String UserName = null;
			String UserID = null;
			String ApplicationStatus = null;
			String RoleID = null;
			String FilterApp = null;
			String AssessmentID = null;
			String Duration = null;
			String AssessmentInstruction = null;
			String ApplicationID = null;
			String AssessmentName = null;
			String AssessmentType = null;
			String roleID = null;
			String roleName = null;
			String userID = null;
			String CandidateStatus = null;
			String CandidateStatusID = null;
			String AppStatusID = null;
			String initiatedDate = null;
			String startDate = null;
			String updatedTs = null;

			inputMapGetRoles.put("$filter", "PermissionID eq CANDIDATE_ASSESSMENT_ATTEND");
			// Applications of this evaluator, limited to roles that hold the assessment permission
			FilterApp = "EvaluatorID eq " + ServiceUtils.filterValue(evaluatorID);
			resultRolePerms = ServiceUtils.invokeService("EvaluationDBServices", "getRolepermissions", inputMapGetRoles,
					headersMessage, dcRequest);
			// An opstatus of 0 marks a successful call; any other value skips everything and
			// reports Roles not found.
			if (resultRolePerms.getParamValueByName("opstatus").equals("0")) {

				Dataset ds = resultRolePerms.getDatasetById("rolepermissions");
				// A null or empty permission dataset skips the application query entirely, leaving
				// the Result with neither a dataset nor error params.
				if (ds != null) {
					if (ds.getAllRecords().size() > 0) {
						for (int role = 0; role < ds.getAllRecords().size(); role++) {
							Record r = ds.getRecord(role);
							RoleID = r.getParamValueByName("RoleID");
							// With roles R1 and R2 the filter becomes EvaluatorID eq E and RoleID
							// eq R1 or EvaluatorID eq E and RoleID eq R2, with each value passed
							// through filterValue. The evaluator test is repeated in every
							// or-branch so each branch names the evaluator.
							if (role != 0) {
								FilterApp = FilterApp + " or EvaluatorID eq " + ServiceUtils.filterValue(evaluatorID) + " and RoleID eq " + ServiceUtils.filterValue(RoleID);
							} else {
								FilterApp = FilterApp + " and RoleID eq " + ServiceUtils.filterValue(RoleID);

							}
						}
						inputMapApplication.put("$filter", FilterApp);
						resultApplication = ServiceUtils.invokeService("EvaluationDBServices", "getApplications",
								inputMapApplication, headersMessage, dcRequest);

						if (resultApplication.getParamValueByName("opstatus").equals("0")) {

							Dataset dsApp = resultApplication.getDatasetById("applications");
							// Collects one record per application. It is attached only after the
							// loop, and only when at least one application came back.
							Dataset finalDataset = new Dataset();

							if (dsApp != null) {
								if (dsApp.getAllRecords().size() > 0) {
									for (int App = 0; App < dsApp.getAllRecords().size(); App++) {
										Record finalRecord = new Record();
										Record r = dsApp.getRecord(App);
										// Clears every lookup-filled value so that a lookup that
										// fails or finds no rows for this application leaves null
										// rather than the previous application's data.
										UserEmailId = UserName = CandidateStatus = CandidateStatusID = ApplicationStatus = roleName = AssessmentName = AssessmentInstruction = AssessmentType = null;
										roleID = r.getParamValueByName("RoleID");
										Duration = r.getParamValueByName("Duration");
										AssessmentID = r.getParamValueByName("AssessmentID");
										ApplicationID = r.getParamValueByName("ID");
										userID = r.getParamValueByName("UserID");
										AppStatusID = r.getParamValueByName("ApplicationStatus");
										initiatedDate = r.getParamValueByName("CreatedTs");
										startDate = r.getParamValueByName("StartDate");
										updatedTs = r.getParamValueByName("UpdatedTs");

										// Reads the same field as userID above; this copy feeds
										// the user lookup.
										UserID = r.getParamValueByName("UserID");
										inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(UserID));
										resultUser = ServiceUtils.invokeService("EvaluationDBServices",
												"getUserDetails", inputMapUser, headersMessage, dcRequest);

										// The candidate and candidate-status lookups are nested
										// inside this success branch and run only when the user
										// call succeeds. The status, role and assessment lookups
										// further down run regardless of this outcome.
										if (resultUser.getParamValueByName("opstatus").equals("0")) {
											Dataset dsUser = resultUser.getDatasetById("user");

											if (dsUser != null) {
												if (dsUser.getAllRecords().size() > 0) {
													Record recUser = dsUser.getRecord(0);
													UserEmailId = recUser.getParamValueByName("EmailID");
													UserName = recUser.getParamValueByName("Name");

													// The candidate is matched by the user's email
													// address, not by user ID, which links the user row
													// to candidateinfo.
													inputCanidate.put("$filter", "EmailID eq " + ServiceUtils.filterValue(UserEmailId));
													resultCandidate = ServiceUtils.invokeService("EvaluationDBServices",
															"candidateinfoGet", inputCanidate, headersMessage,
															dcRequest);

													if (resultCandidate.getParamValueByName("opstatus").equals("0")) {
														Dataset dsCandidate = resultCandidate
																.getDatasetById("candidateinfo");

														if (dsCandidate != null) {
															if (dsCandidate.getAllRecords().size() > 0) {
																Record recCandidate = dsCandidate.getRecord(0);
																// The candidate's Status field holds an ID into
																// candidate_status, and that table supplies both the
																// readable status and its ID.
																inputCanidateStatus.put("$filter",
																		"ID eq " + ServiceUtils.filterValue(recCandidate
																				.getParamValueByName("Status")));

																resultCandidateStatus = ServiceUtils.invokeService(
																		"EvaluationDBServices", "getCandidateStatus",
																		inputCanidateStatus, headersMessage,
																		dcRequest);

																if (resultCandidateStatus.getParamValueByName("opstatus")
																		.equals("0")) {
																	Dataset dsCandidateStatus = resultCandidateStatus
																			.getDatasetById("candidate_status");

																	if (dsCandidateStatus != null) {
																		if (dsCandidateStatus.getAllRecords().size() > 0) {
																			Record recCadidateStatus = dsCandidateStatus
																					.getRecord(0);
																			CandidateStatus = recCadidateStatus
																					.getParamValueByName("Status");
																			CandidateStatusID = recCadidateStatus
																					.getParamValueByName("ID");
																		}
																	}
																} else {
																	finalResult.addParam(new Param("ErrorMessage",
																			"CandidateStatusID not found"));
																	finalResult.addParam(new Param("ErrorCode", "01"));
																}
															}
														}
													} else {
														finalResult.addParam(new Param("ErrorMessage",
																"EmailID not found"));
														finalResult.addParam(new Param("ErrorCode", "01"));

													}
												}
											}
										} else {
											// The loop is not broken here, so the application is
											// still emitted with null name, email and candidate
											// fields.
											finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
											finalResult.addParam(new Param("ErrorCode", "01"));
										}

										// Translates the application's ApplicationStatus ID into
										// its Status text; the raw ID is also returned as
										// AppStatusID.
										inputMapStatus.put("$filter", "ID eq " + ServiceUtils.filterValue(AppStatusID));
										resultAppStatus = ServiceUtils.invokeService("EvaluationDBServices",
												"getAppStatus", inputMapStatus, headersMessage, dcRequest);

										if (resultAppStatus.getParamValueByName("opstatus").equals("0")) {
											Dataset dsAppStatus = resultAppStatus.getDatasetById("app_status");

											if (dsAppStatus != null) {
												if (dsAppStatus.getAllRecords().size() > 0) {
													Record recAppStatus = dsAppStatus.getRecord(0);
													ApplicationStatus = recAppStatus.getParamValueByName("Status");
												}
											}
										} else {
											finalResult.addParam(
													new Param("ErrorMessage", "Application Status not found"));
											finalResult.addParam(new Param("ErrorCode", "02"));
										}

										// Resolves the application's RoleID to a RoleName for the
										// Role field.
										inputMapRole.put("$filter", "ID eq " + ServiceUtils.filterValue(roleID));

										resultRoles = ServiceUtils.invokeService("EvaluationDBServices", "getUserroles",
												inputMapRole, headersMessage, dcRequest);
										if (resultRoles.getParamValueByName("opstatus").equals("0")) {
											Dataset dsRoles = resultRoles.getDatasetById("userroles");
											if (dsRoles != null) {
												if (dsRoles.getAllRecords().size() > 0) {
													Record recRoles = dsRoles.getRecord(0);
													roleName = recRoles.getParamValueByName("RoleName");
												}
											}
										} else {
											finalResult.addParam(new Param("ErrorMessage", "RoleID not found"));
											finalResult.addParam(new Param("ErrorCode", "03"));
										}

										// The assessment row supplies the name, instructions and
										// type, while Duration comes from the application row
										// itself.
										inputMapAssessment.put("$filter", "ID eq " + ServiceUtils.filterValue(AssessmentID));
										resultAssessment = ServiceUtils.invokeService("EvaluationDBServices",
												"getAssessment", inputMapAssessment, headersMessage, dcRequest);

										if (resultAssessment.getParamValueByName("opstatus").equals("0")) {
											Dataset dsAssement = resultAssessment.getDatasetById("assessments");

											if (dsAssement != null) {
												if (dsAssement.getAllRecords().size() > 0) {
													Record recAssessment = dsAssement.getRecord(0);
													AssessmentName = recAssessment.getParamValueByName("AssessmentName");
													AssessmentInstruction = recAssessment
															.getParamValueByName("AssessmentInstructions");
													AssessmentType = recAssessment.getParamValueByName("AssessmentType");
												}
											}
										} else {
											finalResult.addParam(new Param("ErrorMessage", "AssessmentID not found"));
											finalResult.addParam(new Param("ErrorCode", "02"));
										}

										// Fields copied from the application row are filled
										// whenever that row has them. Lookup-derived fields stay
										// null when their lookup failed or returned no rows.
										finalRecord.addParam("AssessmentID", AssessmentID);
										finalRecord.addParam("AssessmentName", AssessmentName);
										finalRecord.addParam("Duration", Duration);
										finalRecord.addParam("RoleID", roleID);
										finalRecord.addParam("Role", roleName);
										finalRecord.addParam("Name", UserName);
										finalRecord.addParam("AppStatusID", AppStatusID);
										finalRecord.addParam("ApplicationStatus", ApplicationStatus);
										finalRecord.addParam("ApplicationID", ApplicationID);
										finalRecord.addParam("AssessmentInstruction", AssessmentInstruction);
										finalRecord.addParam("AssessmentType", AssessmentType);
										finalRecord.addParam("StartDate", startDate);
										finalRecord.addParam("CreatedTs", initiatedDate);
										finalRecord.addParam("UpdatedTs", updatedTs);
										finalRecord.addParam("UserID", userID);
										finalRecord.addParam("UserEmailId", UserEmailId);
										finalRecord.addParam("CandidateStatus", CandidateStatus);
										finalRecord.addParam("CandidateStatusID", CandidateStatusID);
										// Set on every pass, always to the same id.
										finalDataset.setId("CandidateApplicationList");
										finalDataset.addRecord(finalRecord);
									}
									// Runs once, after every application has been appended.
									finalResult.addDataset(finalDataset);
								}
							}

						} else {
							finalResult.addParam(new Param("ErrorMessage", "ApplicationID not found"));
							finalResult.addParam(new Param("ErrorCode", "01"));
						}
					}
				}
			} else {
				finalResult.addParam(new Param("ErrorMessage", "Roles not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
			}
		} catch (Exception error) {
			// Any exception thrown during the lookups is logged and reported as ErrorCode 03 with
			// the exception text. Error params added before the failure stay in the Result, but a
			// dataset that was still being built is never attached.
			LOG.error("Exception in candidateAssignedAssessment" + error);

			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode", "03"));

		}
		return finalResult;
	}
}
