/* Stand-in for Kony Fabric's Param: a named value of a Result or Record. */
package com.konylabs.middleware.dataobject;

public class Param {

	private final String name;
	private final String value;

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
