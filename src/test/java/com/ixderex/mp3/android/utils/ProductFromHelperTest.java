/*
 * Checks where the product channel comes from. On first use it is read from a bundled asset
 * ("market") and written to a config file stamped with the app's version code. When that file
 * carries an older version code, its channel is kept and only the version code is rewritten.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductFromHelperTest {
    @Test
    public void channelFromAssetThenKeptAcrossAnUpgrade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProductFromHelper helper = ProductFromHelper.getInstance(context);
        assertEquals("market", helper.getFrom());
        File cfg = new File(context.getFilesDir(), ProductFromHelper.DEST_NAME);
        int versionCode = WindowControl.getVersionCode(context);
        assertTrue(new String(Files.readAllBytes(cfg.toPath())).contains("<versionCode>" + versionCode + "<"));

        // Writes a config one version code behind the app, then calls checkFrom again so the
        // upgrade path runs.
        FileWriter writer = new FileWriter(cfg);
        writer.write("<channel><from>old</from><versionCode>" + (versionCode - 1) + "</versionCode></channel>");
        writer.close();
        helper.checkFrom();
        assertEquals("old", helper.getFrom());
        String saved = new String(Files.readAllBytes(cfg.toPath()));
        assertTrue(saved, saved.contains("<from>old</from><versionCode>" + versionCode + "</versionCode>"));
    }
}
