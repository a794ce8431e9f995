/*
 * Base fragment that logs each lifecycle callback and inflates the layout id supplied by the
 * subclass. After the activity is created, it calls initViewWidget and then initMainData. Page
 * views are reported to the analytics agent between resume and pause. Login state, the person and
 * the key are read from the application, whose state is saved and restored through this fragment's
 * bundles.
 */
package com.norvetra.base.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    private MyApplication application;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
        // The application reference is set here, so isLogin, getPerson, getKey and
        // onSaveInstanceState work only after onCreate has run.
        application = (MyApplication) getActivity().getApplication();
        // On first creation savedInstanceState is null, and it is passed on as is.
        application.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Helper.logLifecycle(getClass().getSimpleName() + "-->onCreateView()");
        return inflater.inflate(getContentLayoutID(), container, false);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned. The method works only while getView() is non-null, that is, between
     * onCreateView and onDestroyView.
     */
    public <T extends View> T findViewId(int id) {
        return (T) getView().findViewById(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onActivityCreated()");
        // Widgets are set up before data, because initMainData implementations such as
        // BaseListFragment's use the views found in initViewWidget.
        initViewWidget();
        initMainData();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Helper.logLifecycle(getClass().getSimpleName() + "-->onCreateAnimation()");
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onStart() {
        super.onStart();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
        // Each page start here is paired with the page end in onPause, using the same simple class
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
        MobclickAgent.onPageEnd(getClass().getSimpleName());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The application's state is written before the framework saves the fragment's own state.
        application.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onDetach()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onActivityResult()");
    }

    protected boolean isLogin() {
        return application.isLogin();
    }

    protected final MyPerson getPerson() {
        return application.getPerson();
    }

    protected final String getPersonID() {
        // "_Null" is returned when no person is loaded, so callers always get a non-null id
        // string.
        return getPerson() == null ? "_Null" : getPerson().getId();
    }

    protected final String getKey() {
        return application.getKey();
    }

    protected abstract int getContentLayoutID();

    protected abstract void initMainData();

    protected abstract void initViewWidget();
}
