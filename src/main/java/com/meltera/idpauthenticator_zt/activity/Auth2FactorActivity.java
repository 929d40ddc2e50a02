/*
 * Shows pending two-factor confirmation requests as pages of a ViewPager and sends the user's
 * answer to the server. The requests live in a static list that addOrReplaceMessage fills and that
 * outlives any single activity instance. On each resume the screen builds a fresh adapter over
 * that list and opens on the last page. An agree or refuse from the adapter, or a phone shake
 * (agree only), takes the request on the current page and POSTs it as PushConfirm JSON with a
 * bearer token. The asynchronous response is handled on the UI thread, where removeAnsweredItem
 * drops the answered request by verify code, rebuilds the pager, and finishes the activity once no
 * request remains.
 */
package com.meltera.idpauthenticator_zt.activity;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.adapter.Auth2FactorAdapter;
import com.meltera.idpauthenticator_zt.bean.BaseResponse;
import com.meltera.idpauthenticator_zt.bean.GetAccessToken;
import com.meltera.idpauthenticator_zt.bean.JpushMessage;
import com.meltera.idpauthenticator_zt.bean.JpushMessageData;
import com.meltera.idpauthenticator_zt.bean.PushConfirm;
import com.meltera.idpauthenticator_zt.constants.ErrorNumberConstants;
import com.meltera.idpauthenticator_zt.view.MyNormalActionBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import unnamed.OtpAppDao;
import unnamed.ShakeDetector;
import unnamed.AppConfigStore;
import unnamed.LogUtil;
import unnamed.PushPaths;
import unnamed.ToastUtil;
import unnamed.AuthItem;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serves as its own click listener for the arrows and the action bar, as the adapter's agree and
 * refuse listener, and as the shake detector's listener, so every user action ends in the methods
 * below.
 */
public class Auth2FactorActivity extends AppCompatActivity implements View.OnClickListener, Auth2FactorAdapter.AuthActionListener, ShakeDetector.OnShakeListener {
    private ArrayList<AuthItem> authItems;
    private MyNormalActionBar actionBar;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager viewPager;
    /**
     * Static, so every instance shares the pending requests and they survive the activity
     * finishing; the back paths and the removal of the last request clear it so old requests do
     * not reappear on the next opening. onAgree, onRefuse and onShake look up the request by the
     * pager's current index in this list.
     */
    private static ArrayList<JpushMessageData> messages = new ArrayList<>();
    private static ArrayList<Map<String, String>> messageMaps = new ArrayList<>();
    private Auth2FactorAdapter adapter;
    private SensorManager sensorManager;
    private ShakeDetector sensorListener;
    private Vibrator vibrator;
    private OtpAppDao otpDao;
    private int scrollState;


    public Auth2FactorActivity() {
        this.authItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth2_factor);
        actionBar = (MyNormalActionBar) findViewById(R.id.myTopBar);
        leftArrow = (ImageView) findViewById(R.id.img_auth2_factor_left);
        rightArrow = (ImageView) findViewById(R.id.img_auth2_factor_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_auth2_factor);
        actionBar.setLeftRes(R.drawable.back);
        actionBar.setCenterStr("二次认证");
        actionBar.setOnClickListener(this);
        // The detector is created here but only attached to the accelerometer in onResume, so
        // shakes have no effect before the screen is resumed.
        sensorListener = new ShakeDetector(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_actionbar_left:
                // Clearing before finish keeps the static list from carrying these requests into
                // the next opening of the screen.
                messages.clear();
                finish();
                break;
            case R.id.img_auth2_factor_left:
                // Steps one page back; the right arrow below steps one page forward, and
                // updateArrowVisibility then runs from onPageSelected.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                LogUtil.log(getClass().getSimpleName(), "left");
                break;
            case R.id.img_auth2_factor_right:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                LogUtil.log(getClass().getSimpleName(), "right");
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a shake can only send an agreement while
        // this screen is in the foreground.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // With more than one request only the right arrow is made visible here and the left one
        // keeps its state; with zero or one request both arrows are hidden, and
        // updateArrowVisibility later sets both from the selected page.
        if (messages.size() > 1) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
        // The DAO and adapter are recreated on every resume so the pager reflects requests added
        // to the static list while the activity was in the background.
        otpDao = new OtpAppDao(this);
        adapter = new Auth2FactorAdapter(this, messages, otpDao);
        adapter.setListener(this);

        //设置Viewpager适配器，并根据数据数量动态控制箭头的显示和隐藏
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.log("Auth2FactorActivity", "onPageScrolled-->" + position + "CurrentItem-->" + viewPager.getCurrentItem());
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.log("Auth2FactorActivity", "onPageSelected-->" + position + "CurrentItem-->" + viewPager.getCurrentItem());
                // Arrows are recomputed each time a page is selected, whether by swiping or by the
                // arrow buttons.
                updateArrowVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                LogUtil.log("Auth2FactorActivity", "onPageScrollStateChanged-->" + state + "CurrentItem-->" + viewPager.getCurrentItem());
            }
        });
        viewPager.setAdapter(adapter);
        // Opens on the newest request, since addOrReplaceMessage appends at the end; with three
        // requests page 2 is shown.
        viewPager.setCurrentItem(messages.size() - 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shake detection while paused; onDestroy unregisters once more.
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Derives both arrows from the current page and the list size. With 3 requests: page 0 hides
     * left and shows right, page 1 shows both, page 2 shows left and hides right. With 1 request,
     * page 0 hides both.
     */
    private void updateArrowVisibility() {
        LogUtil.log("Auth2FactorActivity", "viewPager.getCurrentItem()-->" + viewPager.getCurrentItem());
        if (viewPager.getCurrentItem() > 0) {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (viewPager.getCurrentItem() == 0) {
            leftArrow.setVisibility(View.GONE);
        }
        if (viewPager.getCurrentItem() == messages.size() - 1) {
            rightArrow.setVisibility(View.GONE);
        }
        if (viewPager.getCurrentItem() < (messages.size() - 1) && messages.size() > 1) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * description：若第一条消息的应用ID和用户名与新消息相同，则用新消息替换，否则追加新消息
     */
    public static void addOrReplaceMessage(JpushMessage item) {
        // Only index 0 is compared, and a match is re-added at the end rather than in place: with
        // [A(app1,u1), B(app2,u2)], a new C(app1,u1) gives [B, C], while a new D(app2,u2) matches
        // only B and is appended, giving [A, B, D].
        if (messages.size() > 0) {
            JpushMessageData jpushMessageData = messages.get(0);
            if (jpushMessageData.getOtpApplicationId().equals(item.getData().getOtpApplicationId()) && jpushMessageData.getOtpUsername().equals(item.getData().getOtpUsername())) {
                messages.remove(0);
                messages.add(item.getData());
            } else {
                messages.add(item.getData());
            }
        } else {
            messages.add(item.getData());
        }
    }


    /**
     * description：拒绝
     */

    private void refuseAuth2Factor(String verifyCode, String applicationId, String userName) {
        // Builds the confirm URL from the stored root URL and POSTs a PushConfirm whose second
        // argument is false; agreeAuth2Factor sends the same body with true and handles the
        // response the same way.
        String rootUrl = AppConfigStore.getRootUrl(this);
        String url = rootUrl + PushPaths.pushConfirmPath;
        String access_token = GetAccessToken.getAccess_token(this);  //获取access_token
        LogUtil.log("TAG", "url-->" + url + "-verifyCode-->" + verifyCode + "--applicationId-->" + applicationId + "--userName-->" + userName);
        OkHttpClient okHttpClient = new OkHttpClient();
        String jsonStr = new Gson().toJson(new PushConfirm(verifyCode, false, applicationId, userName));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        Request request = new Request.Builder()
                .url(url)//地址
                .header("Authorization", "bearer " + access_token)
                .post(body)//添加请求体
                .build();
        // enqueue runs these callbacks on an OkHttp background thread, so every toast and list
        // change is posted to the UI thread with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("Auth2FactorActivity", "error-->" + e.getMessage());
                Auth2FactorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(Auth2FactorActivity.this, R.string.toast_refuse_auth2_factor_fail);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the network thread, because string() consumes the body and
                // may be called only once; the resulting text goes to the UI thread as a final
                // local.
                final String result = response.body().string();
                LogUtil.log("Auth2FactorActivity", "result-->" + result);
                Auth2FactorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every errorNumber (502, 602 or other) removes the answered request; only
                        // the toast differs. If parsing throws, the error is logged and the
                        // request stays.
                        try {
                            BaseResponse baseResponse = new Gson().fromJson(result, BaseResponse.class);
                            if (baseResponse.errorNumber == ErrorNumberConstants.RequestTimeOut.number) {
                                removeAnsweredItem(verifyCode); //删除已应答的数据，动态刷新
                                ToastUtil.showMessage(Auth2FactorActivity.this, "请求已超时！");
                            } else if (baseResponse.errorNumber == ErrorNumberConstants.InvalidRequest.number) { //验证码错误
                                removeAnsweredItem(verifyCode); //删除已应答的数据，动态刷新
                                ToastUtil.showMessage(Auth2FactorActivity.this, "二次认证确认错误,verifyCode或其他参数错误！");
                            } else {
                                removeAnsweredItem(verifyCode); //删除已应答的数据，动态刷新
                                ToastUtil.show(Auth2FactorActivity.this, R.string.toast_refuse_auth2_factor_success);
                            }
                        } catch (Exception e) {
                            LogUtil.log("Auth2FactorActivity", "e-->" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * description：同意
     */
    private void agreeAuth2Factor(String verifyCode, String applicationId, String userName) {
        // Same URL, token and header as refuseAuth2Factor; only the approval flag and the toasts
        // differ.
        String rootUrl = AppConfigStore.getRootUrl(this);
        String url = rootUrl + PushPaths.pushConfirmPath;
        String access_token = GetAccessToken.getAccess_token(this);  //获取access_token
        LogUtil.log("Auth2FactorActivity", "url-->" + url + "-verifyCode-->" + verifyCode + "--applicationId-->" + applicationId + "--userName-->" + userName);
        // The second PushConfirm argument true marks this as an approval; the JSON is logged
        // before sending.
        String jsonStr = new Gson().toJson(new PushConfirm(verifyCode, true, applicationId, userName));
        LogUtil.log("Auth2FactorActivity", "参数：" + jsonStr);
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        Request request = new Request.Builder()
                .url(url)//地址
                .header("Authorization", "bearer " + access_token)
                .post(body)//添加请求体
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Auth2FactorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(Auth2FactorActivity.this, R.string.toast_agree_auth2_factor_fail);
                    }
                });
                LogUtil.log("Auth2FactorActivity", "error-->" + e.getMessage());
                // This runs on the network thread and turns off shake-to-agree after a failed
                // request until onResume registers the detector again.
                sensorManager.unregisterListener(sensorListener);  //当请求失败时，取消感应器
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read once on the background thread, as in refuseAuth2Factor, before switching to
                // the UI thread.
                final String result = response.body().string();
                Auth2FactorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log("Auth2FactorActivity", "result-->" + result);
                        // As on refuse: if parsing fails, the error is logged and the request stays.
                        try {
                            BaseResponse baseResponse = new Gson().fromJson(result, BaseResponse.class);
                            if (baseResponse.errorNumber == ErrorNumberConstants.RequestTimeOut.number) {
                                removeAnsweredItem(verifyCode); //删除已应答的数据，动态刷新
                                ToastUtil.showMessage(Auth2FactorActivity.this, "请求已超时！");
                            } else if (baseResponse.errorNumber == ErrorNumberConstants.InvalidRequest.number) { //验证码错误
                                removeAnsweredItem(verifyCode); //删除已应答的数据，动态刷新
                                ToastUtil.showMessage(Auth2FactorActivity.this, "二次认证确认错误,verifyCode或其他参数错误！");
                            } else {
                                removeAnsweredItem(verifyCode); //删除已应答的数据，动态刷新
                                ToastUtil.show(Auth2FactorActivity.this, R.string.toast_agree_auth2_factor_success);
                            }
                        } catch (Exception e) {
                            LogUtil.log("Auth2FactorActivity", "e-->" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除已应答的数据（页面可能已翻到别的请求）；已删除过的不再删除
     */
    private void removeAnsweredItem(String verifyCode) {
        // The loop does not break, so if several requests share a verify code, the last match is
        // removed. TextUtils.equals also treats two null codes as equal.
        int answered = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getVerifyCode(), verifyCode)) {
                answered = i;
            }
        }
        // Returns when no request matches, for example when an earlier response already removed it
        // or leaving the screen cleared the list before this response arrived.
        if (answered < 0) {
            return;
        }
        // With [A, B, C] and B answered, the list becomes [A, C]. A new adapter is set rather than
        // the old one being updated, and then the arrows are recomputed for the new size.
        if (messages.size() > 1) {
            LogUtil.log("Auth2FactorActivity", "messages.size()-->" + messages.size() + "--CurrentItem-->" + viewPager.getCurrentItem());
            messages.remove(answered);  //删除该条，更新数据
            adapter = new Auth2FactorAdapter(Auth2FactorActivity.this, messages, otpDao);
            adapter.setListener(Auth2FactorActivity.this);
            viewPager.setAdapter(adapter);
            updateArrowVisibility();
        } else {
            // The answered request was the only one left, so the shared list is emptied and the
            // screen closes.
            messages.clear();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(sensorListener); //取消感应器
    }

    @Override
    public void onAgree() {  //同意
        LogUtil.log("Auth2FactorActivity", "agree-CurrentItem-->" + viewPager.getCurrentItem() + "===" + viewPager.getChildCount());
        // Agrees to the request at the pager's current index; the verify code passed here is what
        // removeAnsweredItem later matches against the list.
        agreeAuth2Factor(messages.get(viewPager.getCurrentItem()).getVerifyCode(), messages.get(viewPager.getCurrentItem()).getOtpApplicationId(), messages.get(viewPager.getCurrentItem()).getOtpUsername());
    }

    @Override
    public void onRefuse() { //拒绝
        // Same lookup as onAgree, but sends a refusal for the request on the current page.
        String verifyCode = messages.get(viewPager.getCurrentItem()).getVerifyCode();
        String userName = messages.get(viewPager.getCurrentItem()).getOtpUsername();
        refuseAuth2Factor(verifyCode, messages.get(viewPager.getCurrentItem()).getOtpApplicationId(), userName);
    }


    @Override
    public void onShake() {
        // The size check keeps a shake with no pending requests from indexing an empty list. The
        // 500 ms vibration fires as soon as the request is sent, before any response arrives.
        if (messages.size() > 0) {
            String verifyCode = messages.get(viewPager.getCurrentItem()).getVerifyCode();
            String userName = messages.get(viewPager.getCurrentItem()).getOtpUsername();
            agreeAuth2Factor(verifyCode, messages.get(viewPager.getCurrentItem()).getOtpApplicationId(), userName);
            vibrator.vibrate(500);
        }
    }
    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the static list is then cleared, as
        // with the action-bar back button.
        super.onBackPressed();
        messages.clear();
    }
}
