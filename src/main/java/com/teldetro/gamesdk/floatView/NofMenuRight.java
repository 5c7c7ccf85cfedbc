/*
 * The right-side counterpart of the floating-button menu: the same four radio buttons, where the
 * message button opens NofServiceActivity and the others show the person center via
 * NofChangeCenterView.toShowView and save which tab to open. Each click dismisses the popup and
 * calls NofFloatViewOntouch.isFloatHint(false, 10024), and dismissal of any kind posts message
 * 10025 with obj false to the caller's Handler. A touch on the radio group whose X is beyond the
 * floating button's left edge also dismisses it.
 */
package com.teldetro.gamesdk.floatView;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teldetro.gamesdk.activity.NofServiceActivity;
import com.teldetro.gamesdk.floatView.onlistener.NofFloatViewOntouch;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

public class NofMenuRight extends PopupWindow implements android.view.View.OnClickListener, View.OnTouchListener {

    private Context mContext;
    private Handler mHandler;
    private RadioGroup mGroup;
    private RadioButton mRbtnHomepage;
    private RadioButton mRbtnMSG;
    private RadioButton mRbtnGift;
    private RadioButton mRbtnDownload;
    private RelativeLayout mParentView;
   
    private ImageButton mFloatView;

    private View mMeunView;
    
  /**
   * The given Handler gets the dismiss message and floatView supplies the left edge that onTouch
   * compares against.
   */
  public NofMenuRight(Context context,Handler mHandler,ImageButton floatView) {
	        super();
	        this.mContext = context;
	        this.mHandler = mHandler;
	        this.mFloatView = floatView;
	        initMenu();
	    }
  
  private void initMenu() {
      
      // Views are found by resource name through NofUtils.addRInfo; the inflated view is not
      // attached, and setContentView below makes it the popup content.
      mMeunView = LayoutInflater.from(mContext).inflate(NofUtils.addRInfo("layout", "jyw_floatview_right_bg"), mParentView, false);
      
      mGroup =(RadioGroup)mMeunView.findViewById(NofUtils.addRInfo("id", "jyw_rg_float_radiogroup_right"));
      mRbtnHomepage  = (RadioButton) mMeunView.findViewById(NofUtils.addRInfo("id", "jyw_rbtn_float_homepage_right"));
      mRbtnMSG  = (RadioButton)mMeunView.findViewById(NofUtils.addRInfo("id", "jyw_rbtn_float_msg_right"));
      mRbtnGift      = (RadioButton) mMeunView.findViewById(NofUtils.addRInfo("id", "jyw_rbtn_float_gift_right"));
      mRbtnDownload  = (RadioButton) mMeunView.findViewById(NofUtils.addRInfo("id", "jyw_rbtn_float_suggest_right"));
      
      mGroup.setOnTouchListener(this);
      mRbtnHomepage.setOnClickListener(this);
      mRbtnMSG.setOnClickListener(this);
      mRbtnGift.setOnClickListener(this);
      mRbtnDownload.setOnClickListener(this);
      setContentView(mMeunView);
      setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
     
      // Posted on every dismissal, so the caller learns of a close however it happened.
      this .setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Message m = mHandler.obtainMessage();
				m.what = 10025;
				m.obj = false;
				mHandler.sendMessage(m);				
			}
		});
      
  }

	@Override
	public void onClick(View v) {
		// The message button skips the person center and leaves the stored tab code unchanged.
		if (v ==mRbtnMSG) {
			Log.i("csview", "mRbtnMSG right");
			Intent intent = new Intent();
	        intent.setClass(mContext, NofServiceActivity.class);
	        mContext.startActivity(intent);
		}
		else{
		// The tab code is stored after the center is requested: 10009 home, 10011 gift, 10012 the
		// download button; a click from any other view writes nothing.
		NofChangeCenterView.toShowView(mContext,-1, 600);
		 if(v == mRbtnHomepage) {
	        	NofUtils.setSharePreferences(mContext, "jyw_personcenter_radiobutton_number", 10009);
	        }
	        else if(v == mRbtnGift) {
	        	NofUtils.setSharePreferences(mContext, "jyw_personcenter_radiobutton_number", 10011);
	        }
	        else if(v == mRbtnDownload) {
	        	NofUtils.setSharePreferences(mContext, "jyw_personcenter_radiobutton_number", 10012);
	        }
		}
         // Both branches end here, so every click closes the menu and resets the float hint.
         this.dismiss();
         NofFloatViewOntouch.getInstance().isFloatHint(false, 10024);	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Compares the touch X in the group's frame with mFloatView's left; false is returned so
		// the touch is not consumed.
		if (event.getX() > mFloatView.getLeft()) {
			      this.dismiss();
			}
		return false;  
		
	    }
}
