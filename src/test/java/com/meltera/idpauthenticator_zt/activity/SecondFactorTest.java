/*
 * Binds IDP accounts through the main screen, has the local IdpServer compose push messages, and
 * delivers each one as a push broadcast that starts Auth2FactorActivity. The activity's static
 * messages list holds the pending requests, one pager page each. Agreeing, refusing or shaking
 * sends the answer, and the server records an outcome per verifyCode. A reply removes the request
 * it answers, while a failed send keeps it. Timeouts, unknown codes, a closed port and a reply
 * with no body are each checked for their toast and for whether the request stays.
 */
package com.meltera.idpauthenticator_zt.activity;

import static com.meltera.idpauthenticator_zt.activity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.bean.JpushMessageData;

import com.sun.net.httpserver.HttpServer;

import idpserver.IdpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfigStore;
import unnamed.OtpAppDao;

/** Pushed second-factor requests (job 12) and the opened notification (job 13). */
@RunWith(RobolectricTestRunner.class)
public class SecondFactorTest {

    private IdpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so pushes and bindings from one test never reach another.
        server = new IdpServer(0, Collections.singletonMap("client-1", "secret-1"));
        app = RuntimeEnvironment.getApplication();
        // The queue of requests is static: each test starts with an empty one.
        queue().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<JpushMessageData> queue() throws Exception {
        // messages is a static field, so it is read by reflection with a null instance. The
        // returned list is the live queue, so reading or clearing it sees the activity's own
        // state.
        Field messages = Auth2FactorActivity.class.getDeclaredField("messages");
        messages.setAccessible(true);
        return (List<JpushMessageData>) messages.get(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Binds the users' accounts through the main screen, as scanning their IDP QR codes does. */
    private void bind(String... usernames) throws Exception {
        // One main screen scans all the QR codes in turn. The wait counts the stored IDP rows
        // until there is one per username.
        final OTPMainActivity main = start();
        for (String username : usernames) {
            scan(main, idpQr("0123456789abcdef", scanData("http://127.0.0.1:" + server.port(), "app-1", username, "PUBLIC")));
        }
        waitFor(() -> new OtpAppDao(main).queryByType(0).size() == usernames.length);
    }

    /** Delivers a push message as the push client does; returns the screen the app starts. */
    private Intent deliver(String message) {
        // Setting the package limits the broadcast to this app's receiver. idle runs the receiver,
        // and the intent it started must target Auth2FactorActivity.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Auth2FactorActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static ViewPager pager(Auth2FactorActivity activity) {
        return (ViewPager) activity.findViewById(R.id.vp_auth2_factor);
    }

    /** The page of the user's request, as the pager shows it. */
    private static View page(Auth2FactorActivity activity, String username) {
        // Pages are matched by the user text on each pager child, not by position, and a missing
        // user fails the test.
        ViewGroup pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView user = (TextView) pager.getChildAt(i).findViewById(R.id.tv_auth2_factor_user);
            if (user.getText().toString().equals(username)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + username);
    }

    private String verifyCode(String message) {
        // Pulls the verifyCode value out of the JSON text: for {"verifyCode":"ab12"} it returns
        // ab12. With no such key, replaceAll finds no match and returns the whole message
        // unchanged.
        return message.replaceAll(".*\"verifyCode\":\"([^\"]+)\".*", "$1");
    }

    @Test
    public void pushedRequestsArePagedAndAnswered() throws Exception {
        bind("dave", "erin");
        String toDave = server.push("app-1", "dave");
        ActivityController<Auth2FactorActivity> controller =
                Robolectric.buildActivity(Auth2FactorActivity.class, deliver(toDave)).setup();
        Auth2FactorActivity activity = controller.get();
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals("IDP app-1", ((TextView) page(activity, "dave").findViewById(R.id.tv_auth2_factor_name)).getText());
        // With one page there is nothing to the right, so the right arrow is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.img_auth2_factor_right).getVisibility());

        String toErin = server.push("app-1", "erin");
        // A second delivery while the screen runs comes through onNewIntent between pause and
        // resume. The new request is appended and shown as page 1, with only the left arrow
        // visible.
        controller.pause().newIntent(deliver(toErin)).resume();
        idle();
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_auth2_factor_left).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_auth2_factor_right).getVisibility());

        page(activity, "erin").findViewById(R.id.btn_agree_auth2_factor).performClick();
        // Agreeing removes erin's page once the server replies, and the server's record for that
        // verifyCode reads agreed.
        waitFor(() -> pager(activity).getAdapter().getCount() == 1);
        assertEquals("agreed", server.pushes().get(verifyCode(toErin)).outcome);
        assertEquals(activity.getString(R.string.toast_agree_auth2_factor_success), ShadowToast.getTextOfLatestToast());

        page(activity, "dave").findViewById(R.id.btn_refuse_auth2_factor).performClick();
        // Refusing the last remaining request empties the queue and finishes the screen.
        waitFor(activity::isFinishing);
        assertEquals("refused", server.pushes().get(verifyCode(toDave)).outcome);
        assertEquals(activity.getString(R.string.toast_refuse_auth2_factor_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestLikeTheFirstReplacesItOthersAreAppended() throws Exception {
        bind("dave", "erin");
        // Deliveries alone fill the queue; no Auth2FactorActivity is built in this test.
        deliver(server.push("app-1", "dave"));
        deliver(server.push("app-1", "erin"));
        String again = server.push("app-1", "dave");
        deliver(again);
        List<JpushMessageData> queue = queue();
        // The second request for dave replaced the first. erin is now at the front, and the new
        // dave request, matched by its verifyCode, sits at the end.
        assertEquals(2, queue.size());
        assertEquals("erin", queue.get(0).getOtpUsername());
        assertEquals(verifyCode(again), queue.get(1).getVerifyCode());
    }

    @Test
    public void expiredUnknownAndUnsentAnswersAreReported() throws Exception {
        bind("dave");
        String toDave = server.push("app-1", "dave");
        // Backdating the request by 31000 ms makes the server answer with the timeout message. The
        // screen then finishes because its only request is settled.
        server.pushes().get(verifyCode(toDave)).created -= 31000;
        Auth2FactorActivity activity = Robolectric.buildActivity(Auth2FactorActivity.class, deliver(toDave)).setup().get();
        page(activity, "dave").findViewById(R.id.btn_agree_auth2_factor).performClick();
        waitFor(activity::isFinishing);
        assertEquals("请求已超时！", ShadowToast.getTextOfLatestToast());

        // Swapping in a verifyCode the server never issued makes the server answer with the
        // parameter-error message.
        String unknown = toDave.replace(verifyCode(toDave), "no-such-code");
        activity = Robolectric.buildActivity(Auth2FactorActivity.class, deliver(unknown)).setup().get();
        page(activity, "dave").findViewById(R.id.btn_refuse_auth2_factor).performClick();
        waitFor(activity::isFinishing);
        assertEquals("二次认证确认错误,verifyCode或其他参数错误！", ShadowToast.getTextOfLatestToast());

        // The socket is closed when the block ends, so the saved host points at a port where
        // nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfigStore.saveHost(app, "http://127.0.0.1:" + closed.getLocalPort());
        }
        final Auth2FactorActivity offline = Robolectric.buildActivity(Auth2FactorActivity.class,
                deliver(server.push("app-1", "dave"))).setup().get();
        page(offline, "dave").findViewById(R.id.btn_agree_auth2_factor).performClick();
        String fail = offline.getString(R.string.toast_agree_auth2_factor_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the request and leaves the screen open after the failure toast.
        assertEquals(1, pager(offline).getAdapter().getCount());
        assertTrue(!offline.isFinishing());

        // A reply that is not JSON: the request stays.
        AtomicInteger replies = new AtomicInteger();
        // This server answers every path with status 200 and, through length -1, no body. The
        // counter records that the reply was sent.
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        blank.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            replies.incrementAndGet();
        });
        blank.start();
        AppConfigStore.saveHost(app, "http://127.0.0.1:" + blank.getAddress().getPort());
        page(offline, "dave").findViewById(R.id.btn_agree_auth2_factor).performClick();
        // The test waits for the reply, then calls settle so the app handles the empty body before
        // the page count is checked.
        waitFor(() -> replies.get() == 1);
        settle();
        blank.stop(0);
        assertEquals(1, pager(offline).getAdapter().getCount());
        assertTrue(!offline.isFinishing());
    }

    @Test
    public void eachReplyRemovesTheRequestItAnswers() throws Exception {
        bind("dave", "erin", "fred");
        deliver(server.push("app-1", "dave"));
        deliver(server.push("app-1", "erin"));
        String toFred = server.push("app-1", "fred");
        Auth2FactorActivity activity = Robolectric.buildActivity(Auth2FactorActivity.class, deliver(toFred)).setup().get();
        // Fred's page is shown: the user agrees, then turns to dave's page before the reply.
        page(activity, "fred").findViewById(R.id.btn_agree_auth2_factor).performClick();
        pager(activity).setCurrentItem(0);
        // The reply still removes fred's request even though page 0 is now shown, which leaves
        // dave at the front.
        waitFor(() -> pager(activity).getAdapter().getCount() == 2);
        assertEquals("agreed", server.pushes().get(verifyCode(toFred)).outcome);
        assertEquals("dave", queue().get(0).getOtpUsername());

        // Two taps on dave's page before the reply: the later reply removes no other request.
        int toasts = ShadowToast.shownToastCount();
        // Both taps send an answer for dave's request. Each reply shows a toast, and the wait
        // requires both toasts.
        page(activity, "dave").findViewById(R.id.btn_agree_auth2_factor).performClick();
        page(activity, "dave").findViewById(R.id.btn_agree_auth2_factor).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        // Only dave's request is gone: the second reply for the same request does not remove
        // erin's, so the screen stays open.
        assertEquals(1, queue().size());
        assertEquals("erin", queue().get(0).getOtpUsername());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aShakeAgreesAndBackClearsTheQueue() throws Exception {
        bind("dave");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered with the sensor manager's shadow before the screen is
        // built, so the screen's listener can attach to it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        String toDave = server.push("app-1", "dave");
        Auth2FactorActivity activity = Robolectric.buildActivity(Auth2FactorActivity.class, deliver(toDave)).setup().get();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 30f, 30f}).build());
        waitFor(activity::isFinishing);
        assertEquals("agreed", server.pushes().get(verifyCode(toDave)).outcome);

        deliver(server.push("app-1", "dave"));
        // Replacing dave with erin in the message text makes a request for another user, so it is
        // appended instead of replacing dave's.
        deliver(server.push("app-1", "dave").replace("dave", "erin"));
        // Built with an empty intent, the screen still pages both queued requests.
        activity = Robolectric.buildActivity(Auth2FactorActivity.class, new Intent()).setup().get();
        assertEquals(2, pager(activity).getAdapter().getCount());
        // Back finishes the screen and empties the shared queue.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, queue().size());
    }

    @Test
    public void anOpenedNotificationShowsItsTitleAndContent() {
        // Opening a notification starts TestActivity, which shows the title and alert extras
        // together in one line of text.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "登录提醒")
                .putExtra(JPushInterface.EXTRA_ALERT, "新设备登录"));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, started).setup().get();
        // The text view is the first child of the content frame.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Title : 登录提醒  Content : 新设备登录", text.getText().toString());

        // With no title or alert extras, the screen shows its fixed default text instead.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
        idle();
        activity = Robolectric.buildActivity(TestActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("用户自定义打开的Activity", text.getText().toString());
    }
}
