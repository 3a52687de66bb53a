package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wraps the default SharedPreferences. Every setter commits synchronously through one shared
 * editor.
 */
public class PreferencesController
{
  public static final String AUTO_DOWNLOAD_IMAGE = "auto_download_image";
  public static final String AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";
  public static final String AUTO_DOWNLOAD_PLAY = "auto_download_play";
  public static final String BAIDU_MP3_VERSION = "baidu_mp3_version";
  public static final String DEFAULT_DOWNLOAD_DIR = EnvironmentUtilities.getTingDownloadPath();
  public static final long DEFAULT_FILTER_SIZE = 500L;
  public static final String DOWNLOAD_DIRECTORY = "download_directory";
  public static final String FIRST_LAUNCH = "first_launch";
  public static final String INIT_APP_VERSION = "1.6.0";
  public static final String LATEST_VERSION = "latest_version";
  public static final String MUSIC_AUTOCLOSE_FILTER = "music_autoclose_filter";
  public static final String MUSIC_DIRECTORY_FILTER = "music_directory_filter";
  public static final String MUSIC_SIZE_FILTER = "music_size_filter";
  public static final int ONLINE_LISTEN_STRATEGY_ONE = 0;
  public static final int ONLINE_LISTEN_STRATEGY_TWO = 1;
  public static final String RECENTLY_ADDED_DAYS = "recently_added_days";
  public static final int RECENTLY_ADDED_DAYS_LIMIT = 14;
  public static final String SEARCH_HISTORY = "search_history";
  public static final String SEARCH_SPLIT_CHAR = ";\n";
  public static final String SPLIT_CHAR = ";";
  public static final String TOTAL_CACHE_SIZE = "total_cache_size";
  public static final String USER_LOGIN_BDUSS = "user_login_bduss";
  public static final String USER_LOGIN_PTOKEN = "user_login_ptoken";
  public static final String USER_LOGIN_STATUS = "user_login_status";
  public static final String USER_LOGIN_STOKEN = "user_login_stoken";
  public static final String USER_NAME = "user_name";
  public static final String USER_NICKNAME = "user_nickname";
  public static final String USER_PWD = "user_pwd";
  public static final boolean USE_STREAM = false;
  private static PreferencesController instance = null;
  private SharedPreferences.Editor editor;
  private ArrayList<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new ArrayList();
  private SharedPreferences preferences;

  public PreferencesController(Context context)
  {
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.editor = this.preferences.edit();
  }

  public static String covertArraysToString(ArrayList<String> list, String separator)
  {
    if ((list == null) || (list.size() == 0))
      return "";
    StringBuilder builder = new StringBuilder();
    Iterator<String> iterator = list.iterator();
    while (iterator.hasNext())
    {
      String item = iterator.next();
      // The separator follows every item, including the last. For example, ["a","b"] with ";"
      // gives "a;b;", which covertStringToArrays reads back as ["a","b"].
      builder.append(item).append(separator);
    }
    return builder.toString();
  }

  public static ArrayList<String> covertStringToArrays(String text, String separator)
  {
    // Returns null rather than an empty list for null or empty text or separator.
    if ((text == null) || (text.length() == 0) || (separator == null) || (separator.length() == 0))
      return null;
    // The separator is used as a regular expression; ";" and ";\n" contain no special characters.
    // Empty parts are dropped, so ";;x;" gives ["x"].
    String[] parts = text.split(separator);
    // Text made only of separators, such as ";;", splits to no parts and yields null.
    if ((text == null) || (parts.length == 0))
      return null;
    ArrayList<String> list = new ArrayList();
    for (int index = 0; ; index++)
    {
      if (index >= parts.length)
        return list;
      String part = parts[index];
      if ((part != null) && (part.length() != 0))
        list.add(part);
    }
  }

  /**
   * Keeps the candidates that also appear in source, in candidate order and including duplicates.
   * Returns null when either input is empty or nothing overlaps.
   */
  public static ArrayList<String> findOverLapString(ArrayList<String> source, ArrayList<String> candidates)
  {
    if ((source == null) || (source.size() == 0) || (candidates == null) || (candidates.size() == 0))
      return null;
    ArrayList<String> overlap = new ArrayList();
    Iterator<String> iterator = candidates.iterator();
    while (iterator.hasNext())
    {
      String candidate = iterator.next();
      if ((candidate != null) && (candidate.length() != 0) && (source.contains(candidate)))
        overlap.add(candidate);
    }
    return overlap.size() == 0 ? null : overlap;
  }

  public static boolean[] getCheckItems(ArrayList<String> items, ArrayList<String> checkedItems)
  {
    if ((items == null) || (items.size() == 0))
      return null;
    // The result runs parallel to items. For example, items [a,b,c] with checked [b] give
    // [false,true,false]; a null checkedItems gives all false.
    boolean[] checks = new boolean[items.size()];
    for (int index = 0; ; index++)
    {
      if (index >= items.size())
        return checks;
      String item = (String)items.get(index);
      if ((checkedItems != null) && (checkedItems.contains(item)))
        checks[index] = true;
      else
        checks[index] = false;
    }
  }

  /**
   * Only the context from the first call is used; later contexts are ignored.
   */
  public static synchronized PreferencesController getPreferences(Context context)
  {
    if (instance == null)
      instance = new PreferencesController(context);
    return instance;
  }

  public synchronized boolean addListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    boolean added = false;
    if (listener != null)
    {
      if (indexOfListener(listener) < 0)
        added = this.listeners.add(new WeakReference(listener));
      // SharedPreferences holds registered listeners only weakly, so the caller must keep its own
      // strong reference for callbacks to arrive.
      this.preferences.registerOnSharedPreferenceChangeListener(listener);
    }
    return added;
  }

  // The position of the reference that holds this listener, or -1.
  private int indexOfListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    for (int index = 0; index < this.listeners.size(); index++)
      if (this.listeners.get(index).get() == listener)
        return index;
    return -1;
  }

  public void delPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    // Unregisters only; the listeners list is left as it is, unlike removeListener.
    this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }

  public boolean getDownLoadImage()
  {
    return this.preferences.getBoolean("auto_download_image", true);
  }

  public boolean getDownLoadLyric()
  {
    return this.preferences.getBoolean("auto_download_lyric", true);
  }

  public String getDownloadDirectory()
  {
    return this.preferences.getString("download_directory", DEFAULT_DOWNLOAD_DIR);
  }

  public ArrayList<String> getFilterPaths()
  {
    return covertStringToArrays(this.preferences.getString("music_directory_filter", ""), ";");
  }

  public ArrayList<String> getFilterPaths(ArrayList<String> paths)
  {
    // Returns only the given paths that are also saved as filters, or null if there are none.
    return findOverLapString(paths, covertStringToArrays(this.preferences.getString("music_directory_filter", ""), ";"));
  }

  public long getFilterSize()
  {
    return this.preferences.getLong("music_size_filter", 500L);
  }

  public boolean getOnlineListenStrategy()
  {
    return this.preferences.getBoolean("auto_download_play", false);
  }

  public String getString(String key)
  {
    return this.preferences.getString(key, "");
  }

  public ArrayList<String> getSearchHistory()
  {
    // Entries are joined by ";\n", so an entry containing that sequence comes back split.
    return covertStringToArrays(this.preferences.getString("search_history", ""), ";\n");
  }

  public long getTotalCacheSize()
  {
    return this.preferences.getLong("total_cache_size", 0L);
  }

  public String getUserBduss()
  {
    return this.preferences.getString("user_login_bduss", "");
  }

  public int getLoginLevel()
  {
    return this.preferences.getInt("user_login_status", 0);
  }

  public String getUserName()
  {
    return this.preferences.getString("user_name", "");
  }

  public String getUserNickname()
  {
    return this.preferences.getString("user_nickname", "");
  }

  public String getUserPtoken()
  {
    return this.preferences.getString("user_login_ptoken", "");
  }

  public String getUserPwd()
  {
    return this.preferences.getString("user_pwd", "");
  }

  public String getUserStoken()
  {
    return this.preferences.getString("user_login_stoken", "");
  }

  public boolean isFirstLaunch()
  {
    // Stored as an int. A missing key counts as a first launch, and setFirstLaunch writes 0 to end
    // it.
    return this.preferences.getInt("first_launch", 1) == 1;
  }

  public synchronized boolean removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    boolean removed = false;
    if (listener != null)
    {
      int index = indexOfListener(listener);
      removed = index >= 0 && this.listeners.remove(index) != null;
    }
    this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
    return removed;
  }

  public void setDownLoadImage(boolean enabled)
  {
    this.editor.putBoolean("auto_download_image", enabled);
    // commit() writes to disk on the calling thread before returning.
    this.editor.commit();
  }

  public void setDownLoadLyric(boolean enabled)
  {
    this.editor.putBoolean("auto_download_lyric", enabled);
    this.editor.commit();
  }

  public void setDownloadDirectory(String directory)
  {
    // A null or empty directory is ignored, keeping the stored value or the default.
    if (!StringUtils.isEmpty(directory))
    {
      this.editor.putString("download_directory", directory);
      this.editor.commit();
    }
  }

  public void setFilterPaths(ArrayList<String> paths)
  {
    String value = covertArraysToString(paths, ";");
    this.editor.putString("music_directory_filter", value);
    this.editor.commit();
  }

  public void setFilterSize(long size)
  {
    this.editor.putLong("music_size_filter", size);
    this.editor.commit();
  }

  public void setFirstLaunch()
  {
    this.editor.putInt("first_launch", 0);
    this.editor.commit();
  }

  public void setOnlineListenStrategy(boolean enabled)
  {
    this.editor.putBoolean("auto_download_play", enabled);
    this.editor.commit();
  }

  public void setSearchHistory(ArrayList<String> history)
  {
    String value = covertArraysToString(history, ";\n");
    this.editor.putString("search_history", value);
    this.editor.commit();
  }

  public void setSharePreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    this.preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  public void setString(String key, String value)
  {
    this.editor.putString(key, value);
    this.editor.commit();
  }

  public void setTotalCacheSize(long size)
  {
    this.editor.putLong("total_cache_size", size);
    this.editor.commit();
  }

  public void setUserBduss(String bduss)
  {
    this.editor.putString("user_login_bduss", bduss);
    this.editor.commit();
  }

  public void setUserBduss(String bduss, String ptoken, String stoken)
  {
    this.editor.putString("user_login_bduss", bduss);
    this.editor.putString("user_login_ptoken", ptoken);
    this.editor.putString("user_login_stoken", stoken);
    // All three tokens go out in one commit, so they are stored together.
    this.editor.commit();
  }

  public void setLoginLevel(int level)
  {
    this.editor.putInt("user_login_status", level);
    this.editor.commit();
  }

  public void setUserName(String userName)
  {
    this.editor.putString("user_name", userName);
    this.editor.commit();
  }

  public String getLatestVersion()
  {
    return this.preferences.getString("latest_version", "1.6.0");
  }

  public void setLatestVersion(String version)
  {
    // A null or empty version is ignored, so the stored value or "1.6.0" stays.
    if ((version == null) || (version.length() == 0))
      return;
    this.editor.putString("latest_version", version);
    this.editor.commit();
  }

  public String getAppVersion()
  {
    return this.preferences.getString("baidu_mp3_version", "1.6.0");
  }

  public void setAppVersion(String version)
  {
    if ((version == null) || (version.length() == 0))
      return;
    this.editor.putString("baidu_mp3_version", version);
    this.editor.commit();
  }

  public int getRecentlyAddedDays()
  {
    // Defaults to RECENTLY_ADDED_DAYS_LIMIT (14).
    return this.preferences.getInt("recently_added_days", 14);
  }

  public void setRecentlyAddedDays(int days)
  {
    this.editor.putInt("recently_added_days", days);
    this.editor.commit();
  }
}
