/*
 * Holds two order ids as public fields, unset until a caller fills them.
 */
package com.obbedex.services.external.hex;

/**
 * One order as the order service reports it: the app's own order id and the server's.
 */
public class BaseCounter {
    public String appOrderId;
    public String orderId;
}
