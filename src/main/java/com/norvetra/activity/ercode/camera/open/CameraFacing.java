package com.norvetra.activity.ercode.camera.open;

/**
 * 摄像头位置枚举列表
 */
public enum CameraFacing {
	
	/**
	 * 摄像头位置。表示后置。
	 */
	BACK,
	
	/**
	 * 摄像头位置。表示前置。
	 */
	FRONT;

}
