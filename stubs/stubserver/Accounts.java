/*
 * Stand-in for the app's server: accounts and the app's frame - SMS code, register, log in,
 * password, profile and avatar, feedback, version check, ad, location statistics, tab badge
 * counts, the home, school and Me lists, and the favourite-picture albums.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Req.list;
import static stubserver.Req.o;

class Accounts {

    private static final Random RANDOM = new Random();

    static void register(ServerMain m, Store s) {
        m.on("sendSms.ashx", false, (r, u) -> sendSms(r, s));
        m.on("userReg.ashx", false, (r, u) -> userReg(r, s));
        m.on("login_7_0.ashx", false, (r, u) -> login(r, s));
        m.on("UpdatePassword_7_0.ashx", true, (r, u) -> {
            String oldPwd = r.p("OldPwd"), newPwd = r.p("NewPwd");
            if (!u.password.equals(oldPwd)) {
                r.fail("原密码错误", "The old password is wrong");
            } else if (newPwd.length() < 6 || newPwd.length() > 16) {
                r.fail("密码长度为6-16位", "The password must have 6 to 16 characters");
            } else {
                u.password = newPwd;
                r.ok(null);
            }
        });
        m.on("UpdateUserInfo_7_0.ashx", true, (r, u) -> {
            String birthday = r.p("Birthday"), nick = r.p("NickName");
            if (!birthday.isEmpty()) {
                if (!birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
                    r.fail("生日格式错误", "The birthday is not a date");
                    return;
                }
                u.birthday = birthday;
            }
            if (!nick.trim().isEmpty()) u.nickName = nick.trim();
            r.ok(o("NickName", u.nickName, "Birthday", u.birthday));
        });
        m.on("UpdateHeadImg_7_0.ashx", true, (r, u) -> {
            Req.Part f = r.file("file1");
            if (f == null || f.data.length == 0) {
                r.fail("请选择头像图片", "No picture was sent");
                return;
            }
            u.avatar = s.putFile(f.fileName, f.data);
            r.ok(o("Avatar", r.url(u.avatar)));
        });
        m.on("feedback.ashx", true, (r, u) -> {
            String text = r.p("ContentDesc").trim();
            if (text.isEmpty()) {
                r.fail("反馈内容不能为空", "The feedback is empty");
                return;
            }
            Store.Feedback fb = new Store.Feedback();
            fb.userId = u.id;
            fb.text = text;
            fb.version = r.p("Version");
            fb.time = System.currentTimeMillis();
            s.d.feedback.add(fb);
            System.out.println("[feedback] from " + u.userName + ": " + text);
            r.ok(o("Desc", r.t("感谢您的反馈，我们会尽快处理", "Thank you for your feedback")));
        });
        m.on("GetNewVersion.ashx", false, (r, u) -> {
            // The newest version is a setting of the stand-in (stub.server.latestVersion); unset,
            // every client is up to date. Its file is the one stub.server.updateApk names, else the
            // build's resource package (this app's manifest and resources, not signed).
            String latest = System.getProperty("stub.server.latestVersion", "");
            boolean newer = !latest.isEmpty() && compareVersions(r.p("Version"), latest) < 0;
            if (newer && s.file("app-" + latest + ".apk") == null) {
                s.writeFile("app-" + latest + ".apk", Files.readAllBytes(
                        Paths.get(System.getProperty("stub.server.updateApk", "target/resources.ap_"))));
            }
            r.ok(o("UpdateType", newer ? 1 : 0, "Version", latest,
                    "UpdateUrl", newer ? r.url("/files/app-" + latest + ".apk") : ""));
        });
        m.on("getAdvertisementInfo.ashx", false, (r, u) -> {
            Store.Article ad = null;
            for (Store.Article a : s.d.articles) {
                if ("ad".equals(a.kind)) ad = a;
            }
            if (ad == null) {
                r.fail("暂无广告", "No ad");
            } else {
                r.ok(o("ImageUrl", r.url(ad.image), "TargetUrl", r.url(ad.url), "Title", ad.title));
            }
        });
        m.on("geocoderStatistics.ashx", true, (r, u) -> {
            double lat, lon;
            try {
                lat = Double.parseDouble(r.p("Latitude"));
                lon = Double.parseDouble(r.p("Longitude"));
            } catch (NumberFormatException e) {
                r.fail("位置信息错误", "The location is not valid");
                return;
            }
            Store.Place p = new Store.Place();
            p.userId = u.id;
            p.lat = lat;
            p.lon = lon;
            p.time = System.currentTimeMillis();
            s.d.places.add(p);
            int count = 0;
            for (Store.Place x : s.d.places) {
                if (x.userId == u.id) count++;
            }
            r.ok(o("Count", count));
        });
        m.on("GetNewList_7_1.ashx", true, (r, u) -> {
            // Tab badges: 1 = study (homework not yet answered), 2 = school (new posts of others
            // in the class circle and new chat messages to the caller).
            int circle = Talk.newCircleCount(s, u, r.pl("JxCircleId", 0));
            int talk = Talk.newChatCount(s, u, r.pl("JxTalkId", 0));
            int work = Homework.openWorkCount(s, u);
            List<Object> res = list();
            res.add(o("Id", 1, "New", work));
            res.add(o("Id", 2, "New", circle + talk));
            r.ok(res);
        });
        m.on("GetMeList.ashx", true, (r, u) -> r.ok(meList(r, s, u)));
        m.on("GetJxList_8_0.ashx", true, (r, u) -> r.ok(jxList(r, s, u)));
        m.on("GetHomePage_7_0.ashx", true, (r, u) -> r.ok(homeList(r, s, u)));
        m.on("homePage_8_0.ashx", false, (r, u) -> r.ok(kHome(r, s, u)));
        m.on("savePicture.ashx", true, (r, u) -> savePicture(r, s, u));
        m.on("getAlbumList.ashx", true, (r, u) -> albumList(r, s, u));
        m.on("deletePicture.ashx", true, (r, u) -> {
            long id = r.pl("Id", -1);
            for (Iterator<Store.Fav> it = s.d.favs.iterator(); it.hasNext(); ) {
                Store.Fav f = it.next();
                if (f.id == id && f.userId == u.id) {
                    it.remove();
                    r.ok(null);
                    return;
                }
            }
            r.fail("图片不存在", "The picture is not in your album");
        });
    }

    // ---------------- register and log in ----------------

    private static void sendSms(Req r, Store s) throws IOException {
        String tel = r.p("Tel");
        if (!tel.matches("1[0-9]\\d{9}")) {
            r.fail("手机号码格式错误", "The mobile number is not valid");
            return;
        }
        if (s.userByName(tel) != null) {
            r.fail("该手机号已注册", "This mobile number is already registered");
            return;
        }
        long now = System.currentTimeMillis();
        for (Store.Sms x : s.d.sms) {
            if (x.tel.equals(tel) && now - x.time < 60000L) {
                r.fail("验证码发送过于频繁，请稍后再试", "Please wait a minute before asking for another code");
                return;
            }
        }
        Store.Sms sms = new Store.Sms();
        sms.tel = tel;
        sms.code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.time = now;
        s.d.sms.add(sms);
        System.out.println("[SMS gateway] to " + tel + ": your verification code is " + sms.code);
        r.ok(null);
    }

    private static void userReg(Req r, Store s) throws IOException {
        String tel = r.p("Tel"), code = r.p("Code").trim(), name = r.p("Name").trim(), age = r.p("Age").trim();
        if (name.isEmpty() || age.isEmpty()) {
            r.fail("请填写姓名和年龄", "Name and age are needed");
            return;
        }
        if (s.userByName(tel) != null) {
            r.fail("该手机号已注册", "This mobile number is already registered");
            return;
        }
        Store.Sms found = null;
        for (Store.Sms x : s.d.sms) {
            if (x.tel.equals(tel)) found = x;
        }
        long now = System.currentTimeMillis();
        if (found == null || !found.code.equals(code)) {
            r.fail("验证码错误", "The verification code is wrong");
            return;
        }
        if (now - found.time > 10 * 60000L) {
            r.fail("验证码已过期", "The verification code has expired");
            return;
        }
        s.d.sms.remove(found);
        Store.User u = new Store.User();
        u.id = s.newId();
        u.userName = tel;
        u.mobile = tel;
        u.nickName = name;
        u.avatar = "/files/seed_avatar_default.png";
        u.type = 0;
        u.password = String.format("%06d", RANDOM.nextInt(1000000));
        try {
            int years = Integer.parseInt(age);
            if (years > 0 && years < 100) {
                int y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - years;
                u.birthday = y + "-01-01";
            }
        } catch (NumberFormatException ignored) {
        }
        // The school has one class; a new pupil joins it.
        u.classIds.addAll(s.d.classes.keySet());
        s.d.users.put(u.id, u);
        r.ok(o("UserId", String.valueOf(u.id), "UserName", u.userName, "Password", u.password));
    }

    private static void login(Req r, Store s) throws IOException {
        String name = r.p("UserName");
        Store.User u = s.userByName(name);
        String hash = r.p("Hash");
        boolean ok = u != null && (Store.md5(u.userName + u.password).equalsIgnoreCase(hash)
                || Store.md5(name + u.password).equalsIgnoreCase(hash)
                || (!r.p("NewHash").isEmpty() && r.p("NewHash").equals(u.password)));
        if (!ok) {
            r.fail("用户名或密码错误", "Wrong user name or password");
            return;
        }
        List<Object> classes = list();
        for (Long cid : u.classIds) {
            Store.SchoolClass c = s.d.classes.get(cid);
            if (c != null) classes.add(o("Id", String.valueOf(c.id), "Name", c.name));
        }
        Map<String, Object> info = o(
                "UserId", String.valueOf(u.id),
                "UserName", u.userName,
                "NickName", u.nickName,
                "Avatar", r.url(u.avatar),
                "Birthday", u.birthday,
                "Mobile", u.mobile,
                "UserType", u.type,
                "InteractionRecordDuration", 60,
                "HomePageStyle", 0);
        r.ok(o("Key", Store.keyFor(u),
                "AppName", s.d.schoolName,
                "LogoUrl", r.url("/files/seed_logo.png"),
                "InviteInfo", r.t("和我一起来学英语吧！", "Come and learn English with me!"),
                "InviteUrl", r.url("/page/invite?uid=" + u.id),
                "DrawBookFlag", 1,
                "UserInfo", info,
                "ClassInfo", classes));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------- lists ----------------

    private static Map<String, Object> line(int type, String title, String image, String url, long lastId, int isNew) {
        return o("Type", type, "Title", title, "Image", image, "Url", url, "LastId", lastId, "New", isNew);
    }

    private static List<Object> group(Object... items) {
        List<Object> g = list();
        for (Object i : items) g.add(i);
        return g;
    }

    private static List<Object> meList(Req r, Store s, Store.User u) {
        List<Object> res = list();
        res.add(group(line(127, u.nickName, r.url(u.avatar), "", 0, 0)));
        res.add(group(line(121, r.t("我的账号", "My account"), r.url("/files/seed_logo.png"), "", 0, 0),
                line(122, r.t("切换账号", "Switch account"), r.url("/files/seed_logo.png"), "", 0, 0)));
        res.add(group(line(123, r.t("我的绘本", "My picture books"), r.url("/files/seed_cover.png"), "", 0, 0),
                line(124, r.t("我的收藏", "My favourites"), r.url("/files/seed_photo1.png"), "", 0, 0),
                line(16, r.t("学习报告", "Study report"), r.url("/files/seed_news.png"),
                        r.url("/page/report?key=" + Store.keyFor(u)), 0, 0)));
        res.add(group(line(125, r.t("邀请好友", "Invite friends"), r.url("/files/seed_banner.png"), "", 0, 0)));
        res.add(group(line(126, r.t("设置", "Settings"), r.url("/files/seed_logo.png"), "", 0, 0)));
        return res;
    }

    private static List<Object> jxList(Req r, Store s, Store.User u) {
        long chatMax = Talk.maxChatId(s, u);
        List<Object> res = list();
        res.add(group(line(3, r.t("班级通讯录", "Class contacts"), r.url("/files/seed_avatar_teacher.png"), "", chatMax, 0),
                line(4, r.t("班级圈", "Class circle"), r.url("/files/seed_photo1.png"), "", s.d.circleSeq, 0)));
        res.add(group(line(18, r.t("校长信箱", "Principal's mailbox"), r.url("/files/seed_logo.png"), "",
                Talk.maxMailId(s, u), 0)));
        res.add(group(line(8, r.t("扫一扫", "Scan"), r.url("/files/seed_news.png"), "", 0, 0),
                line(10, r.t("学校新闻", "School news"), r.url("/files/seed_news.png"), r.url("/page/news"), 0, 0)));
        return res;
    }

    private static List<Object> homeList(Req r, Store s, Store.User u) {
        List<Object> res = list();
        Store.Chat last = Talk.lastChat(s, u);
        Map<String, Object> chat = line(3, r.t("班级通讯录", "Class contacts"), r.url("/files/seed_avatar_teacher.png"),
                "", Talk.maxChatId(s, u), 0);
        chat.put("Content", last == null ? "" : Talk.preview(r, last));
        res.add(chat);
        Store.Trend t = Talk.lastTrend(s, u);
        Map<String, Object> circle = line(4, r.t("班级圈", "Class circle"), r.url("/files/seed_photo1.png"), "",
                s.d.circleSeq, 0);
        circle.put("Content", t == null ? "" : t.content);
        res.add(circle);
        Map<String, Object> mail = line(18, r.t("校长信箱", "Principal's mailbox"), r.url("/files/seed_logo.png"), "",
                Talk.maxMailId(s, u), 0);
        mail.put("Content", "");
        res.add(mail);
        Store.Article news = Content.latest(s, "news");
        Map<String, Object> n = line(10, r.t("学校新闻", "School news"), r.url("/files/seed_news.png"), r.url("/page/news"), 0, 0);
        n.put("Content", news == null ? "" : news.title);
        res.add(n);
        return res;
    }

    private static Map<String, Object> kHome(Req r, Store s, Store.User u) {
        List<Object> banners = list();
        for (Store.Article a : s.d.articles) {
            if (a.banner) banners.add(o("Title", a.title, "Url", r.url(a.url), "Image", r.url(a.image)));
        }
        List<Object> push = list();
        for (Store.Article a : Content.byKind(s, "news")) {
            if (push.size() < 3) push.add(o("Text", a.title, "Url", r.url(a.url)));
        }
        List<Object> fun = list();
        fun.add(o("FunctionID", 201, "LastID", Content.maxId(s, "havefun"), "LinkUrl", r.url("/page/havefun")));
        fun.add(o("FunctionID", 202, "LastID", Content.maxId(s, "followme"), "LinkUrl", ""));
        fun.add(o("FunctionID", 203, "LastID", Content.maxId(s, "news"), "LinkUrl", ""));
        fun.add(o("FunctionID", 204, "LastID", s.d.circleSeq, "LinkUrl", ""));
        long storyMax = 0;
        for (Store.Story st : s.d.stories) storyMax = Math.max(storyMax, st.id);
        fun.add(o("FunctionID", 205, "LastID", storyMax, "LinkUrl", ""));
        fun.add(o("FunctionID", 206, "LastID", 0, "LinkUrl", r.url("/page/school")));
        fun.add(o("FunctionID", 207, "LastID", 0, "LinkUrl", r.url("/page/books")));
        fun.add(o("FunctionID", 208, "LastID", 0, "LinkUrl", r.url("/page/classroom")));
        return o("WebUrl", r.url("/page/school"), "Banners", banners, "PushText", push, "FunctionNews", fun);
    }

    // ---------------- favourite pictures ----------------

    private static void savePicture(Req r, Store s, Store.User u) throws IOException {
        long photoId = r.pl("Id", -1);
        Store.Photo found = null;
        for (Store.Trend t : s.d.trends) {
            if (t.delSeq != 0) continue;
            for (Store.Photo p : t.photos) {
                if (p.id == photoId) found = p;
            }
        }
        if (found == null) {
            r.fail("图片不存在", "The picture does not exist");
            return;
        }
        for (Store.Fav f : s.d.favs) {
            if (f.userId == u.id && f.photoId == photoId) {
                r.fail("已经收藏过了", "This picture is already in your album");
                return;
            }
        }
        Store.Fav f = new Store.Fav();
        f.id = s.newId();
        f.userId = u.id;
        f.photoId = photoId;
        f.big = found.big;
        f.small = found.small;
        f.w = found.w;
        f.h = found.h;
        f.time = System.currentTimeMillis();
        s.d.favs.add(f);
        r.ok(o("Id", f.id));
    }

    private static void albumList(Req r, Store s, Store.User u) throws IOException {
        List<Store.Fav> mine = new ArrayList<>();
        for (Store.Fav f : s.d.favs) {
            if (f.userId == u.id) mine.add(f);
        }
        mine.sort(Comparator.comparingLong((Store.Fav f) -> f.time).reversed());
        Map<String, List<Object>> byMonth = new LinkedHashMap<>();
        for (Store.Fav f : mine) {
            String month = Store.date(f.time).substring(0, 7);
            byMonth.computeIfAbsent(month, k -> list()).add(o("PictureId", f.id, "PictureUrl", r.url(f.big),
                    "SmallPictureUrl", r.url(f.small), "PictureTime", Store.time(f.time), "Width", f.w, "Height", f.h));
        }
        List<Object> res = list();
        for (Map.Entry<String, List<Object>> e : byMonth.entrySet()) {
            res.add(o("ArrayName", e.getKey(), "List", e.getValue()));
        }
        r.ok(res);
    }
}
