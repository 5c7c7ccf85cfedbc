/*
 * Builds an AlertDialog whose message can be copied to the clipboard. The title and text come from
 * the arguments when newInstance set them, and from the WeChat string resources when there are no
 * arguments. The copy button puts the shown text on the clipboard and confirms with a toast. The
 * close button only dismisses.
 */
package com.teldetro.gamesdk.fragmentdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.teldetro.gamesdk.utils.NofUtils;

/**
 * Shows the customer-service WeChat account (string jyw_wechat_num), or the title and text given
 * by newInstance (a gift code), with a copy action.
 */
public class NofWechatDiglogFragment extends DialogFragment {

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. Created
     * this way with no arguments, the dialog shows the WeChat resources.
     */
    public NofWechatDiglogFragment() {
    }

    public static NofWechatDiglogFragment newInstance(int title, String text) {
        NofWechatDiglogFragment fragment = new NofWechatDiglogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Chosen once and captured as final, so the copy button copies exactly the text the dialog
        // shows.
        final String wechat = args != null ? args.getString("text")
                : getActivity().getString(NofUtils.addRInfo("string", "jyw_wechat_num"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(args != null ? args.getInt("title") : NofUtils.addRInfo("string", "jyw_center_wechat_title"))
                .setMessage(wechat)
                .setPositiveButton(NofUtils.addRInfo("string", "jyw_center_copy"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the Activity's clipboard service; the label "wechat" is used for
                        // every copied text, gift codes included.
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("wechat", wechat));
                        Toast.makeText(getActivity(), NofUtils.addRInfo("string", "jyw_center_copied"), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(NofUtils.addRInfo("string", "jyw_center_close"), null)
                .create();
    }
}
