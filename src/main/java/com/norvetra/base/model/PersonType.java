/*
 * Enumerates person roles, each carrying a fixed int code from getValue.
 */
package com.norvetra.base.model;

public enum PersonType {
    /** 学生 */
    STUDENT(0),
    /** 老师 */
    TEACHER(1),
    /** 校长 */
    PRINCIPAL(2);

    int value;

    private PersonType(int num) {
        value = num;
    }

    public int getValue() {
        return value;
    }
}
