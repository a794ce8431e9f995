/*
 * Stand-in for the app's server: its small seed content (one school class, a teacher and two
 * students, study items of each kind, stories, news, follow-me and have-fun items, an ad, a few
 * friend-circle posts, a chat message and a homework) and the tiny media files they point at.
 */
package stubserver;

import java.util.Arrays;

class Seed {

    static final long CLASS_ID = 1;
    static final long TEACHER = 101, STUDENT1 = 102, STUDENT2 = 103;

    static void makeMediaFiles(Store s) {
        s.writeFile("seed_song.wav", Media.wav(440, 3));
        s.writeFile("seed_story.wav", Media.wav(330, 4));
        s.writeFile("seed_book.wav", Media.wav(523, 4));
        s.writeFile("seed_word.wav", Media.wav(660, 1));
        s.writeFile("seed_video.mp4", Media.mp4());
        s.writeFile("seed_avatar_teacher.png", Media.png(96, 96, 0x2E7D32));
        s.writeFile("seed_avatar_s1.png", Media.png(96, 96, 0xC2185B));
        s.writeFile("seed_avatar_s2.png", Media.png(96, 96, 0x1565C0));
        s.writeFile("seed_avatar_default.png", Media.png(96, 96, 0x78909C));
        s.writeFile("seed_cover.png", Media.png(320, 240, 0xF9A825));
        s.writeFile("seed_page1.png", Media.png(320, 240, 0x6A1B9A));
        s.writeFile("seed_page2.png", Media.png(320, 240, 0x00838F));
        s.writeFile("seed_banner.png", Media.png(640, 300, 0xEF6C00));
        s.writeFile("seed_news.png", Media.png(160, 120, 0x455A64));
        s.writeFile("seed_ad.png", Media.png(360, 640, 0xAD1457));
        s.writeFile("seed_photo1.png", Media.png(400, 300, 0x558B2F));
        s.writeFile("seed_photo2.png", Media.png(300, 400, 0x4527A0));
        s.writeFile("seed_star_on.png", Media.png(48, 48, 0xFFC107));
        s.writeFile("seed_star_off.png", Media.png(48, 48, 0x9E9E9E));
        s.writeFile("seed_logo.png", Media.png(128, 128, 0x0277BD));
        s.writeFile("seed_cat.png", Media.png(200, 200, 0x8D6E63));
        s.writeFile("seed_dog.png", Media.png(200, 200, 0x5D4037));
        s.writeFile("seed_bird.png", Media.png(200, 200, 0x29B6F6));
        s.writeFile("seed_fish.png", Media.png(200, 200, 0xFF7043));
    }

    static void fill(Store s) {
        Store.Data d = s.d;
        long now = System.currentTimeMillis();

        Store.SchoolClass c = new Store.SchoolClass();
        c.id = CLASS_ID;
        c.name = "Class 3-1";
        d.classes.put(c.id, c);

        user(s, TEACHER, "teacher01", "t123456", "Ms. Green", 1, "13800000001", "/files/seed_avatar_teacher.png");
        user(s, STUDENT1, "student01", "s123456", "Lily", 0, "13800000002", "/files/seed_avatar_s1.png");
        user(s, STUDENT2, "student02", "s654321", "Tom", 0, "13800000003", "/files/seed_avatar_s2.png");

        // study items: a category with items inside, and one item of each kind at the top
        study(s, 11, 0, 0, 2, "Unit 1 Animals", "/files/seed_cover.png", "", "", "Songs and books about animals", now);
        study(s, 12, 0, 0, 1, "Good Morning Song", "/files/seed_cover.png", "/files/seed_song.wav", "00:03", "Sing along", now);
        study(s, 17, 0, 0, 1, "ABC Song", "/files/seed_cover.png", "/files/seed_story.wav", "00:04", "Sing the letters", now);
        study(s, 13, 0, 0, 0, "Hello Video", "/files/seed_cover.png", "/files/seed_video.mp4", "00:00", "Say hello", now);
        study(s, 14, 0, 0, 4, "The Little Cat", "/files/seed_cover.png", "", "", "A picture book", now);
        study(s, 15, 0, 0, 7, "Animal Words", "/files/seed_cat.png", "", "", "Word cards", now);
        study(s, 16, 0, 0, 3, "Animal Quiz", "/files/seed_banner.png", "/page/quiz?id=16", "", "A web page", now);
        study(s, 21, 11, 2, 1, "Old MacDonald", "/files/seed_cover.png", "/files/seed_song.wav", "00:03", "", now);
        study(s, 22, 11, 2, 4, "The Little Cat (Unit 1)", "/files/seed_cover.png", "", "", "", now);

        for (long id : new long[]{14, 22}) {
            Store.Book b = new Store.Book();
            b.id = id;
            b.ownerId = 0;
            b.name = "The Little Cat";
            b.audioUrl = "/files/seed_book.wav";
            b.imgUrl = "/files/seed_cover.png";
            b.pages.add(page("/files/seed_page1.png", "This is a little cat.", 0));
            b.pages.add(page("/files/seed_page2.png", "The cat likes to play.", 2));
            b.time = now;
            d.books.put(b.id, b);
        }

        Store.WordSet ws = new Store.WordSet();
        ws.id = 15;
        ws.words.add(word("cat", "a small animal that says meow", "The cat is sleeping.", "猫在睡觉。", "/files/seed_cat.png"));
        ws.words.add(word("dog", "an animal that barks", "My dog can run fast.", "我的狗跑得很快。", "/files/seed_dog.png"));
        ws.words.add(word("bird", "an animal with wings that can fly", "The bird sings.", "鸟儿在唱歌。", "/files/seed_bird.png"));
        ws.words.add(word("fish", "an animal that lives in water", "The fish can swim.", "鱼会游泳。", "/files/seed_fish.png"));
        d.wordSets.put(ws.id, ws);

        story(s, 31, 1, "The Lion and the Mouse", "A little mouse helps a big lion.", "/files/seed_story.wav", "00:04", now);
        story(s, 32, 1, "Three Little Pigs", "Three pigs build three houses.", "/files/seed_story.wav", "00:04", now - 86400000L);
        story(s, 33, 0, "The Ugly Duckling", "A duckling grows into a swan.", "/files/seed_video.mp4", "00:00", now - 2 * 86400000L);

        article(s, 41, "news", "School sports day is coming", "/files/seed_banner.png", true, 0, "School office", now);
        article(s, 42, "news", "English reading week starts Monday", "/files/seed_news.png", true, 0, "English group", now - 3600000L);
        article(s, 43, "news", "New books in the library", "/files/seed_news.png", false, 0, "Library", now - 86400000L);
        Store.Article f1 = article(s, 51, "followme", "Say it: Good morning", "/files/seed_cover.png", false, 2, "", now);
        f1.url = "/files/seed_song.wav";
        f1.category = "Greetings";
        f1.useRange = "Grade 1-3";
        f1.duration = "00:03";
        Store.Article f2 = article(s, 52, "followme", "Watch and say: Hello", "/files/seed_cover.png", false, 1, "", now);
        f2.url = "/files/seed_video.mp4";
        f2.category = "Greetings";
        f2.useRange = "Grade 1-3";
        f2.duration = "00:00";
        Store.Article f3 = article(s, 53, "followme", "Say it: Thank you", "/files/seed_cover.png", false, 2, "", now);
        f3.url = "/files/seed_word.wav";
        f3.category = "Manners";
        f3.useRange = "Grade 1-6";
        f3.duration = "00:01";
        article(s, 61, "havefun", "Animal riddles", "/files/seed_banner.png", true, 0, "", now).desc = "Guess the animal";
        article(s, 62, "havefun", "Colour game", "/files/seed_news.png", false, 0, "", now).desc = "Find the colours";
        article(s, 63, "havefun", "Counting song", "/files/seed_news.png", false, 0, "", now).desc = "Count to ten";
        article(s, 71, "ad", "Summer reading club", "/files/seed_ad.png", false, 0, "", now);

        // friend circle
        Store.Trend t1 = new Store.Trend();
        t1.id = 81;
        t1.userId = TEACHER;
        t1.classIds = String.valueOf(CLASS_ID);
        t1.type = 0;
        t1.content = "Our class garden today!";
        t1.location = "School garden";
        t1.photos.add(photo(82, "/files/seed_photo1.png", 400, 300));
        t1.photos.add(photo(83, "/files/seed_photo2.png", 300, 400));
        t1.seq = ++d.circleSeq;
        t1.time = now - 7200000L;
        d.trends.add(t1);
        Store.Trend t2 = new Store.Trend();
        t2.id = 84;
        t2.userId = STUDENT1;
        t2.classIds = String.valueOf(CLASS_ID);
        t2.type = 2;
        t2.content = "I read three books this week.";
        t2.seq = ++d.circleSeq;
        t2.time = now - 3600000L;
        d.trends.add(t2);
        Store.Comment cm = new Store.Comment();
        cm.id = 85;
        cm.trendId = 81;
        cm.userId = STUDENT2;
        cm.type = 1;
        cm.content = "So many flowers!";
        cm.seq = ++d.circleSeq;
        cm.time = now - 3000000L;
        d.comments.add(cm);
        Store.Comment pr = new Store.Comment();
        pr.id = 86;
        pr.trendId = 84;
        pr.userId = TEACHER;
        pr.type = 3;
        pr.seq = ++d.circleSeq;
        pr.time = now - 2000000L;
        d.comments.add(pr);

        Store.Chat ch = new Store.Chat();
        ch.id = 91;
        ch.senderId = TEACHER;
        ch.receiverId = STUDENT1;
        ch.type = 0;
        ch.content = "Welcome to Class 3-1, Lily!";
        ch.time = now - 600000L;
        d.chats.add(ch);

        Store.Work w = new Store.Work();
        w.id = 95;
        w.teacherId = TEACHER;
        w.itemId = 11;
        w.itemType = 2;
        w.classIds.add(CLASS_ID);
        w.media.desc = "Read \"The Little Cat\" aloud and record it.";
        w.media.date = Store.date(now);
        w.time = now;
        d.works.put(w.id, w);
    }

    private static void user(Store s, long id, String name, String pwd, String nick, int type, String mobile, String avatar) {
        Store.User u = new Store.User();
        u.id = id;
        u.userName = name;
        u.password = pwd;
        u.nickName = nick;
        u.type = type;
        u.mobile = mobile;
        u.avatar = avatar;
        u.birthday = type == 1 ? "1990-05-01" : "2017-09-10";
        u.classIds.addAll(Arrays.asList(CLASS_ID));
        s.d.users.put(id, u);
    }

    private static void study(Store s, long id, long parent, int parentType, int type, String title, String image,
                              String url, String duration, String desc, long time) {
        Store.StudyItem i = new Store.StudyItem();
        i.id = id;
        i.parentId = parent;
        i.parentType = parentType;
        i.type = type;
        i.title = title;
        i.image = image;
        i.url = url;
        i.duration = duration;
        i.desc = desc;
        i.time = time;
        s.d.studyItems.add(i);
    }

    private static Store.Page page(String photo, String text, int time) {
        Store.Page p = new Store.Page();
        p.photo = photo;
        p.text = text;
        p.time = time;
        return p;
    }

    private static Store.Word word(String w, String def, String ex, String tr, String pic) {
        Store.Word x = new Store.Word();
        x.word = w;
        x.definition = def;
        x.example = ex;
        x.translation = tr;
        x.picture = pic;
        return x;
    }

    private static void story(Store s, long id, int type, String title, String desc, String file, String duration, long time) {
        Store.Story st = new Store.Story();
        st.id = id;
        st.type = type;
        st.title = title;
        st.desc = desc;
        st.image = "/files/seed_cover.png";
        st.fileUrl = file;
        st.duration = duration;
        st.time = time;
        s.d.stories.add(st);
    }

    private static Store.Article article(Store s, long id, String kind, String title, String image, boolean banner,
                                         int type, String source, long time) {
        Store.Article a = new Store.Article();
        a.id = id;
        a.kind = kind;
        a.title = title;
        a.image = image;
        a.banner = banner;
        a.type = type;
        a.source = source;
        a.url = "/page/article?id=" + id;
        a.time = time;
        s.d.articles.add(a);
        return a;
    }

    private static Store.Photo photo(long id, String url, int w, int h) {
        Store.Photo p = new Store.Photo();
        p.id = id;
        p.big = url;
        p.small = url;
        p.w = w;
        p.h = h;
        return p;
    }
}
