package com.teldetro.gamesdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teldetro.gamesdk.utils.NofUtils;

/**
 * Base of the SDK's inner pages: the subclass sets its switches in initVariable(), gives its view
 * in getBaseView() and finds its children in initChildView(); the view is then added to this layout.
 * isTitleVisible shows the title bar (jyw_title_bar); isScrollView lets the scroll frame
 * (jyw_frame_scroll) scroll its content instead of stretching it to the page.
 */
public abstract class NofFrameInnerView extends LinearLayout {

    protected boolean isTitleVisible;
    protected boolean isScrollView;

    public NofFrameInnerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initVariable();
        View view = getBaseView(LayoutInflater.from(context));
        initChildView(view);
        View title = view.findViewById(NofUtils.addRInfo("id", "jyw_title_bar"));
        if (title != null) {
            title.setVisibility(isTitleVisible ? VISIBLE : GONE);
        }
        View scroll = view.findViewById(NofUtils.addRInfo("id", "jyw_frame_scroll"));
        if (scroll instanceof ScrollView) {
            ((ScrollView) scroll).setFillViewport(!isScrollView);
        }
        addView(view);
    }

    protected abstract View getBaseView(LayoutInflater inflater);

    protected abstract void initVariable();

    protected abstract void initChildView(View view);

    protected abstract void resume(boolean isFree, int payType);
}
