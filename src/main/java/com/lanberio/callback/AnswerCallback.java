package com.lanberio.callback;

/**
 * Outcome of a quick answer.
 */
public interface AnswerCallback {
    void answerSuccess();

    void answerFial();
}
