// Stand-in for the iFlytek speech SDK's EvaluatorResult (the scoring result XML), which is not served here.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
