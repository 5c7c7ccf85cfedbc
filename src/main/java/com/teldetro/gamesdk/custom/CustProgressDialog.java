/*
 * Builds a loading dialog in code, with no layout file: a spinner beside a white message on a dark
 * translucent panel. Back presses and outside touches do not close it, so the caller must dismiss
 * it.
 */
package com.teldetro.gamesdk.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinner and a message. It cannot be cancelled by the user.
 */
public class CustProgressDialog extends Dialog {

    public CustProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        // 16 dp in pixels; for example, density 2.0 gives 32 px, and the int cast drops any
        // fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(pad, pad, pad, pad);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // ARGB value whose alpha, 0xCC (204 of 255), makes the black about 80% opaque.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
