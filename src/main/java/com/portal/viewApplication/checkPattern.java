/*
 * Standalone demo that replaces ##Key## placeholders in a sample sentence with values from a JSON
 * object. It maps each JSON value that names a known placeholder to fixed sample text. Then, for
 * each ##(.*?)## match, it finds the equal key, replaces every occurrence with replaceAll, and
 * prints the key and the resulting string.
 */
package com.portal.viewApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class checkPattern {

	public static void main(String[] args) {
		String input = "The string ##AssessmentName## the symbols should be extracted ##Name## .";
		// The reluctant group stops at the next "##", so two placeholders on one line match
		// separately.
		Pattern pattern = Pattern.compile("##(.*?)##");
		String strjson = "{ 'AssessmentName':'AssessmentName','Name':'Name'}";
		Matcher matcher = pattern.matcher(input);

		JSONObject json = new JSONObject(strjson);
		JSONObject childObject = new JSONObject();
		for (int i = 0; i < json.names().length(); i++) {
			String temp = (String) json.get(json.names().getString(i));
			if (temp.equals("Name")) {
				childObject.put("Name", "Alex");
			} else if (temp.equals("AssessmentName")) {
				childObject.put("AssessmentName", "Sample Store");
			}
		}

		while (matcher.find()) {
			for (int i = 0; i < childObject.names().length(); i++) {
				String result = matcher.group(1);
				String temp = childObject.names().getString(i);
				if (result.equals(temp)) {

					String targetString = "##" + temp + "##";

					input = input.replaceAll(targetString, (String) childObject.get(json.names().getString(i)));
					System.out.println(temp);
					System.out.println(input);
				}

			}
		}

	}

}
