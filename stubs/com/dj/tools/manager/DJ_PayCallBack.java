/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

/**
 * code: 0 paid, 1 failed, 2 cancelled.
 */
public interface DJ_PayCallBack {
    void onPayCallback(int code, String msg);
}
