/*
 * Mutable bean describing one purchase. The game fills it through setters and hands it to Api.pay,
 * which reads the order id, goods id and name, actual price, notify URL and reserved text, and
 * hands the same object back in onPay. Only the fields that Api.pay reads reach the inner pay
 * call.
 */
package com.netease.yofun.external.data;

/**
 * One purchase for Api.pay. Prices are in yuan; the SDK charges actualPrice. notifyUrl must not be
 * empty, or the pay screen refuses the order.
 */
public class PayInfo {
    private String gameOrderId;
    private String goodsId;
    private String goodsName;
    /**
     * The constructor sets nothing, so unset numbers stay 0 and unset strings null.
     */
    private int goodsCount;
    private double goodsPrice;
    private double orderPrice;
    /**
     * Api.pay turns this into a two-decimal string rounded half up, so 9.999 is sent as "10.00".
     */
    private double actualPrice;
    private String currency;
    private String notifyUrl;
    private String reserved;

    public PayInfo() {
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    /**
     * Lists every field, with null strings printed as 'null'.
     */
    @Override
    public String toString() {
        return "PayInfo{gameOrderId='" + gameOrderId + "', goodsId='" + goodsId + "', goodsName='" + goodsName
                + "', goodsCount=" + goodsCount + ", goodsPrice=" + goodsPrice + ", orderPrice=" + orderPrice
                + ", actualPrice=" + actualPrice + ", currency='" + currency + "', notifyUrl='" + notifyUrl
                + "', reserved='" + reserved + "'}";
    }
}
