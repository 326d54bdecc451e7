package com.js.autochangers.util;

public class SearchList {

	/**
	 * True if keyword occurs anywhere in data. Case is compared as given; the caller upper-cases
	 * both.
	 */
	public static boolean matchString(String data, String keyword) {
		return data.contains(keyword);
	}
}
