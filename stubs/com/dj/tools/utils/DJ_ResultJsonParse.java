/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

/**
 * Turns a server answer body into the object handed back in DJ_CallBackResult.obj.
 */
public interface DJ_ResultJsonParse {
    Object parse(String json) throws Exception;
}
