/*
 * Feeds scanned text to the main screen through scan and checks what each result leaves in
 * OtpAppDao and on the two tabs. otpauth links become network accounts of type 1 on tab 1, and IDP
 * QR codes become accounts of type 0 on tab 0. Any other text gives the QR error toast. Repeated
 * scans, labels lacking an issuer or a user, and secrets outside Base32 are covered too.
 */
package com.meltera.idpauthenticator_zt.activity;

import static com.meltera.idpauthenticator_zt.activity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.bean.OtpAppInfo;
import com.meltera.idpauthenticator_zt.bean.ScanData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfigStore;
import unnamed.OtpAppDao;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    @Test
    public void otpauthResultAddsANetworkAccountOnce() {
        OTPMainActivity activity = start();
        scan(activity, "otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV");
        assertEquals("添加网络应用成功", ShadowToast.getTextOfLatestToast());
        // A network account switches the pager to tab 1, where the list takes the place of the
        // empty view.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, list(activity, 1).getVisibility());
        assertEquals("Example", rowText(activity, 1, 0, R.id.tv_item_name));
        assertEquals("alice", rowText(activity, 1, 0, R.id.tv_item_user));
        // The code column must hold exactly six digits generated from the secret.
        assertTrue(rowText(activity, 1, 0, R.id.tv_item_code).matches("\\d{6}"));

        // Scanning the same link again shows the already-added toast and stores no second row, so
        // the list keeps one item.
        scan(activity, "otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV");
        assertEquals(activity.getString(R.string.add_apps_haved), ShadowToast.getTextOfLatestToast());
        List<OtpAppInfo> stored = new OtpAppDao(activity).queryByType(1);
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).getType());
        assertEquals(1, list(activity, 1).getAdapter().getCount());
    }

    @Test
    public void labelsWithoutIssuerOrUserAreNamedUnknown() {
        OTPMainActivity activity = start();
        // "bob" has no issuer before a colon, so the name falls back to the unknown text. "Shop:"
        // has an empty user, so the username falls back instead.
        scan(activity, "otpauth://totp/bob?secret=JBFHX9CSUMMI2IFV");
        scan(activity, "otpauth://totp/Shop:?secret=JBFHX9CSUMMI2IFV");
        List<OtpAppInfo> stored = new OtpAppDao(activity).queryByType(1);
        assertEquals("未知", stored.get(0).getName());
        assertEquals("bob", stored.get(0).getUsername());
        assertEquals("Shop", stored.get(1).getName());
        assertEquals("未知", stored.get(1).getUsername());
    }

    @Test
    public void badSecretsAndUnknownTextGiveQrError() {
        OTPMainActivity activity = start();
        String qrError = activity.getString(R.string.qr_error);
        // The last character 8 lies outside the Base32 alphabet, so this link gets the same error
        // toast as plain text.
        scan(activity, "otpauth://totp/Example:alice?secret=JBGHM7CQUGMR3WK6");
        assertEquals(qrError, ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion must come from a new toast, not the one just checked.
        ShadowToast.reset();
        scan(activity, "hello, not a code");
        assertEquals(qrError, ShadowToast.getTextOfLatestToast());
        assertEquals(0, new OtpAppDao(activity).queryByType(1).size());
        assertEquals(0, new OtpAppDao(activity).queryByType(0).size());
    }

    @Test
    public void privateIdpQrIsStoredWithItsServerSettings() throws Exception {
        OTPMainActivity activity = start();
        // A PRIVATE QR carries its own server settings: its host, app key and secret are saved
        // into AppConfigStore along with the row.
        scan(activity, idpQr("0123456789abcdef", scanData("http://127.0.0.1:9", "app-7", "carol", "PRIVATE")));
        assertEquals("添加IDP应用成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:9", AppConfigStore.getHost(activity));
        assertEquals("client-1", AppConfigStore.getAppKey(activity));
        assertEquals("secret-1", AppConfigStore.getAppSecret(activity));
        List<OtpAppInfo> stored = new OtpAppDao(activity).queryByType(0);
        assertEquals(1, stored.size());
        assertEquals("app-7", stored.get(0).getApplicationId());
        // Unlike a network account, an IDP account leaves the pager on tab 0.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("IDP app-7", rowText(activity, 0, 0, R.id.tv_item_name));
        assertTrue(rowText(activity, 0, 0, R.id.tv_item_code).matches("\\d{6}"));

        // A secret that is not Base32 is listed without a code.
        ScanData badSecret = scanData("http://127.0.0.1:9", "app-8", "dan", "PRIVATE");
        badSecret.otpSecret = "JBSWY3D1";
        scan(activity, idpQr("0123456789abcdef", badSecret));
        // The second IDP account becomes row 1. Its secret contains 1, which is outside Base32, so
        // the row shows the user but an empty code.
        assertEquals("dan", rowText(activity, 0, 1, R.id.tv_item_user));
        assertEquals("", rowText(activity, 0, 1, R.id.tv_item_code));
    }
}
