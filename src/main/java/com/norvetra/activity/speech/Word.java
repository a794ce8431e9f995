package com.norvetra.activity.speech;

import java.util.ArrayList;

/**
 * 每个字符的评测分
 */
public class Word {
    /**
     * 字符内容
     */
    public String content;
    /**
     * 字符序号
     */
    public int index;
    /**
     * 以 0 开始的全局 index
     */
    public int global_index;
    /**
     * 内容的音素信息
     */
    public String symbol;
    /**
     * 起始位置
     */
    public int beg_pos;
    /**
     * 结束位置
     */
    public int end_pos;
    /**
     * 字符总分
     */
    public float total_score;
    /**
     * 发音时长
     */
    public int time_len;
    /**
     * Only content and total_score are read when colouring the title; the other fields are kept as
     * parsed.
     */
    public int dp_message;
    /**
     * 音节信息
     */
    public ArrayList<Syll> sylls;
}
