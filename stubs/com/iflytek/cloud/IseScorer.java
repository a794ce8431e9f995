// Part of the stand-in for the iFlytek speech SDK's SpeechEvaluator (a speech-scoring service, not served
// here): computes the scores from the text and the audio and writes them in the ISE result XML layout.
//
// The audio is cut into 10 ms frames; a frame is voiced when its RMS amplitude passes a threshold.
// Each word is given an expected length from its syllable count; the span from the first to the
// last voiced frame is shared out over the words in that proportion. A word's score (0-5) grows
// with the share of its part that is voiced, the share of the whole text's expected length that
// voiced audio covers, and its loudness; a word with no voiced frame is marked missed (dp_message
// 16) and scores 0. Positions are in 10 ms frames.
package com.iflytek.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IseScorer {
    /** RMS (of 32768) from which a frame counts as voiced: about -36 dBFS. */
    private static final double VOICE_RMS = 520;
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9']+|[\\u4e00-\\u9fff]");
    private static final Pattern SENTENCE_END = Pattern.compile("[.!?;\\n\\u3002\\uff01\\uff1f]+");

    static final class Outcome {
        final String xml;

        Outcome(String xml) {
            this.xml = xml;
        }
    }

    private IseScorer() {
    }

    /** Drops the "[word]", "[content]" style markers the callers put before the text. */
    static String stripMarks(String text) {
        return text == null ? "" : text.replaceAll("\\[[A-Za-z_]+\\]", " ");
    }

    static List<String> tokenize(String text) {
        List<String> r = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            String t = m.group().replaceAll("^'+|'+$", "");
            if (t.length() > 0) r.add(t);
        }
        return r;
    }

    static double rms(short[] s, int off, int n) {
        if (n <= 0) return 0;
        double sum = 0;
        for (int i = off; i < off + n; i++) {
            sum += (double) s[i] * s[i];
        }
        return Math.sqrt(sum / n);
    }

    static boolean isVoiced(double rms) {
        return rms >= VOICE_RMS;
    }

    /** Volume 0-30 from the RMS amplitude: -60 dBFS and below is 0, full scale is 30. */
    static int volume(double rms) {
        if (rms <= 0) return 0;
        double db = 20 * Math.log10(rms / 32768.0);
        int v = (int) Math.round((db + 60) / 2);
        return Math.max(0, Math.min(30, v));
    }

    private static double loudness(double rms) {
        double db = 20 * Math.log10(Math.max(rms, 1) / 32768.0);
        return Math.max(0, Math.min(1, (db + 45) / 30));
    }

    static Outcome score(String text, String category, String language, short[] samples, int sampleRate) {
        String cat = category == null || category.length() == 0 ? "read_sentence" : category;
        String clean = stripMarks(text);

        // Sentences of the text, each with its words.
        List<List<String>> sentences = new ArrayList<>();
        List<String> sentenceText = new ArrayList<>();
        if ("read_word".equals(cat) || "read_syllable".equals(cat)) {
            List<String> words = tokenize(clean);
            sentences.add(words);
            sentenceText.add(join(words));
        } else {
            for (String part : SENTENCE_END.split(clean)) {
                List<String> words = tokenize(part);
                if (!words.isEmpty()) {
                    sentences.add(words);
                    sentenceText.add(part.trim());
                }
            }
        }
        List<String> allWords = new ArrayList<>();
        for (List<String> s : sentences) allWords.addAll(s);
        if (allWords.isEmpty()) return new Outcome(null);

        // Frames.
        int frameLen = Math.max(1, sampleRate / 100);
        int frameCount = samples.length / frameLen;
        double[] frameRms = new double[frameCount];
        boolean[] voiced = new boolean[frameCount];
        int first = -1, last = -1, voicedCount = 0;
        for (int f = 0; f < frameCount; f++) {
            frameRms[f] = rms(samples, f * frameLen, frameLen);
            voiced[f] = isVoiced(frameRms[f]);
            if (voiced[f]) {
                if (first < 0) first = f;
                last = f;
                voicedCount++;
            }
        }
        if (first < 0) return new Outcome(null);

        // Expected length of each word, in frames.
        double[] weight = new double[allWords.size()];
        double expected = 0;
        for (int i = 0; i < weight.length; i++) {
            weight[i] = 8 + 22 * syllables(allWords.get(i)).size();
            expected += weight[i];
        }
        double coverage = Math.min(1.0, voicedCount / expected);

        int span = last + 1 - first;
        int[] beg = new int[weight.length];
        int[] end = new int[weight.length];
        float[] wordScore = new float[weight.length];
        int[] dp = new int[weight.length];
        double acc = 0;
        for (int i = 0; i < weight.length; i++) {
            beg[i] = first + (int) Math.round(span * acc / expected);
            acc += weight[i];
            end[i] = Math.max(beg[i] + 1, first + (int) Math.round(span * acc / expected));
            int v = 0;
            double loud = 0;
            for (int f = beg[i]; f < end[i] && f < frameCount; f++) {
                if (voiced[f]) {
                    v++;
                    loud += loudness(frameRms[f]);
                }
            }
            if (v == 0) {
                dp[i] = 16;
                wordScore[i] = 0;
            } else {
                double ratio = (double) v / (end[i] - beg[i]);
                double s = 5 * (0.55 * ratio + 0.30 * coverage + 0.15 * (loud / v));
                wordScore[i] = (float) Math.min(5, s);
            }
        }

        float total = 0;
        for (float s : wordScore) total += s;
        total /= wordScore.length;
        boolean rejected = coverage < 0.25;

        String lan = language != null && language.startsWith("zh") ? "cn" : "en";
        String inner = "read_word".equals(cat) ? "read_word" : "read_syllable".equals(cat) ? "read_syllable" : "read_chapter";
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" ?><xml_result><").append(cat).append(" lan=\"").append(lan)
                .append("\" type=\"study\" version=\"7,0,0,1024\"><rec_paper><").append(inner)
                .append(" content=\"").append(esc(clean.trim().replaceAll("\\s+", " "))).append('"')
                .append(" beg_pos=\"").append(first).append("\" end_pos=\"").append(last + 1).append('"')
                .append(" time_len=\"").append(last + 1 - first).append('"')
                .append(" total_score=\"").append(fmt(total)).append('"')
                .append(" word_count=\"").append(allWords.size()).append('"')
                .append(" is_rejected=\"").append(rejected).append('"')
                .append(" except_info=\"").append(rejected ? 28676 : 0).append("\">");
        int w = 0;
        for (int si = 0; si < sentences.size(); si++) {
            List<String> words = sentences.get(si);
            int sb = beg[w];
            int se = end[w + words.size() - 1];
            float ss = 0;
            for (int k = 0; k < words.size(); k++) ss += wordScore[w + k];
            ss /= words.size();
            x.append("<sentence content=\"").append(esc(sentenceText.get(si))).append('"')
                    .append(" index=\"").append(si).append('"')
                    .append(" beg_pos=\"").append(sb).append("\" end_pos=\"").append(se).append('"')
                    .append(" time_len=\"").append(se - sb).append('"')
                    .append(" total_score=\"").append(fmt(ss)).append('"')
                    .append(" word_count=\"").append(words.size()).append("\">");
            for (int k = 0; k < words.size(); k++, w++) {
                String word = words.get(k);
                x.append("<word content=\"").append(esc(word)).append('"')
                        .append(" index=\"").append(k).append("\" global_index=\"").append(w).append('"')
                        .append(" beg_pos=\"").append(beg[w]).append("\" end_pos=\"").append(end[w]).append('"')
                        .append(" time_len=\"").append(end[w] - beg[w]).append('"')
                        .append(" dp_message=\"").append(dp[w]).append('"')
                        .append(" total_score=\"").append(fmt(wordScore[w])).append("\">");
                List<String> sylls = syllables(word);
                int letters = 0;
                for (String sy : sylls) letters += sy.length();
                int pos = 0;
                for (String sy : sylls) {
                    int yb = beg[w] + (end[w] - beg[w]) * pos / letters;
                    pos += sy.length();
                    int ye = beg[w] + (end[w] - beg[w]) * pos / letters;
                    x.append("<syll content=\"").append(esc(sy.toLowerCase(Locale.US))).append('"')
                            .append(" beg_pos=\"").append(yb).append("\" end_pos=\"").append(ye).append('"')
                            .append(" serr_msg=\"0\" syll_accent=\"0\"")
                            .append(" syll_score=\"").append(fmt(wordScore[w])).append('"')
                            .append(" dp_message=\"").append(dp[w]).append("\">");
                    List<String> phones = phones(sy);
                    for (int ph = 0; ph < phones.size(); ph++) {
                        int pb = yb + (ye - yb) * ph / phones.size();
                        int pe = yb + (ye - yb) * (ph + 1) / phones.size();
                        x.append("<phone content=\"").append(esc(phones.get(ph))).append('"')
                                .append(" beg_pos=\"").append(pb).append("\" end_pos=\"").append(pe).append('"')
                                .append(" dp_message=\"").append(dp[w]).append("\"/>");
                    }
                    x.append("</syll>");
                }
                x.append("</word>");
            }
            x.append("</sentence>");
        }
        x.append("</").append(inner).append("></rec_paper></").append(cat).append("></xml_result>");
        return new Outcome(x.toString());
    }

    private static boolean vowel(char c) {
        return "aeiouyAEIOUY".indexOf(c) >= 0;
    }

    /** Splits a word into vowel-centred syllables (a consonant between vowels opens the next one). */
    static List<String> syllables(String word) {
        List<String> r = new ArrayList<>();
        if (word.length() == 1 || !word.matches("[A-Za-z']+")) {
            r.add(word);
            return r;
        }
        // Indexes of the vowel groups.
        List<int[]> groups = new ArrayList<>();
        int i = 0;
        while (i < word.length()) {
            if (vowel(word.charAt(i)) && !(i == 0 && (word.charAt(i) == 'y' || word.charAt(i) == 'Y'))) {
                int s = i;
                while (i < word.length() && vowel(word.charAt(i))) i++;
                groups.add(new int[]{s, i});
            } else {
                i++;
            }
        }
        // A final silent "e" after a consonant does not make a syllable of its own.
        if (groups.size() > 1) {
            int[] g = groups.get(groups.size() - 1);
            if (g[1] == word.length() && g[1] - g[0] == 1 && Character.toLowerCase(word.charAt(g[0])) == 'e'
                    && !word.toLowerCase(Locale.US).endsWith("le")) {
                groups.remove(groups.size() - 1);
            }
        }
        if (groups.size() <= 1) {
            r.add(word);
            return r;
        }
        int start = 0;
        for (int g = 0; g < groups.size() - 1; g++) {
            int consonantsFrom = groups.get(g)[1];
            int consonantsTo = groups.get(g + 1)[0];
            int n = consonantsTo - consonantsFrom;
            int cut = n <= 1 ? consonantsFrom : consonantsFrom + 1;
            r.add(word.substring(start, cut));
            start = cut;
        }
        r.add(word.substring(start));
        return r;
    }

    private static final String[] DIGRAPHS = {"th", "sh", "ch", "ph", "wh", "ng", "ck", "qu"};

    /** The letter sounds of a syllable: consonant digraphs, single consonants and vowel groups. */
    static List<String> phones(String syll) {
        List<String> r = new ArrayList<>();
        String s = syll.toLowerCase(Locale.US).replace("'", "");
        int i = 0;
        outer:
        while (i < s.length()) {
            for (String d : DIGRAPHS) {
                if (s.startsWith(d, i)) {
                    r.add(d);
                    i += 2;
                    continue outer;
                }
            }
            if (vowel(s.charAt(i))) {
                int st = i;
                while (i < s.length() && vowel(s.charAt(i))) i++;
                r.add(s.substring(st, i));
            } else {
                r.add(s.substring(i, i + 1));
                i++;
            }
        }
        if (r.isEmpty()) r.add(s);
        return r;
    }

    private static String join(List<String> words) {
        StringBuilder b = new StringBuilder();
        for (String w : words) {
            if (b.length() > 0) b.append(' ');
            b.append(w);
        }
        return b.toString();
    }

    private static String fmt(float v) {
        return String.format(Locale.US, "%.6f", v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
