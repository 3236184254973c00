/*
 * Holds one HeartBeatManager given at construction; each process call sends one beat at once,
 * without reading the shared-library switch.
 */
package com.obbedex.services.bridge;

import com.obbedex.services.heart.HeartBeatManager;

/**
 * Alarm entry for the heartbeat. The shared library has no heartbeat of its own, so every beat is
 * sent by the local manager.
 */
public class HeartBeatMgrApiProxy {
    private final HeartBeatManager mManager;

    public HeartBeatMgrApiProxy(HeartBeatManager manager) {
        mManager = manager;
    }

    public void process() {
        mManager.sendHeartBeat();
    }
}
