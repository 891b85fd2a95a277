/*
 * Changes a user's password after checking the old one. It looks up the user by EmailID and
 * encrypts the supplied old password with the same key used for stored passwords. It compares the
 * resulting ciphertext with the stored value. On a match it stores the encrypted new password
 * through updateUserDetails and reports Status SUCCESS. Otherwise it returns an ErrorMessage with
 * an ErrorCode.
 */
package com.portal.ResetPassword;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.Encryption.Encryption;
import com.portal.common.utils.ServiceUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class Reset implements JavaService2{
	/**
	 * Only the "02" entry is looked up, for a failed update; the other messages are written
	 * inline.
	 */
	private static HashMap<String, String> ERROR_CODE;
	private static final Logger LOG;
	static {
		ERROR_CODE = new HashMap<>();
		ERROR_CODE.put("01",  "Invalid Username or Password");
		ERROR_CODE.put("02",  "Error while getting data from updating record");
		LOG  = Logger.getLogger(Reset.class);
	}
	/**
	 * Any exception escaping resetPassword is logged, and an empty Result is returned instead of
	 * being thrown.
	 */
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = resetPassword(inputArray, dcRequest, dcResponse);
		}catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}
	
	/**
	 * Reads EmailID, oldPassword and newPassword from the map at inputArray[1]. It returns code 01
	 * for a wrong email or password, 02 for a service failure and 03 for an exception.
	 */
	public Result resetPassword(Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception {
		Result finalResult = new Result();
		
		try {
			
		       Result resultUser = new Result();
		       Result resultUpdate = new Result();

		       HashMap<String, Object> inputMaplogin = (HashMap) inputArray[1];
		       String userName=(String) inputMaplogin.get("EmailID");
		   	   String oldPassword=(String) inputMaplogin.get("oldPassword");
		   	   String newPassword=(String) inputMaplogin.get("newPassword");
		   	   String  UserID=null;

		       HashMap<String, Object> inputMap = new HashMap<>();
		       HashMap<String, Object> headersMessage = new HashMap<>();
		       HashMap<String, Object> inputMapUpdate = new HashMap<>();
		       inputMap.put("$filter", "EmailID eq " + ServiceUtils.filterValue(userName));
	           // The check below can only match if Encryption.encrypt yields the same ciphertext
	           // for the same input and key, because passwords are compared in encrypted form.
	           String encrptPassword = Encryption.encrypt(oldPassword, "ENCRYPTION_KEY_PLACEHOLDER");

				resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails", inputMap, headersMessage, dcRequest); 
				if(resultUser.getParamValueByName("opstatus").equals("0")) {
			   			    Dataset ds = resultUser.getDatasetById("user");
							if(ds != null && ds.getAllRecords().size() > 0) {
								// Only the first user with this EmailID is checked.
								Record r =ds.getRecord(0);
								String Password=r.getParamValueByName("Password");
								UserID=r.getParamValueByName("ID");

								if(encrptPassword.equals(Password)) {
			                        String encrptNewPassword = Encryption.encrypt(newPassword, "ENCRYPTION_KEY_PLACEHOLDER");

			                        finalResult.addParam(new Param("ID", "UserID"));
			                        finalResult.addParam(new Param("Password", "encrptNewPassword"));
			                        // UserID comes from the looked-up record, so the update
			                        // targets the account that matched the email.
			                        inputMapUpdate.put("ID", UserID);
			                        inputMapUpdate.put("Password", encrptNewPassword);
			                        resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateUserDetails", inputMapUpdate, headersMessage, dcRequest); 
			                        // A failed update returns early with code 02, so Status
			                        // SUCCESS is added only after the store accepted the new
			                        // password.
			                        if (!resultUpdate.getParamValueByName("opstatus").equals("0")) {
			                            finalResult.addParam(new Param("ErrorMessage", ERROR_CODE.get("02")));
			                            finalResult.addParam(new Param("ErrorCode", "02"));
			                            return finalResult;
			                        }
			                        finalResult.addParam(new Param("Status", "SUCCESS"));

								}else {
								    // Both a wrong password and an unknown email use code 01; only
								    // ErrorMessage tells them apart.
								    finalResult.addParam(new Param("ErrorMessage", "Invalid password"));
								    finalResult.addParam(new Param("ErrorCode", "01"));
								}


								
							}else {
			                    finalResult.addParam(new Param("ErrorMessage", "Invalid username"));
			                    finalResult.addParam(new Param("ErrorCode", "01"));
							}
			
						
				}else {
					// A non-zero opstatus from the user lookup is reported as FAILURE with code
					// 02, the same code as a failed update.
					finalResult.addParam(new Param("Status", "FAILURE"));
					finalResult.addParam(new Param("ErrorCode", "02"));
				}
	        }catch (Exception error) {
	        	// Exceptions, such as a missing input map, are returned as code 03 with the
	        	// exception text, after any params already added.
	        	LOG.error("Exception in resetPassword" + error);
                finalResult.addParam(new Param("ErrorMessage", error.toString()));
                finalResult.addParam(new Param("ErrorCode", "03"));
			}
		
		return finalResult;
	}

}
