/*
 * Checks that the app reaches the box over HTTPS only after HttpsModule has fetched the box's
 * certificate from the cert service by name. The fetch replaces the shared OkHttp client. A
 * file-id request that fails before the fetch succeeds after it and fills the backed-up id list.
 */
package com.obsavio.module;

import com.obsavio.AppRun;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.net.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpsModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Reads the file ids that getTotalFileIds stored locally for this user and box.
     */
    private int backedUpIds() {
        return BackupDocDataHandler.getTotalFileList(run.activity, AppRun.USER, AppRun.MAC).size();
    }

    @Test
    public void theBoxCertificateFromTheVendorLetsTheAppReachTheBoxOverHttps() throws Exception {
        run.box();
        run.box.addCert("box-7f3a");
        run.box.addFile("system:" + AppRun.USER, AppRun.USER, "%2Fa.jpg", 0, 1000, new byte[1]);
        run.launch();
        HttpsModule module = run.module(HttpsModule.class);
        RouterModule router = run.module(RouterModule.class);
        router.setIP(run.box.httpsUrl());
        router.getTotalFileIds(true, false);
        // The request over HTTPS fails without the certificate, so no ids are stored.
        assertEquals(0, backedUpIds());

        OkHttpClient before = OkHttpUtils.getInstance().getOkHttpClient();
        AppRun.Answer known = new AppRun.Answer();
        module.setHTTPSCert("box-7f3a", known);
        // Both the answer and a new client instance are awaited, so the next request is certain to
        // run on the new client.
        AppRun.waitFor("the cert", () -> known.args != null && OkHttpUtils.getInstance().getOkHttpClient() != before);
        assertEquals(true, known.get(0));
        router.getTotalFileIds(true, false);
        assertEquals(1, backedUpIds());

        // the vendor is still reached with the new client, and refuses an unknown box
        AppRun.Answer again = new AppRun.Answer();
        // A second fetch goes out on the replaced client, so that client must still reach the cert
        // service.
        module.setHTTPSCert("box-7f3a", again);
        AppRun.waitFor("the cert again", () -> again.args != null);
        assertEquals(true, again.get(0));
        AppRun.Answer unknown = new AppRun.Answer();
        // A box name that the service does not know answers false.
        module.setHTTPSCert("box-b", unknown);
        AppRun.waitFor("the refusal", () -> unknown.args != null);
        assertEquals(false, unknown.get(0));
    }
}
