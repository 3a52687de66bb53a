/*
 * Covers the static MusicUtils helpers and the NowPlaylistSingleton. It checks the time-string
 * formats and how file names are built from singer, album and title. It checks the lookup order
 * for songs, lyrics and images across the app folders and the song's own folder. It also checks
 * the playlist's listener events, position and id lookups, and the broadcast sent when ids are
 * removed. Last it checks int preferences and the system flag.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String touch(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file.getPath();
    }

    @Test
    public void timeStringsShortLongAndRadio() {
        // 65 s is 1 min 5 s, and 3725 s is 3600 + 120 + 5, giving "1:02:05"; hours appear only
        // when nonzero.
        assertEquals("1:05", MusicUtils.makeTimeString(context, 65));
        assertEquals("1:02:05", MusicUtils.makeTimeString(context, 3725));
        assertEquals("0:00", MusicUtils.makeTimeString(context, 0));
        // The radio form pads minutes to two digits below an hour.
        assertEquals("01:05", MusicUtils.makeTimeRadioString(context, 65));
        assertEquals("1:02:05", MusicUtils.makeTimeRadioString(context, 3725));
        assertEquals("00:00", MusicUtils.makeTimeRadioString(context, 0));
    }

    @Test
    public void findsSongsLyricsAndPicturesInTheAppFolders() throws Exception {
        // An empty album is left out, and a null extension becomes "mp3".
        String findPath = MusicUtils.buildFindPath("Singer", "", "Song", null);
        assertEquals("Singer-Song.mp3", findPath);
        assertEquals("Singer-Album-Song.flac", MusicUtils.buildFindPath("Singer", "Album", "Song", "flac"));
        // No file exists yet, so the lookup gives an empty string rather than null.
        assertEquals("", MusicUtils.getLocalSongPath(findPath));
        String music = touch(EnvironmentUtilities.getTingMusicPath(), findPath);
        assertEquals(music, MusicUtils.getMusicSongPath(findPath));
        assertEquals(music, MusicUtils.getLocalSongPath(findPath));
        // Once a copy also exists in the download folder, getLocalSongPath prefers it over the
        // music folder.
        String download = touch(EnvironmentUtilities.getTingDownloadPath(), findPath);
        assertEquals(download, MusicUtils.getDownloadSongPath(findPath));
        assertEquals(download, MusicUtils.getLocalSongPath(findPath));

        // An unknown title is dropped, leaving the singer alone.
        assertEquals("Singer", MusicUtils.buildLyricName("Singer", MusicUtils.UNKNOWN_STRING));
        String lyricName = MusicUtils.buildLyricName("Singer", "Song");
        assertEquals("", MusicUtils.getLyricPath(lyricName));
        // The parent of the music folder, the app folder, is searched for lyrics.
        String beside = touch(new File(EnvironmentUtilities.getTingMusicPath()).getParent(), lyricName + ".lrc");
        assertEquals(beside, MusicUtils.getLyricPath(lyricName));
        String songDir = new File(context.getFilesDir(), "songs").getPath();
        String inSongDir = touch(songDir, "Other.lrc");
        // With a song path, a lyric in the song's own folder is found.
        assertEquals(inSongDir, MusicUtils.getLyricPath(songDir + "/x.mp3", "Other"));
        // Once the lyric folder holds the file, it wins over both the app folder and the song's
        // folder.
        String lyric = touch(EnvironmentUtilities.getTingLyricPath(), lyricName + ".lrc");
        assertEquals(lyric, MusicUtils.getLyricPath(lyricName));
        assertEquals(lyric, MusicUtils.getLyricPath(songDir + "/x.mp3", lyricName));

        String albumName = MusicUtils.buildAlbumImageName("Artist", "Album");
        assertEquals("Artist-Album", albumName);
        // Both parts empty give an empty name, with no lone dash.
        assertEquals("", MusicUtils.buildAlbumImageName("", ""));
        String png = touch(songDir, albumName + ".png");
        // With a song path, album and singer images are both looked for in the song's folder.
        assertEquals(png, MusicUtils.getAlbumImagePath(songDir + "/x.mp3", albumName));
        assertEquals(png, MusicUtils.getSingerImagePath(songDir + "/x.mp3", albumName));
        // Without a song path, the song's folder is not searched, so nothing is found yet.
        assertEquals("", MusicUtils.getAlbumImagePath(albumName));
        String parentJpg = touch(new File(EnvironmentUtilities.getTingMusicPath()).getParent(), albumName + ".jpg");
        assertEquals(parentJpg, MusicUtils.getAlbumImagePath(albumName));
        assertEquals(parentJpg, MusicUtils.getSingerImagePath(albumName));
        // Once the images folder holds the file, it wins over the app folder and the song's
        // folder.
        String image = touch(EnvironmentUtilities.getImageMusicPath(), albumName + ".png");
        assertEquals(image, MusicUtils.getAlbumImagePath(albumName));
        assertEquals(image, MusicUtils.getSingerImagePath(albumName));
        assertEquals(image, MusicUtils.getAlbumImagePath(songDir + "/x.mp3", albumName));
        // Nothing anywhere gives an empty string.
        assertEquals("", MusicUtils.getSingerImagePath("/nowhere/x.mp3", "None"));
    }

    private static BaiduMp3MusicFile song(long id) {
        BaiduMp3MusicFile file = new BaiduMp3MusicFile();
        file.mIdInMusicInfo = id;
        return file;
    }

    @Test
    public void nowPlayingListAndItsListener() {
        // The playlist is a process-wide singleton; resetData further down puts it back in its
        // default state.
        NowPlaylistSingleton playlist = NowPlaylistSingleton.getInstance();
        final List<String> events = new ArrayList<String>();
        playlist.setDataChangedListener(new NowPlaylistSingleton.OnDataChangedListener() {
            public void onListDataChanged() { events.add("list"); }
            public void onPlayerTypeChanged() { events.add("type"); }
            public void onTitleDataChanged() { events.add("title"); }
        });
        // Id 1 appears twice, at positions 0 and 2.
        playlist.setBaiduMp3MusicFiles(new ArrayList<BaiduMp3MusicFile>(Arrays.asList(song(1), song(2), song(1), song(3))));
        playlist.setListTitle("Radio");
        playlist.setAdapter(null, NowPlaylistSingleton.MUSIC_RADIO);
        // The second call with the same type fires only the list event, so "type" appears once and
        // "list" twice.
        playlist.setAdapter(null, NowPlaylistSingleton.MUSIC_RADIO);
        assertEquals(Arrays.asList("title", "type", "list", "list"), events);
        assertEquals("Radio", playlist.getListTitle());
        assertEquals(NowPlaylistSingleton.MUSIC_RADIO, playlist.getPlayerType());
        // With id 1 at positions 0 and 2, the later position, 2, is returned.
        assertEquals(2, playlist.getPlaySongPos(1));
        assertEquals(3, playlist.getBaiduMp3MusicFileById(3).mIdInMusicInfo);

        // Both copies of id 1 are removed and the absent id 9 is ignored, leaving ids 2 and 3. One
        // broadcast carries the ids and the type 5.
        MusicUtils.removePlayIds(context, new long[] { 1, 9 }, 5);
        assertArrayEquals(new long[] { 2, 3 }, MusicUtils.getSongIdList(playlist.getBaiduMp3MusicFiles()));
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(MusicUtils.ACTION_REMOVE_SONG_ID_FROM_LIST, sent.get(0).getAction());
        assertArrayEquals(new long[] { 1, 9 }, sent.get(0).getLongArrayExtra(MusicUtils.EXTRA_REMOVE_IDS));
        assertEquals(5, sent.get(0).getIntExtra(MusicUtils.EXTRA_REMOVE_TYPE, -1));
        // A null list gives an empty array, not null.
        assertArrayEquals(new long[0], MusicUtils.getSongIdList(null));

        // After the reset the type is MUSIC_PLAYER, an unknown id's position is 0, and the lookup
        // gives null.
        playlist.resetData();
        assertEquals(NowPlaylistSingleton.MUSIC_PLAYER, playlist.getPlayerType());
        assertEquals(0, playlist.getPlaySongPos(2));
        assertEquals(null, playlist.getBaiduMp3MusicFileById(2));
        // Removing from an empty list still broadcasts, but an empty id array sends nothing.
        MusicUtils.removePlayIds(context, new long[] { 2 }, 0);
        assertEquals(2, shadowOf((Application) context).getBroadcastIntents().size());
        MusicUtils.removePlayIds(context, new long[0], 0);
        assertEquals(2, shadowOf((Application) context).getBroadcastIntents().size());
    }

    @Test
    public void intPrefsAndSystemFlag() {
        // With nothing stored yet, the given default 7 is returned.
        assertEquals(7, MusicUtils.getIntPref(context, MusicUtils.PLAY_MODE, 7));
        MusicUtils.setIntPref(context, MusicUtils.PLAY_MODE, MusicUtils.PLAY_MODE_SHUFFLE);
        assertEquals(MusicUtils.PLAY_MODE_SHUFFLE, MusicUtils.getIntPref(context, MusicUtils.PLAY_MODE, 7));
        assertFalse(MusicUtils.isBaiduSystem(context));
        // The flag reads false until this system setting is 1.
        Settings.System.putInt(context.getContentResolver(), "is_baidu_system", 1);
        assertTrue(MusicUtils.isBaiduSystem(context));
    }
}
