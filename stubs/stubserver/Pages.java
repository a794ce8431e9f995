/*
 * Stand-in for the app's server: the web pages the app opens in its web views (articles, share
 * pages of stories, books and posts, the web study item, the study report, the register,
 * password-reset and agreement pages, the web homework form and the live-room info page).
 */
package stubserver;

import java.io.IOException;
import java.util.Random;

import static stubserver.Req.esc;

class Pages {

    private static final Random RANDOM = new Random();

    static void serve(Req r, Store s) throws IOException {
        String p = r.path;
        if (p.equals("/page/article")) {
            for (Store.Article a : s.d.articles) {
                if (a.id == r.pl("id", -1)) {
                    r.html(a.title, img(r, a.image) + "<p>" + esc(a.source) + " " + Store.date(a.time) + "</p><p>"
                            + esc(a.desc.isEmpty() ? a.title : a.desc) + "</p>");
                    return;
                }
            }
        } else if (p.equals("/page/news") || p.equals("/page/havefun")) {
            String kind = p.endsWith("news") ? "news" : "havefun";
            StringBuilder sb = new StringBuilder("<ul>");
            for (Store.Article a : Content.byKind(s, kind)) {
                sb.append("<li><a href=\"").append(esc(r.url(a.url))).append("\">").append(esc(a.title)).append("</a></li>");
            }
            r.html(kind.equals("news") ? r.t("学校新闻", "School news") : r.t("趣味乐园", "Have fun"), sb + "</ul>");
            return;
        } else if (p.equals("/page/story")) {
            Store.Story st = Content.story(s, r.pl("id", -1));
            if (st != null) {
                int praise = 0;
                for (Store.StoryComment c : s.d.storyComments) {
                    if (c.storyId == st.id && c.type == 2) praise++;
                }
                r.html(st.title, img(r, st.image) + "<p>" + esc(st.desc) + "</p>" + media(r, st.fileUrl, st.type == 0)
                        + "<p>&#10084; " + praise + "</p>");
                return;
            }
        } else if (p.equals("/page/book")) {
            Store.Book b = s.d.books.get(r.pl("id", -1));
            if (b != null) {
                StringBuilder sb = new StringBuilder(media(r, b.audioUrl, false));
                for (Store.Page pg : b.pages) sb.append(img(r, pg.photo)).append("<p>").append(esc(pg.text)).append("</p>");
                r.html(b.name, sb.toString());
                return;
            }
        } else if (p.equals("/page/trend")) {
            Store.Trend t = Talk.trend(s, r.pl("id", -1));
            if (t != null && t.delSeq == 0) {
                Store.User a = s.d.users.get(t.userId);
                StringBuilder sb = new StringBuilder("<p>" + esc(t.content) + "</p>");
                for (Store.Photo ph : t.photos) sb.append(img(r, ph.big));
                if (t.type == 1) sb.append(media(r, t.video, true));
                sb.append("<p>").append(esc(t.location)).append(" ").append(Store.time(t.time)).append("</p>");
                r.html(a == null ? "" : a.nickName, sb.toString());
                return;
            }
        } else if (p.equals("/page/quiz")) {
            Store.StudyItem i = Content.studyItem(s, r.pl("id", -1));
            if (i != null) {
                // the pictures and the clip go through the app's bridge to the uploads route; the
                // page shows what the server stored
                String up = esc(r.url("/api/uploadPageFiles.ashx"));
                r.html(i.title, "<p>Which animal says \"meow\"?</p><ol><li>dog</li><li>cat</li><li>bird</li></ol>"
                        + "<details><summary>Answer</summary>cat</details><p><button onclick=\"external.uploadImages('"
                        + up + "','shown','3')\">Photos of your pet</button> <button onclick=\"external.uploadAudio('"
                        + up + "','shown')\">Say \"cat\"</button></p><div id=up></div><script>function shown(c) {"
                        + " var n = arguments.length; if (c != '1') return; JSON.parse(arguments[n - 1]).Result.Files"
                        + ".forEach(function (f) { document.getElementById('up').innerHTML += n == 2"
                        + " ? '<p><img style=\"max-width:100%\" src=\"' + f + '\"></p>' : '<p><audio controls src=\"' + f"
                        + " + '\"></audio></p>'; }); }</script>");
                return;
            }
        } else if (p.equals("/page/report")) {
            Store.User u = s.userByKey(r.p("key"));
            if (u != null) {
                StringBuilder sb = new StringBuilder("<table border=1><tr><th>" + r.t("内容", "Item") + "</th><th>"
                        + r.t("次数", "Times") + "</th><th>" + r.t("最近", "Last") + "</th></tr>");
                int total = 0;
                for (Store.StudyRecord rec : s.d.studyRecords) {
                    if (rec.userId != u.id) continue;
                    Store.StudyItem i = Content.studyItem(s, rec.studyId);
                    total += rec.count;
                    sb.append("<tr><td>").append(esc(i == null ? String.valueOf(rec.studyId) : i.title)).append("</td><td>")
                            .append(rec.count).append("</td><td>").append(Store.time(rec.last)).append("</td></tr>");
                }
                r.html(r.t("学习报告", "Study report") + " - " + u.nickName,
                        sb + "</table><p>" + r.t("合计：", "Total: ") + total + "</p>");
                return;
            }
        } else if (p.equals("/page/school") || p.equals("/page/classroom") || p.equals("/page/invite")
                || p.equals("/page/books")) {
            StringBuilder sb = new StringBuilder();
            if (p.equals("/page/books")) {
                sb.append("<ul>");
                for (Store.Book b : s.d.books.values()) {
                    if (b.ownerId == 0) {
                        sb.append("<li><a href=\"").append(esc(r.url("/page/book?id=" + b.id))).append("\">")
                                .append(esc(b.name)).append("</a></li>");
                    }
                }
                sb.append("</ul>");
            } else {
                for (Store.SchoolClass c : s.d.classes.values()) {
                    sb.append("<p>").append(esc(c.name)).append(": ").append(s.classMembers(c.id).size())
                            .append(r.t(" 人", " members")).append("</p>");
                }
            }
            r.html(s.d.schoolName, sb.toString());
            return;
        } else if (p.contains("/MobilePage/UserAgreement")) {
            r.html(r.t("用户协议", "User agreement"), "<p>" + esc(s.d.schoolName) + r.t(
                    "：本服务仅供本校师生学习使用。", ": this service is for the school's pupils and teachers to learn with.") + "</p>");
            return;
        } else if (p.contains("/MobilePage/ResetPwd")) {
            resetPassword(r, s);
            return;
        } else if (p.contains("/UserReg")) {
            r.html(r.t("注册", "Register"), "<form method=post action=\"" + esc(r.url("/api/sendSms.ashx"))
                    + "\">Tel <input name=Tel> <button>" + r.t("获取验证码", "Get code") + "</button></form>"
                    + "<form method=post action=\"" + esc(r.url("/api/userReg.ashx")) + "\">Tel <input name=Tel> "
                    + "Code <input name=Code> Name <input name=Name> Age <input name=Age> <button>"
                    + r.t("注册", "Register") + "</button></form>");
            return;
        } else if (p.contains("/v3/homework/AssignWebWork")) {
            assignWebWork(r, s);
            return;
        } else if (p.contains("/v3/applive/ShowLiveInfo")) {
            Store.User u = s.userByKey(r.p("key"));
            r.html(r.t("直播", "Live"), "<p>" + r.t("房间：", "Room: ") + esc(r.p("roomid")) + "</p><p>"
                    + esc(u == null ? r.t("未登录", "Not logged in") : u.nickName) + "</p>");
            return;
        }
        r.send(404, "text/html; charset=utf-8", "<html><body>not found</body></html>".getBytes("UTF-8"));
    }

    private static String img(Req r, String url) {
        return url == null || url.isEmpty() ? "" : "<p><img style=\"max-width:100%\" src=\"" + esc(r.url(url)) + "\"></p>";
    }

    private static String media(Req r, String url, boolean video) {
        return "<p><" + (video ? "video" : "audio") + " controls src=\"" + esc(r.url(url)) + "\"></" + (video ? "video" : "audio")
                + "></p>";
    }

    private static void resetPassword(Req r, Store s) throws IOException {
        String tel = r.p("Tel"), msg = "";
        if (!tel.isEmpty()) {
            Store.User u = s.userByName(tel);
            if (u == null) {
                msg = r.t("该手机号未注册", "This number is not registered");
            } else if (r.p("Code").isEmpty()) {
                Store.Sms sms = new Store.Sms();
                sms.tel = tel;
                sms.code = String.format("%06d", RANDOM.nextInt(1000000));
                sms.time = System.currentTimeMillis();
                s.d.sms.add(sms);
                System.out.println("[SMS gateway] to " + tel + ": your password reset code is " + sms.code);
                msg = r.t("验证码已发送", "The code was sent");
            } else {
                Store.Sms found = null;
                for (Store.Sms x : s.d.sms) {
                    if (x.tel.equals(tel)) found = x;
                }
                String pwd = r.p("NewPwd");
                if (found == null || !found.code.equals(r.p("Code").trim())) {
                    msg = r.t("验证码错误", "The code is wrong");
                } else if (pwd.length() < 6 || pwd.length() > 16) {
                    msg = r.t("密码长度为6-16位", "The password must have 6 to 16 characters");
                } else {
                    s.d.sms.remove(found);
                    u.password = pwd;
                    s.save();
                    msg = r.t("密码已重置", "The password was reset");
                }
            }
        }
        r.html(r.t("找回密码", "Reset password"), "<p>" + esc(msg) + "</p><form method=post>Tel <input name=Tel value=\""
                + esc(tel) + "\"> Code <input name=Code> " + r.t("新密码", "New password")
                + " <input name=NewPwd type=password> <button>OK</button></form>"
                + "<p>" + r.t("先只填手机号获取验证码。", "Send the number alone first to get a code.") + "</p>");
    }

    private static void assignWebWork(Req r, Store s) throws IOException {
        Store.User u = s.userByKey(r.p("key"));
        if (u == null || u.type == 0) {
            r.html(r.t("布置作业", "Assign homework"), "<p>" + r.t("只有老师可以布置作业", "Only teachers can assign homework") + "</p>");
            return;
        }
        String desc = r.p("Desc").trim(), msg = "";
        if (!desc.isEmpty()) {
            Store.Work w = new Store.Work();
            w.id = s.newId();
            w.teacherId = u.id;
            w.itemId = r.pl("itemid", 0);
            w.itemType = r.pi("type", 0);
            w.classIds.addAll(u.classIds);
            w.media.desc = desc.length() > Homework.TEXT_LENGTH ? desc.substring(0, Homework.TEXT_LENGTH) : desc;
            w.media.date = Store.date(System.currentTimeMillis());
            w.time = System.currentTimeMillis();
            s.d.works.put(w.id, w);
            s.save();
            msg = r.t("作业已布置", "The homework was assigned");
        }
        r.html(r.t("布置作业", "Assign homework"), "<p>" + esc(msg) + "</p><form method=post><textarea name=Desc></textarea>"
                + "<button>" + r.t("布置", "Assign") + "</button></form>");
    }
}
