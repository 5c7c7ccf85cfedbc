/*
 * Shows toasts with null text turned into an empty string: a short one at the default place, or a
 * long one pinned to the top centre for the login dialog.
 */
package com.teldetro.gamesdk.statistics.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void toastShow(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A longer toast near the top, above the login dialog.
     */
    public static void toastShowInLoginDialog(Context context, String text) {
        Toast toast = Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_LONG);
        // The y offset of 120 is in pixels, so the physical distance from the top varies with
        // screen density.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120);
        toast.show();
    }
}
