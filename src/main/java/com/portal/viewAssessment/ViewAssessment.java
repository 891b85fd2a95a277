/*
 * Builds a combined list of assessment assignments by calling EvaluationDBServices. It first
 * fetches the assessment-role rows, then for each row looks up the assessment by its ID and the
 * role by its ID. The fields are merged into one record per row in an "Assessments" dataset.
 * invoke delegates to getAssessment, and each row costs two further service calls, so N rows mean
 * 2N+1 calls in sequence.
 */
package com.portal.viewAssessment;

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

public class ViewAssessment implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
    static {
        ERROR_CODE.put("01", "Error while getting application record");
        ERROR_CODE.put("02", "Error while getting data from updating record");
    }
    private static final Logger LOG = Logger.getLogger(ViewAssessment.class);
    
    
	/**
	 * Exceptions that escape getAssessment are only logged, and the caller then gets an empty
	 * Result rather than a thrown error.
	 */
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result=getAssessment(inputArray,dcRequest,dcResponse);
		} catch (Exception e) {
			LOG.error("invoke "+e);
		}
		return result;
	}
	public Result getAssessment(Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception {

		Result finalResult = new Result();
		
		try {
			  
			    Result resultAssessmentroles=new Result();
			    Result resultRoles=new Result();
			    Result resultAssessment=new Result();
			    // inputMap and headersMessage stay empty, so the role listing is requested with no
			    // filter and no extra headers.
			    HashMap<String, Object> inputMap = new HashMap<String, Object>();
			    HashMap<String, Object> headersMessage = new HashMap<>();
			    HashMap<String, Object> inputMapAssessment = new HashMap<String, Object>();
			    HashMap<String, Object> inputMapRole = new HashMap<String, Object>();

			   String AssessmentID=null;
			   String Duration=null;
			   String AssessmentName=null;
			   String AssessmentInsrt=null;
			   String roleID=null;
			   String roleName=null;
			   String AssessmentType=null;		
			   
			   
			   
			   resultAssessmentroles=ServiceUtils.invokeService("EvaluationDBServices", "getAssessmentuserroles", inputMap, headersMessage, dcRequest);
			   // An opstatus of "0" marks success; any other value adds ErrorCode 01 and yields no
			   // dataset. A successful call with a missing or empty dataset falls through and
			   // returns a Result with no params at all.
			   if(resultAssessmentroles.getParamValueByName("opstatus").equals("0")) {
					
					Dataset finalDataset=new Dataset();
					Dataset ds = resultAssessmentroles.getDatasetById("assessmentuserroles");
					if(ds!=null && ds.getAllRecords().size()>0) {
					for(int i =0;i<ds.getAllRecords().size();i++) {
						Record finalRecord=new Record();
						 Record r = ds.getRecord(i);
						 // These values are cleared for each row so that a failed or empty lookup
						 // leaves them null instead of carrying over the previous row's values;
						 // Duration, RoleID and AssessmentID are simply overwritten.
						 AssessmentName = AssessmentInsrt = AssessmentType = roleName = null;
						 roleID=r.getParamValueByName("RoleID");
						 Duration=r.getParamValueByName("Duration");
						 AssessmentID=r.getParamValueByName("AssessmentID");
						
						
						 // The same input maps are reused for every row, and each put replaces the
						 // previous row's "$filter". The filter reads "ID eq " followed by
						 // filterValue's rendering of the ID.
						 inputMapAssessment.put("$filter", "ID eq " + ServiceUtils.filterValue(AssessmentID));
						 resultAssessment=ServiceUtils.invokeService("EvaluationDBServices", "getAssessment", inputMapAssessment, headersMessage, dcRequest);
						 if(resultAssessment.getParamValueByName("opstatus").equals("0")) {
							 
							 Dataset dsAssement=resultAssessment.getDatasetById("assessments");
							 if(dsAssement!=null && dsAssement.getAllRecords().size()>0) {
								 // Only the first matching assessment record is read.
								 Record recAssessment=dsAssement.getRecord(0);
								 AssessmentInsrt=recAssessment.getParamValueByName("AssessmentInstructions");
								 AssessmentName=recAssessment.getParamValueByName("AssessmentName");
								 AssessmentType=recAssessment.getParamValueByName("AssessmentType");
								 }
						 }else {
								// A failed assessment lookup records an error param but does not
								// stop the loop. That row is still added with null assessment
								// fields, and each failing row adds another pair of params.
								finalResult.addParam(new Param("ErrorMessage", "AssessmentID not found"));
								finalResult.addParam(new Param("ErrorCode", "02"));
						 }
						 
						 inputMapRole.put("$filter", "ID eq " + ServiceUtils.filterValue(roleID));
						 resultRoles=ServiceUtils.invokeService("EvaluationDBServices", "getUserroles", inputMapRole, headersMessage, dcRequest);
						 if(resultRoles.getParamValueByName("opstatus").equals("0")) {
							 Dataset dsRoles=resultRoles.getDatasetById("userroles");
							 if(dsRoles!=null && dsRoles.getAllRecords().size()>0) {
								 Record recRoles=dsRoles.getRecord(0);
								 roleName=recRoles.getParamValueByName("RoleName");
							 }
						 }else {
								// A failed role lookup uses ErrorCode 03, the same code the
								// exception handler uses, and the row keeps a null Role.
								finalResult.addParam(new Param("ErrorMessage", "RoleID not found"));
								finalResult.addParam(new Param("ErrorCode", "03"));
						 }
					
						finalRecord.addParam("AssessmentID",AssessmentID);
						finalRecord.addParam("AssessmentName",AssessmentName);
						finalRecord.addParam("Duration",Duration);
						finalRecord.addParam("RoleID",roleID);
						finalRecord.addParam("Role",roleName);
						finalRecord.addParam("AssessmentInstruction",AssessmentInsrt);
						finalRecord.addParam("AssessmentType",AssessmentType);
						finalDataset.setId("Assessments");
						finalDataset.addRecord(finalRecord);
						
					}
					 // The dataset is attached only after every row is processed, and the early
					 // return skips the common return below.
					 finalResult.addDataset(finalDataset);
					 return finalResult;
				  } 
			   }else {
			                 finalResult.addParam(new Param("ErrorMessage", "Assessments not found"));
			                 finalResult.addParam(new Param("ErrorCode", "01"));
				 }
		} catch (Exception error) {
			// Any exception, including one from a service call or a null opstatus, is reported as
			// ErrorCode 03 with the exception text. Params added before the failure stay in the
			// result.
			LOG.error("Exception in createAssessment"+error);
			finalResult.addParam(new Param("ErrorMessage", error.toString()));
            finalResult.addParam(new Param("ErrorCode", "03"));
		
		}
		return finalResult;
	}
}
