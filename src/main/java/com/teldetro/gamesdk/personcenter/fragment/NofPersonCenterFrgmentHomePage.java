/*
 * Builds the person-center home page: it shows the logged-in account and its real-name state,
 * lists the player's messages, and opens the customer-service page. onCreateView binds the views,
 * fills them from NofBaseInfo and requests the message list; mHandler receives each SystemService
 * reply on the main thread. Pages opened from here replace this fragment in its container and are
 * added to the PAGES back stack. A single shared instance is used, so its view fields always
 * belong to the most recent view.
 */
package com.teldetro.gamesdk.personcenter.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetro.gamesdk.net.model.CustomService;
import com.teldetro.gamesdk.net.model.MsgFragmentJBean;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

/**
 * Home page of the person center: account, real-name state, the player's messages (a tap opens
 * NofMsgFragmentDetail) and the customer-service page (NofPersonCenterFragmentCustomService).
 */
public class NofPersonCenterFrgmentHomePage extends Fragment implements View.OnClickListener {

    /**
     * Held statically and returned by getInstance, so every caller works with the same fragment
     * object.
     */
    private static NofPersonCenterFrgmentHomePage mInstance;
    private TextView mAccount, mFcm;
    private View mClose, mService;
    private LinearLayout mMsgList;

    /**
     * The main looper lets replies update views directly; isAdded() drops replies that come back
     * while the page is detached.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 10006 (a message marked read) needs nothing here: the list reloads when the page shows again.
            if (!isAdded()) {
                return;
            }
            if (msg.what == 10010) {
                showMessages((MsgFragmentJBean) msg.obj);
            } else if (msg.what == 10013) {
                // The reply is handed to the shared service page before it is pushed, so the page
                // holds the contacts when it is shown.
                NofPersonCenterFragmentCustomService page = NofPersonCenterFragmentCustomService.getInstance();
                page.addData((CustomService) msg.obj);
                push(page);
            } else if (msg.what == -10000) {
                Toast.makeText(getActivity(), NofUtils.addRInfo("string", "jyw_center_net_error"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns the same object on every call; the instance is created on first use and never
     * replaced.
     */
    public static NofPersonCenterFrgmentHomePage getInstance() {
        if (mInstance == null) {
            mInstance = new NofPersonCenterFrgmentHomePage();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(NofUtils.addRInfo("layout", "jyw_personcenter_homepage"), container, false);
        mAccount = (TextView) view.findViewById(NofUtils.addRInfo("id", "jyw_pc_account"));
        mFcm = (TextView) view.findViewById(NofUtils.addRInfo("id", "jyw_pc_fcm"));
        mMsgList = (LinearLayout) view.findViewById(NofUtils.addRInfo("id", "jyw_pc_msg_list"));
        mClose = view.findViewById(NofUtils.addRInfo("id", "jyw_pc_close"));
        mService = view.findViewById(NofUtils.addRInfo("id", "jyw_pc_customservice"));
        mClose.setOnClickListener(this);
        mService.setOnClickListener(this);
        // Without a session the account field keeps its layout text.
        if (NofBaseInfo.gSessionObj != null) {
            mAccount.setText(NofBaseInfo.gSessionObj.getUname());
        }
        setFcmStuta();
        loadMessages();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing mFcm lets setFcmStuta, which other code can call, return quietly while the page
        // has no view.
        mFcm = null;
    }

    /** Shows the session's real-name state; does nothing while the page has no view. */
    public void setFcmStuta() {
        if (mFcm == null) {
            return;
        }
        // Only "1" counts as verified; no session, or any other value, shows the not-verified
        // text.
        boolean verified = NofBaseInfo.gSessionObj != null && "1".equals(NofBaseInfo.gSessionObj.getFcm());
        mFcm.setText(NofUtils.addRInfo("string", verified ? "jyw_center_fcm_yes" : "jyw_center_fcm_no"));
    }

    private void loadMessages() {
        if (NofBaseInfo.gSessionObj != null) {
            // With no session nothing is requested, and the message list stays empty.
            SystemService.getInstance().getMsgData(Util.getDeviceParams(getActivity()), mHandler, 10010, -10000);
        }
    }

    private void showMessages(MsgFragmentJBean bean) {
        // Existing rows are removed first, so a reload replaces the list instead of adding
        // duplicates.
        mMsgList.removeAllViews();
        if (bean == null || bean.getData() == null) {
            return;
        }
        for (final MsgFragmentJBean.Datas data : bean.getData()) {
            TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(
                    NofUtils.addRInfo("layout", "jyw_personcenter_msg_item"), mMsgList, false);
            // Messages whose read flag is 0 get an unread prefix; each row shows author and
            // creation time.
            row.setText((data.getRead() == 0 ? "[未读] " : "") + data.getAuthor() + "  " + data.getCreate_time());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NofMsgFragmentDetail detail = NofMsgFragmentDetail.getInstance();
                    // The detail page gets this page's handler, so its replies come back through
                    // this fragment.
                    detail.addData(data, mHandler);
                    push(detail);
                }
            });
            mMsgList.addView(row);
        }
    }

    private void push(Fragment page) {
        // Replacing in this fragment's own container and adding to the PAGES back stack lets
        // NofChangeCenterView's back return to this page.
        getFragmentManager().beginTransaction().replace(getId(), page)
                .addToBackStack(NofChangeCenterView.PAGES).commit();
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            NofChangeCenterView.back(getActivity());
        } else if (v == mService) {
            // The reply arrives as 10013, which then opens the service page.
            SystemService.getInstance().getCustom(mHandler, 10013, -10000);
        }
    }
}
