/*
 * Data holder for one evaluated sentence: its text, position range, duration, score and per-word
 * results.
 */
package com.norvetra.activity.speech;

import java.util.ArrayList;

public class Sentence {

    public String content;
    public int index;
    public int beg_pos;
    public int end_pos;
    public int time_len;
    public float total_score;
    public int word_count;
    public ArrayList<Word> words;
}
