package com.norvetra.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.MyApplication;
import com.norvetra.util.Helper;

/**
 * Fragment that inflates getLayoutViewID() and hands the inflated root to initWiget once its view
 * exists. findViewById looks inside that root.
 */
public abstract class BaseFragment2 extends Fragment {

    private View rootView;

    protected abstract int getLayoutViewID();

    /**
     * Called once the layout is inflated. Subclasses look up and set up their views here.
     */
    protected void initWiget(View rootView) {
        Helper.logLifecycle(getClass().getSimpleName() + "-->initWiget()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutViewID(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWiget(view);
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    protected String getKey() {
        return ((MyApplication) getActivity().getApplication()).getKey();
    }
}
