package com.teldetro.gamesdk.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teldetro.gamesdk.personcenter.fragment.NofPersonCenterFrgmentHomePage;
import com.teldetro.gamesdk.utils.NofUtils;

/**
 * The person center: a full-screen page laid over the game's activity that holds the center's
 * fragments (home page first; message detail and customer service pushed on the back stack).
 */
public class NofChangeCenterView extends FrameLayout {

    /** Back stack name of the pages pushed over the home page. */
    public static final String PAGES = "jyw_center";
    private static NofChangeCenterView mCenter;

    private NofChangeCenterView(Context context) {
        super(context);
        setId(generateViewId());
        setBackgroundResource(NofUtils.addRInfo("color", "jyw_center_bg"));
        setClickable(true);
    }

    /**
     * Opens the center on its home page in the activity ctx (a no-op when it is open there).
     */
    public static void toShowView(Context ctx, int page, int duration) {
        if (mCenter != null && mCenter.getParent() != null && mCenter.getContext() == ctx) {
            return;
        }
        closeCenter();
        final Activity activity = (Activity) ctx;
        mCenter = new NofChangeCenterView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mCenter,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getFragmentManager().beginTransaction()
                .replace(mCenter.getId(), NofPersonCenterFrgmentHomePage.getInstance()).commit();
    }

    /** Closes the center's top page: a pushed page goes back, the home page closes the center. */
    public static void back(Context ctx) {
        if (mCenter == null || mCenter.getParent() == null || mCenter.getContext() != ctx) {
            return;
        }
        FragmentManager fm = ((Activity) ctx).getFragmentManager();
        Fragment top = fm.findFragmentById(mCenter.getId());
        if (top != null && top != NofPersonCenterFrgmentHomePage.getInstance()) {
            fm.popBackStack();
        } else {
            closeCenter();
        }
    }

    private static void closeCenter() {
        if (mCenter == null) {
            return;
        }
        Activity activity = (Activity) mCenter.getContext();
        if (!activity.isDestroyed()) {
            FragmentManager fm = activity.getFragmentManager();
            fm.popBackStack(PAGES, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().remove(NofPersonCenterFrgmentHomePage.getInstance()).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        ViewGroup parent = (ViewGroup) mCenter.getParent();
        if (parent != null) {
            parent.removeView(mCenter);
        }
        mCenter = null;
    }
}
