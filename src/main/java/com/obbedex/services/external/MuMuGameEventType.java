/*
 * Kinds of game event a game reports through uploadGameEvent.
 */
package com.obbedex.services.external;

public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE,
    ROLE_REPORT
}
