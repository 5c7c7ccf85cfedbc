/*
 * Connects the host NofSDK framework to YSDKApi for config, init, login, payment and logout.
 * getParams copies the channel config (URLs, ratio, flags) into fields; init starts YSDKApi,
 * registers YSDKCallback, forwards activity lifecycle events and logs out on a failed auth token.
 * Login reads the YSDKApi login record. With a usable record, letUserLogin packs its credentials
 * into JSON for onLoginResult; otherwise it shows ChooseLoginTypeActivity. pay caches the order
 * and fresh credentials in fields and starts a QueryReqTask. On payment success YSDKCallback calls
 * chargeWhenPaySuccess, whose PayReqTask runs reqCharge over HTTP and reports code 10 or 11, so
 * pay must run before a charge.
 */
package com.bridezo.sdk.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bridezo.sdk.BaseSDK;
import com.bridezo.sdk.activity.ChooseLoginTypeActivity;
import com.teldetro.game.sdk.NofActivityCallbackAdapter;
import com.teldetro.game.sdk.NofInitResult;
import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofPayResult;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.NofSDKListener;
import com.teldetro.game.sdk.NofSDKParams;
import com.teldetro.game.sdk.utils.NOFEncryptUtils;
import com.teldetro.game.sdk.utils.NOFHttpUtils;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.statistics.util.Util;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class YSDK extends BaseSDK {

	/**
	 * Request types go in as the first string argument of the async tasks and are parsed back with
	 * Integer.valueOf; reqCharge uses queryUrl for 1 and payUrl for any other value.
	 */
	private static final int REQ_TYPE_QUERY = 1;// 查询交易
	private static final int REQ_TYPE_CHARGE = 2;// 申请道具

	/**
	 * Values accepted by login(int); any other value hits the default branch and does nothing.
	 */
	public static final int LOGIN_TYPE_QQ = 1;
	public static final int LOGIN_TYPE_WX = 2;
	/**
	 * Built on the first getInstance call and then shared, so YSDKCallback and the host act on the
	 * same credential and order fields.
	 */
	private static YSDK mInstance;
	/**
	 * Assigned only when the login record's platform is 2; otherwise it keeps its previous value.
	 */
	private String refreshToken = "";

	/**
	 * Set by pay and cleared by chargeWhenPaySuccess, so a second success callback without a new
	 * pay logs an error instead of charging twice.
	 */
	private NofPayParams payData;
	/**
	 * Written from PayReqTask.doInBackground, so it is set on a background thread.
	 */
	private String zoneID;

	/**
	 * letUserLogin and pay both copy these from the YSDKApi login record; reqCharge reads the
	 * fields, not the record, so it sends whichever of those calls ran last.
	 */
	private String openId;
	private String openKey;
	private String payToken;
	private String accessToken;
	private String pf;
	private String pfKey;

	private String queryUrl;
	private String payUrl;
	private int ratio;

	/**
	 * When false, pay and chargeWhenPaySuccess send zone "1" instead of the order's server ID.
	 */
	private boolean multiServers;
	private String coinIconName;
	private Boolean fixedPay;

	/**
	 * Starts true; YSDKCallback.OnLoginNotify ignores the first callback and clears it. Being
	 * static, it covers only the first callback in the process.
	 */
	public static boolean isFirst = true;

	public static YSDK getInstance() {
		if (mInstance == null) {
			mInstance = new YSDK();
		}
		return mInstance;
	}

	@Override
	protected void getParams(NofSDKParams params) {
		this.fixedPay = params.getBoolean("WG_FIXEDPAY");
		
		Log.i("nof","fixedPay : "+this.fixedPay);
		
		this.coinIconName = params.getString("WG_COIN_ICON_NAME");
		
		Log.i("nof","coinIconName : "+this.coinIconName);
		
		this.multiServers=params.getBoolean("WG_MULTI_SERVERS");
		
		Log.i("nof","multiServers : "+this.multiServers);
		
		this.queryUrl=params.getString("WG_QUERY_URL");
		
		Log.i("nof","queryUrl : "+this.queryUrl);
		
		this.payUrl=params.getString("WG_PAY_URL");
		
		Log.i("nof","payUrl : "+this.payUrl);
		
		this.ratio=params.getInt("WG_RATIO");
		
		Log.i("nof","ratio : "+this.ratio);
	}

	@Override
	protected void init() {

		Log.i("nof", "s init sdk");

		YSDKApi.onCreate(NofSDK.getInstance().getContext());

		// One object serves as both user listener and crash-data listener; its PayListener methods
		// are not registered here.
		YSDKCallback _callback = new YSDKCallback();
		YSDKApi.setUserListener(_callback);
		YSDKApi.setBuglyListener(_callback);
		
		// Reports init success (code 1) right after YSDKApi.onCreate, without waiting for any
		// YSDKApi result.
		NofSDK.getInstance().onResult(1, "init success");
		
		// Forwards each host activity lifecycle event to the matching YSDKApi call, so the library
		// tracks the game activity's state.
		NofSDK.getInstance().setActivityCallback(new NofActivityCallbackAdapter() {
			@Override
			public void onStop() {
				Log.i("nof", "ysdk s onStop");
				YSDKApi.onStop(NofSDK.getInstance().getContext());
			}

			@Override
			public void onResume() {
				Log.i("nof", "ysdk s onResume");
				YSDKApi.onResume(NofSDK.getInstance().getContext());
			}

			@Override
			public void onRestart() {
				Log.i("nof", "ysdk s onRestart");
				YSDKApi.onRestart(NofSDK.getInstance().getContext());
			}

			@Override
			public void onPause() {
				Log.i("nof", "ysdk s onPause");
				YSDKApi.onPause(NofSDK.getInstance().getContext());
			}

			@Override
			public void onDestroy() {
				Log.i("nof", "ysdk s onDestroy");
				YSDKApi.onDestroy(NofSDK.getInstance().getContext());
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				Log.i("nof", "ysdk s onActivityResult");
				YSDKApi.onActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void onNewIntent(Intent newIntent) {
				super.onNewIntent(newIntent);
				Log.i("nof", "ysdk s onNewIntent");
				YSDKApi.handleIntent(newIntent);
			}

		});
		
		// Only onAuthResult has behaviour; on a failed token it shows a retry toast and logs out
		// of YSDKApi.
		NofSDK.getInstance().setSDKListener(new NofSDKListener() {
			
			@Override
			public void onResult(int code, String msg) {
				
			}
			
			@Override
			public void onPayResult(NofPayResult nofPayResult) {
				
			}
			
			@Override
			public void onLogout() {
				
			}
			
			@Override
			public void onInitResult(NofInitResult nofInitResult) {
				
			}
			
			@Override
			public void onExitResult(boolean exit) {
				
			}
			
			@Override
			public void onAuthResult(NofUToken nofUToken) {
				if (nofUToken.isSuc()) {
					Log.i("nof", "s get Token success !");
				} else {
					Log.i("nof", "s get Token fail!");
					Log.i("nof", "YSDKApi.logout()!");
					ToastUtils.toastShow(NofSDK.getInstance().getContext(), "登录认证失败，请点击屏幕重试！");
					YSDKApi.logout();
				}
			}
		});

	}
	
	@Override
	protected void login() {
		
		 //判断是不是登录
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		// A flag other than 0 means no usable record, so the session is logged out and the
		// login-type chooser shown; flag 0 goes straight to letUserLogin.
		if( ret.flag !=0)
		{
			//掉登录
			YSDKApi.logout();
			Intent intent = new Intent(NofSDK.getInstance().getContext(),
					ChooseLoginTypeActivity.class)	;
			NofSDK.getInstance().getContext().startActivity(intent);
		}else{
			Log.i("nof", "login()");
			this.letUserLogin();
			
		}
	}

	/**
	 * Called by login() and by YSDKCallback on login flag 0; reads the record again and reports
	 * code 5 if ret.ret is not 0.
	 */
	public void letUserLogin() {
		Log.i("nof", "letUserLogin");
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);

		if (ret.ret != 0) {
			Log.i("nof", "ysdk login failed");
			NofSDK.getInstance().onResult(5, "login failed");
			return;
		}
		openId = ret.open_id;
		
		Log.i("nof", "openId : "+this.openId);
		String requesttype = "";// qq or wx
		// Platform 1 uses the pay token as openKey; platform 2 uses the access token and also
		// saves the refresh token. Any other platform leaves requesttype empty and openKey
		// unchanged.
		if (ret.platform == 1) {
			requesttype = "qq";
			openKey = ret.getPayToken();
		} else if (ret.platform == 2) {
			requesttype = "wx";
			openKey = ret.getAccessToken();
			refreshToken = ret.getRefreshToken();
		}
		pf = ret.pf;
		pfKey = ret.pf_key;
		payToken = ret.getPayToken();
		accessToken = ret.getAccessToken();

		Log.i("nof", "requestType:"+requesttype);
		Log.i("nof", "openId:"+openId);
		Log.i("nof", "pf:"+pf);
		Log.i("nof", "pfKey:"+pfKey);
		
		String result = getLoginParam(requesttype, openId, openKey, pf, pfKey,
				refreshToken, payToken,accessToken);
		
		NofSDK.getInstance().onLoginResult(result);
	}

	/**
	 * 发送登陆请求
	 * 
	 * @param loginType 登录类型：1 QQ，2 微信
	 */
	public void login(int loginType) {
		// Example: loginType 1 with getPlatform() returning None launches
		// YSDKApi.login(ePlatform.QQ); if it returns QQ nothing happens; if it returns WX the
		// default branch reports code 5.
		ePlatform plantform = getPlatform();
		Log.i("nof", "loginType : 1:QQ，2:wx ： " + loginType);
		Log.i("nof", "platform :  " + plantform);
		switch (loginType) {
		case LOGIN_TYPE_QQ:
			switch (plantform) {
			case None:
				// 拉起手Q授权登录
				Log.i("nof", "user login type: qq");
				YSDKApi.login(ePlatform.QQ);
				break;
			case QQ:
				break;
			default:
				NofSDK.getInstance().onResult(5, "请重新点击QQ登录");
				break;
			}
			break;
		case LOGIN_TYPE_WX:
			switch (plantform) {
			case None:
				// 拉起微信授权登录
				Log.i("nof", "user login type: wx");
				YSDKApi.login(ePlatform.WX);
				break;
			case WX:
				break;
			default:
				NofSDK.getInstance().onResult(5, "请重新点击微信登录");
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the record's platform only when flag is 0, so callers treat a failed login record as
	 * not logged in.
	 */
	public static ePlatform getPlatform() {

		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);

		if( ret.flag == 0 )
		{
			return ePlatform.getEnum(ret.platform);
	
		}else{
			return ePlatform.None;		
		}
	}

	/**
	 * 获取登陆参数
	 * 
	 * @param requestType 登录的账号类型
	 * @param openId      ysdk的openID
	 * @param openKey     与微信登陆区分获取
	 * @param pf          ysdk里面返回的pf参数
	 * @param pfKey       ysdk里面返回的pf_key参数
	 * @param refreshToken      微信登陆相关参数
	 * @param payToken          qq相关的支付参数
	 * @param accessToken       登录返回的accessToken
	 * @return 登录参数的JSON字符串
	 */

	private String getLoginParam(String requestType, String openId,
			String openKey, String pf, String pfKey, String refreshToken,
			String payToken, String accessToken) {
		// Adds the device params, agent ID and site ID to the credentials. An exception only
		// prints a stack trace, and whatever keys were added before it are still returned.
		JSONObject extSDK = new JSONObject();
		try {
			extSDK.put("accountType", requestType);
			extSDK.put("openid", openId);
			extSDK.put("openkey", openKey);
			extSDK.put("pf", pf);
			extSDK.put("pfkey", pfKey);
			extSDK.put("refreshToken", refreshToken);
			extSDK.put("payToken", payToken);
			extSDK.put("accesstoken", accessToken);
			extSDK.put("uuid", Util.getDeviceParams(NofSDK.getInstance().getContext()));
			extSDK.put("agent_id", CommonFunctionUtils.getAgentId(NofSDK.getInstance().getContext()));
			extSDK.put("site_id", CommonFunctionUtils.getSiteId(NofSDK.getInstance().getContext()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extSDK.toString();
	}

	/**
	 * 申请支付成功后，将申请的道具发送给u8server
	 */
	public void chargeWhenPaySuccess() {
		// The zone is "1" unless multiServers is set; payData is cleared right after the task
		// starts.
		if (payData == null) {
			Log.e("nof", "the payData is null");
		} else {
			new PayReqTask(true).execute(REQ_TYPE_CHARGE + "",
					payData.getOrderID(), multiServers == true ? payData.getServerId() : "1");
			payData = null;
		}
	}
	
	/**
	 * Builds the source from the global app and channel IDs and returns its MD5 hex in lower case
	 * using the default locale.
	 */
	private static String generateSign(Map<String, String> params) {
		String source = "appID=" + NofBaseInfo.gAppId + "channelID="
				+ NofBaseInfo.gChannelId;
		// 生成md5签名
		return NOFEncryptUtils.md5(source).toLowerCase(Locale.getDefault());
	}

	@Override
	protected void pay(final NofPayParams params) {
		
		Log.i("nof", "s pay");
		
		this.payData = params;
		
		// Refreshes the credentials with the same platform rules as letUserLogin, so reqCharge
		// sends current tokens.
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		openId = ret.open_id;
		Log.i("nof", "openId : "+this.openId);
		if (ret.platform == 1) {
			openKey = ret.getPayToken();
		} else if (ret.platform == 2) {
			openKey = ret.getAccessToken();
			refreshToken = ret.getRefreshToken();
		}
		pf = ret.pf;
		pfKey = ret.pf_key;
		payToken = ret.getPayToken();
		accessToken = ret.getAccessToken();
		
		Log.i("nof", "YSDK.this.pfkey : "+this.pfKey);
		
		
		
		// The task gets the URLs, credentials, ratio and flags as constructor arguments. It is
		// executed with type 1, the order ID and the zone, which is "1" unless multiServers is
		// set.
		QueryReqTask payTask = new QueryReqTask(true,params.getServerId(),payUrl,YSDK.REQ_TYPE_CHARGE,
				1,queryUrl,openId,openKey,pf,pfKey,payToken,accessToken,ratio,payData,multiServers,fixedPay,coinIconName);
		payTask.execute(YSDK.REQ_TYPE_QUERY + "",
				payData.getOrderID(),multiServers == true ? payData.getServerId() : "1" );

	}
	
	@Override
	protected void logout() {
		
		Log.i("nof", "s logout sdk");
		
		// Clears the host token's fields and the global session only when a token exists, but
		// reports logout (code 8) in every case.
		YSDKApi.logout();
		
		//调自身logout
		
		if (NofSDK.getInstance().getUToken() != null) {
			NofSDK.getInstance().getUToken().setExtension(null);

			NofSDK.getInstance().getUToken().setSdkUserID(null);
			NofSDK.getInstance().getUToken().setSdkUsername(null);

			NofSDK.getInstance().getUToken().setSuc(false);
			NofSDK.getInstance().getUToken().setToken(null);
			NofSDK.getInstance().getUToken().setUserID(0);
			NofSDK.getInstance().getUToken().setUsername(null);
			
			NofBaseInfo.gSessionObj=null;
			
			Log.i("nof", "logout game inner");
		}
		NofSDK.getInstance().onResult(8,"logout success");
			
		Log.i("nof", "logoutend");
			
	}

	/**
	 * The neutral button finishes the host activity and ends the process with System.exit(0). The
	 * positive button's handler is empty, so it only closes the dialog, and the dialog is
	 * cancelable.
	 */
	public void exit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NofSDK.getInstance().getContext());
		builder.setTitle("系统提示");
		builder.setMessage("确定退出？");
		builder.setCancelable(true);
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				NofSDK.getInstance().getContext().finish();
				System.exit(0);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}


	/**
	 * 从服务器获取订单数据信息
	 * 
	 * @param reqType  请求类型：1 查询，2 申请道具
	 * @param orderID  订单号
	 * @param serverID 区服ID
	 * @return 服务器返回内容，未配置地址时为null，出错时为空串
	 */
	String reqCharge(int reqType, String orderID, String serverID) {
		String result = null;
		if (reqType == REQ_TYPE_CHARGE && TextUtils.isEmpty(payUrl)) {
			Log.d("nof", "the pay url is not config");
		} else if (reqType == REQ_TYPE_QUERY && TextUtils.isEmpty(queryUrl)) {
			Log.e("nof", "the query url is not config");
		} else {
			try {
				ePlatform p = getPlatform();
				// Any platform other than WX, including None, is sent as "qq".
				String accountType = "qq";
				if (p == ePlatform.WX) {
					accountType = "wx";
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderID", orderID);
				params.put("userID", NofSDK.getInstance().getUToken().getUserID()+"");
				params.put("accountType", accountType);
				params.put("openID", this.openId);
				params.put("openKey", this.openKey);
				params.put("pf", this.pf);
				params.put("pfkey", this.pfKey);
				params.put("zoneid", serverID);
				params.put("paytoken", payToken);
				params.put("accesstoken", accessToken);
				// These three values are the same for every request.
				params.put("do", "pay_m");
				params.put("pay_channel", "99");
				params.put("appID", NofBaseInfo.gAppId);
				
				String url = null;
				
				if (reqType == REQ_TYPE_QUERY) {
					url = queryUrl;
				} else {
					url = payUrl;
				}

				result = NOFHttpUtils.httpGet(url, params);
				Log.d("nof", "the pay req to u8server response : " + result);
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}

		return result;
	}
	
	
	/**
	 * Arguments are [request type, order ID, zone]; the result string goes to onPostExecute on the
	 * main thread.
	 */
	public class PayReqTask extends AsyncTask<String, Void, String> {

		private boolean showTip = false;

		public PayReqTask(boolean showTip) {
			this.showTip = showTip;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown only when showTip is set, but onPostExecute always asks
			// to hide it.
			if (showTip)
				NofSDK.getInstance().runOnMainThread(new Runnable() {
					public void run() {
						showProgressDialog(NofSDK.getInstance().getContext(),
								"正在处理,请稍候...");
					}
				});
		}

		@Override
		protected String doInBackground(String... args) {

			String reqType = args[0];
			String orderID = args[1];
			zoneID = args[2];

			// A non-numeric type string throws here in the background.
			return reqCharge(Integer.valueOf(reqType), orderID, zoneID);
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("U8SDK", "showTip1:" + result);

			try {
				NofSDK.getInstance().runOnMainThread(new Runnable() {
					public void run() {
						hideProgressDialog(NofSDK.getInstance().getContext());
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// State 1 reports code 10 and any other int reports 11. A null, empty or unparseable
			// result, or one with no int state, throws inside the try and reports nothing.
			try {
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");

				if (state == 1) {
					Log.d("nof", "showTip2:" + result);
					NofSDK.getInstance()
							.onResult(10, "pay success");
				} else {
					Log.d("nof", "showTip3:" + result);
					NofSDK.getInstance()
							.onResult(11, "pay fail");
				}
			} catch (Exception e) {
			}
		}
	}
	
}
