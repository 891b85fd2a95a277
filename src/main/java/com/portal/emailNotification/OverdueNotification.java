package com.portal.emailNotification;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.common.utils.ServiceUtils;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Sends a reminder for each application in STATUS002 whose due date, StartDate plus Duration days,
 * is exactly two days after today.
 */
public class OverdueNotification implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	private static final Logger LOG = Logger.getLogger(OverdueNotification.class);
	static {
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");
		
	}

	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = checkNotification(inputArray, dcRequest, dcResponse);
		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}
	
	public Result checkNotification(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse) throws MiddlewareException, Exception 
	{
	
	String UserEmailId=null;
	String assessmentName=null;
	String UserName=null;
	Result finalResult=new Result();
	try {
		Result resultOverdue=new Result();
		Result resultEmail=new Result();
		Result resultUser=new Result();
		Result resultAssessment=new Result();
		HashMap<String, Object> inputMapOverdue = new HashMap<>();
		HashMap<String, Object>  headersMessage = new HashMap<String, Object>();
		HashMap<String, Object> inputMapemail = new HashMap<>();
		HashMap<String, Object> inputMapUser = new HashMap<>();
		HashMap<String, Object> inputMapAssessment = new HashMap<>();
		// Only the status is filtered by the query; the due-date check happens per record in the
		// loop.
		inputMapOverdue.put("$filter", "ApplicationStatus eq STATUS002");
		resultOverdue = ServiceUtils.invokeService("EvaluationDBServices", "getApplications", inputMapOverdue, headersMessage,dcRequest);
		if (resultOverdue.getParamValueByName("opstatus").equals("0")) {
			Dataset ds = resultOverdue.getDatasetById("applications");
			if ((ds != null) && (ds.getAllRecords().size() > 0)) {
				for (int i=0;i<ds.getAllRecords().size();i++)
				{
					Record r=ds.getRecord(i);
					String Duration=r.getParamValueByName("Duration");
					String startDate=r.getParamValueByName("StartDate");
					String userID=r.getParamValueByName("UserID");
					String assessmentID=r.getParamValueByName("AssessmentID");
					// Records missing either Duration or StartDate are skipped.
					if (Duration == null || startDate == null) continue;
					// Duration must be a whole number of days. Any other text throws, and the
					// whole run ends with code "03".
					int Durationday=Integer.parseInt(Duration);
					LocalDate today = LocalDate.now();
					// StartDate is read as YYYY?MM?DD from characters 0-3, 5-6 and 8-9. For
					// example, a start on day D with Duration 10 gives a due date of D+10, so the
					// reminder goes out on day D+8.
					LocalDate endDate = LocalDate.of(Integer.parseInt(startDate.substring(0, 4)),Integer.parseInt(startDate.substring(5, 7)),Integer.parseInt(startDate.substring(8,10))).plusDays(Durationday);
					// total number of days left until the due date
					int days=(int) ChronoUnit.DAYS.between(today, endDate);
					// Past-due applications give a negative count and get no email. An exact match
					// means a missed run day sends no reminder, and repeated runs on that day send
					// duplicates.
					if (days==2)
					{	
						// Reset for each record so that a failed lookup cannot reuse the email,
						// name or assessment of the previous record.
						UserEmailId = UserName = assessmentName = null;
						inputMapUser.put("$filter", "ID eq "+ServiceUtils.filterValue(userID));
						resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser, headersMessage,dcRequest);
						if (resultUser.getParamValueByName("opstatus").equals("0")) {
							Dataset dsUser = resultUser.getDatasetById("user");
							if ((dsUser != null) && (dsUser.getAllRecords().size() > 0)) {
								Record recUser = dsUser.getRecord(0);
								 UserEmailId = recUser.getParamValueByName("EmailID");
								 UserName = recUser.getParamValueByName("Name");
								finalResult.addParam(new Param("UserEmailId", UserEmailId));
								
							}
						}
						else
						{
							// A failed lookup only records an error; the email below is still
							// attempted with the reset values.
							finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
							finalResult.addParam(new Param("ErrorCode", "01"));		
						}
						
						inputMapAssessment.put("$filter", "ID eq "+ServiceUtils.filterValue(assessmentID));
						resultAssessment = ServiceUtils.invokeService("EvaluationDBServices", "getAssessment", inputMapAssessment, headersMessage,dcRequest);
						if (resultAssessment.getParamValueByName("opstatus").equals("0")) {
							Dataset dsAssessment = resultAssessment.getDatasetById("assessments");
							if ((dsAssessment != null) && (dsAssessment.getAllRecords().size() > 0)) {
								Record recUser = dsAssessment.getRecord(0);
								assessmentName = recUser.getParamValueByName("AssessmentName");
								finalResult.addParam(new Param("AssessmentName", assessmentName));
								
							}
						}
						else
						{
							finalResult.addParam(new Param("ErrorMessage", "AssessmentID not found"));
							finalResult.addParam(new Param("ErrorCode", "01"));		
						}
						
						inputMapemail.put("to", UserEmailId);
						inputMapemail.put("subject", "Overdue remainder");
						inputMapemail.put("message", "Hi "+ServiceUtils.escapeHtml(UserName)+",<br>The due date for your mapped assessment "+ assessmentName+"("+assessmentID+") "+" will be due in two days.Kindly complete the assessment before the due date.<br>Regards,<br>Team BFS.");
							resultEmail = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputMapemail, headersMessage, dcRequest);
					}
					
				}
				// Reached only when the dataset has records. An empty or missing dataset falls
				// through and returns a result with no params.
				return finalResult;
			}
				
				
		}
		else 
		{
			// A non-zero opstatus on the applications query is reported as code "01".
			String ErrorMessage = ERROR_CODE.get("01");
			finalResult.addParam(new Param("ErrorMessage", ErrorMessage));
			finalResult.addParam(new Param("ErrorCode", "01"));
		}
	
	}
	catch (Exception error) {
		LOG.error("Exception in getOverdue" + error);
		finalResult.addParam(new Param("ErrorMessage", error.toString()));
		finalResult.addParam(new Param("ErrorCode", "03"));

	}
	return finalResult;
	}
}
