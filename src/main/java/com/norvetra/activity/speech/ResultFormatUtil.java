package com.norvetra.activity.speech;

import java.util.ArrayList;

/**
 * 把句子/单词/音节的评测结果格式化为文字, for the toString of the results.
 */
public class ResultFormatUtil {

    /**
     * 中文结果: each sentence, then each of its words with its syllables and their pinyin.
     */
    public static String formatDetails_CN(ArrayList<Sentence> sentences) {
        StringBuilder buffer = new StringBuilder();
        if (sentences == null) {
            return buffer.toString();
        }
        for (Sentence sentence : sentences) {
            buffer.append("\n").append(sentence.content).append(" 时长：").append(sentence.time_len);
            if (sentence.words == null) {
                continue;
            }
            for (Word word : sentence.words) {
                buffer.append("\n\t").append(word.content).append(" 时长：").append(word.time_len)
                        .append(" 朗读：").append(getDpMessageInfo(word.dp_message));
                if (word.sylls == null) {
                    continue;
                }
                for (Syll syll : word.sylls) {
                    buffer.append("\n\t\t").append(syll.content).append("(").append(syll.symbol).append(")")
                            .append(" 朗读：").append(getDpMessageInfo(syll.dp_message));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 英文结果: each sentence with its score, then each of its words with its score and how it was
     * read.
     */
    public static String formatDetails_EN(ArrayList<Sentence> sentences) {
        StringBuilder buffer = new StringBuilder();
        if (sentences == null) {
            return buffer.toString();
        }
        for (Sentence sentence : sentences) {
            buffer.append("\n").append(sentence.content).append(" 得分：").append(sentence.total_score);
            if (sentence.words == null) {
                continue;
            }
            for (Word word : sentence.words) {
                buffer.append("\n\t").append(word.content).append(" 得分：").append(word.total_score)
                        .append(" 朗读：").append(getDpMessageInfo(word.dp_message));
            }
        }
        return buffer.toString();
    }

    private static String getDpMessageInfo(int dpMessage) {
        switch (dpMessage) {
            case 0:
                return "正常";
            case 16:
                return "漏读";
            case 32:
                return "增读";
            case 64:
                return "回读";
            case 128:
                return "替换";
            default:
                return String.valueOf(dpMessage);
        }
    }
}
