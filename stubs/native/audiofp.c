/*
 * Stand-in for the vendor's native libaudiofp, which can't be had. It does no audio decoding: it
 * cuts the source file's bytes between PCMConfig.pcm_offset1 and pcm_offset2, writes them to the
 * short file led by PCMConfig.version (4 bytes, big-endian), and returns an AudioFPMD5 holding the
 * hex MD5 of the cut's first and second half. Null when the source can't be read or the sample
 * can't be written.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring md5_hex(JNIEnv *env, jobject digest, const unsigned char *bytes, jsize len) {
    jclass cls = (*env)->GetObjectClass(env, digest);
    jmethodID reset = (*env)->GetMethodID(env, cls, "reset", "()V");
    jmethodID update = (*env)->GetMethodID(env, cls, "update", "([B)V");
    jmethodID finish = (*env)->GetMethodID(env, cls, "digest", "()[B");
    jbyteArray in = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, in, 0, len, (const jbyte *) bytes);
    (*env)->CallVoidMethod(env, digest, reset);
    (*env)->CallVoidMethod(env, digest, update, in);
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, digest, finish);
    jbyte sum[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, out, 0, 16, sum);
    for (int i = 0; i < 16; i++) {
        sprintf(hex + 2 * i, "%02x", (unsigned char) sum[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}

static jlong config_long(JNIEnv *env, jclass config, const char *name) {
    return (*env)->GetStaticLongField(env, config, (*env)->GetStaticFieldID(env, config, name, "J"));
}

JNIEXPORT jobject JNICALL Java_com_ixderex_mp3_android_audiofp_AudioFP_getAudioFP(
        JNIEnv *env, jclass clazz, jstring srcFile, jstring shortFile) {
    jclass config = (*env)->FindClass(env, "com/ixderex/mp3/android/audiofp/PCMConfig");
    jint version = (*env)->GetStaticIntField(env, config,
            (*env)->GetStaticFieldID(env, config, "version", "I"));
    jlong offset1 = config_long(env, config, "pcm_offset1");
    jlong offset2 = config_long(env, config, "pcm_offset2");

    const char *src = (*env)->GetStringUTFChars(env, srcFile, NULL);
    FILE *in = fopen(src, "rb");
    (*env)->ReleaseStringUTFChars(env, srcFile, src);
    if (in == NULL) {
        return NULL;
    }
    long size = offset2 > offset1 ? (long) (offset2 - offset1) : 0;
    unsigned char *sample = malloc(size > 0 ? size : 1);
    if (fseek(in, (long) offset1, SEEK_SET) != 0) {
        size = 0;
    }
    size = size > 0 ? (long) fread(sample, 1, size, in) : 0;
    fclose(in);

    const char *dst = (*env)->GetStringUTFChars(env, shortFile, NULL);
    FILE *out = fopen(dst, "wb");
    (*env)->ReleaseStringUTFChars(env, shortFile, dst);
    if (out == NULL) {
        free(sample);
        return NULL;
    }
    unsigned char head[4] = { (unsigned char) (version >> 24), (unsigned char) (version >> 16),
            (unsigned char) (version >> 8), (unsigned char) version };
    int written = fwrite(head, 1, 4, out) == 4 && (long) fwrite(sample, 1, size, out) == size;
    if (fclose(out) != 0 || !written) {
        free(sample);
        return NULL;
    }

    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject digest = (*env)->CallStaticObjectMethod(env, mdClass,
            (*env)->GetStaticMethodID(env, mdClass, "getInstance",
                    "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    jclass resultClass = (*env)->FindClass(env, "com/ixderex/mp3/android/audiofp/AudioFPMD5");
    jobject result = (*env)->NewObject(env, resultClass,
            (*env)->GetMethodID(env, resultClass, "<init>", "()V"));
    long half = size / 2;
    (*env)->SetObjectField(env, result,
            (*env)->GetFieldID(env, resultClass, "beginmd5", "Ljava/lang/String;"),
            md5_hex(env, digest, sample, (jsize) half));
    (*env)->SetObjectField(env, result,
            (*env)->GetFieldID(env, resultClass, "endmd5", "Ljava/lang/String;"),
            md5_hex(env, digest, sample + half, (jsize) (size - half)));
    free(sample);
    return result;
}
