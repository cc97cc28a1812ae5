/*
 * Checks that cancelling a tagged request that is still waiting for a reply ends it as a cancel
 * and emits exactly one more cancelLoadingEvent. The server socket accepts the connection and
 * never writes, so the call stays in flight until it is cancelled by its tag.
 */
package com.obsavio.module;

import com.obsavio.AppRun;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.TotalFileIdListRH;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CancelRequestModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void aTaggedRequestInFlightIsCancelledAndTheLoadingEnds() throws Exception {
        run.launch();
        // a box that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            run.module(RouterModule.class).setIP("http://127.0.0.1:" + silent.getLocalPort());
            final List<String> outcome = new ArrayList<>();
            OkHttpUtils.getInstance().sendRequest(new TotalFileIdListRH(run.activity, false, false), new OkHttpRequestListener() {
                @Override
                public void onError(Call call, IOException e) {
                    // Separating a cancel from other I/O errors through isCanceled makes the
                    // assertion fail on a timeout or a refused connection.
                    outcome.add(call.isCanceled() ? "cancelled" : "error " + e);
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    outcome.add("success");
                }
            }, "fileIds", false);
            // accept returns only after the client has connected, so the cancel below is certain
            // to hit a call in flight.
            silent.accept();
            // Counting the earlier loading-end events lets the test require exactly one more, not
            // just any.
            int loadingEnds = run.events("cancelLoadingEvent").size();
            run.module(CancelRequestModule.class).cancelRequest("fileIds");
            AppRun.waitFor("the cancel", () -> !outcome.isEmpty());
            assertEquals("cancelled", outcome.get(0));
            assertEquals(loadingEnds + 1, run.events("cancelLoadingEvent").size());
        }
    }
}
