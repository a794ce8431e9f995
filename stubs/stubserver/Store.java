/*
 * Stand-in for the app's server: its whole store. Everything lives in memory and, when the
 * system property stub.server.data names a folder, is saved there as JSON after each change
 * (uploaded files go to that folder's files/ subfolder, else to a temporary folder).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    // ---------------- records ----------------

    static class User {
        long id;
        String userName, password, nickName, avatar = "", birthday = "", mobile = "";
        int type; // 0 student, 1 teacher, 2 principal
        List<Long> classIds = new ArrayList<>();
        String cover = "";
    }

    static class SchoolClass {
        long id;
        String name;
    }

    static class Sms {
        String tel, code;
        long time;
    }

    static class Feedback {
        long userId;
        String text, version;
        long time;
    }

    static class Fav {
        long id, userId, photoId;
        String big, small;
        int w, h;
        long time;
    }

    /** News, follow-me, have-fun and banner entries share this shape. */
    static class Article {
        long id;
        String kind; // news, followme, havefun, ad
        String title, image, url, source = "", category = "", useRange = "", duration = "", desc = "";
        int type;
        boolean banner;
        long time;
    }

    static class Story {
        long id;
        int type; // 0 video, 1 audio
        String title, desc, image, duration, fileUrl;
        long time;
    }

    static class StoryComment {
        long id, storyId, userId;
        String nickName, avatar, content;
        int type; // 0 text, 1 audio, 2 praise
        long time;
    }

    static class StudyItem {
        long id, parentId;
        int parentType;
        int type; // StudyItemType codes: 0 video 1 audio 2 category 3 web 4 picture book 6 homework 7 word
        String title, image = "", url = "", duration = "", desc = "";
        long time;
    }

    static class Page {
        String photo, text;
        int time; // the page's start in the book audio, in seconds
    }

    static class Book {
        long id, ownerId;
        int ver = 1;
        String name, audioUrl = "", imgUrl = "", videoUrl = "";
        List<Page> pages = new ArrayList<>();
        long time;
    }

    static class Word {
        String word, definition, example, translation, picture;
    }

    static class WordSet {
        long id;
        List<Word> words = new ArrayList<>();
    }

    static class Chat {
        long id, senderId, receiverId;
        boolean mail;
        long mailStudentId; // the student whose mailbox thread this is
        int type;
        String content = "", url = "", small = "";
        int duration, width, height;
        long bookId, recallOf;
        boolean recalled;
        long time;
    }

    static class Photo {
        long id;
        String big, small;
        int w, h;
    }

    static class Trend {
        long id, userId, seq, delSeq;
        String classIds = "", content = "", location = "";
        int type; // 0 image 1 video 2 text
        List<Photo> photos = new ArrayList<>();
        String video = "", videoThumb = "", duration = "";
        long time;
    }

    static class Comment {
        long id, trendId, userId, replyUserId, replyCommentId, seq, delSeq;
        int type; // 1 text 2 voice 3 praise
        String content = "", voice = "", duration = "";
        long time;
    }

    static class Audio {
        String url;
        int duration;
    }

    static class Image {
        String url;
        int w, h;
    }

    static class Video {
        String url, thumb, duration;
    }

    static class MediaSet {
        String desc = "", date = "";
        List<Audio> audio = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
    }

    static class Work {
        long id, teacherId, itemId;
        int itemType;
        List<Long> classIds = new ArrayList<>();
        MediaSet media = new MediaSet();
        long time;
    }

    static class Answer {
        long id, workId, studentId;
        String mediaKey = ""; // set for web media-data answers
        MediaSet media = new MediaSet();
        int scoreValue;
        MediaSet correct;
        long time, scoreTime;
    }

    static class StudyRecord {
        long userId, studyId;
        int count;
        long last;
    }

    static class Place {
        long userId;
        double lat, lon;
        long time;
    }

    /** Everything that is saved. */
    static class Data {
        long nextId = 1000;
        long circleSeq = 0;
        String schoolName = "Maple Leaf Primary School";
        Map<Long, User> users = new LinkedHashMap<>();
        Map<Long, SchoolClass> classes = new LinkedHashMap<>();
        List<Sms> sms = new ArrayList<>();
        List<Feedback> feedback = new ArrayList<>();
        List<Fav> favs = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Story> stories = new ArrayList<>();
        List<StoryComment> storyComments = new ArrayList<>();
        List<StudyItem> studyItems = new ArrayList<>();
        Map<Long, Book> books = new LinkedHashMap<>();
        Map<Long, WordSet> wordSets = new LinkedHashMap<>();
        List<Chat> chats = new ArrayList<>();
        List<Trend> trends = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        Map<Long, Work> works = new LinkedHashMap<>();
        List<Answer> answers = new ArrayList<>();
        List<StudyRecord> studyRecords = new ArrayList<>();
        List<Place> places = new ArrayList<>();
    }

    Data d;
    final File dataFile;
    final File filesDir;

    Store() throws IOException {
        String folder = System.getProperty("stub.server.data");
        if (folder != null && !folder.isEmpty()) {
            File dir = new File(folder);
            dir.mkdirs();
            dataFile = new File(dir, "store.json");
            filesDir = new File(dir, "files");
        } else {
            dataFile = null;
            filesDir = Files.createTempDirectory("stubserver-files").toFile();
            filesDir.deleteOnExit();
        }
        filesDir.mkdirs();
        Seed.makeMediaFiles(this);
        if (dataFile != null && dataFile.exists()) {
            d = Req.GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Data.class);
        } else {
            d = new Data();
            Seed.fill(this);
            save();
        }
    }

    synchronized void save() {
        if (dataFile == null) return;
        try {
            Files.write(dataFile.toPath(), Req.GSON.toJson(d).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("stub server: could not save the store: " + e);
        }
    }

    long newId() {
        return ++d.nextId;
    }

    // ---------------- files ----------------

    /** Stores bytes under a new name and returns the server path that serves them. */
    String putFile(String hint, byte[] data) {
        String safe = hint == null ? "file" : hint.replaceAll("[^A-Za-z0-9._-]", "_");
        if (safe.length() > 40) safe = safe.substring(safe.length() - 40);
        String name = "u" + newId() + "_" + safe;
        writeFile(name, data);
        return "/files/" + name;
    }

    void writeFile(String name, byte[] data) {
        try {
            Files.write(new File(filesDir, name).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    File file(String name) {
        if (name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File f = new File(filesDir, name);
        return f.isFile() ? f : null;
    }

    // ---------------- users ----------------

    User userByName(String name) {
        for (User u : d.users.values()) {
            if (u.userName.equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    /** The session key handed out at log-in: the user id and a digest only this server makes. */
    static String keyFor(User u) {
        return u.id + "_" + md5("stub-server-key:" + u.id + ":" + u.userName).substring(0, 16);
    }

    User userByKey(String key) {
        if (key == null) return null;
        int us = key.indexOf('_');
        if (us <= 0) return null;
        try {
            User u = d.users.get(Long.parseLong(key.substring(0, us)));
            return u != null && keyFor(u).equals(key) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    List<User> classMembers(long classId) {
        List<User> out = new ArrayList<>();
        for (User u : d.users.values()) {
            if (u.classIds.contains(classId)) out.add(u);
        }
        return out;
    }

    boolean shareClass(User a, User b) {
        for (Long c : a.classIds) {
            if (b.classIds.contains(c)) return true;
        }
        return false;
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
