/*
 * Drives the main screen against a local IdpServer that keeps bindings and counts the tokens it
 * issues. Each binding test scans an IDP QR code that idpQr builds around scanData pointing at
 * host(). It then checks both the rows stored in OtpAppDao and the server's bindings map. Deleting
 * a bound row goes through the server, so the server's binding decides whether the local row goes.
 * The token tests preset host, app key, secret and the time of the last token, then start the
 * screen and count the tokens issued.
 */
package com.meltera.idpauthenticator_zt.activity;

import static com.meltera.idpauthenticator_zt.activity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.android.volley.VolleyError;
import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.bean.GetAccessToken;
import com.meltera.idpauthenticator_zt.bean.ScanData;
import com.meltera.idpauthenticator_zt.constants.ErrorNumberConstants;
import com.meltera.idpauthenticator_zt.net.MyVolleyError;

import idpserver.IdpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiConfig;
import unnamed.AppConfigStore;
import unnamed.OtpAppDao;
import unnamed.ParamsRequest;
import unnamed.PushUtils;
import unnamed.RequestQueueHolder;
import unnamed.TokenTimeStore;

/** Bound IDP accounts, token refresh and remote delete, against the IDP server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IdpServerTest {

    private IdpServer server;

    @Before
    public void startServer() throws Exception {
        // Created with port 0 and one client id with its secret. host() reads the real port back
        // through server.port(), and the token tests save this same pair as app key and secret.
        server = new IdpServer(0, Collections.singletonMap("client-1", "secret-1"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String host() {
        return "http://127.0.0.1:" + server.port();
    }

    /**
     * Every bound QR in this class uses the same key string, app id "app-1" and type PUBLIC, so
     * only the username differs between accounts.
     */
    private String boundQr(String username) throws Exception {
        return idpQr("0123456789abcdef", scanData(host(), "app-1", username, "PUBLIC"));
    }

    @Test
    public void boundAccountIsStoredAndDeletedOnTheServerToo() throws Exception {
        final OTPMainActivity activity = start();
        scan(activity, boundQr("dave"));
        // The IDP row appears only after the server calls complete, so the test waits before
        // checking the toast and the binding.
        waitFor(() -> new OtpAppDao(activity).queryByType(0).size() == 1);
        assertEquals("添加IDP应用成功", ShadowToast.getTextOfLatestToast());
        // Bindings are keyed "appId/username". The device id must equal the push registration id,
        // and the device name must equal the device model.
        IdpServer.Binding binding = server.bindings().get("app-1/dave");
        assertEquals(PushUtils.getRegistrationId(), binding.deviceId);
        assertEquals(Build.MODEL, binding.deviceName);
        assertEquals("JBFHX9CSUMMI2IFV", binding.otpSecret);
        assertEquals("IDP app-1", rowText(activity, 0, 0, R.id.tv_item_name));
        assertTrue(rowText(activity, 0, 0, R.id.tv_item_code).matches("\\d{6}"));

        // The server refuses the removal (another device is bound): the row stays.
        binding.deviceId = "another-device";
        // longPressFirstRow confirms the delete dialog with its positive button. The binding now
        // names another device, so the server refuses the removal and the failure toast shows.
        longPressFirstRow(list(activity, 0), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new OtpAppDao(activity).queryByType(0).size());

        // With the matching device id restored, the same long press succeeds, and both the server
        // binding and the local row are removed.
        binding.deviceId = PushUtils.getRegistrationId();
        longPressFirstRow(list(activity, 0), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> new OtpAppDao(activity).queryByType(0).isEmpty());
        assertTrue(server.bindings().isEmpty());
        assertEquals(activity.getString(R.string.remove_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsOfTheServerStoreNothing() throws Exception {
        final OTPMainActivity activity = start();
        IdpServer.Binding other = new IdpServer.Binding();
        other.deviceId = "another-device";
        server.bindings().put("app-1/dave", other);
        scan(activity, boundQr("dave"));
        // A binding that already belongs to another device makes the server refuse dave's scan,
        // and the refusal text is shown as a toast.
        waitFor(() -> "用户已经绑定其它设备".equals(ShadowToast.getTextOfLatestToast()));

        ScanData wrongSecret = scanData(host(), "app-1", "erin", "PUBLIC");
        wrongSecret.appSecret = "wrong";
        scan(activity, idpQr("0123456789abcdef", wrongSecret));
        settle();
        // Only one of the two scans obtained a token, neither stored a row, and dave's foreign
        // binding is left as it was.
        assertEquals(1, server.tokensIssued());
        assertEquals(0, new OtpAppDao(activity).queryByType(0).size());
        assertEquals("another-device", server.bindings().get("app-1/dave").deviceId);
    }

    @Test
    public void resumeFetchesANewTokenOnlyForAnOldOne() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        AppConfigStore.saveHost(context, host());
        AppConfigStore.saveAppKey(context, "client-1");
        AppConfigStore.saveAppSecret(context, "secret-1");
        GetAccessToken.storeAccess_token(context, "young");
        // A token saved one second ago counts as young, so starting the screen issues none and
        // keeps "young".
        TokenTimeStore.saveTime(context, System.currentTimeMillis() - 1000);
        start();
        settle();
        assertEquals(0, server.tokensIssued());
        assertEquals("young", GetAccessToken.getAccess_token(context));

        // 39600000 ms is 11 hours. With the save time that far back, starting the screen fetches a
        // new token. The wait also requires the saved time to move past old.
        final long old = System.currentTimeMillis() - 39600000;
        TokenTimeStore.saveTime(context, old);
        start();
        waitFor(() -> server.tokensIssued() == 1 && TokenTimeStore.getSaveTime(context) > old);
        assertTrue(!"young".equals(GetAccessToken.getAccess_token(context)));
    }

    @Test
    public void unauthorizedAndUnreachableServersGiveMyVolleyError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int closedPort;
        // Opening and closing a ServerSocket on port 0 yields a port where nothing listens, so the
        // second request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final List<VolleyError> errors = Collections.synchronizedList(new ArrayList<VolleyError>());
        for (String url : new String[]{host(), "http://127.0.0.1:" + closedPort}) {
            // Both token requests send the wrong secret, one to the live server and one to the
            // closed port. No success listener is passed, and errors::add collects the failures.
            RequestQueueHolder.getRequestQueue(context).add(new ParamsRequest<>(url + ApiConfig.tokenPath,
                    GetAccessToken.class, ApiConfig.buildTokenParams("client-1", "wrong"), null, errors::add));
        }
        waitFor(() -> errors.size() == 2);
        Set<String> messages = new HashSet<>();
        for (VolleyError error : errors) {
            assertTrue(error instanceof MyVolleyError);
            messages.add(error.getMessage());
        }
        // Compared as a set because the two failures can arrive in either order. One must carry
        // the username-or-password message and the other the unknown-error message.
        assertEquals(new HashSet<>(Arrays.asList(ErrorNumberConstants.UsernameOrPasswordError.msg,
                ErrorNumberConstants.UnknownError.msg)), messages);
    }
}
