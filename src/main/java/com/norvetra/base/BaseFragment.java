/*
 * Gives subclass fragments one reused root view, a one-time main() call, a progress dialog, page
 * analytics and the logged-in person from the application. onCreateView calls initView and then
 * main() only while mView is null. Later calls detach the cached view from its old parent and
 * return it, so what main() set up survives a view recreation from the back stack. A Runnable
 * posted 500 ms after onActivityCreated calls the overridable startLoadAnim hook, and
 * onDestroyView removes it if it has not run yet.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	/**
	 * Must be assigned by initView. It then stays cached for the life of the fragment instance.
	 */
	protected View mView;
	private boolean init = true;
	protected MyApplication application;
	private CustomProgressDialog mProgressDialog;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onAttach()");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
		// The activity is attached by onCreate, so getActivity() is usable here. Application state
		// is restored in this method rather than in a separate restore callback.
		application = (MyApplication) getActivity().getApplication();
		application.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 首次创建时初始化视图并调用main()，之后复用已有的mView
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreateView()");
		if (mView == null) {
			// initView must set mView. Otherwise null is returned and main() runs with no view.
			initView(inflater, container, savedInstanceState);
			main();
		} else {
			// A view can have only one parent, and the container will add it again. Detaching it
			// first avoids an IllegalStateException from adding a view that already has a parent.
			ViewGroup mGroup = (ViewGroup) mView.getParent();
			if (mGroup != null) {
				mGroup.removeView(mView);
			}
		}
		return mView;
	}

	protected abstract void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void main();

	private Handler mHandler = new Handler();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onActivityCreated()");
		// This is posted again on each onActivityCreated, so the hook can run again after the view
		// is recreated.
		mHandler.postDelayed(mShowLoadRunnable, 500);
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
		if(init){
			init = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
		MobclickAgent.onPageEnd(getClass().getSimpleName()); 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The application writes its state into the bundle before the fragment's own state is
		// saved.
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
		// Removing the pending Runnable stops startLoadAnim from running against a destroyed view
		// when the view goes away within 500 ms.
		mHandler.removeCallbacks(mShowLoadRunnable);
	}

	@Override
	public void onDestroy() {
		removeCustomDialog();
		super.onDestroy();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDetach()");
	}
	
	protected final synchronized void showCustomDialog(){
		// Nothing is shown without an attached activity. Unlike the activity version, the titled
		// overload sets the title only on a newly built dialog.
		if(null != getActivity() && mProgressDialog == null){
			mProgressDialog = getDefaultDialog();
			mProgressDialog.show();
		}
	}
	
	protected final synchronized void showCustomDialog(String titleStr){
		if(null != getActivity() && mProgressDialog == null){
			mProgressDialog = getDefaultDialog();
			mProgressDialog.setTitle(titleStr);
			mProgressDialog.show();
		}
	}
	
	protected final boolean isCustomDialogShowing(){
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
	
	protected final void removeCustomDialog(){
		// Only a showing dialog is dismissed. Any existing dialog is cleared from the field.
		if(isCustomDialogShowing()){
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
	
	private CustomProgressDialog getDefaultDialog(){
		// There is no key listener here, so back follows the dialog's default handling, and any
		// resulting cancel clears the field.
		CustomProgressDialog mProgressDialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeCustomDialog();
			}
		});
		return mProgressDialog;
	}

	protected void startLoadAnim(){
		
	}
	/**
	 * 延迟500ms开始加载动画
	 */
	private Runnable mShowLoadRunnable = new Runnable() {
		@Override
		public void run() {
			startLoadAnim();
		}
	};
	
	/////////////////////////////////增强代码//////////////////////////////////////////////////////
	
	protected boolean isLogin(){
		return application.isLogin();
	}
	
	protected final MyPerson getPerson(){
		return application.getPerson();
	}
	
	protected final String getPersonID(){
		// Returns the placeholder "_Null" when no person is available, so callers always receive a
		// string.
		return getPerson() == null ? "_Null" : getPerson().getId();
	}
	
	public final String getUserName(){
		// Returns "NULL" when there is no person.
		return getPerson() == null ? "NULL" : getPerson().getUserName();
	}
	
	protected final String getKey(){
		return application.getKey();
	}
	
}
