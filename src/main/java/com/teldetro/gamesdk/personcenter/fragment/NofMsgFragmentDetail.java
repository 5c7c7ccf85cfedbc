/*
 * Shows the details of one message: a greeting with the current account, the content, the author
 * and the creation time, plus a button that pops the fragment back stack. getInstance hands out
 * one shared instance. addData must be called before the view is created, because onCreateView
 * reads the stored message at once. If the message is still marked unread, showing it sends a
 * mark-as-read request through SystemService, and the results go to the handler given in addData.
 */
package com.teldetro.gamesdk.personcenter.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.NofPlatform;
import com.teldetro.gamesdk.net.model.MsgFragmentJBean;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.NofUtils;

public class NofMsgFragmentDetail extends Fragment {

	private static NofMsgFragmentDetail mTwMsgFragmentDetail;
	private TextView mMsgPlayerName, mMsgFrom, mMsgContent, mMsgDate;
	private FragmentManager mManager;
	private Activity mActivity;
	private Button mMsgBack;
	private Handler mMsgHandler;
	private MsgFragmentJBean.Datas mData;

	/**
	 * Returns the same fragment on every call, so each addData call replaces the data of the
	 * message shown before.
	 */
	public static NofMsgFragmentDetail getInstance() {
		if (mTwMsgFragmentDetail == null)
			mTwMsgFragmentDetail = new NofMsgFragmentDetail();
		return mTwMsgFragmentDetail;
	}

	public void addData(MsgFragmentJBean.Datas data, Handler msgHander) {
		mMsgHandler = msgHander;
		this.mData = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the container's layout parameters are not
		// applied to its root.
		View myView = LayoutInflater.from(getActivity()).inflate(
				NofUtils.addRInfo("layout", "jyw_msg_fragment_detail"), null);
		mManager = getFragmentManager();
		mActivity = getActivity();
		findId(myView);
		setDataToView();
		return myView;
	}

	private void setDataToView() {
		mMsgPlayerName.setText("亲爱的用户"
				+ NofControlCenter.getInstance()
						.getAccount(getActivity()) + ":");
		// Three leading tabs indent the first line of the message body.
		mMsgContent.setText("\t\t\t" + mData.getContent());
		mMsgFrom.setText(mData.getAuthor());
		mMsgDate.setText(mData.getCreate_time());
		mMsgBack.setText("返回上一页");
		mMsgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mManager.popBackStack();
			}
		});
		// Only unread messages (read flag 0) trigger the request. The codes 10006 and -10000 are
		// passed to SystemService unchanged, along with the session id, message id, account and
		// uid.
		if (mData.getRead() == 0)// 是否已读：0未读 1已读
			SystemService.getInstance().getMsgIsAlreadyRead(NofBaseInfo.gAppId,
					Util.getDeviceParams(getActivity()), mMsgHandler, 10006,
					-10000, NofBaseInfo.gSessionObj.getSessionid(),
					mData.getId(), NofPlatform.getInstance()
							.nofGetAccount(mActivity), NofPlatform
							.getInstance().twGetUid());
	}

	private void findId(View myView) {
		mMsgPlayerName = (TextView) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_tv_msg_account_detail"));
		mMsgContent = (TextView) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_tv_msg_content_detail"));
		mMsgFrom = (TextView) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_tv_msg_from_detail"));
		mMsgDate = (TextView) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_tv_msg_date_detail"));
		mMsgBack = (Button) myView.findViewById(NofUtils.addRInfo("id",
				"jyw_tv_msg_back_detail"));
	}

}
