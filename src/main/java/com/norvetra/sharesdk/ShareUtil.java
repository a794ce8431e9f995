/*
 * Builds share targets for a ShareDialog, shows the dialog, and turns the chosen target plus a
 * four-element content array into ShareSDK share parameters. Both share overloads and
 * sharePictureBook create PlatformModel entries through getPlatformByID, following the order held
 * in sharePlayform, and route taps to shareToPlatform. sharePictureBook puts the teacher entry
 * first and hands a tap on it to the caller's listener instead. shareToPlatform fills
 * platform-specific fields, attaches mPlatformActionListener, which only logs the outcome, and
 * records the share through UMengHelper. MobSDK is initialised in the constructor, before any
 * share is issued from the instance.
 */
package com.norvetra.sharesdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShareUtil {

	private Context context;
	/**
	 * Default targets in display order: WeChat, Moments, Sina, QZone, QQ. TeacherChat is absent,
	 * so it appears only through sharePictureBook.
	 */
	private List<PlatformType> sharePlayform = new ArrayList<PlatformType>();

	public ShareUtil(Context context) {
		this.context = context;
		MobSDK.init(context);
		sharePlayform.add(PlatformType.WeChat);
		sharePlayform.add(PlatformType.WechatMoments);
		sharePlayform.add(PlatformType.Sina);
		sharePlayform.add(PlatformType.QZone);
		sharePlayform.add(PlatformType.QQ);
	}

	/**
	 * @param dialogTitle
	 *         对话框title
	 * @param shareContent
	 *         文本内容：0:图片地址.1:标题。2:内容。3:分享链接
	 */
	public void share(String dialogTitle, final String[] shareContent) {
		// A fresh PlatformModel per default target on each call, so titles are read from resources
		// at that moment.
		ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
		for (PlatformType platformType : sharePlayform) {
			PlatformModel model = getPlatformByID(platformType);
			platformList.add(model);
		}
		share(dialogTitle, platformList, shareContent);

	}

	/**
	 * 绘本分享，与普通分享的区别在于，绘本分享显示老师选项
	 * 
	 * @param shareContent
	 */
	public void sharePictureBook(String dialogTitle, final String[] shareContent, final ShareDialog.OnShareClickListener l) {

		ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
		// Teacher entry is added first, so it sits at grid position 0, ahead of the five defaults.
		platformList.add(getPlatformByID(PlatformType.TeacherChat));
		for (PlatformType platformType : sharePlayform) {
			PlatformModel model = getPlatformByID(platformType);
			platformList.add(model);
		}

		ShareDialog mShareDialog = new ShareDialog(context, R.style.myDialog);
		mShareDialog.setTitle(dialogTitle);
		mShareDialog.setPlatformList(platformList);
		mShareDialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
		mShareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {
			@Override
			public void onItemClick(PlatformModel platform) {
				// Compares int codes (7 for TeacherChat), because PlatformModel carries the code
				// rather than the enum.
				if (platform.getType() == PlatformType.TeacherChat.value) {
					l.onItemClick(platform);
				} else {
					shareToPlatform(shareContent, platform);
				}
			}

		});
		mShareDialog.show();
	}

	/**
	 * @param dialogTitle
	 *         对话框titile
	 * @param platformList
	 *         platform列表
	 * @param shareContent
	 *         文本内容：0:图片地址.1:标题。2:内容。3:分享链接
	 */
	public void share(String dialogTitle, ArrayList<PlatformModel> platformList, final String[] shareContent) {
		ShareDialog mShareDialog = new ShareDialog(context, R.style.myDialog);
		mShareDialog.setTitle(dialogTitle);
		mShareDialog.setPlatformList(platformList);
		mShareDialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
		mShareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {
			@Override
			public void onItemClick(PlatformModel platform) {
				shareToPlatform(shareContent, platform);
			}
		});
		mShareDialog.show();
	}

	/**
	 * Expects at least four entries in shareContent: image, title, text, link; a shorter array
	 * throws ArrayIndexOutOfBoundsException before anything is shared.
	 */
	private void shareToPlatform(String[] shareContent, PlatformModel platform) {

		String imageUrl = shareContent[0];
		String title = shareContent[1];
		String content = shareContent[2];
		String linkUrl = shareContent[3];

		Helper.log("imageUrl:" + imageUrl + "\ntitle:" + title + "\ncontent:" + content + "\nlinkUrl:" + linkUrl);

		// Null or empty fields are turned into "", so the later contains and concatenation never
		// receive null.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(content)) {
			content = "";
		}

		if (TextUtils.isEmpty(linkUrl)) {
			linkUrl = "";
		}

		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}

		// 设置分享内容
		Platform.ShareParams shareParams = new Platform.ShareParams();
		// Only an http address that ends in an image suffix goes out as a remote image URL;
		// anything else, including "", is passed as a local image path.
		if (isImageUrl(imageUrl)) {
			shareParams.setImageUrl(imageUrl);
		} else {
			shareParams.setImagePath(imageUrl);
		}
		String platformName;
		// WeChat friends get a web page card with a separate title and description.
		if (platform.getType() == PlatformType.WeChat.value) {
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setTitle(title);
			shareParams.setText(content);
			shareParams.setUrl(linkUrl);
			platformName = Wechat.NAME;

		} else if (platform.getType() == PlatformType.WechatMoments.value) {
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			// Moments get the content text as their title, with no separate text field set.
			shareParams.setTitle(content);
			shareParams.setUrl(linkUrl);
			platformName = WechatMoments.NAME;

		} else if (platform.getType() == PlatformType.Sina.value) {
			shareParams.setTitle(title);
			// Appends the link to the text unless it is already there; when linkUrl is "",
			// contains is always true, so nothing is appended.
			if (!content.contains(linkUrl))
				content = content + linkUrl;
			shareParams.setText(content);
			platformName = SinaWeibo.NAME;

		} else if (platform.getType() == PlatformType.QZone.value) {
			shareParams.setTitle(title);
			shareParams.setText(content);
			// QZone uses the same link for the title URL, the site and the site URL.
			shareParams.setTitleUrl(linkUrl);
			shareParams.setSite(linkUrl);
			shareParams.setSiteUrl(linkUrl);
			platformName = QZone.NAME;

		} else if (platform.getType() == PlatformType.QQ.value) {
			shareParams.setTitle(title);
			shareParams.setText(content);
			shareParams.setTitleUrl(linkUrl);
			platformName = QQ.NAME;

		} else {
			// Reached for TeacherChat (7) or any other code that has no branch above; a toast is
			// shown and nothing is shared.
			Helper.toast(context, "不支持该平台分享");
			return;
		}

		// platformName is the ShareSDK NAME constant picked above; the listener is attached before
		// share so the result callbacks reach it.
		Platform sharePlatform = ShareSDK.getPlatform(platformName);
		printPlatform(sharePlatform);
		sharePlatform.setPlatformActionListener(mPlatformActionListener);
		sharePlatform.share(shareParams);
		// Recorded as soon as the share is requested, not when it completes.
		UMengHelper.share(context, platformName);

	}

	/**
	 * Returns null for a code with no PlatformType, such as 6; otherwise it delegates to the enum
	 * overload.
	 */
	public PlatformModel getPlatformByID(int platformValue) {
		PlatformType platformType = PlatformType.getByValue(platformValue);

		if (platformType == null)
			return null;

		return getPlatformByID(platformType);
	}

	/**
	 * Creates a new model on every call, with title and icon from resources and type set to the
	 * enum's int code.
	 */
	public PlatformModel getPlatformByID(PlatformType platformType) {

		PlatformModel model = new PlatformModel();
		switch (platformType) {
			case WeChat:
				model.setTitle(context.getString(R.string.share_wechat));
				model.setIconId(R.drawable.sns_weixin_icon);
				model.setType(PlatformType.WeChat.value);
				break;
			case WechatMoments:
				model.setTitle(context.getString(R.string.share_moments));
				model.setIconId(R.drawable.sns_weixin_timeline_icon);
				model.setType(PlatformType.WechatMoments.value);
				break;
			case Sina:
				model.setTitle(context.getString(R.string.share_sina));
				model.setIconId(R.drawable.sns_sina_icon);
				model.setType(PlatformType.Sina.value);
				break;
			case QZone:
				model.setTitle(context.getString(R.string.share_qzone));
				model.setIconId(R.drawable.sns_qzone_icon);
				model.setType(PlatformType.QZone.value);
				break;
			case QQ:
				model.setTitle(context.getString(R.string.share_qq));
				model.setIconId(R.drawable.sns_qq_icon);
				model.setType(PlatformType.QQ.value);
				break;
			case TeacherChat:
				model.setTitle(context.getString(R.string.share_teacher));
				model.setIconId(R.drawable.sns_teacherchat_icon);
				model.setType(PlatformType.TeacherChat.value);
				break;
			default:
				return null;
		}
		return model;
	}

	/**
	 * Every callback only writes to the log; no result is passed back to whoever started the
	 * share.
	 */
	PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int errcode, Throwable arg2) {
			Helper.log(arg0.getName() + "分享 失败" + " ErrorCode: " + errcode);
		}

		@Override
		public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
			Helper.log(platform.getName() + "分享 成功");
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Helper.log(arg0.getName() + "分享 取消");
		}
	};

	/**
	 * Logs the platform name and its SSO-disabled flag just before the share is sent.
	 */
	private void printPlatform(Platform weibo) {
		String log = "platform Name:" + weibo.getName() + " ,isValid():" + "" + ", SSODisable:" + weibo.isSSODisable();
		Helper.log(log);
	}

	/**
	 * Return whether a network address refers to an image.
	 *
	 * @param urlStr the network address.
	 * @return {@code true}: yes<br> {@code false}: no
	 */
	public boolean isImageUrl(String urlStr) {
		// Lower-cases with the default locale, then requires both an http prefix (which also
		// matches https) and a .jpg, .jpeg or .png suffix. An https address ending in .PNG passes;
		// a local path ending in .jpg fails for lack of the prefix.
		boolean result = true;
		if (!TextUtils.isEmpty(urlStr)) {
			urlStr = urlStr.toLowerCase(Locale.getDefault());
			boolean isImg = urlStr.endsWith(".jpg") || urlStr.endsWith(".jpeg") || urlStr.endsWith(".png");
			if (!urlStr.startsWith("http") || !isImg)
				result = false;
		} else {
			result = false;
		}

		return result;
	}

}
