/*
 * Stand-in for liblgAVPlayer, the native player behind com.ixviVan.lgAVPlayer (its ntv* methods). No decoding:
 * a handle keeps the state (lgAVPlayer.Ste: Nil without a handle, then Stop until a file opens, Open, Start,
 * Pause, Stop), the picture size and duration that liblgffmpeg's stand-in reads from the file's header (a file it
 * can't read is not opened: -1), and a play clock that runs while started, can be paused and sought, and stops at
 * the end. Each state change calls back lgCallbacAVPlayerSate; a start also hands
 * lgCallbacAVPlayerStream one plain black YUV420 picture of the video's size. Built by build/native.sh.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { NIL, ERROR, OPEN, START, PAUSE, STOP };

int lgff_probe(const char *path, int *w, int *h, long long *durMs);

typedef struct {
    jobject player;
    int state, w, h;
    long long dur, pos, since;      /* ms: duration; position at 'since' (monotonic ms, while started) */
} lgpl;

static long long now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static lgpl *pl(jlong h) { return (lgpl *) (intptr_t) h; }

static void setState(JNIEnv *env, lgpl *p, int state) {
    p->state = state;
    jclass c = (*env)->GetObjectClass(env, p->player);
    jmethodID m = (*env)->GetMethodID(env, c, "lgCallbacAVPlayerSate", "(JI)V");
    (*env)->CallVoidMethod(env, p->player, m, (jlong) (intptr_t) p, state);
}

/* Brings the clock up to date; a started player that reached the end stops. */
static long long cur(JNIEnv *env, lgpl *p) {
    if (p->state == START && p->pos + now() - p->since >= p->dur) {
        p->pos = p->dur;
        setState(env, p, STOP);
    }
    return p->state == START ? p->pos + now() - p->since : p->pos;
}

JNIEXPORT jlong JNICALL Java_com_ixviVan_lgAVPlayer_ntvPlayInit(JNIEnv *env, jobject thiz) {
    lgpl *p = calloc(1, sizeof(lgpl));
    p->player = (*env)->NewGlobalRef(env, thiz);
    p->state = STOP;
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_com_ixviVan_lgAVPlayer_ntvPlayRelease(JNIEnv *env, jobject thiz, jlong h) {
    if (!pl(h)) return;
    (*env)->DeleteGlobalRef(env, pl(h)->player);
    free(pl(h));
}

JNIEXPORT jint JNICALL Java_com_ixviVan_lgAVPlayer_ntvStartPlay(JNIEnv *env, jobject thiz, jlong h, jint type, jstring url) {
    lgpl *p = pl(h);
    if (!p || !url) return -1;
    const char *path = (*env)->GetStringUTFChars(env, url, NULL);
    int r = lgff_probe(strncmp(path, "file://", 7) ? path : path + 7, &p->w, &p->h, &p->dur);
    (*env)->ReleaseStringUTFChars(env, url, path);
    if (r < 0) return -1;
    setState(env, p, OPEN);
    p->pos = 0;
    p->since = now();
    setState(env, p, START);
    if (p->w > 0 && p->h > 0) {
        jsize n = p->w * p->h * 3 / 2;
        jbyteArray a = (*env)->NewByteArray(env, n);
        jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
        memset(b, 16, p->w * p->h);
        memset(b + p->w * p->h, 128, n - p->w * p->h);
        (*env)->ReleaseByteArrayElements(env, a, b, 0);
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "lgCallbacAVPlayerStream", "(J[BIII)V");
        (*env)->CallVoidMethod(env, thiz, m, h, a, 1, p->w, p->h);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixviVan_lgAVPlayer_ntvStopPlay(JNIEnv *env, jobject thiz, jlong h) {
    lgpl *p = pl(h);
    if (p && (p->state == OPEN || p->state == START || p->state == PAUSE)) {
        p->pos = cur(env, p);
        if (p->state != STOP) setState(env, p, STOP);
    }
}

JNIEXPORT void JNICALL Java_com_ixviVan_lgAVPlayer_ntvContinuePlay(JNIEnv *env, jobject thiz, jlong h) {
    lgpl *p = pl(h);
    if (p && p->state == PAUSE) {
        p->since = now();
        setState(env, p, START);
    }
}

JNIEXPORT void JNICALL Java_com_ixviVan_lgAVPlayer_ntvPausePlay(JNIEnv *env, jobject thiz, jlong h) {
    lgpl *p = pl(h);
    if (p && p->state == START) {
        p->pos = cur(env, p);
        if (p->state == START) setState(env, p, PAUSE);
    }
}

JNIEXPORT jint JNICALL Java_com_ixviVan_lgAVPlayer_ntvPlayState(JNIEnv *env, jobject thiz, jlong h) {
    if (!pl(h)) return NIL;
    cur(env, pl(h));
    return pl(h)->state;
}

JNIEXPORT void JNICALL Java_com_ixviVan_lgAVPlayer_ntvSeekTimeMs(JNIEnv *env, jobject thiz, jlong h, jdouble ms) {
    lgpl *p = pl(h);
    if (!p) return;
    p->pos = ms < 0 ? 0 : ms > p->dur ? p->dur : (long long) ms;
    p->since = now();
}

JNIEXPORT jint JNICALL Java_com_ixviVan_lgAVPlayer_ntvGetWidth(JNIEnv *env, jobject thiz, jlong h) {
    return pl(h) ? pl(h)->w : 0;
}

JNIEXPORT jint JNICALL Java_com_ixviVan_lgAVPlayer_ntvGetHeight(JNIEnv *env, jobject thiz, jlong h) {
    return pl(h) ? pl(h)->h : 0;
}

JNIEXPORT jlong JNICALL Java_com_ixviVan_lgAVPlayer_ntvGetCurTimeMs(JNIEnv *env, jobject thiz, jlong h) {
    return pl(h) ? cur(env, pl(h)) : 0;
}

JNIEXPORT jlong JNICALL Java_com_ixviVan_lgAVPlayer_ntvGetDurTimeMs(JNIEnv *env, jobject thiz, jlong h) {
    return pl(h) ? pl(h)->dur : 0;
}
