/*
 * Feeds made-up QR preview frames to the three scanner views and checks the events they send.
 * frame draws a code into the luminance plane of an NV21 buffer sized to the camera's preview, and
 * camera reads the view's private Camera by reflection. scan keeps delivering a frame until
 * exactly one more QR_RECEIVE_MESSAGE event is recorded, and last returns the newest such event as
 * a map.
 */
package com.obsavio.viewmanager;

import android.hardware.Camera;
import android.widget.LinearLayout;

import com.example.zxing.CaptureView;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /** What the camera sees: the QR code of the text, as an NV21 preview frame. */
    private static byte[] frame(String text, Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn square at the shorter side, in the top-left corner; for example, a
        // 640x480 preview gives a 480x480 code.
        int side = Math.min(size.width, size.height);
        // The UTF-8 bytes are passed as ISO-8859-1 characters, one character per byte, so the code
        // holds the raw UTF-8 bytes of text such as the Chinese field below.
        BitMatrix code = new QRCodeWriter().encode(new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),
                BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the pixels
        // each, so width*height*3/2 bytes; for example, 640x480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the loop then overwrites only the Y plane, so the frame is grey.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get 0, and everything else, including the area outside the code
                // square, gets white 255.
                boolean dark = x < side && y < side && code.get(x, y);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private static Camera camera(LinearLayout view) throws Exception {
        // The views are handled as LinearLayout, but this field is declared on CaptureView, so
        // each scanner view must be a CaptureView.
        Field field = CaptureView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(view);
    }

    /** The camera keeps handing preview frames of the code to the view until it reads one. */
    private void scan(LinearLayout view, String text) throws Exception {
        Camera camera = camera(view);
        byte[] frame = frame(text, camera);
        int before = run.events("QR_RECEIVE_MESSAGE").size();
        AppRun.waitFor("the scan", () -> {
            // Each poll delivers the same frame again until the view has decoded one.
            shadowOf(camera).invokePreviewCallback(frame);
            return run.events("QR_RECEIVE_MESSAGE").size() > before;
        });
        // Exactly one new event is expected, even if the frame was delivered several times.
        assertEquals(before + 1, run.events("QR_RECEIVE_MESSAGE").size());
    }

    private Map<String, Object> last() {
        List<Object> events = run.events("QR_RECEIVE_MESSAGE");
        return ((WritableNativeMap) events.get(events.size() - 1)).toHashMap();
    }

    @Test
    public void eachScannerReadsACodeScansAgainOnResumeAndShowsItsGuide() throws Exception {
        run.launch();
        LinearLayout router = run.view("ScanRouteView");
        scan(router, "DS-BOX-SN-0001");
        assertEquals("DS-BOX-SN-0001", last().get("result"));
        // Command 1 with no arguments puts the view back to scanning, after which a second code is
        // read and reported.
        run.viewManager("ScanRouteView").receiveCommand(router, 1, null);
        scan(router, "DS-BOX-SN-0002");
        assertEquals("DS-BOX-SN-0002", last().get("result"));
        // A click on the content view sends one QR_GUIDE_CLICK event.
        router.findViewById(R.id.content).performClick();
        assertEquals(1, run.events("QR_GUIDE_CLICK").size());

        LinearLayout pc = run.view("ScanPCView");
        // a code that is not a PC's sends nothing, and scanning goes on
        Camera pcCamera = camera(pc);
        shadowOf(pcCamera).invokePreviewCallback(frame("not json", pcCamera));
        // A PC code is JSON, and its event carries the fields, with port kept as the string given.
        scan(pc, "{\"ip\":\"192.0.2.7\",\"port\":\"8080\",\"code\":\"扫码登录\"}");
        Map<String, Object> fields = last();
        assertEquals("8080", fields.get("port"));
        assertEquals("扫码登录", fields.get("code"));

        LinearLayout download = run.view("ScanDownloadView");
        // The download scanner reports the URL as result.
        scan(download, "https://example.invalid/app.apk");
        assertEquals("https://example.invalid/app.apk", last().get("result"));
    }
}
