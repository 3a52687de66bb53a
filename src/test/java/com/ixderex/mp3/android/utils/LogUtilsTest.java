/*
 * Runs the whole LogUtils flow in one test against a local server. The test sets the phone type,
 * device id and active network through Robolectric shadows. It then checks the common URL
 * parameters and network and first-launch flags. Two logs are stored encrypted in LogDb, and
 * sendStartLog must send each exactly once and empty the table. Direct sends are checked too,
 * including percent-encoding and failure against a closed port. Last, it checks the action names
 * and the clamping of connect times.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixderex.mp3.android.stubs.OpenApiStandIn;
import com.ixderex.mp3.android.utils.cipher.AESCipher;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
    /**
     * newInstance takes no type name, so mTypeName is set by reflection to give getTypeName "WIFI"
     * or "MOBILE".
     */
    private static NetworkInfo connected(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /** LogUtils keeps the first context it is given, so every use of the instance stays in this one test. */
    @Test
    public void storesEncryptedLogsAndSendsEachOnceAtStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission lets the device id be read for the uid parameter.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setDeviceId("356938035643809");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI, "WIFI"));

        OpenApiStandIn server = OpenApiStandIn.start(Collections.singletonMap("app-key", "app-secret"));
        try {
            // The token is fetched first; the common URL carries the client id "app-key".
            OAuthHelper.getClientCredentialsToken(app, "app-key", "app-secret", null);
            LogUtils log = LogUtils.createInstance(app);
            String common = log.getCommonUrl();
            // The query is split on '&'. Index 3 is the fourth parameter, "mcs=...", and
            // substring(4) drops "mcs=".
            List<String> parts = Arrays.asList(common.substring(common.indexOf('?') + 1).split("&"));
            assertTrue(common, common.startsWith("http://log.example/v.gif?pid=121&type=7&mc=app-key&mcs="));
            // The mcs value decrypts with this key text back to the client id.
            assertEquals("app-key", AESCipher.decodeString("AES_KEY_PLACEHOLDER", parts.get(3).substring(4)));
            // Parameters 4 to 7 are mode, uid with the device id, build model, and ns=2 for Wi-Fi.
            assertEquals(Arrays.asList("mod=android", "uid=[IMEI]356938035643809", "dm=" + android.os.Build.MODEL, "ns=2"),
                    parts.subList(4, 8));
            // Mobile data gives ns=1; further down, having no active network gives ns=0.
            network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
            assertEquals("ns=1", log.getNetworkState());
            assertTrue(LogUtils.isNetworkAvailable(app));
            network.clearAllNetworks();
            network.setActiveNetworkInfo(null);
            assertEquals("ns=0", log.getNetworkState());
            assertFalse(LogUtils.isNetworkAvailable(app));
            // The first read reports a first launch, and every later read reports 0.
            assertEquals("fl=1", log.getFirstLauncher());
            assertEquals("fl=0", log.getFirstLauncher());

            String play = common + "&" + log.getAction(LogUtils.ACTION_PLAY_TYPE) + "&" + log.getSongUid("42")
                    + "&" + log.getSinger("A B") + "&" + log.getTrackTitle("Song") + "&" + log.getConnectTime(1200);
            String install = common + "&" + log.getAction(LogUtils.ACTION_INSTALL_TYPE) + "&" + log.getAlbum("Al");
            // Both full URLs are stored; the ACTION_PLAY_TYPE row is read back first, in _id
            // order.
            assertTrue(log.writeUrltoDb(LogUtils.ACTION_PLAY_TYPE, play));
            assertTrue(log.writeUrltoDb(LogUtils.ACTION_INSTALL_TYPE, install));
            Cursor stored = LogDb.queryAllLog(app);
            assertEquals(2, stored.getCount());
            stored.moveToFirst();
            // The stored log_data doesn't contain the host as plain text, and the action column
            // holds the getAction text.
            assertFalse(stored.getString(1).contains("log.example"));
            assertEquals("action=play", stored.getString(2));
            stored.close();

            // The table is empty right after the call, but the sends finish in the background.
            log.sendStartLog(app);
            Cursor left = LogDb.queryAllLog(app);
            assertEquals(0, left.getCount());
            left.close();
            // Waits up to 100 × 50 ms = 5 s for both requests to arrive.
            for (int i = 0; i < 100 && server.logRequests().size() < 2; i++) {
                Thread.sleep(50);
            }
            // The extra pause lets any duplicate send arrive before the count is checked.
            Thread.sleep(300);
            String prefix = "http://log.example";
            // The server records path and query only, and sets are compared because the two sends
            // may arrive in either order.
            assertEquals(new HashSet<String>(Arrays.asList(play.substring(prefix.length()), install.substring(prefix.length()))),
                    new HashSet<String>(server.logRequests()));
            assertEquals(2, server.logRequests().size());

            log.sendLog(prefix + "/v.gif?action=now", "now");
            for (int i = 0; i < 100 && server.logRequests().size() < 3; i++) {
                Thread.sleep(50);
            }
            assertEquals("/v.gif?action=now", server.logRequests().get(2));
            // sendUrl sends synchronously and writes the space as %20, so the fourth request is
            // checkable at once.
            assertTrue(LogUtils.sendUrl(new DefaultHttpClient(), prefix + "/v.gif?a b"));
            assertEquals("/v.gif?a%20b", server.logRequests().get(3));
        } finally {
            server.stop();
        }
        // Nothing listens on port 1, so the send fails and returns false.
        assertFalse(LogUtils.sendUrl(new DefaultHttpClient(), "http://localhost:1/v.gif"));

        // These checks need no server.
        LogUtils log = LogUtils.createInstance(app);
        // Type indexes 0 to 11 map to these names in order; the last index gives an empty action.
        String[] actions = { "start", "play", "dl", "lrc", "img", "af", "cf", "setting", "search", "share", "install", "" };
        for (int type = 0; type < actions.length; type++) {
            assertEquals("action=" + actions[type], log.getAction(type));
        }
        // Connect time is kept within 0 to 30000: -5 gives 0 and 45000 gives 30000.
        assertEquals("ct=0", log.getConnectTime(-5));
        assertEquals("ct=30000", log.getConnectTime(45000));
    }
}
