/*
 * Stand-in for the game's native library (libgame.so), which is C++ code outside this project.
 * Each JNI function that the Java side declares logs one line with tag "libgame" through
 * android.util.Log, naming the call and its arguments, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "libgame");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* com.utils.GameControllerInput */

JNIEXPORT void JNICALL Java_com_utils_GameControllerInput_nativeGamepadConnected(JNIEnv *env, jclass cls, jint deviceId, jint connectionType)
{
    char line[128];
    snprintf(line, sizeof line, "nativeGamepadConnected %d %d", deviceId, connectionType);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_utils_GameControllerInput_nativeGamepadDisconnected(JNIEnv *env, jclass cls, jint deviceId, jint connectionType)
{
    char line[128];
    snprintf(line, sizeof line, "nativeGamepadDisconnected %d %d", deviceId, connectionType);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_utils_GameControllerInput_nativeGamepadButtonDown(JNIEnv *env, jclass cls, jint deviceId, jint connectionType, jint buttonCode)
{
    char line[128];
    snprintf(line, sizeof line, "nativeGamepadButtonDown %d %d %d", deviceId, connectionType, buttonCode);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_utils_GameControllerInput_nativeGamepadButtonUp(JNIEnv *env, jclass cls, jint deviceId, jint connectionType, jint buttonCode)
{
    char line[128];
    snprintf(line, sizeof line, "nativeGamepadButtonUp %d %d %d", deviceId, connectionType, buttonCode);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_utils_GameControllerInput_nativeGamepadAxisValueChanged(JNIEnv *env, jclass cls, jint deviceId, jint connectionType, jint axisCode, jfloat axisValue)
{
    char line[128];
    snprintf(line, sizeof line, "nativeGamepadAxisValueChanged %d %d %d %g", deviceId, connectionType, axisCode, (double) axisValue);
    log_line(env, line);
}

/* com.utils.InappPurchase */

JNIEXPORT void JNICALL Java_com_utils_InappPurchase_requestProductPricesCompleteCallback(JNIEnv *env, jobject self)
{
    log_line(env, "requestProductPricesCompleteCallback");
}

JNIEXPORT void JNICALL Java_com_utils_InappPurchase_purchaseCompleteCallback(JNIEnv *env, jobject self, jstring skuId)
{
    char line[512];
    const char *sku = skuId ? (*env)->GetStringUTFChars(env, skuId, NULL) : NULL;
    snprintf(line, sizeof line, "purchaseCompleteCallback %s", sku ? sku : "null");
    if (sku) (*env)->ReleaseStringUTFChars(env, skuId, sku);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_utils_InappPurchase_purchaseFailedCallback(JNIEnv *env, jobject self, jint errorType, jint responseCode)
{
    char line[128];
    snprintf(line, sizeof line, "purchaseFailedCallback %d %d", errorType, responseCode);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_utils_InappPurchase_restoreCompleteCallback(JNIEnv *env, jobject self)
{
    log_line(env, "restoreCompleteCallback");
}

JNIEXPORT void JNICALL Java_com_utils_InappPurchase_requestProductPurchasesCompleteCallback(JNIEnv *env, jobject self, jboolean success)
{
    log_line(env, success ? "requestProductPurchasesCompleteCallback true" : "requestProductPurchasesCompleteCallback false");
}
