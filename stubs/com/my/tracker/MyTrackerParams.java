// Stand-in for the myTracker SDK's user params (see MyTracker): keeps the values it is given.
package com.my.tracker;

public final class MyTrackerParams {
  private int age;
  private int gender;
  private String customUserId;

  public void setAge(int age) {
    this.age = age;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public void setCustomUserId(String customUserId) {
    this.customUserId = customUserId;
  }

  @Override
  public String toString() {
    return "age " + age + ", gender " + gender + ", custom user id " + customUserId;
  }
}
