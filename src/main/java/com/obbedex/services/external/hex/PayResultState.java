/*
 * Pairs each pay outcome with a fixed int code read through getCode: 0 for success and 9001 to
 * 9004 for the other states.
 */
package com.obbedex.services.external.hex;

/**
 * Outcome of a pay flow. getCode() is what the game's pay callback receives: 0 paid, 9002
 * cancelled; any other code counts as not paid.
 */
public enum PayResultState {
    SUCCESS(0),
    FAILED(9001),
    CANCELED(9002),
    PAYING(9003),
    CHARGE_SDK_COIN(9004);

    private final int code;

    PayResultState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
