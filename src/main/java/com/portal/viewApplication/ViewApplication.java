/*
 * Builds a list of applications with readable assessment, role, status and applicant details.
 * getApplication filters applications by AppID or EvaluatorID from the request map. For every
 * returned application it runs four more lookups (assessment, role, status, user) keyed by that
 * record's IDs, and merges the answers into one record of a dataset named "ApplicationList".
 * Lookup failures add ErrorMessage and ErrorCode params but do not drop the record; names that
 * could not be resolved are added as null.
 */
package com.portal.viewApplication;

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

public class ViewApplication implements JavaService2 {
	private static HashMap<String, String> ERROR_CODE = new HashMap<>();
	static {
        // ERROR CODE for ViewApplicationDetails
		ERROR_CODE.put("01", "Error while getting application record");
        ERROR_CODE.put("02", "Error while getting data from updating record");
    }
	private static final Logger LOG = Logger.getLogger(ViewApplication.class);
@Override
public Object invoke(String methodName, Object[] inputArray, DataControllerRequest dcRequest,
		DataControllerResponse dcResponse) throws Exception {
	Result result = new Result();
	try {
		// Exceptions leaving getApplication are only logged, and the caller then gets an empty
		// Result.
		result = getApplication(inputArray, dcRequest, dcResponse);
	} catch (Exception e) {
		LOG.error("invoke " + e);
	}
	return result;
}
	
	public Result getApplication (Object[] inputArray,  DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception{
		Result finalResult = new Result();
		try {
			Result resultRoles = new Result();
			Result resultAssessment = new Result();
			Result resultApplication = new Result();
			Result resultUser = new Result();
			Result resultAppStatus = new Result();
			HashMap<String, Object> inputMap = new HashMap<>();
			HashMap<String, Object> headersMessage = new HashMap<>();
			HashMap<String, Object> inputMapAssessment = new HashMap<>();
			HashMap<String, Object> inputMapRole = new HashMap<>();
			HashMap<String, Object> inputMapUser = new HashMap<>();
			HashMap<String, Object> inputMapStatus = new HashMap<>();
			HashMap<String, Object> inputMapEvalID = (HashMap<String, Object>) inputArray[1];
			String AppID = (String) inputMapEvalID.get("AppID");
			String EvaluatorID = (String) inputMapEvalID.get("EvaluatorID");

			
			// Both filters exclude rows whose RoleID is PROSPECTIVE_CANDIDATE.
			if(AppID!=null) {
				inputMap.put("$filter", "ID eq "+ ServiceUtils.filterValue(AppID)+ " and RoleID ne PROSPECTIVE_CANDIDATE");				
			}
			// When both IDs are given, this put replaces the AppID filter, so EvaluatorID wins.
			// With neither ID, inputMap carries no $filter at all.
			if(EvaluatorID!=null) {
				inputMap.put("$filter", "EvaluatorID eq "+ ServiceUtils.filterValue(EvaluatorID)+ " and RoleID ne PROSPECTIVE_CANDIDATE");				
			}
			// These holders are declared once and reused across loop iterations rather than per
			// record.
			String AssessmentID = null;
			String Duration = null;
			String AssessmentInstruction = null;
			String ApplicationID = null;
			String AssessmentName = null;
			String roleID = null;
			String roleName = null;
			String userID = null;
			String Name = null;
			String AppStatusID = null;
			String ApplicationStatus = null;
			String initiatedDate = null;
			String startDate = null;
			String updatedTs = null;
			
			resultApplication = ServiceUtils.invokeService("EvaluationDBServices", "getApplications", inputMap,
					headersMessage, dcRequest);
			if (resultApplication.getParamValueByName("opstatus").equals("0")) {
				
				Dataset finalDataset = new Dataset();
				Dataset ds = resultApplication.getDatasetById("applications");
				// If the dataset is missing or empty, no dataset is added and control falls
				// through to return a Result with no params or datasets.
				if (ds != null && ds.getAllRecords().size() > 0) {
					for(int i  = 0 ; i< ds.getAllRecords().size(); i++) {
						Record finalRecord = new Record();
					Record r = ds.getRecord(i);					
					 // Looked-up names are cleared at the start of each record, so a failed or
					 // empty lookup yields null instead of the previous record's value. The ID
					 // fields need no reset because each is reassigned from the record just below.
					 AssessmentName = AssessmentInstruction = roleName = ApplicationStatus = Name = null;
					 roleID = r.getParamValueByName("RoleID");
					 Duration = r.getParamValueByName("Duration");
					 AssessmentID = r.getParamValueByName("AssessmentID");
					 ApplicationID = r.getParamValueByName("ID");
					 userID = r.getParamValueByName("UserID");
					 AppStatusID = r.getParamValueByName("ApplicationStatus");
					 initiatedDate= r.getParamValueByName("CreatedTs");
					 startDate = r.getParamValueByName("StartDate");
					 updatedTs = r.getParamValueByName("UpdatedTs");
					 
					 
					 
					 	// Each lookup reuses one input map, and put replaces the previous
					 	// iteration's $filter, so every call sees only this record's ID. Each
					 	// lookup takes only the first matching row.
					 	inputMapAssessment.put("$filter", "ID eq "+ServiceUtils.filterValue(AssessmentID));
						resultAssessment = ServiceUtils.invokeService("EvaluationDBServices", "getAssessment", inputMapAssessment,
								headersMessage, dcRequest);
						if (resultAssessment.getParamValueByName("opstatus").equals("0")) {
							Dataset dsAssement = resultAssessment.getDatasetById("assessments");
							if (dsAssement != null && dsAssement.getAllRecords().size() > 0) {
								Record recAssessment = dsAssement.getRecord(0);
								AssessmentName = recAssessment.getParamValueByName("AssessmentName");
								AssessmentInstruction = recAssessment.getParamValueByName("AssessmentInstructions");
							}
						}else {
							// Error params go on the top-level Result, not the record, and repeat
							// once per failing record. Codes overlap: "02" also marks the status
							// lookup, and "03" marks the role and user lookups as well as
							// exceptions.
							finalResult.addParam(new Param("ErrorMessage","AssessmentID not found"));
							finalResult.addParam(new Param("ErrorCode","02"));
						}
						
						inputMapRole.put("$filter", "ID eq "+ServiceUtils.filterValue(roleID));
						resultRoles = ServiceUtils.invokeService("EvaluationDBServices", "getUserroles", inputMapRole,
								headersMessage, dcRequest);
						if (resultRoles.getParamValueByName("opstatus").equals("0")) {
							Dataset dsRoles = resultRoles.getDatasetById("userroles");
							if (dsRoles != null && dsRoles.getAllRecords().size() > 0) {
								Record recRoles = dsRoles.getRecord(0);
								roleName = recRoles.getParamValueByName("RoleName");
							}
						}else {
							finalResult.addParam(new Param("ErrorMessage","RoleID not found"));
							finalResult.addParam(new Param("ErrorCode","03"));
						}
						
						inputMapStatus.put("$filter", "ID eq "+ServiceUtils.filterValue(AppStatusID));
						resultAppStatus = ServiceUtils.invokeService("EvaluationDBServices", "getAppStatus", inputMapStatus,
								headersMessage, dcRequest);
						if (resultAppStatus.getParamValueByName("opstatus").equals("0")) {
							Dataset dsAppStatus = resultAppStatus.getDatasetById("app_status");
							if (dsAppStatus != null && dsAppStatus.getAllRecords().size() > 0) {
								Record recAppStatus = dsAppStatus.getRecord(0);
								ApplicationStatus = recAppStatus.getParamValueByName("Status");
							}
						}else {
							finalResult.addParam(new Param("ErrorMessage","Application Status not found"));
							finalResult.addParam(new Param("ErrorCode","02"));
						}
						
						inputMapUser.put("$filter", "ID eq "+ ServiceUtils.filterValue(userID));
						resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMapUser,
								headersMessage, dcRequest);
						if (resultUser.getParamValueByName("opstatus").equals("0")) {
							Dataset dsUser = resultUser.getDatasetById("user");
							if (dsUser != null && dsUser.getAllRecords().size() > 0) {
								Record recUser = dsUser.getRecord(0);
								Name = recUser.getParamValueByName("Name");
							}
						}else {
							finalResult.addParam(new Param("ErrorMessage","UserID not found"));
							finalResult.addParam(new Param("ErrorCode","03"));
						}
						
						
						// Some output keys differ from the source names: RoleName becomes Role,
						// AssessmentInstructions becomes AssessmentInstruction, and the
						// application's ID becomes ApplicationID.
						finalRecord.addParam("AssessmentID",AssessmentID);
						finalRecord.addParam("AssessmentName",AssessmentName);
						finalRecord.addParam("Duration",Duration);
						finalRecord.addParam("RoleID",roleID);
						finalRecord.addParam("Role",roleName);
						finalRecord.addParam("Name",Name);
						finalRecord.addParam("AppStatusID",AppStatusID);
						finalRecord.addParam("ApplicationStatus", ApplicationStatus);
						finalRecord.addParam("ApplicationID",ApplicationID);
						finalRecord.addParam("AssessmentInstruction",AssessmentInstruction);
						finalRecord.addParam("StartDate",startDate);
						finalRecord.addParam("CreatedTs",initiatedDate);
						finalRecord.addParam("UpdatedTs",updatedTs);
						finalRecord.addParam("UserID",userID);
						finalDataset.setId("ApplicationList");
						finalDataset.addRecord(finalRecord);
					}

					// The dataset is added and returned only when at least one application record
					// existed; error params from the lookups stay alongside it.
					finalResult.addDataset(finalDataset);
					return finalResult;
				}
				
			}else {
				// Reached when getApplications reports an opstatus other than "0".
				finalResult.addParam(new Param("ErrorMessage","ApplicationId not found"));
				finalResult.addParam(new Param("ErrorCode","01"));
			}
		} catch (Exception error) {
					// Any exception, including a ClassCastException from reading inputArray[1], is
					// reported as code "03" with its text.
					LOG.error("Exception in createAssessment" + error);
					finalResult.addParam(new Param("ErrorMessage",error.toString()));
                    finalResult.addParam(new Param("ErrorCode","03"));
				}
		
		return finalResult;
	}
}
