/*
 * Holds a request target as a URL plus a string-to-string parameter map, both stored and returned
 * as given by plain accessors with no checks.
 */
package jp.co.welvolio.android.api;

import java.util.Map;

/**
 * APIリクエスト: the URL and its query parameters.
 */
public class APIRequest {

	private String url;

	private Map<String, String> params;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
