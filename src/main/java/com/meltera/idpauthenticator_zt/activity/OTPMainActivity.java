/*
 * Main screen of the authenticator: it shows accounts in two tabs and adds new ones from QR codes,
 * either scanned with the camera or decoded from a picture picked in the album. Both input paths
 * end in handleScanResult. It stores an otpauth: URI directly as a type-1 account and treats any
 * other content as an encrypted JSON payload for a type-0 account. A PRIVATE payload is stored at
 * once; any other payload first fetches an access token, then binds the device on the server, and
 * is stored only when the server reports success. The host, app key and app secret from the last
 * payload are persisted, and onResume reuses them to refresh the access token once it is 11 hours
 * old.
 */
package com.meltera.idpauthenticator_zt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.adapter.ViewpagerAdapter;
import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;
import com.meltera.idpauthenticator_zt.bean.AddEvent;
import com.meltera.idpauthenticator_zt.bean.BaseResponse;
import com.meltera.idpauthenticator_zt.bean.GetAccessToken;
import com.meltera.idpauthenticator_zt.bean.OtpAppInfo;
import com.meltera.idpauthenticator_zt.bean.ScanData;
import com.meltera.idpauthenticator_zt.constants.ErrorNumberConstants;
import com.meltera.idpauthenticator_zt.view.MyNormalActionBar;
import com.meltera.idpauthenticator_zt.zxing.common.QrUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.OtpAppDao;
import unnamed.JsonBodyRequest;
import unnamed.ParamsRequest;
import unnamed.ApiConfig;
import unnamed.RequestQueueHolder;
import unnamed.DeviceInfo;
import unnamed.AesCipher;
import unnamed.PushUtils;
import unnamed.LogUtil;
import unnamed.QrUriParser;
import unnamed.NetworkUtil;
import unnamed.AppConfigStore;
import unnamed.ToastUtil;
import unnamed.TokenTimeStore;
import unnamed.SecretCipher;
import unnamed.RequestManager;

/**
 * Activity that owns the add-account flow; the action bar's clicks are routed to onClick because
 * the activity is registered as its listener.
 */
public class OTPMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tab 0 lists type-0 (server-bound) accounts and tab 1 lists type-1 (otpauth) accounts; each
     * add path selects the tab matching the type it inserted.
     */
    ViewPager viewPager;
    /**
     * Bundle key under which a MainHandler message carries the text to hand to handleScanResult.
     */
    private static String albumKey = "Album";
    private MyNormalActionBar actionBar;
    private ViewpagerAdapter adapter;
    /**
     * Holds the most recently decrypted JSON payload; the token and bind callbacks receive it as a
     * parameter rather than reading this field.
     */
    private ScanData scanData;
    private OtpAppDao otpDao;
    private MainHandler mainHandler;
    /**
     * Anchor view for the scan/album popup, assigned in initViews, so showPopupMenu needs
     * initViews to have run first.
     */
    private LinearLayout mainLinearLayout;
    /**
     * Encrypted form of the OTP secret, written in addOtpAccount just before it is placed in the
     * bind request.
     */
    private String otpSecretEncodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpmain);
        // The DAO is created before the views so that any scan result arriving later can query and
        // insert accounts.
        otpDao = new OtpAppDao(OTPMainActivity.this);
        initTopBar();
        initViews();
    }

    private void initTopBar() {
        actionBar = (MyNormalActionBar) findViewById(R.id.myTopBar);
        actionBar.setCenterStr(getResources().getString(R.string.app_name_title));
        actionBar.setLeftRes(R.drawable.question2);
        actionBar.setRightRes(R.drawable.add);
        actionBar.hideRightTwoImage();
        // A single listener serves the whole bar; onClick tells the left and right buttons apart
        // by view id.
        actionBar.setOnClickListener(this);
    }

    private void initViews() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new ViewpagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode spreads the two tabs evenly across the width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mainHandler = new MainHandler(this);
        mainLinearLayout = (LinearLayout) findViewById(R.id.lin_main);
    }


    @Override
    public void onClick(View v) {
        // The left button opens help. The right button offers scanning only while a network is
        // available, since non-otpauth codes need server calls to complete.
        switch (v.getId()) {
            case R.id.ll_actionbar_left:
                startActivity(new Intent(OTPMainActivity.this, HelpActivity.class));
                break;
            case R.id.img_actionbar_right:
                if (NetworkUtil.isNetworkAvailable(OTPMainActivity.this)) {
                    showPopupMenu();
                } else {
                    ToastUtil.showToast(OTPMainActivity.this, "当前没有网络！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 扫描二维码/条码回传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_IMAGE marks the album pick started by openAlbum; every other request code is
        // assumed to come from the ZXing scanner.
        if (requestCode == OTPMainActivity.REQUEST_IMAGE) {
            // A cancelled pick returns no Intent, so nothing happens.
            if (data != null) {
                decodeAlbumImage(data);
            }
        } else {
            // 获取解析结果
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // parseActivityResult returns null when the request code is not the scanner's, so
            // unrelated results are dropped here.
            if (result != null) {
                // Only a successful scan is processed; a cancelled or failed scan shows nothing.
                if (resultCode == RESULT_OK) {
                    String content = result.getContents();
                    handleScanResult(content);
                }
            }
        }

    }

    /**
     * Decides the account type from the text: anything containing "otpauth:" is added locally as
     * type 1, and everything else must be JSON with authKey and details. Any JSON, decryption or
     * mapping failure ends in the generic QR error toast.
     */
    private void handleScanResult(String content) {
        if (content.contains("otpauth:")) {
            String name = "";
            String userName = "";
            // Existing type-1 accounts are loaded up front so the duplicate check further down can
            // reuse them.
            List<OtpAppInfo> otpAccounts = otpDao.queryByType(1);
            // 解析二维码内容
            Uri uri = QrUriParser.parseUri(content);
            String label = QrUriParser.getLabel(uri);
            if (!TextUtils.isEmpty(label)) {
                // The label is split into issuer and user. "Acme:alice" gives name Acme and user
                // alice; ":alice" gives name 未知 and user alice; "Acme:" gives a split of length 1,
                // because trailing empty parts are dropped, and so name Acme and user 未知; a label
                // with no colon, such as "alice", gives name 未知 and user alice.
                if (label.contains(":")) {
                    try {
                        String arrs[] = label.split(":");
                        if (arrs.length > 1) {
                            if (TextUtils.isEmpty(arrs[0])) {
                                name = "未知";
                            } else {
                                name = arrs[0];
                            }
                            if (TextUtils.isEmpty(arrs[1])) {
                                userName = "未知";
                            } else {
                                userName = arrs[1];
                            }
                        } else {
                            name = arrs[0];
                            userName = "未知";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        name = "未知";
                        userName = "未知";
                    }
                } else {
                    name = "未知";
                    userName = label;
                }
            } else {
                // With an empty label the name also stays empty, so the empty-field check below
                // rejects the code.
                userName = "";
            }
            LogUtil.log("TAG", "issuer-->" + name + "--userName-->" + userName);
            String otpSecret = QrUriParser.getSecret(uri);
            // Digits 0, 1, 8 and 9 are outside the Base32 alphabet that otpauth secrets use, so a
            // secret containing any of them is reported as a bad QR code.
            if (otpSecret.contains("0") || otpSecret.contains("1") || otpSecret.contains("8") || otpSecret.contains("9")) {
                ToastUtil.showToast(OTPManagerApplication.getAppContext(), getString(R.string.qr_error));
            } else {
                // All three fields must be non-empty; each fallback above uses 未知, so in practice
                // only an empty label or an empty secret fails here.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(otpSecret)) {
                    ToastUtil.showToast(OTPManagerApplication.getAppContext(), getString(R.string.qr_error));
                } else {
                    // An account counts as a duplicate when both user name and issuer match an
                    // existing type-1 entry; in that case the user is taken to that tab instead of
                    // a second copy being inserted.
                    if (otpAccounts != null && otpAccounts.size() > 0) {
                        for (OtpAppInfo otp : otpAccounts) {
                            try {
                                if (userName.equals(otp.getUsername()) && name.equals(otp.getName())) {
                                    viewPager.setCurrentItem(1);
                                    ToastUtil.showToast(OTPMainActivity.this, R.string.add_apps_haved);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        OtpAppInfo otpAccount = new OtpAppInfo();
                        otpAccount.setName(name);
                        otpAccount.setUsername(userName);
                        otpAccount.setSecret(otpSecret);
                        otpAccount.setSixNumber("");
                        otpAccount.setApplicationId("");
                        otpAccount.setDeviceId("");
                        otpAccount.setAccess_token("");
                        // Type "1" and visibility PUBLIC mark a local account: it has no
                        // application id, device id or access token because no server is involved.
                        otpAccount.setType("1");
                        otpAccount.setIsInaccessible("PUBLIC");
                        otpDao.insert(otpAccount);
                        // The AddEvent carries the account type so subscribers can refresh the
                        // matching list, and the pager then switches to that list's tab.
                        EventBus.getDefault().post(new AddEvent(1));
                        viewPager.setCurrentItem(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Non-otpauth content must be a JSON object whose details field is ciphertext that
            // AesCipher decrypts using the authKey from the same object; a missing key or a failed
            // decryption falls to the outer catch.
            try {
                Gson gson = new Gson();
                JSONObject object = new JSONObject(content);
                String authKey = object.getString("authKey");
                String details = object.getString("details");
                String decrypt = AesCipher.decrypt(details, authKey);
                List<OtpAppInfo> otpAccounts = otpDao.queryByType(0);
                try {
                    // The decrypted text is mapped to ScanData. A missing field that is later
                    // dereferenced, such as isInaccessible, throws inside this block and reaches
                    // the inner catch, which shows the same QR error.
                    scanData = gson.fromJson(decrypt, ScanData.class);
                    if (otpAccounts != null && otpAccounts.size() > 0) {
                        for (OtpAppInfo otp : otpAccounts) {
                            try {
                                // Same duplicate rule as the otpauth path, applied to type-0
                                // accounts and tab 0.
                                if (scanData.username.equals(otp.getUsername()) && scanData.name.equals(otp.getName())) {
                                    viewPager.setCurrentItem(0);
                                    ToastUtil.showToast(OTPMainActivity.this, R.string.add_apps_haved);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Host, app key and app secret are stored globally before the branch below, so
                    // onResume's token refresh uses the values from the latest payload, even a
                    // PRIVATE one.
                    AppConfigStore.saveHost(OTPManagerApplication.getAppContext(), scanData.host);
                    AppConfigStore.saveAppKey(OTPManagerApplication.getAppContext(), scanData.appKey);
                    AppConfigStore.saveAppSecret(OTPManagerApplication.getAppContext(), scanData.appSecret);
                    String isInaccessible = scanData.isInaccessible;
                    // PRIVATE accounts skip the server entirely and are inserted with the
                    // payload's application id but no device id or token.
                    if (isInaccessible.equals("PRIVATE")) {
                        // Resetting the token time here delays the next onResume refresh by a full
                        // 11 hours.
                        TokenTimeStore.saveTime(OTPMainActivity.this, System.currentTimeMillis());
                        try {
                            OtpAppInfo otpAccount = new OtpAppInfo();
                            otpAccount.setName(scanData.name);
                            otpAccount.setUsername(scanData.username);
                            otpAccount.setSecret(scanData.otpSecret);
                            otpAccount.setSixNumber("");
                            otpAccount.setApplicationId(scanData.applicationId);
                            otpAccount.setDeviceId("");
                            otpAccount.setAccess_token("");
                            otpAccount.setType("0");
                            otpAccount.setIsInaccessible(scanData.isInaccessible);
                            LogUtil.log("TAG", "otp-->" + otpAccount.toString());
                            otpDao.insert(otpAccount);
                            EventBus.getDefault().post(new AddEvent(0));
                            viewPager.setCurrentItem(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without both credentials no token can be requested, so the scan ends
                        // silently with nothing stored.
                        if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret)) {
                            requestAccessToken(scanData.appKey, scanData.appSecret, scanData);
                        }
                    }
                } catch (Exception e) {
                    // Errors from mapping the payload or storing the config land here.
                    LogUtil.log("TAG", "Exception1--" + e.getMessage());
                    ToastUtil.showToast(OTPManagerApplication.getAppContext(), getString(R.string.qr_error));
                }
            } catch (Exception e) {
                // Errors from parsing the JSON or decrypting it land here.
                LogUtil.log("TAG", "Exception2--" + e.getMessage());
                ToastUtil.showToast(OTPManagerApplication.getAppContext(), getString(R.string.qr_error));
            }
        }
    }


    /**
     * 获取AccessToken
     */

    private void requestAccessToken(final String appKey, final String appSecret, final ScanData scanData1) {
        // First step of binding a non-PRIVATE account: it fetches a token from the host named in
        // the payload, not the stored host, then chains into addOtpAccount. A failed request is
        // ignored, so no account is added and no message appears.
        RequestQueue queue = RequestQueueHolder.getRequestQueue(getApplicationContext());
        ParamsRequest<GetAccessToken> tokenRequest = new ParamsRequest<>(scanData1.host + ApiConfig.tokenPath, GetAccessToken.class,
                ApiConfig.buildTokenParams(appKey, appSecret), new Response.Listener<GetAccessToken>() {
            @Override
            public void onResponse(GetAccessToken response) {
                // The token and its time are stored before binding, so a later bind failure still
                // leaves a fresh token for onResume to reuse.
                GetAccessToken.storeAccess_token(OTPMainActivity.this, response.getAccess_token());
                TokenTimeStore.saveTime(OTPMainActivity.this, System.currentTimeMillis());
                // The push registration id serves as the device id, the device model comes from
                // DeviceInfo, the platform is "ANDROID", and the iOS UUID is empty.
                addOtpAccount(scanData1.applicationId, scanData1.username, DeviceInfo.getModel(),
                        PushUtils.getRegistrationId(), response.getAccess_token(), "ANDROID", "", scanData1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        tokenRequest.setTag(getLogTag());
        RequestManager.addRequest(tokenRequest);
        queue.add(tokenRequest);
    }

    /**
     * Second step of binding: it sends the encrypted secret and device details with the access
     * token as auth headers. The account is inserted locally only when the server answers with the
     * Success error number.
     */
    private void addOtpAccount(final String applicationId, String userName, String deviceModel,
                               final String deviceId, final String accessToken, String type, String iosUuid, final ScanData scanData1) {
        RequestQueue queue = RequestQueueHolder.getRequestQueue(getApplicationContext());
        try {
            // If encryption throws, the exception is only printed and the request is still sent
            // with whatever the field holds.
            otpSecretEncodeValue = SecretCipher.encrypt(scanData1.otpSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL again uses the payload's host, so both requests of one scan go to the same
        // server.
        JsonBodyRequest<BaseResponse> bindRequest = new JsonBodyRequest<>(scanData1.host + ApiConfig.bindDevicePath, BaseResponse.class,
                ApiConfig.buildAuthHeaders(accessToken), ApiConfig.buildBindParams(applicationId, userName,
                deviceModel, deviceId, type, iosUuid, otpSecretEncodeValue), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Only an exact match with ErrorNumberConstants.Success counts as success; any
                // other number is shown to the user through showErrorMessage.
                if (response.errorNumber == ErrorNumberConstants.Success.number) {
                    OtpAppInfo otpAccount = new OtpAppInfo();
                    otpAccount.setName(scanData1.name);
                    otpAccount.setUsername(scanData1.username);
                    otpAccount.setSecret(scanData1.otpSecret);
                    otpAccount.setSixNumber("");
                    otpAccount.setApplicationId(applicationId);
                    otpAccount.setDeviceId(deviceId);
                    otpAccount.setAccess_token(accessToken);
                    otpAccount.setType("0");
                    otpAccount.setIsInaccessible(scanData1.isInaccessible);
                    LogUtil.log("TAG", "otp-->" + otpAccount.toString());
                    otpDao.insert(otpAccount);
                    EventBus.getDefault().post(new AddEvent(0));
                    viewPager.setCurrentItem(0);
                } else {
                    // A code that showErrorMessage does not list shows no message, and nothing is
                    // stored.
                    showErrorMessage(response.errorNumber);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure is only logged; the user sees no message and the account is
                // not stored.
                LogUtil.log("TAG", "response-3-" + error);
            }
        });
        bindRequest.setTag(getLogTag());
        RequestManager.addRequest(bindRequest);
        queue.add(bindRequest);
    }

    /**
     * Tag attached to every request this activity sends, so they can be identified as a group.
     */
    public String getLogTag() {
        return OTPMainActivity.class.getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 极光统计
        JPushInterface.onResume(this);
        // Credentials come from AppConfigStore, so they are whatever the most recent scanned
        // payload saved.
        String appKey = AppConfigStore.getAppKey(OTPMainActivity.this);
        String appSecret = AppConfigStore.getAppSecret(OTPMainActivity.this);
        long currentTime = System.currentTimeMillis();
        LogUtil.log("TAG", "currentTime-->" + currentTime + ";TokenTimeStore.getSaveTime(OTPMainActivity.this)-->" + TokenTimeStore.getSaveTime(OTPMainActivity.this) + ";time--:>" + (currentTime - TokenTimeStore.getSaveTime(OTPMainActivity.this)));
        // 39,600,000 ms is 11 hours. A token saved at 09:00 is refreshed on the first resume at or
        // after 20:00, while a resume at 19:59 does nothing.
        if ((currentTime - TokenTimeStore.getSaveTime(OTPMainActivity.this)) >= 39600000) {
            refreshAccessToken(appKey, appSecret);
        }
    }

    /**
     * Same token request as requestAccessToken, but against the stored host. On success it updates
     * only the token and its time; it binds nothing.
     */
    private void refreshAccessToken(final String appKey, final String appSecret) {
        RequestQueue queue = RequestQueueHolder.getRequestQueue(getApplicationContext());
        ParamsRequest<GetAccessToken> tokenRequest = new ParamsRequest<>(AppConfigStore.getHost(OTPMainActivity.this) + ApiConfig.tokenPath, GetAccessToken.class,
                ApiConfig.buildTokenParams(appKey, appSecret), new Response.Listener<GetAccessToken>() {
            @Override
            public void onResponse(GetAccessToken response) {
                LogUtil.log("TAG", response.toString());
                GetAccessToken.storeAccess_token(OTPMainActivity.this, response.getAccess_token());
                TokenTimeStore.saveTime(OTPMainActivity.this, System.currentTimeMillis());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the saved time is left unchanged, so the next onResume tries again.
                LogUtil.log("TAG", "response-1-" + error);
            }
        });
        tokenRequest.setTag(getLogTag());
        RequestManager.addRequest(tokenRequest);
        queue.add(tokenRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 极光统计
        JPushInterface.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void openAlbum() {
        // The picked image comes back through onActivityResult under REQUEST_IMAGE and is decoded
        // by decodeAlbumImage.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(albumIntent, REQUEST_IMAGE);

    }

    private void startQrScan() {
        // The custom capture activity replaces the default scanner screen, and the format list is
        // limited to QR codes; the result returns through onActivityResult's scanner branch.
        IntentIntegrator intentIntegrator = new IntentIntegrator(OTPMainActivity.this);
        intentIntegrator.setCaptureActivity(QRCaptureActivity.class);
        intentIntegrator.initiateScan(Collections.singletonList(IntentIntegrator.QR_CODE));
    }

    /**
     * Handles REQUEST_IMAGE messages by passing the string stored under albumKey to
     * handleScanResult. The activity is held through a WeakReference so a pending message does not
     * keep it alive.
     */
    class MainHandler extends Handler {
        private WeakReference<OTPMainActivity> mActivity;

        public MainHandler(OTPMainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity != null) {
                switch (msg.what) {
                    case OTPMainActivity.REQUEST_IMAGE:
                        String photo_path = (String) msg.getData().get(OTPMainActivity.albumKey);
                        handleScanResult(photo_path);
                        break;
                }
            }
        }
    }

    /**
     * Shows a bottom sheet offering camera scan, album pick or cancel, and dims the window while
     * it is visible. Each button dismisses the popup and restores full opacity.
     */
    private void showPopupMenu() {
        // 选择扫码或相册的弹出框
        View contentView = LayoutInflater.from(OTPMainActivity.this).inflate(R.layout.popuwindow, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置屏幕透明度
        setWindowAlpha(0.5f);
        //设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the bottom-left of the main layout at full width, so the popup sits along
        // the bottom edge of the screen.
        popupWindow.showAtLocation(mainLinearLayout, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
        contentView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The window alpha has to be restored by hand, because the dimming applies to the
                // activity's window, not to the popup.
                popupWindow.dismiss();
                //设置屏幕透明度
                setWindowAlpha(1.0f);
            }
        });
        contentView.findViewById(R.id.tv_camner).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scanner is started before the popup closes; its result arrives later through
                // onActivityResult.
                startQrScan();
                popupWindow.dismiss();
                //设置屏幕透明度
                setWindowAlpha(1.0f);
            }
        });
        contentView.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAlbum();
                popupWindow.dismiss();
                //设置屏幕透明度
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Changes the whole activity window's opacity, from 0.0 (transparent) to 1.0 (opaque); the
     * popup uses 0.5 to dim and 1.0 to undim.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha; //0.0-1.0
        getWindow().setAttributes(params);
    }

    /**
     * Request code for the album pick, shared with MainHandler's message code.
     */
    private static final int REQUEST_IMAGE = 4097;

    private void decodeAlbumImage(Intent data) {
        Uri uri = data.getData();
        String scanResult = null;
        if (URLUtil.isFileUrl(uri.toString())) {
            scanResult = uri.getPath();
        } else {
            // A content URI does not give a file path, so the path is read from the first row of a
            // query on the DATA column.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    scanResult = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        // Empty when the query returned no row or no path, in which case nothing is shown.
        if (!TextUtils.isEmpty(scanResult)) {
            Result result = QrUtils.decodeImage(scanResult);
            if (result != null) {
                handleDecodeResult(result, null);
            } else {
                // Shown when QrUtils.decodeImage finds no code in the image.
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("此图片无法识别")
                        .setPositiveButton("确定", null).show();
            }
        }

    }


    /**
     * Passes decoded text on to handleScanResult. Empty text shows a "no QR code detected" toast
     * instead.
     */
    public void handleDecodeResult(Result result, Bitmap barcode) {
        String resultTxt = result.getText();
        if (!resultTxt.equals("")) {
            handleScanResult(resultTxt);
        } else {
            ToastUtil.showToast(this, "未检测出二维码");
        }
    }

    /**
     * 错误信息提示
     */
    private void showErrorMessage(int errorNumber) {
        // Maps server error numbers from the bind response to user messages. 463 and 464 share the
        // clock-sync message, and any number not listed here shows nothing.
        switch (errorNumber) {
            case 401:
                ToastUtil.showToast(this, "参数错误。请确认传入的参数正确");
                break;
            case 451:
                ToastUtil.showToast(this, "未找到应用。扫描的二维码应该来自于公司开发者提供的应用");
                break;
            case 452:
                ToastUtil.showToast(this, "OTP应用ID为空");
                break;
            case 453:
                ToastUtil.showToast(this, "用户名(登录名)为空 (OTP)");
                break;
            case 454:
                ToastUtil.showToast(this, "OTP请求的页面已经过期, 请重新操作");
                break;
            case 455:
                ToastUtil.showToast(this, "用户取消 OTP绑定设备操作");
                break;
            case 456:
                ToastUtil.showToast(this, "未找到用户信息。请确认您的访问权限");
                break;
            case 457:
                ToastUtil.showToast(this, "用户已经绑定其它设备");
                break;
            case 458:
                ToastUtil.showToast(this, "用户名(登录名)为空(OTP)");
                break;
            case 459:
                ToastUtil.showToast(this, "移动设备类型为空");
                break;
            case 460:
                ToastUtil.showToast(this, "ANDROID UUID 为空。");
                break;
            case 461:
                ToastUtil.showToast(this, "表示OTP应用未启动");
                break;
            case 463:
                ToastUtil.showToast(this, "抱歉，您的动态口令未通过验证。请确认您设备的系统时间与世界时间一致。");
                break;
            case 464:
                ToastUtil.showToast(this, "抱歉，您的动态口令未通过验证。请确认您设备的系统时间与世界时间一致。");
                break;
            case 465:
                ToastUtil.showToast(this, "用户主动取消了二次认证。");
                break;
            case 466:
                ToastUtil.showToast(this, "未知的设备ID");
                break;
            case 467:
                ToastUtil.showToast(this, "参数 verifyCode 为空");
                break;
            case 468:
                ToastUtil.showToast(this, "手机端拒绝了二次认证");
                break;
            case 469:
                ToastUtil.showToast(this, "参数 verifyCode 错误，请重试");
                break;
            case 470:
                ToastUtil.showToast(this, "用户没有绑定设备");
                break;
            case 471:
                ToastUtil.showToast(this, "切换的网类型为空");
                break;
            case 472:
                ToastUtil.showToast(this, "表示要切换的网类型可后台不一致");
                break;
            case 502:
                ToastUtil.showToast(this, "请求超时，请重试并在30秒内选择授权或拒绝");
                break;
        }
    }
}
