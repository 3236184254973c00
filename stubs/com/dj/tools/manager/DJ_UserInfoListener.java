/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

import com.dj.tools.utils.DJ_UserInfoVo;

public interface DJ_UserInfoListener {
    void onGotUserInfo(DJ_UserInfoVo userInfo, boolean isDoLogin);
}
