/*
 * Shared constants for paging, photo upload limit and client type.
 */
package com.norvetra.base.model;

public class Base {
    /** 默认页大小 */
    public static final int PAGESIZE = 15;
    /** 上传照片最大数量 */
    public static final int PHOTO_MAX_NUMBER = 50;

    public static final int ANDROID = 0;
}
