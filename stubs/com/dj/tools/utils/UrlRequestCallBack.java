/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

/**
 * Request progress, called on the main thread.
 */
public interface UrlRequestCallBack {
    void urlRequestStart(DJ_CallBackResult result);

    void urlRequestEnd(DJ_CallBackResult result);

    void urlRequestException(DJ_CallBackResult result);
}
