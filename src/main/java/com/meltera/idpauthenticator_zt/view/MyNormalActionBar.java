/*
 * Builds a title bar by inflating the actionbar_lay layout into this LinearLayout. initViews then
 * finds the child views and routes clicks on the left area, the two right images and the center
 * title to this view's onClick. onClick forwards each click to the single listener stored by
 * setOnClickListener, and callers tell the clicks apart by the clicked view's id. The remaining
 * methods only set text, images or visibility on those children.
 */
package com.meltera.idpauthenticator_zt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltera.idpauthenticator_zt.R;

public class MyNormalActionBar extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LinearLayout leftLayout;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView rightTwoImage;
    private TextView centerText;
    private TextView leftText;
    private OnClickListener clickListener;

    public MyNormalActionBar(Context context) {
        this(context, null);
    }

    public MyNormalActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with attachToRoot true adds the children directly to this bar, so findViewById
        // in initViews can find them; it must run before initViews.
        LayoutInflater.from(context).inflate(R.layout.actionbar_lay, this, true);
        initViews();
    }

    private void initViews() {
        leftImage = (ImageView) findViewById(R.id.img_actionbar_left);
        rightImage = (ImageView) findViewById(R.id.img_actionbar_right);
        rightTwoImage = (ImageView) findViewById(R.id.img_actionbar_right_two);
        centerText = (TextView) findViewById(R.id.tv_actionbar_center);
        leftText = (TextView) findViewById(R.id.tv_actionbar_left);
        leftLayout = (LinearLayout) findViewById(R.id.ll_actionbar_left);

        leftLayout.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightTwoImage.setOnClickListener(this);
        centerText.setOnClickListener(this);
    }

    public void setLeftRes(int resId) {
        // These setters set the view's background, not its image source.
        leftImage.setBackgroundResource(resId);
    }

    public void setLeftStr(String str) {
        leftText.setText(str);
    }

    public void setCenterStr(String str) {
        centerText.setText(str);
    }

    public void setRightRes(int resId) {
        rightImage.setBackgroundResource(resId);
    }

    public void setRightTwoRes(int resId) {
        rightTwoImage.setBackgroundResource(resId);
    }

    public void setRigthBitmap(Bitmap bitmap){
        // This sets the foreground image of the second right image, drawn over any background from
        // setRightTwoRes; the first right image is not touched.
        rightTwoImage.setImageBitmap(bitmap);
    }

    public void hideRightTwoImage() {
        rightTwoImage.setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is stored instead of being set on the bar itself, so it hears only clicks
        // on the four wired children, and taps elsewhere on the bar never reach it.
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The clicked child is passed on, so the listener can tell the left area, right images
            // and title apart by view id.
            clickListener.onClick(v);
        }
    }
}
