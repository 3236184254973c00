/*
 * Receives a result code, a message and a channel order number.
 */
package com.obbedex.services.external.hex;

public interface ResultCallback {
    public void onResultReceived(int code,String msg,String channelOrderNo);
}
