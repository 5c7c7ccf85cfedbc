/*
 * Sends a login-time real-name verification request on a background thread. On success it marks
 * the session and token as verified, closes the verification dialog and resumes login through
 * onLoginResult. Subclasses supply setChanging and onLoginResult, while the name, number, token,
 * activity and dialog are fixed when the task is built.
 */
package com.teldetro.game.sdk.connect;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.personcenter.fragment.NofPersonCenterFrgmentHomePage;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

import org.json.JSONObject;

/**
 * 登录时的实名认证请求，认证成功后继续登录流程
 */
abstract class NofFcmTempTask extends AsyncTask<Void, String, String> {
    final String name;
    final String number;
    final NofUToken authResult;
    final Activity activity;
    final Dialog fcmDialog;

    NofFcmTempTask(String name, String number, NofUToken authResult, Activity activity, Dialog fcmDialog) {
        this.name = name;
        this.number = number;
        this.authResult = authResult;
        this.activity = activity;
        this.fcmDialog = fcmDialog;
    }

    /**
     * 设置实名认证是否进行中
     */
    abstract void setChanging(boolean changing);

    /**
     * 实名认证成功后继续登录
     */
    abstract void onLoginResult(NofUToken authResult, Activity activity);

    @Override
    protected String doInBackground(Void... params) {
        // Sends the token's username so the verification is tied to the account being logged in.
        return SystemService.getInstance().fcmTemp(
                NofBaseInfo.gAppId,
                name,
                number,
                authResult.getUsername());
    }

    @Override
    protected void onPostExecute(String result) {
        // Cleared before parsing, so a failed or malformed response still lets a new task start.
        setChanging(false);
        try {
            JSONObject obj = new JSONObject(result);
            int ret = obj.getInt("ret");
            // ret 1 needs gSessionObj to be set, and it continues the login. ret -100 only shows
            // the server message and keeps the dialog open. Other values do nothing, and a parse
            // failure, including a null response, shows a network toast.
            if (ret == 1) {
                ToastUtils.toastShow(NofBaseInfo.gContext, obj.optString("msg"));
                fcmDialog.dismiss();
                NofBaseInfo.gSessionObj.setFcm("1");
                authResult.setFcm("1");
                NofChangeCenterView.back(NofBaseInfo.gContext);
                NofPersonCenterFrgmentHomePage.getInstance().setFcmStuta();
                onLoginResult(authResult, activity);
            } else if (ret == -100) {
                Toast.makeText(NofBaseInfo.gContext, obj.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastShow(NofBaseInfo.gContext, "网络异常，请检查网络后重试！");
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        Log.i("oncancelled", "onCancelled");

        super.onCancelled();
    }

}
