package com.meltera.idpauthenticator_zt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.bean.ScanData;

import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests of the main screen share: starting it, scanning, reading its lists. */
public class AppTestSupport {

    public static OTPMainActivity start() {
        OTPMainActivity activity = Robolectric.setupActivity(OTPMainActivity.class);
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in 10 s");
        }
    }

    /** Lets the main looper and the request threads run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Hands a scanned text to the activity as zxing's IntentIntegrator returns it. */
    public static void scan(OTPMainActivity activity, String text) {
        Intent result = new Intent().putExtra(Intents.Scan.RESULT, text);
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result);
        idle();
    }

    /** The IDP QR code's text: the JSON of data, AES/ECB/PKCS5 under authKey, Base64. */
    public static String idpQr(String authKey, ScanData data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(authKey.getBytes("UTF-8"), "AES"));
        String details = Base64.getEncoder().encodeToString(cipher.doFinal(new Gson().toJson(data).getBytes("UTF-8")));
        return new JSONObject().put("authKey", authKey).put("details", details).toString();
    }

    public static ScanData scanData(String host, String applicationId, String username, String isInaccessible) {
        ScanData data = new ScanData();
        data.host = host;
        data.otpSecret = "JBSWY3DPEHPK3PXP";
        data.appKey = "client-1";
        data.appSecret = "secret-1";
        data.applicationId = applicationId;
        data.name = "IDP " + applicationId;
        data.username = username;
        data.isInaccessible = isInaccessible;
        return data;
    }

    /** The view of the tab page (0: 身份认证, 1: 网络应用). */
    public static View page(OTPMainActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals(position == 0 ? "IDPFragment" : "NetOtp_Fragment")) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    public static ListView list(OTPMainActivity activity, int position) {
        return (ListView) page(activity, position).findViewById(R.id.idp_listview);
    }

    /** Long-presses the first row and answers the confirmation with the given button. */
    public static void longPressFirstRow(ListView list, int button) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** A text of row `row` in the list of a tab page, as the list's adapter shows it. */
    public static String rowText(OTPMainActivity activity, int position, int row, int viewId) {
        ListView list = list(activity, position);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }
}
