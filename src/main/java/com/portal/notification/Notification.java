/*
 * Builds a chat notification list for one user and sends a templated email for each message. It
 * reads the user's messages with IsRead equal to 1 through EvaluationDBServices. For each message
 * it chains three lookups: the sender's name and role ID, the role's name from that ID, and the
 * chat's application ID. It then fetches all mail templates, fills the configured template with
 * sample values, and sends the result to a fixed address. Each message becomes a record in a Chats
 * dataset, and any exception is logged and returned as ErrorCode 03.
 */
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
import com.portal.common.utils.TemplateProperties;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<String, String>();
	static {
		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");

	}

	private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(Notification.class);

	@Override
	public Object invoke(String methodID, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		// Starts empty so the caller still gets a Result if getNotificationChat throws; in that
		// case the exception is only logged.
		Result result = new Result();
		try {
			result = getNotificationChat(inputArray, dcRequest, dcResponse);

		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;

	}

	@SuppressWarnings({ "unchecked" })
	public Result getNotificationChat(Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws MiddlewareException, Exception {
		Result finalResult = new Result();
		try {
			Result resultNotifications, resultUser,resultRoles,resultChat;
			resultUser = new Result();
			resultRoles = new Result();
			resultChat = new Result();
			resultNotifications = new Result();
			HashMap<String, Object> headersMessage, inputMapNotification;
			HashMap<String, Object> inputMap = new HashMap<String, Object>();
			headersMessage = new HashMap<>();
			// The second input element holds the service parameters, and userID is the recipient
			// whose messages are listed.
			inputMapNotification = (HashMap<String, Object>) inputArray[1];

			HashMap<String, Object> inputMapAssessment, inputMapRole, inputMapChat, inputMapSendEmail, inputMapEmail;
			inputMapAssessment = new HashMap<>();
			inputMapRole = new HashMap<>();
			inputMapChat = new HashMap<>();
			inputMapSendEmail = new HashMap<>();
			inputMapEmail = new HashMap<>();
			String userID = (String) inputMapNotification.get("userID");
			String Name = null;
			String roleID = null;
			String roleName = null;
			String AppID = null;
			String Message = null;
			String ToUser = null;
			String FromUser = null;
			String CreatedTs = null;
			String UpdatedTs = null;
			String ChatID = null;
			inputMap.put("$filter", "IsRead eq 1 and ToUser eq " + ServiceUtils.filterValue(userID));
			resultNotifications = ServiceUtils.invokeService("EvaluationDBServices", "getMessages", inputMap,
					headersMessage, dcRequest);
			// Only an opstatus of "0" is treated as success; otherwise ErrorCode 01 is returned
			// without a dataset.
			if (resultNotifications.getParamValueByName("opstatus").equals("0")) {
				Dataset finalDataset = new Dataset();
				Dataset ds = resultNotifications.getDatasetById("messages");
				// A null or empty messages dataset skips the loop, sends no email, and returns
				// finalResult with no dataset and no error.
				if (ds != null && ds.getAllRecords().size() > 0) {
					for (int i = 0; i < ds.getAllRecords().size(); i++) {
						Record finalRecord = new Record();
						Record r = ds.getRecord(i);
						// Cleared for each message so a failed lookup leaves null instead of the
						// previous message's sender, role or application values.
						Name = roleID = roleName = AppID = null;
						Message = r.getParamValueByName("Message");
						ToUser = r.getParamValueByName("ToUser");
						FromUser = r.getParamValueByName("FromUser");
						CreatedTs = r.getParamValueByName("CreatedTs");
						UpdatedTs = r.getParamValueByName("UpdatedTs");
						ChatID = r.getParamValueByName("ChatID");
						inputMapAssessment.put("$filter", "ID eq " + ServiceUtils.filterValue(FromUser));
						resultUser = ServiceUtils.invokeService("EvaluationDBServices", "getUserDetails",
								inputMapAssessment, headersMessage, dcRequest);
						if (resultUser.getParamValueByName("opstatus").equals("0")) {
							Dataset dsUser = resultUser.getDatasetById("user");
							if (dsUser != null && dsUser.getAllRecords().size() > 0) {
								Record recUser = dsUser.getRecord(0);
								Name = recUser.getParamValueByName("Name");
								roleID = recUser.getParamValueByName("RoleID");
							}
						} else {
							finalResult.addParam(new Param("ErrorMessage", "AssessmentID not found"));
							finalResult.addParam(new Param("ErrorCode", "02"));
						}
						// This lookup must follow the user lookup because it filters on the RoleID
						// read from the sender's record. If that lookup failed, roleID is still
						// null here.
						inputMapRole.put("$filter", "ID eq " + ServiceUtils.filterValue(roleID));
						resultRoles = ServiceUtils.invokeService("EvaluationDBServices", "getUserroles",
								inputMapRole, headersMessage, dcRequest);
						if (resultRoles.getParamValueByName("opstatus").equals("0")) {
							Dataset dsRoles = resultRoles.getDatasetById("userroles");
							if (dsRoles != null && dsRoles.getAllRecords().size() > 0) {
								Record recRoles = dsRoles.getRecord(0);
								roleName = recRoles.getParamValueByName("RoleName");
							}
						} else {
							finalResult.addParam(new Param("ErrorMessage", "RoleID not found"));
							finalResult.addParam(new Param("ErrorCode", "03"));
						}
						// ChatID from the message is matched against the chat table to find the
						// ApplicationID the conversation belongs to.
						inputMapChat.put("$filter", "ID eq " + ServiceUtils.filterValue(ChatID));
						resultChat = ServiceUtils.invokeService("EvaluationDBServices", "getChattable",
								inputMapChat, headersMessage, dcRequest);
						if (resultChat.getParamValueByName("opstatus").equals("0")) {
							Dataset dsChat = resultChat.getDatasetById("chattable");
							if (dsChat != null && dsChat.getAllRecords().size() > 0) {
								Record recChat = dsChat.getRecord(0);
								AppID = recChat.getParamValueByName("ApplicationID");
							}
						} else {
							finalResult.addParam(new Param("ErrorMessage", "RoleID not found"));
							finalResult.addParam(new Param("ErrorCode", "03"));
						}
	
					// The template list is fetched and an email sent once for every message in the
					// loop, not once per call. tempID is never assigned, so its record field is
					// always null.
					String tempID = null;
					String mail =null;
					String tempType=null;
					String templateId = TemplateProperties.getTemplateID();
					LOG.debug("templateId== "+templateId);
					String templateAttribute = TemplateProperties.getTemplateAttribute();
					LOG.debug("templateAttribute== "+templateAttribute);
					String emailResult=null;
					emailResult = ServiceUtils.invokeJSONService("Email", "getAllTemplates", inputMapEmail,
							new HashMap<>(), dcRequest);
					LOG.debug("outside email resultEmail "+emailResult);
					JSONObject jsnobject = new JSONObject(emailResult);					
					JSONArray jsonArray = jsnobject.getJSONArray("mailTemplates");
					// The last template whose id equals the configured templateId wins. If none
					// matches, mail stays null and the matcher call below throws, ending in
					// ErrorCode 03.
					for (int index = 0; index < jsonArray.length(); index++) {
						JSONObject explrObject = jsonArray.getJSONObject(index);
						LOG.debug("Resultmail "+explrObject.optString("id"));
						if (explrObject.optString("id").equals(templateId)) {
							mail = explrObject.optString("mailContent");
							tempType = explrObject.optString("templateName");
						}
					}	

					// Fill the ##key## placeholders of the template with sample values
					Pattern pattern = Pattern.compile("##(.*?)##");
					Matcher matcher = pattern.matcher(mail);					
					// templateAttribute is parsed as a JSON object whose values name the
					// placeholders to fill. Only the values Name and AssessmentName get sample
					// text, and any other value is ignored. For example, {"a":"Name"} gives
					// childObject {"Name":"Alex"}.
					JSONObject json = new JSONObject(templateAttribute);
					JSONObject childObject = new JSONObject();
					for( int count = 0; count < json.names().length(); count++){
						String temp = (String) json.get(json.names().getString(count));	
						if(temp.equals("Name")){					
							childObject.put("Name", "Alex");
						}
						else if(temp.equals("AssessmentName")){					
							childObject.put("AssessmentName", "Sample assessment");	
						}
					}
					// The matcher scans the template text as it was before any replacement. For
					// each ##key## whose key is in childObject, replaceAll swaps every occurrence
					// at once, so "Hi ##Name##" becomes "Hi Alex". Keys without a sample value
					// stay in the text.
					while(matcher.find()){
						for( int index = 0; index < childObject.names().length(); index++){
							String matchresult = matcher.group(1);
							String temp = childObject.names().getString(index);
							if(matchresult.equals(temp)){
								String targetString = "##" + temp + "##";
								mail = mail.replaceAll(targetString, (String) childObject.get(temp));
							}
						}
					}
					LOG.debug("Mail: "+mail);
				
					String sendEmail = null;
					// The filled template always goes to the same address. The JSON reply is only
					// logged, so a failed send does not change the record.
					inputMapSendEmail.put("emailId", "recipient@mail.example");
					inputMapSendEmail.put("content", mail);
					sendEmail = ServiceUtils.invokeJSONService("Email", "sendEmail", inputMapSendEmail,
							new HashMap<>(), dcRequest);
					LOG.debug("sendEmail: "+sendEmail);

					// Combines the message fields, the looked-up sender, role and application
					// values, and the template details into one Chats record.
					finalRecord.addParam("Message", Message);
					finalRecord.addParam("ToUser", ToUser);
					finalRecord.addParam("FromUser", FromUser);
					finalRecord.addParam("CreatedTs", CreatedTs);
					finalRecord.addParam("UpdatedTs", UpdatedTs);
					finalRecord.addParam("Role", roleName);
					finalRecord.addParam("Name", Name);
					finalRecord.addParam("ChatID", ChatID);
					finalRecord.addParam("ApplicationID", AppID);
					finalRecord.addParam("TemplateId", templateId);
					finalRecord.addParam("TemplateAttribu", templateAttribute);
					finalRecord.addParam("tempID", tempID);
					finalRecord.addParam("MailContent", mail);
					finalRecord.addParam("TemplateType", tempType);
					finalDataset.setId("Chats");
					finalDataset.addRecord(finalRecord);

					}

					// Returning here skips the ErrorCode 01 branch, although lookup error params
					// from individual messages may already be present.
					finalResult.addDataset(finalDataset);
					return finalResult;
				}
			} else {
				finalResult.addParam(new Param("ErrorMessage", "Assessments not found"));
				finalResult.addParam(new Param("ErrorCode", "01"));
			}
		} catch (Exception error) {
			// Any exception, including JSON parse errors on the template list or the attributes,
			// is logged and reported as ErrorCode 03 with the exception text.
			LOG.error("Exception in createAssessment" + error);
			finalResult.addParam(new Param("ErrorMessage", error.toString()));
			finalResult.addParam(new Param("ErrorCode", "03"));
		}

		return finalResult;
	}
}
