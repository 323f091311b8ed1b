/*
 * Stand-in for the game's native libraries (the engine, the game and FMOD's native part are not
 * part of this project). The build compiles this one file into every library the activities load.
 * It registers the activity's native methods on the class it is given, starts "main" by calling
 * back onSpawnMain, and logs every call it receives with android.util.Log under the tag "engine";
 * the data-ready calls also log the value they read back through the activity's static getter.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TAG "engine"

static void log_line(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, message));
}

/* Appends a Java string (or "null") to buf. */
static void append(JNIEnv *env, char *buf, size_t size, jstring value) {
    size_t used = strlen(buf);
    if (value == NULL) {
        snprintf(buf + used, size - used, " null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf + used, size - used, " %s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Logs name followed by each value. */
static void log_call(JNIEnv *env, const char *name, int count, const jstring *values) {
    char buf[1024];
    snprintf(buf, sizeof buf, "%s", name);
    for (int i = 0; i < count; i++) append(env, buf, sizeof buf, values[i]);
    log_line(env, buf);
}

/* Logs the call and the value the engine reads back through the activity's static getter. */
static void data_ready(JNIEnv *env, jobject self, const char *name, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID get = (*env)->GetStaticMethodID(env, cls, getter, "()Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, cls, get);
    char buf[256];
    snprintf(buf, sizeof buf, "%s %s ->", name, getter);
    log_call(env, buf, 1, &value);
}

static void flag(JNIEnv *env, const char *name, jboolean value) {
    char buf[128];
    snprintf(buf, sizeof buf, "%s %s", name, value ? "true" : "false");
    log_line(env, buf);
}

static void nativeQuitConfirmed(JNIEnv *env, jobject self) { log_line(env, "nativeQuitConfirmed"); }
static void nameSetted(JNIEnv *env, jobject self) { data_ready(env, self, "nameSetted", "getNickname"); }
static void linkAccountRequestDataReady(JNIEnv *env, jobject self) { data_ready(env, self, "linkAccountRequestDataReady", "getLinkAccountData"); }
static void linkAccountConfirmDataReady(JNIEnv *env, jobject self) { data_ready(env, self, "linkAccountConfirmDataReady", "getLinkAccountData"); }
static void regionHasBeenChosen(JNIEnv *env, jobject self) { data_ready(env, self, "regionHasBeenChosen", "getChosenRegion"); }
static void fyberCheckCallback(JNIEnv *env, jobject self, jboolean v) { flag(env, "fyberCheckCallback", v); }
static void fyberRequireCallback(JNIEnv *env, jobject self, jboolean v) { flag(env, "fyberRequireCallback", v); }
static void fyberInterstitialCheckCallback(JNIEnv *env, jobject self, jboolean v) { flag(env, "fyberInterstitialCheckCallback", v); }
static void fyberInterstitialRequireCallback(JNIEnv *env, jobject self, jboolean v) { flag(env, "fyberInterstitialRequireCallback", v); }

static const JNINativeMethod activity_methods[] = {
    {"nativeQuitConfirmed", "()V", (void *) nativeQuitConfirmed},
    {"nameSetted", "()V", (void *) nameSetted},
    {"linkAccountRequestDataReady", "()V", (void *) linkAccountRequestDataReady},
    {"linkAccountConfirmDataReady", "()V", (void *) linkAccountConfirmDataReady},
    {"regionHasBeenChosen", "()V", (void *) regionHasBeenChosen},
    {"fyberCheckCallback", "(Z)V", (void *) fyberCheckCallback},
    {"fyberRequireCallback", "(Z)V", (void *) fyberRequireCallback},
    {"fyberInterstitialCheckCallback", "(Z)V", (void *) fyberInterstitialCheckCallback},
    {"fyberInterstitialRequireCallback", "(Z)V", (void *) fyberInterstitialRequireCallback},
};

JNIEXPORT void JNICALL Java_ru_mitario_uncommon_native_1activity_native_1register_1activity(
        JNIEnv *env, jclass unused, jstring class_name, jobject activity) {
    const char *name = (*env)->GetStringUTFChars(env, class_name, NULL);
    jclass cls = (*env)->FindClass(env, name);
    (*env)->ReleaseStringUTFChars(env, class_name, name);
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        log_call(env, "native_register_activity failed", 1, &class_name);
        return;
    }
    /* one by one, so that a method a class does not declare is skipped */
    for (size_t i = 0; i < sizeof activity_methods / sizeof activity_methods[0]; i++) {
        if ((*env)->RegisterNatives(env, cls, &activity_methods[i], 1) != 0)
            (*env)->ExceptionClear(env);
    }
    log_call(env, "native_register_activity", 1, &class_name);
}

JNIEXPORT void JNICALL Java_nya_native_1activity_native_1spawn_1main(JNIEnv *env, jobject self) {
    log_line(env, "native_spawn_main");
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "onSpawnMain", "()V"));
}

/* ru.mitario.rare.module_store_rustore */

JNIEXPORT void JNICALL Java_ru_mitario_rare_module_1store_1rustore_native_1on_1error(
        JNIEnv *env, jclass cls, jstring message) {
    log_call(env, "native_on_error", 1, &message);
}

JNIEXPORT void JNICALL Java_ru_mitario_rare_module_1store_1rustore_native_1on_1product_1purchased(
        JNIEnv *env, jclass cls, jstring product_id, jstring purchase_id, jboolean restore) {
    char buf[64];
    snprintf(buf, sizeof buf, "native_on_product_purchased restore=%s", restore ? "true" : "false");
    jstring values[] = {product_id, purchase_id};
    log_call(env, buf, 2, values);
}

JNIEXPORT void JNICALL Java_ru_mitario_rare_module_1store_1rustore_native_1on_1purchase_1error(
        JNIEnv *env, jclass cls, jstring product_id, jstring purchase_id, jstring message) {
    jstring values[] = {product_id, purchase_id, message};
    log_call(env, "native_on_purchase_error", 3, values);
}

JNIEXPORT void JNICALL Java_ru_mitario_rare_module_1store_1rustore_native_1on_1products_1begin(JNIEnv *env, jclass cls) {
    log_line(env, "native_on_products_begin");
}

JNIEXPORT void JNICALL Java_ru_mitario_rare_module_1store_1rustore_native_1on_1product(
        JNIEnv *env, jclass cls, jstring product_id, jstring type, jstring title, jstring description,
        jstring label, jint price_minor, jstring currency) {
    char buf[64];
    snprintf(buf, sizeof buf, "native_on_product price_minor=%d", (int) price_minor);
    jstring values[] = {product_id, type, title, description, label, currency};
    log_call(env, buf, 6, values);
}

JNIEXPORT void JNICALL Java_ru_mitario_rare_module_1store_1rustore_native_1on_1products_1end(JNIEnv *env, jclass cls) {
    log_line(env, "native_on_products_end");
}

JNIEXPORT void JNICALL Java_ru_mitario_rare_module_1store_1rustore_native_1on_1products_1error(JNIEnv *env, jclass cls) {
    log_line(env, "native_on_products_error");
}
