/*
 * Keeps a periodic heartbeat alive for the signed-in game user through AlarmManager. setActivity
 * supplies the context and the alarm service. start stores the user credentials, makes a session
 * id and arms the first alarm two minutes out, and the alarm broadcasts to HeartBeatReceiver.
 * sendHeartBeat posts the heartbeat and re-arms the alarm from the server's ttl on success, or two
 * minutes later on error, while the active flag is set and the SDK has not exited. destroy clears
 * the flag and credentials and cancels the pending alarm, so responses still in flight stop
 * rescheduling.
 */
package com.obbedex.services.heart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.AnalyticsReporter;
import com.obbedex.services.external.hex.HeartBeatResponse;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.ResponseCallback;

public class HeartBeatManager {

  /**
   * Null until setActivity runs; while it is null, scheduleHeartBeat sets no alarm and
   * sendHeartBeat sends nothing.
   */
  private AlarmManager alarmManager;
  /**
   * Last PendingIntent built by scheduleHeartBeat, kept so destroy can cancel that alarm.
   */
  private PendingIntent alarmIntent;
  public Activity activity;
  public String gameUserId;
  public String gameUserToken;
  public String sessionId;
  /**
   * Cleared by destroy and set again by start; every reschedule path checks it.
   */
  private boolean active = true;

  /**
   * Builds "mumu-" plus the current epoch milliseconds, so a clock reading of 1234 gives
   * mumu-1234.
   */
  public static String generateSessionId(int length) {
    return "mumu-"+System.currentTimeMillis();
  }

  /**
   * Uses the same receiver, action and request code 0 on every call, so Android matches the
   * earlier PendingIntent and FLAG_UPDATE_CURRENT reuses it. Calling set with an equal
   * PendingIntent replaces the earlier alarm, so at most one heartbeat is pending. time is a delay
   * in milliseconds added to wall-clock now.
   */
  private void scheduleHeartBeat(long time) {
    if (activity == null) {
      return;
    }
    Intent intent = new Intent(activity, HeartBeatReceiver.class).setAction("android.mumu.conn.HEART_BEAT_UPLOAD");
    // FLAG_MUTABLE | FLAG_UPDATE_CURRENT on Android 12+, otherwise FLAG_UPDATE_CURRENT
    int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    alarmIntent = PendingIntent.getBroadcast(activity, 0, intent, pendingIntentFlags);
    if (alarmManager != null) {
      alarmManager.set(
          AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, alarmIntent);
    }
  }

  public static final HeartBeatManager getInstance() {
    return HeartBeatManager.SingletonHolder.INSTANCE;
  }

  public void sendHeartBeat() {
    ErrorLogger.log("HeartBeatMgr process: ");
      // The request is skipped when setActivity was never called, after destroy, or after the SDK
      // exited; no alarm is re-armed then, so the cycle stops.
      if(alarmManager!=null&&active&&!MuMuApiImpl.getInstance().isExited()) {
        MumuApiClient.getInstance().sendHeartbeat(this.gameUserId, this.gameUserToken, sessionId,new ResponseCallback<HeartBeatResponse>(this.activity) {
          @Override
          public void onSuccess(HeartBeatResponse response) {
            // The same conditions are checked again because destroy or exit can happen while the
            // request is in flight.
            if(response!=null&&response.data!=null&&HeartBeatManager.this.alarmManager!=null
                &&HeartBeatManager.this.active&&!MuMuApiImpl.getInstance().isExited()) {
              int ttl=response.data.ttl;
              ErrorLogger.log("HeartBeatMgr onSuccess: ttl = "+ttl);
              // ttl is in seconds, so a ttl of 60 schedules the next beat 60000 ms out.
              HeartBeatManager.this.scheduleHeartBeat(ttl*1000);
              AnalyticsReporter.reportHeartbeat(ttl* 1000);
            }
          }

          @Override
          public void onError(int errCode, String msg) {
            ErrorLogger.log("HeartBeatMgr onError: ");
            // On failure it retries after 120000 ms, but only while a user is logged in.
            if(UserManager.getInstance().isLoggedIn()&&HeartBeatManager.this.active&&!MuMuApiImpl.getInstance().isExited()) {
              HeartBeatManager.this.scheduleHeartBeat(120000L);
            }
          }
        });
      }
  }

  public void setActivity(Activity ac) {
    this.activity = ac;
    this.alarmManager = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);
  }

  public void start(String userId, String token) {
    this.gameUserId = userId;
    this.gameUserToken = token;
    sessionId=generateSessionId(10);
    active=true;
    ErrorLogger.log("HeartBeatMgr start: gameUserId = "+ userId +"  sessionId = "+sessionId);
    this.scheduleHeartBeat(120000L);
  }


  public void destroy(boolean isActivityDestroy) {
    ErrorLogger.log("HeartBeatMgr destory: ");
    // Only an activity teardown drops the activity. The alarm service is kept, and scheduling
    // stays off until setActivity is called again.
    if (isActivityDestroy) {
      this.activity = null;
    }
    active=false;
    this.gameUserId = null;
    this.gameUserToken = null;
    this.sessionId=null;
    if (this.alarmManager != null && this.alarmIntent != null) {
      this.alarmManager.cancel(this.alarmIntent);
    }
  }

  private static class SingletonHolder {
    private static final HeartBeatManager INSTANCE = new HeartBeatManager();
  }
}
