/*
 * Wraps the SDK's HTTP requests to the game platform. Each method builds a form-style parameter
 * string, usually signed by MD5-hashing an app id placed into a fixed template plus a timestamp.
 * It sends the string through the inherited callHttpRequestAndResponse and parses the JSON body
 * into a model class with JsonUtility and ReflectionUtils. Synchronous methods return the parsed
 * object, or return null or throw on failure. Handler-based methods run the request on a new
 * thread and reply with a Message whose what is the caller's success or error code. Many requests
 * read NofBaseInfo globals (app id, channel id, context, session), so those must be set before the
 * calls.
 */
package com.teldetro.gamesdk.net.service;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.NofUserExtraData;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.base.PhoneBaseInfoHelper;
import com.teldetro.gamesdk.net.context.ApplicationContext;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.http.NofHttpClient;
import com.teldetro.gamesdk.net.http.NofHttpParams;
import com.teldetro.gamesdk.net.model.AlreadyReadJBean;
import com.teldetro.gamesdk.net.model.CustomService;
import com.teldetro.gamesdk.net.model.CustromServiceReturn;
import com.teldetro.gamesdk.net.model.DownLoadFragmentJBean;
import com.teldetro.gamesdk.net.model.FastRegResult;
import com.teldetro.gamesdk.net.model.GiftCodeJBean;
import com.teldetro.gamesdk.net.model.GiftFragmentJBean;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.model.MsgFragmentJBean;
import com.teldetro.gamesdk.net.model.PrivateKeyResult;
import com.teldetro.gamesdk.net.model.ShowPopImgData;
import com.teldetro.gamesdk.net.model.TwNewAppVersionInfo;
import com.teldetro.gamesdk.net.model.YYBSwitcher;
import com.teldetro.gamesdk.net.net.HttpCallResult;
import com.teldetro.gamesdk.net.net.HttpUtility;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.MD5;
import com.teldetro.gamesdk.net.utilss.json.JsonUtility;
import com.teldetro.gamesdk.net.utilss.reflection.ReflectionUtils;

import java.util.HashMap;

public class SystemService extends BaseService {
	/**
	 * Shared instance, created lazily by getInstance on the first call.
	 */
	private static SystemService mInstance;
	/**
	 * Returns the same instance after the first call, so every caller shares one service object.
	 */
	public static SystemService getInstance() {
		if (mInstance == null)
			mInstance = new SystemService();
		return mInstance;
	}
	public TwNewAppVersionInfo checkAppUpdate(final String appId, final String appVerision, final String agentId)
			throws Exception {
		// Milliseconds here; upDataToServer, fcm, fcmTemp and isShowDownloadDialog send seconds.
		// The one value feeds both the hash and the time field, so they always match.
		long time = System.currentTimeMillis();
		// For appId 12 and time 1000, the hashed text is the template with 12 in place of %s,
		// followed directly by 1000.
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appId) + time);
		String parameter = "sign=" + sign + "&time=" + time+"&do=update&appid=" + appId + "&version=" + appVerision
				+ "&agent_id=" + agentId;
		HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/user/sdk_passport.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		transformsException(result);
		TwNewAppVersionInfo re = (TwNewAppVersionInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(TwNewAppVersionInfo.class), result.result);
		// Only a non-empty key is handed to ApplicationContext to build the private key; with a
		// null or empty key this method leaves it untouched.
		if (!TextUtils.isEmpty(re.getKey())) {
			ApplicationContext.shareContext().constructPrivateKey(re.getKey());
		}
		return re;
	}
	private static final String UPLOAD_KEY = "UPLOAD_KEY_PLACEHOLDER";
	/**
	 * 上传基本设备信息
	 */
	public int uploadBaseInfo(HashMap<String, String> paramsMap, String sessionid) throws Exception {
		// The sign covers only the imei entry and UPLOAD_KEY; a missing imei entry becomes the
		// text null in both the hash and the IMEI field.
		String sign = MD5.getMD5String(paramsMap.get("imei") + UPLOAD_KEY);
		// Map values are appended as they are, so any absent key shows up as null in the request;
		// uuid comes from the inherited encryptUDID.
		String parameter = "do=device&sign=" + sign + "&IMEI=" + paramsMap.get("imei") + "&agent_id="
				+ paramsMap.get("agent_id") + "&networkType=" + paramsMap.get("networkType") + "&cpuHz="
				+ paramsMap.get("cpuHz") + "&cpuCores=" + paramsMap.get("cpuCores") + "&totalMemory="
				+ paramsMap.get("totalMemory") + "&ipAdress=" + paramsMap.get("ipAdress") + "&androidVersion="
				+ paramsMap.get("androidVersion") + "&placeid=" + paramsMap.get("placeid") + "&cplaceid="
				+ paramsMap.get("cplaceid") + "&adid=" + paramsMap.get("adid") + "&uuid=" + encryptUDID()
				+ "&phpsessid=" + sessionid;
		HttpCallResult rs = callHttpRequestAndResponse("https://www.sdkhost.example/user/sdk_passport.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		transformsException(rs);
		// The body must be plain integer text; anything else, including a null body, makes
		// parseInt throw NumberFormatException to the caller.
		return Integer.parseInt(rs.result);
	}
	public void upDataToServer(NofUserExtraData extraData) {
		
		// Whole seconds; the same value is sent as both time and add_time.
		long time = System.currentTimeMillis() / 1000;
		String sign = MD5.getMD5String(NofBaseInfo.gAppId + time  + NofBaseInfo.gChannelId);
		NofHttpParams params = new NofHttpParams();
		params.put("sign", sign);// 数据签名，为”appid+time+mtype”的MD5值,length(sign)=32
		params.put("time", time + "");// 时间戳,以秒为单位
		params.put("dataType", extraData.getDataType() + "");
		params.put("appid", NofBaseInfo.gAppId);
		params.put("mtype", NofBaseInfo.gChannelId);
		params.put("serverID", extraData.getServerID());// 服务器ID
		params.put("serverName", extraData.getServerName());// 服务器名称
		// With no user token, userid, uid and user_name all fall back to nologin; otherwise they
		// come from the current token's user id and username.
		params.put("userid", (NofSDK.getInstance().getUToken() == null) ? "nologin" : NofSDK.getInstance().getUToken().getUserID()+"");
		params.put("roleID", extraData.getRoleID());// 角色ID
		params.put("roleName", extraData.getRoleName());// 角色名称
		params.put("roleLevel", extraData.getRoleLevel());// 角色等级
		params.put("moneyNum",extraData.getMoneyNum());//余额
		params.put("uid", (NofSDK.getInstance().getUToken() == null) ? "nologin" : NofSDK.getInstance().getUToken().getUserID()+"");
		params.put("user_name", (NofSDK.getInstance().getUToken() == null) ? "nologin" : NofSDK.getInstance().getUToken().getUsername());
		params.put("role_name", extraData.getRoleName());
		params.put("role_id", extraData.getRoleID());
		params.put("role_level", extraData.getRoleLevel());
		params.put("role_career", extraData.getProfession());// 角色职业
		params.put("game_id", NofBaseInfo.gAppId);
		params.put("agent_id", CommonFunctionUtils.getAgentId(NofBaseInfo.gContext));
		params.put("site_id", CommonFunctionUtils.getSiteId(NofBaseInfo.gContext));
		params.put("server_id", extraData.getServerID());
		params.put("server_name", extraData.getServerName());
		params.put("money", extraData.getMoneyNum());
		params.put("add_time", time + "");
		params.put("os","android");
		params.put("imei", PhoneBaseInfoHelper.getIMEI(NofBaseInfo.gContext));
		params.put("model", Build.MODEL);
		params.put("device_brand", Build.BRAND);
		params.put("system_version", "Android " + Build.VERSION.RELEASE);
		params.put("mnos", CommonFunctionUtils.getNetWorkType(NofBaseInfo.gContext) + "");
		params.put("ip", CommonFunctionUtils.getStringIPAdress(NofBaseInfo.gContext));
		params.put("sdk_version_code", NofSDK.getInstance().getSDKVersionCode());
		params.put("app_version_code", CommonFunctionUtils.getAppVersionCode(NofBaseInfo.gContext)+"");
		params.put("mtype", NofBaseInfo.gChannelId);// 渠道ID

		// The parameter string is fixed on the caller's thread, so later changes to extraData or
		// the token do not affect what is sent.
		final String parameter = params.getParamString();
		Log.i("updata", "parameter = "+ parameter);
		// The request runs on its own thread and its result is discarded, so the caller gets no
		// success or failure signal.
		new Thread(new Runnable(){
			@Override
			public void run() {
				callHttpRequestAndResponse("https://msdk.sdkhost.example/getUserInfo.php", "utf8", parameter, HttpUtility.HttpMethod.POST);
			}
		}).start();
	}
	public String fcm(final String appid, final String realName, final String idCard) {
		// Seconds here, unlike the millisecond timestamp in checkAppUpdate.
		long time = System.currentTimeMillis() / 1000;
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appid) + time);
		// Reads the session id from NofBaseInfo.gSessionObj, so a session must exist before this
		// call.
		String parameter = "sign=" + sign + "&time=" + time + "&idcard=" + idCard + "&truename=" + realName
				+ "&do=setFcm&appid=" + appid + "&phpsessid=" + NofBaseInfo.gSessionObj.getSessionid();
		Log.i("nof", "fcm request, appid: " + appid);
		HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/user/sdk_passport.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		// Any exception from transformsException is printed and turned into a null return, so
		// callers must treat null as failure.
		try {
			transformsException(result);
			Log.i("nof", "fcm result: " + result.result);
			return result.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends the same kind of request as fcm but with do=setFcm_temp. It identifies the user by the
	 * encoded userName instead of a session id and does not read gSessionObj.
	 */
	public String fcmTemp(final String appid, final String realName, final String idCard,final String userName) {
		long time = System.currentTimeMillis() / 1000;
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appid) + time);
		String parameter = "sign=" + sign + "&time=" + time + "&idcard=" + idCard + "&truename=" + realName
				+ "&do=setFcm_temp&appid=" + appid + "&username=" + NofHttpParams.encode(userName);
		Log.i("nof", "fcm request, appid: " + appid);
		HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/user/sdk_passport.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		try {
			transformsException(result);
			Log.i("nof", "fcm result: " + result.result);
			return result.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return null;
	}
	public void zhtUpdate(final String agentId, final String siteId, final String gameId) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Only agentId, gameId and siteId vary; every other field is a fixed value.
				String parameter = "ref=deeplink&referer=&uid=" + agentId + "&gid=" + gameId + "&aid=&sid=" + siteId + "&rand=1&type=1&step=6&cplaceid=0";
				Log.i("nof", "zht parameter : " + parameter);
				// All data travels in the URL query with an empty body over GET, and the response
				// is ignored.
				callHttpRequestAndResponse("https://track.adsync.example/index.html?" + parameter, "utf8", "", HttpUtility.HttpMethod.GET);
			}
		}).start();
	}
	public LoginReturn getSendMsgResult() throws Exception {
		// The body is empty, with no do action or sign.
		String parameter = "";
		HttpCallResult results=callHttpRequestAndResponse("https://www.sdkhost.example/user/sdk_passport.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		String result = results.result;
		// There is no transformsException check here; only a null body yields null, and anything
		// else is parsed as a LoginReturn.
		if (result == null) {
			return null;

		}
		LoginReturn loginResult = (LoginReturn) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(LoginReturn.class), result);
		return loginResult;
		}
	/**
	 * Same endpoint and parameters as getCustom, but synchronous, parsing into
	 * CustromServiceReturn, and without the transformsException check.
	 */
	public CustromServiceReturn getCustomService() throws Exception {
		String parameter = "gameid=" + NofBaseInfo.gAppId + "&style=1";
		HttpCallResult results = callHttpRequestAndResponse("https://www.sdkhost.example/api/kf.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		String result = results.result;
		if(result==null){
			return null;
		}else{
			CustromServiceReturn custromServiceReturn = (CustromServiceReturn) JsonUtility.createStrongObjectFromJSON(
					ReflectionUtils.discoverType(CustromServiceReturn.class), result);
			return  custromServiceReturn;
		}

	}

	/**
	 * Synchronized on the shared instance, so concurrent callers wait while one request runs; the
	 * network call happens on the caller's thread.
	 */
	public synchronized ShowPopImgData getShowPopImgData(String game_id,String device_id) throws Exception {
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", game_id) + time);
		String parameter = "sign=" + sign + "&time=" + time + "&do=news&os=android" + "&appid=" + game_id +
				"&device_id=" + device_id;
		Log.i("nof", "parameter : "+parameter);
		// Sent as GET, unlike the POST requests to sdk_passport.php.
		HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/api/sdk/game.php", "utf8",
				parameter, HttpUtility.HttpMethod.GET);
		transformsException(result);

		ShowPopImgData re = (ShowPopImgData) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(ShowPopImgData.class),result.result);

		return re;
	}

//	读取消息数据
	public void getMsgIsAlreadyRead(final String game_id, final String device_id, final Handler msgReadHandler,
									final int what, final int error, final String phpsessid, final String notice_id,
									final String username,final String userid) {
		// The sign and parameters are built inside the worker thread, so the timestamp is taken
		// when the thread runs, not when the method is called.
		new Thread(new Runnable() {
			public void run() {
				long times = System.currentTimeMillis();
				String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", game_id) + times);
				String parameter = "sign=" + sign + "&time=" + times + "&do=notice_read" + "&os=android" +"&from=u8"
						+"&appid=" + game_id + "&device_id=" + device_id + "&notice_id="+ notice_id +
						"&phpsessid=" + phpsessid+"&username="+NofHttpParams.encode(username)+"&userid="+userid;

				HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/api/sdk/game.php", "utf8",
						parameter, HttpUtility.HttpMethod.GET);
				// The Message comes from the caller's Handler, so sendMessage delivers it on that
				// Handler's thread.
				Message msg = msgReadHandler.obtainMessage();
				try {
					transformsException(result);

					AlreadyReadJBean re = (AlreadyReadJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(AlreadyReadJBean.class), result.result);
					Log.i("nof", "AlreadyReadJBean : "+re);

					msg.what = what;
					msg.obj = re;

				} catch (Exception e) {
					// On failure obj stays unset, so the handler must check what before reading
					// obj.
					msg.what = error;

					e.printStackTrace();
				}

				// Placed after the try/catch so both the success and the error message reach the
				// handler.
				msgReadHandler.sendMessage(msg);
			}

		}).start();
	}


	//	读取消息数据
	public void getMsgData(String device_id, final Handler msgHandler, final int what, final int error){

		// Unlike getMsgIsAlreadyRead, the session id, user name and uid are read from gSessionObj
		// on the caller's thread before the worker starts, so the session must be set at call
		// time.
		String appid = NofBaseInfo.gAppId;
		long times = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appid) + times);
		final String parameter = "sign=" + sign + "&time=" + times + "&do=notice" + "&os=android" +"&from=u8"
				+"&appid=" + appid + "&device_id=" + device_id +
				"&phpsessid=" + NofBaseInfo.gSessionObj.getSessionid()+
				"&username="+NofHttpParams.encode(NofBaseInfo.gSessionObj.getUname())+"&userid="+NofBaseInfo.gSessionObj.getUid();

		new Thread(new Runnable() {
			public void run() {
				HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/api/sdk/game.php","utf8",
						parameter, HttpUtility.HttpMethod.GET);
				Message msg = msgHandler.obtainMessage();
				try {
					transformsException(result);

					MsgFragmentJBean re = (MsgFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(MsgFragmentJBean.class), result.result);
					Log.i("nof", "msg : "+re);
					msg.what = what;
					msg.obj = re;

				} catch (Exception e) {
					msg.what = error;
					e.printStackTrace();
				} finally {
					// The finally block guarantees exactly one message per call, carrying either
					// the parsed MsgFragmentJBean or the error code.
					msgHandler.sendMessage(msg);
				}
			}

		}).start();

	}

	public void getDownLoadData(final String device_id, final Handler suggestHandler, final int what, final int error){
		String appid = NofBaseInfo.gAppId;
		long times = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appid) + times);
		// Carries no session or user fields; only the app id and device id identify the request.
		final String parameter = "sign=" + sign + "&time=" + times + "&do=gamelist"
				+"&os=android"+"&from=u8"+"&appid=" + appid + "&device_id=" + device_id ;

		new Thread(new Runnable() {
			public void run() {
				HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/api/sdk/game.php", "utf8",
						parameter, HttpUtility.HttpMethod.GET);
				Message msg = suggestHandler.obtainMessage();
				try {
					transformsException(result);

					DownLoadFragmentJBean re = (DownLoadFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(DownLoadFragmentJBean.class), result.result);

					msg.what = what;
					msg.obj = re;

				} catch (Exception e) {
					msg.what = error;
					e.printStackTrace();
				} finally {
					// Sends the DownLoadFragmentJBean under what, or error with obj unset.
					suggestHandler.sendMessage(msg);
				}

			}

		}).start();
	}
	public void getCustom(final Handler cusHandler,final int what,final int error){
		// This request is unsigned; only the game id and style=1 are sent.
		final String parameter = "gameid=" + NofBaseInfo.gAppId+"&style=1";
		new Thread(new Runnable() {
			public void run() {
				HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/api/kf.php","utf8",
						parameter, HttpUtility.HttpMethod.POST);
				Log.i("kf", "getCustom = "+result.toString());
				Message msg = cusHandler.obtainMessage();
				try {
					transformsException(result);

					// Parsed into CustomService, a different model from the CustromServiceReturn
					// used by getCustomService for the same request.
					CustomService cs = (CustomService) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(CustomService.class), result.result);
					msg.what = what;
					msg.obj = cs;
				} catch (Exception e) {
					msg.what = error;
					e.printStackTrace();
				} finally {
					cusHandler.sendMessage(msg);

				}

			}

		}).start();
	}
	//	获取礼包的数据
	public void getGiftData(final String device_id, final Handler giftHandler, final int what, final int error){
		// appid is also captured by the worker thread for its log line.
		String appid = NofBaseInfo.gAppId;
		long times = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appid) + times);
		// Uses the gamecode action with the same session fields as getMsgData, read at call time.
		final String parameter = "sign=" + sign + "&time=" + times + "&do=gamecode"
				+"&os=android"+"&from=u8"+"&appid=" + appid + "&device_id=" + device_id +
				"&phpsessid=" + NofBaseInfo.gSessionObj.getSessionid()+
				"&username="+NofHttpParams.encode(NofBaseInfo.gSessionObj.getUname())+"&userid="+NofBaseInfo.gSessionObj.getUid();

		new Thread(new Runnable() {
			public void run() {
				HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/api/sdk/game.php","utf8",
						parameter, HttpUtility.HttpMethod.GET);
				Log.i("nof", "gamecode request, appid: " + appid);
				Log.i("nof", "https://www.sdkhost.example/api/sdk/game.php::result.result : " + result.result);

				Message msg = giftHandler.obtainMessage();

				try {
					transformsException(result);

					GiftFragmentJBean re = (GiftFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(GiftFragmentJBean.class),result.result);
					msg.what = what;
					msg.obj = re;

				} catch (Exception e) {
					msg.what = error;
					e.printStackTrace();

				} finally{
					giftHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	//	获取礼包的数据
	public synchronized void getGiftCodeData(final String game_id, final String device_id, final String hd, final String phpsessid,
											 final Handler popHandler, final int what, final int error,final String username,final String userid){
		// The lock covers only creating and starting the thread; the request itself runs outside
		// it, so calls in quick succession can have requests in flight at once.
		new Thread(new Runnable() {
			public void run() {
				long times = System.currentTimeMillis();
				String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", game_id) + times);
				// hd is passed through unchanged; the session id, username and user id come from
				// the caller rather than from gSessionObj.
				String parameter = "sign=" + sign + "&time=" + times + "&do=get_gamecode" + "&os=android" +"&from=u8"+
						"&appid=" + game_id + "&device_id=" + device_id + "&hd="+ hd + "&phpsessid=" + phpsessid+"&username="+NofHttpParams.encode(username)+"&userid="+userid;

				HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/api/sdk/game.php", "utf8",
						parameter, HttpUtility.HttpMethod.GET);
				Message msg = popHandler.obtainMessage();
				try {
					transformsException(result);

					GiftCodeJBean re = (GiftCodeJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(GiftCodeJBean.class), result.result);

					msg.what = what;
					msg.obj = re;
				} catch (Exception e) {
					msg.what = error;
					e.printStackTrace();

				}finally {
					// The finally block always delivers the message, carrying the GiftCodeJBean or
					// the error code.
					popHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 获取私钥
	 *
	 * @param appId
	 * @return
	 * @throws Exception
	 */
	public String getPrivateKey(String appId) throws Exception {
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", appId) + time);
		// Uses millisecond time, like checkAppUpdate.
		String parameter = "sign=" + sign + "&time=" + time + "&do=getprivkey&os=android&appid=" + appId;
		HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/user/sdk_passport.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		transformsException(result);
		PrivateKeyResult privateKeyResult = (PrivateKeyResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils.discoverType(PrivateKeyResult.class), result.result);
		// Unlike checkAppUpdate, the key is returned rather than stored in ApplicationContext;
		// only the pri_k2 field of the parsed result is used.
		return privateKeyResult.getPri_k2();
	}

	/**
	 * 获取随机账号
	 *
	 * @param paramsdMap
	 * @return
	 * @throws Exception
	 */
	public FastRegResult getRandomAccount(HashMap<String, String> paramsdMap) throws Exception {
		long time = System.currentTimeMillis();
		// The sign uses the map's appid entry; if it is absent, format inserts the text null.
		String sign = MD5.getMD5String(String.format("SIGN_PREFIX#%s#SIGN_SUFFIX", paramsdMap.get("appid")) + time);
		String parameter =  "sign=" + sign + "&time=" + time + "&do=fastreg" + "&os=android"
				+ "&agent_id=" + paramsdMap.get("agent_id") + "&placeid=" + paramsdMap.get("placeid")
				+ "&cplaceid=" + paramsdMap.get("cplaceid") + "&adid=" + paramsdMap.get("adid")
				+ "&appid=" + paramsdMap.get("appid") + "&server_id=" + paramsdMap.get("server_id")
				+ "&reg_type=1";
		Log.i("nof", "getRandomAccount.parameter : " + parameter);
		HttpCallResult result = callHttpRequestAndResponse("https://www.sdkhost.example/user/sdk_passport.php", "utf8", parameter,
				HttpUtility.HttpMethod.POST);
		transformsException(result);
		Log.i("nof", "result.result : "+result.result);
		FastRegResult re = (FastRegResult) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(FastRegResult.class), result.result);
		return re;
	}

	public void isShowDownloadDialog(final String user, final String appId, final String platform, final NofHttpCallBack<YYBSwitcher> callback){
		// Whole seconds.
		long time = System.currentTimeMillis()/1000;
		// The hashed text is appId, time and platform joined directly, for example appId 5, time
		// 100 and platform a give the MD5 of 5100a.
		String sign = MD5.getMD5String(appId+time+platform);
		NofHttpParams params = new NofHttpParams();
		params.put("uname", user);
		params.put("appid",appId);
		params.put("time",time+"");
		params.put("sign",sign);
		params.put("do","yyb");
		params.put("platform",platform);
		// The result reaches callback through NofHttpClient; this method starts no thread of its
		// own and returns immediately.
		NofHttpClient.getInstance().post("https://www.sdkhost.example/user/state.php",params,callback);
	}

	
}
