package com.obsavio.module;

import com.obsavio.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpsModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theCertificateIsFetchedFromTheVendorOrReportedMissing() throws Exception {
        run.box();
        run.box.addCert("box-a", "-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----\n");
        run.launch();
        HttpsModule module = run.module(HttpsModule.class);

        AppRun.Answer known = new AppRun.Answer();
        module.setHTTPSCert("box-a", known);
        AppRun.waitFor("the cert", () -> known.args != null);
        assertEquals(true, known.get(0));

        AppRun.Answer unknown = new AppRun.Answer();
        module.setHTTPSCert("box-b", unknown);
        AppRun.waitFor("the refusal", () -> unknown.args != null);
        assertEquals(false, unknown.get(0));
    }
}
