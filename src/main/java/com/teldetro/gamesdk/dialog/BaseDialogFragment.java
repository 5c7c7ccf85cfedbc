package com.teldetro.gamesdk.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetro.gamesdk.utils.NofUtils;

/**
 * A dialog fragment without a title whose content is the layout named by getLayoutId();
 * initView gets that view once the dialog exists.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(NofUtils.addRInfo("layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }
}
