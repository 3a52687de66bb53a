/*
 * Wraps android.util.Log with named loggers that all write under one shared log tag and put their
 * own name in front of each message. getLogger hands out one cached instance per name. A single
 * static switch set by enableLogger turns off the output of every level method on every instance
 * at once.
 */
package com.ixderex.mp3.android.utils;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger
{
  /**
   * Loggers keyed by name; nothing here removes an entry, so a name keeps the same instance once
   * created.
   */
  private static Hashtable<String, MyLogger> loggers = new Hashtable<String, MyLogger>();
  /**
   * Global switch read by each level method; it starts true, so output is on until
   * enableLogger(false) is called.
   */
  private static boolean logEnabled = true;
  public static final boolean TEST_GIS_PLUG = true;
  public static final boolean TEST_LOG = true;
  public static boolean sIsRadioLoggerEnable = true;
  private String tag;

  private MyLogger(String tag)
  {
    this.tag = tag;
  }

  public static void enableLogger(boolean enabled)
  {
    logEnabled = enabled;
  }

  public static MyLogger getLogger(String name)
  {
    MyLogger logger = loggers.get(name);
    if (logger == null)
    {
      // This creation notice does not check logEnabled, so it is written even while logging is
      // off.
      Log.v("[BaiduMp3-Android]", "[BaiduMp3Logger:] Create logger [" + name + "] ");
      logger = new MyLogger(name);
      loggers.put(name, logger);
    }
    return logger;
  }

  public static boolean isLoggerEnable()
  {
    return logEnabled;
  }

  public void d(String message)
  {
    // Example: a logger named "Player" given "start" writes "[Player:] start" under the shared
    // tag.
    if (logEnabled)
      Log.d("[BaiduMp3-Android]", "[" + this.tag + ":] " + message);
  }

  public void e(String message)
  {
    if (logEnabled)
      Log.e("[BaiduMp3-Android]", "[" + this.tag + ":] " + message);
  }

  public void e(String message, Throwable throwable)
  {
    // The newline and the stack trace text of throwable follow the message in one log entry.
    if (logEnabled)
      Log.e("[BaiduMp3-Android]", "[" + this.tag + ":] " + message + "\n" + Log.getStackTraceString(throwable));
  }

  public void i(String message)
  {
    if (logEnabled)
      Log.i("[BaiduMp3-Android]", "[" + this.tag + ":] " + message);
  }

  public void i(String message, Throwable throwable)
  {
    if (logEnabled)
      Log.i("[BaiduMp3-Android]", "[" + this.tag + ":] " + message + "\n" + Log.getStackTraceString(throwable));
  }

  public void v(String message)
  {
    if (logEnabled)
      Log.v("[BaiduMp3-Android]", "[" + this.tag + ":] " + message);
  }

  public void w(String message)
  {
    if (logEnabled)
      Log.w("[BaiduMp3-Android]", "[" + this.tag + ":] " + message);
  }

  public void w(String message, Throwable throwable)
  {
    if (logEnabled)
      Log.w("[BaiduMp3-Android]", "[" + this.tag + ":] " + message + "\n" + Log.getStackTraceString(throwable));
  }
}
