/*
 * Stand-in for the app's server: talk - contact lists, chat (send, list, forward, recall), the
 * principal's mailbox, and the class circle (posts with photos or video, comments, praise,
 * deletes, cover picture and the new-message list).
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Req.list;
import static stubserver.Req.o;

class Talk {

    static final long FIRST_PAGE = 4294967295L;

    static void register(ServerMain m, Store s) {
        m.on("GetTalkList_7_0.ashx", true, (r, u) -> r.ok(o("List", talkList(r, s, u))));
        m.on("GetMailTalkList.ashx", true, (r, u) -> {
            if (u.type == 0) {
                r.fail("只有老师和校长可以查看信箱", "Only teachers and the principal can open the mailbox");
                return;
            }
            r.ok(o("List", studentGroups(r, s, u, true)));
        });
        m.on("GetHomeworkStudentList.ashx", true, (r, u) -> {
            if (u.type == 0) {
                r.fail("只有老师可以布置作业", "Only teachers can assign homework");
                return;
            }
            r.ok(o("List", studentGroups(r, s, u, false)));
        });
        m.on("GetChatList_7_0.ashx", true, (r, u) -> chatList(r, s, u, false));
        m.on("GetMailChatList.ashx", true, (r, u) -> chatList(r, s, u, true));
        m.on("AddChat_7_0.ashx", true, (r, u) -> addChat(r, s, u, false, null));
        m.on("AddMailChat.ashx", true, (r, u) -> addChat(r, s, u, true, null));
        m.on("ForwardChat.ashx", true, (r, u) -> forward(r, s, u, false));
        m.on("ForwardMailChat.ashx", true, (r, u) -> forward(r, s, u, true));
        m.on("RecallChatMessage.ashx", true, (r, u) -> recall(r, s, u));

        m.on("get_trends_list_page.ashx", true, (r, u) -> trendList(r, s, u, "all"));
        m.on("get_user_trends_list_page.ashx", true, (r, u) -> trendList(r, s, u, "user"));
        m.on("get_class_trends_list_page.ashx", true, (r, u) -> trendList(r, s, u, "class"));
        m.on("get_trend.ashx", true, (r, u) -> {
            Store.Trend t = trend(s, r.pl("Id", -1));
            if (t == null || t.delSeq != 0 || !canSee(s, u, t)) {
                r.fail("该动态已被删除", "This post has been deleted");
                return;
            }
            List<Object> trends = list(), comments = list();
            trends.add(trendJson(r, s, t));
            for (Store.Comment c : s.d.comments) {
                if (c.trendId == t.id && c.delSeq == 0) comments.add(commentJson(r, s, c));
            }
            r.ok(o("LastId", s.d.circleSeq, "AddTrends", trends, "AddComment", comments));
        });
        m.on("get_trends_list_0.ashx", true, (r, u) -> {
            // ids, visible range and share fields of every post the caller can see
            List<Object> res = list();
            for (Store.Trend t : s.d.trends) {
                if (t.delSeq == 0 && canSee(s, u, t)) {
                    res.add(o("TrendsId", t.id, "ClassId", t.classIds, "ShareUrl", r.url("/page/trend?id=" + t.id),
                            "ShareTitle", shareTitle(s, t)));
                }
            }
            r.ok(res);
        });
        m.on("trends_add.ashx", true, (r, u) -> addTrend(r, s, u));
        m.on("trends_delete.ashx", true, (r, u) -> {
            Store.Trend t = trend(s, r.pl("TrendsId", -1));
            if (t == null || t.delSeq != 0) {
                r.fail("该动态已被删除", "This post has been deleted");
                return;
            }
            Store.User owner = s.d.users.get(t.userId);
            boolean teacherOfClass = u.type != 0 && owner != null && s.shareClass(u, owner);
            if (t.userId != u.id && !teacherOfClass) {
                r.fail("只能删除自己的动态", "You can only delete your own posts");
                return;
            }
            t.delSeq = ++s.d.circleSeq;
            r.ok(null);
        });
        m.on("trends_comment.ashx", true, (r, u) -> addComment(r, s, u));
        m.on("trends_comment_delete.ashx", true, (r, u) -> {
            long id = r.pl("CommentId", -1);
            Store.Comment c = null;
            for (Store.Comment x : s.d.comments) {
                if (x.id == id && x.delSeq == 0) c = x;
            }
            if (c == null) {
                r.fail("该评论已被删除", "This comment has been deleted");
                return;
            }
            Store.Trend t = trend(s, c.trendId);
            if (c.userId != u.id && (t == null || t.userId != u.id)) {
                r.fail("只能删除自己的评论", "You can only delete your own comments");
                return;
            }
            c.delSeq = ++s.d.circleSeq;
            r.ok(null);
        });
        m.on("upload_trends_cover.ashx", true, (r, u) -> {
            Req.Part f = r.file("file1");
            if (f == null || f.data.length == 0) {
                r.fail("请选择封面图片", "No picture was sent");
                return;
            }
            u.cover = s.putFile(f.fileName, f.data);
            r.ok(o("CoverUrl", r.url(u.cover)));
        });
    }

    // ---------------- contacts ----------------

    /** 2: all kinds of message; 1: text only (pupil to pupil); 0: no chat. */
    static int maySend(Store s, Store.User a, Store.User b) {
        if (a.id == b.id || !s.shareClass(a, b)) return 0;
        return (a.type != 0 || b.type != 0) ? 2 : 1;
    }

    private static List<Object> talkList(Req r, Store s, Store.User u) {
        List<Object> groups = list();
        for (Long cid : u.classIds) {
            Store.SchoolClass c = s.d.classes.get(cid);
            if (c == null) continue;
            List<Store.User> members = s.classMembers(cid);
            members.sort(Comparator.comparingInt((Store.User x) -> -x.type).thenComparingLong(x -> x.id));
            List<Object> users = list();
            for (Store.User x : members) {
                if (x.id == u.id) continue;
                Store.Chat last = null;
                for (Store.Chat ch : s.d.chats) {
                    if (!ch.mail && between(ch, u.id, x.id)) last = ch;
                }
                users.add(contact(r, x, last, maySend(s, u, x)));
            }
            groups.add(o("ClassName", c.name, "ClassId", String.valueOf(c.id), "UserList", users));
        }
        return groups;
    }

    private static List<Object> studentGroups(Req r, Store s, Store.User u, boolean mail) {
        List<Object> groups = list();
        for (Long cid : u.classIds) {
            Store.SchoolClass c = s.d.classes.get(cid);
            if (c == null) continue;
            List<Object> users = list();
            for (Store.User x : s.classMembers(cid)) {
                if (x.type != 0) continue;
                Store.Chat last = null;
                if (mail) {
                    for (Store.Chat ch : s.d.chats) {
                        if (ch.mail && ch.mailStudentId == x.id) last = ch;
                    }
                }
                users.add(contact(r, x, last, 2));
            }
            groups.add(o("ClassName", c.name, "ClassId", String.valueOf(c.id), "UserList", users));
        }
        return groups;
    }

    private static Map<String, Object> contact(Req r, Store.User x, Store.Chat last, int maySend) {
        return o("LastId", last == null ? 0 : last.id, "UserId", String.valueOf(x.id), "HeadImg", r.url(x.avatar),
                "NickName", x.nickName, "LastTime", last == null ? "" : Store.time(last.time),
                "Content", last == null ? "" : preview(r, last), "ChatType", last == null ? 0 : last.type,
                "MaySend", maySend);
    }

    // ---------------- chat ----------------

    static boolean between(Store.Chat ch, long a, long b) {
        return (ch.senderId == a && ch.receiverId == b) || (ch.senderId == b && ch.receiverId == a);
    }

    /** The thread a mailbox call means: the caller's own (pupil) or the pupil named by UserId. */
    private static long mailThread(Req r, Store.User u) {
        return u.type == 0 ? u.id : r.pl("UserId", -1);
    }

    private static void chatList(Req r, Store s, Store.User u, boolean mail) throws IOException {
        long friend = r.pl("UserId", -1);
        long lastId = r.pl("LastId", 0);
        int size = Math.max(1, r.pi("PageSize", 100));
        if (!mail && s.d.users.get(friend) == null) {
            r.fail("联系人不存在", "This contact does not exist");
            return;
        }
        long thread = mailThread(r, u);
        List<Object> data = list();
        for (Store.Chat ch : s.d.chats) {
            if (ch.id <= lastId) continue;
            boolean mine = mail ? (ch.mail && ch.mailStudentId == thread) : (!ch.mail && between(ch, u.id, friend));
            if (!mine) continue;
            if (data.size() >= size) break;
            data.add(chatJson(r, ch));
        }
        r.ok(o("Data", data));
    }

    static Map<String, Object> chatJson(Req r, Store.Chat ch) {
        if (ch.type == 6) {
            return o("Id", ch.id, "Type", 6, "RecallChatId", ch.recallOf);
        }
        String sender = String.valueOf(ch.senderId), receiver = String.valueOf(ch.receiverId);
        if (ch.mail) {
            // the mailbox's staff side is one party to the app, "0" (the id a pupil writes to)
            if (ch.senderId != ch.mailStudentId) sender = "0";
            if (ch.receiverId != ch.mailStudentId) receiver = "0";
        }
        Map<String, Object> m = o("Id", ch.id, "Type", ch.type, "Content", ch.content,
                "SenderId", sender, "ReceiverId", receiver,
                "AddTime", Store.time(ch.time), "Url", r.url(ch.url), "Duration", ch.duration,
                "Width", ch.width, "Height", ch.height, "SmallImg", r.url(ch.small));
        if (ch.type == 7) m.put("BookId", ch.bookId);
        return m;
    }

    /** Sends one message to each receiver in UserId (comma separated); template copies a forward. */
    private static void addChat(Req r, Store s, Store.User u, boolean mail, Store.Chat template) throws IOException {
        List<String> receivers = new ArrayList<>();
        for (String id : r.p("UserId").split("[,-]")) {
            if (!id.trim().isEmpty()) receivers.add(id.trim());
        }
        if (receivers.isEmpty()) {
            r.fail("请选择联系人", "No receiver was chosen");
            return;
        }
        int type = template != null ? template.type : r.pi("FileType", 0);
        // check every receiver first, so a group send is all or nothing
        for (String id : receivers) {
            if (mail) {
                if (u.type == 0 ? !"0".equals(id) : !isPupilOf(s, u, id)) {
                    r.fail("不能发送给该联系人", "You cannot write to this contact");
                    return;
                }
                continue;
            }
            Store.User to = userOf(s, id);
            int may = to == null ? 0 : maySend(s, u, to);
            if (may == 0) {
                r.fail("不能发送给该联系人", "You cannot write to this contact");
                return;
            }
            if (may == 1 && type != 0) {
                r.fail("只能发送文字消息", "Only text messages can be sent to this contact");
                return;
            }
        }
        Store.Chat body = template;
        if (body == null) {
            body = new Store.Chat();
            body.type = type;
            body.duration = r.pi("Duration", 0);
            if (type == 0) {
                body.content = r.p("Content");
                if (body.content.trim().isEmpty()) {
                    r.fail("消息不能为空", "The message is empty");
                    return;
                }
            } else if (type == 7) {
                Store.Book b = s.d.books.get(r.pl("BookId", -1));
                if (b == null) {
                    r.fail("绘本不存在", "The picture book does not exist");
                    return;
                }
                body.bookId = b.id;
                body.content = b.name;
                body.url = "/page/book?id=" + b.id;
                body.small = b.imgUrl;
            } else if (type >= 1 && type <= 5) {
                Req.Part f = r.file("file1");
                if (f == null || f.data.length == 0) {
                    r.fail("文件上传失败", "The file is missing");
                    return;
                }
                body.url = s.putFile(f.fileName, f.data);
                if (type == 2 || type == 5) {
                    int[] wh = Media.size(f.data);
                    body.small = body.url;
                    body.width = wh[0];
                    body.height = wh[1];
                }
                Req.Part thumb = r.file("VideoThumb");
                if (thumb != null) {
                    body.small = s.putFile(thumb.fileName, thumb.data);
                    int[] wh = Media.size(thumb.data);
                    body.width = wh[0];
                    body.height = wh[1];
                }
            } else {
                r.fail("不支持的消息类型", "This kind of message is not supported");
                return;
            }
        }
        List<Object> res = list();
        long now = System.currentTimeMillis();
        for (String id : receivers) {
            Store.Chat ch = new Store.Chat();
            ch.id = s.newId();
            ch.senderId = u.id;
            ch.receiverId = Long.parseLong(id);
            ch.mail = mail;
            ch.mailStudentId = mail ? (u.type == 0 ? u.id : ch.receiverId) : 0;
            ch.type = body.type;
            ch.content = body.content;
            ch.url = body.url;
            ch.small = body.small;
            ch.duration = body.duration;
            ch.width = body.width;
            ch.height = body.height;
            ch.bookId = body.bookId;
            ch.time = now;
            s.d.chats.add(ch);
            res.add(o("UserId", id, "ChatId", ch.id));
        }
        r.ok(res);
    }

    private static Store.User userOf(Store s, String id) {
        try {
            return s.d.users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isPupilOf(Store s, Store.User teacher, String id) {
        Store.User p = userOf(s, id);
        return p != null && p.type == 0 && s.shareClass(teacher, p);
    }

    private static void forward(Req r, Store s, Store.User u, boolean mail) throws IOException {
        long id = r.pl("id", -1);
        Store.Chat orig = null;
        for (Store.Chat ch : s.d.chats) {
            if (ch.id == id) orig = ch;
        }
        boolean allowed = orig != null && !orig.recalled && orig.type != 6
                && (orig.senderId == u.id || orig.receiverId == u.id
                || (orig.mail && (orig.mailStudentId == u.id || u.type != 0)));
        if (!allowed) {
            r.fail("该消息不存在或已撤回", "The message does not exist or was recalled");
            return;
        }
        addChat(r, s, u, mail, orig);
    }

    private static void recall(Req r, Store s, Store.User u) throws IOException {
        long now = System.currentTimeMillis();
        List<Store.Chat> targets = new ArrayList<>();
        for (String part : r.p("ChatID").split(",")) {
            long id;
            try {
                id = Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            Store.Chat found = null;
            for (Store.Chat ch : s.d.chats) {
                if (ch.id == id) found = ch;
            }
            if (found == null || found.recalled || found.type == 6) {
                r.fail("该消息不存在或已撤回", "The message does not exist or was already recalled");
                return;
            }
            if (found.senderId != u.id) {
                r.fail("只能撤回自己发送的消息", "You can only recall your own messages");
                return;
            }
            if (now - found.time > 2 * 60000L) {
                r.fail("超过2分钟的消息不能撤回", "Messages older than 2 minutes cannot be recalled");
                return;
            }
            targets.add(found);
        }
        if (targets.isEmpty()) {
            r.fail("请选择要撤回的消息", "No message was chosen");
            return;
        }
        List<Object> res = list();
        for (Store.Chat t : targets) {
            t.recalled = true;
            Store.Chat mark = new Store.Chat();
            mark.id = s.newId();
            mark.type = 6;
            mark.recallOf = t.id;
            mark.senderId = t.senderId;
            mark.receiverId = t.receiverId;
            mark.mail = t.mail;
            mark.mailStudentId = t.mailStudentId;
            mark.time = now;
            s.d.chats.add(mark);
            res.add(o("ChatId", t.id));
        }
        r.ok(res);
    }

    static String preview(Req r, Store.Chat ch) {
        switch (ch.type) {
            case 0: return ch.content;
            case 1: return r.t("[语音]", "[Voice]");
            case 2: case 5: return r.t("[图片]", "[Picture]");
            case 3: return r.t("[视频]", "[Video]");
            case 4: return r.t("[图片语音]", "[Picture with voice]");
            case 6: return r.t("[消息已撤回]", "[Message recalled]");
            case 7: return r.t("[绘本]", "[Picture book]") + ch.content;
            default: return "";
        }
    }

    static long maxChatId(Store s, Store.User u) {
        long max = 0;
        for (Store.Chat ch : s.d.chats) {
            if (!ch.mail && (ch.senderId == u.id || ch.receiverId == u.id)) max = Math.max(max, ch.id);
        }
        return max;
    }

    static long maxMailId(Store s, Store.User u) {
        long max = 0;
        for (Store.Chat ch : s.d.chats) {
            if (ch.mail && (u.type != 0 ? s.d.users.get(ch.mailStudentId) != null
                    && s.shareClass(u, s.d.users.get(ch.mailStudentId)) : ch.mailStudentId == u.id)) {
                max = Math.max(max, ch.id);
            }
        }
        return max;
    }

    static Store.Chat lastChat(Store s, Store.User u) {
        Store.Chat last = null;
        for (Store.Chat ch : s.d.chats) {
            if (!ch.mail && (ch.senderId == u.id || ch.receiverId == u.id)) last = ch;
        }
        return last;
    }

    static int newChatCount(Store s, Store.User u, long since) {
        int n = 0;
        for (Store.Chat ch : s.d.chats) {
            if (ch.id > since && ch.receiverId == u.id && ch.type != 6) n++;
        }
        return n;
    }

    // ---------------- class circle ----------------

    static Store.Trend trend(Store s, long id) {
        for (Store.Trend t : s.d.trends) {
            if (t.id == id) return t;
        }
        return null;
    }

    static boolean canSee(Store s, Store.User u, Store.Trend t) {
        if (t.userId == u.id) return true;
        for (String c : t.classIds.split(",")) {
            try {
                if (u.classIds.contains(Long.parseLong(c.trim()))) return true;
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    static Store.Trend lastTrend(Store s, Store.User u) {
        Store.Trend last = null;
        for (Store.Trend t : s.d.trends) {
            if (t.delSeq == 0 && canSee(s, u, t) && (last == null || t.time > last.time)) last = t;
        }
        return last;
    }

    static int newCircleCount(Store s, Store.User u, long since) {
        int n = 0;
        for (Store.Trend t : s.d.trends) {
            if (t.delSeq == 0 && t.seq > since && t.userId != u.id && canSee(s, u, t)) n++;
        }
        for (Store.Comment c : s.d.comments) {
            Store.Trend t = trend(s, c.trendId);
            if (c.delSeq == 0 && c.seq > since && c.userId != u.id && t != null && t.delSeq == 0
                    && (t.userId == u.id || c.replyUserId == u.id)) n++;
        }
        return n;
    }

    private static void trendList(Req r, Store s, Store.User u, String scope) throws IOException {
        long lastId = r.pl("LastId", 0);
        long pageId = r.pl("PageId", FIRST_PAGE);
        int size = Math.max(1, r.pi("PageSize", 15));
        long uid = r.pl("Uid", -1), cid = r.pl("cid", -1);
        if ("class".equals(scope) && !u.classIds.contains(cid)) {
            r.fail("您不在该班级", "You are not in this class");
            return;
        }
        List<Store.Trend> all = new ArrayList<>();
        for (Store.Trend t : s.d.trends) {
            if (t.delSeq != 0 || !canSee(s, u, t) || t.id >= pageId) continue;
            if ("user".equals(scope) && t.userId != uid) continue;
            if ("class".equals(scope) && !(("," + t.classIds + ",").contains("," + cid + ","))) continue;
            all.add(t);
        }
        all.sort(Comparator.comparingLong((Store.Trend t) -> t.id).reversed());
        List<Store.Trend> pageTrends = all.subList(0, Math.min(size, all.size()));

        List<Object> trends = list(), comments = list(), delTrends = list(), delComments = list(), messages = list();
        Set<Long> commentIds = new LinkedHashSet<>();
        for (Store.Trend t : pageTrends) trends.add(trendJson(r, s, t));
        for (Store.Comment c : s.d.comments) {
            if (c.delSeq != 0) continue;
            Store.Trend t = trend(s, c.trendId);
            if (t == null || t.delSeq != 0 || !canSee(s, u, t)) continue;
            boolean onPage = pageTrends.contains(t);
            if ((onPage || c.seq > lastId) && commentIds.add(c.id)) comments.add(commentJson(r, s, c));
        }
        for (Store.Trend t : s.d.trends) {
            if (t.delSeq > lastId) delTrends.add(o("TrendsId", t.id));
        }
        for (Store.Comment c : s.d.comments) {
            if (c.delSeq > lastId) delComments.add(o("CommentId", c.id));
        }
        if (pageId >= FIRST_PAGE) {
            for (Store.Comment c : s.d.comments) {
                Store.Trend t = trend(s, c.trendId);
                if (c.delSeq != 0 || c.seq <= lastId || c.userId == u.id || t == null || t.delSeq != 0) continue;
                if (t.userId != u.id && c.replyUserId != u.id) continue;
                Store.User cu = s.d.users.get(c.userId);
                messages.add(o("MessageType", t.type, "Id", t.id, "Type", c.type, "Content", c.content,
                        "Voice", r.url(c.voice), "Duration", c.duration, "AddTime", Store.time(c.time),
                        "FirstImg", t.photos.isEmpty() ? r.url(t.videoThumb) : r.url(t.photos.get(0).small),
                        "Desc", t.content, "UserId", String.valueOf(c.userId),
                        "NickName", cu == null ? "" : cu.nickName, "HeadImg", cu == null ? "" : r.url(cu.avatar)));
            }
        }
        String cover = u.cover;
        if ("user".equals(scope) && s.d.users.get(uid) != null) cover = s.d.users.get(uid).cover;
        if (cover == null || cover.isEmpty()) cover = "/files/seed_banner.png";
        r.ok(o("LastId", s.d.circleSeq, "CoverUrl", r.url(cover), "NewMessage", messages, "AddTrends", trends,
                "AddComment", comments, "DelTrends", delTrends, "DelComment", delComments));
    }

    static Map<String, Object> trendJson(Req r, Store s, Store.Trend t) {
        Store.User a = s.d.users.get(t.userId);
        Map<String, Object> m = o("TrendsId", t.id, "PageId", t.id, "UserId", t.userId,
                "HeadImg", a == null ? "" : r.url(a.avatar), "NickName", a == null ? "" : a.nickName,
                "Content", t.content, "AddTime", Store.time(t.time), "Location", t.location, "Type", t.type,
                "ShareUrl", r.url("/page/trend?id=" + t.id), "ShareTitle", shareTitle(s, t), "ClassId", t.classIds);
        if (t.type == 0) {
            List<Object> photos = list();
            for (Store.Photo p : t.photos) {
                photos.add(o("PhotoId", p.id, "BigImg", r.url(p.big), "SmallImg", r.url(p.small), "Width", p.w,
                        "Height", p.h));
            }
            m.put("PhotoList", photos);
        } else if (t.type == 1) {
            m.put("Video", r.url(t.video));
            m.put("VideoThumbUrl", r.url(t.videoThumb));
            m.put("Duration", t.duration);
        }
        return m;
    }

    private static String shareTitle(Store s, Store.Trend t) {
        Store.User a = s.d.users.get(t.userId);
        return (a == null ? "" : a.nickName + ": ") + (t.content.length() > 40 ? t.content.substring(0, 40) : t.content);
    }

    static Map<String, Object> commentJson(Req r, Store s, Store.Comment c) {
        Store.User a = s.d.users.get(c.userId), b = s.d.users.get(c.replyUserId);
        return o("TrendsId", c.trendId, "CommentId", c.id, "UserId", c.userId, "NickName", a == null ? "" : a.nickName,
                "HeadImg", a == null ? "" : r.url(a.avatar), "ReplyUserId", c.replyUserId,
                "ReplyNickName", b == null ? "" : b.nickName, "ReplyHeadImg", b == null ? "" : r.url(b.avatar),
                "Type", c.type, "Content", c.content, "Voice", r.url(c.voice), "Duration", c.duration,
                "AddTime", Store.time(c.time));
    }

    private static void addTrend(Req r, Store s, Store.User u) throws IOException {
        int type = r.pi("Type", -1);
        Store.Trend t = new Store.Trend();
        t.userId = u.id;
        t.type = type;
        t.content = r.p("Content");
        t.location = r.p("Location");
        // visible range: the named classes the author is in, else all of the author's classes
        List<String> classes = new ArrayList<>();
        for (String c : r.p("ClassId").split(",")) {
            try {
                if (u.classIds.contains(Long.parseLong(c.trim()))) classes.add(c.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        if (classes.isEmpty()) {
            for (Long c : u.classIds) classes.add(String.valueOf(c));
        }
        t.classIds = String.join(",", classes);
        if (type == 0) {
            int n = r.pi("PhotoNum", 0);
            for (int i = 1; i <= n; i++) {
                Req.Part f = r.file("PicFile" + i);
                if (f == null) continue;
                Store.Photo p = new Store.Photo();
                p.id = s.newId();
                p.big = s.putFile(f.fileName, f.data);
                p.small = p.big;
                int[] wh = Media.size(f.data);
                p.w = wh[0];
                p.h = wh[1];
                t.photos.add(p);
            }
            if (t.photos.isEmpty()) {
                r.fail("图片上传失败", "No picture was sent");
                return;
            }
        } else if (type == 1) {
            Req.Part v = r.file("PicFile1");
            if (v == null || v.data.length == 0) {
                r.fail("视频上传失败", "No video was sent");
                return;
            }
            t.video = s.putFile(v.fileName, v.data);
            Req.Part thumb = r.file("VideoThumb");
            t.videoThumb = thumb == null ? "" : s.putFile(thumb.fileName, thumb.data);
            t.duration = r.p("Duration");
        } else if (type == 2) {
            if (t.content.trim().isEmpty()) {
                r.fail("内容不能为空", "The post is empty");
                return;
            }
        } else {
            r.fail("不支持的动态类型", "This kind of post is not supported");
            return;
        }
        t.id = s.newId();
        t.seq = ++s.d.circleSeq;
        t.time = System.currentTimeMillis();
        s.d.trends.add(t);
        r.ok(o("Id", t.id, "ShareUrl", r.url("/page/trend?id=" + t.id), "ShareTitle", shareTitle(s, t)));
    }

    private static void addComment(Req r, Store s, Store.User u) throws IOException {
        Store.Trend t = trend(s, r.pl("TrendsId", -1));
        if (t == null || t.delSeq != 0 || !canSee(s, u, t)) {
            r.fail("该动态已被删除", "This post has been deleted");
            return;
        }
        int type = r.pi("Type", 1);
        Store.Comment c = new Store.Comment();
        c.trendId = t.id;
        c.userId = u.id;
        c.type = type;
        if (type == 1) {
            c.content = r.p("Content");
            if (c.content.trim().isEmpty()) {
                r.fail("评论内容不能为空", "The comment is empty");
                return;
            }
        } else if (type == 2) {
            Req.Part f = r.file("VoiceFile");
            if (f == null || f.data.length == 0) {
                r.fail("语音上传失败", "No voice was sent");
                return;
            }
            c.voice = s.putFile(f.fileName, f.data);
            c.duration = r.p("Duration");
        } else if (type == 3) {
            for (Store.Comment x : s.d.comments) {
                if (x.trendId == t.id && x.type == 3 && x.userId == u.id && x.delSeq == 0) {
                    r.fail("您已经赞过了", "You already liked this post");
                    return;
                }
            }
        } else {
            r.fail("不支持的评论类型", "This kind of comment is not supported");
            return;
        }
        if (r.pl("CommentUserID", 0) > 0) {
            c.replyUserId = r.pl("CommentUserID", 0);
            c.replyCommentId = r.pl("CommentID", 0);
        }
        c.id = s.newId();
        c.seq = ++s.d.circleSeq;
        c.time = System.currentTimeMillis();
        s.d.comments.add(c);
        r.ok(o("Id", c.id));
    }
}
