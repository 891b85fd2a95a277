/*
 * Checks a login request. It finds the user whose EmailID equals the submitted username, encrypts
 * the submitted password and compares it with the stored Password of the first matching record.
 * invoke hands the request to Login, which calls getUserDetails once and returns a FAILURE result
 * with ErrorMessage and ErrorCode when the lookup fails or the credentials do not match. On a
 * match it returns a Result converted from a fixed email-request string that does not depend on
 * the caller's input.
 */
package com.portal.login;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.Encryption.Encryption;
import com.portal.common.utils.ServiceUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This java class is used to login credentials of Evaluation Portal
*/

public class sampleLogin implements JavaService2{

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static{
		ERROR_CODE.put("01", "Invalid Username or Password");
		ERROR_CODE.put("02", "Error while getting data from updating record");		
	}
	private static final Logger LOG =Logger.getLogger(sampleLogin.class);

	/**
	 * methodName is not read; if Login throws, the error is logged and an empty Result is
	 * returned.
	 */
	public Object invoke(String methodName, Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = Login(inputArray, dcRequest, dcResponse);

		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}
	public Result Login(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {
		Result finalResult = new Result();


		try {
			Result result = new Result();
			HashMap<String, Object> inputMaplogin = (HashMap<String, Object>) inputArray[1];
			// The credentials are read under the keys "username" and "Password" from the input map
			// at index 1, and the username is matched against the EmailID column.
			String userName = (String) inputMaplogin.get("username");
			String Passwordreq = (String) inputMaplogin.get("Password");
			HashMap<String, Object> inputMap = new HashMap<String, Object>();
			HashMap<String, Object> headersMessage = new HashMap<String, Object>();
			
			inputMap.put("$filter", "EmailID eq " + ServiceUtils.filterValue(userName));
			// Login succeeds only when this encrypted text equals the stored Password exactly, so
			// stored passwords must have been produced by the same encrypt call with the same key.
			String encrptPassword = Encryption.encrypt(Passwordreq,"ENCRYPTION_KEY_PLACEHOLDER");
			
			int size=0;
				result = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails",
						inputMap, headersMessage, dcRequest);
			// A failed lookup call (opstatus other than "0") returns code 02, while an absent or
			// empty user dataset below returns code 01.
			if (!result.getParamValueByName("opstatus").equals("0")) {
				finalResult.addParam(new Param("Status", "FAILURE"));

				finalResult.addParam(new Param("ErrorMessage", "Invalid username" + userName + "===>"+size));
				finalResult.addParam(new Param("ErrorCode", "02"));
				return finalResult;
			}
			Dataset ds = result.getDatasetById("user");
			   size=ds != null ? ds.getAllRecords().size() : 0;
			// Only record 0 is checked when several users share the email.
			if (ds != null && ds.getAllRecords().size() > 0) {
				Record r = ds.getRecord(0);
				String Password = r.getParamValueByName("Password");

				if (!encrptPassword.equals(Password)) {
					finalResult.addParam(new Param("Status", "FAILURE"));
					finalResult.addParam(new Param("ErrorMessage", "Invalid password"));
					finalResult.addParam(new Param("ErrorCode", "01"));

					return finalResult;
				}
			}
			else {
				finalResult.addParam(new Param("Status", "FAILURE"));
				finalResult.addParam(new Param("ErrorMessage", "Invalid username"));
				finalResult.addParam(new Param("ErrorCode", "01"));
				return finalResult;

			}

			finalResult.addParam(new Param("Status", "SUCCESS"));
			

				// The success payload is a fixed email-service request with a sender name, start
				// timestamp 0, a single TO recipient, template 2, a subject, priority true and
				// content. It is printed to standard output before conversion.
				String params="{'emailServiceRequest': {'emails': {'email': {'senderName': BFS,'startTimeStamp': 0,'recipients': {'recipient': [{"
						+ "'emailId': recipient@mail.example,'type': TO}]},'templateId': 2,'subject': mail subject,'priority': true,"
						+ "'content': mail message}}}}";
			System.out.println(params);
			return JSONToResult.convert(params);

		} catch (Exception error) {
			// Exceptions inside Login, such as a missing or non-map input at index 1, return code
			// 03 with the exception text and no Status param.
			LOG.error("Exception in getOverdue" + error);
			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode", "03"));
			return finalResult;
		}
	}
}
