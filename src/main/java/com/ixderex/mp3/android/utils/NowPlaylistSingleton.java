/*
 * Keeps one shared now-playing state: a list of music files, its title, an adapter and a player
 * type (music player or radio). Callers reach it through getInstance and read or replace the list
 * directly. setAdapter and setListTitle tell the single registered listener what changed, while
 * setBaiduMp3MusicFiles does not. resetData returns the state to an empty music-player list and
 * reports only a list change.
 */
package com.ixderex.mp3.android.utils;

import android.widget.BaseAdapter;

import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.util.ArrayList;
import java.util.Iterator;

public class NowPlaylistSingleton
{
  public static final int MUSIC_PLAYER = 0;
  public static final int MUSIC_RADIO = 1;
  private static NowPlaylistSingleton instance = null;
  /**
   * The field starts null, so the constructor always replaces it with a new empty list; lookups
   * can then iterate without a null check.
   */
  private ArrayList<BaiduMp3MusicFile> baiduMp3MusicFiles = null;
  private OnDataChangedListener listener;
  private String listTitle = null;
  private BaseAdapter mAdapter = null;
  private int playerType = MUSIC_PLAYER;

  private NowPlaylistSingleton()
  {
    if (StringUtils.isEmpty(this.listTitle))
      this.listTitle = "";
    if (this.baiduMp3MusicFiles == null)
      this.baiduMp3MusicFiles = new ArrayList<BaiduMp3MusicFile>();
  }

  /**
   * Created on the first call and then reused for every later call.
   */
  public static NowPlaylistSingleton getInstance()
  {
    if (instance == null)
      instance = new NowPlaylistSingleton();
    return instance;
  }

  public BaseAdapter getAdapter()
  {
    return this.mAdapter;
  }

  public BaiduMp3MusicFile getBaiduMp3MusicFileById(long id)
  {
    // Linear scan that returns the first file whose mIdInMusicInfo equals id, or null when none
    // does.
    Iterator<BaiduMp3MusicFile> iterator = this.baiduMp3MusicFiles.iterator();
    while (iterator.hasNext())
    {
      BaiduMp3MusicFile file = iterator.next();
      if (file.mIdInMusicInfo == id)
        return file;
    }
    return null;
  }

  public ArrayList<BaiduMp3MusicFile> getBaiduMp3MusicFiles()
  {
    // This is the live shared list, so changes made through it by a caller alter the playlist
    // itself.
    return this.baiduMp3MusicFiles;
  }

  public String getListTitle()
  {
    return this.listTitle;
  }

  // Returns the last position whose id matches, or 0 if none does.
  public int getPlaySongPos(long id)
  {
    // Example: ids 5, 7, 5 with id 5 give 2; id 9 gives 0, the same result as a match at the first
    // position.
    int pos = 0;
    for (int index = 0; index < this.baiduMp3MusicFiles.size(); index++)
    {
      if (this.baiduMp3MusicFiles.get(index).mIdInMusicInfo == id)
        pos = index;
    }
    return pos;
  }

  public int getPlayerType()
  {
    return this.playerType;
  }

  public void resetData()
  {
    // The type goes back to MUSIC_PLAYER without calling onPlayerTypeChanged, and the title is
    // left unchanged.
    this.playerType = MUSIC_PLAYER;
    if (this.mAdapter != null)
      this.mAdapter = null;
    if (this.baiduMp3MusicFiles != null)
    {
      this.baiduMp3MusicFiles.clear();
      // The caller's list is emptied and a new empty list takes its place.
      this.baiduMp3MusicFiles = new ArrayList<BaiduMp3MusicFile>();
    }
    if (this.listener != null)
      this.listener.onListDataChanged();
  }

  /**
   * When the type changes, onPlayerTypeChanged fires before onListDataChanged; onListDataChanged
   * fires even when the type stays the same.
   */
  public void setAdapter(BaseAdapter adapter, int playerType)
  {
    this.mAdapter = adapter;
    if (this.playerType != playerType)
    {
      this.playerType = playerType;
      if (this.listener != null)
        this.listener.onPlayerTypeChanged();
    }
    if (this.listener != null)
      this.listener.onListDataChanged();
  }

  public void setBaiduMp3MusicFiles(ArrayList<BaiduMp3MusicFile> files)
  {
    // Replaces the list reference without telling the listener.
    this.baiduMp3MusicFiles = files;
  }

  public void setDataChangedListener(OnDataChangedListener listener)
  {
    // Only one listener is held; a new one replaces the previous one, and null stops all
    // callbacks.
    this.listener = listener;
  }

  public void setListTitle(String title)
  {
    this.listTitle = title;
    if (this.listener != null)
      this.listener.onTitleDataChanged();
  }

  public static interface OnDataChangedListener
  {
    public void onListDataChanged();

    public void onPlayerTypeChanged();

    public void onTitleDataChanged();
  }
}
