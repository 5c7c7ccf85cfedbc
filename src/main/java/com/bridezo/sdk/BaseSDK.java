/*
 * Gives platform adapters a shared entry point. Each public `*SDK` method logs and then calls the
 * matching abstract hook, and `initSDK` passes the parameters to `getParams` before calling
 * `init`. It also owns at most one loading dialog and a `state` field that subclasses update.
 * `isInited` and `isLogined` compare that state by enum order.
 */
package com.bridezo.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofSDKParams;

public abstract class BaseSDK {
	
	/**
	 * The order of the constants matters, because the checks below compare `ordinal()`; inserting
	 * a constant between them changes which states count as inited or logged in.
	 */
	public enum SDKState{
		StateDefault,
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined
	}

	private ProgressDialog loadingDialog = null;

	protected SDKState state = SDKState.StateDefault;
	
	protected abstract void getParams(NofSDKParams params);
	
	protected abstract void init();
	
	protected abstract void login();

	protected abstract void logout();

	protected abstract void pay(NofPayParams params);

	public abstract void exit();
	
	private void parseSDKParams(NofSDKParams params){
		Log.i("", "f get params");
		getParams(params);
	}
	
	public void initSDK(NofSDKParams params){
		parseSDKParams(params);
		Log.i("", "f init sdk");
		init();
	}
	
	public void loginSDK(){
		Log.i("", "f login sdk");
		login();
	}

	public void logoutSDK(){
		Log.i("", "f logout sdk");
		logout();
	}
	
	public void paySDK(NofPayParams params){
		Log.i("", "f pay sdk");
		pay(params);
	}
	
	public void showProgressDialog(Activity context,String text)
	{
		// While a dialog is shown, further calls are ignored, including a new `text`.
		if(loadingDialog == null)
		{
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(text);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
		
				@Override
				public void onCancel(DialogInterface dialog) 
				{
				
				}
			});
			loadingDialog.show();
		}
	}
	
	public void hideProgressDialog(Activity context)
	{
		if(loadingDialog!=null)
		{
			loadingDialog.dismiss();
			// Cleared so that the next `showProgressDialog` builds a new dialog.
			loadingDialog = null;
		}
	}

    private boolean isInited()
    {
    	// True for `StateInited`, `StateLogin` and `StateLogined`.
    	return (state.ordinal() >= SDKState.StateInited.ordinal()) ;
    }
    
    public boolean isLogined()
    {
    	return (state.ordinal() >= SDKState.StateLogined.ordinal()) ;
    }
}
