package com.norvetra.activity.speech;

import java.util.ArrayList;

/**
 * 评测结果的基类: the overall values of one evaluation and its sentences, as XmlResultParser reads
 * them from the ISE result XML.
 */
public abstract class Result {
    /**
     * 评测种类: read_syllable, read_word, read_sentence or read_chapter.
     */
    public String category;
    /**
     * 语种: "en" (English) or "cn" (Chinese).
     */
    public String language;
    /**
     * 评测内容
     */
    public String content;
    /**
     * 朗读时长, in frames of 10 ms
     */
    public int time_len;
    /**
     * 总分
     */
    public float total_score;
    /**
     * 句子的评测结果
     */
    public ArrayList<Sentence> sentences;
    /**
     * 是否乱读
     */
    public boolean is_rejected;
    /**
     * 异常信息
     */
    public String except_info;
}
