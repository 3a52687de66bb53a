/*
 * Checks MediaScanner against a MediaStore provider that MediaStoreStandIn registers under the
 * authority "media". It also checks how MusicUtils finds and caches album art. The scan helper
 * collects each path's reported Uri and waits for one callback per path. A single path uses the
 * single-file overload and several use the array one.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixderex.mp3.android.stubs.MediaStoreStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a real 4×4 PNG even when the name ends in .mp3, so each file exists and also decodes
     * as an image for the album-art checks.
     */
    private String file(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private Map<String, Uri> scan(MediaScanner scanner, String... paths) throws Exception {
        final Map<String, Uri> results = new HashMap<String, Uri>();
        // The latch counts one per path, so the wait ends only after every path has been reported.
        final CountDownLatch done = new CountDownLatch(paths.length);
        scanner.setMediaScannerListener(new MediaScanner.MediaScannerListener() {
            public void onScanCompleted(String path, Uri uri) {
                // The callbacks may come from another thread, so the map is guarded.
                synchronized (results) {
                    results.put(path, uri);
                }
                done.countDown();
            }
        });
        // One path goes to the single-file overload and several to the array overload, so both are
        // covered.
        if (paths.length == 1) {
            scanner.scanFile(paths[0], "audio/mpeg");
        } else {
            scanner.scanFile(paths, "audio/mpeg");
        }
        // Waits at most 10 seconds; a path that is never reported fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return results;
    }

    @Test
    public void reportsEveryScannedFileWithItsUri() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        String dir = context.getFilesDir().getPath();
        MediaScanner scanner = new MediaScanner(context);
        String single = file(dir, "one.mp3");
        Map<String, Uri> first = scan(scanner, single);
        // The provider sees the canonical path, while the listener reports the path exactly as it
        // was given.
        assertEquals(new File(single).getCanonicalPath(), media.scanned().get(0));
        // The first insert into the provider gets id 1.
        assertEquals("content://media/external/audio/media/1", first.get(single).toString());

        String[] three = { file(dir, "a.mp3"), file(dir, "b.mp3"), file(dir, "c.mp3") };
        Map<String, Uri> results = scan(scanner, three);
        List<String> uris = new ArrayList<String>();
        for (String path : three) {
            assertNotNull(path, results.get(path));
            uris.add(results.get(path).toString());
        }
        // Each of the three files gets its own Uri, and together with the first scan the provider
        // has seen 4 files.
        assertEquals(3, new HashSet<String>(uris).size());
        assertEquals(4, media.scanned().size());
    }

    @Test
    public void albumArtFromImageFolderOrMediaStoreIsCached() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        BitmapDrawable fallback = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The cache is static, so it is cleared first to keep earlier lookups from leaking in.
        MusicUtils.clearAlbumArtCache();
        // The image in the images folder is named artist-album, which is the form the lookup
        // searches for.
        file(EnvironmentUtilities.getImageMusicPath(), "Singer-Record.jpg");
        Drawable art = MusicUtils.getCachedArtwork(context, "Singer", "Record", fallback);
        assertNotNull(art);
        // The second lookup returns the very same object, so it came from the cache.
        assertSame(art, MusicUtils.getCachedArtwork(context, "Singer", "Record", fallback));
        MusicUtils.clearAlbumArtCache();
        // After clearing, the image is loaded again as a new object.
        assertNotSame(art, MusicUtils.getCachedArtwork(context, "Singer", "Record", fallback));

        // This row gives album "Stored" an ALBUM_ART path, for the case where the images folder
        // has no file.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Albums.ALBUM, "Stored");
        row.put(MediaStore.Audio.Albums.ALBUM_ART, file(context.getCacheDir().getPath(), "stored.png"));
        context.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, row);
        // The artist doesn't matter here: the match is by album name through the provider.
        assertNotNull(MusicUtils.getCachedArtwork(context, "Someone", "Stored", fallback));
        // With neither source found, the result is null rather than the fallback drawable.
        assertNull(MusicUtils.getCachedArtwork(context, "Someone", "Missing", fallback));
    }
}
