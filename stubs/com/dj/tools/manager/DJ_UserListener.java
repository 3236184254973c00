/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

/**
 * The game's listener for account changes the channel starts by itself.
 */
public interface DJ_UserListener {
    void onLogout(int code, String msg);

    void onSwitchUser(DJ_User user, int code);
}
