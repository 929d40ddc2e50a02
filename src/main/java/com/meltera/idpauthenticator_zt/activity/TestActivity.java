/*
 * Shows one full-screen text view. If the launching intent has extras, it displays the push
 * notification title and alert from them; otherwise it shows a fixed placeholder line.
 */
package com.meltera.idpauthenticator_zt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView tv = new TextView(this);
		tv.setText("用户自定义打开的Activity");

		if (null != getIntent()) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				String content = bundle.getString(JPushInterface.EXTRA_ALERT);
				// A missing extra key returns null, and the string concatenation prints it as
				// "null".
				tv.setText("Title : " + title + "  " + "Content : " + content);
			}
		}

		addContentView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
