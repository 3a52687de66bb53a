/*
 * Collects static helpers for the player: an album-art drawable cache, lookups that turn album,
 * singer, lyric and song names into absolute file paths, removal of song ids from the now-playing
 * list, integer preferences and duration text. The path helpers share one pattern: build a
 * candidate name, probe a fixed directory for .jpg then .png (or .lrc, or the bare name), then
 * fall back to a second directory, returning an empty string rather than null when nothing exists.
 * getCachedArtwork builds on buildAlbumImageName and getAlbumImagePath before it asks the media
 * store, and shares albumArtCache, always locked on the map itself, with clearAlbumArtCache. The
 * two time formatters share one builder, Formatter and argument array, which each call clears and
 * refills.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.Settings;

import com.ixderex.mp3.android.R;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class contains all of the utilities which used in building the music
 * player,
 */
public class MusicUtils {

    private static final boolean loggerEnabled = MyLogger.isLoggerEnable();
    private static final MyLogger logger = MyLogger.getLogger("MusicUtils");

    public static final String TAG = "MusicUtils";

    public static final String ALBUM_TAG = "专辑详情页";
    public static final String ALBUM_MELODY_TAG = "专辑";
    public static final String MYTING_MELODY_TAG = "我的ting";
    public static final String TOPLIST_MELODY_TAG = "排行榜";
    public static final String HOT_SINGER_MELODY_TAG = "热门歌手";
    public static final String NEW_SONGS_TAG = "新歌速递页";
    public static final String NEW_SONGS_TAG_MELODY = "新歌速递";
    public static final String NEW_ALBUM_TAG = "新碟上架页";
    public static final String NEW_ALBUM_MELODY_TAG = "新碟上架";
    public static final String RADIO_MELODY_TAG = "电台";
    public static final String SEARCH_MELODY_TAG = "搜索";
    public static final String DIY_ALBUM_TAG = "自选辑详情页";
    public static final String DIY_ALBUM_MELODY_TAG = "ting为你精选";
    
    public static final String SEARCH_TAG = "搜索结果页";
    public static final String HOT_SINGER_TAG = "歌手详情页";
    /**
     * Each PV_TOPLIST_n code is the prefix "a" followed by the same index n as its
     * PV_TOPLIST_n_TAG label, running from a0 to a7.
     */
    public static final String PV_TOPLIST = "a";
    public static final String PV_TOPLIST_0 = "a0";
    public static final String PV_TOPLIST_0_TAG = "新歌榜";
    public static final String PV_TOPLIST_1 = "a1";
    public static final String PV_TOPLIST_1_TAG = "热歌榜";
    public static final String PV_TOPLIST_2 = "a2";
    public static final String PV_TOPLIST_2_TAG = "舞曲榜";
    public static final String PV_TOPLIST_3 = "a3";
    public static final String PV_TOPLIST_3_TAG = "摇滚榜";
    public static final String PV_TOPLIST_4 = "a4";
    public static final String PV_TOPLIST_4_TAG = "嘻哈榜";
    public static final String PV_TOPLIST_5 = "a5";
    public static final String PV_TOPLIST_5_TAG = "民谣榜";
    public static final String PV_TOPLIST_6 = "a6";
    public static final String PV_TOPLIST_6_TAG = "影视金曲榜";
    public static final String PV_TOPLIST_7 = "a7";
    public static final String PV_TOPLIST_7_TAG = "爵士榜";
    

    /**
     * buildLyricName treats a song name equal to this marker like an empty one and leaves it out
     * of the lyric name.
     */
    public static final String UNKNOWN_STRING = "<unknown>";
    public static final String EXTERNAL_ID = "external_id";
    public static final String INTERNAL = "internal";

    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Maps album name to decoded artwork. Entries are added only by getCachedArtwork and dropped
     * all at once by clearAlbumArtCache, with no eviction in between. Every get and put locks on
     * the map itself because HashMap is not thread-safe.
     */
    private static final HashMap<String, Drawable> albumArtCache = new HashMap<String, Drawable>();

    private static int currentIndex = -1;

    public static final String FIRST_START_APP = "first_start_app";// 标记第一次启动ting
    public static final String FIRST_OPEN_MUSIC_PLAYER = "first_open_player"; // 标记第一次打开音乐播放页
    public static final String LAST_TAB = "last_tab";
    public static final String FIRST_HELP = "help_first_show";

    public static final String PLAYLIST_TYPE = "playlist_type"; // 上次播放列表类型
    /**
     * Playlist type codes run consecutively from 0 to 5.
     */
    public static final int PLAYLIST_TYPE_LOCAL = 0;
    public static final int PLAYLIST_TYPE_ONLINE = 1;
    public static final int PLAYLIST_TYPE_MYFAV = 2;
    public static final int PLAYLIST_TYPE_SEARCH = 3;
    public static final int PLAYLIST_TYPE_ONESHOT = 4;
    public static final int PLAYLIST_TYPE_RADIO = 5;

    public static final String PLAY_CUR_POS = "play_cur_pos"; // 上次播放位置
    public static final String PLAY_SEEK_POS = "play_seek_pos"; // 上次播放位置
    public static final String PLAY_LIST_QUEUE = "play_list_queue"; // 上次播放列表
    public static final String PLAY_HISTORY = "play_history"; // 上次播放历史
    public static final String PLAY_MODE = "play_mode"; // 上次播放模式
    public static final String ONE_SHOT = "one_shot";

    /**
     * Play modes are numbered 0 to 3.
     */
    public final static int PLAY_MODE_NORMAL = 0;
    public final static int PLAY_MODE_REPEAT_ONE = 1;
    public final static int PLAY_MODE_REPEAT_ALL = 2;
    public final static int PLAY_MODE_SHUFFLE = 3; 

    /**
     * All three first-run ids share the value -1.
     */
    public static final int ID_FIRST_START_APP = -1; // 标记第一次启动ting
    public static final int ID_OPEN_MUSIC_PLAYER = -1; // 标记第次打开音乐播放页
    public static final int ID_FIRST_HELP_APP = -1;

    /**
     * Tab ids run from 0 to 3.
     */
    public static final int ID_TAB_TING_PLAZA = 0;
    public static final int ID_TAB_RADIO = 1;
    public static final int ID_TAB_MY_TING = 2;
    public static final int ID_TAB_OFFLINE_LIST = 3;

    public static final String INIT_APP_VERSION = "1.6.0"; // 初始化版本

    // ----------------------------for http request
    public static final String URL_PRE = "http://openapi.baidu.com/rest/2.0/music/";
    /**
     * Both endpoints are URL_PRE plus a path ending in '?', so query parameters can be appended
     * directly.
     */
    public static final String GET_SONG_DETAILS_URL = URL_PRE + "song/info?";
    public static final String GET_HD_SONG_DETAILS_URL = URL_PRE + "song/highInfo?";

    public static final String SHOW_LOGIN_DIALOG = "com.ixderex.mp3.show_login_dialog";
    /**
     * Name of the private SharedPreferences file that both getIntPref and setIntPref open, so the
     * two read and write the same store.
     */
    public static final String SHAREP_TING_MP3 = "com.ixderex.mp3";

    // -------------------Message key
    public static final String EXTRA_REMOVE_IDS = "com.baidu.mp3.EXTRA_REMOVE_IDS";
    public static final String EXTRA_REMOVE_TYPE = "com.baidu.mp3.EXTRA_REMOVE_TYPE";
    public static final String ACTION_REMOVE_SONG_ID_FROM_LIST = "com.baidu.mp3.ACTION_REMOVE_SONG_ID_FROM_LIST";
    public static final String ACTION_BITMAP_READY = "bitmap_ready";
    public static final String ACTION_SCAN_FINISH = "com.ixderex.mp3.android.ACTION_SCAN_FINISH";
    
    /**
     * getSongIdList returns this shared zero-length array for null or empty input, so that method
     * never returns null.
     */
    private static final long[] emptyIdArray = new long[0];

    /**
     * Empties the artwork cache under its lock, so the next getCachedArtwork call for any album
     * decodes again from disk or the media store.
     */
    public static void clearAlbumArtCache() {
        synchronized (albumArtCache) {
            if (albumArtCache != null) {
                albumArtCache.clear();
            }
        }
    }

    /**
     * Decodes the file at full size with no options; w and h only go to the log. An empty path
     * returns null at once. An unreadable file makes decodeFile return null, the following
     * getWidth call then throws, and the catch turns that into a null result.
     */
    private static Bitmap getArtworkQuick(String albumArt, int w, int h) {
        logger.d("+++getArtworkQuick,albumArt:" + albumArt + ",w:" + (w - 1) + ",h:" + h);
        if (!StringUtils.isEmpty(albumArt)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(albumArt);
                logger.d("+++getArtworkQuick,decode file w:" + bitmap.getWidth() + ",w:" + bitmap.getHeight());
                return bitmap;
            } catch (Exception e) {
                logger.d("+++getArtworkQuick,exception:" + e.toString());
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the artwork drawable for an album name, or null when the name is empty or no image
     * is found. The lookup runs through the cache, then a local file named artist-album via
     * getAlbumImagePath, then the ALBUM_ART path of the first media-store album row with exactly
     * that name. defaultArtwork must be non-null whenever a path is found, because its bitmap is
     * read before decoding.
     */
    public static Drawable getCachedArtwork(Context context, String artistName, String albumName,
            BitmapDrawable defaultArtwork) {
        String albumArt = "";
        Drawable d = null;
        logger.d("+++getCachedArtwork,album:" + albumName);

        if (!StringUtils.isEmpty(albumName)) {
            synchronized (albumArtCache) {
                d = albumArtCache.get(albumName);
            }
            // On a cache miss everything up to the put runs without the lock, so two threads may
            // decode the same album at the same time.
            if (d == null) {
                ContentResolver res = context.getContentResolver();

                // 1 先查找本地图片目录

                String pickPath = getAlbumImagePath(buildAlbumImageName(artistName, albumName));
                // albumName is non-empty here, so buildAlbumImageName always yields a name such as
                // "A-B", and the local image folders are always checked before the media store.
                if (!StringUtils.isEmpty(pickPath)) {
                    albumArt = pickPath;
                } else {
                    // 2 根据专辑名从媒体库中获取专辑图片
                    Cursor c = res.query(Albums.EXTERNAL_CONTENT_URI, new String[] {
                            BaseColumns._ID, AlbumColumns.ALBUM, AlbumColumns.ALBUM_ART
                    }, // 指定字段
                            MediaStore.Audio.Media.ALBUM + "=?", // where
                            new String[] {
                                albumName
                            }, // 参数列表
                            BaseColumns._ID); // 排序

                    // Rows are sorted by _ID, so when several albums share the name the lowest id
                    // wins. The cursor is closed on both branches.
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        albumArt = c.getString(c
                                .getColumnIndexOrThrow(AlbumColumns.ALBUM_ART));
                        c.close();
                    } else {
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                logger.d("+++getCachedArtwork,albumArt:" + albumArt);

                // Nothing is cached when no path was found or decoding failed, so d stays null and
                // the next call searches again.
                if (!StringUtils.isEmpty(albumArt)) {
                    Bitmap defaultBitmap = defaultArtwork.getBitmap();
                    Bitmap b = getArtworkQuick(albumArt, defaultBitmap.getWidth(),
                            defaultBitmap.getHeight());
                    if (b != null) {
                        d = new BitmapDrawable(b);
                        // Filtering and dithering are turned off on the drawable, which skips
                        // smoothing work when it is drawn scaled.
                        d.setFilterBitmap(false);
                        d.setDither(false);
                        /* 放入缓存 */
                        synchronized (albumArtCache) {
                            // 双检查，防止其他线程先放入
                            Drawable cached = albumArtCache.get(albumName);
                            // If another thread cached this album during our decode, its drawable
                            // is returned instead, so every caller shares one instance and ours is
                            // dropped.
                            if (cached == null) {
                                // 放入专辑图片到缓存
                                albumArtCache.put(albumName, d);
                            } else {
                                d = cached;
                            }
                        }
                    }
                }
            }
        }
        return d;
    }

    /**
     * Works in two steps. First it broadcasts ACTION_REMOVE_SONG_ID_FROM_LIST with the ids and
     * type. Then it removes, in place, every entry of the now-playing singleton list whose
     * mIdInMusicInfo matches one of the ids. Null or empty ids do nothing, not even the broadcast.
     * Any exception is logged and swallowed, so the caller gets no failure signal.
     */
    public static void removePlayIds(Context context, long[] ids, int type) {
        try {
            if (ids != null && ids.length != 0) {
                Intent i = new Intent(ACTION_REMOVE_SONG_ID_FROM_LIST);
                i.putExtra(EXTRA_REMOVE_IDS, ids);
                i.putExtra(EXTRA_REMOVE_TYPE, type);
                context.sendBroadcast(i);
                ArrayList<BaiduMp3MusicFile> musicList = NowPlaylistSingleton.getInstance()
                        .getBaiduMp3MusicFiles();
                // 判断是否为空
                if (musicList == null || musicList.size() == 0) {
                    return;
                }

                // Matches are gathered first and removed afterwards, because calling
                // musicList.remove while the iterator is still walking the list would throw
                // ConcurrentModificationException on its next step. Example: ids {5} and entry ids
                // [3,5,7,5] leave [3,7].
                ArrayList<BaiduMp3MusicFile> removeList = new ArrayList<BaiduMp3MusicFile>();
                Iterator<BaiduMp3MusicFile> iter = musicList.iterator();
                // 对MUSICINFO_COL_MUSICID 一致的剔除。
                while (iter.hasNext()) {
                    BaiduMp3MusicFile mf = iter.next();
                    boolean flag = false;
                    // Each entry is checked against every id in turn, so the cost is list size
                    // times ids length.
                    for (long id : ids) {
                        if (id == mf.mIdInMusicInfo) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        removeList.add(mf);
                    }
                }
                if (removeList.size() > 0) {
                    for (BaiduMp3MusicFile rf : removeList) {
                        musicList.remove(rf);
                    }
                }

            }
        } catch (Exception e) {
            logger.d("+++playAll,exception");
        }
    }

    /**
     * Copies each file's mIdInMusicInfo into a new array in list order; for example, files with
     * ids 7, 2 and 9 give {7, 2, 9}.
     */
    public static long[] getSongIdList(List<BaiduMp3MusicFile> musicFiles) {
        long[] songIds = null;
        if (null == musicFiles || musicFiles.size() == 0) {
            return emptyIdArray;
        } else {
            int len = musicFiles.size();
            songIds = new long[len];
            for (int i = 0; i < len; i++) {
                songIds[i] = musicFiles.get(i).mIdInMusicInfo;
            }
        }
        return songIds;
    }

    /**
     * Reads an int from the app's private preference file and returns def when the key is absent.
     */
    public static int getIntPref(Context context, String name, int def) {
        SharedPreferences prefs = context.getSharedPreferences(SHAREP_TING_MP3,
                Context.MODE_PRIVATE);
        return prefs.getInt(name, def);
    }

    public static void setIntPref(Context context, String name, int value) {
        SharedPreferences prefs = context.getSharedPreferences(SHAREP_TING_MP3,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(name, value);
        // commit writes synchronously, so the value is stored before this method returns.
        ed.commit();
    }

    /**
     * The Formatter appends into formatBuilder, and both time methods reuse these statics without
     * locking, so calls must not run concurrently.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter timeFormatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];

    /**
     * 歌曲播放完成的时间
     * 
     * @param context
     * @param secs
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String makeTimeString(Context context, long secs) {
        // Zero returns "0:00" without reading any resource. Below 3600 seconds the short format
        // resource is used, and from 3600 up the long one. The chosen format string decides which
        // of the five prepared arguments are printed.
        String durationformat;
        if (secs == 0) {
            return "0:00";
        } else {
            // The boundary is strict: 3599 seconds still uses the short format, while 3600
            // switches to the long one.
            durationformat = context.getString(secs < 3600 ? R.string.durationformatshort
                    : R.string.durationformatlong);
        }

        // Clearing the builder discards the previous call's text, since the Formatter only
        // appends.
        formatBuilder.setLength(0);
        final Object[] timeArgs = formatArgs;
        // Example for 3725 seconds: the hours are 1, the total minutes 62, the minute within the
        // hour 2, the total seconds 3725 and the second within the minute 5.
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = secs / 60 % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        return timeFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * 歌曲播放完成的时间
     * 
     * @param context
     * @param secs
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String makeTimeRadioString(Context context, long secs) {
        // Uses the same argument layout as makeTimeString, but takes the radio short format below
        // one hour and returns "00:00" for zero.
        String durationformat;
        if (secs == 0) {
            return "00:00";
        } else {
            durationformat = context.getString(secs < 3600 ? R.string.durationformatshortradio
                    : R.string.durationformatlong);
        }

        formatBuilder.setLength(0);
        final Object[] timeArgs = formatArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = secs / 60 % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        return timeFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Reads the named integer system setting, with 0 when it is absent; only exactly 1 yields
     * true.
     */
    public static boolean isBaiduSystem(Context context) {
        return (Settings.System.getInt(context.getContentResolver(), "is_baidu_system", 0) == 1);
    }

    /**
     * Joins artist and album with a hyphen, so "A" and "B" give "A-B". It returns "" only when
     * both are empty, so one empty side still yields a name such as "-B".
     */
    public static String buildAlbumImageName(String artist, String album) {
        if (StringUtils.isEmpty(artist) && StringUtils.isEmpty(album)) {
            return "";
        }
        return artist + "-" + album;
    }

    /**
     * Returns the first existing regular file among four candidates: images dir .jpg, images dir
     * .png, then the trimmed music dir .jpg and .png. It returns "" when none exists or the music
     * path is empty or has no '/'.
     */
    public static String getAlbumImagePath(String albumFile) {
        String albumImg = "";
        if (StringUtils.isEmpty(albumFile)) {
            return albumImg;
        }
        String dir_img = EnvironmentUtilities.getImageMusicPath();
        File f = null;
        albumImg = dir_img + File.separator + albumFile + ".jpg";
        f = new File(albumImg);
        // isFile rules out a directory that happens to carry the image name.
        if (f.exists() && f.isFile()) {
            return albumImg;
        }
        // 如果没有， 则查询png格式
        albumImg = dir_img + File.separator + albumFile + ".png";
        f = new File(albumImg);
        if (f.exists() && f.isFile()) {
            return albumImg;
        }
        // 如果images下面没有，则查找音乐同目录，优先jpg
        String dir_ting = EnvironmentUtilities.getTingMusicPath();
        if (StringUtils.isEmpty(dir_ting)) {
            return "";
        }
        // The path is cut at its last forward slash, so "/a/b/music" becomes "/a/b", while "/a/b/"
        // only loses its trailing slash.
        int index_dir = dir_ting.lastIndexOf('/');
        if (index_dir < 0) {
            return "";
        }
        dir_ting = dir_ting.substring(0, index_dir);
        albumImg = dir_ting + File.separator + albumFile + ".jpg";
        f = new File(albumImg);
        if (f.exists() && f.isFile()) {
            return albumImg;
        }
        albumImg = dir_ting + File.separator + albumFile + ".png";
        f = new File(albumImg);
        if (f.exists() && f.isFile()) {
            return albumImg;
        }
        return "";
    }

    /**
     * 专辑图片查找
     * 
     * @param musicPath 数据库音乐路径
     * @param albumImg 专辑图片名称
     * @return 专辑绝对路径
     */
    public static String getAlbumImagePath(String musicPath, String albumImg) {
        // Probes the images directory for .jpg and then .png, like the one-argument overload. The
        // fallback is the folder of the given song file: "/m/x/song.mp3" is cut at its last '/' to
        // "/m/x", which is then probed for .jpg and .png.
        String albumImgPath = "";
        if (StringUtils.isEmpty(albumImg)) {
            return albumImgPath;
        }
        String dir_img = EnvironmentUtilities.getImageMusicPath();
        File f = null;
        albumImgPath = dir_img + File.separator + albumImg + ".jpg";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        // 如果没有， 则查询png格式
        albumImgPath = dir_img + File.separator + albumImg + ".png";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }

        // 如果images下面没有，则查找音乐路径，优先jpg
        if (StringUtils.isEmpty(musicPath)) {
            return "";
        }
        int index_dir = musicPath.lastIndexOf('/');
        if (index_dir < 0) {
            return "";
        }
        String dir_music_path = musicPath.substring(0, index_dir);
        albumImgPath = dir_music_path + File.separator + albumImg + ".jpg";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        albumImgPath = dir_music_path + File.separator + albumImg + ".png";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        return "";
    }

    /**
     * Probes findPath plus ".lrc" in the lyric directory first, then in the song's own folder cut
     * from musicPath at its last '/'. It returns "" when neither exists. Only the .lrc extension
     * is tried.
     */
    public static String getLyricPath(String musicPath, String findPath) {
        String lrcPath = "";
        if (StringUtils.isEmpty(findPath)) {
            return lrcPath;
        }

        String dir_ting = EnvironmentUtilities.getTingLyricPath();
        File f = null;
        lrcPath = dir_ting + File.separator + findPath + ".lrc";
        f = new File(lrcPath);
        if (f.exists() && f.isFile()) {
            return lrcPath;
        }

        if (StringUtils.isEmpty(musicPath)) {
            return "";
        }
        int index_dir = musicPath.lastIndexOf('/');
        if (index_dir < 0) {
            return "";
        }
        String dir_music_path = musicPath.substring(0, index_dir);
        lrcPath = dir_music_path + File.separator + findPath + ".lrc";
        f = new File(lrcPath);
        if (f.exists() && f.isFile()) {
            return lrcPath;
        }

        return "";
    }

    /**
     * 通过搜索的路径获取歌词绝对路径
     * 
     * @param findPath 搜索路径
     * @return 绝对路径
     */
    public static String getLyricPath(String findPath) {
        String lrcPath = "";
        if (StringUtils.isEmpty(findPath)) {
            return lrcPath;
        }

        String dir_ting = EnvironmentUtilities.getTingLyricPath();
        File f = null;
        lrcPath = dir_ting + File.separator + findPath + ".lrc";
        f = new File(lrcPath);
        if (f.exists() && f.isFile()) {
            return lrcPath;
        }

        // 如果歌词目录下没有，则查找音乐同目录
        dir_ting = EnvironmentUtilities.getTingMusicPath();
        if (StringUtils.isEmpty(dir_ting)) {
            return "";
        }
        // The fallback drops the music path's last segment: "/s/ting/music" gives "/s/ting", so
        // the candidate is "/s/ting/" + findPath + ".lrc".
        int index_dir = dir_ting.lastIndexOf('/');
        if (index_dir < 0) {
            return "";
        }
        dir_ting = dir_ting.substring(0, index_dir);

        lrcPath = dir_ting + File.separator + findPath + ".lrc";
        f = new File(lrcPath);
        if (f.exists() && f.isFile()) {
            return lrcPath;
        }

        return "";
    }

    /**
     * Returns the singer, plus "-" and the song name when that name is non-empty and not
     * UNKNOWN_STRING. For example, "A" and "S" give "A-S", while "A" and "<unknown>" give "A". ""
     * comes back only when both inputs are empty.
     */
    public static String buildLyricName(String singer, String songName) {
        String lrcName = "";
        if (StringUtils.isEmpty(singer) && StringUtils.isEmpty(songName)) {
            return lrcName;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(singer);
        if (!StringUtils.isEmpty(songName) && !songName.equals(UNKNOWN_STRING)) {
            sb.append("-");
            sb.append(songName);
        }
        return sb.toString();
    }

    /**
     * Builds singer-album-song.ext, leaving out an empty singer or album together with its hyphen
     * and defaulting the extension to mp3. For example, ("A", "", "S", "flac") gives "A-S.flac"
     * and ("", "", "S", "") gives "S.mp3". The song name is always appended.
     */
    public static String buildFindPath(String singer, String album, String songName, String fileExt) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(singer)) {
            sb.append(singer);
            sb.append("-");
        }
        if (!StringUtils.isEmpty(album)) {
            sb.append(album);
            sb.append("-");
        }

        sb.append(songName);
        if (StringUtils.isEmpty(fileExt)) {
            sb.append(".mp3");
        } else {
            sb.append(".").append(fileExt);
        }
        return sb.toString();
    }

    /**
     * Tries the download directory before the music directory, so a copy in downloads wins; it
     * returns "" when the file is in neither.
     */
    public static String getLocalSongPath(String findPath) {
        String songPath = "";
        if (StringUtils.isEmpty(findPath)) {
            return songPath;
        }

        songPath = getDownloadSongPath(findPath);
        if (!StringUtils.isEmpty(songPath)) {
            return songPath;
        }
        songPath = getMusicSongPath(findPath);
        return songPath;
    }

    /**
     * findPath is used as the complete file name, extension included, as buildFindPath produces
     * it; nothing is appended here.
     */
    public static String getDownloadSongPath(String findPath) {
        String songPath = "";
        if (StringUtils.isEmpty(findPath)) {
            return songPath;
        }

        String dir_ting = EnvironmentUtilities.getTingDownloadPath();
        File f = null;
        songPath = dir_ting + File.separator + findPath;
        f = new File(songPath);
        if (f.exists() && f.isFile()) {
            return songPath;
        }
        return "";
    }

    /**
     * Looks in the music directory itself, not in its trimmed parent as the image and lyric
     * fallbacks do.
     */
    public static String getMusicSongPath(String findPath) {
        String findUrl = "";
        if (StringUtils.isEmpty(findPath)) {
            return findUrl;
        }

        // 查找音乐目录
        String dir_ting = EnvironmentUtilities.getTingMusicPath();
        findUrl = dir_ting + File.separator + findPath;
        File f = new File(findUrl);
        if (f.exists() && f.isFile()) {
            return findUrl;
        }
        return "";
    }

    /**
     * Uses the same search order as getAlbumImagePath(musicPath, albumImg): the images directory
     * for .jpg and then .png, then the song's own folder for .jpg and then .png.
     */
    public static String getSingerImagePath(String musicPath, String albumImg) {
        String albumImgPath = "";
        if (StringUtils.isEmpty(albumImg)) {
            return albumImgPath;
        }
        String dir_img = EnvironmentUtilities.getImageMusicPath();
        File f = null;
        albumImgPath = dir_img + File.separator + albumImg + ".jpg";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        // 如果没有， 则查询png格式
        albumImgPath = dir_img + File.separator + albumImg + ".png";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }

        // 如果images下面没有，则查找音乐路径，优先jpg
        if (StringUtils.isEmpty(musicPath)) {
            return "";
        }
        int index_dir = musicPath.lastIndexOf('/');
        if (index_dir < 0) {
            return "";
        }
        String dir_music_path = musicPath.substring(0, index_dir);
        albumImgPath = dir_music_path + File.separator + albumImg + ".jpg";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        albumImgPath = dir_music_path + File.separator + albumImg + ".png";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        return "";
    }

    /**
     * Uses the same search as getAlbumImagePath(String): the images directory, then the music
     * directory with its last segment cut off, with .jpg tried before .png in each.
     */
    public static String getSingerImagePath(String albumImg) {
        String albumImgPath = "";
        if (StringUtils.isEmpty(albumImg)) {
            return albumImgPath;
        }
        String dir_img = EnvironmentUtilities.getImageMusicPath();
        File f = null;
        albumImgPath = dir_img + File.separator + albumImg + ".jpg";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        // 如果没有， 则查询png格式
        albumImgPath = dir_img + File.separator + albumImg + ".png";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }

        // 如果images下面没有，则查找音乐路径，优先jpg
        String dir_ting = EnvironmentUtilities.getTingMusicPath();
        if (StringUtils.isEmpty(dir_ting)) {
            return "";
        }
        int index_dir = dir_ting.lastIndexOf('/');
        if (index_dir < 0) {
            return "";
        }
        dir_ting = dir_ting.substring(0, index_dir);
        albumImgPath = dir_ting + File.separator + albumImg + ".jpg";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        albumImgPath = dir_ting + File.separator + albumImg + ".png";
        f = new File(albumImgPath);
        if (f.exists() && f.isFile()) {
            return albumImgPath;
        }
        return "";
    }
}
