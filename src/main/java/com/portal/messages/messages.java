/*
 * Fetches the chat messages of an application and marks each one as sent by the chat's own user or
 * by an evaluator. The chat is found by ApplicationID, and its first record gives the chat ID and
 * the owning UserID. The messages are then fetched by that chat ID and tagged with a Sender field.
 * Failures come back as ErrorCode and ErrorMessage params on the returned Result.
 */
package com.portal.messages;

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
import java.util.List;

public class messages implements JavaService2 {
	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static {

		ERROR_CODE.put("01", "No chat record available for the user");
		ERROR_CODE.put("02", "No message records available for the chat");
		ERROR_CODE.put("03", "Exception in getMessages");

	}

	/**
	 * Has no try block of its own; messageRetrieve catches Exception internally and reports it as
	 * code 03.
	 */
	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();

		result = messageRetrieve(inputArray, dcRequest, dcResponse);

		return result;
	}

	public Result messageRetrieve(Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception {

			Result resultChattable=new Result();
			Result resultMessage=new Result();
			try {
			HashMap<String, Object> inputMapChattable = (HashMap<String, Object>) inputArray[1];
			HashMap<String, Object> inputMapChat =  new HashMap<>();
		    HashMap<String, Object> inputMapMessage =  new HashMap<>();
			
			String applicationID=(String)inputMapChattable.get("ApplicationID");
			String userID=(String)inputMapChattable.get("userID");
			

			
			HashMap<String, Object> headersMessage = new HashMap<String, Object>();		
			
			inputMapChat.put("$filter", "ApplicationID eq "+ServiceUtils.filterValue(applicationID));
			 resultChattable=ServiceUtils.invokeService("EvaluationDBServices", "getChattable",
			inputMapChat, headersMessage, dcRequest);
			 
			 Dataset data = resultChattable.getDatasetById("chattable");
			 // An empty chattable yields a blank Record, so chatID has no value and the code 01
			 // branch returns early instead of reading a missing record.
			 Record chatRecord = data.getAllRecords().isEmpty() ? new Record() : data.getRecord(0);
			 String user  = chatRecord.getParamValueByName("UserID");
			 String chatID = chatRecord.getParamValueByName("ID");
				
			// Code 01 returns the still-fresh resultMessage, so that response holds only the two
			// error params.
			if(chatID != null && !chatID.equalsIgnoreCase("")) {
			
            inputMapMessage.put("$filter", "ChatID eq "+ServiceUtils.filterValue(chatID));

			}
			else {
				String ErrorMessage = ERROR_CODE.get("01");
				resultMessage.addParam(new Param("ErrorMessage", ErrorMessage));				
				resultMessage.addParam(new Param("ErrorCode", "01"));
				return resultMessage;
			}
            HashMap<String, Object> headersMessage2 = new HashMap<String, Object>();
            resultMessage=ServiceUtils.invokeService("EvaluationDBServices", "getMessages",
                        inputMapMessage, headersMessage2, dcRequest);
            
            Dataset messageData = resultMessage.getDatasetById("messages");
			
            Record messageRecord=null;
            List<Record> recordlist=messageData.getAllRecords();
            int recordSize=recordlist.size();
            if(recordSize>0) {
            for(int i=0;i<recordSize;i++) {
            messageRecord = messageData.getRecord(i);
            String fromUser = messageRecord.getParamValueByName("FromUser");
            // The match ignores case. A message whose FromUser equals the chat's UserID gets
            // Sender User; any other gets Evaluator, including when the chat has no UserID. A null
            // FromUser throws here and ends in code 03.
            if(fromUser.equalsIgnoreCase(user)) {
            	messageRecord.addParam("Sender", "User");
            }
            else {
            	messageRecord.addParam("Sender", "Evaluator");
            }
            }
            } else {
				String ErrorMessage = ERROR_CODE.get("02");
				resultMessage.addParam(new Param("ErrorMessage", ErrorMessage));
				resultMessage.addParam(new Param("ErrorCode", "02"));

			}
            // After the loop, messageRecord is the last message fetched, or null when there were
            // none. It is added as a record of resultMessage itself, besides the messages dataset.
            resultMessage.addRecord(messageRecord);
            
				
			
			}

				catch (Exception error) {
					String ErrorMessage = ERROR_CODE.get("03");
					resultMessage.addParam(new Param("ErrorMessage", ErrorMessage));
					resultMessage.addParam(new Param("ErrorCode", "03"));
				}
				
				return resultMessage;

	}
	}
