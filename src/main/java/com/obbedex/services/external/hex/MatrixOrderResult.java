/*
 * Plain data extending OrderQuery with the game order id, the server's pay data and the order's
 * extras.
 */
package com.obbedex.services.external.hex;

/**
 * A created matrix order: the matrix order id (orderId), the game's order id, the pay link or
 * pay parameters the server returned (orderInfo) and the extras it was created with.
 */
public class MatrixOrderResult extends OrderQuery {
    public String appOrderId;
    public String orderInfo;
    public PayExtra extra;
}
