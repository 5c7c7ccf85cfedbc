/*
 * Shows customer-service contacts: a fixed phone line that dials on tap, a WeChat image that opens
 * a WeChat dialog on long press, and a WebView filled with HTML paragraphs. One shared instance
 * comes from getInstance. addData must run before the view is created for the WebView content to
 * be built. Without it, the WebView stays empty and the WeChat image and tip keep the visibility
 * set in the layout.
 */
package com.teldetro.gamesdk.personcenter.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetro.gamesdk.fragmentdialog.NofWechatDiglogFragment;
import com.teldetro.gamesdk.net.model.CustomService;
import com.teldetro.gamesdk.utils.NofUtils;

public class NofPersonCenterFragmentCustomService extends Fragment implements
		View.OnClickListener, View.OnLongClickListener {

	private static NofPersonCenterFragmentCustomService mInstance;
	private WebView mWebView;
	private TextView mPhoneView;
	private ImageView mWeChatView;
	private View wechatTipView;
	private CustomService mCs;

	public static NofPersonCenterFragmentCustomService getInstance() {
		if (mInstance == null) {
			mInstance = new NofPersonCenterFragmentCustomService();
		}
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("csview", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("csview", "onCreateView");
		View myView = inflater.inflate(NofUtils.addRInfo("layout",
				"jyw_personcenter_customservice_fragment"), null);

		mPhoneView = (TextView) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_customservice_phone"));
		mPhoneView.setText("客服电话 : 02012345678");
		mPhoneView.setOnClickListener(this);

		mWeChatView = (ImageView) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_customservice_wechat"));
		mWeChatView.setOnLongClickListener(this);
		wechatTipView = myView.findViewById(NofUtils.addRInfo("id",
				"jyw_customservice_wechat_tip"));
		mWebView = (WebView) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_customservice_wechat_edit"));

		initWebview();

		return myView;
	}

	private void initWebview() {

		// Paragraphs are joined in the order WeChat, phone, QQ. Each one is left out when its
		// source is empty, so if all three are empty an empty document is loaded.
		if (mCs != null) {

			String phonenumber = "";

			if (!TextUtils.isEmpty(mCs.getPhonenum())) {
				phonenumber = "<p>电话：" + mCs.getPhonenum() + "</p>";
			}

			String qq = "";

			if (!TextUtils.isEmpty(mCs.getQq())) {
				qq = "<p>QQ公众号：" + mCs.getQq() + "</p>";
			}

			String weChat = "";
			// The WeChat number comes from the string resource jyw_wechat_num, not from mCs. It
			// also decides whether the WeChat image and its tip are shown or removed from the
			// layout with GONE.
			if (!TextUtils.isEmpty(getActivity().getString(
					NofUtils.addRInfo("string", "jyw_wechat_num")))) {
				weChat = "<p>微信号："
						+ getActivity().getString(
								NofUtils.addRInfo("string", "jyw_wechat_num"))
						+ "</p>";
				mWeChatView.setVisibility(View.VISIBLE);
				wechatTipView.setVisibility(View.VISIBLE);
			} else {
				mWeChatView.setVisibility(View.GONE);
				wechatTipView.setVisibility(View.GONE);
			}

			String content = weChat + phonenumber + qq;
			// The markup is loaded as UTF-8 HTML with no base URL, so the page has no origin
			// against which relative links could resolve.
			mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
					null);
		}

	}

	@Override
	public void onClick(View v) {

		if (v == mPhoneView) {
			// ACTION_CALL places the call directly instead of opening the dialer, and Android
			// allows this only when the app holds the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:02012345678"));
			getActivity().startActivity(intent);
		}

	}

	@Override
	public boolean onLongClick(View v) {
		if (v == mWeChatView) {
			NofWechatDiglogFragment wechatDialog = new NofWechatDiglogFragment();
			wechatDialog.show(getActivity().getFragmentManager(), "");
		}
		// Returns true for every view, so each long press is consumed and no click follows it.
		return true;
	}

	public void addData(CustomService mCs) {
		this.mCs = mCs;
	}

}
