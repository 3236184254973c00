/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

/**
 * One request's outcome: obj is the parsed answer; url, param and backString tell of a failure.
 */
public class DJ_CallBackResult {
    public Object obj;
    public String url;
    public String param;
    public String backString;
}
