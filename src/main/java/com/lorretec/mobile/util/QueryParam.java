package com.lorretec.mobile.util;

/**
 * One key and value of a URL's query string; prints as "key=value".
 */
public final class QueryParam {
	private final String key;
	private final Object value;

	public QueryParam(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
