/*
 * Callback for payment outcomes: success with order id and result, or a failure message.
 */
package com.norvetra.util.pay;

public interface PayListener {
    void paySuccess(String orderId,String result);
    void payFailed(String msg);
}
