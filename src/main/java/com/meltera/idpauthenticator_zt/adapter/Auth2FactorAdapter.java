/*
 * Pages through pending push messages and builds one Auth2FactorView per message, labelled with an
 * application name from the DAO and the OTP username. Each page reports clicks to this adapter's
 * onClick, which forwards agree or refuse to one shared listener.
 */
package com.meltera.idpauthenticator_zt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.bean.JpushMessageData;

import java.util.ArrayList;
import java.util.List;

import unnamed.Auth2FactorView;
import unnamed.LogUtil;
import unnamed.OtpAppDao;

public class Auth2FactorAdapter extends PagerAdapter implements View.OnClickListener {

    private ArrayList<JpushMessageData> messages = new ArrayList<>();
    private Context context;
    private OtpAppDao otpDao;
    private AuthActionListener listener;

    /**
     * The caller's list is kept as is, so after changing it the pager must be told through
     * notifyDataSetChanged.
     */
    public Auth2FactorAdapter(Context context, ArrayList<JpushMessageData> messages, OtpAppDao otpDao) {
    	this.context = context;
    	this.messages = messages;
    	this.otpDao = otpDao;
	}
    
	public void setListener(AuthActionListener listener) {
		this.listener = listener;
	}
    
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key object.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof Auth2FactorView) {
			container.removeView((Auth2FactorView)object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		JpushMessageData data = messages.get(position);
		Auth2FactorView child = new Auth2FactorView(context);
		
		// Only the first matching name is shown; with no match the title is empty.
		List<String> names = otpDao.queryNamesByApplicationId(data.getOtpApplicationId());
		child.setInfo(names.size() > 0 ? names.get(0) : "", data.getOtpUsername());
		child.setOnClickListener(this);
		container.addView(child);
		
		return child;
	}
	
	@Override
	public void onClick(View v) {
		// The callbacks carry no position, so the listener cannot tell which page was clicked;
		// other view ids are ignored.
		switch (v.getId()) {
		case R.id.btn_agree_auth2_factor://同意
			LogUtil.log("TAG", "同意。。。");
			if (listener != null)
				listener.onAgree();
			break;
			
		case R.id.btn_refuse_auth2_factor:
			LogUtil.log("TAG", "拒绝。。。");
			if (listener != null)
				listener.onRefuse();
			break;
		}
	}
	
	public interface AuthActionListener {
		void onAgree();
		void onRefuse();
	}
}
