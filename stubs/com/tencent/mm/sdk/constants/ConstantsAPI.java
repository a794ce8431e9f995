/*
 * Stand-in for the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk.constants): the kinds of answer.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;
}
