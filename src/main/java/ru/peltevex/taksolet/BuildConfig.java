package ru.peltevex.taksolet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.peltevex.taksolet";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 51293;
  public static final String VERSION_NAME = "5.12.93";
}
