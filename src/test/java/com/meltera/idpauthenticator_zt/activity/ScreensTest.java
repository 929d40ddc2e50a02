/*
 * Walks the secondary screens reached from the main screen. The left action-bar button opens help,
 * and the right one opens a popup whose items start either the QR capture screen or the image
 * picker. A picked image is decoded as if scanned, so a generated QR image adds a network account
 * and a blank image shows an error dialog. The last two tests build SheetDialog and
 * CountdownIndicator on a plain host activity and check dismissal, drawing, clamping and the
 * progress reported while counting.
 */
package com.meltera.idpauthenticator_zt.activity;

import static com.meltera.idpauthenticator_zt.activity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.view.CountdownIndicator;
import com.meltera.idpauthenticator_zt.view.OTPCompoundBarcodeView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.OtpAppDao;
import unnamed.SheetDialog;

/** The help screen, the scan screen, the album, and the two controls no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Opens the right-hand popup and taps the item with the given id in the latest popup window.
     * It returns the intent the main screen started, for the caller to inspect or launch.
     */
    private static Intent choose(OTPMainActivity activity, int itemId) {
        activity.findViewById(R.id.img_actionbar_right).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(itemId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void helpShowsItsTextsAndBackCloses() {
        OTPMainActivity main = start();
        main.findViewById(R.id.ll_actionbar_left).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // Each pair is a view id and the string resource its text must equal; for example
        // tv_idp_app0 pairs with tv_idp_app_0.
        int[][] texts = {{R.id.tv_base_info, R.string.tv_base_info}, {R.id.tv_base_info_2, R.string.tv_base_info_2},
                {R.id.tv_idp_app, R.string.tv_idp_app}, {R.id.tv_idp_app0, R.string.tv_idp_app_0},
                {R.id.tv_idp_app1, R.string.tv_idp_app_1}, {R.id.tv_idp_app2, R.string.tv_idp_app_2},
                {R.id.tv_idp_app3, R.string.tv_idp_app_3}, {R.id.tv_idp_app4, R.string.tv_idp_app_4},
                {R.id.tv_idp_app5, R.string.tv_idp_app_5}, {R.id.tv_idp_app6, R.string.tv_idp_app_6},
                {R.id.tv_idp_app_bottom, R.string.tv_idp_app_bottom}, {R.id.tv_net_app, R.string.tv_net_app},
                {R.id.tv_version, R.string.tv_version}};
        for (int[] text : texts) {
            assertEquals(help.getString(text[1]), ((TextView) help.findViewById(text[0])).getText().toString());
        }
        // The title is checked as a literal, and then the left action-bar button must finish the
        // help screen.
        assertEquals("帮助", ((TextView) help.findViewById(R.id.tv_actionbar_center)).getText());
        help.findViewById(R.id.ll_actionbar_left).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void scanOpensTheCaptureScreenForQrCodes() throws Exception {
        OTPMainActivity main = start();
        Intent intent = choose(main, R.id.tv_camner);
        assertEquals(QRCaptureActivity.class.getName(), intent.getComponent().getClassName());
        // The capture intent limits decoding to QR codes through the ZXing formats extra.
        assertEquals("QR_CODE", intent.getStringExtra(Intents.Scan.FORMATS));
        // Granted before the capture activity is built, so its setup runs with the camera
        // permission already in place.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCaptureActivity capture = Robolectric.buildActivity(QRCaptureActivity.class, intent).setup().get();
        assertEquals(capture.getString(R.string.add_apps), ((TextView) capture.findViewById(R.id.tv_actionbar_center)).getText());
        // The scanner view in the layout must be the app's OTPCompoundBarcodeView.
        assertTrue(capture.findViewById(R.id.otp_zxing_barcode_scanner) instanceof OTPCompoundBarcodeView);
        // There is no camera here: CaptureManager reports that with its own dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        capture.findViewById(R.id.ll_actionbar_left).performClick();
        assertTrue(capture.isFinishing());
    }

    @Test
    public void albumImagesAreDecodedAsScans() throws Exception {
        OTPMainActivity main = start();
        Intent pick = choose(main, R.id.tv_album);
        // The album item asks the system picker for an image from external media.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A real QR image is generated for an otpauth link. Its 240 by 240 module matrix is copied
        // pixel by pixel, with set modules black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode("otpauth://totp/Album:gina?secret=JBFHX9CSUMMI2IFV",
                BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Written into the cache dir so that a file Uri can be handed back as the picked image.
        File qr = new File(main.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", qr);
        // receiveResult hands back the pick the way the picker would, and idle lets the decode and
        // store finish before the row is read.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr)));
        idle();
        assertEquals("gina", new OtpAppDao(main).queryByType(1).get(0).getUsername());

        File blank = new File(main.getCacheDir(), "blank.png");
        // A new BufferedImage is all zero, which means all black, so it holds no code and the
        // screen shows an error dialog with that message.
        ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "png", blank);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此图片无法识别", shadowOf(dialog).getMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sheetDialogAndCountdownIndicatorWork() {
        Activity activity = Robolectric.setupActivity(HelpActivity.class);
        SheetDialog sheet = new SheetDialog(activity, 0);
        TextView content = new TextView(activity);
        content.setText("sheet");
        sheet.setContentView(content);
        sheet.show();
        idle();
        // setContentView places the content inside the design bottom-sheet container, which is
        // checked here as its parent.
        View bottomSheet = sheet.findViewById(android.support.design.R.id.design_bottom_sheet);
        assertEquals(bottomSheet, content.getParent());
        // Tapping the touch_outside area dismisses the sheet.
        sheet.findViewById(android.support.design.R.id.touch_outside).performClick();
        assertFalse(sheet.isShowing());

        sheet.show();
        // Hiding the sheet through its behavior also dismisses the dialog. The looper is advanced
        // one second so the state change can run.
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(sheet.isShowing());

        CountdownIndicator indicator = new CountdownIndicator(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.in_circle_color, "#FF0000").build());
        indicator.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        // setProgress clamps to 0..100: 150 becomes 100, and -5 becomes 0.
        indicator.setProgress(150);
        assertEquals(100, indicator.getProgress());
        indicator.setProgress(-5);
        assertEquals(0, indicator.getProgress());
    }

    @Test
    public void countdownIndicatorStartCountsOverItsTime() {
        Activity activity = Robolectric.setupActivity(HelpActivity.class);
        CountdownIndicator indicator = new CountdownIndicator(activity);
        activity.addContentView(indicator, new ViewGroup.LayoutParams(40, 40));
        List<String> reported = new ArrayList<>();
        // The listener receives the id 7 given here with each progress value, and each call is
        // recorded as "id:progress".
        indicator.setCountdownProgressListener(7, (id, progress) -> reported.add(id + ":" + progress));
        // Over 2000 ms the default type counts down 99, 98, ... 0, which is 100 reports. The 2500
        // ms of looper time covers the whole run.
        indicator.setTimeMillis(2000);
        List<String> expected = new ArrayList<>();
        for (int progress = 99; progress >= 0; progress--) {
            expected.add("7:" + progress);
        }
        indicator.start();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(expected, reported);
        assertEquals(0, indicator.getProgress());

        // The COUNT type counts up instead: the first report is 1, the last is 100, and there are
        // again 100 in all.
        indicator.setProgressType(CountdownIndicator.ProgressType.COUNT);
        reported.clear();
        indicator.start();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("7:1", "7:100"), Arrays.asList(reported.get(0), reported.get(reported.size() - 1)));
        assertEquals(100, reported.size());
    }
}
