/*
 * Overall evaluation result: a return code and total score, printed with Chinese labels by
 * toString.
 */
package com.norvetra.activity.speech;

public class FinalResult extends Result {

    public int ret;
    public float total_score;

    @Override
    public String toString() {
        return "返回值：" + ret + "，总分：" + total_score;
    }
}
