/*
 * Stand-in for the app's server: content - news, follow-me, moments, have-fun, audio stories
 * with comments and praise, study items and study situation, the web pages' uploads, picture
 * books (with the users' uploaded recordings) and word cards.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Req.list;
import static stubserver.Req.o;

class Content {

    static void register(ServerMain m, Store s) {
        m.on("News_8_0.ashx", false, (r, u) -> {
            List<Object> banners = list(), items = list();
            for (Store.Article a : byKind(s, "news")) {
                if (a.banner) banners.add(o("ID", a.id, "Image", r.url(a.image), "Url", r.url(a.url), "Title", a.title));
            }
            for (Store.Article a : page(byKind(s, "news"), r)) {
                items.add(o("ID", String.valueOf(a.id), "Image", r.url(a.image), "Url", r.url(a.url), "Title", a.title,
                        "Source", a.source, "Date", Store.date(a.time)));
            }
            r.ok(o("Banners", banners, "List", items));
        });
        m.on("FollowMe_8_0.ashx", false, (r, u) -> {
            List<Object> items = list();
            for (Store.Article a : page(byKind(s, "followme"), r)) {
                items.add(o("ID", String.valueOf(a.id), "Title", a.title, "Category", a.category, "UseRange", a.useRange,
                        "Duration", a.duration, "FileUrl", r.url(a.url), "Image", r.url(a.image), "Type", a.type));
            }
            r.ok(items);
        });
        m.on("haveFun_8_0.ashx", false, (r, u) -> {
            List<Object> banners = list(), items = list();
            for (Store.Article a : byKind(s, "havefun")) {
                if (a.banner) banners.add(o("ID", a.id, "Image", r.url(a.image), "Title", a.title, "Url", r.url(a.url)));
            }
            for (Store.Article a : page(byKind(s, "havefun"), r)) {
                items.add(o("ID", String.valueOf(a.id), "Image", r.url(a.image), "Title", a.title, "Url", r.url(a.url),
                        "Desc", a.desc));
            }
            r.ok(o("Banners", banners, "List", items));
        });
        m.on("Moments_8_0.ashx", false, (r, u) -> {
            // The school's moments are its class-circle picture posts, newest first.
            List<Store.Trend> pics = new ArrayList<>();
            for (Store.Trend t : s.d.trends) {
                if (t.delSeq == 0 && t.type == 0 && !t.photos.isEmpty()) pics.add(t);
            }
            pics.sort(Comparator.comparingLong((Store.Trend t) -> t.time).reversed());
            List<Object> items = list();
            for (Store.Trend t : page(pics, r)) {
                int comments = 0;
                for (Store.Comment c : s.d.comments) {
                    if (c.trendId == t.id && c.delSeq == 0 && c.type != 3) comments++;
                }
                items.add(o("ID", String.valueOf(t.id), "Title", t.content, "CommentNum", comments,
                        "Url", r.url("/page/trend?id=" + t.id), "Image", r.url(t.photos.get(0).small),
                        "Time", Store.time(t.time)));
            }
            r.ok(items);
        });
        m.on("AudioStories_8_0.ashx", false, (r, u) -> {
            List<Store.Story> all = new ArrayList<>(s.d.stories);
            all.sort(Comparator.comparingLong((Store.Story x) -> x.time).reversed());
            List<Object> items = list();
            for (Store.Story st : page(all, r)) {
                items.add(o("ID", st.id, "Type", st.type, "Title", st.title, "Des", st.desc, "Image", r.url(st.image),
                        "Duration", st.duration, "FileUrl", r.url(st.fileUrl), "ShareUrl", r.url("/page/story?id=" + st.id),
                        "AddTime", Store.time(st.time)));
            }
            r.ok(items);
        });
        m.on("AudioStoriesComments_8_0.ashx", false, (r, u) -> {
            long id = r.pl("id", -1);
            if (story(s, id) == null) {
                r.fail("故事不存在", "The story does not exist");
                return;
            }
            List<Object> items = list();
            for (int i = s.d.storyComments.size() - 1; i >= 0; i--) {
                Store.StoryComment c = s.d.storyComments.get(i);
                if (c.storyId != id) continue;
                Store.User cu = s.d.users.get(c.userId);
                items.add(o("ID", c.id, "NickName", cu != null ? cu.nickName : c.nickName,
                        "Avatar", r.url(cu != null ? cu.avatar : c.avatar), "Content", c.content, "Duration", "",
                        "AudioUrl", "", "Type", c.type));
            }
            r.ok(items);
        });
        m.on("addAudioStoriesComment_8_0.ashx", false, (r, u) -> {
            long id = r.pl("id", -1);
            int type = r.pi("Type", 0);
            String content = r.p("Content").trim();
            if (story(s, id) == null) {
                r.fail("故事不存在", "The story does not exist");
                return;
            }
            if (type != 2 && content.isEmpty()) {
                r.fail("评论内容不能为空", "The comment is empty");
                return;
            }
            if (type == 2 && u != null) {
                for (Store.StoryComment c : s.d.storyComments) {
                    if (c.storyId == id && c.type == 2 && c.userId == u.id) {
                        r.fail("您已经赞过了", "You already liked this story");
                        return;
                    }
                }
            }
            Store.StoryComment c = new Store.StoryComment();
            c.id = s.newId();
            c.storyId = id;
            c.userId = u == null ? 0 : u.id;
            c.nickName = u == null ? r.t("匿名用户", "Guest") : u.nickName;
            c.avatar = u == null ? "" : u.avatar;
            c.type = type;
            c.content = content;
            c.time = System.currentTimeMillis();
            s.d.storyComments.add(c);
            r.ok(o("ID", c.id));
        });
        m.on("GetStudyItem_8_0.ashx", true, (r, u) -> studyList(r, s, u));
        m.on("AddStudySituation.ashx", false, (r, u) -> {
            long id = r.pl("StudyId", -1);
            if (studyItem(s, id) == null && !s.d.books.containsKey(id)) {
                r.fail("学习内容不存在", "The study item does not exist");
                return;
            }
            if (u == null) {
                r.ok(null);
                return;
            }
            Store.StudyRecord rec = null;
            for (Store.StudyRecord x : s.d.studyRecords) {
                if (x.userId == u.id && x.studyId == id) rec = x;
            }
            if (rec == null) {
                rec = new Store.StudyRecord();
                rec.userId = u.id;
                rec.studyId = id;
                s.d.studyRecords.add(rec);
            }
            rec.count++;
            rec.last = System.currentTimeMillis();
            r.ok(o("Count", rec.count));
        });
        m.on("GetDrawBook.ashx", true, (r, u) -> {
            Store.Book b = s.d.books.get(r.pl("id", -1));
            if (b == null) {
                r.fail("绘本不存在", "The picture book does not exist");
                return;
            }
            r.ok(bookJson(r, b));
        });
        m.on("getWordInfo.ashx", true, (r, u) -> {
            Store.WordSet ws = s.d.wordSets.get(r.pl("id", -1));
            if (ws == null) {
                r.fail("单词卡不存在", "The word cards do not exist");
                return;
            }
            r.ok(o("Data", wordCards(r, ws)));
        });
        m.on("UploadPictureBook.ashx", true, (r, u) -> uploadBook(r, s, u));
        m.on("uploadPageFiles.ashx", true, (r, u) -> {
            // a web page's uploads: the pictures it let the user pick or the clip of its record panel
            List<Object> files = list();
            for (int i = 1; i <= r.pi("PhotoNum", 0); i++) {
                Req.Part f = r.file("PicFile" + i);
                if (f != null) files.add(r.url(s.putFile(f.fileName, f.data)));
            }
            Req.Part clip = r.file("File");
            if (clip != null) files.add(r.url(s.putFile(clip.fileName, clip.data)));
            if (files.isEmpty()) {
                r.fail("没有上传文件", "No file was sent");
                return;
            }
            r.ok(o("Files", files));
        });
    }

    // ---------------- helpers used by other areas ----------------

    static List<Store.Article> byKind(Store s, String kind) {
        List<Store.Article> out = new ArrayList<>();
        for (Store.Article a : s.d.articles) {
            if (kind.equals(a.kind)) out.add(a);
        }
        out.sort(Comparator.comparingLong((Store.Article a) -> a.time).reversed());
        return out;
    }

    static Store.Article latest(Store s, String kind) {
        List<Store.Article> l = byKind(s, kind);
        return l.isEmpty() ? null : l.get(0);
    }

    static long maxId(Store s, String kind) {
        long max = 0;
        for (Store.Article a : byKind(s, kind)) max = Math.max(max, a.id);
        return max;
    }

    static Store.Story story(Store s, long id) {
        for (Store.Story st : s.d.stories) {
            if (st.id == id) return st;
        }
        return null;
    }

    static Store.StudyItem studyItem(Store s, long id) {
        for (Store.StudyItem i : s.d.studyItems) {
            if (i.id == id) return i;
        }
        return null;
    }

    /** The CurrentPage / PageSize slice of a list (pages count from 1). */
    static <T> List<T> page(List<T> all, Req r) {
        int size = Math.max(1, r.pi("PageSize", 15));
        int pageNo = Math.max(1, r.pi("CurrentPage", 1));
        int from = (pageNo - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---------------- study ----------------

    private static void studyList(Req r, Store s, Store.User u) throws IOException {
        long parent = r.pl("ItemId", 0);
        List<Object> items = list();
        for (Store.StudyItem i : s.d.studyItems) {
            if (i.parentId != parent) continue;
            boolean studied = false;
            for (Store.StudyRecord rec : s.d.studyRecords) {
                if (rec.userId == u.id && rec.studyId == i.id) studied = true;
            }
            // the app plays a file and opens a web page (type 3) by this address
            boolean file = i.type == 0 || i.type == 1;
            items.add(o("Id", String.valueOf(i.id), "ImgUrl", r.url(i.image), "Url", r.url(i.url), "Title", i.title,
                    "Duration", i.duration, "Type", i.type, "DownLoadUrl", file || i.type == 3 ? r.url(i.url) : "",
                    "IsNew", (i.type == 2 || studied) ? 0 : 1, "Desc", i.desc, "Time", Store.time(i.time)));
        }
        // homework the teacher assigned under this item, for the teacher and the class
        for (Store.Work w : s.d.works.values()) {
            if (w.itemId != parent || !Homework.canSee(s, u, w)) continue;
            boolean open = u.type == 0 && Homework.answerOf(s, w.id, u.id, "") == null;
            String title = w.media.desc.length() > 30 ? w.media.desc.substring(0, 30) + "…" : w.media.desc;
            Store.User t = s.d.users.get(w.teacherId);
            items.add(o("Id", String.valueOf(w.id), "ImgUrl", r.url(t == null ? "" : t.avatar), "Url", "", "Title", title,
                    "Duration", "", "Type", 6, "DownLoadUrl", "", "IsNew", open ? 1 : 0,
                    "Desc", t == null ? "" : t.nickName, "Time", Store.time(w.time)));
        }
        List<Object> pageItems = page(items, r);
        boolean teacher = u.type != 0;
        r.ok(o("allowaddhomework", teacher ? 1 : 0, "allowdownload", 1, "allowshowmybook", 1, "studylist", pageItems));
    }

    // ---------------- picture books ----------------

    static Map<String, Object> bookJson(Req r, Store.Book b) {
        List<Object> pages = list();
        for (Store.Page p : b.pages) {
            pages.add(o("Photo", r.url(p.photo), "Text", p.text, "Time", p.time));
        }
        return o("Ver", String.valueOf(b.ver), "Name", b.name, "ShareUrl", r.url("/page/book?id=" + b.id),
                "AudioUrl", r.url(b.audioUrl), "ImgUrl", r.url(b.imgUrl), "VideoUrl", r.url(b.videoUrl), "Content", pages);
    }

    private static void uploadBook(Req r, Store s, Store.User u) throws IOException {
        String name = "";
        List<String> texts = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        try {
            JsonElement desc = new JsonParser().parse(r.p("BookDesc"));
            if (desc.isJsonObject()) {
                JsonObject d = desc.getAsJsonObject();
                if (d.has("Name") && !d.get("Name").isJsonNull()) name = d.get("Name").getAsString();
                if (d.has("Content") && d.get("Content").isJsonArray()) {
                    JsonArray pages = d.getAsJsonArray("Content");
                    for (JsonElement e : pages) {
                        JsonObject p = e.getAsJsonObject();
                        texts.add(p.has("Text") && !p.get("Text").isJsonNull() ? p.get("Text").getAsString() : "");
                        int t = 0;
                        try {
                            if (p.has("Time")) t = p.get("Time").getAsInt();
                        } catch (Exception ignored) {
                        }
                        times.add(t);
                    }
                }
            }
        } catch (Exception e) {
            r.fail("绘本信息格式错误", "BookDesc is not valid");
            return;
        }
        Req.Part audio = r.file("BookAudioFile");
        if (audio == null || audio.data.length == 0) {
            r.fail("缺少绘本录音", "The recording is missing");
            return;
        }
        Store.Book book;
        String bookIdParam = r.p("BookId");
        if (!bookIdParam.isEmpty()) {
            Store.Book base = s.d.books.get(r.pl("BookId", -1));
            if (base == null) {
                r.fail("绘本不存在", "The picture book does not exist");
                return;
            }
            if (base.ownerId == u.id) {
                book = base;
            } else {
                // a recording of someone else's book becomes the caller's own book with its pages
                book = new Store.Book();
                book.id = s.newId();
                book.ownerId = u.id;
                book.imgUrl = base.imgUrl;
                for (Store.Page p : base.pages) {
                    Store.Page c = new Store.Page();
                    c.photo = p.photo;
                    c.text = p.text;
                    c.time = p.time;
                    book.pages.add(c);
                }
                book.name = base.name;
                s.d.books.put(book.id, book);
            }
        } else {
            int n = r.pi("PicNum", 0);
            if (n <= 0) {
                r.fail("缺少绘本图片", "The pages are missing");
                return;
            }
            book = new Store.Book();
            book.id = s.newId();
            book.ownerId = u.id;
            for (int i = 1; i <= n; i++) {
                Req.Part f = r.file("PicFile" + i);
                if (f == null) {
                    r.fail("缺少第" + i + "页图片", "Page " + i + " is missing");
                    return;
                }
                Store.Page p = new Store.Page();
                p.photo = s.putFile(f.fileName, f.data);
                p.text = i - 1 < texts.size() ? texts.get(i - 1) : "";
                p.time = i - 1 < times.size() ? times.get(i - 1) : 0;
                book.pages.add(p);
            }
            book.imgUrl = book.pages.get(0).photo;
            s.d.books.put(book.id, book);
        }
        if (!name.isEmpty()) book.name = name;
        if (book.name == null || book.name.isEmpty()) book.name = r.t("我的绘本", "My picture book");
        for (int i = 0; i < book.pages.size() && i < texts.size(); i++) {
            book.pages.get(i).text = texts.get(i);
            if (i < times.size()) book.pages.get(i).time = times.get(i);
        }
        book.audioUrl = s.putFile(audio.fileName, audio.data);
        book.time = System.currentTimeMillis();
        r.ok(o("BookId", book.id, "BookURL", r.url("/page/book?id=" + book.id)));
    }

    // ---------------- word cards ----------------

    private static List<Object> wordCards(Req r, Store.WordSet ws) {
        // Four card templates (1 picture choice, 2 meaning choice, 3 listen and choose: four
        // options each, the word and three others of the set; 4 spell: the word with its second
        // letter blanked as "_" and six letters to choose from).
        List<Object> cards = list();
        int n = ws.words.size();
        for (int i = 0; i < n; i++) {
            Store.Word w = ws.words.get(i);
            int template = 1 + (i % 4);
            List<Object> options = list();
            List<Object> answers = list();
            String content = w.word;
            if (template == 4) {
                String missing = w.word.substring(1, 2);
                content = w.word.substring(0, 1) + "_" + w.word.substring(2);
                List<String> letters = new ArrayList<>();
                for (char c = 'a'; letters.size() < 5; c++) {
                    if (!missing.equals(String.valueOf(c))) letters.add(String.valueOf(c));
                }
                int answer = i % 6;
                letters.add(answer, missing);
                for (int j = 0; j < letters.size(); j++) {
                    options.add(o("Title", letters.get(j), "PictureUrl", "", "Value", j));
                }
                answers.add(o("Value", answer));
            } else {
                // the word at place i % 4, the other words of the set around it
                List<Store.Word> others = new ArrayList<>();
                for (int j = 1; j < n; j++) others.add(ws.words.get((i + j) % n));
                int answer = i % Math.min(4, n);
                int next = 0;
                for (int j = 0; j < Math.min(4, n); j++) {
                    Store.Word x = j == answer ? w : others.get(next++);
                    options.add(o("Title", template == 2 ? x.definition : x.word, "PictureUrl", r.url(x.picture),
                            "Value", j));
                }
                answers.add(o("Value", answer));
            }
            Map<String, Object> detail = o("Content", w.word, "AudioUrl", r.url("/files/seed_word.wav"),
                    "Definition", w.definition,
                    "Example", o("Annotation", w.example, "AudioAddress", r.url("/files/seed_word.wav"),
                            "Translation", w.translation),
                    "ExplainPicture", r.url(w.picture), "Tips", "", "SimilarWord", "", "TipsPicture", r.url(w.picture),
                    "VideoInfo", o());
            cards.add(o("TemplateType", template, "Content", content,
                    "AudioUrl", r.url("/files/seed_word.wav"), "SelectOpt", o("Option", options, "Answer", answers),
                    "Detail", detail));
        }
        return cards;
    }
}
