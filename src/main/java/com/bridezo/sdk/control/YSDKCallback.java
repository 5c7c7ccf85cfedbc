/*
 * Turns YSDKApi user, wake-up, payment and crash callbacks into NofSDK results. Login flag 0 hands
 * off to YSDK.letUserLogin; other flags log out and restart login through NofPlatform.nofLogin. A
 * wake-up conflict shows a dialog that calls YSDKApi.switchUser, and payment success calls
 * YSDK.chargeWhenPaySuccess, which needs the order cached by YSDK.pay. It shares state with YSDK
 * only through the static isFirst flag and the YSDK singleton.
 */
package com.bridezo.sdk.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.gamesdk.NofPlatform;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements UserListener,BuglyListener,PayListener {

	public YSDKCallback()
	{
		Log.i("nof", "YSDKCallback");	
	}
	
	
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
    	// Since isFirst is static and set only once, only the first login callback in the process
    	// is skipped.
    	if(YSDK.isFirst) { //忽略首次回调
    		YSDK.isFirst = false;
    		return;
    	}
    	
        if( ret == null) {
        	Log.e("nof", "ysdk login: ret is null");	
        	return;
        }
        Log.e("nof", "login notify:"+ ret.flag);
        
        // Flag 0 returns early. Listed codes show a toast for 2000 or 1004, report code 5 and
        // relaunch login, then break to the tail. Every other non-zero flag goes to the tail
        // directly, so the tail runs for all non-zero flags.
        switch (ret.flag ) {
            case 0:
            	Log.e("nof", "ret.pf_key : " + ret.pf_key);
            	Log.e("nof", "OnLoginNotify()");
            	YSDK.getInstance().letUserLogin();
                return;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 3100:
            case 3101:
	            Log.e("nof", "登录失败ret;;;;;flag==" + ret.flag);
	            if(2000 == ret.flag) {
	            	Toast.makeText(NofSDK.getInstance().getContext(), "尚未安装微信", Toast.LENGTH_LONG).show();
	    		}
	    		if(1004 == ret.flag) {
	    			 Toast.makeText(NofSDK.getInstance().getContext(), "尚未安装QQ", Toast.LENGTH_LONG).show();
	    		}
	            NofSDK.getInstance().onResult(5,ret.flag+";"+ret.msg);
	    		NofPlatform.getInstance().nofLogin(NofSDK.getInstance().getContext());
	            break;
            default:
                break;
        }
        // 登录未成功：登出并重新拉起登录
        YSDKApi.logout();
        NofSDK.getInstance().onResult(5, ret.flag+";"+ret.msg);
        NofPlatform.getInstance().nofLogin(NofSDK.getInstance().getContext());
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
    	
    	Log.i("nof", "OnWakeupNotify ret = "+ret.flag);
    	
    	 //如果返回一个异账号的的错误码，请让用户选择一个异账号；其它错误码可以按之前的方式处理；
        switch (ret.flag) {
        case 0:
        case 3302:
            break;

        case 3303:	//	需要选择账号登陆
        	this.showDiffLogin();
            break;

        case 3301:
        	NofSDK.getInstance().onLogout();
            break;

        default:
			NofSDK.getInstance().onLogout();
            break;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
    	
    }
    
    /**
     * The positive button keeps the local account with switchUser(false) and the neutral one takes
     * the incoming account with switchUser(true); if either call returns false, the user is logged
     * out.
     */
    public void showDiffLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NofSDK.getInstance().getContext());
        builder.setTitle("异账号提示");
        
        builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(NofSDK.getInstance().getContext(), "选择使用本地账号", Toast.LENGTH_LONG).show();
                if(!YSDKApi.switchUser(false)) {
                	NofSDK.getInstance().onLogout();
                }
            }
        });
        builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(NofSDK.getInstance().getContext(), "选择使用拉起账号", Toast.LENGTH_LONG).show();
                if(!YSDKApi.switchUser(true)) {
                	NofSDK.getInstance().onLogout();
                }
            }
        });
        builder.show();
	}

	@Override
	public void OnPayNotify(PayRet ret) {
		// 监听支付结果回调
		if( ret == null) {
        	Log.e("nof", "ysdk pay: ret is null");	
        	return;
        }
		Log.i("nof", "ret.payState = "+ret.payState);
		
        //支付结果
        if( ret.ret == 0) {
            // With ret 0, payState 0 starts the charge, 2 reports code 11, and any other state is
            // ignored.
            switch (ret.payState) {
	
	            // 支付成功
	            case 0:
	                Log.e("NofSDK","pay success. now to req charge to u8server");
	                YSDK.getInstance().chargeWhenPaySuccess();
	                break;
	
	            //支付失败
	            case 2:
	                NofSDK.getInstance().onResult(11, "pay failed:"+ret.msg);
	                break;

	            default:
	                break;
            }
        } else {
            // With a non-zero ret, flag 4001 is ignored, 4002 reports code 11, 3100 logs out, and
            // any other flag reports code 11.
            if ( 4001 == ret.flag) {
            	// 不处理
            } else if ( 4002 == ret.flag ) {
            	NofSDK.getInstance().onResult(11,"支付失败，参数错误"+ret.toString());
            } else if( 3100 == ret.flag ) {
                NofSDK.getInstance().onLogout();
            } else {
            	NofSDK.getInstance().onResult(11,"支付异常"+ret.toString());
            }
        }     
	}
	@Override
	public byte[] OnCrashExtDataNotify() {
		return null;
	}
    @Override
    public String OnCrashExtMessageNotify() {
    	return null;
    }
    
}
