/*
 * Callback base for network requests. Every method is an empty default, so a caller overrides only
 * the events it needs: JSON success with status code, failure text and finish, plus file success,
 * failure, progress and cancel.
 */
package com.norvetra.http;

import java.io.File;

import org.json.JSONObject;

public class RequestInterface {

    /**
     * 正常结束后返回，data为Json数据
     */
    public void onSuccess(int statusCode, JSONObject data){}

    /**
     * 请求结束
     */
    public void onFinish(){}

    /**
     * 网络请求失败
     * @param errorInfo 错误信息
     */
    public void onFailure(String errorInfo){}

    /**	获取文件时，出现异常
	 */
	public void onFailure(File file){
	}

    /**
     * 文件获取成功
     */
    public void onSuccess(File file){
    }

    /**
     * 文件下载进度
     */
    public void onProgress(int rate){
    }

    /**
     * 文件下载取消时调用
     */
    public void onCancel(){
    }
	
}
