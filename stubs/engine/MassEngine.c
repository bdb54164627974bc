/*
 * Stand-in for the game's native engine (libMassAndroid.so), which is not rebuilt here.
 * It implements every native method of MassGLSurfaceView, MassAudio and MassRenderer and
 * logs each call, with its arguments, through android.util.Log under the tag "MassEngine",
 * so that a run or a test can read what the engine received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define VIEW(name) Java_com_fenvono_framework_MassGLSurfaceView_##name
#define AUDIO(name) Java_com_fenvono_framework_MassAudio_##name
#define RENDERER(name) Java_com_fenvono_framework_MassRenderer_##name

static void engineLog(JNIEnv *env, const char *format, ...)
{
	char message[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof(message), format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "MassEngine");
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Logs a call whose arguments are one or more Java strings, each after a leading int (or none). */
static void engineLogStrings(JNIEnv *env, const char *name, const char *prefix, int count, jstring *strings)
{
	char message[4096];
	int length = snprintf(message, sizeof(message), "%s(%s", name, prefix);
	for (int i = 0; i < count && length < (int)sizeof(message); i++)
	{
		const char *chars = strings[i] ? (*env)->GetStringUTFChars(env, strings[i], NULL) : NULL;
		length += snprintf(message + length, sizeof(message) - length, "%s%s", (i > 0 || prefix[0]) ? ", " : "", chars ? chars : "null");
		if (chars)
			(*env)->ReleaseStringUTFChars(env, strings[i], chars);
	}
	if (length < (int)sizeof(message) - 1)
		snprintf(message + length, sizeof(message) - length, ")");
	engineLog(env, "%s", message);
}

/* MassAudio */
JNIEXPORT void JNICALL AUDIO(nativeCreateAudio)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeCreateAudio()"); }

/* MassRenderer */
JNIEXPORT void JNICALL RENDERER(nativeSurfaceCreated)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeSurfaceCreated()"); }
JNIEXPORT void JNICALL RENDERER(nativeSurfaceChanged)(JNIEnv *env, jobject thiz, jint width, jint height) { engineLog(env, "nativeSurfaceChanged(%d, %d)", width, height); }
JNIEXPORT void JNICALL RENDERER(nativeDrawFrame)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeDrawFrame()"); }
JNIEXPORT void JNICALL RENDERER(nativePause)(JNIEnv *env, jobject thiz) { engineLog(env, "nativePause()"); }
JNIEXPORT void JNICALL RENDERER(nativeResume)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeResume()"); }
JNIEXPORT void JNICALL RENDERER(nativePauseFocus)(JNIEnv *env, jobject thiz) { engineLog(env, "nativePauseFocus()"); }
JNIEXPORT void JNICALL RENDERER(nativeResumeFocus)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeResumeFocus()"); }
JNIEXPORT void JNICALL RENDERER(nativeDestroy)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeDestroy()"); }

/* MassGLSurfaceView: server and downloads */
JNIEXPORT void JNICALL VIEW(nativeReceiveServerData)(JNIEnv *env, jobject thiz, jint id, jstring data)
{
	char prefix[32];
	snprintf(prefix, sizeof(prefix), "%d", id);
	engineLogStrings(env, "nativeReceiveServerData", prefix, 1, &data);
}
JNIEXPORT void JNICALL VIEW(nativeReceiveServerBinaryData)(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint size)
{
	engineLog(env, "nativeReceiveServerBinaryData(%d, %d bytes, %d)", id, data ? (*env)->GetArrayLength(env, data) : 0, size);
}
JNIEXPORT void JNICALL VIEW(nativeReceiveServerError)(JNIEnv *env, jobject thiz, jint id, jint code, jstring message)
{
	char prefix[32];
	snprintf(prefix, sizeof(prefix), "%d, %d", id, code);
	engineLogStrings(env, "nativeReceiveServerError", prefix, 1, &message);
}
JNIEXPORT void JNICALL VIEW(nativeReceiveServerConnectionFinish)(JNIEnv *env, jobject thiz, jint id) { engineLog(env, "nativeReceiveServerConnectionFinish(%d)", id); }
JNIEXPORT void JNICALL VIEW(nativeReceiveFileDownloadState)(JNIEnv *env, jobject thiz, jint size) { engineLog(env, "nativeReceiveFileDownloadState(%d)", size); }

/* MassGLSurfaceView: Facebook */
JNIEXPORT void JNICALL VIEW(nativeReceiveFacebookData)(JNIEnv *env, jobject thiz, jint status, jstring data)
{
	char prefix[32];
	snprintf(prefix, sizeof(prefix), "%d", status);
	engineLogStrings(env, "nativeReceiveFacebookData", prefix, 1, &data);
}
JNIEXPORT void JNICALL VIEW(nativeReceiveFacebookError)(JNIEnv *env, jobject thiz, jint status, jstring message)
{
	char prefix[32];
	snprintf(prefix, sizeof(prefix), "%d", status);
	engineLogStrings(env, "nativeReceiveFacebookError", prefix, 1, &message);
}

/* MassGLSurfaceView: application, pop-ups, ads, Tapjoy */
JNIEXPORT void JNICALL VIEW(nativeDestroyApp)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeDestroyApp()"); }
JNIEXPORT void JNICALL VIEW(nativeCreateView)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeCreateView()"); }
JNIEXPORT void JNICALL VIEW(nativePopUpButton)(JNIEnv *env, jobject thiz, jint id, jint button) { engineLog(env, "nativePopUpButton(%d, %d)", id, button); }
JNIEXPORT void JNICALL VIEW(nativeShowTapjoyFeaturedApp)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeShowTapjoyFeaturedApp()"); }
JNIEXPORT void JNICALL VIEW(nativeShowAdIntersitital)(JNIEnv *env, jobject thiz) { engineLog(env, "nativeShowAdIntersitital()"); }
JNIEXPORT jboolean JNICALL VIEW(nativeIsGreyStripeActive)(JNIEnv *env, jobject thiz)
{
	engineLog(env, "nativeIsGreyStripeActive()");
	return JNI_FALSE;
}
/* Accepts any positive total: the engine adds the points and the view spends them at Tapjoy. */
JNIEXPORT jboolean JNICALL VIEW(nativeAddTapjoyPoints)(JNIEnv *env, jobject thiz, jint points)
{
	engineLog(env, "nativeAddTapjoyPoints(%d)", points);
	return points > 0 ? JNI_TRUE : JNI_FALSE;
}

/* MassGLSurfaceView: purchases */
JNIEXPORT void JNICALL VIEW(nativeInformOfFailedPurchase)(JNIEnv *env, jobject thiz, jstring transactionId)
{
	engineLogStrings(env, "nativeInformOfFailedPurchase", "", 1, &transactionId);
}
JNIEXPORT void JNICALL VIEW(nativeCancelPurchase)(JNIEnv *env, jobject thiz, jstring transactionId)
{
	engineLogStrings(env, "nativeCancelPurchase", "", 1, &transactionId);
}
JNIEXPORT void JNICALL VIEW(nativeClosePurchase)(JNIEnv *env, jobject thiz, jstring productId, jstring transactionId, jstring receiptData)
{
	jstring strings[3] = { productId, transactionId, receiptData };
	engineLogStrings(env, "nativeClosePurchase", "", 3, strings);
}

/* MassGLSurfaceView: input */
JNIEXPORT void JNICALL VIEW(nativeTouchBegun)(JNIEnv *env, jobject thiz, jint id, jfloat x, jfloat y) { engineLog(env, "nativeTouchBegun(%d, %.1f, %.1f)", id, x, y); }
JNIEXPORT void JNICALL VIEW(nativeTouchMoved)(JNIEnv *env, jobject thiz, jint id, jfloat x, jfloat y) { engineLog(env, "nativeTouchMoved(%d, %.1f, %.1f)", id, x, y); }
JNIEXPORT void JNICALL VIEW(nativeTouchEnded)(JNIEnv *env, jobject thiz, jint id, jfloat x, jfloat y) { engineLog(env, "nativeTouchEnded(%d, %.1f, %.1f)", id, x, y); }
JNIEXPORT void JNICALL VIEW(nativeTouchCancelled)(JNIEnv *env, jobject thiz, jint id, jfloat x, jfloat y) { engineLog(env, "nativeTouchCancelled(%d, %.1f, %.1f)", id, x, y); }
JNIEXPORT void JNICALL VIEW(nativeKeyDown)(JNIEnv *env, jobject thiz, jint keyCode) { engineLog(env, "nativeKeyDown(%d)", keyCode); }
JNIEXPORT void JNICALL VIEW(nativeKeyUp)(JNIEnv *env, jobject thiz, jint keyCode) { engineLog(env, "nativeKeyUp(%d)", keyCode); }
JNIEXPORT void JNICALL VIEW(nativeAccelerate)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat z) { engineLog(env, "nativeAccelerate(%.2f, %.2f, %.2f)", x, y, z); }
