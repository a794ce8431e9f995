package com.norvetra.notice;

/**
 * value is the numeric code for each operation. UPDATE covers likes, comments and their removal.
 */
public enum DynamicOperateType {
	/*** 修改动态（包括点赞 取消点赞 评论 取消评论） */
    UPDATE(1),
    /*** 删除动态 */
    DELETE(2);
    
    public int value;
    
    DynamicOperateType(int value) {
		this.value = value;
	}

}
