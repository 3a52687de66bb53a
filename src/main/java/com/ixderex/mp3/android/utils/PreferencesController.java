/*
 * Reads and writes app settings in the default SharedPreferences of a context, each under a fixed
 * key and with a fixed default. Each value setter puts its value through one shared editor and
 * commits at once, except where it skips an empty value. List settings such as directory filters
 * and search history are stored as one string joined by a separator and split back by the static
 * helpers. Listener calls forward to SharedPreferences; addListener and removeListener also keep
 * weak references so that the same listener is counted only once.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PreferencesController
{
  public static final String AUTO_DOWNLOAD_IMAGE = "auto_download_image";
  public static final String AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";
  public static final String AUTO_DOWNLOAD_PLAY = "auto_download_play";
  public static final String BAIDU_MP3_VERSION = "baidu_mp3_version";
  /**
   * Computed once, when the class loads, from EnvironmentUtilities.
   */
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
  /**
   * Used as a regex by String.split; neither this nor SPLIT_CHAR contains regex metacharacters, so
   * both match literally.
   */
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
  /**
   * Made once in the constructor and reused by every setter; each setter commits right after its
   * puts.
   */
  private SharedPreferences.Editor editor;
  /**
   * Weak references, so being tracked here does not keep a listener reachable.
   */
  private ArrayList<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new ArrayList<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>>();
  private SharedPreferences preferences;

  /**
   * Public, so callers can build extra instances; each one reads the same default preferences file
   * that getPreferences's cached instance uses.
   */
  public PreferencesController(Context context)
  {
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.editor = this.preferences.edit();
  }

  public static String covertArraysToString(ArrayList<String> list, String separator)
  {
    // Every item is followed by the separator, the last one too: "a", "b" with ";" give "a;b;". A
    // null list or an empty list gives "", and a null item adds "null".
    if ((list == null) || (list.size() == 0))
      return "";
    StringBuilder builder = new StringBuilder();
    Iterator<String> iterator = list.iterator();
    while (iterator.hasNext())
    {
      String item = iterator.next();
      builder.append(item).append(separator);
    }
    return builder.toString();
  }

  public static ArrayList<String> covertStringToArrays(String text, String separator)
  {
    // Null or empty text gives null, not an empty list, so callers such as getFilterPaths may
    // return null.
    if ((text == null) || (text.length() == 0) || (separator == null) || (separator.length() == 0))
      return null;
    // split drops trailing empty strings, so "a;b;" gives "a" and "b"; the loop below also drops
    // empty middle parts, as in "a;;b".
    String[] parts = text.split(separator);
    // Happens when the text is only separators: ";;" splits into no parts at all.
    if (parts.length == 0)
      return null;
    ArrayList<String> list = new ArrayList<String>();
    for (String part : parts)
    {
      if ((part != null) && (part.length() != 0))
        list.add(part);
    }
    return list;
  }

  public static ArrayList<String> findOverLapString(ArrayList<String> source, ArrayList<String> candidates)
  {
    if ((source == null) || (source.size() == 0) || (candidates == null) || (candidates.size() == 0))
      return null;
    // Candidates are kept in their own order when the source contains them; a candidate listed
    // twice appears twice.
    ArrayList<String> overlap = new ArrayList<String>();
    Iterator<String> iterator = candidates.iterator();
    while (iterator.hasNext())
    {
      String candidate = iterator.next();
      if ((candidate != null) && (candidate.length() != 0) && (source.contains(candidate)))
        overlap.add(candidate);
    }
    // No overlap gives null rather than an empty list.
    return overlap.size() == 0 ? null : overlap;
  }

  public static boolean[] getCheckItems(ArrayList<String> items, ArrayList<String> checkedItems)
  {
    if ((items == null) || (items.size() == 0))
      return null;
    // One flag per item: items "a", "b", "c" with "b" checked give false, true, false; null
    // checkedItems gives all false.
    boolean[] checks = new boolean[items.size()];
    for (int index = 0; index < items.size(); index++)
    {
      String item = items.get(index);
      checks[index] = (checkedItems != null) && (checkedItems.contains(item));
    }
    return checks;
  }

  /**
   * Synchronized so that only one instance is created; the context is used only on the first call,
   * to reach the preferences.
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
      // The listener is registered with SharedPreferences below even when it is already tracked,
      // and the method then returns false.
      if (indexOfListener(listener) < 0)
        added = this.listeners.add(new WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>(listener));
      this.preferences.registerOnSharedPreferenceChangeListener(listener);
    }
    return added;
  }

  // The position of the reference that holds this listener, or -1.
  private int indexOfListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    // Matches by identity; a reference whose listener has been cleared never matches a non-null
    // listener and stays in the list.
    for (int index = 0; index < this.listeners.size(); index++)
      if (this.listeners.get(index).get() == listener)
        return index;
    return -1;
  }

  public void delPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    // Only unregisters and leaves the weak reference tracked, so a later addListener with the same
    // listener returns false.
    this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }

  public boolean getDownLoadImage()
  {
    return this.preferences.getBoolean(AUTO_DOWNLOAD_IMAGE, true);
  }

  public boolean getDownLoadLyric()
  {
    return this.preferences.getBoolean(AUTO_DOWNLOAD_LYRIC, true);
  }

  public String getDownloadDirectory()
  {
    return this.preferences.getString(DOWNLOAD_DIRECTORY, DEFAULT_DOWNLOAD_DIR);
  }

  public ArrayList<String> getFilterPaths()
  {
    // Nothing stored reads as "", which covertStringToArrays turns into null.
    return covertStringToArrays(this.preferences.getString(MUSIC_DIRECTORY_FILTER, ""), SPLIT_CHAR);
  }

  public ArrayList<String> getFilterPaths(ArrayList<String> paths)
  {
    // Keeps only the given paths that are also stored as filters; the result is null when either
    // side is empty or they share nothing.
    return findOverLapString(paths, covertStringToArrays(this.preferences.getString(MUSIC_DIRECTORY_FILTER, ""), SPLIT_CHAR));
  }

  public long getFilterSize()
  {
    return this.preferences.getLong(MUSIC_SIZE_FILTER, DEFAULT_FILTER_SIZE);
  }

  public boolean getOnlineListenStrategy()
  {
    // Backed by the AUTO_DOWNLOAD_PLAY key, with false when nothing is stored.
    return this.preferences.getBoolean(AUTO_DOWNLOAD_PLAY, false);
  }

  public String getString(String key)
  {
    return this.preferences.getString(key, "");
  }

  public ArrayList<String> getSearchHistory()
  {
    // Entries are joined by SEARCH_SPLIT_CHAR, so an entry containing that sequence comes back split.
    return covertStringToArrays(this.preferences.getString(SEARCH_HISTORY, ""), SEARCH_SPLIT_CHAR);
  }

  public long getTotalCacheSize()
  {
    return this.preferences.getLong(TOTAL_CACHE_SIZE, 0L);
  }

  public String getUserBduss()
  {
    return this.preferences.getString(USER_LOGIN_BDUSS, "");
  }

  public int getLoginLevel()
  {
    return this.preferences.getInt(USER_LOGIN_STATUS, 0);
  }

  public String getUserName()
  {
    return this.preferences.getString(USER_NAME, "");
  }

  public String getUserNickname()
  {
    return this.preferences.getString(USER_NICKNAME, "");
  }

  public String getUserPtoken()
  {
    return this.preferences.getString(USER_LOGIN_PTOKEN, "");
  }

  public String getUserPwd()
  {
    return this.preferences.getString(USER_PWD, "");
  }

  public String getUserStoken()
  {
    return this.preferences.getString(USER_LOGIN_STOKEN, "");
  }

  public boolean isFirstLaunch()
  {
    // Stored as an int: a missing key defaults to 1, which means first launch, and setFirstLaunch
    // writes 0.
    return this.preferences.getInt(FIRST_LAUNCH, 1) == 1;
  }

  public synchronized boolean removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    boolean removed = false;
    if (listener != null)
    {
      int index = indexOfListener(listener);
      // Returns true only when the listener was tracked; the SharedPreferences unregistration
      // below runs either way.
      removed = index >= 0 && this.listeners.remove(index) != null;
    }
    this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
    return removed;
  }

  public void setDownLoadImage(boolean enabled)
  {
    this.editor.putBoolean(AUTO_DOWNLOAD_IMAGE, enabled);
    this.editor.commit();
  }

  public void setDownLoadLyric(boolean enabled)
  {
    this.editor.putBoolean(AUTO_DOWNLOAD_LYRIC, enabled);
    this.editor.commit();
  }

  public void setDownloadDirectory(String directory)
  {
    // Skipped when StringUtils.isEmpty reports the value empty, so the previous value or
    // DEFAULT_DOWNLOAD_DIR stays.
    if (!StringUtils.isEmpty(directory))
    {
      this.editor.putString(DOWNLOAD_DIRECTORY, directory);
      this.editor.commit();
    }
  }

  public void setFilterPaths(ArrayList<String> paths)
  {
    // A null list or an empty list is stored as "", which getFilterPaths reads back as null.
    String value = covertArraysToString(paths, SPLIT_CHAR);
    this.editor.putString(MUSIC_DIRECTORY_FILTER, value);
    this.editor.commit();
  }

  public void setFilterSize(long size)
  {
    this.editor.putLong(MUSIC_SIZE_FILTER, size);
    this.editor.commit();
  }

  public void setFirstLaunch()
  {
    this.editor.putInt(FIRST_LAUNCH, 0);
    this.editor.commit();
  }

  public void setOnlineListenStrategy(boolean enabled)
  {
    this.editor.putBoolean(AUTO_DOWNLOAD_PLAY, enabled);
    this.editor.commit();
  }

  public void setSearchHistory(ArrayList<String> history)
  {
    // Entries are joined with SEARCH_SPLIT_CHAR, the same sequence that getSearchHistory splits
    // on.
    String value = covertArraysToString(history, SEARCH_SPLIT_CHAR);
    this.editor.putString(SEARCH_HISTORY, value);
    this.editor.commit();
  }

  public void setSharePreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    // Registers without tracking, so addListener later still reports the listener as new.
    this.preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  public void setString(String key, String value)
  {
    this.editor.putString(key, value);
    this.editor.commit();
  }

  public void setTotalCacheSize(long size)
  {
    this.editor.putLong(TOTAL_CACHE_SIZE, size);
    this.editor.commit();
  }

  public void setUserBduss(String bduss)
  {
    this.editor.putString(USER_LOGIN_BDUSS, bduss);
    this.editor.commit();
  }

  public void setUserBduss(String bduss, String ptoken, String stoken)
  {
    // All three values go into one commit, so they are written together.
    this.editor.putString(USER_LOGIN_BDUSS, bduss);
    this.editor.putString(USER_LOGIN_PTOKEN, ptoken);
    this.editor.putString(USER_LOGIN_STOKEN, stoken);
    this.editor.commit();
  }

  public void setLoginLevel(int level)
  {
    this.editor.putInt(USER_LOGIN_STATUS, level);
    this.editor.commit();
  }

  public void setUserName(String userName)
  {
    this.editor.putString(USER_NAME, userName);
    this.editor.commit();
  }

  public String getLatestVersion()
  {
    return this.preferences.getString(LATEST_VERSION, INIT_APP_VERSION);
  }

  public void setLatestVersion(String version)
  {
    // A null or empty version is ignored, so the stored value or INIT_APP_VERSION stays.
    if ((version == null) || (version.length() == 0))
      return;
    this.editor.putString(LATEST_VERSION, version);
    this.editor.commit();
  }

  public String getAppVersion()
  {
    // When nothing is stored, INIT_APP_VERSION is returned, the same default as getLatestVersion.
    return this.preferences.getString(BAIDU_MP3_VERSION, INIT_APP_VERSION);
  }

  public void setAppVersion(String version)
  {
    if ((version == null) || (version.length() == 0))
      return;
    this.editor.putString(BAIDU_MP3_VERSION, version);
    this.editor.commit();
  }

  public int getRecentlyAddedDays()
  {
    // Defaults to RECENTLY_ADDED_DAYS_LIMIT, 14, when nothing is stored.
    return this.preferences.getInt(RECENTLY_ADDED_DAYS, RECENTLY_ADDED_DAYS_LIMIT);
  }

  public void setRecentlyAddedDays(int days)
  {
    this.editor.putInt(RECENTLY_ADDED_DAYS, days);
    this.editor.commit();
  }
}
