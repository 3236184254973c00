/*
 * Builds the SDK's API base URL from a host and lets the system property mumu.sdk.server redirect
 * it. rewrite checks the property on every call and swaps a known host prefix for the property's
 * value, keeping the path. With the property unset or empty, and for URLs on any other host, the
 * URL passes through unchanged.
 */
package com.obbedex.services.external.hex;

/**
 * Where the SDK's server is. The system property mumu.sdk.server (e.g. http://127.0.0.1:8080), when
 * set, replaces the scheme and host of the SDK's server URLs; unset, the code's own hosts stay.
 */
public class ServerConfig {

    public static final String SERVER_PROPERTY = "mumu.sdk.server";

    private static final String[] HOSTS = {"https://sdk.service.example", "https://sdktest.service.example"};

    private final String mHost;

    /**
     * @param host sdk.service.example, or sdktest.service.example for the debug service
     */
    public ServerConfig(String host) {
        mHost = host;
    }

    public String getBaseUrl() {
        return rewrite("https://" + mHost + "/api/v1/");
    }

    public static String rewrite(String url) {
        // Read on every call, so setting or clearing the property affects the next URL at once
        // without a new ServerConfig.
        String origin = System.getProperty(SERVER_PROPERTY);
        if (url == null || origin == null || origin.isEmpty()) {
            return url;
        }
        // The first matching prefix wins; the test host does not start with the main host's
        // prefix, so the order of HOSTS does not change the result.
        for (String host : HOSTS) {
            if (url.startsWith(host)) {
                return origin + url.substring(host.length());
            }
        }
        return url;
    }
}
