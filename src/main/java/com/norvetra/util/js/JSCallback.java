package com.norvetra.util.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norvetra.util.Helper;

import org.xwalk.core.JavascriptInterface;

public abstract class JSCallback {
	private Activity activity;
	private JSWindowMgr windowMgr;

	public JSCallback(Activity activity) {
		this.activity = activity;
		windowMgr = new JSWindowMgr(activity);
	}

	/**
	 *
	 * js调用allowRefreshPage方法接收的模型
	 */
	public abstract void AllowRefreshPage(String callBackModel);

	/**
	 *
	 * js调用userLogin方法接收的模型
	 */
	public abstract void StartLogin(String parm, String parm2);

	/**
	 *
	 * js调用GetShareContent接收模型
	 */
	public abstract void setShareContent(String shareContent);

	/**
	 *
	 * js调用ChooseImg接收模型
	 */
	public abstract void selectImage(String callBackModel, int imageNumber);

	/**
	 *
	 * js调用CallDoMediaWork接收模型
	 */
	public abstract void openDoMediaWork(String title, String workID, String callBackModel);

	/**
	 *
	 * js调用liveplayer接收模型
	 */
	public abstract void livePlayer(String title, String url, String id, int playtype);

	/**
	 *
	 * js调用livepush接收模型
	 */
	public abstract void livePush(String title, String url, int videoQuality, String id);

	/**
	 *
	 * js调用CallAlipay接收模型
	 */
	public abstract void toALipay(String content, String callBackModel);

	/**
	 *
	 * js调用CallWeiXinpay接收模型
	 */
	public abstract void toWeiXinpay(String partnerid,String prepayid,String packagever,String noncestr,String timestamp,String sign,String callBackModel);

	/**
	 *
	 * js调用ScanCode接收模型
	 */
	public abstract void openScanErCode(String callBackModel, String title);

	/**
	 *
	 * js调用onHomeworkResult接收模型
	 */
	public abstract void onHomeworkResult(String content, int optype, int mode);

	/**
	 *
	 * js调用UploadMediaData接收模型
	 */
	public abstract void onUploadMediaData(String content, String playType, String recordFlag, String callBackModel);

	/**
	 *
	 * js调用Location接收模型
	 */
	public abstract void onLocation(String content);

	/**
	 *
	 * js调用uploadAudio接收模型
	 */
	public abstract void onUploadAudio(String content, String callBack);

	/**
	 *
	 * js调用uploadImages接收模型
	 */
	public abstract void onUploadImages(String content, String callBack, int maxNumber);

	/**
	 *
	 * js调用 postNotification接收模型
	 */
	public abstract void onPostNotification(String callBackModel, String parms);

	/**
	 *
	 * js调用startEvaluating接收模型
	 */
	public abstract void startAudioEvaluating(String path, String callBack, String uploadUrl, String progressCallBack);

	/**
	 *
	 * js调用joinRoom接收模型
	 */
	public abstract void joinVelmeRen(String userId, String userName, String userLogo);
	public abstract void joinDuobeiCloud(String url, String userName);

	/**
	 *
	 * js调用showStudyItem接收模型
	 */
	public abstract void ShowStudyItem(String content, int optype, String tabTag);

	@JavascriptInterface
	public void OpenWindow(String UrlPath) {
		Helper.log("OpenWindow:" + UrlPath);
		windowMgr.OpenWindow(UrlPath);
	}

	@JavascriptInterface
	public void OpenShareWindow(String UrlPath) {
		Helper.log("OpenShareWindow1:" + UrlPath);
		windowMgr.OpenShareWindow(UrlPath);
	}

	@JavascriptInterface
	public void RefreshWindow(String UrlPath) {
		Helper.log("RefreshWindow:" + UrlPath);
		windowMgr.RefreshWindow(UrlPath);
	}

	@JavascriptInterface
	public void CloseWindow() {
		Helper.log("CloseWindow:");
		windowMgr.CloseWindow();
	}

	@JavascriptInterface
	public void CallTel(String PhonenNum) {
		Helper.log("CallTel:" + PhonenNum);
		Intent intentCall = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + PhonenNum));
		activity.startActivity(intentCall);
	}

	@JavascriptInterface
	public void GetShareContent(String strShareContent) {
		Helper.log("GetShareContent:" + strShareContent);
		setShareContent(strShareContent);
	}

	@JavascriptInterface
	public void ChooseImg(String callBackModel, String imageNumberStr) {
		int maxImageNumber = 1;
		try {
			maxImageNumber = Integer.parseInt(imageNumberStr);
		}catch (Exception e){}
		selectImage(callBackModel,maxImageNumber);
	}

	@JavascriptInterface
	public void CallDoMediaWork(String title,String workID,String callBackModel) {
		openDoMediaWork(title,workID,callBackModel);
	}


	@JavascriptInterface
	public void liveplayer(String title,String playUrl,String playTypeStr,String roomID) {
		int playType = 1;
		try {
			playType = Integer.valueOf(playTypeStr);
		} catch (NumberFormatException e) {
		}
		livePlayer(title,playUrl,roomID,playType);
	}

	@JavascriptInterface
	public void livepush(String title,String pushUrl,String videoQualityStr,String roomID) {
		int videoQuality = 1;
		try {
			videoQuality = Integer.valueOf(videoQualityStr);
		} catch (NumberFormatException e) {
		}
		livePush(title,pushUrl,videoQuality,roomID);
	}

	@JavascriptInterface
	public void ScanCode(String callBackModel) {
		openScanErCode(callBackModel,"");
	}

	@JavascriptInterface
	public void ScanCode(String callBackModel,String title) {
		openScanErCode(callBackModel,title);
	}

	@JavascriptInterface
	public void CallAlipay(String mALipayInfo) {
		toALipay(mALipayInfo,"mALipayInfo");
	}
	@JavascriptInterface
	public void CallAlipay(String mALipayInfo,String calllBackModel) {
		toALipay(mALipayInfo,calllBackModel);
	}

	@JavascriptInterface
	public void CallWeiXinpay(String partnerid,String prepayid,String packagever,String noncestr,String timestamp,String sign,String callBackModel) {
		toWeiXinpay(partnerid,prepayid,packagever,noncestr,timestamp,sign,callBackModel);
	}

	@JavascriptInterface
	public void onHomeworkResult(String classgradeId,String optype,String mode) {
		try {
			int optype1 = Integer.valueOf(optype);
			int mode1 = Integer.valueOf(mode);
			onHomeworkResult(classgradeId,optype1,mode1);
		}catch (Exception e){
			Helper.log("onHomeworkResult error:" + e);
		}
	}

	@JavascriptInterface
	public void UploadMediaData(String content, String playType, String recordFlag, String callBackModel){
		onUploadMediaData(content,playType,recordFlag,callBackModel);
	}

	@JavascriptInterface
	public void Location(String callBackModel) {
		onLocation(callBackModel);
	}

	@JavascriptInterface
	public void uploadAudio(String content, String callBackModel) {
		onUploadAudio(content,callBackModel);
	}

	@JavascriptInterface
	public void uploadImages(String id, String callBackModel,String num) {
		try {
			int number = Integer.valueOf(num);
			onUploadImages(id,callBackModel,number);
		}catch (Exception e){
			Helper.log("uploadImages error:" + e);
		}
	}

	@JavascriptInterface
	public void postNotification(String callBackModel,String parms) {
		onPostNotification(callBackModel,parms);
	}

	@JavascriptInterface
	public void startEvaluating(String path, String callBackModel, String uploadUrl, String progressCallBackModel) {
		startAudioEvaluating(path,callBackModel,uploadUrl,progressCallBackModel);
	}


	@JavascriptInterface
	public void uploadImages1(String url, String callBackModel,String index) {
		Helper.log("GetShareContent:" + url);
		try {
			int number = Integer.valueOf(index);
			onUploadImages(url,callBackModel,number);
		}catch (Exception e){
			Helper.log("uploadImages1 error:" + e);
		}
	}

	@JavascriptInterface
	public void joinRoom(String userId, String userName, String userLogo) {
		joinVelmeRen(userId,userName,userLogo);
	}

	@JavascriptInterface
	public void joinRoom(String url, String userName) {
		joinDuobeiCloud(url,userName);
	}

	@JavascriptInterface
	public void showStudyItem(String content,String optype,String bottomValue) {
		try {
			int optype1 = Integer.valueOf(optype);
			ShowStudyItem(content, optype1, bottomValue);
		}catch (Exception e){
			Helper.log("showStudyItem error:" + e);
		}
	}

	@JavascriptInterface
	public void userLogin(String name,String pwd) {
		Helper.log("userLogin:" + name);
		StartLogin(name,pwd);
	}

	@JavascriptInterface
	public void allowRefreshPage(String functionName) {
		Helper.log("allowRefreshPage:" + functionName);
		AllowRefreshPage(functionName);
	}

}
