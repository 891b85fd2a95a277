/*
 * Registers a user and emails them their login details. The invoke entry point delegates to
 * userCreate, which encrypts the password in the caller's input map and passes that map to the
 * createUser operation of EvaluationDBServices. Only when that call returns opstatus "0" does it
 * send a welcome message through the EmailAdapter service. Failures come back as ErrorMessage and
 * ErrorCode params on the returned Result instead of being thrown.
 */
package com.portal.createUser;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.Encryption.Encryption;
import com.portal.common.utils.ServiceUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class CreateUser implements JavaService2 {

	/**
	 * Messages looked up by error code. Only code "02" is read in this class; code "03" carries
	 * the exception text instead.
	 */
	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	private static final Logger LOG = Logger.getLogger(CreateUser.class);
	static {
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");
		
	}

	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		// Anything thrown is only logged, and the caller then receives an empty Result with no
		// error params.
		try {
			result = userCreate(inputArray, dcRequest, dcResponse);
		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}
	
	public Result userCreate (Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse) throws MiddlewareException, Exception 
	{
	Result finalResult=new Result();
	try {
		 
		Result resultUser=new Result();
		Result resultEmail=new Result();
		String Password=null;
		// The second input element must be the request's parameter map. It is modified in place
		// and sent on as the create request body.
		HashMap<String, Object> inputMapUser = (HashMap<String, Object>) inputArray[1];
		HashMap<String, Object> headersMessage = new HashMap<>();
		HashMap<String, Object>  headersemail= new HashMap<>();
		HashMap<String, Object> inputMapemail = new HashMap<>();
		// The plain password is kept in a local before the map entry is overwritten, because the
		// email body below needs the unencrypted value.
		Password=(String) inputMapUser.get("Password");
		String encrptPassword=Encryption.encrypt(Password,"ENCRYPTION_KEY_PLACEHOLDER");
		inputMapUser.put("Password", encrptPassword);
		resultUser = ServiceUtils.invokeService("EvaluationDBServices", "createUser", inputMapUser, headersMessage ,dcRequest);
		// Any opstatus other than "0" stops here with code 02, and no email is sent.
		if (!resultUser.getParamValueByName("opstatus").equals("0")) {
			finalResult.addParam(new Param("ErrorMessage", ERROR_CODE.get("02")));
			finalResult.addParam(new Param("ErrorCode", "02"));
			return finalResult;
		}
		finalResult.addParam(new Param("SUCCESS","Usercreated successfully"));
		String EmailID=(String) inputMapUser.get("EmailID");
		String Name=(String) inputMapUser.get("Name");
		inputMapemail.put("to",EmailID );
		inputMapemail.put("subject", "Registered to Evaluation Portal!");
		inputMapemail.put("message", "Hi "+ServiceUtils.escapeHtml(Name)+",<br>You have been registered in the BFS Evaluation Portal successfully. Kindly find your user credentials below.<br>Username:&nbsp"+ServiceUtils.escapeHtml(EmailID)+"<br>Password:&nbsp"+ServiceUtils.escapeHtml(Password)+"<br>Regards,<br>Team BFS.");
			// The email call's result is not inspected, so a failed send still leaves the SUCCESS
			// param in place.
			resultEmail = ServiceUtils.invokeService("EmailAdapter", "sendEmail", inputMapemail, headersemail, dcRequest);
		
	} 
	
	catch (Exception error) {
		LOG.error("Exception in createAssessment" + error);
		finalResult.addParam(new Param("ErrorMessage", error.toString()));
		finalResult.addParam(new Param("ErrorCode", "03"));

	}
	return finalResult;
	}
}
