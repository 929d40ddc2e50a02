/*
 * Adds no behaviour to the scanner library's CompoundBarcodeView; the two-argument constructor is
 * what lets XML layouts inflate it.
 */
package com.meltera.idpauthenticator_zt.view;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * 扫码界面的取景视图
 */
public class OTPCompoundBarcodeView extends CompoundBarcodeView {

    public OTPCompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
