package com.portal.notification;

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

/**
 * Marks every message of a chat as read by setting IsRead to 0, with one updateMessages call per
 * message.
 */
public class ReadMessages implements JavaService2 {

	/**
	 * Message text for error codes; readMessages looks up 02 when an update fails.
	 */
	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static {
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");

	}

	private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(ReadMessages.class);

	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			result = readMessages(inputArray, dcRequest, dcResponse);

		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;

	}
	@SuppressWarnings("unchecked")
	public Result readMessages(Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception {
		Result finalResult = new Result();
		try {
		Result resultNotifications, resultUpdate;
		resultUpdate = new Result();
		resultNotifications = new Result();
		HashMap<String, Object> headersMessage, inputMapNotification;
		HashMap<String, Object> inputMap = new HashMap<String, Object>();
		headersMessage = new HashMap<>();
		inputMapNotification = (HashMap<String, Object>) inputArray[1];

		HashMap<String, Object> inputMapUpdate;
		inputMapUpdate = new HashMap<>();
		String chatID = (String) inputMapNotification.get("chatID");
		String id = null;
		// Filters on ChatID only, so messages already at IsRead 0 are updated again.
		inputMap.put("$filter", "ChatID eq " + ServiceUtils.filterValue(chatID));
		resultNotifications = ServiceUtils.invokeService("EvaluationDBServices", "getMessages", inputMap,
				headersMessage, dcRequest);
		if (resultNotifications.getParamValueByName("opstatus").equals("0")) {
			Dataset ds = resultNotifications.getDatasetById("messages");
			// With no messages the method returns a Result with no params.
			if (ds != null && ds.getAllRecords().size() > 0) {
				for (int i = 0; i < ds.getAllRecords().size(); i++) {
					Record r = ds.getRecord(i);
					id = r.getParamValueByName("ID");
					// The update map is reused; each pass overwrites ID, so every call targets
					// this record only.
					inputMapUpdate.put("ID", id);
					inputMapUpdate.put("IsRead", "0");
					resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateMessages",
							inputMapUpdate, headersMessage, dcRequest);
					// Stops at the first failed update; messages updated before it stay read.
					if (!resultUpdate.getParamValueByName("opstatus").equals("0")) {
						finalResult.addParam(new Param("ErrorMessage", ERROR_CODE.get("02")));
						finalResult.addParam(new Param("ErrorCode", "02"));
						return finalResult;
					}
					// One Status param is added per updated message.
					finalResult.addParam(new Param("Status", "SUCCESS"));
					}

				return finalResult;
			}
		} else {
			finalResult.addParam(new Param("ErrorMessage", "Assessments not found"));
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
