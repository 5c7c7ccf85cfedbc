/*
 * Shows the customer-service web page inside the SDK's frame view. getBaseView wraps the web
 * layout in the frame's scroll view, and initChildView wires the title bar back button, configures
 * the WebView and starts a background request for contact details. When that request succeeds it
 * stores the phone and QQ values in NofBaseInfo, and getResult loads the returned contact URL on
 * the UI thread. After every page load a script binds the page's back buttons to the imagelistner
 * bridge, whose closeActivity finishes the hosting Activity.
 */
package com.teldetro.gamesdk.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldetro.gamesdk.net.model.CustromServiceReturn;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;
import com.teldetro.gamesdk.widget.NofFrameInnerView;

/**
 * 客服中心
 */
public class NofInnerCustomserviceView extends NofFrameInnerView implements ViewCallback {

	private TextView mTitleLeftButton;
	private TextView mTitleTextView;
	private ScrollView mScrollView;
	private View mFrameView;
	/**
	 * Written on the request thread and read in getResult on the UI thread.
	 */
	private String mUrl;
	private String mPhone;
	private String mQQ;

	private WebView mWebView;
	/**
	 * Kept as an Activity so getResult can post to its UI thread.
	 */
	private Activity mActivity;

	public NofInnerCustomserviceView(Activity context) {
		super(context);
		Log.i("csview", "TwInnerCustomserviceView");
		mActivity = context;
	}

	/**
	 * Returns the frame, not the web layout; the scroll view is emptied first so it holds only the
	 * web layout.
	 */
	@Override
	protected View getBaseView(LayoutInflater inflater) {
		Log.i("csview", "getBaseView");
		mFrameView = inflater.inflate(
				NofUtils.addRInfo("layout", "jyw_pay_frame"), null);
		View view = inflater.inflate(
				NofUtils.addRInfo("layout", "jyw_customservice_web"), null);
		mScrollView = (ScrollView) mFrameView.findViewById(NofUtils
				.addRInfo("id", "jyw_frame_scroll"));
		mScrollView.removeAllViews();
		mScrollView.addView(view);
		return mFrameView;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = false;
		isScrollView = false;
	}

	/**
	 * initWebview runs before getCustomUrl so the client and the JS bridge are in place before the
	 * contact URL is loaded.
	 */
	@Override
	protected void initChildView(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		mTitleLeftButton = (TextView) view.findViewById(NofUtils.addRInfo("id",
				"jyw_title_bar_button_left"));
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NofChangeCenterView.back(getContext());
			}
		});
		mTitleTextView = (TextView) view.findViewById(NofUtils.addRInfo("id",
				"jyw_title_bar_title"));
		mTitleTextView.setText("客服中心");
		mWebView = (WebView) view.findViewById(NofUtils.addRInfo("id",
				"jyw_customservice_webview"));
		initWebview();
		getCustomUrl();
	}

	@Override
	protected void resume(boolean isFree, int payType) {
	}

	private void initWebview() {
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

		// setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.getSettings().setMediaPlaybackRequiresUserGesture(
					false);
		}
		mWebView.getSettings().setJavaScriptEnabled(true); // 是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true); // 支持通过JS打开新窗口
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持自动适配
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成之后，为返回按钮绑定关闭的js函数
				super.onPageFinished(view, url);
				bindCloseButtons();
			}

			// tel: links start a call intent, and failures such as a missing call permission are
			// caught and printed; every other URL loads in this same WebView. Returning true in
			// both cases keeps any link from leaving it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse(url));
						getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		// js通信接口
		mWebView.addJavascriptInterface(new JavascriptInterfaces(
				getContext()), "imagelistner");
	}

	private void bindCloseButtons() {

		try {
			// Each script binds only the first element with its class; if the page lacks it, that
			// script fails inside the page while the other one still runs.
			mWebView.loadUrl("javascript:(function(){"
					+ "var btnback=document.getElementsByClassName(\"bnt-back\")[0];" + "btnback.onclick=function()"
					+ "{"+ "window.imagelistner.closeActivity(); " + "};"
					+ "})();");

			mWebView.loadUrl("javascript:(function(){"
					+ "var btnback=document.getElementsByClassName(\"goBack\")[0];" + "btnback.onclick=function()"
					+ "{"+ "window.imagelistner.closeActivity(); " + "};"
					+ "})();");

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("nof", e.getMessage().toString()+"---bnt-back is null");
		}
	}

	/**
	 * Runs the getCustomService call off the UI thread; a null reply or a ret other than 1 returns
	 * early and leaves the page unloaded.
	 */
	private void getCustomUrl() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CustromServiceReturn cs = SystemService.getInstance()
							.getCustomService();
					if (cs == null || cs.getRet() != 1) {
						return;
					}
					NofBaseInfo.mPhone = cs.getPhonenum(); // 获取手机
					NofBaseInfo.mQQ = cs.getQq(); // 获取qq
					mUrl = cs.getContact_url(); // 获取聊天地址
					getResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * WebView calls must happen on the UI thread, so the load is posted there.
	 */
	@Override
	public void getResult() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(mUrl);
			}
		});

	}

	/**
	 * Exposed to page scripts as window.imagelistner; on API 17 and later only methods annotated
	 * with JavascriptInterface can be called from JS. The constructor ignores its context.
	 */
	public class JavascriptInterfaces {

		public JavascriptInterfaces(Context context) {
		}

		@JavascriptInterface
		public void closeActivity() {
			Log.i("nof", "JavascriptInterfaces -- openImage（）");
			((Activity) getContext()).finish();
		}
	}

}
