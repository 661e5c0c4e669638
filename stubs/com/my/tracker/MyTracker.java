// Stand-in for the myTracker analytics SDK, which no registry here serves: only the members that
// MyTrackerPlugin calls. It keeps what it is given and buffers the launch and each tracked event;
// with no tracker server here, flush() hands the buffer on by writing it to Android's log under
// the tag "MyTracker", then empties it.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MyTracker {
  private static final String TAG = "MyTracker";
  private static final MyTrackerConfig trackerConfig = new MyTrackerConfig();
  private static final MyTrackerParams trackerParams = new MyTrackerParams();
  private static final List<String> buffer = new ArrayList<>();
  private static boolean debugMode;

  private MyTracker() {}

  public static MyTrackerConfig getTrackerConfig() {
    return trackerConfig;
  }

  public static MyTrackerParams getTrackerParams() {
    return trackerParams;
  }

  public static void setDebugMode(boolean debugModeEnabled) {
    debugMode = debugModeEnabled;
  }

  public static void initTracker(String sdkKey, Application application) {
    Log.i(TAG, "tracker started with key " + sdkKey + " for " + application.getPackageName()
        + ", debug mode " + debugMode);
  }

  public static void trackLaunchManually(Activity activity) {
    track("launch", activity.getLocalClassName(), null, 0, null);
  }

  public static void trackEvent(String name, Map<String, String> eventParams) {
    track("event", name, null, 0, eventParams);
  }

  public static void trackLoginEvent(String name, String userIdHash, Map<String, String> eventParams) {
    track("login", name, userIdHash, 0, eventParams);
  }

  public static void trackRegistrationEvent(String name, String userIdHash, Map<String, String> eventParams) {
    track("registration", name, userIdHash, 0, eventParams);
  }

  public static void trackInviteEvent(Map<String, String> eventParams) {
    track("invite", null, null, 0, eventParams);
  }

  public static void trackLevelEvent(int level, Map<String, String> eventParams) {
    track("level", null, null, level, eventParams);
  }

  public static void flush() {
    Log.i(TAG, "flush: " + trackerParams + ", " + trackerConfig + ", debug mode " + debugMode);
    for (String item : buffer) {
      Log.i(TAG, item);
    }
    buffer.clear();
  }

  private static void track(String kind, String name, String userIdHash, int level,
      Map<String, String> eventParams) {
    buffer.add(kind + " " + name + ", user id hash " + userIdHash + ", level " + level
        + ", params " + eventParams);
  }
}
