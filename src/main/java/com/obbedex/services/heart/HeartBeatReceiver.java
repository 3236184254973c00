/*
 * Broadcast target of the heartbeat alarm; it hands each delivery to a HeartBeatMgrApiProxy that
 * wraps the shared HeartBeatManager singleton.
 */
package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbedex.services.bridge.HeartBeatMgrApiProxy;

public class HeartBeatReceiver extends BroadcastReceiver {
  private final HeartBeatMgrApiProxy heartBeatProxy =
      new HeartBeatMgrApiProxy(HeartBeatManager.getInstance());

  @Override
  public void onReceive(Context context, Intent intent) {
    heartBeatProxy.process();
  }
}
