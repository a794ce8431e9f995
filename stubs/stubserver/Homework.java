/*
 * Stand-in for the app's server: media homework - the limits (scene), assigning, the teacher's
 * and the pupil's views, submitting answers (also the web pages' media data) and scoring.
 */
package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import static stubserver.Req.list;
import static stubserver.Req.o;

class Homework {

    static final int TEXT_LENGTH = 300, AUDIO_NUM = 3, IMAGE_NUM = 6, VIDEO_NUM = 1, AUDIO_SECONDS = 60,
            VIDEO_SECONDS = 30;

    static void register(ServerMain m, Store s) {
        m.on("getMediaWorkScene.ashx", true, (r, u) -> {
            if (u.type == 0) {
                r.fail("只有老师可以布置作业", "Only teachers can assign homework");
                return;
            }
            r.ok(scene());
        });
        m.on("AssignMediaWork.ashx", true, (r, u) -> assign(r, s, u));
        m.on("viewMediaWork.ashx", true, (r, u) -> view(r, s, u, false));
        m.on("viewMediaData.ashx", true, (r, u) -> view(r, s, u, true));
        m.on("doMediaWork.ashx", true, (r, u) -> submit(r, s, u, false));
        m.on("uploadMediaData.ashx", true, (r, u) -> submit(r, s, u, true));
        m.on("viewStuMediaWork.ashx", true, (r, u) -> {
            Store.Answer a = answer(s, r.pl("WorkID", -1));
            Store.Work w = a == null ? null : s.d.works.get(a.workId);
            if (a == null || !(a.studentId == u.id || (w != null && u.type != 0 && canSee(s, u, w)))) {
                r.fail("作业不存在", "This homework does not exist");
                return;
            }
            Store.User st = s.d.users.get(a.studentId);
            Map<String, Object> res = item(r, a.id, st, a.media, a.time);
            res.put("CorrectConstraint", scene());
            res.put("Score", score(r, s, a, w));
            r.ok(res);
        });
        m.on("addMediaWorkScore.ashx", true, (r, u) -> {
            Store.Answer a = answer(s, r.pl("WorkID", -1));
            Store.Work w = a == null ? null : s.d.works.get(a.workId);
            if (a == null || w == null || u.type == 0 || !canSee(s, u, w)) {
                r.fail("只有老师可以批改作业", "Only the class teacher can score this homework");
                return;
            }
            int value = r.pi("ScoreValue", 0);
            if (value < 1 || value > 5) {
                r.fail("请选择评分", "Please choose a score");
                return;
            }
            Store.MediaSet correct = media(r, s);
            if (correct == null) return;
            a.scoreValue = value;
            a.correct = correct;
            a.scoreTime = System.currentTimeMillis();
            r.ok(null);
        });
    }

    static Map<String, Object> scene() {
        return o("TextLength", TEXT_LENGTH, "AudioNum", AUDIO_NUM, "ImageNum", IMAGE_NUM, "VideoNum", VIDEO_NUM,
                "AudioDuration", AUDIO_SECONDS, "VideoDuration", VIDEO_SECONDS);
    }

    static boolean canSee(Store s, Store.User u, Store.Work w) {
        if (w.teacherId == u.id) return true;
        for (Long c : w.classIds) {
            if (u.classIds.contains(c)) return true;
        }
        return false;
    }

    static Store.Answer answerOf(Store s, long workId, long studentId, String mediaKey) {
        for (Store.Answer a : s.d.answers) {
            if (a.workId == workId && a.studentId == studentId && a.mediaKey.equals(mediaKey)) return a;
        }
        return null;
    }

    static Store.Answer answer(Store s, long id) {
        for (Store.Answer a : s.d.answers) {
            if (a.id == id) return a;
        }
        return null;
    }

    /** Pupils: homework not yet answered; teachers: answers to their homework not yet scored. */
    static int openWorkCount(Store s, Store.User u) {
        int n = 0;
        for (Store.Work w : s.d.works.values()) {
            if (u.type == 0) {
                if (canSee(s, u, w) && answerOf(s, w.id, u.id, "") == null) n++;
            } else if (w.teacherId == u.id) {
                for (Store.Answer a : s.d.answers) {
                    if (a.workId == w.id && a.mediaKey.isEmpty() && a.scoreValue == 0) n++;
                }
            }
        }
        return n;
    }

    /** Reads Desc, Date and the numbered audio, image and video files, checking the limits. */
    private static Store.MediaSet media(Req r, Store s) throws IOException {
        Store.MediaSet ms = new Store.MediaSet();
        ms.desc = r.p("Desc");
        ms.date = r.p("Date");
        if (ms.desc.length() > TEXT_LENGTH) {
            r.fail("文字不能超过" + TEXT_LENGTH + "字", "The text is longer than " + TEXT_LENGTH + " characters");
            return null;
        }
        for (int i = 1; i <= r.pi("AudioNum", 0); i++) {
            Req.Part f = r.file("AudioFile" + i);
            if (f == null) continue;
            Store.Audio a = new Store.Audio();
            a.url = s.putFile(f.fileName, f.data);
            a.duration = r.pi("AudioDuration" + i, 0);
            ms.audio.add(a);
        }
        for (int i = 1; i <= r.pi("ImageNum", 0); i++) {
            Req.Part f = r.file("ImageFile" + i);
            if (f == null) continue;
            Store.Image im = new Store.Image();
            im.url = s.putFile(f.fileName, f.data);
            int[] wh = Media.size(f.data);
            im.w = wh[0];
            im.h = wh[1];
            ms.images.add(im);
        }
        for (int i = 1; i <= r.pi("VideoNum", 0); i++) {
            Req.Part f = r.file("VideoFile" + i);
            if (f == null) continue;
            Store.Video v = new Store.Video();
            v.url = s.putFile(f.fileName, f.data);
            Req.Part th = r.file("VideoThum" + i);
            v.thumb = th == null ? "" : s.putFile(th.fileName, th.data);
            v.duration = r.p("VideoDuration" + i);
            ms.videos.add(v);
        }
        if (ms.audio.size() > AUDIO_NUM || ms.images.size() > IMAGE_NUM || ms.videos.size() > VIDEO_NUM) {
            r.fail("附件数量超过限制", "Too many attachments");
            return null;
        }
        if (ms.desc.trim().isEmpty() && ms.audio.isEmpty() && ms.images.isEmpty() && ms.videos.isEmpty()) {
            r.fail("内容不能为空", "Nothing was entered");
            return null;
        }
        return ms;
    }

    private static void assign(Req r, Store s, Store.User u) throws IOException {
        if (u.type == 0) {
            r.fail("只有老师可以布置作业", "Only teachers can assign homework");
            return;
        }
        Store.MediaSet ms = media(r, s);
        if (ms == null) return;
        Store.Work w = new Store.Work();
        w.id = s.newId();
        w.teacherId = u.id;
        w.itemId = r.pl("ItemId", 0);
        w.itemType = r.pi("Type", 0);
        w.classIds.addAll(u.classIds);
        w.media = ms;
        w.time = System.currentTimeMillis();
        s.d.works.put(w.id, w);
        r.ok(o("WorkID", w.id));
    }

    static Map<String, Object> item(Req r, long id, Store.User owner, Store.MediaSet ms, long time) {
        List<Object> audio = list(), images = list(), videos = list();
        for (Store.Audio a : ms.audio) audio.add(o("AudioDuration", a.duration, "AudioUrl", r.url(a.url)));
        for (Store.Image i : ms.images) images.add(o("Url", r.url(i.url), "Width", i.w, "Height", i.h));
        for (Store.Video v : ms.videos) {
            videos.add(o("VideoThum", r.url(v.thumb), "VideoUrl", r.url(v.url), "VideoDuration", v.duration));
        }
        return o("WorkID", id, "OwnerHeadUrl", owner == null ? "" : r.url(owner.avatar),
                "OwnerId", owner == null ? 0 : owner.id, "OwnerName", owner == null ? "" : owner.nickName,
                "Desc", ms.desc, "Time", ms.date.isEmpty() ? Store.time(time) : ms.date,
                "AudioFile", audio, "ImageFile", images, "VideoFile", videos);
    }

    /**
     * The options (value 0 = not scored yet, then one per star), the score given and the
     * teacher's comment if scored.
     */
    static Map<String, Object> score(Req r, Store s, Store.Answer a, Store.Work w) {
        List<Object> options = list();
        String[][] names = {{"未评分", "Not scored"}, {"需努力", "Keep trying"}, {"合格", "Pass"}, {"良好", "Good"},
                {"优秀", "Very good"}, {"非常棒", "Excellent"}};
        for (int i = 0; i < names.length; i++) {
            options.add(o("Value", i, "Name", r.t(names[i][0], names[i][1])));
        }
        Map<String, Object> m = o("EnableImgUrl", r.url("/files/seed_star_on.png"),
                "DisableImgUrl", r.url("/files/seed_star_off.png"), "Option", options,
                "ScoreValue", a == null ? 0 : a.scoreValue);
        if (a != null && a.correct != null && w != null) {
            m.put("CorrectInfo", item(r, a.id, s.d.users.get(w.teacherId), a.correct, a.scoreTime));
        }
        return m;
    }

    private static void view(Req r, Store s, Store.User u, boolean mediaData) throws IOException {
        long id = r.pl("WorkID", -1);
        Store.Work w = s.d.works.get(id);
        String key = mediaData ? r.p("ID") + "|" + r.p("params") : "";
        if (!mediaData && (w == null || !canSee(s, u, w))) {
            r.fail("作业不存在", "This homework does not exist");
            return;
        }
        Map<String, Object> res;
        if (w != null && canSee(s, u, w)) {
            res = o("MediaWorkInfo", item(r, w.id, s.d.users.get(w.teacherId), w.media, w.time));
        } else {
            // a web page's own question: the page names it by ID and params
            Store.MediaSet q = new Store.MediaSet();
            q.desc = r.t("请上传你的作答：", "Upload your answer: ") + r.p("params");
            res = o("MediaWorkInfo", item(r, id, null, q, System.currentTimeMillis()));
        }
        if (!mediaData && u.type != 0) {
            List<Object> done = list(), undone = list();
            for (Long c : w.classIds) {
                for (Store.User st : s.classMembers(c)) {
                    if (st.type != 0) continue;
                    Store.Answer a = answerOf(s, w.id, st.id, "");
                    Map<String, Object> row = o("StuID", st.id, "StuName", st.nickName, "StuHead", r.url(st.avatar),
                            "WorkID", a == null ? 0 : a.id, "ScoreValue", a == null ? 0 : a.scoreValue);
                    (a == null ? undone : done).add(row);
                }
            }
            Map<String, Object> info = o("Score", score(r, s, null, w), "StudentList", done, "UndoneList", undone);
            res.put("StudentInfo", info);
        } else {
            res.put("AnswerConstraint", scene());
            Store.Answer a = answerOf(s, id, u.id, key);
            if (a != null) {
                Map<String, Object> ans = item(r, a.id, u, a.media, a.time);
                ans.put("Score", score(r, s, a, w));
                res.put("Answer", ans);
            }
        }
        r.ok(res);
    }

    private static void submit(Req r, Store s, Store.User u, boolean mediaData) throws IOException {
        long id = r.pl("WorkID", -1);
        Store.Work w = s.d.works.get(id);
        String key = mediaData ? r.p("ID") + "|" + r.p("params") : "";
        if (!mediaData) {
            if (w == null || !canSee(s, u, w)) {
                r.fail("作业不存在", "This homework does not exist");
                return;
            }
            if (u.type != 0) {
                r.fail("老师不能提交作业", "Teachers do not hand in homework");
                return;
            }
            if (answerOf(s, id, u.id, "") != null) {
                r.fail("作业已提交", "This homework was already handed in");
                return;
            }
        }
        Store.MediaSet ms = media(r, s);
        if (ms == null) return;
        Store.Answer a = answerOf(s, id, u.id, key);
        if (a == null) {
            a = new Store.Answer();
            a.id = s.newId();
            a.workId = id;
            a.studentId = u.id;
            a.mediaKey = key;
            s.d.answers.add(a);
        }
        a.media = ms;
        a.time = System.currentTimeMillis();
        r.ok(o("AnswerID", a.id));
    }
}
