/*
 * Receives a pay channel's initialization result: a code, a message and the available channels.
 */
package com.obbedex.services.external.hex;

public interface InitCallback {
    void initCallBack(int code, String message, PayChannel[] payChannelArr);
}
