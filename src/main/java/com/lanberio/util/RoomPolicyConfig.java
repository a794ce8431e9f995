package com.lanberio.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 教室策略（denyDraw、denyRaiseHand、denyOnlineNumber、denyPublicChat、sendChatRate…），
 * 由引擎线程写入、界面线程读取
 */
public class RoomPolicyConfig {

    public static Map<String, String> configMap = new ConcurrentHashMap<String, String>();
}
