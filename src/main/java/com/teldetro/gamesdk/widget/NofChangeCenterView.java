package com.teldetro.gamesdk.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teldetro.gamesdk.personcenter.fragment.NofPersonCenterFragmentList;
import com.teldetro.gamesdk.personcenter.fragment.NofPersonCenterFrgmentHomePage;
import com.teldetro.gamesdk.utils.NofUtils;

/**
 * The person center: a full-screen page laid over the game's activity that holds the center's
 * fragments (home, gift or download page first; message detail and customer service pushed on the
 * back stack).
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
     * Opens the center in the activity ctx (a no-op when it is open there) and, after duration ms,
     * shows the page 10011 (gifts), 10012 (downloads) or else the home page; page -1 is the number
     * stored under jyw_personcenter_radiobutton_number, read once duration has passed.
     */
    public static void toShowView(Context ctx, final int page, int duration) {
        if (mCenter != null && mCenter.getParent() != null && mCenter.getContext() == ctx) {
            return;
        }
        closeCenter();
        final Activity activity = (Activity) ctx;
        final NofChangeCenterView center = new NofChangeCenterView(activity);
        mCenter = center;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(center,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        center.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCenter != center || activity.isDestroyed()) {
                    return;
                }
                int number = page == -1 ? NofUtils.getIntKeyForValue(activity, "jyw_personcenter_radiobutton_number") : page;
                Fragment first = number == 10011 || number == 10012 ? NofPersonCenterFragmentList.newInstance(number)
                        : NofPersonCenterFrgmentHomePage.getInstance();
                activity.getFragmentManager().beginTransaction().replace(center.getId(), first).commitAllowingStateLoss();
            }
        }, duration);
    }

    /** Closes the center's top page: a pushed page goes back, the first page closes the center. */
    public static void back(Context ctx) {
        if (mCenter == null || mCenter.getParent() == null || mCenter.getContext() != ctx) {
            return;
        }
        FragmentManager fm = ((Activity) ctx).getFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && PAGES.equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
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
            fm.executePendingTransactions();
            Fragment first = fm.findFragmentById(mCenter.getId());
            if (first != null) {
                fm.beginTransaction().remove(first).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
        ViewGroup parent = (ViewGroup) mCenter.getParent();
        if (parent != null) {
            parent.removeView(mCenter);
        }
        mCenter = null;
    }
}
