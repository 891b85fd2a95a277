/*
 * Marks an assessment as submitted and then notifies its evaluator by email. The request map in
 * the second input slot supplies the application, applicant and assessment fields. submit first
 * updates the application's status and comments, and only if that succeeds does it look up the
 * application's EvaluatorID, then that user's email address and name, and finally call the email
 * service. Results accumulate as params on one Result, so a later lookup failure adds its error
 * after the "Sucess" param rather than replacing it.
 */
package com.portal.submitAssessment;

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

public class SubmitAssessment implements JavaService2 {
	/**
	 * Static lookup from error code to message, filled once at class load; submit reads it only
	 * when the update step fails, with code "02".
	 */
	private static HashMap<String, String> ERROR_CODE = new HashMap<>();
	static {
        // ERROR CODE for SubmitAssessment
		ERROR_CODE.put("01", "Error while getting application record");
        ERROR_CODE.put("02", "Error while getting data from updating record");
    }
	private static final Logger LOG = Logger.getLogger(SubmitAssessment.class);
@Override
public Object invoke(String methodName, Object[] inputArray, DataControllerRequest dcRequest,
		DataControllerResponse dcResponse) throws Exception {
	Result result = new Result();
	try {
		// Any exception escaping submit is only logged, and the caller then receives the empty
		// Result created above.
		result = submit(inputArray, dcRequest, dcResponse);
	} catch (Exception e) {
		LOG.error("invoke " + e);
	}
	return result;
}
	
	public Result submit (Object[] inputArray,  DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception{
		Result finalResult = new Result();
		try {
			Result resultUpdate = new Result();
			Result resultEmail = new Result();
			Result resultUser = new Result();
			Result resultApplication = new Result();
			// Index 1 is cast straight to a map; any other type there throws ClassCastException,
			// which is caught below as code "03".
			HashMap<String, Object> inputMapsubmit = (HashMap<String, Object>) inputArray[1];
			HashMap<String, Object> headersMessage = new HashMap<>();
			HashMap<String, Object> headersemail = new HashMap<>();
			HashMap<String, Object> inputMapemail = new HashMap<>();
			HashMap<String, Object> inputMapUpdate = new HashMap<>();
			HashMap<String, Object> inputMapUser = new HashMap<>();
			HashMap<String, Object> inputMapApplication = new HashMap<>();
			String applicationID = (String) inputMapsubmit.get("applicationID");
			String userName = (String) inputMapsubmit.get("Name");
			String assessmentID = (String) inputMapsubmit.get("assessmentID");
			String assessmentName = (String) inputMapsubmit.get("assessmentName");
			String ApplicantComments = (String) inputMapsubmit.get("ApplicantComments");
			String EvaluatorEmailId = null;
			String EvaluatorName = null;
			String evaluatorID = null;
			
			// To Update Application
			inputMapUpdate.put("ID", applicationID);
			inputMapUpdate.put("ApplicationStatus", "STATUS004");
			inputMapUpdate.put("ApplicantComments", ApplicantComments);
			resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication",
					inputMapUpdate, headersMessage, dcRequest); 
			// Any opstatus other than "0" stops the flow before the lookups and the email, and the
			// Result holds only the "02" error params.
			if (!resultUpdate.getParamValueByName("opstatus").equals("0")) {
				finalResult.addParam(new Param("ErrorMessage", ERROR_CODE.get("02")));
				finalResult.addParam(new Param("ErrorCode", "02"));
				return finalResult;
			}
			finalResult.addParam(new Param("Sucess", "Updated"));
			
			
			
				// To send an email to the concerned evaluator after submission of the assessment	
				inputMapApplication.put("$filter", "ID eq " + ServiceUtils.filterValue(applicationID));
				// The filter "ID eq <value>" selects the application just updated. Only the first
				// returned record's EvaluatorID is used, and evaluatorID stays null when the
				// dataset is missing or empty.
				resultApplication = ServiceUtils.invokeService("EvaluationDBServices", "getApplications", inputMapApplication,
						headersMessage, dcRequest);
				if (resultApplication.getParamValueByName("opstatus").equals("0")) {

					Dataset ds = resultApplication.getDatasetById("applications");
					if (ds != null && ds.getAllRecords().size() > 0) {
						Record r = ds.getRecord(0);
						evaluatorID = r.getParamValueByName("EvaluatorID");
						finalResult.addParam(new Param("evaluatorID",evaluatorID));
					}
				} else {
					// A failed lookup adds code "01" but does not stop the method; the user lookup
					// and the email still run with evaluatorID as it stands.
					finalResult.addParam(new Param("ErrorMessage","ApplicationID not found"));
					finalResult.addParam(new Param("ErrorCode","01"));
				}
				
				// evaluatorID from the previous step feeds this filter, so the two lookups must
				// stay in this order.
				inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(evaluatorID));
				resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser,
						headersMessage, dcRequest);
				if (resultUser.getParamValueByName("opstatus").equals("0")) {

					Dataset ds = resultUser.getDatasetById("user");
					if (ds != null && ds.getAllRecords().size() > 0) {
						Record r = ds.getRecord(0);
						EvaluatorEmailId = r.getParamValueByName("EmailID");
						EvaluatorName = r.getParamValueByName("Name");
					}
				} else {
					finalResult.addParam(new Param("ErrorMessage","EvaluatorID not found"));
					finalResult.addParam(new Param("ErrorCode","01"));
				}
				
				// EvaluatorEmailId and EvaluatorName are still null here if the user lookup
				// returned no record.
				inputMapemail.put("to", EvaluatorEmailId);
				inputMapemail.put("subject","Assignment Submitted");
				// The evaluator and applicant names pass through escapeHtml because the body is
				// HTML with <br> breaks; the assessment name and ID are inserted as received.
				inputMapemail.put("message","Hi "+ ServiceUtils.escapeHtml(EvaluatorName)+","+"<br>"+ ServiceUtils.escapeHtml(userName) +" has submitted his assessment "+ assessmentName  +"("+assessmentID+").<br> Kindly "
						+ "review the assessment.\r\n"+"<br>"+"Regards,<br>"+"Team BFS.");
				// The returned Result carries no params from this call.
				resultEmail = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputMapemail,
						headersemail, dcRequest); 
			} catch (Exception error) {
				// Any exception in the steps above is reported as code "03" with the exception
				// text, alongside whatever params were already added.
				LOG.error("Exception in createAssessment" + error);
				finalResult.addParam(new Param("ErrorMessage",error.toString()));
				finalResult.addParam(new Param("ErrorCode","03"));
			}
		
		return finalResult;
	}
}
