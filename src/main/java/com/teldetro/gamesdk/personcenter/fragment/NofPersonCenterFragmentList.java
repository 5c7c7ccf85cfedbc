/*
 * Shows either the gift list or the download list of the person center in one fragment, chosen by
 * the "page" argument. onCreateView asks SystemService for the list, with mHandler and reply
 * codes, and the handler adds one row per item, storing the item in the row's tag. onClick then
 * uses that tag's type to decide what a tap does. Replies and taps all run on the main thread, and
 * replies that come back after the fragment has been detached are dropped.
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

import com.teldetro.gamesdk.fragmentdialog.NofWechatDiglogFragment;
import com.teldetro.gamesdk.net.model.DownLoadFragmentJBean;
import com.teldetro.gamesdk.net.model.GiftCodeJBean;
import com.teldetro.gamesdk.net.model.GiftFragmentJBean;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.utils.UpdateManager;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

/**
 * Gift page (10011) or download page (10012) of the person center. The gift page lists the game's
 * gifts and shows a tapped gift's code in a dialog that copies it; the download page lists the
 * games and downloads a tapped one through UpdateManager.
 */
public class NofPersonCenterFragmentList extends Fragment implements View.OnClickListener {

    /**
     * Rows are appended here in reply order; nothing clears the list.
     */
    private LinearLayout mList;
    private View mClose;

    /**
     * The handler uses the main looper, so SystemService replies can touch views directly;
     * isAdded() drops a reply that comes back after the fragment has left its activity.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            // The what values match the codes passed in onCreateView and onClick, and each obj is
            // cast to the bean type that its request returns.
            if (msg.what == 10011 && ((GiftFragmentJBean) msg.obj).getData() != null) {
                for (GiftFragmentJBean.Datas gift : ((GiftFragmentJBean) msg.obj).getData()) {
                    addRow(gift.getTitle(), gift.getContent(), gift);
                }
            } else if (msg.what == 10012 && ((DownLoadFragmentJBean) msg.obj).getData() != null) {
                for (DownLoadFragmentJBean.Datas game : ((DownLoadFragmentJBean) msg.obj).getData()) {
                    addRow(game.getName(), game.getInfo(), game);
                }
            } else if (msg.what == 10014) {
                GiftCodeJBean code = (GiftCodeJBean) msg.obj;
                // Only ret 1 opens the dialog with the code; any other ret shows the server's msg
                // as a toast.
                if (code.getRet() == 1) {
                    NofWechatDiglogFragment.newInstance(NofUtils.addRInfo("string", "jyw_center_gift_code"), code.getCode())
                            .show(getFragmentManager(), "");
                } else {
                    ToastUtils.toastShow(getActivity(), code.getMsg());
                }
            } else if (msg.what == -10000) {
                Toast.makeText(getActivity(), NofUtils.addRInfo("string", "jyw_center_net_error"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * page is 10011 for gifts; any other value produces the download page.
     */
    public static NofPersonCenterFragmentList newInstance(int page) {
        NofPersonCenterFragmentList fragment = new NofPersonCenterFragmentList();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again every time the view is created, so the page type stays the same after the
        // view is rebuilt.
        boolean gift = getArguments().getInt("page") == 10011;
        View view = inflater.inflate(NofUtils.addRInfo("layout", "jyw_personcenter_list"), container, false);
        ((TextView) view.findViewById(NofUtils.addRInfo("id", "jyw_pc_list_title"))).setText(
                NofUtils.addRInfo("string", gift ? "jyw_center_menu_gift" : "jyw_center_menu_download"));
        mList = (LinearLayout) view.findViewById(NofUtils.addRInfo("id", "jyw_pc_list"));
        mClose = view.findViewById(NofUtils.addRInfo("id", "jyw_pc_close"));
        mClose.setOnClickListener(this);
        String device = Util.getDeviceParams(getActivity());
        // The download list loads without a session; the gift list loads only when someone is
        // logged in, so without a session the gift page stays empty.
        if (!gift) {
            SystemService.getInstance().getDownLoadData(device, mHandler, 10012, -10000);
        } else if (NofBaseInfo.gSessionObj != null) {
            SystemService.getInstance().getGiftData(device, mHandler, 10011, -10000);
        }
        return view;
    }

    /**
     * The item is stored as the row's tag so onClick can tell gift rows from download rows without
     * keeping separate lists.
     */
    private void addRow(String title, String content, Object item) {
        TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(
                NofUtils.addRInfo("layout", "jyw_personcenter_msg_item"), mList, false);
        row.setText(title + "\n" + content);
        row.setTag(item);
        row.setOnClickListener(this);
        mList.addView(row);
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            NofChangeCenterView.back(getActivity());
        } else if (v.getTag() instanceof GiftFragmentJBean.Datas) {
            SystemService.getInstance().getGiftCodeData(NofBaseInfo.gAppId, Util.getDeviceParams(getActivity()),
                    ((GiftFragmentJBean.Datas) v.getTag()).getHd(), NofBaseInfo.gSessionObj.getSessionid(), mHandler,
                    10014, -10000, NofBaseInfo.gSessionObj.getUname(), NofBaseInfo.gSessionObj.getUid());
        } else {
            // Any tag that is not a gift is treated as a download entry, and its url is handed to
            // UpdateManager.
            new UpdateManager.Builder()
                    .setWeakActivity(getActivity())
                    .setUpdateUrl(((DownLoadFragmentJBean.Datas) v.getTag()).getUrl())
                    .build()
                    .download();
        }
    }
}
