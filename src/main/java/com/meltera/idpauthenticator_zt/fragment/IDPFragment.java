/*
 * Lists the stored OTP entries of type 0 and keeps a per-item progress value updated from a
 * countdown timer. loadApps queries OtpAppDao, switches between the list and the no-data layout,
 * builds the adapter and restarts the static TotpTask, whose onCodeChanged callback feeds
 * onCountDownTick, then updateProgressFromScaled, then updateProgress. The fragment registers on
 * the EventBus in onViewCreated and unregisters in onDestroy, and an AddEvent of type 0 refreshes
 * the list. Long-pressing an item asks for confirmation. Items marked "PRIVATE" are then removed
 * locally, and any other item is removed on the server before its local row is deleted.
 */
package com.meltera.idpauthenticator_zt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.activity.OTPMainActivity;
import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;
import com.meltera.idpauthenticator_zt.bean.AddEvent;
import com.meltera.idpauthenticator_zt.bean.BaseResponse;
import com.meltera.idpauthenticator_zt.bean.OtpAppInfo;
import com.meltera.idpauthenticator_zt.constants.ErrorNumberConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.AppConfigStore;
import unnamed.JsonBodyRequest;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.OtpAppAdapter;
import unnamed.OtpAppDao;
import unnamed.RequestManager;
import unnamed.RequestQueueHolder;
import unnamed.TimeCorrection;
import unnamed.TimeStep;
import unnamed.ToastUtil;
import unnamed.TotpGenerator;
import unnamed.TotpTask;

public class IDPFragment extends Fragment implements AdapterView.OnItemLongClickListener {

    private OtpAppDao otpDao;
    /**
     * Rows of type 0 as returned by the DAO; loadApps replaces it and onEvent clears and refills
     * it.
     */
    private List<OtpAppInfo> appList = new ArrayList<OtpAppInfo>();
    private ListView listView;
    private OtpAppAdapter adapter;
    /**
     * Static, so one timer is shared by every instance of this class; startCountDown replaces it
     * and stopCountDown stops and clears it.
     */
    public static TotpTask countDownTimer;
    /**
     * This and timeCorrection are refreshed on every loadApps call, and startCountDown reads both
     * when it builds the timer.
     */
    public static TimeStep timeStep;
    public static TimeCorrection timeCorrection;
    private TotpGenerator totpGenerator;
    /**
     * Tag used when logging a failed removal request.
     */
    private final String className = IDPFragment.class.getSimpleName();
    private RelativeLayout noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_idp, container, false);
    }

    /**
     * Handles AddEvent posts from the EventBus; only type 0 is acted on, and any other type is
     * ignored without a message.
     */
    @Subscribe
    public void onEvent(AddEvent event) {
        switch (event.getType()) {
            case 0:
                // An adapter is only built when loadApps finds rows, so null means none has been
                // shown yet and loadApps does the full setup.
                if (adapter == null) {
                    loadApps();
                } else {
                    if (appList != null) {
                        appList.clear();
                    }
                    List<OtpAppInfo> list = otpDao.queryByType(0);
                    // Exactly one row means the list may have been empty until now; the adapter
                    // survives a list emptied by deletion, so loadApps is needed to swap the
                    // layouts back and restart the timer.
                    if (list.size() == 1) {
                        loadApps();
                    } else {
                        // Any other count: the cleared list is refilled with a fresh query and
                        // handed to the existing adapter, without restarting the timer.
                        appList.addAll(otpDao.queryByType(0));
                        adapter.setData(appList);
                        adapter.notifyDataSetChanged();
                    }
                }
                ToastUtil.showMessage(getActivity(), "添加IDP应用成功");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.ll_no_data);
        listView = (ListView) view.findViewById(R.id.idp_listview);
        listView.setOnItemLongClickListener(this);
        loadApps();
    }

    /**
     * Rebuilds the DAO and TotpGenerator on every call and refreshes the static timeStep and
     * timeCorrection from the new generator before querying, so startCountDown reads values from
     * the latest generator.
     */
    private void loadApps() {
        otpDao = new OtpAppDao(getActivity());
        totpGenerator = new TotpGenerator(getActivity());
        timeStep = totpGenerator.getTimeStep();
        timeCorrection = totpGenerator.getTimeCorrection();
        appList = otpDao.queryByType(0);
        // With no rows only the no-data layout is shown; the adapter is left as it was and no
        // timer is started.
        if (appList.size() <= 0) {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new OtpAppAdapter(appList, getActivity(), true, totpGenerator);
            listView.setAdapter(adapter);
            // The timer starts only after the adapter is set, since updateProgress returns early
            // without one.
            startCountDown();
        }
    }

    public void startCountDown() {
        // Stopping first means the static field never leaves an older timer running; the listener
        // ignores step changes and passes each remaining value on to onCountDownTick.
        stopCountDown();
        countDownTimer = new TotpTask(timeStep, timeCorrection, 0L, 100L);
        countDownTimer.setListener(new TotpTask.TotpTaskListener() {
            @Override
            public void onStepChanged() {
            }

            @Override
            public void onCodeChanged(long remaining) {
                onCountDownTick(remaining);
            }
        });
        countDownTimer.restart();
    }

    /**
     * Static so it can be called without an instance; nulling the field makes repeated calls do
     * nothing.
     */
    public static void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
    }

    private void onCountDownTick(long remaining) {
        // Divides by 60.0 before the progress formula, e.g. remaining 15000 gives 250.0.
        updateProgressFromScaled(remaining / 60.0);
    }

    // Converts a scaled timer value into the progress shown by each item
    private void updateProgressFromScaled(double scaled) {
        // The cast truncates, then integer arithmetic maps the value linearly: 0 gives 1500, 250.0
        // gives (500 - 250) * 1500 / 500 = 750, 500 gives 0, and values above 500 give a negative
        // result.
        updateProgress((500 - (int) scaled) * 1500 / 500);
    }

    /**
     * Writes the same progress into every item and redraws the list once; does nothing while no
     * adapter exists or it holds no rows.
     */
    private void updateProgress(int progress) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        List<OtpAppInfo> apps = adapter.getData();
        for (OtpAppInfo app : apps) {
            app.setProgress(progress);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The item is captured now, so the dialog acts on the row that was pressed even if the
        // list changes before confirmation.
        final OtpAppInfo otpAppInfo = adapter.getData().get(position);
        // Items marked "PRIVATE" are removed only from the local store; any other item is removed
        // on the server first.
        if (otpAppInfo.getIsInaccessible().equals("PRIVATE")) {
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定删除吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removal proceeds only while a network is available; otherwise a
                            // message is shown and the item is kept.
                            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                                otpDao.deleteByApplicationIdUsernameType(otpAppInfo.getApplicationId(),
                                        otpAppInfo.getUsername(), "0");
                                // Reloading rebuilds the adapter and restarts the timer, or shows
                                // the no-data layout when the last row was removed.
                                loadApps();
                                LogUtil.log("TAG", "delete--delete");
                                ToastUtil.show(getActivity(), R.string.remove_app);
                            } else {
                                ToastUtil.showMessage(getActivity(), "当前没有网络！");
                            }
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定删除吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                                // The local row is deleted when the server confirms the removal.
                                deleteRemoteApp(otpAppInfo.getApplicationId(),
                                        otpAppInfo.getUsername(),
                                        otpAppInfo.getDeviceId(),
                                        otpAppInfo.getAccess_token(), 0);
                                LogUtil.log("TAG", "delete--delete");
                            } else {
                                ToastUtil.showMessage(getActivity(), "当前没有网络！");
                            }
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        return true;
    }

    /**
     * Posts the removal to the stored server URL plus the removal path, with headers built from
     * the access token and a body from the application id, username and device id. Only a response
     * whose errorNumber equals the success number deletes the matching type-0 row and reloads the
     * list; any other number shows a failure toast and a network error is only logged, so the item
     * stays in both cases.
     */
    private void deleteRemoteApp(final String applicationId, final String username,
                                 final String deviceId, final String accessToken, final int deleteType) {
        LogUtil.log("TAG", "88888--" + applicationId + "," + username + "," + deviceId);
        RequestQueue requestQueue = RequestQueueHolder.getRequestQueue(OTPManagerApplication.getAppContext());
        String url = AppConfigStore.getServerUrl(OTPManagerApplication.getAppContext()) + ApiConfig.removeOtpUserPath;
        JsonBodyRequest<BaseResponse> request = new JsonBodyRequest<>(url, BaseResponse.class, ApiConfig.buildAuthHeaders(accessToken),
                ApiConfig.buildDeviceParams(applicationId, username, deviceId), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                if (baseResponse.errorNumber == ErrorNumberConstants.Success.number) {
                    otpDao.deleteByApplicationIdUsernameType(applicationId, username, "0");
                    loadApps();
                    LogUtil.log("TAG", "删除成功");
                    ToastUtil.show(getActivity(), R.string.remove_app);
                } else {
                    // Calls toString on errors, so a failed response is expected to carry a
                    // non-null errors value.
                    LogUtil.log("TAG", "baseResponse.errorNumber-->" + baseResponse.errorNumber + "==" + baseResponse.errors.toString());
                    ToastUtil.show(getActivity(), "删除失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.log(className, "response-3-" + volleyError);
            }
        });
        // The request is tagged with the value from getActivityTag and registered with
        // RequestManager as well as queued.
        request.setTag(getActivityTag());
        RequestManager.addRequest(request);
        requestQueue.add(request);
    }

    public String getActivityTag() {
        // Returns OTPMainActivity's simple name regardless of the hosting activity;
        // deleteRemoteApp uses it as the request tag.
        return OTPMainActivity.class.getSimpleName();
    }
}
