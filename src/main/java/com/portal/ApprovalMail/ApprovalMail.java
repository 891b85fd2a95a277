/*
 * Handles a recruiter's decision on a candidate's resume, with the candidate ID, the decision
 * Status and the approver read from the second input argument. It first looks up the candidate
 * record, then branches on Status. On SELECTEDFORROUND1 it advances the candidate's status and
 * creates a login for them. It then mails the candidate their credentials and sends a reminder
 * mail to every user whose role holds the CANDIDATE_CREATE permission. On REJECTED it deactivates
 * the candidate and mails them a rejection. Results and failures are reported as
 * ErrorMessage/ErrorCode or Status params on the returned Result.
 */
package com.portal.ApprovalMail;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.Encryption.Encryption;
import com.portal.common.utils.GenerateString;
import com.portal.common.utils.ServiceUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ApprovalMail implements JavaService2{
	/**
	 * Only the "02" entry is read, for a failed candidate update; the other error messages are
	 * written inline where they are added.
	 */
	private static HashMap<String, String> ERROR_CODE;
	private static final Logger LOG;
	static {
		ERROR_CODE = new HashMap<>();
		ERROR_CODE.put("01",  "Error while getting application record");
		ERROR_CODE.put("02",  "Error while getting data from updating record");
		LOG  = Logger.getLogger(ApprovalMail.class);
	}
	/**
	 * Delegates to approveResume; an exception that escapes it is logged and the empty Result
	 * created here is returned instead of being thrown.
	 */
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = approveResume(inputArray, dcRequest, dcResponse);
		}catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}
	
	/**
	 * Expects inputArray[1] to be a map with ID, Status and ResumeApprover. Each service call goes
	 * through ServiceUtils.invokeService, and its success is judged by an opstatus param equal to
	 * "0".
	 */
	public Result approveResume(Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception {
		String  EmailID = null, ID=null,Name =null,Status =null,Password =null,resumeApprover = null,RoleID = null, RecuriterEmailID=null,RecuriterName=null,JobCategory =null;
		Result finalResult = new Result();
		
		try {
				Result resultUpdate = new Result();
		       Result resultCandidateUser = new Result();
		       Result resultRolePerms = new Result();
		       Result resultRecuriter = new Result();

		       HashMap<String, Object> inputMaplogin = (HashMap) inputArray[1];
		       Result resultEmailID = new Result();
		       Result resultID = new Result();
		       HashMap<String, Object> inputCreateUser = new HashMap<>();
		       HashMap<String, Object> headersCreateUser = new HashMap<>();
		       HashMap<String, Object> headersMessage = new HashMap<>();
		       HashMap<String, Object> headersemail = new HashMap<>();
		       HashMap<String, Object> inputmail = new HashMap<>();
		       HashMap<String, Object> inputMapCandidate = new HashMap<>();
		       HashMap<String, Object> inputMapUpdateCandidate = new HashMap<>();
		       HashMap<String, Object> inputMapGetRoles = new HashMap<>();
		       HashMap<String, Object> inputMapRecuriter = new HashMap<>();
		       HashMap<String, Object> headersUpdate = new HashMap<>();

		   	ID=(String) inputMaplogin.get("ID");
	       	Status=(String) inputMaplogin.get("Status");
	     	resumeApprover=(String) inputMaplogin.get("ResumeApprover");
            inputMapCandidate.put("$filter", "ID eq " + ServiceUtils.filterValue(ID));
        
            // A password is generated and encrypted for every request, even when the lookup fails
            // or the resume is rejected. The plaintext is kept for the candidate's email, and only
            // the encrypted form is sent to the services.
            Password = GenerateString.generateRandomString();
            String encrptPassword = Encryption.encrypt(Password, "ENCRYPTION_KEY_PLACEHOLDER");
            inputMapCandidate.put("Password", encrptPassword);
           
            resultID = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoGet",inputMapCandidate, headersMessage, dcRequest);
            // A non-zero opstatus skips all branches and ends in the Status FAILURE / ErrorCode 02
            // response at the end.
            if (resultID.getParamValueByName("opstatus").equals("0")) {
   			    Dataset ds = resultID.getDatasetById("candidateinfo");
				// Only the first matching candidate record is used.
				if(ds!= null && ds.getAllRecords().size() > 0) {
				    Record recUser =ds.getRecord(0);
					Name = recUser.getParamValueByName("CandidateName");
	                EmailID = recUser.getParamValueByName("EmailID");
	                // ID is replaced by the value stored in the record, and that value is what the
	                // update calls below use.
	                ID = recUser.getParamValueByName("ID");
	                JobCategory = recUser.getParamValueByName("JobCategory");

				}
				// EmailID stays null when no record came back or the record had no EmailID, so
				// both cases report "ID not found".
				if(EmailID == null) {
					finalResult.addParam(new Param("ErrorMessage", "ID not found"));
					finalResult.addParam(new Param("ErrorCode", "01"));
					return finalResult;
				}
				// A null Status throws here and is reported by the catch below as code 03. A
				// Status that is neither of the two handled values returns an empty Result.
				if(Status.equals("SELECTEDFORROUND1")) {
	              
					inputMapUpdateCandidate.put("ID", ID);
			        inputMapUpdateCandidate.put("Status", "STATUS007");
			        inputMapUpdateCandidate.put("ResumeApprover", resumeApprover);

						// The status update must succeed before any account or mail is created; on
						// failure the method returns with code 02 and nothing else happens.
						resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoUpdate", inputMapUpdateCandidate, headersUpdate, dcRequest); 
						if(!resultUpdate.getParamValueByName("opstatus").equals("0")) {
							finalResult.addParam(new Param("ErrorMessage", ERROR_CODE.get("02")));
							finalResult.addParam(new Param("ErrorCode", "02"));
							return finalResult;
						}
				        inputCreateUser.put("Name", Name);
		                inputCreateUser.put("EmailID", EmailID);
		                inputCreateUser.put("Password", encrptPassword);
		                inputCreateUser.put("RoleID", "PROSPECTIVE_CANDIDATE");

						
						// The createUser result is not inspected, so the credentials mail below is
						// sent whether or not the account was created.
						resultCandidateUser = ServiceUtils.invokeService("EvaluationDBServices", "createUser", inputCreateUser, headersCreateUser, dcRequest); 
		                // inputmail is reused for every mail in this method; each later put of to,
		                // subject and message replaces the previous values.
		                inputmail.put("to", EmailID);
		   				inputmail.put("subject", "Resume Approved by Acme Careers!");
		   				inputmail.put("message",  "Hi "+ServiceUtils.escapeHtml(Name)+",<br><br>"
		   						+ "Your resume has been shortlisted.<br><br>"
		   						+ "Please find your credentials below.<br><br>"
		   						+ "Username:&nbsp" +EmailID+ "<br>"
		   						+ "Password:&nbsp" +Password+ "<br><br>"
		   						+ "Regards,<br><br>"
		   						+ "Team Acme."
		   						);
		   				resultEmailID = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputmail, headersemail, dcRequest);
		                // Looks up the roles that hold the CANDIDATE_CREATE permission; the users
		                // in those roles are the recipients of the reminder mails.
		                inputMapGetRoles.put("$filter", "PermissionID eq CANDIDATE_CREATE");
						resultRolePerms = ServiceUtils.invokeService("EvaluationDBServices", "getRolepermissions",inputMapGetRoles, headersMessage, dcRequest);
						if (resultRolePerms.getParamValueByName("opstatus").equals("0")) {
				   			    Dataset dsRole = resultRolePerms.getDatasetById("rolepermissions");
								if(dsRole!= null && dsRole.getAllRecords().size() > 0) {
									// For each role, a RoleID param is added and the role's users
									// are fetched. The shared $filter entry is overwritten on each
									// pass.
									for (int role = 0; role < dsRole.getAllRecords().size(); role++) {
				                    final Record r =dsRole.getRecord(role);
				                    RoleID=r.getParamValueByName("RoleID");
				                    finalResult.addParam(new Param("RoleID",RoleID));
				                    inputMapRecuriter.put("$filter", "RoleID eq " + ServiceUtils.filterValue(RoleID));
				                    
				                    resultRecuriter = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails",inputMapRecuriter, headersMessage, dcRequest);
									// A failed user lookup for one role adds ErrorCode 03 but does
									// not stop the loop, so the remaining roles are still
									// processed.
									if (resultRecuriter.getParamValueByName("opstatus").equals("0")) {
					   			    Dataset dsRec = resultRecuriter.getDatasetById("user");
									if(dsRec!= null && dsRec.getAllRecords().size() > 0) {

										// One reminder is sent per user in the role. For example,
										// two roles with three users each send six reminders after
										// the candidate's own mail.
										for (int users = 0; users < dsRec.getAllRecords().size(); users++) {

										    Record recUser =dsRec.getRecord(users);
										    RecuriterName=recUser.getParamValueByName("Name");
										    RecuriterEmailID=recUser.getParamValueByName("EmailID");
										    finalResult.addParam(new Param("RecuriterEmailID",RecuriterEmailID));

						                    inputmail.put("to", RecuriterEmailID);
						       				inputmail.put("subject", "Resume Confirmation!");
						       				inputmail.put("message",  "Hi "+ServiceUtils.escapeHtml(RecuriterName)+",<br><br>"
						       						+ ""+ServiceUtils.escapeHtml(Name)+" has been shortlisted for the postion "+JobCategory+". This is a reminder to assign the next round of assignments for the candidate. <br><br>"
						       						+ "Regards,<br><br>"
						       						+ "Team Acme."
						       						);
						       				resultEmailID = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputmail, headersemail, dcRequest);
										}

									}
					                }else {
				                        finalResult.addParam(new Param("ErrorMessage", "UserID not found"));
				                        finalResult.addParam(new Param("ErrorCode", "03"));
				                    }
									}
						            
				                        // Reached after all roles are processed. When the role
				                        // dataset is null or empty, this return is skipped and the
				                        // method ends with no error param.
				                        return finalResult;
								}

			                }else {
                            // By this point the candidate has already been updated, given an
                            // account and mailed; only the recruiter reminders are missing.
                            finalResult.addParam(new Param("ErrorMessage","Roles not found"));
                            finalResult.addParam(new Param("ErrorCode","01"));
						}

				
				}else if(Status.equals("REJECTED")) {
					// Rejection sets the status, records who rejected the candidate and sets
					// IsActive to "0". The update result is not checked before the rejection mail
					// is sent.
					inputMapUpdateCandidate.put("ID", ID);
			        inputMapUpdateCandidate.put("Status", "STATUS011");
			        inputMapUpdateCandidate.put("RejectedBy", resumeApprover);
			        inputMapUpdateCandidate.put("IsActive", "0");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "candidateinfoUpdate", inputMapUpdateCandidate, headersUpdate, dcRequest); 
	                inputmail.put("to", EmailID);
	   				inputmail.put("subject", "Resume Rejected by Acme Careers!");
	   				inputmail.put("message",  "Hi "+ServiceUtils.escapeHtml(Name)+",<br><br>"
	   						+ "Sorry for the inconvenience, Try after some time. <br><br>"
	   						+ "Regards,<br><br>"
	   						+ "Team Acme."
	   						);
	   				resultEmailID = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputmail, headersemail, dcRequest);			
			} 

				
				}else {
                    finalResult.addParam(new Param("Status","FAILURE"));
                    finalResult.addParam(new Param("ErrorCode","02"));
				}


            
           
	        }catch (Exception error) {
	        	// Any exception, such as a null Status or a missing or mistyped input map, ends
	        	// here. Its text is returned with code 03 alongside any params already added.
	        	LOG.error("Exception in createAssessment" + error);
	            finalResult.addParam(new Param("ErrorMessage", error.toString()));
	            finalResult.addParam(new Param("ErrorCode", "03"));
			}
		
		return finalResult;
	}

}
