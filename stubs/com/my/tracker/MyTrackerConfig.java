// Stand-in for the myTracker SDK's tracker config (see MyTracker): keeps the settings it is given.
package com.my.tracker;

public final class MyTrackerConfig {
  private int forcingPeriod;
  private int launchTimeout;
  private int bufferingPeriod;
  private int locationTrackingMode;

  public void setForcingPeriod(int forcingPeriod) {
    this.forcingPeriod = forcingPeriod;
  }

  public void setLaunchTimeout(int launchTimeout) {
    this.launchTimeout = launchTimeout;
  }

  public void setBufferingPeriod(int bufferingPeriod) {
    this.bufferingPeriod = bufferingPeriod;
  }

  public void setLocationTrackingMode(int locationTrackingMode) {
    this.locationTrackingMode = locationTrackingMode;
  }

  @Override
  public String toString() {
    return "forcing period " + forcingPeriod + ", launch timeout " + launchTimeout
        + ", buffering period " + bufferingPeriod + ", location tracking mode " + locationTrackingMode;
  }
}
