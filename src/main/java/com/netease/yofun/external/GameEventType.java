/*
 * Names must match the inner event enum exactly, because Api maps between them by name.
 */
package com.netease.yofun.external;

/**
 * Each constant stands for the MuMuGameEventType of the same name.
 */
public enum GameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS
}
