/*
 * Displays a help screen that never changes after creation. onCreate inflates the layout and
 * passes the activity to OTPManagerApplication's addActivity. initViews then binds the action bar
 * and text views, and setHelpTexts fills those views from string resources. The only handler set
 * here is on the action bar, whose left item finishes the activity.
 */
package com.meltera.idpauthenticator_zt.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;
import com.meltera.idpauthenticator_zt.view.MyNormalActionBar;

public class HelpActivity extends AppCompatActivity {

    private MyNormalActionBar actionBar;

    private TextView baseInfo;
    private TextView baseInfo2;
    private TextView idpApp;
    private TextView idpApp0;
    private TextView idpApp1;
    private TextView idpApp2;
    private TextView idpApp3;
    private TextView idpApp4;
    private TextView idpApp5;
    private TextView idpApp6;
    private TextView idpAppBottom;
    private TextView netApp;
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        OTPManagerApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {

        actionBar = (MyNormalActionBar) findViewById(R.id.myTopBar);
        actionBar.setLeftRes(R.drawable.back);
        actionBar.setCenterStr("帮助");
        // The listener sits on the whole action bar and switches on the clicked view's id; only
        // the left item's id closes the screen, and any other id is ignored.
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ll_actionbar_left:
                        HelpActivity.this.finish();
                        break;
                }
            }
        });

        // netApp and version are bound as well but get no text in setHelpTexts, so they keep
        // whatever the layout gives them.
        baseInfo = (TextView) findViewById(R.id.tv_base_info);
        baseInfo2 = (TextView) findViewById(R.id.tv_base_info_2);
        idpApp = (TextView) findViewById(R.id.tv_idp_app);
        idpApp0 = (TextView) findViewById(R.id.tv_idp_app0);
        idpApp1 = (TextView) findViewById(R.id.tv_idp_app1);
        idpApp2 = (TextView) findViewById(R.id.tv_idp_app2);
        idpApp3 = (TextView) findViewById(R.id.tv_idp_app3);
        idpApp4 = (TextView) findViewById(R.id.tv_idp_app4);
        idpApp5 = (TextView) findViewById(R.id.tv_idp_app5);
        idpApp6 = (TextView) findViewById(R.id.tv_idp_app6);
        idpAppBottom = (TextView) findViewById(R.id.tv_idp_app_bottom);
        netApp = (TextView) findViewById(R.id.tv_net_app);
        version = (TextView) findViewById(R.id.tv_version);

        // Called last because setHelpTexts writes into the fields bound just above; calling it
        // earlier would reach null views.
        setHelpTexts();
    }

    /**
     * Each view receives the string resource with the matching name, for example idpApp0 gets
     * R.string.tv_idp_app_0 and idpAppBottom gets R.string.tv_idp_app_bottom.
     */
    private void setHelpTexts() {

        Resources resources = getResources();

        baseInfo.setText(resources.getString(R.string.tv_base_info));
        baseInfo2.setText(resources.getString(R.string.tv_base_info_2));
        idpApp.setText(resources.getString(R.string.tv_idp_app));
        idpApp0.setText(resources.getString(R.string.tv_idp_app_0));
        idpApp1.setText(resources.getString(R.string.tv_idp_app_1));
        idpApp2.setText(resources.getString(R.string.tv_idp_app_2));
        idpApp3.setText(resources.getString(R.string.tv_idp_app_3));
        idpApp4.setText(resources.getString(R.string.tv_idp_app_4));
        idpApp5.setText(resources.getString(R.string.tv_idp_app_5));
        idpApp6.setText(resources.getString(R.string.tv_idp_app_6));
        idpAppBottom.setText(resources.getString(R.string.tv_idp_app_bottom));
    }
}
