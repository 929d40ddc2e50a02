/*
 * Inflates one confirmation page into itself and exposes a setter for its two labels. Its click
 * override attaches one listener to the two buttons instead of to the frame.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltera.idpauthenticator_zt.R;

/**
 * 二次认证的一页：应用名、用户名和同意、拒绝两个按钮
 */
public class Auth2FactorView extends FrameLayout {

    private TextView nameText;
    private TextView userText;

    public Auth2FactorView(Context context) {
        super(context);
        // attachToRoot true makes this FrameLayout the parent, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_auth2_factor, this, true);
        nameText = (TextView) findViewById(R.id.tv_auth2_factor_name);
        userText = (TextView) findViewById(R.id.tv_auth2_factor_user);
    }

    public void setInfo(String name, String username) {
        nameText.setText(name);
        userText.setText(username);
    }

    /**
     * 两个按钮的点击交给同一个监听者，按按钮的id区分
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The frame's own click listener is never set, so only the two buttons report clicks.
        findViewById(R.id.btn_agree_auth2_factor).setOnClickListener(listener);
        findViewById(R.id.btn_refuse_auth2_factor).setOnClickListener(listener);
    }
}
