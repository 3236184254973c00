/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

import com.dj.tools.utils.DJ_ResponseResultVO;

/**
 * One purchase as the game asks for it; amount is in yuan. Once the aggregator server has created
 * its order, handle puts the server's order id in place of the game's.
 */
public class DJ_PayParams {
    private String orderId;
    private String productId;
    private String productName;
    private double amount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Takes the server's order id; an answer without one keeps the current id.
     */
    public void handle(DJ_ResponseResultVO vo) {
        if (vo != null && vo.orderId != null && vo.orderId.length() > 0) {
            orderId = vo.orderId;
        }
    }

    @Override
    public String toString() {
        return "DJ_PayParams{orderId='" + orderId + "', productId='" + productId + "', productName='"
                + productName + "', amount=" + amount + "}";
    }
}
