/*
 * Immutable value that the caller builds from the server's coin data and then reads through
 * getters. Nothing here checks that coinType is 1, 2 or 3 or that balance is non-negative.
 */
package com.obbedex.services.external.hex;

/**
 * The user's SDK coin balance for one order. coinType: 1 the balance covers the order, 2 it covers
 * part of it (coin plus cash), 3 no coins. available: the coin pay method is offered.
 */
public class CoinInfo {
    private final int balance;
    private final int coinType;
    private final boolean available;

    public CoinInfo(int balance, int coinType, boolean available) {
        this.balance = balance;
        this.coinType = coinType;
        this.available = available;
    }

    public int getBalance() {
        return balance;
    }

    public int getCoinType() {
        return coinType;
    }

    public boolean isAvailable() {
        return available;
    }
}
