/*
 * Shows an untitled notice that Back and outside taps cannot cancel; its sure button dismisses the
 * dialog and then ends the whole process with System.exit(0). The dialog width follows the screen
 * orientation.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.teldetro.gamesdk.utils.NofUtils;

public class NofGameDurationDialog extends Dialog {

    public NofGameDurationDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContentView(inflater.inflate(NofUtils.addRInfo("layout", "jyw_game_duration_dialog"), null));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();//得到宽高
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        //手机横屏 与 手机竖屏 所设置的 宽/高
        if (displayWidth > displayHeight) {
            p.width = (int) (displayWidth * 0.5);
        } else {
            p.width = (int) (displayWidth * 0.8);
        }
        getWindow().setGravity(Gravity.CENTER);
        // The attributes must be written back, or the changed width would not take effect.
        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        findViewById(NofUtils.addRInfo("id", "jyw_sure_button")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NofGameDurationDialog.this.dismiss();
                        System.exit(0);
                    }
                }
        );
    }
}
