/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

/**
 * The aggregator server's addresses. The system property dj.server (e.g. http://127.0.0.1:8080),
 * read when this class is first used, replaces the scheme and host.
 */
public class DJ_Constants {
    private static final String DEFAULT_ORIGIN = "https://dj.service.example";

    public static final String URL_LOGIN = origin() + "/api/user/login";
    public static final String URL_PAY = origin() + "/api/order/create";

    private DJ_Constants() {
    }

    private static String origin() {
        String server = System.getProperty("dj.server");
        if (server == null || server.trim().length() == 0) {
            return DEFAULT_ORIGIN;
        }
        server = server.trim();
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }
}
