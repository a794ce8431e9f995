package com.norvetra.activity.speech;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 解析语音评测(ISE)的结果XML.
 * <pre>
 * &lt;xml_result&gt;
 *   &lt;read_sentence lan="en"&gt;                  category and language
 *     &lt;rec_paper&gt;
 *       &lt;read_chapter content total_score ...&gt; overall values
 *         &lt;sentence content total_score beg_pos end_pos&gt;
 *           &lt;word content total_score dp_message&gt;
 *             &lt;syll content serr_msg syll_score dp_message&gt;
 *               &lt;phone content dp_message/&gt;
 * </pre>
 * A plain result (&lt;FinalResult&gt;&lt;ret value/&gt;&lt;total_score value/&gt;) gives a FinalResult.
 * parse returns null when the text is not such XML.
 */
public class XmlResultParser {

    public Result parse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(xml));

            Result result = null;
            FinalResult finalResult = null;
            boolean inRecPaper = false;
            boolean overallRead = false;
            Sentence sentence = null;
            Word word = null;
            Syll syll = null;
            int globalIndex = 0;

            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = pullParser.getName();
                    if ("FinalResult".equals(name)) {
                        finalResult = new FinalResult();
                    } else if (finalResult != null && "ret".equals(name)) {
                        finalResult.ret = getInt(pullParser, "value");
                    } else if (finalResult != null && "total_score".equals(name)) {
                        finalResult.total_score = getFloat(pullParser, "value");
                    } else if ("rec_paper".equals(name)) {
                        inRecPaper = true;
                    } else if (isCategory(name)) {
                        if (result == null && !inRecPaper) {
                            // 评测种类和语种
                            result = new ReadSentenceResult();
                            result.category = name;
                            String lan = pullParser.getAttributeValue(null, "lan");
                            result.language = TextUtils.isEmpty(lan) ? "en" : lan;
                            result.sentences = new ArrayList<Sentence>();
                        } else if (result != null && inRecPaper && !overallRead) {
                            // 总体结果
                            overallRead = true;
                            result.content = pullParser.getAttributeValue(null, "content");
                            result.total_score = getFloat(pullParser, "total_score");
                            result.time_len = getInt(pullParser, "time_len");
                            result.is_rejected = Boolean.parseBoolean(pullParser.getAttributeValue(null, "is_rejected"));
                            result.except_info = pullParser.getAttributeValue(null, "except_info");
                        }
                    } else if (result != null && "sentence".equals(name)) {
                        sentence = new Sentence();
                        sentence.content = pullParser.getAttributeValue(null, "content");
                        sentence.index = getInt(pullParser, "index");
                        sentence.beg_pos = getInt(pullParser, "beg_pos");
                        sentence.end_pos = getInt(pullParser, "end_pos");
                        sentence.time_len = getTimeLen(pullParser, sentence.beg_pos, sentence.end_pos);
                        sentence.total_score = getFloat(pullParser, "total_score");
                        sentence.word_count = getInt(pullParser, "word_count");
                        sentence.words = new ArrayList<Word>();
                    } else if (sentence != null && "word".equals(name)) {
                        word = new Word();
                        word.content = pullParser.getAttributeValue(null, "content");
                        word.symbol = pullParser.getAttributeValue(null, "symbol");
                        word.index = getInt(pullParser, "index");
                        word.global_index = pullParser.getAttributeValue(null, "global_index") != null
                                ? getInt(pullParser, "global_index") : globalIndex;
                        globalIndex++;
                        word.beg_pos = getInt(pullParser, "beg_pos");
                        word.end_pos = getInt(pullParser, "end_pos");
                        word.time_len = getTimeLen(pullParser, word.beg_pos, word.end_pos);
                        word.total_score = getFloat(pullParser, "total_score");
                        word.dp_message = getInt(pullParser, "dp_message");
                        word.sylls = new ArrayList<Syll>();
                    } else if (word != null && "syll".equals(name)) {
                        syll = new Syll();
                        syll.content = pullParser.getAttributeValue(null, "content");
                        syll.symbol = pullParser.getAttributeValue(null, "symbol");
                        syll.beg_pos = getInt(pullParser, "beg_pos");
                        syll.end_pos = getInt(pullParser, "end_pos");
                        syll.dp_message = getInt(pullParser, "dp_message");
                        syll.serr_msg = pullParser.getAttributeValue(null, "serr_msg");
                        syll.syll_score = getFloat(pullParser, "syll_score");
                        syll.syll_accent = getInt(pullParser, "syll_accent");
                        syll.phones = "";
                    } else if (syll != null && "phone".equals(name)) {
                        String phone = pullParser.getAttributeValue(null, "content");
                        if (!TextUtils.isEmpty(phone)) {
                            syll.phones = TextUtils.isEmpty(syll.phones) ? phone : syll.phones + " " + phone;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = pullParser.getName();
                    if ("syll".equals(name) && syll != null) {
                        word.sylls.add(syll);
                        syll = null;
                    } else if ("word".equals(name) && word != null) {
                        sentence.words.add(word);
                        word = null;
                    } else if ("sentence".equals(name) && sentence != null) {
                        result.sentences.add(sentence);
                        sentence = null;
                    } else if ("rec_paper".equals(name)) {
                        inRecPaper = false;
                    }
                }
                eventType = pullParser.next();
            }

            if (finalResult != null) {
                return finalResult;
            }
            // 没有评测内容(无句子)的结果不可用
            if (result == null || result.sentences.size() == 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isCategory(String name) {
        return "read_syllable".equals(name) || "read_word".equals(name)
                || "read_sentence".equals(name) || "read_chapter".equals(name);
    }

    /**
     * Missing attributes read as 0; a value that is not a number throws and fails the parse.
     */
    private static int getInt(XmlPullParser parser, String attr) {
        String value = parser.getAttributeValue(null, attr);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    private static float getFloat(XmlPullParser parser, String attr) {
        String value = parser.getAttributeValue(null, attr);
        return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value.trim());
    }

    /**
     * Chinese results give time_len; English ones only the positions, so it is end - begin.
     */
    private static int getTimeLen(XmlPullParser parser, int begPos, int endPos) {
        String value = parser.getAttributeValue(null, "time_len");
        return TextUtils.isEmpty(value) ? endPos - begPos : Integer.parseInt(value.trim());
    }
}
