/*
 * Builds a title-less dialog whose only content is a WebView filled from a string resource rather
 * than from a URL. Touching outside the dialog closes it.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.webkit.WebView;

import com.teldetro.gamesdk.utils.NofUtils;

/**
 * Shows the user agreement and privacy policy (string jyw_user_agreement, HTML) in a WebView.
 */
public class NofWebDialog extends Dialog {

    public NofWebDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(context);
        // A null base URL gives relative links in the HTML nothing to resolve against. The text is
        // read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null,
                context.getString(NofUtils.addRInfo("string", "jyw_user_agreement")),
                "text/html", "utf-8", null);
        setContentView(webView);
        setCanceledOnTouchOutside(true);
    }
}
