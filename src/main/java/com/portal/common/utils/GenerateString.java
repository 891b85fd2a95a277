package com.portal.common.utils;

import java.security.SecureRandom;

/** Random text of letters and digits, for session tokens and generated passwords. */
public class GenerateString {

	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateRandomString() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			text.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
		}
		return text.toString();
	}
}
