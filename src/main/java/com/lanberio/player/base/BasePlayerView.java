/*
 * A RelativeLayout that shows a slide image and the teacher's drawings over it. Only the
 * two-argument constructor sets it up: when loadsource is true it inflates the layout and uses one
 * DuobeiNativeViewNew as both the draw callback and the page callback. It then registers the load
 * callbacks on the ImageLoader singleton. refreshPPT shows a spinner and starts loading a page
 * image; the success callback later reapplies the stored scroll offset, restarts the redraw and
 * marks the page loaded. destory drops the callbacks and clears the loader's callback.
 */
package com.lanberio.player.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.duobei.dbysdk.R;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.DuobeiNativeViewCallback;
import com.lanberio.util.ImageLoader;
import com.lanberio.widget.DuobeiNativeViewNew;
import com.lanberio.widget.JYScrollView;
import com.lanberio.widget.JYVideoView;

import java.util.ArrayList;

public class BasePlayerView extends RelativeLayout implements PlayerViewListener{

	protected Context mContext;
	/**
	 * Static, so the setting applies to every instance built after it changes; when false the
	 * constructor skips inflation and the view and callback fields stay null.
	 */
	protected static boolean loadsource = true;
	protected DuobeiNativeViewNew mDuobeiNativeViewNew;
	//PPT的滚动视图
	protected JYScrollView jyScrollView;
	protected RelativeLayout mRootlayout;
	//绘图的回调
	protected DuobeiNativeViewCallback.DrawViewCallback drawViewCallback;
	//资源的回调
	protected DuobeiNativeViewCallback.PPTPageCallback pptPageCallback;
	private ProgressBar load;
	/**
	 * Volatile because the loader callbacks and the posted runnable write it, while
	 * presentationDrawLine reads it and passes it on with each line.
	 */
	private volatile boolean pptLoadSuccess;
	// 视频上面传过来的
	private double scrollpostion=0;
	private boolean isInitPPt = false; // 是否第一次初始化ppt,有可能是某一页 所以这里得注意了

	public BasePlayerView(Context context) {
		super(context);
		
	}

	public BasePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		if(loadsource){
			//是否需要底层帮忙加载资源了，如果不需要就自定义
			initView();
		}
		// The singleton holds one success callback, so this replaces whatever an earlier instance
		// registered; destory sets it back to null.
		ImageLoader.getinstance().setImageShowSuccessCallback(new ImageLoader.ImageLoadCallback() {
			@Override
			public void success() {
				load.setVisibility(GONE);
				if (pptPageCallback!=null) {
					// Posting defers the scroll and redraw to the view's message queue; the inner
					// null check covers destory running before the runnable does.
					pptPageCallback.getPPTView().post(new Runnable() {
						@Override
						public void run() {
							if (pptPageCallback == null) {
								return;
							}
							pptScrollpostion();
							pptPageCallback.getmPPTDrawView().startRedraw();
							pptLoadSuccess = true;
						}
					});
				}
			}
			@Override
			public void fail() {
				pptLoadSuccess = false;
				load.setVisibility(GONE);
				//先隐藏上一次的图片
				pptPageCallback.getmPPTDrawView().setVisibility(GONE);
			}
		});
	}

	private void initView() {
		
		LayoutInflater.from(mContext).inflate(R.layout.dbsdk_player, this);
		jyScrollView = (JYScrollView) findViewById(R.id.scrollView);
		mRootlayout = (RelativeLayout) findViewById(R.id.rl_live_root);
		mDuobeiNativeViewNew = (DuobeiNativeViewNew) findViewById(R.id.drawView);
		load = (ProgressBar) findViewById(R.id.progress_bar);
		// The same object fills both callback roles, so page and drawing calls reach one widget.
		drawViewCallback = mDuobeiNativeViewNew ;
		pptPageCallback = mDuobeiNativeViewNew ;
		jyScrollView.setFocusable(false);
	}
	//刷新PPT
	@Override
	public void refreshPPT(String pptUrl,int pageId,boolean isInitPPt) {
		// Cleared before the next page loads, so lines drawn in the meantime carry false until the
		// success callback sets it again.
		pptLoadSuccess = false;//先隐藏上一个的大小块
		this.isInitPPt = isInitPPt;
		load.setVisibility(VISIBLE);
		pptPageCallback.getmPPTDrawView().setVisibility(VISIBLE);
		//添加网络图片
		ImageLoader.getinstance().setImageAndUrl(pptPageCallback.getPPTView(),pptUrl+"/slide-"+pageId+".jpg").load();
		//将PPT下拉到最顶部
		pptScroll(0);
	}
	/**
	 * 收到老师画笔
	 * @param mdrawList
	 * @param color
	 */
	@Override
	public void presentationDrawLine(ArrayList mdrawList,int color) {
		// When isInitPPt is false, lines go to the general draw callback; otherwise they go to the
		// page draw view along with the load flag.
		if (!isInitPPt) {
			drawViewCallback.drawLine(mdrawList,color);
		}else {
			pptPageCallback.getmPPTDrawView().drawLine(mdrawList,color,pptLoadSuccess);
		}
	}
	/**
	 * 收到老师文字
	 * @param textBean
	 */
	@Override
	public void presentationDrawText(DrawTextBean textBean) {
		drawViewCallback.drawText(textBean);
	}
	/**
	 * 收到老师橡皮擦
	 */
	@Override
	public void presentationClean() {
		//清除UI工具类的文字绘制内容
		drawViewCallback.drawclean();
	}
	@Override
	public void pptScroll(double position) {
		scrollpostion = position;
		pptScrollpostion();
	}
	
	/**
	 * PPT根据老师的位置移动到相应位置
	 */
	private void pptScrollpostion() {
		// Scaled by measured width over 640, computed in double before the cast: position 320 on a
		// view 1080 wide gives 320*1080/640 = 540 pixels. Before layout the width is 0, so the
		// scroll stays at 0 until it is reapplied after loading.
		jyScrollView.scrollTo(0, (int)(scrollpostion * jyScrollView.getMeasuredWidth()/640));
	}

	/**
	 * 视频的surcaeview 
	 */
	@Override
	public SurfaceView getDbSurfaceview() {
		return null;
	}
	/**
	 * 在PPT没有刷新之前默认放一张PPT图
	 * @param resId
	 * @param defaultRid
	 */
	@Override
	public void setBeforePpt(int resId,int defaultRid) {
		if (pptPageCallback != null) {
			ImageLoader.getinstance().setImageAndUrl(pptPageCallback.getPPTView(),resId,defaultRid).loadPlaceHolderImage();
		}
	}
	
	public DuobeiNativeViewCallback.DrawViewCallback getDuobeiDrawView() {
		return drawViewCallback;
	}
	
	@Deprecated
	public void setVideoView(JYVideoView mPlayerView, JYVideoView mTeacherVideo) {}
	/**
	 * 设置播放器背景
	 */
	public void setPlayerBackground(int resId) {
		if (mRootlayout !=null) {
			mRootlayout.setBackgroundResource(resId);
		}
	}

	public void setPlayer(BasePlayer player) {
	}
	
	public void destory() {
		setPlayer(null);
		pptLoadSuccess = false;
		scrollpostion = 0;
		if(mDuobeiNativeViewNew!=null){
			mDuobeiNativeViewNew.onDestory();
			mDuobeiNativeViewNew = null;
		}
		if (drawViewCallback != null) {
			drawViewCallback = null;
		}
		if (pptPageCallback != null) {
			pptPageCallback = null;
		}
		// Keeps the loader from calling back into this view after teardown.
		ImageLoader.getinstance().setImageShowSuccessCallback(null);
	}

	public void setBitmap(Bitmap bitmap) {
		pptPageCallback.setImageBitmap(bitmap);
	}

}
