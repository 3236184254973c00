/*
 * Holds one HTTP call's description, fixed at construction: full and base URLs, method, body,
 * whether the body is JSON, and the class a response is parsed into.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class ApiRequest {
	private final String baseUrl;
	private final String fullUrl;
	private final String httpMethod;
	private final String body;
	private final Class<?> resultClass;
	private final boolean jsonBody;

	public ApiRequest(String fullUrl, String baseUrl, String httpMethod, String body,
			boolean jsonBody,Class<?> resultClass) {
		this.fullUrl = fullUrl;
		this.baseUrl = baseUrl;
		this.httpMethod = httpMethod;
		this.body = body;
		this.resultClass = resultClass;
		this.jsonBody = jsonBody;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public Class<?> getResultClass() {
		return resultClass;
	}

	public String getPath() {
		// If either URL is empty, the result is "". Otherwise "/api/v1/" is cut from baseUrl, and
		// every occurrence of what remains is cut from fullUrl. For baseUrl "H/api/v1/" and
		// fullUrl "H/api/v1/users" this gives "/api/v1/users".
		if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(fullUrl)) {
			String basePath = baseUrl.replace("/api/v1/", "");
			String localPath = fullUrl.replace(basePath, "");
			return !TextUtils.isEmpty(localPath) ? localPath : "";
		}
		return "";
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public String getBody() {
		return body;
	}

	public boolean isJsonBody() {
		return jsonBody;
	}

}
