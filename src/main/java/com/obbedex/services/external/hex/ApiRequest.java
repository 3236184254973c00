package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class ApiRequest {
	private final String baseUrl;
	private final String fullUrl;
	private final String key;
	private final String value;
	private final Class<?> resultClass;
	private final boolean secure;

	public ApiRequest(String fullUrl, String baseUrl, String key, String value,
			boolean secure,Class<?> result) {
		this.fullUrl = fullUrl;
		this.baseUrl = baseUrl;
		this.key = key;
		this.value = value;
		resultClass = result;
		this.secure = secure;
	}

	public String getKey() {
		return key;
	}

	public Class<?> getResultClass() {
		return resultClass;
	}

	/**
	 * Strips "/api/v1/" from baseUrl, then removes every occurrence of what is left from fullUrl.
	 * Base "a/api/v1/" and full "a/api/v1/order" give "/api/v1/order". Returns "" if either input
	 * is empty.
	 */
	public String getPath() {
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

	public String getValue() {
		return value;
	}

	public boolean isSecure() {
		return secure;
	}

}
