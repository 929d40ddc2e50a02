/*
 * Routes two push broadcasts to screens. A received custom message is parsed from JSON with Gson,
 * handed to Auth2FactorActivity.addOrReplaceMessage, and then that activity is started. An opened
 * notification starts TestActivity carrying the broadcast's extras. Any other action is ignored.
 */
package com.meltera.idpauthenticator_zt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.meltera.idpauthenticator_zt.activity.Auth2FactorActivity;
import com.meltera.idpauthenticator_zt.activity.TestActivity;
import com.meltera.idpauthenticator_zt.bean.JpushMessage;

import cn.jpush.android.api.JPushInterface;

import unnamed.LogUtil;

/**
 * 接收推送：自定义消息是二次认证请求，打开通知时显示通知内容
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            LogUtil.log("JpushReceiver", "message-->" + message);
            // Gson returns null for null or empty text, and that null is passed to
            // addOrReplaceMessage unchanged.
            JpushMessage jpushMessage = new Gson().fromJson(message, JpushMessage.class);
            Auth2FactorActivity.addOrReplaceMessage(jpushMessage);
            Intent authIntent = new Intent(context, Auth2FactorActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's Context; SINGLE_TOP
            // delivers the intent to an Auth2FactorActivity already on top instead of stacking a
            // second one.
            authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(authIntent);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent testIntent = new Intent(context, TestActivity.class);
            if (bundle != null) {
                testIntent.putExtras(bundle);
            }
            // CLEAR_TOP finishes anything above an existing TestActivity in its task, so that
            // instance comes back to the front.
            testIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(testIntent);
        }
    }
}
