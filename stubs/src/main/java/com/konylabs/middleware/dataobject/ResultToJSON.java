/* Stand-in for Kony Fabric's ResultToJSON: a Result as its JSON text (params as values, datasets as arrays). */
package com.konylabs.middleware.dataobject;

public class ResultToJSON {

	public static String convert(Result result) {
		return result.toString();
	}
}
