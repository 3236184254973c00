/*
 * Plain request holder with a single public field.
 */
package com.obbedex.services.external.hex;

/**
 * A matrix order to look up; orderId is the matrix order id.
 */
public class OrderQuery {
    public String orderId;
}
