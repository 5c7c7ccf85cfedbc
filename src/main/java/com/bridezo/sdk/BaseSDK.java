package com.bridezo.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofSDKParams;

public abstract class BaseSDK {
	
	public enum SDKState{
		StateDefault,
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined
	}

	private ProgressDialog loadingActivity = null;

	protected SDKState state = SDKState.StateDefault;
	
	protected abstract void getParams(NofSDKParams params);
	
	protected abstract void init();
	
	protected abstract void login();

	protected abstract void logout();

	protected abstract void pay(NofPayParams params);

	public abstract void exit();
	
	private void parseSDKParams(NofSDKParams params){
		Log.i("", "f get params");
		BaseSDK.this.getParams(params);
	}
	
	public void initSDK(NofSDKParams params){
		BaseSDK.this.parseSDKParams(params);
		Log.i("", "f init sdk");
		BaseSDK.this.init();
	}
	
	public void loginSDK(){
		Log.i("", "f login sdk");
		BaseSDK.this.login();
	}

	public void logoutSDK(){
		Log.i("", "f logout sdk");
		BaseSDK.this.logout();
	}
	
	public void paySDK(NofPayParams params){
		Log.i("", "f pay sdk");
		BaseSDK.this.pay(params);
	}
	
	public void showProgressDialog(Activity context,String text)
	{
		if(loadingActivity == null)
		{
			loadingActivity = new ProgressDialog(context);
			loadingActivity.setIndeterminate(true);
			loadingActivity.setCancelable(false);
			loadingActivity.setCanceledOnTouchOutside(false);
			loadingActivity.setMessage(text);
			loadingActivity.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
		
				@Override
				public void onCancel(DialogInterface arg0) 
				{
				
				}
			});
			loadingActivity.show();
		}
	}
	
	public void hideProgressDialog(Activity context)
	{
		if(loadingActivity!=null)
		{
			loadingActivity.dismiss();
			loadingActivity = null;
		}
	}

    private boolean isInited()
    {
    	return (state.ordinal() >= SDKState.StateInited.ordinal()) ;
    }
    
    public boolean isLogined()
    {
    	return (state.ordinal() >= SDKState.StateLogined.ordinal()) ;
    }
}
