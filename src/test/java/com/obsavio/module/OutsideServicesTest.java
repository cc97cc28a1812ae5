/*
 * Exercises the modules that wrap outside libraries: the update download and installer, feedback
 * behind permissions, login, link sharing, analytics, device and network info, and the push token.
 * The test reads and resets static state on those library classes. The push token is set once for
 * the whole class and cleared after it, and share, feedback, login and analytics state are reset
 * after every test.
 */
package com.obsavio.module;

import android.Manifest;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.UpdateService;
import com.obsavio.util.OPOTools;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    private final AppRun run = AppRun.start();

    /** The push service registered the phone before the app starts. */
    @BeforeClass
    public static void registerForPush() {
        // Set before any test runs, so the token already exists when the app launches.
        XGPushConfig.setToken("xg-token-1");
    }

    @AfterClass
    public static void unregister() {
        XGPushConfig.setToken(null);
    }

    @After
    public void tearDown() {
        // Every field reset here is static and would otherwise carry over into the next test.
        UMShareAPI.setAccount(null);
        ShareAction.lastShared = null;
        FeedbackAPI.appExtInfo = null;
        FeedbackAPI.openCount = 0;
        MobclickAgent.reported.clear();
        run.stop();
    }

    @Test
    public void anUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        run.box();
        byte[] apk = "PK-new-version".getBytes();
        run.box.addDiskFile("kangaroo-2.apk", apk);
        run.launch();
        String url = run.box.url() + "/ds-app-serv/disk/get-file?dsKey=" + AppRun.DS_KEY + "&name=kangaroo-2.apk";

        run.module(UpdateApkModule.class).updateApk(url);
        // updateApk only starts UpdateService; Robolectric records the intent without running the
        // service, so the test builds and starts the service itself.
        Intent start = shadowOf(run.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        AppRun.waitFor("the installer", () -> shadowOf(run.app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(run.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data URI must point to the downloaded file, whose bytes equal those
        // served.
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void feedbackOpensWithTheUserInfoOnceThePermissionsAreGranted() throws Exception {
        run.box().launch();
        BCFeedbackManagerModule module = run.module(BCFeedbackManagerModule.class);
        // Without permissions, feedback does not open and three permissions are requested.
        module.showFeedbackView();
        assertEquals(0, FeedbackAPI.openCount);
        assertEquals(3, shadowOf(run.activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(run.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once those three permissions are granted, feedback opens exactly once, with the user id
        // in its extra info.
        module.showFeedbackView();
        assertEquals(1, FeedbackAPI.openCount);
        assertEquals(AppRun.USER, FeedbackAPI.appExtInfo.getString("userid"));
    }

    @Test
    public void weixinLoginAnswersTheAccountAnErrorOrACancel() {
        run.launch();
        UmengLoginManagerModule module = run.module(UmengLoginManagerModule.class);
        Map<String, String> account = new HashMap<>();
        account.put("uid", "wx-uid");
        account.put("openid", "wx-openid");
        account.put("accessToken", "wx-token");
        account.put("name", "小明");
        account.put("iconurl", "http://example.invalid/a.png");
        account.put("gender", "男");
        // With an account set, login succeeds: slot 0 is null, and slot 1 holds the user.
        UMShareAPI.setAccount(account);
        AppRun.Answer signedIn = new AppRun.Answer();
        module.weixinLogin(signedIn);
        assertNull(signedIn.get(0));
        Map<String, Object> user = ((WritableNativeMap) signedIn.get(1)).toHashMap();
        // uid and accessToken are passed through XORString with the given key, while name is
        // passed on unchanged.
        assertEquals(OPOTools.XORString("wx-uid", 1125), user.get("uid"));
        assertEquals(OPOTools.XORString("wx-token", 1125), user.get("accessToken"));
        assertEquals("小明", user.get("name"));

        // A login error answers its message in slot 0.
        UMShareAPI.setError(new IllegalStateException("WeChat not installed"));
        AppRun.Answer failed = new AppRun.Answer();
        module.weixinLogin(failed);
        assertEquals("WeChat not installed", failed.get(0));

        // With no account and a login that is not an error, the answer is "cancel".
        UMShareAPI.setAccount(null);
        AppRun.Answer cancelled = new AppRun.Answer();
        module.weixinLogin(cancelled);
        assertEquals("cancel", cancelled.get(0));
    }

    @Test
    public void aLinkIsSharedOnEachChannel() {
        run.launch();
        UmengShareModule module = run.module(UmengShareModule.class);
        SHARE_MEDIA[] channels = {SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        // Channels 1 to 4 map in order to QQ, WEIXIN, WEIXIN_CIRCLE and SINA (index channel - 1).
        // Each shares the link as a web item.
        for (int channel = 1; channel <= 4; channel++) {
            AppRun.Answer shared = new AppRun.Answer();
            module.shareUrl("袋鼠", "相册", "https://example.invalid/s/1", channel, shared);
            assertEquals("success", ((WritableNativeMap) shared.get(0)).toHashMap().get("status"));
            assertEquals(channels[channel - 1], ShareAction.lastShared.platform);
            assertEquals("https://example.invalid/s/1", ((UMWeb) ShareAction.lastShared.media).url);
        }
        AppRun.Answer unknown = new AppRun.Answer();
        // A channel outside 1 to 4 answers the status "error".
        module.shareUrl("袋鼠", "相册", "https://example.invalid/s/1", 9, unknown);
        assertEquals("error", ((WritableNativeMap) unknown.get(0)).toHashMap().get("status"));
    }

    @Test
    public void theAddedModulesAnswerUnderTheirNamesAndHandOn() throws Exception {
        run.launch();
        assertEquals("CookieModule", run.module(CookieModule.class).getName());
        assertEquals("SplashModule", run.module(SplashModule.class).getName());

        AnalyticsModule analytics = run.module(AnalyticsModule.class);
        analytics.onStartPage("home");
        analytics.onStartPage("album");
        analytics.onPageEnd("album");
        analytics.onEvent("10006", AppRun.map("from", "viewer"));
        analytics.onStructureEvent(AppRun.array("backup", "photo"), 3, "wifi");
        analytics.onProfileSignIn("WX", AppRun.USER);
        analytics.onProfileSignOff();
        // Only the last eight reports are compared. Starting album while home is still open first
        // reports home's end.
        assertEquals(java.util.Arrays.asList("pageStart:home", "pageEnd:home", "pageStart:album", "pageEnd:album",
                "event:10006{from=viewer}", "structure:[backup, photo]=3 label:wifi", "signIn:WX:u1", "signOff"),
                MobclickAgent.reported.subList(MobclickAgent.reported.size() - 8, MobclickAgent.reported.size()));

        DeviceInfoModule device = run.module(DeviceInfoModule.class);
        assertEquals("1.0", device.getConstants().get("versionName"));
        AppRun.Answer connected = new AppRun.Answer();
        device.isCanConnected(connected);
        // The default network state is not set here, so only the answer's type is checked.
        assertTrue(connected.get(0) instanceof Boolean);
        // Wi-Fi off and mobile data on: the phone can still connect
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) run.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is disconnected and mobile data is connected, and connecting must still answer
        // true.
        shadowOf(net).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, false, android.net.NetworkInfo.State.DISCONNECTED));
        shadowOf(net).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        AppRun.Answer mobile = new AppRun.Answer();
        device.isCanConnected(mobile);
        assertEquals(true, mobile.get(0));
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) run.app().getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
        // getIP returns the Wi-Fi address in dotted form, which needs both the address on the
        // connection info and Wi-Fi enabled.
        shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[]{(byte) 192, 0, 2, 23}));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        AppRun.Answer ip = new AppRun.Answer();
        device.getIP(ip);
        assertEquals("192.0.2.23", ip.get(0));

        AppRun.Answer token = new AppRun.Answer();
        run.module(NotificationModule.class).getPushToken(token);
        // The token is the one set in registerForPush before the class ran.
        assertEquals("xg-token-1", token.get(0));
    }
}
