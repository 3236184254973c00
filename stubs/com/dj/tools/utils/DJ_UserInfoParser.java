/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

import org.json.JSONObject;

/**
 * Parses a login or pay answer into a DJ_ResponseResultVO. transType is always set ("" when the
 * answer has none).
 */
public class DJ_UserInfoParser implements DJ_ResultJsonParse {

    @Override
    public Object parse(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        DJ_ResponseResultVO vo = new DJ_ResponseResultVO();
        vo.transType = object.optString("transType", "");
        vo.code = object.optInt("code", -1);
        vo.msg = object.optString("msg", "");
        vo.userId = object.optString("userId", "");
        vo.token = object.optString("token", "");
        vo.notice = object.optString("notice", "");
        vo.orderId = object.optString("orderId", "");
        return vo;
    }
}
