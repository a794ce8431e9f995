/*
 * Result for read_sentence evaluations, whose toString builds a readable report. Chinese results
 * include reading duration. Other results start with a rejection notice when is_rejected is set.
 * Each kind hands per-sentence details to the matching ResultFormatUtil formatter.
 */
package com.norvetra.activity.speech;

/**
 * 评测样本的Key为read_sentence时对应的结果数据结构。
 */
public class ReadSentenceResult extends Result {
    public ReadSentenceResult() {
        category = "read_sentence";
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        // Any language other than "cn", null included, takes the English branch.
        if ("cn".equals(language)) {
            str.append("[总体结果]\n").append("评测内容：" + content + "\n").append("朗读时长：" + time_len + "\n").append("总分：" + total_score + "\n\n").append("[朗读详情]").append(ResultFormatUtil.formatDetails_CN(sentences));
        } else {
            if (is_rejected) str.append("检测到乱读，").append("except_info:" + except_info + "\n\n");
            str.append("[总体结果]\n").append("评测内容：" + content + "\n").append("总分：" + total_score + "\n\n").append("[朗读详情]").append(ResultFormatUtil.formatDetails_EN(sentences));
        }
        return str.toString();
    }
}
