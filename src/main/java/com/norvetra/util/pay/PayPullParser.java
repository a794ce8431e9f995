/*
 * Turns an order XML string into a WeChat PayReq by pull-parsing it in one pass. A root tag named
 * xml creates the request, and each recognised child tag copies its text into the matching field,
 * while other tags are skipped. Fields whose tags are absent stay unset. Any exception during
 * parsing makes the method return null instead of a partly built request.
 */
package com.norvetra.util.pay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 微信支付 订单解析器
 */
public class PayPullParser {
    public static PayReq parser(Context context, String olderInfo) {
        PayReq mPayReq = null;
        try {
            InputStream in = new ByteArrayInputStream(olderInfo.getBytes());
            XmlPullParserFactory pullParseFac = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = pullParseFac.newPullParser();
            pullParser.setInput(in, "UTF-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        // The root must come first: a field tag seen before it dereferences a null
                        // request, and the generic catch below turns that into a null result.
                        if ("xml".equals(nodeName)) {
                            mPayReq = new PayReq();
                        }
                        else if ("appid".equals(nodeName)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() call at the bottom of the loop moves past it.
                            String key = pullParser.nextText();
                            mPayReq.appId = key;
                        }
                        else if ("partnerid".equals(nodeName)) {
                            String partnerId = pullParser.nextText();
                            mPayReq.partnerId = partnerId;
                        }
                        else if ("prepayid".equals(nodeName)) {
                            String prepayId = pullParser.nextText();
                            mPayReq.prepayId = prepayId;
                        }
                        else if ("package".equals(nodeName)) {
                            String packageValue = pullParser.nextText();
                            mPayReq.packageValue = packageValue;
                        }
                        else if ("nonceStr".equals(nodeName)) {
                            // Tag names are matched case-sensitively, so nonceStr and timestamp
                            // must appear in exactly this casing while the other tags are all
                            // lower case.
                            String nonceStr = pullParser.nextText();
                            mPayReq.nonceStr = nonceStr;
                        }
                        else if ("timestamp".equals(nodeName)) {
                            String timeStamp = pullParser.nextText();
                            mPayReq.timeStamp = timeStamp;
                        }
                        else if ("sign".equals(nodeName)) {
                            String sign = pullParser.nextText();
                            mPayReq.sign = sign;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // Advances one event; reaching END_DOCUMENT ends the loop.
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Callers get null rather than a partly filled request on error.
            mPayReq=null;
        } catch (Exception e) {
            e.printStackTrace();
            mPayReq=null;
        }
        return mPayReq;
    }
}
