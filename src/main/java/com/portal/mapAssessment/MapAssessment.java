/*
 * Records an application from the request inputs, then looks up the user, the evaluator and the
 * assessment, and emails both people. mapAssessment calls createApplication first and keeps its
 * response as finalResult, so every Status, ErrorMessage and ErrorCode param is appended to that
 * response. Two getUserDetails calls and one getAssessment call then run in sequence. A failed
 * call adds FAILURE params but the method carries on; a single check after all three lookups
 * returns before any email if an email address or the assessment name is missing. Otherwise two
 * sendEmail calls through EmailAdapter follow, and Status SUCCESS is added once both return.
 */
package com.portal.mapAssessment;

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

public class MapAssessment implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static {
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");
	}
	private static final Logger LOG = Logger.getLogger(MapAssessment.class);

	/**
	 * methodID is not read; if mapAssessment throws, the error is logged and an empty Result is
	 * returned.
	 */
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = mapAssessment(inputArray, dcRequest, dcResponse);
		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}

	/*
	 * @methodDef: This service maps a user to an assessment and notifies the user and the evaluator by email
	 * 
	 * @param: inputArray, dcRequest, dcResponse
	 * 
	 * @return: finalResult
	 */

	public Result mapAssessment(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {

		Result finalResult = new Result();
		try {
			Result resultUser = new Result();
			Result resultEmail = new Result();
			Result resultEmailEvaluator = new Result();
			Result resultAssessment = new Result();

			String userID = null;
			String UserEmailId = null;
			String UserName = null;
			String assessmentName = null;
			String assessmentID = null;
			String evaluatorID = null;
			String evaluatorEmail = null;
			String evaluatorName = null;

			// This map is passed unchanged to createApplication and must also hold UserID,
			// AssessmentID and EvaluatorID as strings for the lookups below.
			HashMap<String, Object> inputMapApp = (HashMap<String, Object>) inputArray[1];
			HashMap<String, Object> headersMessage = new HashMap<String, Object>();
			
			HashMap<String, Object> headersemail = new HashMap<String, Object>();
			HashMap<String, Object> inputMapemail = new HashMap<String, Object>();
			HashMap<String, Object> inputMapemailEvaluator = new HashMap<String, Object>();

			HashMap<String, Object> inputMapUser = new HashMap<String, Object>();
			HashMap<String, Object> inputMapAssessment = new HashMap<String, Object>();

		
			// createApplication runs before any lookup, so a FAILURE returned later comes after
			// this call has already been made.
			finalResult = ServiceUtils.invokeService("EvaluationDBServices", "createApplication", inputMapApp,
					headersMessage, dcRequest);
			// On a non-zero opstatus, the createApplication response itself is returned with
			// Status FAILURE appended.
			if (!finalResult.getParamValueByName("opstatus").equals("0")) {
				finalResult.addParam(new Param("Status", "FAILURE"));
				return finalResult;
			}
			
			userID = (String) inputMapApp.get("UserID");
			assessmentID = (String) inputMapApp.get("AssessmentID");
			evaluatorID = (String) inputMapApp.get("EvaluatorID");
		
			inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(userID));
			resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser,
					headersMessage, dcRequest);
			// A lookup that succeeds but finds no record leaves UserEmailId null without adding
			// any error param; the null check below then returns code 01.
			if (resultUser.getParamValueByName("opstatus").equals("0")) {
				Dataset dsUser = resultUser.getDatasetById("user");
				if (dsUser != null && dsUser.getAllRecords().size() > 0) {
					Record recUser = dsUser.getRecord(0);
					UserEmailId = recUser.getParamValueByName("EmailID");
					UserName = recUser.getParamValueByName("Name");
				}
			}

			else {
				finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
				finalResult.addParam(new Param("Status", "FAILURE"));
			}
			
			// The same map is reused, and put replaces the earlier $filter, so this query matches
			// only the evaluator's ID.
			inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(evaluatorID));
			resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser, headersMessage,
					dcRequest);
			if (resultUser.getParamValueByName("opstatus").equals("0")) {
				Dataset dsUser = resultUser.getDatasetById("user");
				if (dsUser != null && dsUser.getAllRecords().size() > 0) {
					Record recUser = dsUser.getRecord(0);
					evaluatorEmail = recUser.getParamValueByName("EmailID");
					evaluatorName = recUser.getParamValueByName("Name");

				}
			}

			else {
				finalResult.addParam(new Param("ErrorMessage", "EvluatorID not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
				finalResult.addParam(new Param("Status", "FAILURE"));

			}
			inputMapAssessment.put("$filter", "ID eq " + ServiceUtils.filterValue(assessmentID));
				resultAssessment = ServiceUtils.invokeService("EvaluationDBServices", 
					"getAssessment", inputMapAssessment, headersMessage,
					dcRequest);
			if (resultAssessment.getParamValueByName("opstatus").equals("0")) {
				Dataset dsAssessment = resultAssessment.getDatasetById("assessments");
				if (dsAssessment != null && dsAssessment.getAllRecords().size() > 0) {
					Record recUser = dsAssessment.getRecord(0);
					assessmentName = recUser.getParamValueByName("AssessmentName");
				}

			} else {
				finalResult.addParam(new Param("ErrorMessage", "AssessmentID not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
				finalResult.addParam(new Param("Status", "FAILURE"));

			}
			// Every failed lookup leaves its value null, so any failure ends here, with the
			// FAILURE params from its else branch followed by these.
			if (UserEmailId == null || evaluatorEmail == null || assessmentName == null) {
				finalResult.addParam(new Param("ErrorCode", "01"));
				finalResult.addParam(new Param("Status", "FAILURE"));
				return finalResult;
			}
			/** To send email while assessment mapped/created */
	
			inputMapemail.put("to",UserEmailId);
			inputMapemail.put("subject","Assessment mapped successfully!");
			// The message is HTML with <br> breaks, and only the user's name goes through
			// escapeHtml. For assessment "Intro" with ID "12", the text reads "mapped with an
			// assessment Intro(12)."
			inputMapemail.put("message","Hi "+ServiceUtils.escapeHtml(UserName)+",<br><br>You have been mapped with an assessment "+assessmentName + "("+ assessmentID +")."
					+ "Please find the assessment details in the evaluation "
					+ "portal dashboard and reach out to your evaluator for clarifications.<br><br>Regards,<br>Team BFS.");

			resultEmail = ServiceUtils.invokeService("EmailAdapter", "sendEmail",
					inputMapemail, headersemail, dcRequest);
			
			inputMapemailEvaluator.put("to", evaluatorEmail);
			inputMapemailEvaluator.put("subject", "Assessment mapped successfully!");
			inputMapemailEvaluator.put("message",
					"Hi " + ServiceUtils.escapeHtml(evaluatorName) + ",<br><br>You have been mapped with an assessment " + assessmentName + "("
							+ assessmentID
							+ ") as a evaluator.Please review the assessment once it's submitted.<br><br>Regards,<br>Team BFS.");

			// Neither email response is inspected, so Status SUCCESS below depends only on both
			// calls returning without an exception.
			resultEmailEvaluator = ServiceUtils.invokeService("EmailAdapter",
					"sendEmail", inputMapemailEvaluator,
					headersemail, dcRequest);

			finalResult.addParam(new Param("Status", "SUCCESS"));

		} catch (Exception error) {
			// An exception adds FAILURE, the exception text and code 03 to whatever finalResult
			// holds by then, which may already include the createApplication response.
			LOG.error("Exception in createAssessment" + error);
			finalResult.addParam(new Param("Status", "FAILURE"));
			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode", "03"));

		}
		return finalResult;
	}
}
