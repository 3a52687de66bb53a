/*
 * Runs AudioFP searches end to end against a local server from OpenApiStandIn, after getting a
 * client-credentials token. Two reference songs are registered, then searched for through
 * byte-identical copies stored elsewhere. The first search must also load the server's PCM
 * parameters into the static PCMConfig. An unregistered file gives the no-match code, and a
 * missing file throws with code 1. A freshly started server that never issued the token answers
 * with the invalid-token code.
 */
package com.ixderex.mp3.android.audiofp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixderex.mp3.android.stubs.OpenApiStandIn;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFPTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, String> clients = Collections.singletonMap("app-key", "app-secret");

    /**
     * The bytes come from a seeded Random, so the same seed always rewrites the same 6000 bytes.
     * For example, seed 1 recreates the first song exactly.
     */
    private File song(String dir, String name, long seed) throws Exception {
        byte[] bytes = new byte[6000];
        new Random(seed).nextBytes(bytes);
        File file = new File(context.getFilesDir(), dir + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The copy has a new name and folder, so a match can only come from the content.
     */
    private static File copy(File file, File dir) throws Exception {
        dir.mkdirs();
        File copy = new File(dir, "copy-" + file.getName());
        Files.copy(file.toPath(), copy.toPath());
        return copy;
    }

    @Test
    public void identifiesSongsByFingerprint() throws Exception {
        OpenApiStandIn server = OpenApiStandIn.start(clients);
        try {
            server.addSong(song("ref", "first.mp3", 1), "101", "First", "Singer A", "Album A");
            server.addSong(song("ref", "second.mp3", 2), "202", "Second", "Singer B", "Album B");
            OAuthHelper.getClientCredentialsToken(context, "app-key", "app-secret", null);
            AudioFP audioFP = new AudioFP(context);
            File elsewhere = new File(context.getCacheDir(), "new");

            // PCMConfig is static state for the whole process; this check holds only while nothing
            // earlier has changed it.
            assertEquals(1, PCMConfig.version);
            SongDetails first = audioFP.searchSongInfo(copy(song("ref", "first.mp3", 1), elsewhere).getPath());
            assertEquals(22000, first.getErrorCode());
            assertEquals("101 First Singer A Album A", first.songId + " " + first.title + " " + first.artist + " " + first.album);
            // After the search, PCMConfig holds the server's values: version 2, offsets 64 and
            // 2112, end time 12.5.
            assertEquals(2, PCMConfig.version);
            assertEquals(64, PCMConfig.pcm_offset1);
            assertEquals(2112, PCMConfig.pcm_offset2);
            assertEquals(12.5, PCMConfig.end_time, 0);

            SongDetails second = audioFP.searchSongInfo(copy(song("ref", "second.mp3", 2), elsewhere).getPath());
            assertEquals("202", second.songId);
            assertEquals(OpenApiStandIn.CODE_NO_MATCH,
                    audioFP.searchSongInfo(song("other", "unknown.mp3", 3).getPath()).getErrorCode());
            try {
                // The folder holds only copies, so this path does not exist.
                audioFP.searchSongInfo(new File(elsewhere, "missing.mp3").getPath());
                fail("a missing file must be refused");
            } catch (AudioFPException e) {
                assertEquals(1, e.getErrorCode());
            }
        } finally {
            server.stop();
        }
        // A new server has no record of the token the first one issued, so the stored token is
        // rejected.
        OpenApiStandIn fresh = OpenApiStandIn.start(clients);
        try {
            assertEquals(OpenApiStandIn.CODE_INVALID_TOKEN,
                    new AudioFP(context).searchSongInfo(song("other", "any.mp3", 4).getPath()).getErrorCode());
        } finally {
            fresh.stop();
        }
    }
}
