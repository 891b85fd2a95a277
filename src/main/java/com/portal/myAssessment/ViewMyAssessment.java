/*
 * Lists a user's assessment applications for one portal tab. It builds a filter from the tab,
 * fetches matching applications through the EvaluationDBServices integration, and then, for each
 * application, looks up the assessment's name and instructions and the evaluator's name. Each
 * application becomes one record in an ApplicationList dataset. Lookup failures add ErrorMessage
 * and ErrorCode params but do not stop the listing. An exception anywhere is logged and returned
 * as ErrorCode 03 with the exception text.
 */
package com.portal.myAssessment;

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

public class ViewMyAssessment implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static {
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");

	}

	private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(ViewMyAssessment.class);

	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		// Starts empty so the caller still gets a Result if getApplication throws; in that case
		// the exception is only logged.
		Result result = new Result();
		try {
			result = getApplication(inputArray, dcRequest, dcResponse);

		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;

	}

	@SuppressWarnings({ "unchecked" })
	public Result getApplication(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {
		Result finalResult = new Result();
		try {
			Result resultApplication, resultAssessment, resultUser;
			resultAssessment = new Result();
			resultApplication = new Result();
			resultUser = new Result();
			HashMap<String, Object> input, headersMessage;
			// The service parameters arrive as the second input element, and UserID and tabClick
			// are read from that map.
			input = (HashMap<String, Object>) inputArray[1];
			headersMessage = new HashMap<>();
			HashMap<String, Object> inputMapAssessment, inputMapUser;
			inputMapAssessment = new HashMap<>();
			inputMapUser = new HashMap<>();
			HashMap<String, Object> inputMap = new HashMap<String, Object>();
			String userID = (String) input.get("UserID");
			String selectedTab = (String) input.get("tabClick");
			
			// The tab chooses the $filter on applications. Current matches the user's rows with
			// status STATUS002 or STATUS003, Mandatory matches all the user's rows, and Completed
			// matches only STATUS005. Any other value leaves $filter unset, and a null tab throws
			// here and ends in ErrorCode 03.
			if(selectedTab.equals("Current")){
				inputMap.put("$filter", "UserID eq " + ServiceUtils.filterValue(userID) + " and " + "ApplicationStatus eq STATUS002" + " or UserID eq " + ServiceUtils.filterValue(userID) +" and ApplicationStatus eq STATUS003");
			}
			if(selectedTab.equals("Mandatory")){
				inputMap.put("$filter", "UserID eq " + ServiceUtils.filterValue(userID));
			}
			if(selectedTab.equals("Completed")){
				inputMap.put("$filter", "UserID eq " + ServiceUtils.filterValue(userID) + " and " + "ApplicationStatus eq STATUS005");
			}
			String AssessmentID, Duration, EvaluatorID, AppID;
			AssessmentID = Duration = EvaluatorID = AppID = null;
			String AssessmentName, AssessmentInstruction, Name, date, AppStatusID, lastUpdate;
			AssessmentName = AssessmentInstruction = Name = date = AppStatusID = lastUpdate = null;
			resultApplication = ServiceUtils.invokeService("EvaluationDBServices", "getApplications", inputMap,
					headersMessage, dcRequest);
			// Only an opstatus of "0" counts as success; any other value records ErrorCode 01 and
			// returns no dataset.
			if (resultApplication.getParamValueByName("opstatus").equals("0")) {
				Dataset finalDataset = new Dataset();
				Dataset ds = resultApplication.getDatasetById("applications");
				// A null or empty applications dataset skips the loop and falls through to return
				// finalResult with neither a dataset nor an error param.
				if (ds != null && ds.getAllRecords().size() > 0) {
					for (int i = 0; i < ds.getAllRecords().size(); i++) {
						Record finalRecord = new Record();
						Record r = ds.getRecord(i);
						// Reset for each application so a failed lookup yields null rather than
						// the previous row's assessment name, instruction or evaluator name.
						AssessmentName = AssessmentInstruction = Name = null;
						AppID = r.getParamValueByName("ID");
						Duration = r.getParamValueByName("Duration");
						AssessmentID = r.getParamValueByName("AssessmentID");
						EvaluatorID = r.getParamValueByName("EvaluatorID");
						// The same filter map is reused on every iteration; put replaces the
						// previous application's ID filter.
						inputMapAssessment.put("$filter", "ID eq " + ServiceUtils.filterValue(AssessmentID));
						AppStatusID = r.getParamValueByName("ApplicationStatus");
						lastUpdate = r.getParamValueByName("UpdatedTs");
						date = r.getParamValueByName("StartDate");
						resultAssessment = ServiceUtils.invokeService("EvaluationDBServices", "getAssessment",
								inputMapAssessment, headersMessage, dcRequest);
						// A failed assessment lookup adds an error pair, but the row is still
						// built with a null name and instruction. When several assessments match,
						// only the first record is used.
						if (resultAssessment.getParamValueByName("opstatus").equals("0")) {
							Dataset dsAssement = resultAssessment.getDatasetById("assessments");
							if (dsAssement != null && dsAssement.getAllRecords().size() > 0) {
								Record recAssessment = dsAssement.getRecord(0);
								AssessmentName = recAssessment.getParamValueByName("AssessmentName");
								AssessmentInstruction= recAssessment.getParamValueByName("AssessmentInstructions");
							}
						} else {
							finalResult.addParam(new Param("ErrorMessage", "AssessmentID not found"));
							finalResult.addParam(new Param("ErrorCode", "02"));
						}

						// The evaluator's name comes from getUserDetails matched on EvaluatorID; a
						// failure adds ErrorCode 03 params and leaves Name null.
						inputMapUser.put("$filter", "ID eq " + ServiceUtils.filterValue(EvaluatorID));
						resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser,
								headersMessage, dcRequest);
						if (resultUser.getParamValueByName("opstatus").equals("0")) {
							Dataset dsUser = resultUser.getDatasetById("user");
							if (dsUser != null && dsUser.getAllRecords().size() > 0) {
								Record recUser = dsUser.getRecord(0);
								Name = recUser.getParamValueByName("Name");

							}
						} else {
							finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
							finalResult.addParam(new Param("ErrorCode", "03"));
						}
						// Each application's own fields are combined with the looked-up assessment
						// and evaluator values into one record.
						finalRecord.addParam("AssessmentName", AssessmentName);
						finalRecord.addParam("Duration", Duration);
						finalRecord.addParam("Name", Name);
						finalRecord.addParam("AppStatus", AppStatusID);
						finalRecord.addParam("date", date);
						finalRecord.addParam("lastUpdate", lastUpdate);
						finalRecord.addParam("AssessmentID", AssessmentID);
						finalRecord.addParam("AssessmentInstruction", AssessmentInstruction);
						finalRecord.addParam("ApplicationID", AppID);
						finalDataset.setId("ApplicationList");
						finalDataset.addRecord(finalRecord);

					}

					// Returning here skips the ErrorCode 01 branch, although per-row lookup errors
					// may already be in finalResult.
					finalResult.addDataset(finalDataset);
					return finalResult;
				}
			} else {
				finalResult.addParam(new Param("ErrorMessage", "ApplicationId not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
			}
		} catch (Exception error) {
			LOG.error("Exception in createAssessment" + error);
			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode", "03"));
		}

		return finalResult;
	}
}
