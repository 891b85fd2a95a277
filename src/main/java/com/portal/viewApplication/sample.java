/*
 * Parses a fixed JSON array of operation entries, then prints each entry's eventParams and the
 * templateID taken from the most recent MapAssessment entry.
 */
package com.portal.viewApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class sample {

	public static void main(String[] args) {
		// org.json's parser accepts the single-quoted keys and values in this text.
		String strjson = "[{'templateID':'1','operationName':'MapAssessment','eventParams': "
				+ "{'Name': 'Name','AssessmentName':'AssessmentName'}},"
				+ "{'templateID': 'template1','operationName':'Map','eventParams': {'Name': 'Name','AssessmentName':'AssessmentName'}}]";

		JSONArray array = new JSONArray(strjson);
		String operationName = null;
		// The value persists across loop iterations, so the second entry ("Map") still prints "1",
		// the templateID of the first entry.
		String templateID = null; 
		for(int i = 0 ; i< array.length();i++) {
			JSONObject object = array.getJSONObject(i);
			operationName = object.getString("operationName");
			if(operationName.equals("MapAssessment")) {
				 templateID = object.getString("templateID");
			}
			// optString renders the nested eventParams object as JSON text.
			System.out.println(object.optString("eventParams"));
			System.out.println(templateID);
			
		}

	}

}
