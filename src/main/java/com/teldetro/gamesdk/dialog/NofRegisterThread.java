/*
 * Drives account registration from two input fields: toRegister checks the field lengths, shows a
 * progress dialog and runs the server registration on an AsyncTask, then onPostExecute maps the
 * integer result code to toasts, analytics events and a message to the global register listener.
 * getRandomAccount fetches a generated account in the background, fills the fields and notifies
 * the supplied Handler. A static isRegistering flag, shared by all instances, blocks repeat
 * submissions; it is set before the task starts and cleared in every failure branch.
 * NofControlCenter's continue flag decides whether a success goes on to login or only resets the
 * flag.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.teldetro.game.sdk.plugin.TanwanAnalytics;
import com.teldetro.gamesdk.NofCallBackListener;
import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.NofLoginControl;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.custom.CustProgressDialog;
import com.teldetro.gamesdk.log.Log;
import com.teldetro.gamesdk.net.model.FastRegResult;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.utils.NofScreenShortUtils;
import com.teldetro.gamesdk.utils.NofTimer;
import com.teldetro.gamesdk.utils.NofUtils;

import java.io.IOException;

public class NofRegisterThread {

	private Context mContext;
	private EditText mAccount;
	private EditText mPassword;
	private Dialog mProgressdialog = null;
	private AsyncTask<Void, Integer, Integer> mRegisterAsyncTask = null;
	/**
	 * Static, so one pending registration blocks submissions from every instance; setIsRegistering
	 * lets other code reset it.
	 */
	private static boolean isRegistering = false;
	/**
	 * Set in the success branch according to whether the screenshot copy threw.
	 */
	private boolean mIsScreenShort;
	/**
	 * Holds the last generated account whose user name was non-empty.
	 */
	private FastRegResult fastResult;
	/**
	 * Receives codes from getRandomAccount: -10000 when the fetch returns null, 10031 after the
	 * fields are filled.
	 */
	private Handler mHander;

	public NofRegisterThread(Context context, EditText account,
			EditText password, Handler hander) {
		mContext = context;
		mAccount = account;
		mPassword = password;
		mHander = hander;
	}

	public static void setIsRegistering(boolean registering) {
		isRegistering = registering;
	}

	/**
	 * Checks run in order: an account under 4 characters, then a password under 6, then an
	 * in-flight registration, which returns silently. The first match stops the call, so account
	 * "abc" with an empty password shows only the account toast.
	 */
	public void toRegister() {
		if (mAccount.getText().toString().length() < 4) {
			Toast.makeText(mContext,
					NofUtils.addRInfo("string", "jyw_tanwanAcount_check"), Toast.LENGTH_SHORT)
					.show();
		} else if (mPassword.getText().toString().length() < 6) {
			Toast.makeText(mContext,
					NofUtils.addRInfo("string", "jyw_password_null"), Toast.LENGTH_SHORT).show();
		} else if (isRegistering) {
		} else {
			isRegistering = true;

			// Set to true before each attempt, so the success branch goes on to login unless
			// something clears the flag while the task runs.
			NofControlCenter.getInstance().setContinue(true);

			mProgressdialog = new CustProgressDialog(mContext,
					NofUtils.addRInfo("style", "jyw_LoginDialog"),
					mContext.getString(NofUtils
							.addRInfo("string", "jyw_is_registering")));
			mProgressdialog.show();

			// doInBackground runs off the main thread and onPostExecute runs on it, so all toasts
			// and dialogs are created in onPostExecute.
			mRegisterAsyncTask = new AsyncTask<Void, Integer, Integer>() {

				@Override
				protected Integer doInBackground(Void... params) {

					// The EditText contents are read when the task runs, not when toRegister was
					// called.
					return NofLoginControl.getInstance()
							.startRegister(mContext,
									mAccount.getText().toString(),
									mPassword.getText().toString());
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Dismissed before the switch so that every outcome removes the progress
					// dialog.
					CommonFunctionUtils.cancelDialog(mProgressdialog);

					switch (result) {
					// -92 is the only code handled as success, and the same value is reported as
					// success to registerEvent after the switch.
					case -92:
						// mContext must be an Activity here, or the cast throws.
						try {
							NofScreenShortUtils
									.copytocustompicturelib((Activity) mContext);
							mIsScreenShort = true;
						} catch (IOException e) {
							e.printStackTrace();
							mIsScreenShort = false;
						}
						if (mIsScreenShort) {
							ToastUtils.toastShowInLoginDialog(mContext,
									"账号密码已经截图保存到手机相册");
							// Shows the same toast again after 3000 ms through NofTimer.
							NofTimer.setTimer((Activity) mContext, 3000,
									new NofTimer.Timerfinish() {
										@Override
										public void onfinish() {
											ToastUtils.toastShowInLoginDialog(
													mContext,
													"账号密码已经截图保存到手机相册");
										}
									});
						}

						Toast.makeText(
								mContext,
								NofUtils.addRInfo("string",
										"jyw_register_success"), Toast.LENGTH_SHORT).show();

						// When continuing, a new logging-in dialog is handed to NofControlCenter
						// and registerSuccess logs in with the entered credentials; otherwise the
						// flag is only restored to true for the next attempt.
						if (NofControlCenter.getInstance().isContinue()) {
							mProgressdialog = new CustProgressDialog(
									mContext,
									NofUtils.addRInfo("style",
											"jyw_LoginDialog"),
									mContext.getString(NofUtils.addRInfo(
											"string", "jyw_is_logining")));
							NofControlCenter.getInstance().setmDialog(
									mProgressdialog);

							NofControlCenter.getInstance().registerSuccess(
									mContext, mAccount.getText().toString(),
									mPassword.getText().toString(), true);
						} else {
							NofControlCenter.getInstance().setContinue(true);
						}
						// 0 reports success to the register listener; every failure branch sends
						// -260 instead.
						callRegisterListener(0);
						break;

					case -93:
						isRegistering = false;
						Toast.makeText(
								mContext,
								NofUtils.addRInfo("string", "jyw_unknown_error"),
								Toast.LENGTH_SHORT).show();
						callRegisterListener(-260);
		
						TanwanAnalytics.getInstance().onEvent(
								NofBaseInfo.gContext,
								"jyw_register_error_unknown");
						break;

					// 传入的格式错误
					case -94:
						isRegistering = false;
						Toast.makeText(
								mContext,
								NofUtils.addRInfo("string",
										"jyw_input_form_error"), Toast.LENGTH_SHORT).show();
						callRegisterListener(-260);
		
						TanwanAnalytics.getInstance().onEvent(
								NofBaseInfo.gContext,
								"jyw_register_error_format");
						break;

					// 要注册的账号已经存在
					case -95:
						isRegistering = false;
						Toast.makeText(
								mContext,
								NofUtils.addRInfo("string",
										"jyw_register_already_exist"), Toast.LENGTH_SHORT)
								.show();
						callRegisterListener(-260);
				
						TanwanAnalytics.getInstance().onEvent(
								NofBaseInfo.gContext,
								"jyw_register_already_exist");
						break;

					// 网络错误
					case -99:
						isRegistering = false;
						Toast.makeText(
								mContext,
								NofUtils.addRInfo("string", "jyw_network_error"),
								Toast.LENGTH_SHORT).show();
						callRegisterListener(-260);
				
						TanwanAnalytics.getInstance().onEvent(
								NofBaseInfo.gContext,
								"jyw_net_return_net_error");
						break;

					// This branch shows the resolved string through ToastUtils rather than Toast
					// with a resource id.
					case -100:
						isRegistering = false;
						ToastUtils.toastShow(
								mContext,
								mContext.getString(NofUtils.addRInfo("string",
										"jyw_drvice_forbidden")));
						callRegisterListener(-260);
				
						TanwanAnalytics.getInstance().onEvent(
								NofBaseInfo.gContext,
								"jyw_register_device_forbidden");
						break;

					// Any unlisted code shows no toast but still reports -260 and an analytics
					// event.
					default:
						isRegistering = false;
						callRegisterListener(-260);
				
						TanwanAnalytics.getInstance().onEvent(
								NofBaseInfo.gContext,
								"jyw_register_error_default");
						break;
					}
					super.onPostExecute(result);
			
		// Runs after every branch and logs an account registration whose success flag is true only
		// for -92.
		TanwanAnalytics.getInstance().registerEvent(NofBaseInfo.gContext,
					"account", -92 == result);

				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
				}
			};

			mRegisterAsyncTask.execute();
		}
	}

	/**
	 * Sends to a static listener on NofCallBackListener; when none is set, the code is dropped.
	 */
	private void callRegisterListener(int resultCode) {
		if (NofCallBackListener.mRegisterListener != null) {
			NofCallBackListener.mRegisterListener.sendEmptyMessage(resultCode);
		}
	}

	/**
	 * Unlike toRegister, this has no isRegistering guard and no progress dialog.
	 */
	public void getRandomAccount() {

		AsyncTask<Void, Integer, FastRegResult> mTask = new AsyncTask<Void, Integer, FastRegResult>() {

			@Override
			protected FastRegResult doInBackground(Void... params) {

				return NofLoginControl.getInstance()
						.getRandomAccount(mContext);
			}

			@Override
			protected void onPostExecute(FastRegResult result) {

				// A null result counts as a failed fetch: a toast is shown and the handler gets
				// -10000.
				if (result == null) {
					Toast.makeText(mContext, "网络异常，请检查后重试！", Toast.LENGTH_SHORT).show();
					mHander.sendEmptyMessage(-10000);
				} else {
					Log.i("nof", "result: " + result.getUname());
					// A result with an empty user name fills nothing and sends no handler message.
					if (result != null && !TextUtils.isEmpty(result.getUname())) {
						fastResult = result;

						if (mAccount != null)
							mAccount.setText(result.getUname());
						if (mPassword != null)
							mPassword.setText(result.getPwd());
						mHander.sendEmptyMessage(10031);

						if (fastResult != null && fastResult.getUname() != null) // 新帐号注册成功
																					// 可直接登录
						{
							// When continuing, a logging-in dialog is only created and stored in
							// NofControlCenter; no login call is made here.
							if (NofControlCenter.getInstance().isContinue()) {
								mProgressdialog = new CustProgressDialog(
										mContext,
										NofUtils.addRInfo("style", "jyw_LoginDialog"),
										mContext.getString(NofUtils
												.addRInfo("string",
														"jyw_is_logining")));
								
								NofControlCenter.getInstance().setmDialog(
										mProgressdialog);
								
							} else {
								NofControlCenter.getInstance().setContinue(true);
							}
						} else {
							Toast.makeText(mContext, "请输入账号和密码", Toast.LENGTH_SHORT).show();
						}
					}
					super.onPostExecute(result);
				}
			}
		};
		mTask.execute();
	}
}
