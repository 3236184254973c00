/*
 * Names five states: idle, success, failed, paying and canceled.
 */
package com.obbedex.services.external.hex;

public enum LoginState {
    IDLE,
    SUCCESS,
    FAILED,
    PAYING,
    CANCELED
}
