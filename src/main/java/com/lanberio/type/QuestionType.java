package com.lanberio.type;

import java.util.HashMap;
import java.util.Map;

/**
 * Question kinds of a vote, by the "qt" field of the vote broadcast.
 */
public class QuestionType {

    public static final String SINGLE_CHOICE = "single";
    public static final String MULTIPLE_CHOICE = "multiple";
    public static final String TRUE_FALSE = "judge";

    public static Map<Integer, String> questionMap = new HashMap<Integer, String>();

    static {
        questionMap.put(0, SINGLE_CHOICE);
        questionMap.put(1, MULTIPLE_CHOICE);
        questionMap.put(2, TRUE_FALSE);
    }
}
