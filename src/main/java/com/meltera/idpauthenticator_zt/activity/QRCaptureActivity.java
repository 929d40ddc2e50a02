/*
 * Full-screen QR scanner started by OTPMainActivity through IntentIntegrator. It hosts a ZXing
 * CaptureManager on a custom barcode view: scan settings come from the launching Intent, and
 * decode() starts a single scan whose result CaptureManager returns to the caller. The camera runs
 * only while the activity is resumed, because every lifecycle callback is forwarded to
 * CaptureManager.
 */
package com.meltera.idpauthenticator_zt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;
import com.meltera.idpauthenticator_zt.view.MyNormalActionBar;
import com.meltera.idpauthenticator_zt.view.OTPCompoundBarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;

public class QRCaptureActivity extends Activity {

    private OTPCompoundBarcodeView barcodeView;
    private CaptureManager captureManager;
    private MyNormalActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_zxing_capture);
        // Registers with the application's activity list.
        OTPManagerApplication.getInstance().addActivity(this);
        initActionBar();
        barcodeView = (OTPCompoundBarcodeView) findViewById(R.id.otp_zxing_barcode_scanner);
        captureManager = new CaptureManager(this, barcodeView);
        // Reads the scan options, such as the QR-only format list, from the Intent built by
        // IntentIntegrator; savedInstanceState carries CaptureManager's own saved state across
        // recreation.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    private void initActionBar() {
        actionBar = (MyNormalActionBar) findViewById(R.id.myTopBar);
        actionBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_actionbar_left:
                        // The back button in the bar closes the scanner with no result, which
                        // OTPMainActivity ignores because the result code is not RESULT_OK.
                        finish();
                        break;
                }
            }
        });
        actionBar.setCenterStr(getResources().getString(R.string.add_apps));
        actionBar.setLeftRes(R.drawable.back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the barcode view consumes are stopped here; all others get the default handling,
        // such as Back.
        if (barcodeView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
