/*
 * Adapts the Nof platform SDK to the BaseSDK lifecycle. getParams stores the screen orientation
 * and channel id. init applies the orientation, forwards permission results and reports code 1.
 * login records agent, site and device ids, then shows the game notice; its listener turns
 * platform outcome codes into result callbacks or a JSON login string. pay, logout and exit relay
 * to the platform or the activity. getParams must run before init and login, since both read the
 * fields it fills, and the inherited state moves between inited and logined.
 */
package com.bridezo.sdk.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.bridezo.sdk.BaseSDK;
import com.teldetro.game.sdk.NofActivityCallbackAdapter;
import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.NofSDKParams;
import com.teldetro.gamesdk.NofCallBackListener;
import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.NofPlatform;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.floatView.NofFloatView;
import com.teldetro.gamesdk.gamenotice.NofShowGameNotice;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.statistics.util.Util;

import org.json.JSONObject;

public class JywSDK extends BaseSDK {

	/**
	 * Filled by getParams; they stay 0 if it never ran.
	 */
	private int mScreen_orientation;
	private int mChannelId;

	/**
	 * Captured at the start of each login call and read later by the success branch to build the
	 * login JSON.
	 */
	private String mAgentId;
	private String mSiteId;
	private String mDeviceId;

	private JywSDK() {
	}

	private static JywSDK mInstance;

	/**
	 * Lazily creates the single instance on the first call; later calls return that same object.
	 */
	public static JywSDK getInstance() {
		if (null == mInstance) {
			mInstance = new JywSDK();
		}
		return mInstance;
	}

	@Override
	protected void getParams(NofSDKParams params) {

		mScreen_orientation = params.getInt("SCREEN_ORIENTATION");
		mChannelId = params.getInt("NOF_CHANNELID");

		Log.i("tanwan", "mScreen_orientation : " + mScreen_orientation);
		Log.i("tanwan", "mChannelId : " + mChannelId);

	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		Log.i("nof", "s init sdk");

		NofPlatform.getInstance().nofSetScreenOrientation(mScreen_orientation);

		// Permission results reaching NofSDK go through the adapter's default handling first, then
		// to NofPlatform with the current context.
		NofSDK.getInstance().setActivityCallback(new NofActivityCallbackAdapter() {
			@Override
			public void onRequestPermissionsResult(int requestCode,
					String[] permissions, int[] grantResults) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				NofPlatform.getInstance().onRequestPermissionsResult(
						NofSDK.getInstance().getContext(), requestCode,
						permissions, grantResults);

			}
		});

		// State is set before code 1 is reported, so listeners reacting to the result already see
		// the inited state.
		state = SDKState.StateInited;
		NofSDK.getInstance().onResult(1, "init success");
	}

	protected void getTokenSuccess() {
		hideProgressDialog(NofSDK.getInstance().getContext());
	}

	/**
	 * 登录接口
	 */
	@Override
	protected void login() {
		Log.i("nof", "s login sdk");

		mAgentId = CommonFunctionUtils.getAgentId(NofSDK.getInstance()
				.getContext());
		mSiteId = CommonFunctionUtils.getSiteId(NofSDK.getInstance()
				.getContext());
		mDeviceId = Util.getDeviceParams(NofSDK.getInstance().getContext());

		NofShowGameNotice.getInstance().show(NofSDK.getInstance().getContext(),
				new NofCallBackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code) {
						// Code -5 shows a wrong-credentials toast and reports 5; 1 is success;
						// -100 resets state to inited and reports 5; any other code reports 5
						// without touching state.
						switch (code) {
						case -5:
							Log.i("nof", "login fail,finishLoginProcess code:-5");
                            
							ToastUtils.toastShow(NofBaseInfo.gContext, "账号或密码错误，请检查后重试！");

								NofSDK.getInstance().onResult(5,"login failed");

							break;
						case 1:
							// Code 1 with no session object counts as failure: logout clears the
							// token and reports 8, a retry toast is shown, and no login result is
							// sent.
							if (NofBaseInfo.gSessionObj == null) {
								logout();

								ToastUtils.toastShow(NofBaseInfo.gContext, "未知错误，请重试！");

							} else {

								state = SDKState.StateLogined;

								// Builds the login string from the session user name and session
								// id plus the ids captured at login start; channel 12, for
								// example, becomes platflag "12".
								String result = getTanwanLoginParam(NofBaseInfo.gSessionObj.getUname(),
										NofBaseInfo.gSessionObj.getSessionid(),
										mDeviceId,
										mAgentId, 
										mSiteId,
										"" + mChannelId);

								Log.i("nof", "gettoken string ready");

								NofSDK.getInstance().onLoginResult(result);

							}
							break;

						case -100:
							state = SDKState.StateInited;

							NofSDK.getInstance().onResult(
									5, "login failed"); // login
																				// failed
							break;
						default:
							NofSDK.getInstance().onResult(
									5, "login failed"); // login
																				// failed
							break;
						}
					}
					
					@Override
					public void finishLogoutProcess(int code) {
						Log.e("915", "finishLogoutProcess");
						// Token fields are reset only when a token exists, but onLogout is called
						// either way.
						if (null != NofSDK.getInstance().getUToken()) {
							NofSDK.getInstance().getUToken().setExtension(null);
							NofSDK.getInstance().getUToken().setSdkUserID(null);
							NofSDK.getInstance().getUToken()
									.setSdkUsername(null);
							NofSDK.getInstance().getUToken().setSuc(false);
							NofSDK.getInstance().getUToken().setToken(null);
							NofSDK.getInstance().getUToken().setUserID(0);
							NofSDK.getInstance().getUToken().setUsername(null);
						}

						NofSDK.getInstance().onLogout();
					}
				});
	}

	/**
	 * 支付接口
	 */
	@Override
	protected void pay(final NofPayParams params) {
		Log.i("nof", "s pay sdk");

		NofControlCenter.getInstance().pay(NofSDK.getInstance().getContext(),
				new NofCallBackListener.OnPayProcessListener() {
					@Override
					public void finishPayProcess(int code) {
						// Only code 0 counts as success (10); every other code, positive or
						// negative, reports 11.
						switch (code) {
						case 0:
							
							NofSDK.getInstance().onResult(10, "pay success"); // pay
																							// success
							break;
						default:
							NofSDK.getInstance().onResult(11, "pay fail"); // pay
																						// fail
							break;
						}
					}
				});
	}

	/**
	 * 构造登录所需的extension
	 */
	private String getTanwanLoginParam(String userName, String sessionId,String deviceid, String agentId, String siteId, String tanwanFlag) {
		// A null argument leaves its key out, since putting a null value removes that name; on any
		// exception the trace is printed and the object built so far is returned.
		JSONObject ext = new JSONObject();
		try {
			ext.put("openid", userName);
			ext.put("sessionid", sessionId);
			ext.put("uuid", deviceid);
			ext.put("agent_id", agentId);
			ext.put("site_id", siteId);
			ext.put("platflag", tanwanFlag);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ext.toString();
	}

	@Override
	protected void logout() {

		Log.i("nof", "s logout sdk");
		// The work runs on the UI thread because it destroys the float view, so the code 8 result
		// arrives asynchronously after logout returns.
		NofSDK.getInstance().getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NofFloatView.getInstance().onDestroyFloatView();
				if (null != NofSDK.getInstance().getUToken()) {
					NofSDK.getInstance().getUToken().setExtension(null);
					NofSDK.getInstance().getUToken().setSdkUserID(null);
					NofSDK.getInstance().getUToken().setSdkUsername(null);
					NofSDK.getInstance().getUToken().setSuc(false);
					NofSDK.getInstance().getUToken().setToken(null);
					NofSDK.getInstance().getUToken().setUserID(0);
					NofSDK.getInstance().getUToken().setUsername(null);
					// The session is cleared only inside the token check, so with no token
					// gSessionObj keeps its value.
					NofBaseInfo.gSessionObj = null;
				}

				NofSDK.getInstance().onResult(8, "logout success"); // logout
																						// success
				
			}
		});
	}

	/**
	 * 退出游戏
	 */
	public void exit() {

		// Builds a cancelable confirmation dialog: the positive button only dismisses it, while
		// the neutral button finishes the activity and ends the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(NofSDK
				.getInstance().getContext());
		builder.setTitle("系统提示");
		builder.setMessage("确定退出？");
		builder.setCancelable(true);
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.setNeutralButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						NofSDK.getInstance().getContext().finish();
						// Ends the process with status 0 right after finish is requested, so the
						// activity's normal teardown may not complete.
						System.exit(0);

					}
				});
		builder.show();
	}
}
