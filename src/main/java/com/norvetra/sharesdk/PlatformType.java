/*
 * Maps each share target to a fixed integer code; getByValue scans every constant for a matching
 * code and returns null when none carries it, as for 6.
 */
package com.norvetra.sharesdk;

/**微信、朋友圈；新浪；  QQ空间 ；QQ；老师；
 */
public enum PlatformType {
	
	WeChat(1), WechatMoments(2), Sina(3), QZone(4), QQ(5), TeacherChat(7);
	
	int value;
	
	PlatformType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public static PlatformType getByValue(int value) {
		PlatformType[] platformTypes = values();
		for (PlatformType platformType : platformTypes) {
			if (platformType.getValue() == value) {
				return platformType;
			}
		}
		
		return null;
	}

}
