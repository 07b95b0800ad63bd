/*
 * Exercises the home screen's two ways into a guide besides browsing: typing a code into the input
 * field, and scanning a QR code with the camera. Codes are submitted with IME_ACTION_GO. The
 * answer is either an alert dialog, matched by message against string resources, or a delayed
 * start of the guide's download page. For scanning, the helpers build a device with a back camera,
 * walk the permission-denied path to settings, then feed one generated NV21 preview frame into the
 * scanner's camera callback so ZXing decodes a real QR image. tearDown removes the added camera
 * info and ends background work.
 */
package com.sydato.android.app.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.util.GuideSet;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryViewTest {

    /**
     * The device's cameras are kept past a test; the next test starts on a device without one. The
     * guide's screens leave work running; it ends here, not in the next test's process.
     */
    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void aCodeOnTheHomeScreenOpensItsPrivateGuide() {
        Activity home = AppDriver.home();
        // The code button is pressed first; enter() then types into the same input field that
        // search uses.
        home.findViewById(R.id.code).performClick();
        enter(home, "NO-SUCH-CODE");
        AppDriver.idleUntil(() -> dialogSays(home.getString(R.string.PASSPHRASE_INVALID)));
        // Pressing the positive button dismisses the dialog. Because dialogSays requires
        // isShowing, this stale dialog cannot satisfy the next wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        enter(home, "MAPLE-ORIENT");
        // An accepted code starts the page only after a delay, so nextAfterDelay is used instead
        // of AppDriver.next.
        Activity details = nextAfterDelay(home);
        assertTrue(details instanceof DownloadDetailsActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Maple Campus Orientation") != null);
        View button = details.findViewById(R.id.downloadButton);
        AppDriver.idleUntil(button::isShown);
        button.performClick();
        // The guide counts as downloaded once GuideSet holds id 103; only then is the container
        // screen expected.
        AppDriver.idleUntil(() -> GuideSet.get().getDownloadedWithId(103) != null);
        assertTrue(AppDriver.next(details) instanceof ContainerActivity);
    }

    @Test
    public void aPrivateGuidesPageAsksForItsOwnCode() {
        Activity redeem = AppDriver.home();
        AppDriver.idleUntil(() -> AppDriver.findText(redeem, "Harbor Tech Summit") != null);
        // Opening private guide 103 by link shows the passphrase description dialog instead of the
        // guide's content.
        Activity page = AppDriver.open("gb://guide/103");
        AppDriver.idleUntil(() -> dialogSays(page.getString(R.string.PASSPHRASE_DESCRIPTION)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends an intent back to the home screen. backToHome delivers it to the
        // existing home instance, and the link's page finishes.
        backToHome(page, redeem);
        assertTrue(page.isFinishing());

        // In the same field, one code is rejected and another is accepted. Each attempt is typed
        // after the previous step's dialog has been dismissed.
        enter(redeem, "HARBOR-PASS");
        AppDriver.idleUntil(() -> dialogSays(redeem.getString(R.string.PASSPHRASE_INVALID)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        enter(redeem, "maple leaves");
        Activity details = nextAfterDelay(redeem);
        assertTrue(details instanceof DownloadDetailsActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Maple Campus Orientation") != null);
    }

    @Test
    public void scanningAGuidesQrCodeOpensItsPage() {
        Activity home = scanner();
        showToCamera(home, "gb://guide/101");
        Activity details = AppDriver.next(home);
        assertTrue(details instanceof DownloadDetailsActivity);
        // The scan path tags the page's intent with DOWNLOAD_CONTEXT "scan". The private-guide
        // scan below keeps the same tag after the code step.
        assertEquals("scan", details.getIntent().getStringExtra(DownloadDetailsActivity.DOWNLOAD_CONTEXT));
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Harbor Tech Summit") != null);
    }

    @Test
    public void scanningAPrivateGuidesQrCodeAsksForItsCode() {
        Activity home = scanner();
        showToCamera(home, "gb://guide/103");
        TextView input = home.findViewById(R.id.input);
        // Scanning a private guide's code opens no page; it switches the input's hint to the
        // ENTER_PASSPHRASE text, so the wait is on the hint.
        AppDriver.idleUntil(() -> home.getString(R.string.ENTER_PASSPHRASE).contentEquals(input.getHint()));
        enter(home, "MAPLE-ORIENT");
        Activity details = nextAfterDelay(home);
        assertEquals("scan", details.getIntent().getStringExtra(DownloadDetailsActivity.DOWNLOAD_CONTEXT));
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Maple Campus Orientation") != null);
    }

    /** The home screen (launched singleTask) gets the intent the screen started, as it returns to front. */
    private static void backToHome(Activity from, Activity home) {
        // The start may only happen after queued work runs. peek waits without consuming, which
        // leaves the intent in place for getNextStartedActivity to take.
        AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(home.getComponentName(), intent.getComponent());
        // The shadow only records the started intent. onNewIntent is therefore called on the
        // existing home instance, as a singleTask relaunch would do.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent);
        AppDriver.settle();
    }

    private static void enter(Activity activity, String code) {
        TextView input = activity.findViewById(R.id.input);
        input.setText(code);
        // IME_ACTION_GO submits the text as the keyboard's Go key would, through the field's
        // editor action handling.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private static boolean dialogSays(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // contentEquals compares the String with the dialog's CharSequence message. A null or
        // dismissed dialog gives false, so the caller keeps polling.
        return dialog != null && dialog.isShowing() && message.contentEquals(shadowOf(dialog).getMessage());
    }

    /** The screen a code opens: the home screen starts it 300 ms after the code is accepted. */
    private static Activity nextAfterDelay(Activity from) {
        AppDriver.idleUntil(() -> {
            // Each poll advances the main looper clock by 100 ms, so the 300 ms delayed start
            // falls due after about three polls. Idling without moving time would never reach it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return AppDriver.next(from);
    }

    /**
     * A device with a back camera: the home screen's scanner open, after the user, sent to the
     * app's settings by the screen, granted it the camera.
     */
    private static Activity scanner() {
        // The camera feature, a back camera at index 0 with orientation 90, and a denied CAMERA
        // permission are all set before the home screen exists, so the scanner finds this device
        // when it opens.
        shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);

        Activity home = AppDriver.home();
        home.findViewById(R.id.scan).performClick();
        // With the permission denied, the scan button leads to a SETTINGS prompt rather than the
        // scanner.
        AppDriver.idleUntil(() -> AppDriver.findText(home, home.getString(R.string.SETTINGS)) != null);
        AppDriver.findText(home, home.getString(R.string.SETTINGS)).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Only the settings intent's action is checked. The permission is then granted directly,
        // as the user would do there, and the second scan click opens the scanner.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);

        home.findViewById(R.id.scan).performClick();
        return home;
    }

    /**
     * The camera seeing a QR code of this text: once the scanner has opened the camera, its
     * preview surface comes up (as the display makes it) and the camera hands the scanner a frame
     * (NV21, the preview size) showing the code, which ZXing decodes.
     */
    private static void showToCamera(Activity activity, String text) {
        BarcodeScannerView scanner = activity.findViewById(R.id.scanner);
        AppDriver.idleUntil(() -> {
            // Time advances 50 ms per poll until the scanner has added a CameraPreview child,
            // which only appears once it has opened the camera.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return preview(scanner) != null;
        });
        CameraPreview preview = preview(scanner);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // The shadow's fake holder is passed to surfaceCreated by hand, as the display would do,
        // before the preview is shown.
        preview.surfaceCreated(holder);
        preview.showCameraPreview();

        Camera camera = camera(scanner);
        // The frame is built at the camera's own preview size, so its byte layout matches what the
        // scanner decodes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // invokePreviewCallback hands the frame to the callback the scanner registered. settle
        // then lets the decoded result start the next screen.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        AppDriver.settle();
    }

    /**
     * Returns the first CameraPreview child, or null while the scanner has none yet; showToCamera
     * polls on that null.
     */
    private static CameraPreview preview(ViewGroup scanner) {
        for (int i = 0; i < scanner.getChildCount(); i++) {
            if (scanner.getChildAt(i) instanceof CameraPreview) {
                return (CameraPreview) scanner.getChildAt(i);
            }
        }
        return null;
    }

    private static Camera camera(BarcodeScannerView scanner) {
        try {
            // The camera sits behind the private mCameraWrapper field, so it is read by
            // reflection. If the field is missing, this fails as an AssertionError instead of a
            // checked exception.
            Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            wrapper.setAccessible(true);
            return ((CameraWrapper) wrapper.get(scanner)).mCamera;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A grey NV21 frame with the QR code of the text in its middle, half the frame's height. */
    private static byte[] frame(String text, int width, int height) {
        // Example: a 640x480 preview gives side 240, a frame of 640*480*3/2 = 460800 bytes, and
        // the code placed at left 200, top 120.
        int side = height / 2;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        // NV21 holds a full-size Y plane followed by interleaved chroma at quarter size, hence
        // width*height*3/2. Filling with 128 gives mid-grey luma and neutral chroma.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the Y plane is written: set modules become luma 0 and clear ones 255, which
                // is what a luminance decoder reads.
                frame[(top + y) * width + left + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
