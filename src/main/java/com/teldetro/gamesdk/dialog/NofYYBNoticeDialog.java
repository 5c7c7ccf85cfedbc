/*
 * Non-cancelable notice dialog that shows HTML content with two buttons: one dismisses it, the
 * other starts a download from the given url through UpdateManager and then dismisses. While a
 * shared-preference flag is unset, each show waits 500 ms on a background thread and then posts to
 * a Handler, which copies a screenshot to the picture library, toasts the result and sets the flag
 * so later shows skip the step. mContext must be an Activity for both the download and the
 * screenshot.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.utils.NofScreenShortUtils;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.utils.UpdateManager;

import java.io.IOException;

public class NofYYBNoticeDialog extends Dialog {

    /**
     * The what value the handler recognises; other values are ignored.
     */
    private static final int SCREENSHOT = 1;
    private Context mContext;
    private String url;
    private String content;

    public NofYYBNoticeDialog(Context context, String content, String url) {
        super(context);
        mContext = context;
        this.url = url;
        this.content = content;
        init(context);
    }

    private void init(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                NofUtils.addRInfo("layout", "jyw_yyb_notice_dialog"), null);

        setContentView(layout);

        TextView tv = (TextView)findViewById(NofUtils.addRInfo("id", "jyw_download_dialog_content"));
        // content is parsed as HTML, so tags in it are rendered rather than shown.
        tv.setText(Html.fromHtml(content));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed 320x300 dp window, converted to pixels for the current density.
        params.width = dp2px(context, 320);
        params.height = dp2px(context, 300);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back and outside taps do not close it; within this class only the two buttons call
        // dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViewById(NofUtils.addRInfo("id", "jyw_do_not_update")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        findViewById(NofUtils.addRInfo("id", "jyw_jump_to_download")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.toastShow(context, "正在下载更新包...");
                        // A new UpdateManager is built on each click with the url and the context
                        // cast to Activity; the cast throws for a non-Activity context.
                        new UpdateManager.Builder()
                                .setUpdateUrl(url)
                                .setWeakActivity((Activity) context)
                                .build()
                                .download();
                        dismiss();
                    }
                });
    }

    @Override
    public void show() {
        super.show();
        // The flag is read on every show; it is written only by the handler once the screenshot
        // step finishes.
        if (!NofUtils.getStringKeyForBoolValue(mContext, "JYW_YYB_SCREENSHOTS")) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 500 ms after show before asking the handler for the screenshot.
                        Thread.sleep(500);
                        Message message = new Message();
                        message.what = SCREENSHOT;
                        // Posting through the Handler runs the capture on the looper the Handler
                        // was bound to rather than on this thread.
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private int dp2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 320 dp at density 2.0 gives 640.5, cast to 640.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCREENSHOT:
                    try {
                        Log.i("nof", "save account to album");
                        NofScreenShortUtils.copytocustompicturelib((Activity) mContext);
                        ToastUtils.toastShowInLoginDialog(mContext, "账号密码已经截图保存到手机相册");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.toastShowInLoginDialog(mContext, "请手动截屏保存账号密码");
                    }

                    // Set after both success and failure, so a failed capture is not tried again
                    // on later shows.
                    NofUtils.setSharePreferences(mContext, "JYW_YYB_SCREENSHOTS", true);
                    break;

                default:
                    break;
            }
        }
    };
}
