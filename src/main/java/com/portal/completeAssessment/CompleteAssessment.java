/*
 * Handles a reviewed assessment: it sets the application's status, looks up the application's
 * user, that user's email and name and the status text, then mails the user a notice. Each step
 * calls another service through ServiceUtils.invokeService and is judged by the returned opstatus
 * being 0. Only a failed status update ends the flow early. Failed lookups add ErrorMessage and
 * ErrorCode params, but the later steps still run with whatever values were found, which may be
 * null. All outcomes gather as params on one Result.
 */
package com.portal.completeAssessment;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.common.utils.ServiceConstants;
import com.portal.common.utils.ServiceUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class CompleteAssessment implements JavaService2 {

	/**
	 * Only code 02 is read from this map; codes 01 and 03 are written as literals below.
	 */
	private static HashMap<String, String> ERROR_CODE = new HashMap<>();
	private static final Logger LOG = Logger.getLogger(CompleteAssessment.class);

	static {

		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");
	}

	/**
	 * The middleware calls this method; an exception that escapes completeAssessment is logged,
	 * and the empty Result created here is returned instead.
	 */
	public Object invoke(String methodId, Object[] inputs, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = completeAssessment(inputs, dcRequest, dcResponse);
		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}

	public Result completeAssessment(Object[] inputs, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {

		Result finalResult = new Result();

		try {
			Result resultUpdate = new Result();
			Result resultEmail = new Result();
			Result resultApplication = new Result();
			Result resultUser = new Result();
			Result resultAppStatus = new Result();

			// inputs[1] must be a HashMap holding applicationID, applicationStatus, assessmentID
			// and assessmentName as strings.
			HashMap<String, Object> inputMapsubmit = (HashMap<String, Object>) inputs[1];

			HashMap<String, Object> headersMessage = new HashMap<>();
			HashMap<String, Object> headersemail = new HashMap<>();
			HashMap<String, Object> inputMapemail = new HashMap<>();
			HashMap<String, Object> inputMapUpdate = new HashMap<>();
			HashMap<String, Object> inputMapUser = new HashMap<>();
			HashMap<String, Object> inputMapApplication = new HashMap<>();
			HashMap<String, Object> inputMapStatus = new HashMap<>();

			String applicationID = (String) inputMapsubmit.get("applicationID");
			String AppStatusID = (String) inputMapsubmit.get("applicationStatus");
			String assessmentID = (String) inputMapsubmit.get("assessmentID");
			String assessmentName = (String) inputMapsubmit.get("assessmentName");
			String UserEmailId = null;
			String UserName = null;
			String UserID = null;
			String ApplicationStatus = null;
			// ******** 1. Update the application status
			// ***********************
			inputMapUpdate.put("ID", applicationID);
			inputMapUpdate.put("ApplicationStatus", AppStatusID);

			resultUpdate = ServiceUtils.invokeService(ServiceConstants.EPORTAL_EVALUATION_DBSERVICES,
					ServiceConstants.EPORTAL_UPDATE_APPLICATION, inputMapUpdate, headersMessage, dcRequest);
			// A non-zero opstatus returns at once with code 02, before any lookup or mail, so that
			// result carries no Sucess param.
			if (!resultUpdate.getParamValueByName("opstatus").equals("0")) {
				finalResult.addParam(new Param("ErrorMessage", ERROR_CODE.get("02")));
				finalResult.addParam(new Param("ErrorCode", "02"));
				return finalResult;
			}

			finalResult.addParam(new Param("Sucess", "Updated"));

			
			
			// filterValue quotes the ID as an OData literal, so an ID of A1 gives the filter ID eq
			// 'A1'.
			inputMapApplication.put("$filter", "ID eq " + ServiceUtils.filterValue(applicationID));

			resultApplication = ServiceUtils.invokeService(ServiceConstants.EPORTAL_EVALUATION_DBSERVICES,
					ServiceConstants.EPORTAL_GET_APPLICATION, inputMapApplication, headersMessage, dcRequest);
			if (resultApplication.getParamValueByName("opstatus").equals("0")) {
				Dataset ds = resultApplication.getDatasetById("applications");
				if (ds != null && ds.getAllRecords().size() > 0) {
					// Only the first matching record is used.
					Record r = ds.getRecord(0);
					UserID = r.getParamValueByName("UserID");
					finalResult.addParam(new Param("UserID", UserID));
				}

			} else {
				finalResult.addParam(new Param("ErrorMessage", "ApplicationID not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
			}
			
			
			
			// If the application lookup found nothing, UserID is still null here and the filter
			// becomes ID eq 'null'.
			inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(UserID));

			resultUser = ServiceUtils.invokeService(ServiceConstants.EPORTAL_EVALUATION_DBSERVICES,
					ServiceConstants.EPORTAL_GET_USERDETAILS, inputMapUser, headersMessage, dcRequest);
			if (resultUser.getParamValueByName("opstatus").equals("0")) {
				Dataset dsUser = resultUser.getDatasetById("user");
				if (dsUser != null && dsUser.getAllRecords().size() > 0) {
					Record recUser = dsUser.getRecord(0);
					UserEmailId = recUser.getParamValueByName("EmailID");
					UserName = recUser.getParamValueByName("Name");

					finalResult.addParam(new Param("UserEmailId", UserEmailId));
				}

			} else {
				finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
			}

			
			
			
			inputMapStatus.put("$filter", "ID eq " + ServiceUtils.filterValue(AppStatusID));

			resultAppStatus = ServiceUtils.invokeService(ServiceConstants.EPORTAL_EVALUATION_DBSERVICES,
					ServiceConstants.EPORTAL_GET_APPSTATUS, inputMapStatus, headersMessage, dcRequest);
			if (resultAppStatus.getParamValueByName("opstatus").equals("0")) {
				Dataset dsAppStatus = resultAppStatus.getDatasetById("app_status");
				if (dsAppStatus != null && dsAppStatus.getAllRecords().size() > 0) {
					Record recAppStatus = dsAppStatus.getRecord(0);
					ApplicationStatus = recAppStatus.getParamValueByName("Status");
				}

			} else {
				finalResult.addParam(new Param("ErrorMessage", "Application Status not found"));
				finalResult.addParam(new Param("ErrorCode", "02"));
			}
			
			// The status ID STATUS005 puts the word APPROVED in the mail, overriding any text the
			// status lookup returned.
			if("STATUS005".equals(AppStatusID))
			{
				ApplicationStatus = "APPROVED";
			}
			


			// *********4. Sending email on submit**********************
			inputMapemail.put("to", UserEmailId);

			inputMapemail.put("subject", "Assessment status remainder");

			// Only the user's name is HTML-escaped; assessmentName, assessmentID and the status
			// text go into the message as given.
			inputMapemail.put("message", "Hi " + ServiceUtils.escapeHtml(UserName) + "," + "<br>Your submitted assessment " + assessmentName
					+ " (" + assessmentID + ")" + " has been reviewed and it has been " + ApplicationStatus
					+ "<br>Regards," + "<br>Team BFS.");

			// The mail uses its own empty header map; an exception from the send reaches the catch
			// below like one from any other step.
			resultEmail = ServiceUtils.invokeService(ServiceConstants.EPORTAL_EMAILADAPTER_SERVICE,
					ServiceConstants.EPORTAL_SEND_EMAIL, inputMapemail, headersemail, dcRequest);

		} catch (Exception error) {
			// Any exception, including one thrown by invokeService, adds code 03 and the exception
			// text after the params already set, for example Sucess=Updated followed by ErrorCode
			// 03.
			LOG.error("Exception in createAssessment" + error);
			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode","03"));

		}

		return finalResult;

	}

}
