package com.norvetra.activity.speech;

/**
 * 音节的评测结果
 */
public class Syll {
    /**
     * 音节内容
     */
    public String content;
    /**
     * 音标或拼音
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
     * 增漏读信息: 0 正常, 16 漏读, 32 增读, 64 回读, 128 替换
     */
    public int dp_message;
    /**
     * 检错信息
     */
    public String serr_msg;
    /**
     * 音节得分
     */
    public float syll_score;
    /**
     * 是否重读
     */
    public int syll_accent;
    /**
     * 音节里的音素, separated by spaces
     */
    public String phones;
}
