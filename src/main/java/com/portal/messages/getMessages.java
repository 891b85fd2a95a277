package com.portal.messages;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.common.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns the messages of the single chat linked to an application, each tagged with a Sender
 * relative to the requesting userID.
 */
public class getMessages implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static {

		ERROR_CODE.put("01", "No chat record available for the user");
		ERROR_CODE.put("02", "No message records available for the chat");
		ERROR_CODE.put("03", "Exception in getMessages");

	}
	private static final Logger LOG = Logger.getLogger(getMessages.class);

	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();

		try {

			result = getChattable(inputArray, dcRequest);
		} catch (Exception e) {
			// getChattable catches its own exceptions, so this only logs.
			LOG.error("invoke " + e);
		}

		return result;
	}

	public Result getChattable(Object[] inputArray, DataControllerRequest dcRequest)
			throws MiddlewareException, Exception {

		String chatID = null;
		Result finalResult = new Result();
		try {
			HashMap<String, Object> inputMapChattable = (HashMap<String, Object>) inputArray[1];
			Result resultChattable = new Result();
			Result resultMessage = new Result();

			String applicationID = (String) inputMapChattable.get("ApplicationID");
			String UserID = (String) inputMapChattable.get("userID");
			Map<String, Object> inputMapChat = new HashMap<>();
			Map<String, Object> inputMapMessage = new HashMap<>();

			Map<String, Object> headersMessage = new HashMap<>();
			HashMap<String, Object> headersMessage2 = new HashMap<>();
			/* Fetching values from the Chattable using the applicationID */
			inputMapChat.put("$filter", "ApplicationID eq " + ServiceUtils.filterValue(applicationID));

			LOG.debug("Before invoking getChatTable");
			resultChattable = ServiceUtils.invokeService("EvaluationDBServices", "getChattable", inputMapChat,
					headersMessage, dcRequest);
			
			// Converted to JSON only to count chattable rows. A response without that key throws
			// and ends as ErrorCode 03.
			JSONObject resultChattableJson = new JSONObject(ResultToJSON.convert(resultChattable));
			JSONArray ArrayResponseChattable = resultChattableJson.getJSONArray("chattable");

			LOG.debug("after invoking getChatTable");
			/* checking if the fetched record only contains One record. */
			if (ArrayResponseChattable.length()==1) {

			chatID = resultChattable.getDatasetById("chattable").getRecord(0).getParamValueByName("ID");
			
			/*
			 * Fetching values of selected chat from Messages table using the fetched chatID
			 * value from above services.
			 */
			inputMapMessage.put("$filter", "ChatID eq " + ServiceUtils.filterValue(chatID));
			LOG.debug("Before invoking getmessage");
			resultMessage = ServiceUtils.invokeService("EvaluationDBServices", "getMessages", inputMapMessage,
					headersMessage2, dcRequest);

			// A response without a messages dataset throws and ends as ErrorCode 03.
			Dataset messageRecord = resultMessage.getDatasetById("messages");
			List<Record> messageRecords = messageRecord.getAllRecords();

			Integer recordSize = messageRecords.size();
			LOG.debug("after invoking getChatTable");
			String fromUser = null;
			/* checking if the fetched record contains any records or not */
			if (recordSize > 0) {

				for (int i = 0; i < recordSize; i++) {

					/* fetching the "FromUser" field value from each of the message records */
					fromUser = messageRecords.get(i).getParamValueByName("FromUser");

					/* Checking if the fetched "FromUser" field value is Candidate or Evaluator */
					if (UserID == null ? fromUser == null : UserID.equals(fromUser)) {

						/* if CANDIDATE adding the new field "Sender" to the record with "User" value */
						messageRecords.get(i).addParam("Sender", "User");
					} else {
						/* if EVALUATOR adding the new field "Sender" to the record with "Evaluator" value */
						messageRecords.get(i).addParam("Sender", "Evaluator");
					}

				}
				/* Adding all the records to the Result object for further processing */
				finalResult.addAllRecords(messageRecords);
			} else {
				String ErrorMessage = ERROR_CODE.get("02");
				finalResult.addParam(new Param("ErrorMessage", ErrorMessage));
				finalResult.addParam(new Param("ErrorCode", "02"));

			}

			} else {

				String ErrorMessage = ERROR_CODE.get("01");
				finalResult.addParam(new Param("ErrorMessage", ErrorMessage));
				finalResult.addParam(new Param("ErrorCode", "01"));

			}

		} catch (Exception error) {
			// The exception text is only logged. The caller gets the generic code 03 message.
			LOG.error("Exception in getChattable" + error);
			String ErrorMessage = ERROR_CODE.get("03");
			finalResult.addParam(new Param("ErrorMessage", ErrorMessage));
			finalResult.addParam(new Param("ErrorCode", "03"));

		}

		return finalResult;
	}
}
