/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

public interface DJ_UserVoListener {
    void onGotAuthorizationCode(DJ_User user);

    void onGotError(int errorCode);
}
