/*
 * Tests two paths through the barcode SDK under Robolectric. In the first, the viewfinder activity
 * is launched with a licence the check refuses, and it ends cancelled with that exception as its
 * result. In the second, a synthetic preview frame with a QR code drawn into it reaches the view's
 * listener as one decoded code, once a licence that reports itself valid is supplied. Both tests
 * rely on setUp, which loads the native library, registers a back camera and makes AsyncTask work
 * run inline.
 */
package de.norsalin.neoreadersdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/** The SDK's jobs: the licence check refuses, a QR frame is decoded behind it. */
@RunWith(RobolectricTestRunner.class)
public class ViewfinderTest {
    private static final byte[] KEY = {1, 2, 3, 4};

    @Before
    public void setUp() {
        // Runs before each test, so the native library is loaded before any activity or view of
        // the SDK is built.
        System.loadLibrary("lavalib"); // as the app's start does
        // Robolectric has no cameras by default, so a back-facing camera with id 0 and 90 degree
        // orientation is registered for the camera code to find and open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // AsyncTask background work now runs at once on the calling thread instead of a pool, so
        // the idle() calls below see its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void licenceServerRefusesAndViewfinderActivityEndsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Launch extras: app id, customer key, a 64-byte licence array left unset, and the QR
        // flag.
        Intent intent = new Intent(app, ViewfinderActivity.class).putExtra(ViewfinderActivity.APP_ID, "390")
                .putExtra(ViewfinderActivity.CUSTOMER_KEY, KEY).putExtra(ViewfinderActivity.LICENSE, new byte[64])
                .putExtra(ViewfinderActivity.QR, true);
        // setup() runs create, start and resume; idling the main looper afterwards lets results
        // posted back to the main thread land before the assertions.
        ViewfinderActivity activity = Robolectric.buildActivity(ViewfinderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The refusal travels back as a serializable extra on the result intent, not as a thrown
        // exception.
        assertTrue(shadowOf(activity).getResultIntent().getSerializableExtra(ViewfinderActivity.EXCEPTION)
                instanceof InsufficientLicenseException);
    }

    @Test
    public void qrFrameFromThePreviewReachesTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built directly on a plain activity, outside any layout, so the test calls
        // its surface and decoding methods itself.
        ViewfinderView view = new ViewfinderView(activity);
        List<Code> codes = new ArrayList<>();
        view.addViewfinderListener(new ViewfinderListener() {
            public void onLivestreamDecodingSucceeded(Code code) { codes.add(code); }
            public void onViewfinderInitialized() {}
            public void onError(int errorType, String errorMessage) {}
            public void onLivestreamDecodingFailed() {}
            public void onSnapshotDecodingSucceeded(Code code) {}
            public void onSnapshotDecodingFailed() {}
        });
        view.useQREngine(true);
        // Robolectric's holder never reports its creation, so the view is told as a device would.
        view.surfaceChanged(new FakeSurfaceHolder() {
            // Returning true from isCreating is what makes surfaceChanged treat this as the first
            // surface setup at 640x480.
            @Override public boolean isCreating() { return true; }
        }, PixelFormat.RGB_565, 640, 480);
        // Behind the licence check: a licence that only this test reports valid.
        view.startLivestreamDecoding(new License(activity, "390", null, KEY) {
            @Override public boolean isValid() { return true; }
        });

        String payload = "lorvinix://pay?id=390";
        // Hands the frame bytes to the preview callback the view registered on its camera, as if
        // the camera had delivered one frame.
        shadowOf(view.getCamera()).invokePreviewCallback(frame(payload));
        // Listener calls posted to the main thread run only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, codes.size());
        assertEquals(CodeType.QR, codes.get(0).getCodeType());
        // The decoded code carries the payload's raw UTF-8 bytes, so the bytes are compared rather
        // than a string.
        assertArrayEquals(payload.getBytes(UTF_8), codes.get(0).getCode());
    }

    /** A 640x480 NV21 preview frame showing the text as a QR code. */
    public static byte[] frame(String text) throws Exception {
        // 240x240 modules matrix; true marks a dark module.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter resolution
        // each: 640*480 = 307200 luma bytes plus 153600 chroma bytes gives 460800.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Luma 255 is white; only the luma plane is drawn into below, and the chroma bytes stay
        // 255.
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                if (qr.get(x, y)) nv21[(y + 120) * 640 + x + 200] = 0;
        return nv21;
    }
}
