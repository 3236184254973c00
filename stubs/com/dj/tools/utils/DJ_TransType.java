/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

/**
 * Kind of aggregator server answer; the name is the wire value of "transType".
 */
public enum DJ_TransType {
    CREATE_USER,
    CREATE_ORDER
}
