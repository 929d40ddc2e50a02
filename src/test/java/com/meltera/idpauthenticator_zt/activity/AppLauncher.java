package com.meltera.idpauthenticator_zt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.meltera.idpauthenticator_zt.R;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as the manifest declares it (README: the start
 * command). Each line of -Dscan is handed to OTPMainActivity as the scanner's result; then the
 * main screen's texts and the last toast are printed and its picture is saved to
 * target/main-screen.png. -Dpush delivers a push message (its JSON, or
 * the server stand-in's /stub/push URL that makes one) as the push client does, and shows the
 * screen it opens (target/push-screen.png); -Danswer=agree or refuse answers its request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        OTPMainActivity activity = Robolectric.setupActivity(OTPMainActivity.class);
        String scans = System.getProperty("scan", "");
        for (String scan : scans.split("\n")) {
            if (!scan.trim().isEmpty()) {
                Intent result = new Intent().putExtra(Intents.Scan.RESULT, scan.trim());
                activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result);
            }
        }
        show(activity, "target/main-screen.png");
        String push = System.getProperty("push", "");
        if (push.startsWith("http")) {
            // The server stand-in's /stub/push: it makes the request and answers the message.
            HttpURLConnection connection = (HttpURLConnection) new URL(push).openConnection();
            connection.setRequestMethod("POST");
            push = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!push.isEmpty()) {
            System.out.println("push: " + push);
            Application app = activity.getApplication();
            app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, push));
            shadowOf(Looper.getMainLooper()).idle();
            Activity pushed = Robolectric.buildActivity(Auth2FactorActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            show(pushed, "target/push-screen.png");
            String answer = System.getProperty("answer", "");
            if (!answer.isEmpty()) {
                pushed.findViewById(answer.equals("agree") ? R.id.btn_agree_auth2_factor : R.id.btn_refuse_auth2_factor).performClick();
                show(pushed, "target/push-screen.png");
            }
        }
    }

    /** Draws frames for a second, as a screen does, so that tab changes finish scrolling and
     * the server's answers come in; then prints the texts and the last toast and saves a picture. */
    private static void show(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 20; frame++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(bitmap));
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
