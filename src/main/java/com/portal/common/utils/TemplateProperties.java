/*
 * Finds the entry whose operationName is MapAssessment in a fixed JSON array held as a string, and
 * returns either its templateID or its eventParams object as text. Each getter parses the string
 * again on every call and returns null if parsing or a field read throws.
 */
package com.portal.common.utils;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateProperties {

	/**
	 * The org.json parser accepts single-quoted keys and values, so this text parses without
	 * double quotes.
	 */
	private static String strjson = "[" 
			+ "{"
			+ "'templateID':'1',"
			+ "'operationName':'MapAssessment',"
			+ "'eventParams': {"
			+ "'Name': 'Name'," 
			+ "'AssessmentName':'AssessmentName'" + "}"
			+ "}," 
			+ "{"
			+ "'templateID': 'template1',"
			+ "'operationName':'Map',"
			+ "'eventParams': {"
			+ "'Name': 'Name'," 
			+ "'AssessmentName':'AssessmentName'" + "}"
			+ "}"
			+ "]";

	private static HashMap<String, String> ERROR_CODE = new HashMap<>();
	private static final Logger LOG = Logger.getLogger(TemplateProperties.class);

	static {

		ERROR_CODE.put("01", "Error while getting application record");
		ERROR_CODE.put("02", "Error while getting data from updating record");
	}

	public static String getTemplateID() {

		try {
			JSONArray array = new JSONArray(strjson);
			String operationName=null;
			String templateID = null;
			// Every entry is visited and the last match wins, so with the data above the result is
			// 1. Each entry's eventParams is also printed to standard output.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				operationName = object.getString("operationName");
			if(operationName.equals("MapAssessment"))
				{					
				templateID=object.getString("templateID");

				}
				System.out.println(object.optString("eventParams"));
				
			}
			return templateID;
		} catch (Exception e) {

			System.out.println("Error while getting templateID: " + e.toString());
			return null;

		}

	}

	public static String getTemplateAttribute() {

		try {
			JSONArray array = new JSONArray(strjson);
			String operationName=null;
			String templateAttribute = null;
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				operationName = object.getString("operationName");
			if(operationName.equals("MapAssessment"))
				{					
				// optString serializes the nested object as JSON text with the keys Name and
				// AssessmentName, and gives an empty string if the key is absent.
				templateAttribute=object.optString("eventParams");

				}		
				
			}
			return templateAttribute;
		} catch (Exception e) {

			System.out.println("Error while getting templateID: " + e.toString());
			return null;

		}

	}

}
