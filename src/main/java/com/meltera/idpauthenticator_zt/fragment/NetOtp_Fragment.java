/*
 * Lists the stored OTP entries of type 1 in the same layout as the IDP list and keeps a per-item
 * progress value updated from its own static countdown timer. loadApps queries OtpAppDao, switches
 * between the list and the no-data layout, builds the adapter and restarts the TotpTask, whose
 * onCodeChanged callback runs onCountDownTick, then updateProgressFromScaled, then updateProgress.
 * The fragment listens on the EventBus between onViewCreated and onDestroy and refreshes on an
 * AddEvent of type 1. Long-pressing an item asks for confirmation and then deletes it from the
 * local store only; no server request is made.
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

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.bean.AddEvent;
import com.meltera.idpauthenticator_zt.bean.OtpAppInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.OtpAppAdapter;
import unnamed.OtpAppDao;
import unnamed.TimeCorrection;
import unnamed.TimeStep;
import unnamed.ToastUtil;
import unnamed.TotpGenerator;
import unnamed.TotpTask;

public class NetOtp_Fragment extends Fragment implements AdapterView.OnItemLongClickListener {

    private OtpAppDao otpDao;
    private List<OtpAppInfo> appList = new ArrayList<OtpAppInfo>();
    private ListView listView;
    private OtpAppAdapter adapter;
    /**
     * Static and separate from IDPFragment's timer; startCountDown replaces it and stopCountDown
     * stops and clears it.
     */
    public static TotpTask countDownTimer;
    public static TimeStep timeStep;
    public static TimeCorrection timeCorrection;
    private TotpGenerator totpGenerator;
    private String className = NetOtp_Fragment.class.getSimpleName();
    private RelativeLayout noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the IDP list layout, so the view ids looked up in onViewCreated are the same.
        return inflater.inflate(R.layout.fragment_idp, container, false);
    }

    /**
     * Only AddEvent type 1 is handled; other types are ignored.
     */
    @Subscribe
    public void onEvent(AddEvent event) {
        switch (event.getType()) {
            case 1:
                if (adapter == null) {
                    loadApps();
                } else {
                    if (appList != null) {
                        appList.clear();
                    }
                    // Replaces appList with a new query result instead of refilling it; the clear
                    // above only empties the previous list.
                    appList = otpDao.queryByType(1);
                    // A single row may follow an empty list, so loadApps restores the list view
                    // and timer; other counts just update the existing adapter.
                    if (appList.size() == 1) {
                        loadApps();
                    } else {
                        adapter.setData(appList);
                        adapter.notifyDataSetChanged();
                    }
                }
                ToastUtil.showMessage(getActivity(), "添加网络应用成功");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.ll_no_data);
        listView = (ListView) view.findViewById(R.id.idp_listview);
        listView.setOnItemLongClickListener(this);
        loadApps();
    }

    /**
     * Refreshes the static timeStep and timeCorrection from a new generator each call, before
     * startCountDown reads them; with no rows only the no-data layout is shown and no timer
     * starts.
     */
    private void loadApps() {
        otpDao = new OtpAppDao(getActivity());
        totpGenerator = new TotpGenerator(getActivity());
        timeStep = totpGenerator.getTimeStep();
        timeCorrection = totpGenerator.getTimeCorrection();
        appList = otpDao.queryByType(1);
        if (appList.size() <= 0) {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new OtpAppAdapter(appList, getActivity(), true, totpGenerator);
            listView.setAdapter(adapter);
            startCountDown();
        }
    }

    public void startCountDown() {
        // Stops any running timer first so the static field holds the only one; step changes are
        // ignored.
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

    public static void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
    }

    private void onCountDownTick(long remaining) {
        updateProgressFromScaled(remaining / 60.0);
    }

    // Converts a scaled timer value into the progress shown by each item
    private void updateProgressFromScaled(double scaled) {
        // Same mapping as the IDP list: remaining 15000 becomes 250.0 and then (500 - 250) * 1500
        // / 500 = 750.
        updateProgress((500 - (int) scaled) * 1500 / 500);
    }

    /**
     * Sets one shared progress on every item, then redraws once; skipped without an adapter or
     * rows.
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
        // Returns true at once so the long click is consumed; deletion happens only on the
        // positive button.
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定删除吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (NetworkUtil.isNetworkAvailable(getActivity())) {
                            // The item is read when the dialog is confirmed, so position is
                            // resolved against the list as it is at that moment.
                            OtpAppInfo otpAppInfo = adapter.getData().get(position);
                            // Rows are matched by name, username and type "1", unlike the IDP
                            // list, which matches on application id.
                            otpDao.deleteByNameUsernameType(otpAppInfo.getName(), otpAppInfo.getUsername(), "1");
                            // Reloading rebuilds the adapter and restarts the timer, or shows the
                            // no-data layout when the last row is gone.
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
        return true;
    }
}
