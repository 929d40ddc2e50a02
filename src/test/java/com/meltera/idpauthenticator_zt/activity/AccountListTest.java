/*
 * Robolectric tests of the main screen's account lists, built on AppTestSupport. They click the
 * add button, feed otpauth and IDP QR texts to the activity as scan results, read rows through the
 * list adapter, and answer the long-press confirmation dialog. Network loss is simulated by
 * clearing the shadow ConnectivityManager's active network. Each deletion case checks both the
 * toast and what OtpAppDao then returns.
 */
package com.meltera.idpauthenticator_zt.activity;

import static com.meltera.idpauthenticator_zt.activity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.fragment.NetOtp_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.OtpAppDao;

/**
 * Robolectric runs the activity on the JVM with shadowed Android classes, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListTest {

    /** RFC 4226 appendix D: HOTP values of the secret "12345678901234567890" for counters 0 to 9. */
    private static final String[] RFC_CODES = {"755224", "287082", "359152", "969429", "338314",
            "254676", "287922", "162583", "399871", "520489"};
    /**
     * Its 32 characters decode to 32*5/8 = 20 bytes; it is scanned as the otpauth secret, and the
     * codes it yields are compared with RFC_CODES.
     */
    private static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Test
    public void addPopupOpensAndCancelsOnlyWithANetwork() {
        // start() idles the main looper, so the fragments have created their views before anything
        // is clicked.
        OTPMainActivity activity = start();
        activity.findViewById(R.id.img_actionbar_right).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.tv_camner));
        assertNotNull(popup.getContentView().findViewById(R.id.tv_album));
        popup.getContentView().findViewById(R.id.btn_cancle).performClick();
        assertTrue(!popup.isShowing());

        // With the network cleared, the same button is expected to stop at the network check and
        // show only the toast.
        noNetwork(activity);
        activity.findViewById(R.id.img_actionbar_right).performClick();
        assertEquals("当前没有网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codesFollowRfcValuesOnTheCorrectedClock() {
        OTPMainActivity activity = start();
        // Moves the clock to about 150 s after the epoch, where steps 4 to 6 have RFC values.
        int minutes = (int) Math.round((150000 - System.currentTimeMillis()) / 60000.0);
        // commit() stores the offset synchronously, so it is in place before the scan below
        // produces the first code.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("timeCorrectionMinutes", minutes).commit();
        scan(activity, "otpauth://totp/RFC:test?secret=" + RFC_SECRET);
        // The step is computed before and after reading the code; if a 30 s boundary falls between
        // them, the two differ and the read is tried again, up to three times.
        for (int attempt = 0; attempt < 3; attempt++) {
            long before = (System.currentTimeMillis() + minutes * 60000L) / 30000;
            String code = rowText(activity, 1, 0, R.id.tv_item_code);
            long after = (System.currentTimeMillis() + minutes * 60000L) / 30000;
            if (before == after) {
                // before is used directly as an index into RFC_CODES; for example, step 5 expects
                // "254676".
                assertEquals(RFC_CODES[(int) before], code);
                break;
            }
        }
        // countDownTimer is a static field of NetOtp_Fragment; the test only checks that it exists
        // once a network account is listed.
        assertNotNull(NetOtp_Fragment.countDownTimer);
    }

    @Test
    public void deletingANetworkAccountAsksFirstAndNeedsANetwork() {
        OTPMainActivity activity = start();
        // A plain otpauth text is expected to land on tab 1, the type-1 accounts that the queries
        // below count.
        scan(activity, "otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV");
        ListView list = list(activity, 1);

        // Answering the dialog with the negative button must leave the stored row untouched.
        longPressFirstRow(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new OtpAppDao(activity).queryByType(1).size());

        // noNetwork returns the previous NetworkInfo, so it can be put back further down.
        NetworkInfo online = noNetwork(activity);
        // Without a network, confirming is refused with the toast, and the row stays in the
        // database.
        longPressFirstRow(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals("当前没有网络！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new OtpAppDao(activity).queryByType(1).size());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        longPressFirstRow(list, DialogInterface.BUTTON_POSITIVE);
        // With the network restored, deletion goes through: the remove_app toast appears, the
        // type-1 query comes back empty, and the empty-state view becomes visible.
        assertEquals(activity.getString(R.string.remove_app), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new OtpAppDao(activity).queryByType(1).size());
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.ll_no_data).getVisibility());

        // An account added to the emptied tab shows its row, not the empty state.
        scan(activity, "otpauth://totp/Second:paul?secret=KRSXG5CTMVRXEZLU");
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("paul", rowText(activity, 1, 0, R.id.tv_item_user));
    }

    @Test
    public void deletingAPrivateIdpAccountStaysOnTheDevice() throws Exception {
        OTPMainActivity activity = start();
        // The IDP QR is expected to land on tab 0 (type 0); its host points at a local port where
        // no server is expected, yet the confirmed deletion below still succeeds.
        scan(activity, idpQr("0123456789abcdef", scanData("http://127.0.0.1:9", "app-7", "carol", "PRIVATE")));
        longPressFirstRow(list(activity, 0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.remove_app), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new OtpAppDao(activity).queryByType(0).size());
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.ll_no_data).getVisibility());
    }

    /** Takes the network away; returns the one there was. */
    private static NetworkInfo noNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo then returns null, the case that NetworkUtil.isNetworkAvailable
        // reports as false.
        shadowOf(manager).setActiveNetworkInfo(null);
        return online;
    }
}
