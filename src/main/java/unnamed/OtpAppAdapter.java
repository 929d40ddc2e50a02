/*
 * Backs the account list, binding one OtpAppInfo per row to its name, user, code and ring. When
 * showCode is set, getView recomputes the code from the account's secret with the shared
 * TotpGenerator and stores it in the item, so the data and the screen match. Otherwise the stored
 * sixNumber is shown. Rows change only when the ListView calls getView again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.bean.OtpAppInfo;
import com.meltera.idpauthenticator_zt.otputils.OtpSourceException;
import com.meltera.idpauthenticator_zt.view.CircleProgressView;

import java.util.List;

/**
 * OTP账户列表：应用名、用户名、当前动态密码和倒计时圆环
 */
public class OtpAppAdapter extends BaseAdapter {

    private List<OtpAppInfo> data;
    private Context context;
    private boolean showCode;
    private TotpGenerator generator;

    public OtpAppAdapter(List<OtpAppInfo> data, Context context, boolean showCode, TotpGenerator generator) {
        this.data = data;
        this.context = context;
        this.showCode = showCode;
        this.generator = generator;
    }

    public List<OtpAppInfo> getData() {
        return data;
    }

    /**
     * Only the reference is replaced; the caller must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setData(List<OtpAppInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView passes one in; all four fields are set below on
        // every call, so no stale value survives recycling.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_otp_app, parent, false);
        }
        OtpAppInfo info = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tv_item_user)).setText(info.getUsername());
        TextView codeText = (TextView) convertView.findViewById(R.id.tv_item_code);
        if (showCode) {
            try {
                // The code is recomputed each time a row is bound, for example on a scroll or a
                // refresh, and never on a timer here.
                info.setSixNumber(generator.generateCode(info.getSecret()));
            } catch (OtpSourceException e) {
                // On failure the previous sixNumber stays; for a new account that is null, which
                // TextView shows as empty text.
                LogUtil.log("OtpAppAdapter", "code-->" + e.getMessage());
            }
        }
        codeText.setText(info.getSixNumber());
        ((CircleProgressView) convertView.findViewById(R.id.item_progress)).setProgress(info.getProgress());
        return convertView;
    }
}
