/*
 * Stand-in for libDBYSdk.so, the native live-class and playback engine of the live-class SDK
 * (com.lanberio.live.DBYSDK). A plain engine that lets the Java side run on this machine:
 *
 *  - live class: startDBY* takes the room from the auth info the lesson URL answered (or from the
 *    ids given), returns 0, and a worker thread then joins the room as an engine does: network and
 *    audio status codes, the teacher online, the online count, the room policy, the first slide
 *    page (initPresentation) and the room's chat so far (showChatMessageUserNamebyte). A chat
 *    message sent is kept in the room's chat (in this process) and replayed to later joins; a
 *    drawn line is counted; a raised hand is accepted.
 *  - playback: startDBYPB* reads the playback.dat the SDK downloaded (setOnlinePlaylocalPath), and
 *    a worker thread plays it on the wall clock (speed, pause, seek): total time, start time,
 *    slide pages, chat, strokes and text as their times come, the position every 100 ms, and
 *    playEndCallBack at the end.
 *
 * playback.dat is a text file, one item a line ("#" lines are comments):
 *   DBYPB 1
 *   room <roomId>
 *   begin <course start, ms since epoch>
 *   duration <ms>
 *   <at ms> slides <uuid> <slideCount> <page>
 *   <at ms> page <page>
 *   <at ms> chat <role> <uid> <url-encoded name> <url-encoded message>
 *   <at ms> clean
 *   <at ms> line <0xRRGGBB> <x,y;x,y;...>      (640x480 board points)
 *   <at ms> text <x> <y> <w> <h> <url-encoded text>
 *
 * Audio (recordAudioData) is in the dbyAudioUtil stand-in.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define VERSION "dbysdk-standin/1.0"
#define MAXS 256
#define MAX_CHAT 1000
#define MAX_EVENTS 4096

static JavaVM *g_vm;
static jobject g_sdk;      /* global ref to the DBYSDK instance */
static jclass g_sdkClass;  /* global ref to its class */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static char g_uid[MAXS] = "", g_apiUid[MAXS] = "", g_roomId[MAXS] = "", g_nick[MAXS] = "";
static char g_version[MAXS] = "", g_partner[MAXS] = "";
static int g_role = 2;
static long long g_begin = 0, g_end = 0;
static int g_lines = 0;

/* ---------- the room's chat ---------- */
typedef struct { char name[MAXS]; char uid[MAXS]; char msg[1024]; int role; long long ts; } Chat;
static Chat g_chat[MAX_CHAT];
static int g_chatCount = 0;
static char g_chatRoom[MAXS] = "";

/* ---------- live session ---------- */
static char g_teacher[MAXS] = "", g_slideUuid[MAXS] = "", g_announce[1024] = "";
static int g_slideCount = 0, g_online = 1;
static volatile int g_liveRunning = 0;
static pthread_t g_liveThread;
static int g_liveThreadStarted = 0;

/* ---------- playback session ---------- */
typedef struct { long long at; char type[16]; char a[MAXS]; char b[MAXS]; char c[MAXS]; char d[1024]; int i1, i2, i3, i4; } Ev;
static Ev *g_ev = NULL;
static int g_evCount = 0;
static char g_pbPath[1024] = "";
static long long g_pbDuration = 0, g_pbBegin = 0, g_pbPos = 0;
static volatile int g_pbRunning = 0, g_pbPaused = 0;
static volatile long long g_seekTo = -1;
static volatile float g_speed = 1.0f;
static pthread_t g_pbThread;
static int g_pbThreadStarted = 0;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (long long) ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void sleep_ms(int ms) {
    struct timespec ts;
    ts.tv_sec = ms / 1000;
    ts.tv_nsec = (long) (ms % 1000) * 1000000L;
    nanosleep(&ts, NULL);
}

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void remember_sdk(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    if (g_sdk == NULL) {
        g_sdk = (*env)->NewGlobalRef(env, thiz);
        g_sdkClass = (jclass) (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    }
    pthread_mutex_unlock(&g_lock);
}

/* ---------- tiny JSON reader for the auth info ---------- */
static void put_utf8(char **o, char *end, unsigned cp) {
    char buf[4];
    int n;
    if (cp < 0x80) { buf[0] = (char) cp; n = 1; }
    else if (cp < 0x800) { buf[0] = (char) (0xC0 | (cp >> 6)); buf[1] = (char) (0x80 | (cp & 0x3F)); n = 2; }
    else { buf[0] = (char) (0xE0 | (cp >> 12)); buf[1] = (char) (0x80 | ((cp >> 6) & 0x3F)); buf[2] = (char) (0x80 | (cp & 0x3F)); n = 3; }
    for (int i = 0; i < n && *o < end; i++) *(*o)++ = buf[i];
}

/* Value of "key" (string or number) at the top of a flat JSON object; 0 when absent. */
static int json_get(const char *json, const char *key, char *out, size_t size) {
    char pat[MAXS];
    out[0] = 0;
    if (json == NULL) return 0;
    snprintf(pat, sizeof pat, "\"%s\"", key);
    const char *p = strstr(json, pat);
    if (p == NULL) return 0;
    p += strlen(pat);
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    if (*p != ':') return 0;
    p++;
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    char *o = out, *end = out + size - 1;
    if (*p == '"') {
        p++;
        while (*p && *p != '"' && o < end) {
            if (*p == '\\' && p[1]) {
                p++;
                switch (*p) {
                    case 'n': *o++ = '\n'; break;
                    case 't': *o++ = '\t'; break;
                    case 'r': *o++ = '\r'; break;
                    case 'u': {
                        unsigned cp = 0;
                        if (sscanf(p + 1, "%4x", &cp) == 1) { put_utf8(&o, end, cp); p += 4; }
                        break;
                    }
                    default: *o++ = *p;
                }
                p++;
            } else {
                *o++ = *p++;
            }
        }
    } else {
        while (*p && *p != ',' && *p != '}' && *p != ' ' && o < end) *o++ = *p++;
        if (strcmp(out, "null") == 0) { out[0] = 0; return 0; }
    }
    *o = 0;
    return 1;
}

static void url_encode(const char *in, char *out, size_t size) {
    static const char *hex = "0123456789ABCDEF";
    char *o = out, *end = out + size - 1;
    for (; *in && o < end; in++) {
        unsigned char c = (unsigned char) *in;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*') {
            *o++ = (char) c;
        } else if (c == ' ') {
            *o++ = '+';
        } else {
            if (o + 3 > end) break;
            *o++ = '%';
            *o++ = hex[c >> 4];
            *o++ = hex[c & 15];
        }
    }
    *o = 0;
}

static void url_decode(const char *in, char *out, size_t size) {
    char *o = out, *end = out + size - 1;
    while (*in && o < end) {
        if (*in == '%' && in[1] && in[2]) {
            unsigned v;
            if (sscanf(in + 1, "%2x", &v) == 1) { *o++ = (char) v; in += 3; continue; }
        }
        *o++ = (*in == '+') ? ' ' : *in;
        in++;
    }
    *o = 0;
}

/* ---------- calling the Java hooks ---------- */
static JNIEnv *attach(int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if (g_vm == NULL) return NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != 0) return NULL;
        *attached = 1;
    }
    return env;
}

static void detach(int attached) {
    if (attached) (*g_vm)->DetachCurrentThread(g_vm);
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jmethodID hook(JNIEnv *env, const char *name, const char *sig) {
    jmethodID m = (*env)->GetMethodID(env, g_sdkClass, name, sig);
    check(env);
    return m;
}

static jbyteArray bytes(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
    return a;
}

static jstring str(JNIEnv *env, const char *s) {
    return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

static void call_status(JNIEnv *env, int code) {
    jmethodID m = hook(env, "statusCodeCallBack", "(I)V");
    if (m) (*env)->CallVoidMethod(env, g_sdk, m, code);
    check(env);
}

static void call_long(JNIEnv *env, const char *name, long long v) {
    jmethodID m = hook(env, name, "(J)V");
    if (m) (*env)->CallVoidMethod(env, g_sdk, m, (jlong) v);
    check(env);
}

static void call_void(JNIEnv *env, const char *name) {
    jmethodID m = hook(env, name, "()V");
    if (m) (*env)->CallVoidMethod(env, g_sdk, m);
    check(env);
}

static void call_int(JNIEnv *env, const char *name, int v) {
    jmethodID m = hook(env, name, "(I)V");
    if (m) (*env)->CallVoidMethod(env, g_sdk, m, v);
    check(env);
}

static jobject new_map(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/util/HashMap");
    jobject m = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, c);
    return m;
}

static void map_put(JNIEnv *env, jobject map, const char *key, jobject value) {
    jclass c = (*env)->GetObjectClass(env, map);
    jmethodID put = (*env)->GetMethodID(env, c, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jstring k = str(env, key);
    jobject old = (*env)->CallObjectMethod(env, map, put, k, value);
    if (old) (*env)->DeleteLocalRef(env, old);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, c);
    check(env);
}

static void map_put_str(JNIEnv *env, jobject map, const char *key, const char *value) {
    jstring v = str(env, value);
    map_put(env, map, key, v);
    (*env)->DeleteLocalRef(env, v);
}

/* Chat list as the SDK reads it: maps of username, role, msg (url-encoded), timestamp, uid bytes. */
static void call_chat(JNIEnv *env, Chat *items, int count, int isClear) {
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < count; i++) {
        char num[64];
        jobject map = new_map(env);
        jbyteArray b;
        b = bytes(env, items[i].name); map_put(env, map, "username", b); (*env)->DeleteLocalRef(env, b);
        snprintf(num, sizeof num, "%d", items[i].role);
        b = bytes(env, num); map_put(env, map, "role", b); (*env)->DeleteLocalRef(env, b);
        b = bytes(env, items[i].msg); map_put(env, map, "msg", b); (*env)->DeleteLocalRef(env, b);
        snprintf(num, sizeof num, "%lld", items[i].ts);
        b = bytes(env, num); map_put(env, map, "timestamp", b); (*env)->DeleteLocalRef(env, b);
        b = bytes(env, items[i].uid); map_put(env, map, "uid", b); (*env)->DeleteLocalRef(env, b);
        (*env)->CallBooleanMethod(env, list, add, map);
        (*env)->DeleteLocalRef(env, map);
    }
    jmethodID m = hook(env, "showChatMessageUserNamebyte", "(Ljava/util/ArrayList;Z)V");
    if (m) (*env)->CallVoidMethod(env, g_sdk, m, list, (jboolean) (isClear ? JNI_TRUE : JNI_FALSE));
    check(env);
    (*env)->DeleteLocalRef(env, list);
    (*env)->DeleteLocalRef(env, lc);
}

static void call_line(JNIEnv *env, const char *color, const char *points) {
    jobject map = new_map(env);
    char key[32], val[64], buf[4096];
    int idx = 0;
    snprintf(buf, sizeof buf, "%s", points);
    char *save = NULL;
    for (char *tok = strtok_r(buf, ";", &save); tok; tok = strtok_r(NULL, ";", &save)) {
        snprintf(key, sizeof key, "%d", idx++);
        snprintf(val, sizeof val, "%s", tok);
        map_put_str(env, map, key, val);
    }
    map_put_str(env, map, "LINECOLOR", color);
    jmethodID m = hook(env, "presentationDrawLine", "(Ljava/util/HashMap;Z)V");
    if (m) (*env)->CallVoidMethod(env, g_sdk, m, map, JNI_TRUE);
    check(env);
    (*env)->DeleteLocalRef(env, map);
}

/* ---------- live class ---------- */
static void room_chat_reset_if_other_room(void) {
    if (strcmp(g_chatRoom, g_roomId) != 0) {
        snprintf(g_chatRoom, sizeof g_chatRoom, "%s", g_roomId);
        g_chatCount = 0;
    }
}

static void *live_main(void *arg) {
    (void) arg;
    int attached;
    JNIEnv *env = attach(&attached);
    if (env == NULL) return NULL;
    sleep_ms(30);
    if (g_liveRunning) {
        call_status(env, 200001);            /* network fine */
        call_status(env, 100);               /* audio connected */
    }
    if (g_liveRunning) {
        jmethodID m = hook(env, "TeacherStatus", "(Z[B)V");
        jbyteArray name = bytes(env, g_teacher);
        if (m) (*env)->CallVoidMethod(env, g_sdk, m, JNI_TRUE, name);
        check(env);
        (*env)->DeleteLocalRef(env, name);
        call_int(env, "OnlineUserCount", g_online);
        jmethodID canChat = hook(env, "clientCanChat", "(Z)V");
        if (canChat) (*env)->CallVoidMethod(env, g_sdk, canChat, JNI_TRUE);
        check(env);
    }
    if (g_liveRunning) {
        jobject policy = new_map(env);
        map_put_str(env, policy, "sendChatRate", "1");
        map_put_str(env, policy, "denyDraw", "false");
        map_put_str(env, policy, "denyRaiseHand", "false");
        map_put_str(env, policy, "denyOnlineNumber", "false");
        map_put_str(env, policy, "denyPublicChat", "false");
        if (g_announce[0]) map_put_str(env, policy, "announceContent", g_announce);
        jmethodID m = hook(env, "initRoomActivityPolicy", "(Ljava/util/HashMap;)V");
        if (m) (*env)->CallVoidMethod(env, g_sdk, m, policy);
        check(env);
        (*env)->DeleteLocalRef(env, policy);
    }
    if (g_liveRunning && g_slideUuid[0]) {
        jmethodID m = hook(env, "initPresentation", "(Ljava/lang/String;IIILjava/lang/String;Ljava/lang/String;)V");
        jstring uuid = str(env, g_slideUuid);
        if (m) (*env)->CallVoidMethod(env, g_sdk, m, uuid, g_slideCount, 1, 0, NULL, NULL);
        check(env);
        (*env)->DeleteLocalRef(env, uuid);
    }
    if (g_liveRunning) {
        pthread_mutex_lock(&g_lock);
        int n = g_chatCount;
        Chat *copy = n > 0 ? malloc(sizeof(Chat) * n) : NULL;
        if (copy) memcpy(copy, g_chat, sizeof(Chat) * n);
        pthread_mutex_unlock(&g_lock);
        call_chat(env, copy, copy ? n : 0, 1);
        free(copy);
    }
    detach(attached);
    return NULL;
}

static void stop_live(void) {
    g_liveRunning = 0;
    if (g_liveThreadStarted) {
        if (!pthread_equal(pthread_self(), g_liveThread)) pthread_join(g_liveThread, NULL);
        g_liveThreadStarted = 0;
    }
}

static int start_live(JNIEnv *env, jobject thiz) {
    remember_sdk(env, thiz);
    stop_live();
    if (g_roomId[0] == 0 || g_uid[0] == 0) return -1;
    if (g_teacher[0] == 0) snprintf(g_teacher, sizeof g_teacher, "%s", "teacher");
    snprintf(g_apiUid, sizeof g_apiUid, "%s", g_uid);
    g_begin = now_ms();
    g_end = 0;
    pthread_mutex_lock(&g_lock);
    room_chat_reset_if_other_room();
    pthread_mutex_unlock(&g_lock);
    g_liveRunning = 1;
    if (pthread_create(&g_liveThread, NULL, live_main, NULL) != 0) {
        g_liveRunning = 0;
        return -1;
    }
    g_liveThreadStarted = 1;
    return 0;
}

static void read_auth(const char *json) {
    char num[64];
    json_get(json, "roomId", g_roomId, sizeof g_roomId);
    json_get(json, "uid", g_uid, sizeof g_uid);
    json_get(json, "nickname", g_nick, sizeof g_nick);
    json_get(json, "teacherName", g_teacher, sizeof g_teacher);
    json_get(json, "slideUuid", g_slideUuid, sizeof g_slideUuid);
    json_get(json, "announce", g_announce, sizeof g_announce);
    if (json_get(json, "userRole", num, sizeof num)) g_role = atoi(num);
    if (json_get(json, "slideCount", num, sizeof num)) g_slideCount = atoi(num);
    if (json_get(json, "onlineCount", num, sizeof num)) g_online = atoi(num);
}

/* ---------- playback ---------- */
static int parse_playback(const char *path) {
    FILE *f = fopen(path, "r");
    if (f == NULL) return -1;
    char line[8192];
    int ok = 0;
    free(g_ev);
    g_ev = calloc(MAX_EVENTS, sizeof(Ev));
    g_evCount = 0;
    g_pbDuration = 0;
    g_pbBegin = 0;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0) continue;
        if (strncmp(line, "DBYPB ", 6) == 0) { ok = 1; continue; }
        if (strncmp(line, "room ", 5) == 0) { snprintf(g_roomId, sizeof g_roomId, "%s", line + 5); continue; }
        if (strncmp(line, "begin ", 6) == 0) { g_pbBegin = atoll(line + 6); continue; }
        if (strncmp(line, "duration ", 9) == 0) { g_pbDuration = atoll(line + 9); continue; }
        if (g_evCount >= MAX_EVENTS) continue;
        Ev *e = &g_ev[g_evCount];
        memset(e, 0, sizeof *e);
        int used = 0;
        if (sscanf(line, "%lld %15s %n", &e->at, e->type, &used) < 2) continue;
        const char *rest = line + used;
        if (strcmp(e->type, "slides") == 0) {
            if (sscanf(rest, "%255s %d %d", e->a, &e->i1, &e->i2) != 3) continue;
        } else if (strcmp(e->type, "page") == 0) {
            if (sscanf(rest, "%d", &e->i1) != 1) continue;
        } else if (strcmp(e->type, "chat") == 0) {
            char name[MAXS];
            if (sscanf(rest, "%d %255s %255s %1023s", &e->i1, e->b, name, e->d) < 3) continue;
            url_decode(name, e->a, sizeof e->a);
        } else if (strcmp(e->type, "line") == 0) {
            if (sscanf(rest, "%255s %1023s", e->a, e->d) != 2) continue;
        } else if (strcmp(e->type, "text") == 0) {
            char t[1024];
            if (sscanf(rest, "%d %d %d %d %1023s", &e->i1, &e->i2, &e->i3, &e->i4, t) != 5) continue;
            url_decode(t, e->d, sizeof e->d);
        } else if (strcmp(e->type, "clean") != 0) {
            continue;
        }
        g_evCount++;
    }
    fclose(f);
    if (!ok || g_pbDuration <= 0) return -1;
    return 0;
}

static void dispatch(JNIEnv *env, Ev *e) {
    if (strcmp(e->type, "slides") == 0) {
        jmethodID m = hook(env, "initPlaybackPresentation", "(Ljava/lang/String;IIILjava/lang/String;)V");
        jstring uuid = str(env, e->a);
        if (m) (*env)->CallVoidMethod(env, g_sdk, m, uuid, e->i1, e->i2, 0, NULL);
        check(env);
        (*env)->DeleteLocalRef(env, uuid);
    } else if (strcmp(e->type, "page") == 0) {
        call_int(env, "presentationSlideChanged", e->i1);
    } else if (strcmp(e->type, "chat") == 0) {
        Chat c;
        memset(&c, 0, sizeof c);
        snprintf(c.name, sizeof c.name, "%s", e->a);
        snprintf(c.uid, sizeof c.uid, "%s", e->b);
        snprintf(c.msg, sizeof c.msg, "%s", e->d);
        c.role = e->i1;
        c.ts = g_pbBegin + e->at;
        call_chat(env, &c, 1, 0);
    } else if (strcmp(e->type, "clean") == 0) {
        call_void(env, "presentationClean");
    } else if (strcmp(e->type, "line") == 0) {
        call_line(env, e->a, e->d);
    } else if (strcmp(e->type, "text") == 0) {
        jmethodID m = hook(env, "presentationDrawText", "([BIIIIZ)V");
        jbyteArray t = bytes(env, e->d);
        if (m) (*env)->CallVoidMethod(env, g_sdk, m, t, e->i1, e->i2, e->i3, e->i4, JNI_TRUE);
        check(env);
        (*env)->DeleteLocalRef(env, t);
    }
}

/* After a seek: the last slide state and the chat up to the new position, then go on from there. */
static int replay_to(JNIEnv *env, long long pos) {
    int lastSlides = -1, lastPage = -1, next = 0, chats = 0;
    for (int i = 0; i < g_evCount && g_ev[i].at <= pos; i++) {
        if (strcmp(g_ev[i].type, "slides") == 0) { lastSlides = i; lastPage = -1; }
        else if (strcmp(g_ev[i].type, "page") == 0) lastPage = i;
        else if (strcmp(g_ev[i].type, "chat") == 0) chats++;
        next = i + 1;
    }
    call_void(env, "presentationClean");
    if (lastSlides >= 0) dispatch(env, &g_ev[lastSlides]);
    if (lastPage >= 0) dispatch(env, &g_ev[lastPage]);
    Chat *list = chats > 0 ? calloc(chats, sizeof(Chat)) : NULL;
    int n = 0;
    for (int i = 0; i < next && list; i++) {
        Ev *e = &g_ev[i];
        if (strcmp(e->type, "chat") != 0) continue;
        snprintf(list[n].name, MAXS, "%s", e->a);
        snprintf(list[n].uid, MAXS, "%s", e->b);
        snprintf(list[n].msg, sizeof list[n].msg, "%s", e->d);
        list[n].role = e->i1;
        list[n].ts = g_pbBegin + e->at;
        n++;
    }
    call_chat(env, list, n, 1);
    free(list);
    return next;
}

static void *playback_main(void *arg) {
    (void) arg;
    int attached;
    JNIEnv *env = attach(&attached);
    if (env == NULL) return NULL;
    call_long(env, "totalTimeCallBack", g_pbDuration);
    call_long(env, "startTimestampCallBack", g_pbBegin);
    int next = 0;
    if (g_pbPos > 0) next = replay_to(env, g_pbPos);
    long long last = now_ms();
    long long lastReported = -1;
    while (g_pbRunning) {
        sleep_ms(20);
        long long t = now_ms();
        long long elapsed = t - last;
        last = t;
        long long seek = g_seekTo;
        if (seek >= 0) {
            g_seekTo = -1;
            g_pbPos = seek > g_pbDuration ? g_pbDuration : seek;
            next = replay_to(env, g_pbPos);
            lastReported = -1;
        } else if (!g_pbPaused) {
            g_pbPos += (long long) (elapsed * g_speed);
        }
        if (g_pbPos > g_pbDuration) g_pbPos = g_pbDuration;
        while (g_pbRunning && next < g_evCount && g_ev[next].at <= g_pbPos) {
            dispatch(env, &g_ev[next]);
            next++;
        }
        if (lastReported < 0 || g_pbPos - lastReported >= 100 || g_pbPos == g_pbDuration) {
            if (g_pbPos != lastReported) call_long(env, "durationCallBack", g_pbPos);
            lastReported = g_pbPos;
        }
        if (g_pbPos >= g_pbDuration) {
            call_void(env, "playEndCallBack");
            g_pbRunning = 0;
            break;
        }
    }
    detach(attached);
    return NULL;
}

static void stop_playback(void) {
    g_pbRunning = 0;
    if (g_pbThreadStarted) {
        if (!pthread_equal(pthread_self(), g_pbThread)) pthread_join(g_pbThread, NULL);
        g_pbThreadStarted = 0;
    }
}

static int start_playback(JNIEnv *env, jobject thiz, long long startAt) {
    remember_sdk(env, thiz);
    stop_playback();
    if (g_pbPath[0] == 0 || parse_playback(g_pbPath) != 0) return 100001;
    g_begin = g_pbBegin;
    g_end = g_pbBegin + g_pbDuration;
    g_pbPos = startAt < 0 ? 0 : startAt;
    g_pbPaused = 0;
    g_seekTo = -1;
    g_pbRunning = 1;
    if (pthread_create(&g_pbThread, NULL, playback_main, NULL) != 0) {
        g_pbRunning = 0;
        return -1;
    }
    g_pbThreadStarted = 1;
    return 0;
}

/* ---------- JNI ---------- */
#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_lanberio_live_DBYSDK_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

FN(jstring, getCppVersion)(JNIEnv *env, jobject thiz) { (void) thiz; return str(env, VERSION); }

FN(void, setVersion)(JNIEnv *env, jobject thiz, jstring version, jstring product) {
    (void) product;
    remember_sdk(env, thiz);
    copy_jstring(env, version, g_version, sizeof g_version);
}

FN(jstring, getApiUid)(JNIEnv *env, jobject thiz) { (void) thiz; return g_apiUid[0] ? str(env, g_apiUid) : NULL; }
FN(jstring, getUid)(JNIEnv *env, jobject thiz) { (void) thiz; return g_uid[0] ? str(env, g_uid) : NULL; }
FN(jstring, getRoomId)(JNIEnv *env, jobject thiz) { (void) thiz; return g_roomId[0] ? str(env, g_roomId) : NULL; }

FN(void, setUsingUdp)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, setisHardCode)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, setUsingOpensslPlayer)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, setUsingOpensslRecord)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, setLogPath)(JNIEnv *env, jobject thiz, jstring p, jboolean b) { (void) env; (void) thiz; (void) p; (void) b; }
FN(void, switchDomain)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, switchProtocol)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, setPlayType)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }

FN(jint, initPartnerIdAndAppKey)(JNIEnv *env, jobject thiz, jstring pid, jstring key) {
    (void) thiz; (void) key;
    copy_jstring(env, pid, g_partner, sizeof g_partner);
    return 0;
}

FN(jstring, getOnlineUserInfo)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    char buf[1024];
    snprintf(buf, sizeof buf, "{\"count\":%d,\"teacher\":\"%s\"}", g_liveRunning ? g_online : 0, g_teacher);
    return str(env, buf);
}

/* 1 teacher (the room's teacher or any uid starting with "t"), else 2 student. */
FN(jint, getRoleByUid)(JNIEnv *env, jobject thiz, jstring uid, jboolean hasPermission) {
    (void) thiz; (void) hasPermission;
    char u[MAXS];
    copy_jstring(env, uid, u, sizeof u);
    if (strcmp(u, g_uid) == 0) return g_role;
    return (u[0] == 't') ? 1 : 2;
}

FN(void, sendReceivedVideoReq)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, sendCamReq)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }
FN(void, sendMicReq)(JNIEnv *env, jobject thiz, jboolean b) { (void) env; (void) thiz; (void) b; }

/* 0 when the message went to the room, -1 outside a class or for an empty message. */
FN(jint, sendTextMsg)(JNIEnv *env, jobject thiz, jstring text) {
    (void) thiz;
    if (!g_liveRunning || text == NULL) return -1;
    char msg[1024];
    copy_jstring(env, text, msg, sizeof msg);
    if (msg[0] == 0) return -1;
    pthread_mutex_lock(&g_lock);
    if (g_chatCount == MAX_CHAT) {
        memmove(g_chat, g_chat + 1, sizeof(Chat) * (MAX_CHAT - 1));
        g_chatCount--;
    }
    Chat *c = &g_chat[g_chatCount++];
    memset(c, 0, sizeof *c);
    snprintf(c->name, sizeof c->name, "%s", g_nick);
    snprintf(c->uid, sizeof c->uid, "%s", g_uid);
    url_encode(msg, c->msg, sizeof c->msg);   /* the room keeps messages url-encoded, as they are sent on */
    c->role = g_role;
    c->ts = now_ms();
    pthread_mutex_unlock(&g_lock);
    return 0;
}

FN(jint, sendMsgByJson)(JNIEnv *env, jobject thiz, jstring uid, jstring json) {
    (void) env; (void) thiz; (void) uid; (void) json;
    return g_liveRunning ? 0 : -1;
}

FN(jint, startDBY)(JNIEnv *env, jobject thiz, jstring uid, jstring nickname, jstring roomId, jint role, jint timeout) {
    (void) timeout;
    copy_jstring(env, uid, g_uid, sizeof g_uid);
    copy_jstring(env, nickname, g_nick, sizeof g_nick);
    copy_jstring(env, roomId, g_roomId, sizeof g_roomId);
    g_role = role;
    return start_live(env, thiz);
}

/* Joins by invite code: the code names the room. */
FN(jint, startDBYCode)(JNIEnv *env, jobject thiz, jstring code, jstring nickname, jint timeout) {
    (void) timeout;
    copy_jstring(env, code, g_roomId, sizeof g_roomId);
    copy_jstring(env, nickname, g_nick, sizeof g_nick);
    if (g_roomId[0]) snprintf(g_uid, sizeof g_uid, "s%lld", now_ms() % 100000000LL);
    g_role = 2;
    return start_live(env, thiz);
}

FN(jint, startDBYByAuthInfo)(JNIEnv *env, jobject thiz, jstring authInfo, jint timeout) {
    (void) timeout;
    const char *json = authInfo ? (*env)->GetStringUTFChars(env, authInfo, NULL) : NULL;
    if (json == NULL) return -1;
    g_roomId[0] = g_uid[0] = g_nick[0] = g_teacher[0] = g_slideUuid[0] = g_announce[0] = 0;
    g_slideCount = 0;
    g_online = 1;
    read_auth(json);
    (*env)->ReleaseStringUTFChars(env, authInfo, json);
    return start_live(env, thiz);
}

/* Joins from the lesson URL itself: roomId, uid and nickname query parameters. */
FN(jint, startDBYURL)(JNIEnv *env, jobject thiz, jstring url, jint timeout) {
    (void) timeout;
    char u[2048], *q;
    copy_jstring(env, url, u, sizeof u);
    g_roomId[0] = g_uid[0] = 0;
    q = strchr(u, '?');
    for (char *tok = q ? strtok(q + 1, "&") : NULL; tok; tok = strtok(NULL, "&")) {
        char *eq = strchr(tok, '=');
        if (!eq) continue;
        *eq = 0;
        if (strcmp(tok, "roomId") == 0) url_decode(eq + 1, g_roomId, sizeof g_roomId);
        else if (strcmp(tok, "uid") == 0) url_decode(eq + 1, g_uid, sizeof g_uid);
        else if (strcmp(tok, "nickname") == 0) url_decode(eq + 1, g_nick, sizeof g_nick);
    }
    return start_live(env, thiz);
}

FN(jint, stopDBY)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    int was = g_liveRunning || g_liveThreadStarted;
    stop_live();
    return was ? 0 : -1;
}

FN(void, setOnlinePlaylocalPath)(JNIEnv *env, jobject thiz, jstring path) {
    remember_sdk(env, thiz);
    copy_jstring(env, path, g_pbPath, sizeof g_pbPath);
}

FN(jint, startDBYPB)(JNIEnv *env, jobject thiz, jstring uid, jstring nickname, jstring roomId, jstring path,
                     jint servId, jint startAt, jint playMod, jint role, jint timeout) {
    (void) path; (void) servId; (void) playMod; (void) role; (void) timeout;
    copy_jstring(env, uid, g_uid, sizeof g_uid);
    copy_jstring(env, nickname, g_nick, sizeof g_nick);
    copy_jstring(env, roomId, g_roomId, sizeof g_roomId);
    g_role = 2;
    snprintf(g_apiUid, sizeof g_apiUid, "%s", g_uid);
    return start_playback(env, thiz, startAt);
}

FN(jint, startDBYPBBYCode)(JNIEnv *env, jobject thiz, jstring code, jstring nickname, jstring path,
                           jint servId, jint startAt, jint playMod, jint role, jint timeout) {
    (void) code; (void) path; (void) servId; (void) playMod; (void) role; (void) timeout;
    copy_jstring(env, nickname, g_nick, sizeof g_nick);
    snprintf(g_uid, sizeof g_uid, "s%lld", now_ms() % 100000000LL);
    return start_playback(env, thiz, startAt);
}

FN(jint, startDBYPBAuthInfo)(JNIEnv *env, jobject thiz, jstring authInfo, jint a, jint startAt, jint playMod, jstring s, jint timeout) {
    (void) a; (void) playMod; (void) s; (void) timeout;
    const char *json = authInfo ? (*env)->GetStringUTFChars(env, authInfo, NULL) : NULL;
    if (json != NULL) {
        read_auth(json);
        (*env)->ReleaseStringUTFChars(env, authInfo, json);
    }
    return start_playback(env, thiz, startAt);
}

FN(jint, startDBYPBURL)(JNIEnv *env, jobject thiz, jstring url, jstring path, jint servId, jint startAt, jint playMod, jint timeout) {
    (void) url; (void) path; (void) servId; (void) playMod; (void) timeout;
    return start_playback(env, thiz, startAt);
}

FN(jint, stopDBYPB)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    int was = g_pbRunning || g_pbThreadStarted;
    stop_playback();
    return was ? 0 : -1;
}

FN(jint, onlineplaybackpause)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; g_pbPaused = 1; return g_pbRunning ? 0 : -1; }
FN(jint, onlineplaybackplay)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; g_pbPaused = 0; return g_pbRunning ? 0 : -1; }
FN(jint, pausePBApi)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; g_pbPaused = 1; return g_pbRunning ? 0 : -1; }
FN(jint, recoveryPBApi)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; g_pbPaused = 0; return g_pbRunning ? 0 : -1; }
FN(jint, pauseApi)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return g_liveRunning ? 0 : -1; }
FN(jint, recoveryApi)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return g_liveRunning ? 0 : -1; }

/* Position in ms. */
FN(jint, seekTo)(JNIEnv *env, jobject thiz, jint ms) {
    (void) env; (void) thiz;
    if (!g_pbRunning) return -1;
    g_seekTo = ms < 0 ? 0 : ms;
    return 0;
}

FN(jint, setPlaySpeed)(JNIEnv *env, jobject thiz, jfloat speed) {
    (void) env; (void) thiz;
    if (speed <= 0.0f || speed > 4.0f) return -1;
    g_speed = speed;
    return 0;
}

/* 1: the quick answer was taken. */
FN(jint, sendanswerbroadcast)(JNIEnv *env, jobject thiz, jint n) { (void) env; (void) thiz; (void) n; return g_liveRunning ? 1 : 0; }
FN(jint, sendBroadcastEvent)(JNIEnv *env, jobject thiz, jstring s) { (void) env; (void) thiz; (void) s; return g_liveRunning ? 0 : -1; }
FN(jint, sendStatusSet)(JNIEnv *env, jobject thiz, jstring s) { (void) env; (void) thiz; (void) s; return g_liveRunning ? 0 : -1; }
FN(jint, sendRetrieveStatus)(JNIEnv *env, jobject thiz, jstring s) { (void) env; (void) thiz; (void) s; return g_liveRunning ? 0 : -1; }

/* 1: the hand went up in the room. */
FN(jint, raiseHand)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return g_liveRunning ? 1 : 0; }

FN(void, playBackSwitchToDev)(JNIEnv *env, jobject thiz, jint tag) { (void) env; (void) thiz; (void) tag; }
FN(void, switchToDev)(JNIEnv *env, jobject thiz, jint tag) { (void) env; (void) thiz; (void) tag; }

FN(void, recordVideoData)(JNIEnv *env, jobject thiz, jbyteArray d, jint len, jint w, jint h, jint r) {
    (void) env; (void) thiz; (void) d; (void) len; (void) w; (void) h; (void) r;
}
FN(void, recordH264VideoData)(JNIEnv *env, jobject thiz, jbyteArray d, jint len, jboolean i) {
    (void) env; (void) thiz; (void) d; (void) len; (void) i;
}
FN(void, transformLocalVideo)(JNIEnv *env, jobject thiz, jbyteArray d, jint w, jint h, jint r, jint f) {
    (void) env; (void) thiz; (void) d; (void) w; (void) h; (void) r; (void) f;
}

FN(jboolean, requestCloseLocalAudioVideo)(JNIEnv *env, jobject thiz, jstring uid) {
    (void) thiz;
    char u[MAXS];
    copy_jstring(env, uid, u, sizeof u);
    return (jboolean) (g_liveRunning && strcmp(u, g_uid) == 0);
}

/* {"uid":..,"role":..,"nickname":..} for the user, as a String. */
FN(jobject, getUserInfoByUid)(JNIEnv *env, jobject thiz, jstring uid, jint role) {
    (void) thiz;
    char u[MAXS], buf[1024];
    copy_jstring(env, uid, u, sizeof u);
    snprintf(buf, sizeof buf, "{\"uid\":\"%s\",\"role\":%d,\"nickname\":\"%s\"}", u, role,
             strcmp(u, g_uid) == 0 ? g_nick : "");
    return str(env, buf);
}

FN(void, publicDrawLineMsg)(JNIEnv *env, jobject thiz, jfloatArray data, jint n) {
    (void) env; (void) thiz; (void) data;
    if (g_liveRunning && n >= 4) g_lines++;
}

FN(void, publicLineCleanMsg)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; g_lines = 0; }

FN(jlong, getBeginTime)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return (jlong) g_begin; }
FN(jlong, getEndTime)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return (jlong) g_end; }
